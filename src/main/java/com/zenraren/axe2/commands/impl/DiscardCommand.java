package com.zenraren.axe2.commands.impl;

import com.zenraren.axe2.commands.AbstractCommand;
import com.zenraren.axe2.impl.Main;
import com.zenraren.axe2.impl.ViewManager;
import com.zenraren.axe2.models.AbstractReceiverConnectionsModel;
import com.zenraren.axe2.models.IModel;
import com.zenraren.axe2.resources.MessagesRepository;

/**
 * The Discard command. Discards any changes make to the receiver configuration.
 * 
 */
public class DiscardCommand extends AbstractCommand {

    /** The singleton instance. */
    private static DiscardCommand instance;

    /**
     * Gets the single instance of DiscardCommand.
     * 
     * @return single instance of DiscardCommand
     */
    public static DiscardCommand getInstance() {
        if (instance == null) {
            instance = new DiscardCommand();
        }
        return instance;
    }

    /**
     * Instantiates a new discard command.
     */
    private DiscardCommand() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zenraren.axe2.commands.ICommand#execute()
     */
    public void execute() {
        // Order: the view goes back to the splash, the file actions are disabled and the settings
        // form is closed. The receiver is released last, with Retrieve the only command
        // re-enabled.
        ViewManager vm = ViewManager.getInstance();
        Main app = Main.getInstance();
        IModel statusbar = app.getStatusbar();
        // The connection index is reset to -1 here. SerialRetrieveCommand reads this value back as
        // the index for its next initializeReceiver call.
        AbstractReceiverConnectionsModel connections = app.getConnections();
        MessagesRepository rep = MessagesRepository.getInstance();
        // Go back to the splash
        vm.bringSplashToFront();
        // Disable file actions
        SubmitCommand.getInstance().setEnabled(false);
        // getInstance() returns this same singleton, so Discard disables itself along with Submit,
        // Open and Save.
        getInstance().setEnabled(false);
        OpenCommand.getInstance().setEnabled(false);
        SaveCommand.getInstance().setEnabled(false);
        // Close the config form
        vm.disposeSettings();
        // Update status bar
        statusbar.setData("message", rep.getMessage("discarded"));
        // Reset the current connection index
        connections.setData("currentConnectionIndex", new Integer(-1));
        // Re-enable retrieve action
        SerialRetrieveCommand.getInstance().setEnabled(true);
        // Abort and release receiver
        connections.deinitializeReceiver();
    }
}
