package com.zenraren.axe2.commands.impl;

import com.zenraren.axe2.commands.AbstractCommand;
import com.zenraren.axe2.controls.MyDialog;
import com.zenraren.axe2.errors.ErrorSubmittingConfiguration;
import com.zenraren.axe2.impl.Main;
import com.zenraren.axe2.impl.ViewManager;
import com.zenraren.axe2.models.AbstractReceiverConnectionsModel;
import com.zenraren.axe2.models.IModel;
import com.zenraren.axe2.resources.MessagesRepository;

/**
 * The Submit command. Submits current receiver model to the receiver connected on the serial port.
 * 
 */
public final class SubmitCommand extends AbstractCommand {

    /** Whether a submission is running. */
    private boolean executing = false;

    /** The singleton instance. */
    private static SubmitCommand instance;

    /**
     * Gets the single instance of SubmitCommand.
     * 
     * @return single instance of SubmitCommand
     */
    public static SubmitCommand getInstance() {
        if (instance == null) {
            instance = new SubmitCommand();
        }
        return instance;
    }

    /**
     * Instantiates a new submit command.
     */
    private SubmitCommand() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zenraren.axe2.commands.ICommand#execute()
     */
    public void execute() {
        // executing drops repeated calls while a submission runs. The finally block clears it
        // after success or ErrorSubmittingConfiguration.
        if (executing) {
            return;
        }
        executing = true;
        final ViewManager vm = ViewManager.getInstance();
        final Main app = Main.getInstance();
        final IModel statusbar = app.getStatusbar();
        final AbstractReceiverConnectionsModel connections = app.getConnections();
        final MessagesRepository rep = MessagesRepository.getInstance();
        Thread t = new Thread(new Runnable() {
            public void run() {
                // syncExec makes the worker wait until the file actions are disabled and the
                // splash is shown, so none of them can run during the write.
                vm.getDisplay().syncExec(new Runnable() {
                    public void run() {
                        // Update status and disable file actions
                        statusbar.setData("message", rep.getMessage("confSubmitting"));
                        statusbar.setData("progress", new Boolean(true));
                        SubmitCommand.getInstance().setEnabled(false);
                        DiscardCommand.getInstance().setEnabled(false);
                        OpenCommand.getInstance().setEnabled(false);
                        SaveCommand.getInstance().setEnabled(false);
                        // Return to splash
                        ViewManager.getInstance().bringSplashToFront();
                    }
                });

                try {
                    // The write blocks on the serial line, which is why it runs on this worker
                    // thread.
                    connections.writeConfiguration();
                    // On success the steps match Discard: the index goes to -1 and the form is
                    // closed. Retrieve is re-enabled and the receiver is released last.
                    vm.getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            // Reset the current connection index
                            connections.setData("currentConnectionIndex", new Integer(-1));
                            // Close the config form
                            vm.disposeSettings();
                            // Set status message
                            statusbar.setData("message", rep.getMessage("done"));
                            // Re-enable retrieve action
                            SerialRetrieveCommand.getInstance().setEnabled(true);
                            // Abort and release receiver
                            connections.deinitializeReceiver();
                        }
                    });
                } catch (ErrorSubmittingConfiguration e) {
                    // On failure the form returns with all four file actions enabled, so the user
                    // can edit and submit again. The receiver stays initialized.
                    vm.getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            // Return to setting form
                            ViewManager.getInstance().bringSettingsToFront();
                            // Submit, discard, open and save are active again
                            SubmitCommand.getInstance().setEnabled(true);
                            DiscardCommand.getInstance().setEnabled(true);
                            OpenCommand.getInstance().setEnabled(true);
                            SaveCommand.getInstance().setEnabled(true);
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
                        public void run() {
                            statusbar.setData("progress", new Boolean(false));
                        }
                    });
                    // This is cleared on the worker thread right after the progress runnable is
                    // posted. A new submission may start before the queued success or error
                    // runnables have run.
                    executing = false;
                }
            }
        });
        t.start();
    }
}
