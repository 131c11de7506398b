/*
 * Shows a settings form filled with three external application paths from the shared Settings,
 * then reads the three paths back from the form once open returns and stores them again. The
 * form's labels and title come from MessagesRepository, and the form is parented on the
 * ViewManager shell.
 */
package com.zenraren.axe2.commands.impl;

import com.zenraren.axe2.commands.ICommand;
import com.zenraren.axe2.configuration.Settings;
import com.zenraren.axe2.dialogs.TrafficSettingsForm;
import com.zenraren.axe2.impl.ViewManager;
import com.zenraren.axe2.resources.MessagesRepository;

/**
 * A command to display and adjust the external applications paths.
 *
 */
public class ChangeSettingsCommand implements ICommand {
	/**
	 * Instantiates a new change settings command.
	 */
	public ChangeSettingsCommand() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zenraren.axe2.commands.ICommand#execute()
	 */
	public void execute() {
		MessagesRepository rep = MessagesRepository.getInstance();
		Settings settings = Settings.getInstance();
		// The paths must be set on the form before open is called, because the form starts from
		// those values.
		TrafficSettingsForm form = new TrafficSettingsForm(ViewManager.getInstance().getShell());
		form.setCancelLabel(rep.getLabel("dialog.cancel"));
		form.setOkLabel(rep.getLabel("dialog.ok"));
		form.setTitle(rep.getLabel("wintitle.settings"));
		form.setPathToWinsamm(settings.getProperty("path.winsamm"));
		form.setPathToTraflog(settings.getProperty("path.traflog"));
		form.setPathToWincom(settings.getProperty("path.wincom"));
		form.open();
		String pathToWinsamm = form.getPathToWinsamm();
		String pathToTraflog = form.getPathToTraflog();
		String pathToWincom = form.getPathToWincom(); 
		// A path is saved only when the form returns a non-null value. A null leaves the stored
		// property as it was, and each of the three checks is made on its own.
		if (pathToWinsamm != null) {
			settings.setProperty("path.winsamm", pathToWinsamm);
		}
		if (pathToTraflog != null) {
			settings.setProperty("path.traflog", pathToTraflog);
		}
		if (pathToWincom != null) {
			settings.setProperty("path.wincom", pathToWincom);
		}
	}
}
