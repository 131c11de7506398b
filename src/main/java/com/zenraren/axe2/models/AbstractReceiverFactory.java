package com.zenraren.axe2.models;

import com.zenraren.axe2.errors.ErrorInvalidConfiguration;

/**
 * Creates the model of a receiver that the program does not know by the length of its record.
 */
public abstract class AbstractReceiverFactory {

	/**
	 * @return the model for the configuration, or null when no receiver matches it.
	 */
	public abstract AbstractReceiverModel createReceiver(int connectionIndex, byte[] config)
			throws ErrorInvalidConfiguration;
}
