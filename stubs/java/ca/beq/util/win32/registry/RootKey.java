/*
 * Stand-in for the Windows-only registry library (ca.beq.util.win32.registry), which no package
 * registry serves. Only what com.zenraren.axe2.os.win32.registry.Registry calls is here. The
 * registry is a plain text file; see RegistryKey.
 */
package ca.beq.util.win32.registry;

public enum RootKey {
	HKEY_LOCAL_MACHINE
}
