package com.zenraren.axe2.models;

import com.zenraren.axe2.errors.ConfigurationError;
import com.zenraren.axe2.errors.ErrorSubmittingConfiguration;

import gnu.io.PortInUseException;

/**
 * The connections to which receivers can be attached. Its data "currentConnectionIndex" (an
 * Integer, -1 for none) is the connection chosen in its view.
 */
public abstract class AbstractReceiverConnectionsModel extends AbstractModel {

	protected AbstractReceiverModel receiver;

	/**
	 * Reads the configuration of the receiver on the connection and makes its model, which
	 * getReceiver returns afterwards.
	 */
	public abstract void initializeReceiver(int connectionIndex) throws ConfigurationError;

	public AbstractReceiverModel getReceiver() {
		return receiver;
	}

	public abstract void deinitializeReceiver();

	/**
	 * Sends the receiver's configuration to the chosen connection.
	 */
	public abstract void writeConfiguration() throws ErrorSubmittingConfiguration;

	public abstract void resetDevice() throws PortInUseException;
}
