package com.zenraren.axe2.commands.impl;

import com.zenraren.axe2.commands.AbstractCommand;
import com.zenraren.axe2.controls.MyDialog;
import com.zenraren.axe2.impl.Main;
import com.zenraren.axe2.impl.ViewManager;
import com.zenraren.axe2.models.AbstractReceiverConnectionsModel;
import com.zenraren.axe2.resources.MessagesRepository;

import gnu.io.PortInUseException;

/**
 * The Reset command. Resets the device connected on the serial port.
 * 
 */
public class ResetCommand extends AbstractCommand {

    /** Whether a reset is running. Written by the worker thread and read on the UI thread. */
    private volatile boolean busy;

    /** The singleton instance. */
    private static ResetCommand instance;

    /**
     * Gets the single instance of ResetCommand.
     * 
     * @return single instance of ResetCommand
     */
    public static ResetCommand getInstance() {
        if (instance == null) {
            instance = new ResetCommand();
        }
        return instance;
    }

    /**
     * Instantiates a new reset command.
     */
    private ResetCommand() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zenraren.axe2.commands.ICommand#execute()
     */
    public void execute() {
        // busy drops repeated requests while a reset thread runs. It is set before the thread
        // starts, so a second call made right away returns at once.
        if (busy) {
            return;
        }
        busy = true;
        // resetDevice runs off the UI thread, and only the port-in-use branch touches widgets.
        Thread cmd = new Thread(new Runnable() {
            public void run() {
                Main app = Main.getInstance();
                AbstractReceiverConnectionsModel connections = app.getConnections();
                try {
                    connections.resetDevice();
                } catch (PortInUseException e) {
                    final ViewManager vm = ViewManager.getInstance();
                    // Widgets may only be touched on the display thread, so the dialog is posted
                    // with asyncExec from this worker.
                    vm.getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            // Retrieve is re-enabled so the user can try again once the port is
                            // free.
                            SerialRetrieveCommand.getInstance().setEnabled(true);
                            MessagesRepository rep = MessagesRepository.getInstance();
                            String[] buttons = { rep.getLabel("dialog.ok") };
                            MyDialog dlg = new MyDialog(vm.getShell(), rep.getMessage("error.portBusy"), MyDialog.ICON_ERROR,
                                    buttons);
                            dlg.open();
                        }

                    });
                }
                // This runs after both the success path and the port-in-use path.
                busy = false;
            }
        });
        cmd.start();
    }
}
