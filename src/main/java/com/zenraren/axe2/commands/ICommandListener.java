package com.zenraren.axe2.commands;

/**
 * Interface to notify a command trigger interface whether it should be enabled
 * or disabled. <br><br>Note: Some operations don't have a trigger. e.g:
 * Ending a sucessfull programming session leaves the program in a "No
 * receiver" state without any menu item or button to enable.
 */
public interface ICommandListener {
	/**
	 * The state of the command has changed.
	 * @param enabled <i>true</i> if the command should be enabled.
	 */
	public abstract void commandEnabled(boolean enabled);
}
