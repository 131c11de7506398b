/*
 * Application entry point: building Main sends standard output and error to files in the working
 * directory, creates the connection, splash, status and sync models, gives their views to
 * ViewManager and runs the UI. ViewManager.start blocks until the main window is disposed, so the
 * constructor, and with it main, returns only after the UI has shut down. The one instance is kept
 * in a static field that getInstance reads, and that field stays null until the constructor
 * begins.
 */
package com.zenraren.axe2.impl;

import com.zenraren.axe2.models.AbstractReceiverConnectionsModel;
import com.zenraren.axe2.models.IModel;
import com.zenraren.axe2.os.win32.serialconnection.SerialCommunicator;
import com.zenraren.axe2.resources.MessagesRepository;
import com.zenraren.axe2.splash.SplashModel;
import com.zenraren.axe2.statusbar.StatusModel;
import com.zenraren.axe2.sync.SyncModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class Main {

	private AbstractReceiverConnectionsModel connections;
	private IModel splash;
	private IModel statusbar;
	private IModel sync;

	private static Main instance;

	private final String DBG_FILE = "debug.txt";
	private final String ERR_FILE = "errors.txt";

	public static final String VERSION = "1.1";

	public static Main getInstance() {
		return instance;
	}

	private Main() {
		// Set before anything else, so code that runs while the views are built can already reach
		// this object through getInstance.
		instance = this;
		redirectStreams();
		setupViews();
	}

	private void redirectStreams() {
		System.setOut(getRedirectedStream(DBG_FILE, System.out));
		System.setErr(getRedirectedStream(ERR_FILE, System.err));
	}

	private PrintStream getRedirectedStream(String fname, PrintStream defaultStream) {
		PrintStream ps = defaultStream;
		try {
			// A new FileOutputStream truncates any existing file, so each run overwrites the last
			// log; if an IOException occurs, the stream passed in is returned unchanged.
			new File(fname).createNewFile();
			ps = new PrintStream(new FileOutputStream(fname));
		} catch (IOException e) {
			System.err.println("Error redirecting output");
		}
		return ps;
	}

	private void setupViews() {
		SerialCommunicator sc = SerialCommunicator.getInstance();
		connections = sc.getAvailableConnections();
		splash = new SplashModel();
		statusbar = new StatusModel();
		sync = new SyncModel();
		ViewManager vm = ViewManager.getInstance();
		// Views must be attached before start, which is called last because it blocks in the event
		// loop.
		vm.initTop(connections.getView());
		vm.initSync(sync.getView());
		vm.initSplash(splash.getView());
		vm.initStatus(statusbar.getView());
		// Depends on initSplash above, because it opens the splash view stored there.
		vm.bringSplashToFront();
		statusbar.setData("message", MessagesRepository.getInstance().getMessage("selectDevice"));
		vm.start();
	}

	public AbstractReceiverConnectionsModel getConnections() {
		return connections;
	}

	public IModel getSplash() {
		return splash;
	}

	public IModel getStatusbar() {
		return statusbar;
	}

	public static void main(String[] args) {
		new Main();
	}
}
