package com.zenraren.axe2.commands.impl;

import com.zenraren.axe2.commands.AbstractCommand;
import com.zenraren.axe2.controls.MyDialog;
import com.zenraren.axe2.errors.ConfigurationError;
import com.zenraren.axe2.impl.Main;
import com.zenraren.axe2.impl.ViewManager;
import com.zenraren.axe2.models.AbstractReceiverConnectionsModel;
import com.zenraren.axe2.models.IModel;
import com.zenraren.axe2.resources.MessagesRepository;

/**
 * The Serial Retrieve command. Retrieves the current configuration of the receiver connected on the serial port. At
 * the end of a sucessful reading operation the settings form is shown and the submit, discard, open and save commands
 * are enabled.
 * 
 */
public class SerialRetrieveCommand extends AbstractCommand {

    /** The singleton instance. */
    private static SerialRetrieveCommand instance;

    /**
     * Gets the single instance of SerialRetrieveCommand.
     * 
     * @return single instance of SerialRetrieveCommand
     */
    public static SerialRetrieveCommand getInstance() {
        if (instance == null) {
            instance = new SerialRetrieveCommand();
        }
        return instance;
    }

    /**
     * Instantiates a new serial retrieve command.
     */
    private SerialRetrieveCommand() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zenraren.axe2.commands.ICommand#execute()
     */
    public void execute() {
        final ViewManager vm = ViewManager.getInstance();
        final Main app = Main.getInstance();
        IModel statusbar = app.getStatusbar();
        final AbstractReceiverConnectionsModel connections = app.getConnections();
        final MessagesRepository rep = MessagesRepository.getInstance();
        // The serial read runs on a worker thread. Every UI change is passed to the display thread
        // with syncExec or asyncExec.
        Thread t = new Thread(new Runnable() {
            private Integer index;

            public void run() {
                // syncExec makes the worker wait until Retrieve is disabled and index is read, so
                // initializeReceiver never starts before them.
                vm.getDisplay().syncExec(new Runnable() {
                    public void run() {
                        SerialRetrieveCommand.getInstance().setEnabled(false);
                        // index is a field of the outer Runnable because an inner class can assign
                        // a field but not a captured local.
                        index = (Integer) connections.getData("currentConnectionIndex");
                        statusbar.setData("message", rep.getMessage("confRetrieving"));
                        statusbar.setData("progress", new Boolean(true));
                    }
                });
                try {

                    // This blocks on the serial line. If it throws ConfigurationError, no settings
                    // form is built.
                    connections.initializeReceiver(index);
                    // The worker waits here until the settings form is built and Submit, Discard,
                    // Open and Save are enabled.
                    vm.getDisplay().syncExec(new Runnable() {
                        public void run() {
                            vm.initSettings(connections.getReceiver().getView());
                            vm.bringSettingsToFront();
                            statusbar.setData("message", rep.getMessage("done"));
                            SubmitCommand.getInstance().setEnabled(true);
                            DiscardCommand.getInstance().setEnabled(true);
                            OpenCommand.getInstance().setEnabled(true);
                            SaveCommand.getInstance().setEnabled(true);
                        }
                    });

                } catch (ConfigurationError e) {
                    System.err.println("ERR: " + e.getMessage());
                    e.printStackTrace();
                    // On failure only Retrieve comes back, and the index returns to -1 as after
                    // Discard or Submit.
                    vm.getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            // Re-enable retrieve action
                            SerialRetrieveCommand.getInstance().setEnabled(true);
                            // Reset the current connection index
                            connections.setData("currentConnectionIndex", new Integer(-1));
                            // Display message box with error
                            String errmsg = e.getMessage();
                            String[] buttons = { rep.getLabel("dialog.ok") };
                            MyDialog dlg = new MyDialog(vm.getShell(), errmsg, MyDialog.ICON_ERROR, buttons);
                            dlg.open();
                            // Set message in status bar
                            statusbar.setData("message", rep.getMessage("error"));
                        }
                    });
                } finally {
                    // Hide the progress bar
                    vm.getDisplay().asyncExec(new Runnable() {
                        // This is posted after the success or error update, so the progress bar is
                        // hidden in both cases.
                        public void run() {
                            statusbar.setData("progress", new Boolean(false));
                        }
                    });
                }
            }
        });
        t.start();
    }
}
