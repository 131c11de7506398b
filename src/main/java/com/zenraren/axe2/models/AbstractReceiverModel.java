package com.zenraren.axe2.models;

import java.util.Vector;

/**
 * The configuration of one receiver: read from its record, edited in its view, and written back
 * as a record or as the bytes sent to the receiver.
 */
public abstract class AbstractReceiverModel extends AbstractModel {

	/**
	 * The bytes sent to the receiver on submit: the PC's date and time, a 0xFE mark, then the
	 * record.
	 */
	public abstract Vector getReceiverConfiguration();

	public abstract void initializeDocument(byte[] configuration);

	public abstract byte[] serializeDocument();
}
