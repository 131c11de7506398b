/*
 * Stand-in for the Windows-only registry library (ca.beq.util.win32.registry): the error of a
 * registry access, such as a value that does not exist.
 */
package ca.beq.util.win32.registry;

public class RegistryException extends RuntimeException {

	public RegistryException(String message) {
		super(message);
	}
}
