/*
 * Lists the PC's serial ports as receiver connections and shows them in a combo box with a
 * retrieve button. initializeReceiver opens the port, sends the request byte, collects the answer
 * and picks a receiver model by the record's length; writeConfiguration and resetDevice reopen the
 * port at currentConnectionIndex for their own exchange. Each exchange closes the port in a
 * finally block, so no port stays held between calls. The combo box writes currentConnectionIndex,
 * setData can clear it, and setLabels selects it again when the texts are rebuilt.
 */
package com.zenraren.axe2.os.win32.serialconnection;

import com.zenraren.axe2.commands.ICommandListener;
import com.zenraren.axe2.commands.impl.SerialRetrieveCommand;
import com.zenraren.axe2.errors.ConfigurationError;
import com.zenraren.axe2.errors.ErrorGettingConfiguration;
import com.zenraren.axe2.errors.ErrorInvalidConfiguration;
import com.zenraren.axe2.errors.ErrorSubmittingConfiguration;
import com.zenraren.axe2.errors.UnknownModelParameterException;
import com.zenraren.axe2.impl.ViewManager;
import com.zenraren.axe2.menu.MenuManager;
import com.zenraren.axe2.models.AbstractReceiverConnectionsModel;
import com.zenraren.axe2.models.AbstractReceiverModel;
import com.zenraren.axe2.os.win32.registry.Registry;
import com.zenraren.axe2.receivers.ReceiverFactory;
import com.zenraren.axe2.receivers.dec2.Decrypta2ReceiverModel;
import com.zenraren.axe2.receivers.exp1.Exprecium1ReceiverModel;
import com.zenraren.axe2.receivers.exp2.Exprecium2ReceiverModel;
import com.zenraren.axe2.receivers.satlr.SatlrReceiverModel;
import com.zenraren.axe2.resources.ILanguageChangeListener;
import com.zenraren.axe2.resources.MessagesRepository;
import com.zenraren.axe2.views.IView;
import com.zenraren.utils.ReceiverUtils;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * The serial ports as receiver connections, and the device view to choose one and retrieve it.
 * 
 * The exchange with a receiver, at 9600 baud, 8 data bits, no parity, 1 stop bit: the PC sends
 * DC4 and the receiver answers with its record ended by CR; the PC sends the date/time header, the
 * record and a CR to submit it; the PC sends '@' to reset the receiver.
 */
public class SerialConnectionsModel extends AbstractReceiverConnectionsModel implements IView,
		ILanguageChangeListener {

	public static final byte REQUEST_CONFIGURATION = ReceiverUtils.CHAR_DC4;
	public static final byte END_OF_WRITE = ReceiverUtils.CHAR_CR;
	public static final byte REQUEST_RESET = (byte) '@';
	/** Milliseconds to wait for each byte of the answer. */
	public static final int READ_TIMEOUT = 2000;

	private CommPortIdentifier[] ports;
	/**
	 * Index into ports, which SerialCommunicator sorts by name; with ports COM1 and COM3, the
	 * value 1 means COM3.
	 */
	private int currentConnectionIndex = -1;

	private Composite pane;
	private Combo portsCombo;
	private Button retrieveButton;

	public SerialConnectionsModel(CommPortIdentifier[] ports) {
		this.ports = ports;
	}

	public IView getView() {
		return this;
	}

	/**
	 * "currentConnectionIndex": the index of the chosen port, -1 for none.
	 */
	public Object getData(String name) throws UnknownModelParameterException {
		if (name.equals("currentConnectionIndex")) {
			return new Integer(currentConnectionIndex);
		}
		return super.getData(name);
	}

	/**
	 * Setting "currentConnectionIndex" to -1 clears the choice in the view. It must then be set on
	 * the display thread.
	 */
	public void setData(String name, Object data) throws UnknownModelParameterException {
		// For any other name, super.setData throws UnknownModelParameterException, so the lines
		// below only run for "currentConnectionIndex".
		if (!name.equals("currentConnectionIndex")) {
			super.setData(name, data);
		}
		// The data must be an Integer; any other type fails the cast with ClassCastException.
		currentConnectionIndex = ((Integer) data).intValue();
		// The view may not have been built yet, or may already be disposed, so the combo box is
		// touched only when it exists.
		if (currentConnectionIndex == -1 && portsCombo != null && !portsCombo.isDisposed()) {
			portsCombo.deselectAll();
		}
	}

	private SerialPort open(CommPortIdentifier port) throws PortInUseException,
			UnsupportedCommOperationException {
		// The second argument is how long, in milliseconds, open waits for the port to become free
		// before it throws PortInUseException.
		SerialPort serialPort = (SerialPort) port.open("Axe2", READ_TIMEOUT);
		serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
		// Without this timeout, a silent receiver would block read forever; with it, read gives up
		// after READ_TIMEOUT.
		serialPort.enableReceiveTimeout(READ_TIMEOUT);
		return serialPort;
	}

	/**
	 * Reads the record of the receiver on the port and makes the model of its kind, told apart by
	 * the record's length, and lists its presets in the menu. Runs off the display thread.
	 */
	public void initializeReceiver(int connectionIndex) throws ConfigurationError {
		MessagesRepository rep = MessagesRepository.getInstance();
		// -1, the value meaning no choice, lands here too, so retrieving without a chosen port
		// reports the selectDevice message.
		if (connectionIndex < 0 || connectionIndex >= ports.length) {
			throw new ErrorGettingConfiguration(rep.getMessage("selectDevice"));
		}
		String port = ports[connectionIndex].getName();
		Vector conf = new Vector();
		SerialPort serialPort = null;
		try {
			serialPort = open(ports[connectionIndex]);
			OutputStream out = serialPort.getOutputStream();
			out.write(REQUEST_CONFIGURATION);
			out.flush();
			InputStream in = serialPort.getInputStream();
			int b;
			// Reading stops when read returns -1 or when ReceiverUtils.checkType refuses the byte;
			// the refused byte is not stored.
			while ((b = in.read()) != -1 && ReceiverUtils.checkType(conf, (byte) b)) {
				conf.add(new Byte((byte) b));
			}
			// The no-answer error is raised only when nothing arrived at all; a partial answer
			// goes on and is judged by its length below.
			if (b == -1 && conf.isEmpty()) {
				throw new ErrorGettingConfiguration(rep.getMessage("error.noAnswer"));
			}
		} catch (PortInUseException e) {
			throw new ErrorGettingConfiguration(rep.getMessage("error.portBusy"));
		} catch (UnsupportedCommOperationException | IOException e) {
			throw new ErrorGettingConfiguration(rep.getMessage("error.noAnswer"));
		} finally {
			if (serialPort != null) {
				serialPort.close();
			}
		}
		ReceiverUtils.trimConfiguration(conf);
		byte[] config = new byte[conf.size()];
		for (int i = 0; i < config.length; i++) {
			config[i] = ((Byte) conf.get(i)).byteValue();
		}
		AbstractReceiverModel model;
		// The kind of receiver is chosen only by the record's length after trimming; a record of
		// any other length goes to ReceiverFactory.
		if (config.length == ReceiverUtils.CONF_LENGTH_SATLR_DECR1) {
			model = new SatlrReceiverModel();
		} else if (config.length == ReceiverUtils.CONF_LENGTH_EXP1) {
			model = new Exprecium1ReceiverModel();
		} else if (config.length == ReceiverUtils.CONF_LENGTH_EXP2_DECR2) {
			// Exprecium2 and Decrypta2 records have the same length, so the registry decides: a
			// USB COM port means Decrypta2, which also gets its serial number from the registry.
			if (Registry.isUsbComPort(port)) {
				model = new Decrypta2ReceiverModel();
				model.setData("serialNumber", Registry.getUsbSerialNum(port));
			} else {
				model = new Exprecium2ReceiverModel();
			}
		} else {
			model = new ReceiverFactory().createReceiver(connectionIndex, config);
			// ReceiverFactory returns null when no receiver matches, which ends the retrieve with
			// ErrorInvalidConfiguration.
			if (model == null) {
				throw new ErrorInvalidConfiguration();
			}
		}
		// The model reads the record before it becomes the current receiver, so the "presets" data
		// read below comes from this record.
		model.initializeDocument(config);
		receiver = model;
		MenuManager.getInstance(ViewManager.getInstance().getShell()).initPresets(
				(String[][]) receiver.getData("presets"));
	}

	public void deinitializeReceiver() {
		receiver = null;
		MenuManager.getInstance(ViewManager.getInstance().getShell()).deinitPresets();
	}

	/**
	 * Sends the receiver's configuration, ended by CR, to the chosen port.
	 */
	public void writeConfiguration() throws ErrorSubmittingConfiguration {
		SerialPort serialPort = null;
		try {
			// A port must be chosen and a receiver retrieved first, since this indexes ports with
			// currentConnectionIndex and uses getReceiver directly.
			serialPort = open(ports[currentConnectionIndex]);
			OutputStream out = serialPort.getOutputStream();
			for (Iterator i = getReceiver().getReceiverConfiguration().iterator(); i.hasNext();) {
				out.write(((Byte) i.next()).byteValue());
			}
			// The CR after the bytes tells the receiver that the submitted record is complete.
			out.write(END_OF_WRITE);
			out.flush();
		} catch (PortInUseException e) {
			throw new ErrorSubmittingConfiguration(MessagesRepository.getInstance().getMessage("error.portBusy"));
		} catch (UnsupportedCommOperationException | IOException e) {
			throw new ErrorSubmittingConfiguration(MessagesRepository.getInstance().getMessage("error.submit"));
		} finally {
			if (serialPort != null) {
				serialPort.close();
			}
		}
	}

	/**
	 * Sends the reset request to the chosen port.
	 */
	public void resetDevice() throws PortInUseException {
		SerialPort serialPort = null;
		try {
			// PortInUseException is not caught here and reaches the caller; any other failure is
			// only printed, and the method returns normally.
			serialPort = open(ports[currentConnectionIndex]);
			serialPort.getOutputStream().write(REQUEST_RESET);
			serialPort.getOutputStream().flush();
		} catch (UnsupportedCommOperationException | IOException e) {
			System.err.println("Reset failed: " + e.getMessage());
		} finally {
			if (serialPort != null) {
				serialPort.close();
			}
		}
	}

	// ********** Device view **********

	public void initialize(Composite parent) {
		pane = new Composite(parent, SWT.NONE);
		pane.setLayout(new GridLayout(2, false));
		portsCombo = new Combo(pane, SWT.DROP_DOWN | SWT.READ_ONLY);
		portsCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		retrieveButton = new Button(pane, SWT.PUSH);
		portsCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The combo box items are built from ports in the same order, so the selected item
				// index is also the port index.
				currentConnectionIndex = portsCombo.getSelectionIndex();
			}
		});
		retrieveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SerialRetrieveCommand.getInstance().execute();
			}
		});
		// The retrieve button follows the enabled state of the shared SerialRetrieveCommand.
		SerialRetrieveCommand.getInstance().addCommandListener(new ICommandListener() {
			public void commandEnabled(boolean enabled) {
				retrieveButton.setEnabled(enabled);
			}
		});
		// Registered so the port captions and the button text are rebuilt in the new language by
		// languageChanged.
		MessagesRepository.getInstance().addLanguageChangeListener(this);
		setLabels();
	}

	/**
	 * Each port is listed with what the registry tells of it: a serial, USB or Oxford card port.
	 */
	private void setLabels() {
		MessagesRepository rep = MessagesRepository.getInstance();
		String[] items = new String[ports.length];
		for (int i = 0; i < ports.length; i++) {
			String port = ports[i].getName();
			items[i] = port;
			// The first matching check wins, USB before Oxford before physical; a port none of
			// them recognises is shown by its name alone.
			if (Registry.isUsbComPort(port)) {
				items[i] += " (" + rep.getLabel("device.port.usb") + ")";
			} else if (Registry.isOxfordComPort(port)) {
				items[i] += " (" + rep.getLabel("device.port.oxford") + ")";
			} else if (Registry.isPhysicalComPort(port)) {
				items[i] += " (" + rep.getLabel("device.port.physical") + ")";
			}
		}
		// setItems clears the selection, so the chosen port is selected again from
		// currentConnectionIndex.
		portsCombo.setItems(items);
		if (currentConnectionIndex != -1) {
			portsCombo.select(currentConnectionIndex);
		}
		retrieveButton.setText(rep.getLabel("device.retrieve"));
	}

	public void languageChanged() {
		updateLanguage();
	}

	public void update() {
		pane.layout();
	}

	public void open() {
		update();
	}

	public void close() {
		pane.dispose();
	}

	public void updateLanguage() {
		setLabels();
		update();
	}
}
