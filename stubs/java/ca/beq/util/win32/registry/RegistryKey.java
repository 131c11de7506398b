/*
 * Stand-in for the Windows-only registry library (ca.beq.util.win32.registry): a registry key,
 * kept in a plain text file instead of the Windows registry. The file is named by the system
 * property "registry.file" (default registry.txt in the working folder) and holds sections like
 *
 *   [HKEY_LOCAL_MACHINE\SOFTWARE\Some\Key]
 *   ValueName=data
 *
 * Every call reads the file again, and setValue writes it back.
 */
package ca.beq.util.win32.registry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RegistryKey {

	private final String path;

	public RegistryKey(RootKey root, String path) {
		this.path = root.name() + "\\" + path;
	}

	private static Path file() {
		return Paths.get(System.getProperty("registry.file", "registry.txt"));
	}

	/** All keys of the file, in file order, each with its values in file order. */
	private static Map<String, Map<String, String>> read() {
		Map<String, Map<String, String>> keys = new LinkedHashMap<>();
		List<String> lines;
		try {
			lines = Files.readAllLines(file(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RegistryException("Cannot read registry file " + file());
		}
		Map<String, String> values = null;
		for (String line : lines) {
			if (line.startsWith("[") && line.endsWith("]")) {
				values = keys.computeIfAbsent(line.substring(1, line.length() - 1), k -> new LinkedHashMap<>());
			} else if (values != null && line.indexOf('=') > 0) {
				values.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
			}
		}
		return keys;
	}

	private Map<String, String> valueMap() {
		Map<String, String> values = read().get(path);
		if (values == null) {
			throw new RegistryException("Key not found: " + path);
		}
		return values;
	}

	public boolean hasValues() {
		Map<String, String> values = read().get(path);
		return values != null && !values.isEmpty();
	}

	public boolean hasSubkeys() {
		return subkeys().hasNext();
	}

	public RegistryValue getValue(String name) {
		String data = valueMap().get(name);
		if (data == null) {
			throw new RegistryException("Value not found: " + path + "\\" + name);
		}
		return new RegistryValue(name, data);
	}

	public void setValue(RegistryValue value) {
		Map<String, Map<String, String>> keys = read();
		keys.computeIfAbsent(path, k -> new LinkedHashMap<>()).put(value.getName(), String.valueOf(value.getData()));
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Map<String, String>> key : keys.entrySet()) {
			text.append('[').append(key.getKey()).append("]\n");
			for (Map.Entry<String, String> v : key.getValue().entrySet()) {
				text.append(v.getKey()).append('=').append(v.getValue()).append('\n');
			}
		}
		try {
			Files.write(file(), text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RegistryException("Cannot write registry file " + file());
		}
	}

	public Iterator values() {
		List<RegistryValue> list = new ArrayList<>();
		for (Map.Entry<String, String> v : valueMap().entrySet()) {
			list.add(new RegistryValue(v.getKey(), v.getValue()));
		}
		return list.iterator();
	}

	public Iterator subkeys() {
		List<RegistryKey> list = new ArrayList<>();
		String prefix = path + "\\";
		for (String key : read().keySet()) {
			if (key.startsWith(prefix) && key.indexOf('\\', prefix.length()) < 0) {
				list.add(new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, key.substring(RootKey.HKEY_LOCAL_MACHINE.name().length() + 1)));
			}
		}
		return list.iterator();
	}
}
