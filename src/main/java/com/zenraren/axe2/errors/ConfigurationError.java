/*
 * Root checked exception for configuration failures, refined by its subclasses.
 */
package com.zenraren.axe2.errors;

public class ConfigurationError extends Exception {
	
	public ConfigurationError() {
	}
	
	public ConfigurationError(String msg) {
		super(msg);
	}
}
