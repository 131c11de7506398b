package com.zenraren.axe2.receivers.satlr;

import com.zenraren.axe2.parameters.AbstractParameterRepository;
import com.zenraren.axe2.parameters.ParameterStateChangeEvent;
import com.zenraren.utils.ReceiverUtils;

/**
 * This class stores Satlr settings in a generic parameter format.
 */
public class SatlrParameters extends AbstractParameterRepository {
	
	/**
	 * This is the array passed to initializeFromByteArray, not a copy. serializeToByteArray
	 * rewrites its bytes in place and returns this same array, so the caller's array sees every
	 * change.
	 */
	private byte[] configuration;
    
	/**
     * Initializes the parameters from an 11-byte receiver configuration.
     * Any other input is ignored.
     */
    public void initializeFromByteArray(byte[] config) {
		// if the config is null, OR if it's got completely the wrong number of bytes, igore it
		if (config == null || config.length != ReceiverUtils.CONF_LENGTH_SATLR_DECR1) {
			// A null or wrong-length array leaves configuration and every parameter from the last
			// valid load unchanged, and no listener is notified.
			return;
		}
		configuration = config;
		System.out.println("Valid Receiver: initing");
		// we now have a clean 11-byte stream
		// process the IRQ byte
		String[] irqs = new String[] {	"3",
	            	  					"4",
	            	  					"5",
	            	  					"9",
	            	  					"10",
	            	  					"11",
	            	  					"12",
	            	  					"15"};	
		// Byte 3 indexes irqs directly, so 2 gives "IRQ 5". Negative values or values above 7 fall
		// back to "IRQ 3".
		int irqIndex = config[3];
		if (irqIndex < 0 || irqIndex > 7) {
			irqIndex = 0;
		}
		// The 4-character "IRQ " prefix is stripped again by substring(4) in serializeToByteArray.
		String irqString = "IRQ " + irqs[irqIndex];
		// the actual numbers are ascii here
		String receiverNum1 = String.valueOf((char)config[4]);
		// Bytes 4-6 are single ASCII characters, so 0x31 becomes "1". Serialization writes back
		// only the first character of each string.
		String lineOneNum1 = String.valueOf((char)config[5]);
		String lineTwoNum1 = String.valueOf((char)config[6]);
		// converted to string
		String ackDelay = String.valueOf(config[7]);
		// handshake selection
        String[] hs = new String[] {	"1400 Hz",
	            	  					"SIA",
	            	  					"Contact ID",
	            	  					"2300 Hz",
	            	  					"Stratel",
	            	  					"Telim",
	            	  					"Robofon",
	            	  					"SERIEE/CESA"};	
     	// Byte 8 is 1-based: 1 selects "1400 Hz" and 8 selects "SERIEE/CESA". A 0 or anything
     	// above 8 falls back to "1400 Hz".
     	int startHsIndex = config[8] - 1;
	    if (startHsIndex < 0 || startHsIndex > 7) {
	    	startHsIndex = 0;
	    }
	    String startHandshake = new String(hs[startHsIndex]);

		// ListenIn
		char listenChar = (char)config[9];
		String listenIn;
		// anything but a hex digit is blank in the menu, so we put a '-' in the string
		if ("0123456789ABCDEF".indexOf(listenChar) == -1) {
			// Lowercase hex letters also count as blank here. Serialization turns '-' into a
			// space, so any other non-hex byte comes back as 0x20.
			listenIn = String.valueOf('-');
		// otherwise, it's some hex digit, so just set it
		} else {
			listenIn = String.valueOf(listenChar);
		}
		// ringsNum: number of rings before answering incoming call
		String ringsNum = String.valueOf(config[10]);
		
////////////// CONFIG BYTE 0
		byte param1 = config[0];
		// SG format
		Boolean sgMode = new Boolean((param1 & 1) != 0);
		// send date/time
		Boolean sendDateTime = new Boolean((param1 & 4) != 0);
		// active buzzer
		Boolean activeBuzzer = new Boolean((param1 & 8) != 0);
		// ExtendedFormat 
		Boolean compressExtended = new Boolean((param1 & 16) != 0);
		// SendYear 
		Boolean sendYear = new Boolean((param1 & 32) != 0);
		// ClearZero 
		Boolean clearZero = new Boolean((param1 & 64) != 0);
		// Heartbeat
		Boolean heartbeat = new Boolean((param1 & 128) != 0);

////////////// CONFIG BYTE 1
		byte param2 = config[1];
		// HS Delay
		Boolean handshakeDelay = new Boolean((param2 & 2) != 0);
		// SESCOA
		Boolean sescoa = new Boolean((param2 & 8) != 0);
		// CALLER ID - PC RECORD
		Boolean callerIdPc = new Boolean((sgMode.booleanValue() && (param2 & 0x10) != 0) || (!sgMode.booleanValue() && (param2 & 0x40) != 0));
		// CALLER ID - ONLY PRINT
		Boolean callerIdPrinter = new Boolean((param2 & 0x80) != 0);
		// Caller ID - RECORD & PRINT ALL CALLS
		Boolean callerIdAll = new Boolean((param2 & 0x20) != 0);
		
////////////// CONFIG BYTE 2
		byte param3 = config[2];
		// 3*2 FORMAT
		Boolean threeByTwoInstead = new Boolean((param3 & 1) != 0);
		
		// SET FORMAT FROM BYTE 0 OF CONFIGURATION
		Boolean sgFormat = new Boolean(false);
		Boolean mcdiFormat = new Boolean(false);
		Boolean ademcoFormat = new Boolean(false);
		// Exactly one format ends up true. Bit 0 of byte 0 means SG. Otherwise, bit 2 (send date)
		// clear means Ademco and set means MCDI.
		if (sgMode.booleanValue()) {
			sgFormat = new Boolean(true);
		} else if (!sgMode.booleanValue() && !sendDateTime.booleanValue()) {
			ademcoFormat = new Boolean(true);
		} else {
			mcdiFormat = new Boolean(true);
		}
		// name of this model
		setParameter("receiver", "SA-TLR+ / Decrypta 1", false);
		setParameter("irq", irqString, false);
		setParameter("sg", sgFormat, false);	
		setParameter("mcdi", mcdiFormat, false);	
		setParameter("ademco", ademcoFormat, false);
		setParameter("sendDate", sendDateTime, false);
		setParameter("sendYear", sendYear, false);
		setParameter("3x2", threeByTwoInstead, false);
		setParameter("clearZero", clearZero, false);
		setParameter("compressExt", compressExtended, false);
		setParameter("sescoa", sescoa, false);
		setParameter("hb", heartbeat, false);
		setParameter("hsdelay", handshakeDelay, false);
		setParameter("activeBuzzer", activeBuzzer, false);
		setParameter("cidPc", callerIdPc, false);
		setParameter("cidPrn", callerIdPrinter, false);
		setParameter("cidAll", callerIdAll, false);
		setParameter("ackDelay", ackDelay, false);
		setParameter("listenIn", listenIn, false);
		setParameter("ringNum", ringsNum, false);
		setParameter("idL11", lineOneNum1, false);
		setParameter("idL21", lineTwoNum1, false);
		setParameter("idR1", receiverNum1, false);
		setParameter("startHandshake", startHandshake, false);
		// Listeners are notified once, after every parameter has been set.
		notifyParametersInitializedListeners();
    }

    /** 
     * This method returns a byte stream of the class data for Axe communication. 
     */
	public byte[] serializeToByteArray() {
		Boolean mcdiFormat		= (Boolean) getParameter("mcdi");
		Boolean sgFormat		= (Boolean) getParameter("sg");
		Boolean ademcoFormat	= (Boolean) getParameter("ademco");
		Boolean sendDateTime	= (Boolean) getParameter("sendDate");
		Boolean sendYear		= (Boolean) getParameter("sendYear");
		Boolean threeByTwoInstead = (Boolean) getParameter("3x2");
		Boolean clearZero		= (Boolean) getParameter("clearZero");
		Boolean compressExtended = (Boolean) getParameter("compressExt");
		Boolean sescoa			= (Boolean) getParameter("sescoa");
		Boolean heartbeat		= (Boolean) getParameter("hb");
		Boolean handshakeDelay	= (Boolean) getParameter("hsdelay");
		Boolean activeBuzzer	= (Boolean) getParameter("activeBuzzer");
		Boolean callerIdPc		= (Boolean) getParameter("cidPc");		
		Boolean callerIdPrinter	= (Boolean) getParameter("cidPrn");		
		Boolean callerIdAll		= (Boolean) getParameter("cidAll");		
		String ackDelay			= (String) getParameter("ackDelay");
		String listenIn			= (String) getParameter("listenIn");
		// number of rings
		String ringsNum			= (String) getParameter("ringNum");
		
		String lineOneNum1		= (String) getParameter("idL11");
		String lineTwoNum1		= (String) getParameter("idL21");
		String receiverNum1		= (String) getParameter("idR1");
		String startHandshake = (String) getParameter("startHandshake");
		// find the 1-based index of the selected handshake
        String[] hs = new String[] {	"1400 Hz",
	            	  					"SIA",
	            	  					"Contact ID",
	            	  					"2300 Hz",
	            	  					"Stratel",
	            	  					"Telim",
	            	  					"Robofon",
	            	  					"SERIEE/CESA"};	
		// An unknown handshake name falls back to 1, the "1400 Hz" entry.
		byte startHsIndex = 1;
		for (byte i = 0; i < hs.length; i++) {
			if (hs[i].equals(startHandshake)) {
				startHsIndex = (byte)(i + 1);
				break;
			}
		}
		// do the same for irq
		String irqString = ((String)getParameter("irq")).substring(4);
		String[] irqs = new String[] {	"3",
	            	  					"4",
	            	  					"5",
	            	  					"9",
	            	  					"10",
	            	  					"11",
	            	  					"12",
	            	  					"15"};		
		byte irqIndex = 0;
		for (byte i = 0; i < irqs.length; i++) {
			if (irqs[i].equals(irqString)) {
				irqIndex = i;
				break;
			}
		}
			
		configuration[3] = irqIndex;
		// Only the first character of each ID string is written. An empty string throws
		// StringIndexOutOfBoundsException.
		configuration[4] = (byte)receiverNum1.charAt(0);
		configuration[5] = (byte)lineOneNum1.charAt(0);
		configuration[6] = (byte)lineTwoNum1.charAt(0);
		// Byte.valueOf accepts -128 to 127, matching the signed String.valueOf used on load, so
		// 0xFF round-trips as "-1". Text out of that range or non-numeric throws
		// NumberFormatException.
		configuration[7] = Byte.valueOf(ackDelay).byteValue();
		// Handshake Selection
		configuration[8] = startHsIndex;
		// '-' means blank
		char listenInChar = listenIn.charAt(0);
		if (listenInChar == '-') {
			listenInChar = ' ';
		}
		// The char is narrowed to its low 8 bits.
		configuration[9] = (byte) listenInChar;
		
		// ring nums
		configuration[10] = Byte.valueOf(ringsNum).byteValue();
		
//////////////////// CONFIG BYTE 0
		byte param1 = configuration[0];
		// sg mode
		param1 = setBit(param1, 0, sgFormat);
		// send datetime
		param1 = setBit(param1, 2, sendDateTime);
		// active buzzer
		param1 = setBit(param1, 3, activeBuzzer);
		// compressextended
		param1 = setBit(param1, 4, compressExtended);
		// sendyear
		param1 = setBit(param1, 5, sendYear);
		// clearzero
		param1 = setBit(param1, 6, clearZero);
		// heartbeat
		param1 = setBit(param1, 7, heartbeat);
		
		// put it back where it belongs
		configuration[0] = param1;
		
//////////////////// CONFIG BYTE 1
		byte param2 = configuration[1];
		// hand shake delay
		param2 = setBit(param2, 1, handshakeDelay);
		// SESCOA
		param2 = setBit(param2, 3, sescoa);
		// callerid pc record
		param2 = setBit(param2, 4, (callerIdPc.booleanValue() && sgFormat.booleanValue()));
		// callerid all
		param2 = setBit(param2, 5, callerIdAll);
		// Caller ID PC record goes to bit 4 in SG format and bit 6 otherwise, with the other bit
		// cleared. This matches how initializeFromByteArray reads it back.
		param2 = setBit(param2, 6, (callerIdPc.booleanValue() && !sgFormat.booleanValue()));
		param2 = setBit(param2, 7, callerIdPrinter);

		// put it back where it belongs
		configuration[1] = param2;

//////////////////// CONFIG BYTE 2
		byte param3 = configuration[2];
		// 3*2 Instead
		param3 = setBit(param3, 0, threeByTwoInstead);
		
		// Bit 1 keeps the value read from the receiver, while bits 2-7 are always cleared.
		param3 = setBit(param3, 2, false);
		param3 = setBit(param3, 3, false);
		param3 = setBit(param3, 4, false);
		param3 = setBit(param3, 5, false);
		param3 = setBit(param3, 6, false);
		param3 = setBit(param3, 7, false);
		
		// put it back where it belongs
		configuration[2] = param3;

		// Bit 1 of byte 0 and bits 0 and 2 of byte 1 are never touched, so they keep the
		// receiver's values.
		return configuration;
	}
		
	/**
	 * Sets a bit in <CODE>value</CODE> at the position <CODE>index</CODE> if 
	 * the Boolean is true, or clears a bit in <CODE>value</CODE> if <CODE>set</CODE> 
	 * is false.
	 */
	private byte setBit(byte value, int index, Boolean set) {
		return this.setBit(value, index, set.booleanValue());
	}	

	/**
	 * Sets a bit in <CODE>value</CODE> at the position <CODE>index</CODE> if <CODE>set</CODE> 
	 * is true, or clears a bit in <CODE>value</CODE> if <CODE>set</CODE> is false.
	 */
	private byte setBit(byte value, int index, boolean set) {
		// Valid for index 0-7. Index 7 gives mask (byte)0x80 = -128, and the int promotion inside
		// | and & still leaves the correct low 8 bits after the cast.
		byte mask = (byte)(1<<index);
		return (byte)(set ? (value | mask) : (value & ~mask));
	}

	/**
	 * Checks for valid dependencies of parameters and updates the parameter ranges accordingly.
	 * This method assumes that the parameter has already been updated.
	 */
	public void checkDependenciesForParameter(String trigger) {
		// Only switching a format on reacts here; it turns the other two off so at most one stays
		// selected. Switching one off changes nothing, so all three can end up false.
		if (trigger.equals("sg") && ((Boolean)getParameter("sg")).booleanValue()) {
			// mcdi
			setParameter("mcdi", new Boolean(false), false);
			// ademco
			setParameter("ademco", new Boolean(false), false);
			updateHeartbeat("sg");
			updateSendDateYear("sg");
		} else if (trigger.equals("mcdi") && ((Boolean)getParameter("mcdi")).booleanValue()) {
			// sg
			setParameter("sg", new Boolean(false), false);
			// ademco
			setParameter("ademco", new Boolean(false), false);
			updateHeartbeat("mcdi");
			updateSendDateYear("mcdi");
		} else if (trigger.equals("ademco") && ((Boolean)getParameter("ademco")).booleanValue()) {
			// mcdi
			setParameter("mcdi", new Boolean(false), false);
			// sg
			setParameter("sg", new Boolean(false), false);
			updateHeartbeat("ademco");
			updateSendDateYear("ademco");
		} else if (trigger.equals("sendDate")) {
			// based on which format is currently selected...
			updateSendDateYear(getCurrentFormat());
		}
	}
	
	/**
	 * Updates the heartbeat field based on the new format in <CODE>trigger</CODE>.
	 */
	private void updateHeartbeat(String format) {
		ParameterStateChangeEvent evt;
		// if it's SG or MCDI, let the user set heartbeat
		if (format.equals("sg") || format.equals("mcdi")) {
			// SG and MCDI only re-enable heartbeat and keep its value. Ademco disables it and also
			// forces it off.
			evt = new ParameterStateChangeEvent("hb", ParameterStateChangeEvent.ENABLE, true);
			notifyParameterStateChangeListeners(evt);
		// otherwise (ademco/ADC format), disable the entry
		} else if (format.equals("ademco")) {
			evt = new ParameterStateChangeEvent("hb", ParameterStateChangeEvent.ENABLE, false);
			notifyParameterStateChangeListeners(evt);
			setParameter("hb", new Boolean(false), false);
		}		
	}
	
	/**
	 * In SG, send date stays user-editable and year is allowed only while send date is on. MCDI
	 * locks send date on and Ademco locks it off, and both leave year enabled.
	 */
	private void updateSendDateYear(String format) {
		ParameterStateChangeEvent evt = null;
		// for SG format, let 'send date' be checked and unchecked by user
		if (format.equals("sg")) {
			evt = new ParameterStateChangeEvent("sendDate", ParameterStateChangeEvent.ENABLE, true);
			notifyParameterStateChangeListeners(evt);
			// if 'send date' is checked, allow checking of year
			if (((Boolean) getParameter("sendDate")).booleanValue()) {
				evt = new ParameterStateChangeEvent("sendYear", ParameterStateChangeEvent.ENABLE, true);
				notifyParameterStateChangeListeners(evt);
			// otherwise, year should be unchecked and disabled
			} else {
				evt = new ParameterStateChangeEvent("sendYear", ParameterStateChangeEvent.ENABLE, false);
				notifyParameterStateChangeListeners(evt);
				setParameter("sendYear", new Boolean(false), false);				
			}
		// for MCDI, always send date/time but year is optional
		} else if (format.equals("mcdi")) {
			// disable sendDate and ensure it's on
			evt = new ParameterStateChangeEvent("sendDate", ParameterStateChangeEvent.ENABLE, false);
			notifyParameterStateChangeListeners(evt);
			// Forcing send date on keeps the format recoverable: on load, MCDI is read from the SG
			// bit clear with bit 2 set.
			setParameter("sendDate", new Boolean(true), false);				
			// --enable year
			evt = new ParameterStateChangeEvent("sendYear", ParameterStateChangeEvent.ENABLE, true);
			notifyParameterStateChangeListeners(evt);				
		// for ademco format, date is never sent
		} else if (format.equals("ademco")) {
			// disable sendDate and ensure it's off
			evt = new ParameterStateChangeEvent("sendDate", ParameterStateChangeEvent.ENABLE, false);
			notifyParameterStateChangeListeners(evt);
			// Forcing send date off keeps the format recoverable: on load, Ademco is read from the
			// SG bit and bit 2 both clear.
			setParameter("sendDate", new Boolean(false), false);				
			// --enable year
			evt = new ParameterStateChangeEvent("sendYear", ParameterStateChangeEvent.ENABLE, true);
			notifyParameterStateChangeListeners(evt);				
		}
	}
	
	/**
	 * Checks sg, mcdi and ademco in that order, and returns "" when none is set, which no update
	 * method acts on.
	 */
	private String getCurrentFormat() {
		if (((Boolean) getParameter("sg")).booleanValue()) {
			return "sg";
		} else if (((Boolean) getParameter("mcdi")).booleanValue()) {
			return "mcdi";
		} else if (((Boolean) getParameter("ademco")).booleanValue()) {
			return "ademco";
		}
		return "";
	}
	
	/**
	 * Checks all parameters and updates all dependencies according to the current formats.
	 */
	public void checkAllDependencies() {
		// Refreshes heartbeat and send date/year enablement for whichever format is currently
		// selected.
		String format = getCurrentFormat();
		updateHeartbeat(format);
		updateSendDateYear(format);
	}
}
