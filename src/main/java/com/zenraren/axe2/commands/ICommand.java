package com.zenraren.axe2.commands;

/**
 * An interface to be implemented by all commands. For convenience, commands that needs to update their UI trigger
 * (menuitems and buttons) should extend AbstractCommand instead.
 */
public interface ICommand {

    /**
     * Execute the action behind this command.
     */
    public abstract void execute();

}
