/*
 * A singleton command that lets the user pick a file whose extension matches the current
 * receiver's fileExtension. It reads all of the file's bytes and hands them to the receiver's
 * initializeDocument. The dialog starts in the working directory. A missing extension or a
 * cancelled dialog ends the command without any effect. Its enabled state is switched by the
 * retrieve, submit and discard commands through setEnabled.
 */
package com.zenraren.axe2.commands.impl;

import com.zenraren.axe2.commands.AbstractCommand;
import com.zenraren.axe2.impl.Main;
import com.zenraren.axe2.impl.ViewManager;
import com.zenraren.axe2.models.AbstractReceiverConnectionsModel;
import com.zenraren.axe2.models.AbstractReceiverModel;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * A command to read the content of a "model request document" (from disk) and send it to the current receiver model.
 * Asks the user which file to open.
 * 
 */
public class OpenCommand extends AbstractCommand {

    /** The singleton instance. */
    private static OpenCommand instance;

    /**
     * Gets the single instance of OpenCommand.
     * 
     * @return The Singleton instance
     */
    public static OpenCommand getInstance() {
        // The instance is created on the first call, and later calls return the same object.
        // Listeners registered on it therefore see every setEnabled call made by the other
        // commands.
        if (instance == null) {
            instance = new OpenCommand();
        }
        return instance;
    }

    /**
     * Instantiates a new opens the command.
     */
    private OpenCommand() {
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
        // Without an extension no filter pattern can be built, so the command logs a message and
        // stops before showing any dialog.
        if (extension == null) {
            System.err.println("The form has no file extension information. Can't open.");
            return;
        }
        FileDialog fileDialog = new FileDialog(vm.getShell(), SWT.OPEN);
        String appDir = System.getProperty("user.dir");
        if (appDir != null) {
            fileDialog.setFilterPath(appDir);
        }
        // Example: an extension of cfg gives the single filter *.cfg.
        fileDialog.setFilterExtensions(new String[] { "*." + extension });
        String selectedFile = fileDialog.open();
        // FileDialog.open returns null when the user cancels.
        if (selectedFile == null) {
            return;
        }
        Vector configVector = new Vector();
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(selectedFile));
            // The loop ends only when readByte throws EOFException. That exception marks a
            // complete read, and the byte array is built there.
            while (true) {
                configVector.add(new Byte(in.readByte()));
            }
        } catch (EOFException e) {
            // We reached the end of file.
            configVector.trimToSize();
            byte[] config = new byte[configVector.size()];
            for (int i = 0; i < config.length; i++) {
                config[i] = ((Byte) configVector.get(i)).byteValue();
            }
            connections.getReceiver().initializeDocument(config);
        } catch (FileNotFoundException e) {
            // The FileInputStream constructor threw, so in is still null and nothing needs
            // closing.
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The stream is closed after both the EOF path and a general IOException.
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
}
