/*
 * Checks that Settings reads settings.properties from the working folder and writes each
 * setProperty back to it: keys from an earlier file are read, an absent key gives null, and after
 * two sets the file holds the new key, the untouched key and the changed value.
 */
package com.zenraren.axe2.configuration;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.Test;

/** Settings live in settings.properties in the working folder, from one start to the next. */
public class SettingsTest {

	@Test
	public void settingsAreKeptForTheNextStart() throws Exception {
		Path file = Paths.get("settings.properties");
		Files.createDirectories(file.toAbsolutePath().getParent());
		// what the previous start left
		Files.write(file, "path.wincom=/opt/wincom\nwindow.x=12\n".getBytes());
		// The file is written before getInstance, which reads it.
		Settings s = Settings.getInstance();
		assertEquals("/opt/wincom", s.getProperty("path.wincom"));
		assertNull(s.getProperty("path.winsamm"));
		s.setProperty("path.winsamm", "/opt/winsamm");
		s.setProperty("window.x", "34");
		Properties next = new Properties();
		try (InputStream in = Files.newInputStream(file)) {
			next.load(in);
		}
		assertEquals("/opt/winsamm", next.getProperty("path.winsamm"));
		assertEquals("/opt/wincom", next.getProperty("path.wincom"));
		assertEquals("34", next.getProperty("window.x"));
		// Removed so later runs start without it.
		Files.delete(file);
	}
}
