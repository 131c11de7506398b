/*
 * Builds the SWT menu bar once for a shell and ties each menu item to a command object. The
 * constructor creates the File, Traffic, Options and Help menus, stores a command in each item's
 * data slot, and attaches one shared selection handler that runs whatever command the clicked item
 * holds. Submit, Discard, Open and Save follow their shared command's enabled flag through
 * listeners. The Presets submenu stays disabled until initPresets fills it and goes back to
 * disabled after deinitPresets. Labels come from MessagesRepository and are reloaded by
 * languageChanged.
 */
package com.zenraren.axe2.menu;

import com.zenraren.axe2.commands.AbstractCommand;
import com.zenraren.axe2.commands.ICommand;
import com.zenraren.axe2.commands.ICommandListener;
import com.zenraren.axe2.commands.impl.ChangeLangCommand;
import com.zenraren.axe2.commands.impl.ChangeSettingsCommand;
import com.zenraren.axe2.commands.impl.DiscardCommand;
import com.zenraren.axe2.commands.impl.ExitCommand;
import com.zenraren.axe2.commands.impl.LoadPresetCommand;
import com.zenraren.axe2.commands.impl.OpenCommand;
import com.zenraren.axe2.commands.impl.RunExtAppCommand;
import com.zenraren.axe2.commands.impl.SaveCommand;
import com.zenraren.axe2.commands.impl.SubmitCommand;
import com.zenraren.axe2.dialogs.AboutForm;
import com.zenraren.axe2.resources.ILanguageChangeListener;
import com.zenraren.axe2.resources.MessagesRepository;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class MenuManager implements ILanguageChangeListener {
	
	/**
	 * Lazily created sole instance; once it exists, getInstance ignores any later shell argument.
	 */
	private static MenuManager instance;	
	
	private MenuItem file;
	private MenuItem traffic;
	private MenuItem options;
	private MenuItem help;
	
	private MenuItem fileSubmit;
	private MenuItem fileDiscard;
	private MenuItem fileOpen;
	private MenuItem fileSave;
	private MenuItem filePresets;
	private MenuItem fileExit;
	
	private MenuItem trafficConnect;
	private MenuItem trafficConnectWinsamm;
	private MenuItem trafficConnectTraflog;
	private MenuItem trafficConnectWincom;
	private MenuItem trafficSettings;
	
	private MenuItem optionsLanguage;
	private MenuItem optionsEnglishLanguage;
	private MenuItem optionsFrenchLanguage;
	private MenuItem optionsSpanishLanguage;
	private MenuItem optionsGermanLanguage;
	private MenuItem optionsRussianLanguage;
	
	private MenuItem helpAbout;
	
	private Menu filePresetsMenu;	
	private MenuItem presets[];

	/**
	 * Field initializers run before the constructor body, so this handler already exists when the
	 * constructor attaches it to every item.
	 */
	SelectionListener menuHandler = new MenuHandler(this);

	/**
	 * Only the first call builds menus on the given shell; every later call returns that same
	 * manager, whatever shell it is passed.
	 */
	public static MenuManager getInstance(final Shell sh) {
		if (instance == null) {
			instance = new MenuManager(sh);
		}
		return instance;
	}
	
	private MenuManager(final Shell sh) {
		// Creation order sets display order: items appear in their parent menu in the order they
		// are constructed below, separators included.
		Menu mainMenu = new Menu(sh, SWT.BAR);
		Menu fileMenu = new Menu(mainMenu);
		filePresetsMenu = new Menu(fileMenu);
		Menu trafficMenu = new Menu(mainMenu);
		Menu trafficConnectMenu = new Menu(trafficMenu);
		Menu optionsMenu = new Menu(mainMenu);
		Menu optionsLanguageMenu = new Menu(optionsMenu);
		Menu helpMenu = new Menu(mainMenu);

		// Create File menu
		file = new MenuItem(mainMenu, SWT.CASCADE);
	    fileSubmit = new MenuItem(fileMenu, SWT.CASCADE);
	    fileDiscard = new MenuItem(fileMenu, SWT.CASCADE);
	    // Separator
	    new MenuItem(fileMenu, SWT.SEPARATOR);

	    fileOpen = new MenuItem(fileMenu, SWT.CASCADE);
	    fileSave = new MenuItem(fileMenu, SWT.CASCADE);
	    // Separator
	    new MenuItem(fileMenu, SWT.SEPARATOR);

	    filePresets = new MenuItem(fileMenu, SWT.CASCADE);
	    // Presets has no entries yet; initPresets enables it once it adds items and deinitPresets
	    // disables it again.
	    filePresets.setEnabled(false);
	    // Separator
	    new MenuItem(fileMenu, SWT.SEPARATOR);

	    fileExit = new MenuItem(fileMenu, SWT.CASCADE);

	    // Create Traffic menu    
	    traffic = new MenuItem(mainMenu, SWT.CASCADE);
	    trafficConnect = new MenuItem(trafficMenu, SWT.CASCADE);
	    trafficConnectWinsamm = new MenuItem(trafficConnectMenu, SWT.CASCADE);
	    trafficConnectTraflog = new MenuItem(trafficConnectMenu, SWT.CASCADE);
	    trafficConnectWincom = new MenuItem(trafficConnectMenu, SWT.CASCADE);
	    trafficSettings = new MenuItem(trafficMenu, SWT.CASCADE);

	    // Create Options menu    
	    options = new MenuItem(mainMenu, SWT.CASCADE);
	    optionsLanguage = new MenuItem(optionsMenu, SWT.CASCADE);

	    optionsEnglishLanguage = new MenuItem(optionsLanguageMenu, SWT.RADIO);
	    optionsFrenchLanguage = new MenuItem(optionsLanguageMenu, SWT.RADIO);
	    optionsSpanishLanguage = new MenuItem(optionsLanguageMenu, SWT.RADIO);
	    optionsGermanLanguage = new MenuItem(optionsLanguageMenu, SWT.RADIO);
	    optionsRussianLanguage = new MenuItem(optionsLanguageMenu, SWT.RADIO);

	    // Create Help menu    
	    help = new MenuItem(mainMenu, SWT.CASCADE);
	    helpAbout = new MenuItem(helpMenu, SWT.CASCADE);
	    
	    // disable French and German
	    optionsFrenchLanguage.setEnabled(false);
	    optionsGermanLanguage.setEnabled(false);

	    // Each cascade item opens its submenu only after setMenu links the two; creating a Menu
	    // under a parent does not do that by itself.
	    file.setMenu(fileMenu);
	    filePresets.setMenu(filePresetsMenu);
	    traffic.setMenu(trafficMenu);
	    trafficConnect.setMenu(trafficConnectMenu);
	    options.setMenu(optionsMenu);
	    optionsLanguage.setMenu(optionsLanguageMenu);
	    help.setMenu(helpMenu);

	    sh.setMenuBar(mainMenu);
	    
	    // Submit, Discard, Open and Save use shared command instances, so whatever enables or
	    // disables those commands elsewhere also updates these items through the listeners.
	    AbstractCommand submitCmd = SubmitCommand.getInstance();
	    submitCmd.addCommandListener(new ICommandListener() {
	        public void commandEnabled(boolean enabled) {
	        	fileSubmit.setEnabled(enabled);		   
	        }
	    });
	    fileSubmit.setData(submitCmd);
	    // The listener is registered first, so if setEnabled notifies listeners, this initial
	    // disable reaches the menu item as well.
	    submitCmd.setEnabled(false);
	    
	    AbstractCommand discardCmd = DiscardCommand.getInstance();
	    discardCmd.addCommandListener(new ICommandListener() {
	        public void commandEnabled(boolean enabled) {
	        	fileDiscard.setEnabled(enabled);		   
	        }
	    });
	    fileDiscard.setData(discardCmd);
	    discardCmd.setEnabled(false);

	    AbstractCommand openCmd = OpenCommand.getInstance();
	    openCmd.addCommandListener(new ICommandListener() {
	        public void commandEnabled(boolean enabled) {
	        	fileOpen.setEnabled(enabled);		   
	        }
	    });	    
	    fileOpen.setData(openCmd);	    
	    openCmd.setEnabled(false);
	    
	    AbstractCommand saveCmd = SaveCommand.getInstance();
	    saveCmd.addCommandListener(new ICommandListener() {
	        public void commandEnabled(boolean enabled) {	        
	        	fileSave.setEnabled(enabled);		   
	        }
	    });
	    fileSave.setData(saveCmd);
	    saveCmd.setEnabled(false);
	    
	    // The remaining items get fresh command objects that no other code holds, so their enabled
	    // state is not tracked.
	    fileExit.setData(new ExitCommand());

	    // Each external-app command gets a different key string; the three items differ only in
	    // that key.
	    trafficConnectWinsamm.setData(new RunExtAppCommand("path.winsamm"));
	    trafficConnectTraflog.setData(new RunExtAppCommand("path.traflog"));
	    trafficConnectWincom.setData(new RunExtAppCommand("path.wincom"));
	    trafficSettings.setData(new ChangeSettingsCommand());	    
	    
	    optionsEnglishLanguage.setData(new ChangeLangCommand("en"));
	    // French and German still carry commands and the handler, but they were disabled above, so
	    // a user cannot pick them.
	    optionsFrenchLanguage.setData(new ChangeLangCommand("fr"));
	    optionsSpanishLanguage.setData(new ChangeLangCommand("es"));
	    optionsGermanLanguage.setData(new ChangeLangCommand("de"));
	    optionsRussianLanguage.setData(new ChangeLangCommand("ru"));
	    
	    // The About command is built inline so it can capture the shell as the dialog's parent;
	    // its close label is read each time the dialog opens.
	    helpAbout.setData(new ICommand() {
			public void execute() {
				AboutForm aboutForm = new AboutForm(sh);
				aboutForm.setCloseLabel(MessagesRepository.getInstance().getLabel("dialog.close"));
				aboutForm.open();
			}
		});

	    fileSubmit.addSelectionListener(menuHandler);
	    fileDiscard.addSelectionListener(menuHandler);	
	    fileOpen.addSelectionListener(menuHandler);
	    fileSave.addSelectionListener(menuHandler);
	    filePresets.addSelectionListener(menuHandler);
	    fileExit.addSelectionListener(menuHandler);

	    trafficConnectWinsamm.addSelectionListener(menuHandler);
	    trafficConnectTraflog.addSelectionListener(menuHandler);
	    trafficConnectWincom.addSelectionListener(menuHandler);
	    trafficSettings.addSelectionListener(menuHandler);
	    optionsEnglishLanguage.addSelectionListener(menuHandler);
	    optionsFrenchLanguage.addSelectionListener(menuHandler);
	    optionsSpanishLanguage.addSelectionListener(menuHandler);
	    optionsGermanLanguage.addSelectionListener(menuHandler);
	    optionsRussianLanguage.addSelectionListener(menuHandler);
	    helpAbout.addSelectionListener(menuHandler);
	    
	    // set labels
	    setLabels();
	    
	    
	    
	    // check language menu depending on the current language
	    String lang = MessagesRepository.getInstance().getLanguage();
	    if (lang.equals("en")) {
	    	optionsEnglishLanguage.setSelection(true);
	    }
	    else if (lang.equals("fr")) {
	    	optionsFrenchLanguage.setSelection(true);	    	
	    }
	    else if (lang.equals("es")) {
	    	optionsSpanishLanguage.setSelection(true);	    	
	    }
	    else if (lang.equals("de")) {
	    	optionsGermanLanguage.setSelection(true);	    	
	    }	    	
	    else if (lang.equals("ru")) {
	    	optionsRussianLanguage.setSelection(true);	    	
	    }	    	
	}
	
	/**
	 * Each row must hold at least two entries: index 0 is the visible label and index 1 is the
	 * preset name passed to LoadPresetCommand. For example, the row {"Night","night"} adds an item
	 * labelled Night that runs LoadPresetCommand("night"). A null array returns at once with
	 * Presets still disabled; an empty array adds no items but still enables it.
	 */
	public void initPresets(String[][] presetsInfo) {
		if (presetsInfo == null) {
			return;
		}

		// syncExec runs the block on the UI thread and blocks the caller until it finishes, so
		// this method can be called from a worker thread.
		Display.getDefault().syncExec(new Runnable() {
	          public void run() {					
					presets = new MenuItem[presetsInfo.length];
					System.out.println("MenuManager: initPresets");
					for (int i = 0; i < presetsInfo.length; i++) {
						String label = presetsInfo[i][0];
						String presetName = presetsInfo[i][1];
						// Items are appended after any already in the Presets submenu, and each
						// uses the shared handler that runs its LoadPresetCommand.
						MenuItem preset = new MenuItem(filePresetsMenu, SWT.CASCADE);
						preset.addSelectionListener(menuHandler);
						preset.setText(label);
						preset.setData(new LoadPresetCommand(presetName));
						presets[i] = preset;
					}	
	          		filePresets.setEnabled(true);					
	          }
			});
	}

	/**
	 * The null check runs on the calling thread, before the UI-thread block; a second call after
	 * the array is cleared returns immediately.
	 */
	public void deinitPresets() {
		if (presets == null) {
			return;
		}
		
		Display.getDefault().syncExec(new Runnable() {
	          public void run() {					
					System.out.println("MenuManager: deinitPresets");
					for (int i = 0; i < presets.length; i++) {
						// Disposing each item removes it from the Presets submenu, leaving the
						// submenu empty for the next initPresets.
						presets[i].dispose();
					}
					filePresets.setEnabled(false);
					// Clearing the array is what makes a later deinitPresets a no-op until
					// initPresets runs again.
					presets = null;
	          }
			});
    }
	
    /**
     * One instance is shared by every item, including preset items added later; the command each
     * item carries decides what a click does.
     */
    private static class	MenuHandler extends SelectionAdapter {
    	
    	final MenuManager manager;
    	
    	MenuHandler(final MenuManager manager) {
    		this.manager = manager;
    	}
    	
    	/**
    	 * Every item's data slot carries its ICommand, so one handler serves them all. Items with
    	 * no data, such as the Presets cascade, do nothing when selected. A radio item that is being
    	 * cleared is told too, and does nothing.
    	 */
    	public void widgetSelected(SelectionEvent e) {
    		// The cast holds because this handler is only attached to MenuItem objects.
    		MenuItem item = (MenuItem)e.getSource();
    		if ((item.getStyle() & SWT.RADIO) != 0 && !item.getSelection()) {
    			return;
    		}
    		// Every data value set in this class is an ICommand, so the cast holds for these
    		// items.
    		ICommand cmd = (ICommand)item.getData();
    		if (cmd != null) {
    			cmd.execute();
    		}
    	}
    	
    }

    /**
     * Reads every static item's text from the repository; preset items are not touched and keep
     * the labels given in initPresets.
     */
    private void setLabels() {    	
    	MessagesRepository rep = MessagesRepository.getInstance();
    	
    	// file menu    
    	file.setText(rep.getLabel("menu.file"));
    	fileSubmit.setText(rep.getLabel("menu.file.submit"));
    	fileDiscard.setText(rep.getLabel("menu.file.discard"));
    	fileOpen.setText(rep.getLabel("menu.file.open"));
    	fileSave.setText(rep.getLabel("menu.file.save"));
    	filePresets.setText(rep.getLabel("menu.file.presets"));
    	fileExit.setText(rep.getLabel("menu.file.exit"));

    	// traffic menu
    	traffic.setText(rep.getLabel("menu.traffic"));
    	trafficConnect.setText(rep.getLabel("menu.traffic.connect"));
    	trafficConnectWinsamm.setText(rep.getLabel("menu.traffic.connect.winsamm"));
    	trafficConnectTraflog.setText(rep.getLabel("menu.traffic.connect.traflog"));
    	trafficConnectWincom.setText(rep.getLabel("menu.traffic.connect.wincom"));
    	trafficSettings.setText(rep.getLabel("menu.traffic.settings"));
    	
    	// options menu
    	options.setText(rep.getLabel("menu.options"));
    	optionsLanguage.setText(rep.getLabel("menu.options.language"));
    	optionsEnglishLanguage.setText(rep.getLabel("menu.options.language.english"));
    	optionsFrenchLanguage.setText(rep.getLabel("menu.options.language.french"));
    	optionsSpanishLanguage.setText(rep.getLabel("menu.options.language.spanish"));
    	optionsGermanLanguage.setText(rep.getLabel("menu.options.language.german"));
    	optionsRussianLanguage.setText(rep.getLabel("menu.options.language.russian"));
    	
    	// help menu    		
    	help.setText(rep.getLabel("menu.help"));
    	helpAbout.setText(rep.getLabel("menu.help.about"));    	
    }
    
    /**
     * Re-applies all labels so the static menus switch to the repository's current language.
     */
    public void languageChanged() {
    	setLabels();
    }
	
}
