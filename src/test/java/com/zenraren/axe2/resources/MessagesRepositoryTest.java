/*
 * Points the registry file property at a temporary file and checks that MessagesRepository starts
 * in the language stored there. It must notify its listeners once per real change, write each
 * change back, and ignore repeats and unknown codes. A second test scans the main sources for
 * literal getLabel and getMessage keys and requires each of them in the default, Spanish and
 * Russian bundles.
 */
package com.zenraren.axe2.resources;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

public class MessagesRepositoryTest {

	@Test
	public void languageStartsAsStoredAndSwitchesWithNotice() throws Exception {
		Path reg = Files.createTempFile("registry", ".txt");
		reg.toFile().deleteOnExit();
		Files.write(reg, "[HKEY_LOCAL_MACHINE\\SOFTWARE\\MCDI\\Axe_1.1]\nProgramDir=.\nLanguage=Spanish\n".getBytes());
		// Set before getInstance, so the repository starts from this file's Spanish.
		System.setProperty("registry.file", reg.toString());
		MessagesRepository rep = MessagesRepository.getInstance();
		assertEquals("es", rep.getLanguage());
		assertEquals("Archivo", rep.getLabel("menu.file"));
		int[] told = { 0 };
		rep.addLanguageChangeListener(() -> told[0]++);
		rep.setLanguage("ru");
		assertEquals(1, told[0]);
		assertEquals("Файл", rep.getLabel("menu.file"));
		assertTrue(new String(Files.readAllBytes(reg)).contains("Language=Russian"));
		rep.setLanguage("ru");
		// Neither the repeat of ru nor the unknown xx counts as a change.
		rep.setLanguage("xx");
		assertEquals(1, told[0]);
		assertEquals("ru", rep.getLanguage());
		rep.setLanguage("en");
		assertEquals(2, told[0]);
		assertEquals("File", rep.getLabel("menu.file"));
		assertEquals("Select a device", rep.getMessage("selectDevice"));
		assertTrue(new String(Files.readAllBytes(reg)).contains("Language=English"));
		assertEquals("en", com.zenraren.axe2.os.win32.registry.Registry.getLanguageISO639());
	}

	static Properties bundle(String name) throws Exception {
		Properties p = new Properties();
		try (InputStream in = MessagesRepository.class.getResourceAsStream("lang/" + name + ".properties")) {
			// Properties.load on a stream reads ISO-8859-1, so a UTF-8 reader keeps the Cyrillic
			// and accented text intact.
			p.load(new java.io.InputStreamReader(in, "UTF-8"));
		}
		return p;
	}

	@Test
	public void everyKeyTheProgramUsesIsInEachLanguage() throws Exception {
		// Uses the basedir property when it is set, else the folder two levels above the working
		// folder.
		Path src = Paths.get(System.getProperty("basedir", Paths.get("").toAbsolutePath().resolve("../..").toString()), "src/main/java");
		// Only calls with one literal string argument are found; keys built at run time escape
		// this check.
		Pattern use = Pattern.compile("get(Label|Message)\\(\"([^\"]+)\"\\)");
		Map<String, Set<String>> keys = new HashMap<>();
		keys.put("Label", new TreeSet<>());
		keys.put("Message", new TreeSet<>());
		try (Stream<Path> files = Files.walk(src)) {
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher m = use.matcher(new String(Files.readAllBytes(f), "UTF-8"));
				while (m.find()) keys.get(m.group(1)).add(m.group(2));
			}
		}
		// Guards against a scan that found nothing and so would pass.
		assertTrue(keys.get("Label").size() > 100 && keys.get("Message").contains("error.portBusy"));
		List<String> missing = new ArrayList<>();
		for (String lang : new String[] { "", "_es", "_ru" }) {
			Properties labels = bundle("Labels" + lang), messages = bundle("Messages" + lang);
			for (String k : keys.get("Label")) if (!labels.containsKey(k)) missing.add("Labels" + lang + ": " + k);
			for (String k : keys.get("Message")) if (!messages.containsKey(k)) missing.add("Messages" + lang + ": " + k);
		}
		// Comparing with an empty list makes the failure name every missing key at once.
		assertEquals(Collections.emptyList(), missing);
	}
}
