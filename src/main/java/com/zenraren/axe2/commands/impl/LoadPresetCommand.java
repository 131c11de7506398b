/*
 * Loads a named preset into the current receiver model without asking the user for a file. The
 * path is built from the working directory, a presets folder, the name and the receiver's
 * fileExtension. A missing file shows a localized error dialog and stops. Otherwise every byte is
 * read until end of file, and the resulting array is passed to initializeDocument.
 */
package com.zenraren.axe2.commands.impl;

import com.zenraren.axe2.commands.AbstractCommand;
import com.zenraren.axe2.controls.MyDialog;
import com.zenraren.axe2.impl.Main;
import com.zenraren.axe2.impl.ViewManager;
import com.zenraren.axe2.models.AbstractReceiverConnectionsModel;
import com.zenraren.axe2.models.AbstractReceiverModel;
import com.zenraren.axe2.resources.MessagesRepository;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/**
 * A command to read the content of a preset (from disk) and send it to the current receiver model. Similar to Open but
 * does not show a file dialog.
 * 
 */
public class LoadPresetCommand extends AbstractCommand {

    /** The preset name. */
    private String presetName;

    /**
     * Instantiates a new load preset command.
     * 
     * @param presetName the preset name
     */
    public LoadPresetCommand(String presetName) {
        // The name is kept as given and becomes the file's base name when execute builds the path.
        this.presetName = presetName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zenraren.axe2.commands.ICommand#execute()
     */
    public void execute() {
        Main app = Main.getInstance();
        AbstractReceiverConnectionsModel connections = app.getConnections();
        AbstractReceiverModel receiver = connections.getReceiver();
        String appDir = System.getProperty("user.dir");
        String extension = (String) receiver.getData("fileExtension");
        String sep = System.getProperty("file.separator");
        // Example: with a working directory of /opt/app, a name of rock and an extension of cfg,
        // on a system whose separator is a slash, this gives /opt/app/presets/rock.cfg.
        String filename = appDir + sep + "presets" + sep + presetName + "." + extension;
        if (!(new File(filename).exists())) {
            System.err.println("Cannot find presets file: " + filename);
            String msgCantFindPreset = MessagesRepository.getInstance().getMessage("error.cantFindPreset");
            int iconType = MyDialog.ICON_ERROR;
            String[] buttons = { "OK" };
            MyDialog mb = new MyDialog(ViewManager.getInstance().getShell(), msgCantFindPreset, iconType, buttons);
            mb.open();
            return;
        }
        Vector configVector = new Vector();
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(filename));
            // The loop has no exit of its own. readByte throws EOFException at end of file, which
            // is the normal way out, and the document is built in that handler.
            while (true) {
                configVector.add(new Byte(in.readByte()));
            }
        } catch (EOFException e) {
            // We reached the end of file.
            configVector.trimToSize();
            // The Vector of boxed Bytes is copied into a plain array of the same length, so an
            // empty file gives a zero-length array.
            byte[] config = new byte[configVector.size()];
            for (int i = 0; i < config.length; i++) {
                config[i] = ((Byte) configVector.get(i)).byteValue();
            }
            receiver.initializeDocument(config);
        } catch (FileNotFoundException e) {
            // This is reached only when the stream constructor threw, so in is still null and
            // there is nothing to close.
            return;
        } catch (IOException e) {
            // Any other read error skips initializeDocument, but the stream is still closed below.
            e.printStackTrace();
        }
        // The close step runs after the EOF path and the IOException path.
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

}
