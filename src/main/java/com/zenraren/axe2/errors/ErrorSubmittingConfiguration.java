/*
 * ConfigurationError subtype that always has to be given a message.
 */
package com.zenraren.axe2.errors;

public class ErrorSubmittingConfiguration extends ConfigurationError {
	
	public ErrorSubmittingConfiguration(String msg) {
		super(msg);
	}
}
