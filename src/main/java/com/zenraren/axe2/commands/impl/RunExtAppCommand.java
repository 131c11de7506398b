package com.zenraren.axe2.commands.impl;

import com.zenraren.axe2.commands.ICommand;
import com.zenraren.axe2.configuration.Settings;

import java.io.IOException;

/**
 * A command to execute external applications. This command is prepared to execute an external applications which path
 * information is stored in the settings. However, if the path is undefined or is invalid, the error is trapped and a
 * "Preference" form is displayed.
 * 
 */
public class RunExtAppCommand implements ICommand {

    /** The app path property. */
    private String appPathProperty;

    /**
     * Instantiates a new run ext app command.
     * 
     * @param appPathProperty the app path property
     */
    public RunExtAppCommand(String appPathProperty) {
        if (appPathProperty == null) {
            throw new IllegalArgumentException();
        }
        this.appPathProperty = appPathProperty;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zenraren.axe2.commands.ICommand#execute()
     */
    public void execute() {
        Settings settings = Settings.getInstance();
        String appPath = settings.getProperty(appPathProperty);
        try {
            // A missing or empty path is turned into an IOException. It then takes the same route
            // as a failed exec, and the settings form opens.
            if ((appPath == null) || (appPath.equals(""))) {
                throw new IOException();
            }
            // The whole path is the program, spaces included; no arguments are passed.
            Runtime.getRuntime().exec(new String[] { appPath });
        } catch (IOException e) {
            System.err.println("Error executing external program");
            // The form lets the user set the path, but the program is not run again afterwards.
            new ChangeSettingsCommand().execute();
        }
    }
}
