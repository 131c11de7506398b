/*
 * Unchecked exception whose message always begins with "Unknown parameter", plus ": " and the
 * given text when one is supplied.
 */
package com.zenraren.axe2.errors;

public class UnknownModelParameterException extends RuntimeException {
	
	public UnknownModelParameterException() {
		super("Unknown parameter");
	}

	public UnknownModelParameterException(String msg) {
		super("Unknown parameter: " + msg);
	}
}
