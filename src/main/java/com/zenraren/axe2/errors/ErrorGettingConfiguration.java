/*
 * ConfigurationError subtype that callers can catch apart from other configuration failures.
 */
package com.zenraren.axe2.errors;

public class ErrorGettingConfiguration extends ConfigurationError {
	
	public ErrorGettingConfiguration() {
	}
	
	public ErrorGettingConfiguration(String msg) {
		super(msg);
	}
}
