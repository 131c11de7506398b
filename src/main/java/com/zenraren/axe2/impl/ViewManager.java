/*
 * Owns the SWT Display and the main window, lays out its regions and places each view in one of
 * them. Construction, triggered by the first getInstance call, shows a splash shell, builds the
 * main shell with its stored bounds and registers itself and the menu manager for language
 * changes. The lower region uses a StackLayout, so the splash view and the settings view take
 * turns in the same space. Window moves and resizes are written to Settings, and repositionShell
 * reads them back when the shell is built. Callers attach views through the init methods and then
 * call start, which runs the event loop.
 */
package com.zenraren.axe2.impl;

import com.zenraren.axe2.commands.impl.ExitCommand;
import com.zenraren.axe2.configuration.Settings;
import com.zenraren.axe2.menu.MenuManager;
import com.zenraren.axe2.resources.ILanguageChangeListener;
import com.zenraren.axe2.resources.MessagesRepository;
import com.zenraren.axe2.views.IView;
import com.zenraren.utils.UIUtils;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ViewManager implements ILanguageChangeListener {

	private static ViewManager instance;

	private Display display;
	private Shell shell;
	private Shell splashShell;
	private Image splashImage;
	private Group topViewGroup;
	private Group syncViewGroup;
	private Group botViewGroup;
	private StackLayout botViewStackLayout;
	private Composite splashComposite;
	private Composite settingsComposite;
	private IView splashView;
	private IView syncView;
	private IView settingsView;
	private Composite statViewComposite;

	private MenuManager menuManager;

	private Composite topComposite;

	public Display getDisplay() {
		return display;
	}

	public Shell getShell() {
		return shell;
	}

	public static ViewManager getInstance() {
		if (instance == null) {
			instance = new ViewManager();
		}
		return instance;
	}

	private void repositionShell(Shell sh) {
		if (sh.isDisposed()) {
			return;
		}
		Settings settings = Settings.getInstance();
		String xpos = settings.getProperty("window.x");
		String ypos = settings.getProperty("window.y");
		String width = settings.getProperty("window.w");
		String height = settings.getProperty("window.h");
		// All four values must be present and parse as integers; otherwise the bounds already set
		// stay in place, such as the 200, 100, 600, 530 defaults from the constructor.
		if (xpos == null || ypos == null || width == null || height == null) {
			return;
		}
		try {
			sh.setBounds(Integer.parseInt(xpos), Integer.parseInt(ypos), Integer
					.parseInt(width), Integer.parseInt(height));
		} catch (NumberFormatException nfe) {
			return;
		}
	}

	private void activateSplashScreen(Display display) {
		splashShell = new Shell(display, SWT.NONE);
		splashShell.setLayout(new FillLayout());
		Label l = new Label(splashShell, SWT.NONE);
		try (InputStream in = this.getClass()
				.getResourceAsStream(
						"/com/zenraren/axe2/resources/graphics/splashscreen.jpg")) {
			splashImage = new Image(display, in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		l.setImage(splashImage);
		// The shell is sized to the label's preferred size, so it fits the loaded image.
		Point size = l.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		splashShell.setSize(size.x, size.y);
		UIUtils.centerShell(splashShell);
		splashShell.layout();
		splashShell.setVisible(true);
		try {
			// The pause runs on the UI thread before the main shell is built, so the splash stays
			// up for at least one second; it is disposed later, in start.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private ViewManager() {
		display = new Display();
		activateSplashScreen(display);

		shell = new Shell(display, SWT.SHELL_TRIM);
		// Default bounds, replaced by repositionShell only when all four saved values parse.
		shell.setBounds(200, 100, 600, 530);
		shell.setImage(new Image(display, this.getClass().getResourceAsStream(
				"/com/zenraren/axe2/resources/graphics/axe.gif")));
		repositionShell(shell);
	  GridLayout gl = new GridLayout();
		gl.marginHeight = 1;
		gl.marginWidth = 1;
		shell.setLayout(gl);

		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				new ExitCommand().execute();
				// Setting doit to false stops SWT from disposing the shell here, which leaves the
				// handling of the close to ExitCommand.
				e.doit = false;
			}
		});

		shell.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {
				// Each move and each resize stores the new values in Settings, where
				// repositionShell looks for them.
				Point loc = shell.getLocation();
				Settings settings = Settings.getInstance();
				settings.setProperty("window.x", String.valueOf(loc.x));
				settings.setProperty("window.y", String.valueOf(loc.y));
			}

			public void controlResized(ControlEvent e) {
				Point size = shell.getSize();
				Settings.getInstance().setProperty("window.w",
						String.valueOf(size.x));
				Settings.getInstance().setProperty("window.h",
						String.valueOf(size.y));
			}
		});

		menuManager = MenuManager.getInstance(shell);

		// Both listeners are added, so the menu manager and languageChanged here each update their
		// texts when the language is switched.
		MessagesRepository rep = MessagesRepository.getInstance();
		rep.addLanguageChangeListener(menuManager);
		rep.addLanguageChangeListener(this);


		topComposite = new Composite(shell, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		topComposite.setLayoutData(gd);
		// Two columns: the device group takes the spare width, and the sync group keeps its
		// preferred size.
		GridLayout gl1 = new GridLayout(2, false);
		gl1.marginHeight = 0;
		gl1.marginWidth = 0;
		topComposite.setLayout(gl1);

		topViewGroup = new Group(topComposite, SWT.NONE);
		topViewGroup.setLayout(new FillLayout());
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		gd1.grabExcessHorizontalSpace = true;
		topViewGroup.setLayoutData(gd1);

		syncViewGroup = new Group(topComposite, SWT.NONE);
		syncViewGroup.setLayout(new FillLayout());
		GridData gd2 = new GridData();
		syncViewGroup.setLayoutData(gd2);

		botViewGroup = new Group(shell, SWT.NONE);
		// StackLayout shows only topControl, so the splash and settings composites share this area
		// and the bringTo methods switch between them.
		botViewStackLayout = new StackLayout();
		botViewGroup.setLayout(botViewStackLayout);
		GridData gd3 = new GridData(GridData.FILL_BOTH);
		gd3.horizontalSpan = 2;
		botViewGroup.setLayoutData(gd3);

		splashComposite = new Composite(botViewGroup, SWT.NONE);
		splashComposite.setLayout(new FillLayout());

		settingsComposite = new Composite(botViewGroup, SWT.NONE);
		settingsComposite.setLayout(new FillLayout());

		statViewComposite = new Composite(shell, SWT.NONE);
		GridData gd4 = new GridData(GridData.FILL_HORIZONTAL);
		// Fixed strip 16 pixels high for the status view.
		gd4.heightHint = 16;
		gd4.horizontalSpan = 2;
		statViewComposite.setLayoutData(gd4);

		// Group and window titles are set here once and set again on every language change.
		setLabels();
	}

	/**
	 * splashShell and its image are disposed here, so this must run only once. It returns only
	 * after the main shell is disposed, and then disposes the Display.
	 */
	public void start() {
		shell.layout();
		// The splash shell and its image are released only now, so the splash stays on screen
		// while the views are attached.
		splashShell.dispose();
		splashImage.dispose();
		shell.setVisible(true);
		// Standard SWT loop: dispatch pending events and sleep when none are queued.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	public void initTop(IView view) {
		// Opened at once, whereas initSync only refreshes texts and keeps the view, because
		// languageChanged uses syncView without a null check.
		view.initialize(topViewGroup);
		view.open();
	}

	public void initSync(IView view) {
		view.initialize(syncViewGroup);
		view.updateLanguage();
		syncView = view;
	}

	public void initStatus(IView view) {
		view.initialize(statViewComposite);
		view.open();
	}
	
	public void initSettings(IView view) {
		// Any earlier settings view is closed first, so at most one is held at a time.
		disposeSettings();
		view.initialize(settingsComposite);
		settingsView = view;
	}
	
	public void initSplash(IView view) {
		view.initialize(splashComposite);
		// Only stored here; bringSplashToFront opens it.
		splashView = view;
	}	
	
	public void bringSettingsToFront() {
		// Requires initSettings to have run, because settingsView is used without a null check.
		settingsView.updateLanguage();
		botViewStackLayout.topControl = settingsComposite;
		settingsComposite.layout();
		botViewGroup.layout();
	}
	
	public void bringSplashToFront() {
		splashView.open();
		// Packing before the switch lets the splash composite take its preferred size before the
		// group lays it out.
		splashComposite.pack();
		botViewStackLayout.topControl = splashComposite;
		botViewGroup.layout(true);
	}
	
	public void disposeSettings() {
		if (settingsView != null) {
			settingsView.close();
			settingsView = null;
		}
	}

	public void languageChanged() {
		setLabels();
		// syncView must already be set by initSync, while the settings view may be absent after
		// disposeSettings, hence the check below.
		syncView.updateLanguage();
		// The top row is laid out again because the new group titles can change the needed widths.
		topComposite.layout();
		if (settingsView != null) {
			settingsView.updateLanguage();
		}
	}

	private void setLabels() {
		MessagesRepository rep = MessagesRepository.getInstance();
		topViewGroup.setText(rep.getLabel("main.device"));
		syncViewGroup.setText(rep.getLabel("main.sync"));
		syncViewGroup.setToolTipText(rep.getLabel("main.sync.ttip"));
		botViewGroup.setText(rep.getLabel("main.settings"));
		// The window title is the localized label, then " - ", then Main.VERSION.
		shell.setText(rep.getLabel("wintitle.main") + " - "
				+ Main.VERSION);
	}
}
