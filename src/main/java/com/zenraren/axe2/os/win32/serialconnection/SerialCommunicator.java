package com.zenraren.axe2.os.win32.serialconnection;

import com.zenraren.axe2.models.AbstractReceiverConnectionsModel;

import gnu.io.CommPortIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

/**
 * Singleton that finds the serial ports of the PC.
 */
public class SerialCommunicator {

	private static SerialCommunicator instance;

	public static SerialCommunicator getInstance() {
		if (instance == null) {
			instance = new SerialCommunicator();
		}
		return instance;
	}

	private SerialCommunicator() {
	}

	/**
	 * The serial ports found at this moment, sorted by name, as the connections to choose from.
	 */
	public AbstractReceiverConnectionsModel getAvailableConnections() {
		List ports = new ArrayList();
		Enumeration ids = CommPortIdentifier.getPortIdentifiers();
		while (ids.hasMoreElements()) {
			CommPortIdentifier id = (CommPortIdentifier) ids.nextElement();
			if (id.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				ports.add(id);
			}
		}
		Collections.sort(ports, Comparator.comparing(CommPortIdentifier::getName));
		return new SerialConnectionsModel((CommPortIdentifier[]) ports.toArray(new CommPortIdentifier[ports.size()]));
	}
}
