/*
 * Stand-in for the Windows-only registry library (ca.beq.util.win32.registry): a named value of a
 * key. Its data are strings in the registry file.
 */
package ca.beq.util.win32.registry;

public class RegistryValue {

	private String name;
	private Object data;

	public RegistryValue(String name, Object data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
