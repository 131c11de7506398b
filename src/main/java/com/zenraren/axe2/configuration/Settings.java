package com.zenraren.axe2.configuration;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Singleton holding the program settings (window bounds, paths to the traffic programs). They are
 * kept in a properties file in the working folder, written on every change, because the program
 * ends with System.exit.
 */
public class Settings {

	private static final String FILE = "settings.properties"; //$NON-NLS-1$

	private static Settings instance;

	private Properties properties = new Properties();

	public static Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}

	/**
	 * A missing or unreadable file starts with no settings.
	 */
	private Settings() {
		try (InputStream in = new FileInputStream(FILE)) {
			properties.load(in);
		} catch (IOException e) {
			System.out.println("Settings: no settings file, starting empty");
		}
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
		try (OutputStream out = new FileOutputStream(FILE)) {
			properties.store(out, null);
		} catch (IOException e) {
			System.err.println("Settings: cannot write " + FILE);
		}
	}
}
