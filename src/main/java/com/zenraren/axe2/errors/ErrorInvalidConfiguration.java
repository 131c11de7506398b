/*
 * ConfigurationError subtype whose no-argument form gets its text from the "error.invalidConfig"
 * entry in MessagesRepository instead of a fixed string.
 */
package com.zenraren.axe2.errors;

import com.zenraren.axe2.resources.MessagesRepository;

public class ErrorInvalidConfiguration extends ConfigurationError {
	
	public ErrorInvalidConfiguration() {
		this(MessagesRepository.getInstance().getMessage("error.invalidConfig"));
	}
	
	public ErrorInvalidConfiguration(String msg) {
		super(msg);
	}
}
