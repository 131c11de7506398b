/*
 * A singleton command that writes the current receiver's serialized document to a file the user
 * picks. The receiver's fileExtension is used as the dialog filter and the working directory as
 * the starting folder. A missing extension or a cancelled dialog stops the command. A failed write
 * is printed and reported in an error dialog with a localized OK button.
 */
package com.zenraren.axe2.commands.impl;

import com.zenraren.axe2.commands.AbstractCommand;
import com.zenraren.axe2.controls.MyDialog;
import com.zenraren.axe2.impl.Main;
import com.zenraren.axe2.impl.ViewManager;
import com.zenraren.axe2.models.AbstractReceiverConnectionsModel;
import com.zenraren.axe2.models.AbstractReceiverModel;
import com.zenraren.axe2.resources.MessagesRepository;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * A command to write the current synchronized receiver model to disk. Asks the user where to save it.
 * 
 */
public class SaveCommand extends AbstractCommand {

    /** The singleton instance. */
    private static SaveCommand instance;

    /**
     * Gets the single instance of SaveCommand.
     * 
     * @return single instance of SaveCommand
     */
    public static SaveCommand getInstance() {
        // The instance is created on the first call, and every later call returns it. Retrieve,
        // submit and discard enable and disable this same object.
        if (instance == null) {
            instance = new SaveCommand();
        }
        return instance;
    }

    /**
     * Instantiates a new save command.
     */
    private SaveCommand() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zenraren.axe2.commands.ICommand#execute()
     */
    public void execute() {
        ViewManager vm = ViewManager.getInstance();
        Main app = Main.getInstance();
        AbstractReceiverConnectionsModel connections = app.getConnections();
        AbstractReceiverModel receiver = connections.getReceiver();
        String extension = (String) receiver.getData("fileExtension");
        // The extension is needed for the filter pattern, so without one the command logs a
        // message and returns before any dialog appears.
        if (extension == null) {
            System.err.println("The form has no file extension information. Can't save.");
            return;
        }
        FileDialog fileDialog = new FileDialog(vm.getShell(), SWT.SAVE);
        String appDir = System.getProperty("user.dir");
        if (appDir != null) {
            fileDialog.setFilterPath(appDir);
        }
        fileDialog.setFilterExtensions(new String[] { "*." + extension });
        String selectedFile = fileDialog.open();
        // A null result means the user cancelled, and nothing is written.
        if (selectedFile == null) {
            return;
        }
        // The document is serialized only after a file is chosen, so a cancel never triggers
        // serialization.
        byte[] config = receiver.serializeDocument();
        // try-with-resources closes the stream whether or not the write succeeds. A failure to
        // open the file is a FileNotFoundException, an IOException, so it reaches the same catch.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(selectedFile))) {
            out.write(config);
        } catch (IOException e1) {
            e1.printStackTrace();
            MessagesRepository rep = MessagesRepository.getInstance();
            // The error dialog is parented on the main shell and uses localized text for both the
            // message and the OK button.
            new MyDialog(vm.getShell(), rep.getMessage("error.save"), MyDialog.ICON_ERROR, new String[] { rep.getLabel("dialog.ok") }).open();
        }
    }
}
