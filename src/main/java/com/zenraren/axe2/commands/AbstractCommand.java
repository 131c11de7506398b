package com.zenraren.axe2.commands;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An abstract class to manage commands listeners and enable/disable flag. Extend it instead of implementing ICommand
 * when writing new commands if you want to take advantage of enabling/disabling the Main Menu items.
 * 
 */
public abstract class AbstractCommand implements ICommand {

    /** The registered listeners. */
    private List listeners;

    /**
     * Register a new command listener.
     * 
     * @param listener the new listener
     */
    public void addCommandListener(ICommandListener listener) {
        // Null listeners are dropped here, so fireCommandEnabled never meets one.
        if (listener == null) {
            return;
        }
        // The list is created on the first registration. Until then it stays null and firing does
        // nothing.
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(listener);
    }

    /**
     * Notify every registered listeners about its enabled/disabled state.
     * 
     * @param enabled <i>true</i> to enable the command, <i>false</i> otherwise.
     */
    protected void fireCommandEnabled(boolean enabled) {
        if (listeners == null) {
            return;
        }
        Iterator i = listeners.iterator();
        while (i.hasNext()) {
            ICommandListener listener = (ICommandListener) i.next();
            listener.commandEnabled(enabled);
        }
    }

    /**
     * Enable or disable the command by notifying its listeners.
     * 
     * @param enabled <i>true</i> to enable the command, <i>false</i> otherwise.
     */
    public void setEnabled(boolean enabled) {
        // No enabled flag is stored. Only listeners registered at the time of the call hear about
        // it.
        fireCommandEnabled(enabled);
    }
}
