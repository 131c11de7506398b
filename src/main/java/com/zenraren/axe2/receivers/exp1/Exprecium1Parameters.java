/*
 * Decodes a fixed-length receiver configuration into named parameters and encodes those parameters
 * back into the same array. initializeFromByteArray keeps a reference to the array it is given,
 * reads characters, numbers and bit flags from it, and posts them with setParameter before
 * notifying the initialized listeners. serializeToByteArray writes the parameters back into that
 * stored array, so a successful initialize must come first. checkDependenciesForParameter and
 * checkAllDependencies keep exactly one of the sg, mcdi and ademco formats selected. They also
 * send enable or disable events for the heartbeat, send-date and send-year parameters and force
 * those values where a format fixes them.
 */
package com.zenraren.axe2.receivers.exp1;

import com.zenraren.axe2.parameters.AbstractParameterRepository;
import com.zenraren.axe2.parameters.ParameterStateChangeEvent;
import com.zenraren.utils.ReceiverUtils;

public class Exprecium1Parameters extends AbstractParameterRepository {
    /**
     * This is the caller's array and not a copy. Serializing writes into it, so bytes this class
     * does not touch (3, 10 and any beyond 11) pass through unchanged.
     */
    private byte[] configuration;

    public void initializeFromByteArray(byte[] config) {
        // A null array or one of the wrong length is ignored silently: no parameter is set, no
        // listener is notified, and any previously stored array stays in place.
        if ( config== null || config.length != ReceiverUtils.CONF_LENGTH_EXP1) return;

        configuration = config;
        System.out.println("Valid Receiver: initing");

        /*
         * Read the receiver document into a hashtable that can be read
         * through the default methods in this class
         */
        String receiverNum1 = String.valueOf((char)(config[4]));
        // Bytes 4 to 6 each hold a single character identifier, which is kept as a one-character
        // string.
        String lineOneNum1 = String.valueOf((char)(config[5]));
        String lineTwoNum1 = String.valueOf((char)(config[6]));
        // Byte 7 is stored as signed decimal text, so 0x0A becomes "10". serializeToByteArray
        // parses it back with Byte.valueOf.
        String ackDelay = String.valueOf(config[7]);

        String[] hs = {"1400 Hz", "SIA", "Contact ID", "2300 Hz", "Stratel", "Telim", "Robofon"};
        // Byte 8 holds a 1-based handshake number: 3 gives index 2, which is "Contact ID". Values
        // below 1 or above 7 fall back to index 0, which is "1400 Hz".
        int startHsIndex = config[8] - 1;
        if (startHsIndex < 0 || startHsIndex > hs.length-1 ) startHsIndex = 0;
        String startHandshake = new String(hs[startHsIndex]);

        // Format Version x.y.z = (((FF & C0)>>6).((FF & 30)>>4).(FF & 0F))
        byte firmware = config[10];
        // The byte splits into 2, 2 and 4 bits. For example, 0x52 gives (0x40>>6)=1, (0x10>>4)=1
        // and 2, which produces " 1.1.2" with a leading space. The masks also give correct fields
        // for bytes whose top bit makes them negative.
        String firmwareVersion = new String(" "
        + String.valueOf((firmware & 0xC0) >> 6) + "." +
        String.valueOf((firmware & 0x30) >> 4) + "." +
        String.valueOf(firmware & 0x0F));
        String ringsNum = String.valueOf(config[11]);
        String listenIn;
        char listenInChar = (char)config[9];
        // A space in byte 9 is shown as '-', and serializeToByteArray maps '-' back to a space.
        listenIn = (listenInChar == ' ') ? String.valueOf('-'):String.valueOf(listenInChar);

        // Byte 0
        Boolean sendDateTime = new Boolean( (config[0] & 0x04) != 0 );
        Boolean activeBuzzer = new Boolean( (config[0] & 0x08) != 0 );
        Boolean compressExtended = new Boolean( (config[0] & 0x10) != 0 );
        Boolean sendYear = new Boolean( (config[0] & 0x20) != 0 );
        Boolean clearZero = new Boolean( (config[0] & 0x40) != 0 );
        Boolean heartbeat = new Boolean( (config[0] & 0x80) != 0 );

        // Byte 1
        Boolean handshakeDelay = new Boolean( (config[1] & 0x02) != 0 );
        Boolean sescoa = new Boolean( (config[1] & 0x08) != 0 );

        // Bit 0 of byte 0 selects SG mode, and this decides which bit of byte 1 holds the PC
        // caller-ID flag: bit 4 in SG mode and bit 6 otherwise.
        Boolean sgMode = new Boolean( (config[0] & 0x01) != 0 );

        Boolean callerIdPc = new Boolean( (sgMode.booleanValue()  && (config[1] & 0x10) != 0) ||
        (!sgMode.booleanValue()  && (config[1] & 0x40) != 0) );
        Boolean callerIdPrinter = new Boolean( (config[1] & 0x80) != 0 );
        Boolean callerIdAll = new Boolean( (config[1] & 0x20) != 0 );

        // Byte 2
        Boolean threeByTwoInstead = new Boolean( (config[2] & 0x01) != 0 );

        // These flags are read from byte 8, the same byte that holds the handshake number.
        // serializeToByteArray overwrites byte 8 with the handshake number alone and does not
        // write these flags.
        Boolean pulses = new Boolean( (config[8] & 0x01) != 0 );
        Boolean dtmf = new Boolean( (config[8] & 0x02) != 0 );
        Boolean sia = new Boolean( (config[8] & 0x04) != 0 );
        Boolean vfsk = new Boolean( (config[8] & 0x08) != 0 );
        Boolean bfsk = new Boolean( (config[8] & 0x10) != 0 );
        Boolean cfsk = new Boolean( (config[8] & 0x20) != 0 );

        Boolean sgFormat = new Boolean(false);
        Boolean mcdiFormat = new Boolean(false);
        Boolean ademcoFormat = new Boolean(false);

        // Exactly one format becomes true. SG mode wins; otherwise a clear send-date bit means
        // ademco and a set one means mcdi. For example, byte 0 = 0x04 gives mcdi.
        if( sgMode.booleanValue() ) {
            sgFormat = new Boolean(true);
        }
        else if (!sgMode.booleanValue() && !sendDateTime.booleanValue()) {
            ademcoFormat = new Boolean(true);
        }
        else {
            mcdiFormat = new Boolean(true);
        }

        /*
         * Post the information to the received data hash table
         */

        setParameter("receiver","Exprecium 1", false);
        setParameter("firmware", firmwareVersion, false);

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
        setParameter("bfsk", bfsk, false);
        setParameter("cfsk", cfsk, false);
        setParameter("dtmf", dtmf, false);
        setParameter("vfsk", vfsk, false);
        setParameter("pulses", pulses, false);
        setParameter("sia", sia, false);
        setParameter("ackDelay", ackDelay, false);
        setParameter("listenIn", listenIn, false);
        setParameter("ringNum", ringsNum, false);
        setParameter("idL11", lineOneNum1, false);
        setParameter("idL21", lineTwoNum1, false);
        setParameter("idR1", receiverNum1, false);
        setParameter("startHandshake",startHandshake, false);

        // Listeners are notified only after every parameter has been posted, so they see a
        // complete set.
        notifyParametersInitializedListeners();
    }

    /**
     * Converts the model data into a byte array.
     */
    public byte[] serializeToByteArray() {
        // Every parameter read below must already exist with the expected type. A missing one
        // returns null and throws NullPointerException when it is unboxed or dereferenced.
        Boolean mcdiFormat = (Boolean)getParameter("mcdi");
        Boolean sgFormat = (Boolean)getParameter("sg");
        Boolean ademcoFormat = (Boolean)getParameter("ademco");

        Boolean sendDateTime = (Boolean)getParameter("sendDate");
        Boolean sendYear = (Boolean)getParameter("sendYear");
        Boolean threeByTwoInstead = (Boolean)getParameter("3x2");
        Boolean clearZero = (Boolean)getParameter("clearZero");
        Boolean compressExtended = (Boolean)getParameter("compressExt");
        Boolean sescoa = (Boolean)getParameter("sescoa");
        Boolean heartbeat = (Boolean)getParameter("hb");
        Boolean handshakeDelay = (Boolean)getParameter("hsdelay");
        Boolean activeBuzzer = (Boolean)getParameter("activeBuzzer");

        Boolean callerIdPc = (Boolean)getParameter("cidPc");
        Boolean callerIdPrinter = (Boolean)getParameter("cidPrn");
        Boolean callerIdAll = (Boolean)getParameter("cidAll");

        String ackDelay = (String)getParameter("ackDelay");
        String listenIn = (String)getParameter("listenIn");
        String ringsNum = (String)getParameter("ringNum");

        String lineOneNum1 = (String)getParameter("idL11");
        String lineTwoNum1 = (String)getParameter("idL21");
        String receiverNum1 = (String)getParameter("idR1");

        String startHandshake = (String)getParameter("startHandshake");
        String[] hs = {"1400 Hz", "SIA", "Contact ID", "2300 Hz", "Stratel", "Telim", "Robofon"};
        byte startHsIndex = 1;
        // This finds the 1-based position of the handshake name: "SIA" at i=1 stores 2. An unknown
        // name stores 1, which is "1400 Hz".
        for (byte i=0; i<hs.length; i++){
            if( hs[i].equals(startHandshake) ) {
                startHsIndex = ++i;
                break;
            }
        }

        configuration[4] = (byte) receiverNum1.charAt(0);
        configuration[5] = (byte) lineOneNum1.charAt(0);
        configuration[6] = (byte) lineTwoNum1.charAt(0);
        // Byte.valueOf throws NumberFormatException for text that is not a number between -128 and
        // 127.
        configuration[7] = Byte.valueOf(ackDelay).byteValue();
        configuration[8] = startHsIndex;
        configuration[11] = Byte.valueOf(ringsNum).byteValue();
        char listenInChar;
        listenInChar = listenIn.charAt(0);
        listenInChar = (listenInChar == '-')? ' ':listenInChar;
        configuration[9] = (byte) listenInChar;

        // Byte 0
        byte param = configuration[0];
        param = setBit(param, 0, sgFormat);
        param = setBit(param, 2, sendDateTime);
        param = setBit(param, 3, activeBuzzer);
        param = setBit(param, 4, compressExtended);
        param = setBit(param, 5, sendYear);
        param = setBit(param, 6, clearZero);
        param = setBit(param, 7, heartbeat);
        configuration[0] = param;

        // Byte 1
        param = configuration[1];
        // Bit 0 is always cleared, bit 2 is left as loaded, and the PC caller-ID flag goes to bit
        // 4 or bit 6 depending on sg, which mirrors the decode.
        param = setBit(param, 0, new Boolean(false));
        param = setBit(param, 1, handshakeDelay);
        param = setBit(param, 3, sescoa);
        param = setBit(param, 4, new Boolean(callerIdPc.booleanValue()  && sgFormat.booleanValue()));
        param = setBit(param, 5, callerIdAll);
        param = setBit(param, 6, new Boolean(callerIdPc.booleanValue()  && !sgFormat.booleanValue()));
        param = setBit(param, 7, callerIdPrinter);
        configuration[1] = param;

        // Byte 2
        param = configuration[2];
        // Only bit 0 carries a parameter; bits 1 to 7 are forced to zero.
        param = setBit(param, 0, threeByTwoInstead);
        param = setBit(param, 1, false);
        param = setBit(param, 2, false);
        param = setBit(param, 3, false);
        param = setBit(param, 4, false);
        param = setBit(param, 5, false);
        param = setBit(param, 6, false);
        param = setBit(param, 7, false);
        configuration[2] = param;

        return configuration;
    }

    /**
     * Helper function to set the bits of a record
     */
    private byte setBit(byte b, int index, Boolean set) {
        // Unboxing a null Boolean here throws NullPointerException.
        return setBit(b,index,set.booleanValue());
    }

    /**
     * Helper function to set the bits of a record
     */
    private byte setBit(byte b, int index, boolean set) {
        byte mask = (byte) (1<<index);
        // The mask has one bit set. OR sets that bit and AND with the complement clears it:
        // b=0x05, index 2, set=false gives 0x05 & 0xFB = 0x01.
        return (byte)( (set)? b | mask: b & ~mask );
    }

    /**
     * Check dependencies for single parameter set.
     */
    public void checkDependenciesForParameter(String trigger) {
        // A format is only acted on when it is turned on, and turning it off does nothing here.
        // Turning one on clears the other two and then refreshes the heartbeat and date/year
        // states for it.
        if( trigger.equals("sg") && (Boolean)getParameter("sg") ) {
            setParameter("mcdi", new Boolean(false), false);
            setParameter("ademco", new Boolean(false), false);

            updateHeartbeat("sg");
            updateSendDateYear("sg");
        }
        else if( trigger.equals("mcdi") && (Boolean)getParameter("mcdi") ) {
            setParameter("sg", new Boolean(false), false);
            setParameter("ademco", new Boolean(false), false);

            updateHeartbeat("mcdi");
            updateSendDateYear("mcdi");
        }
        else if( trigger.equals("ademco") && (Boolean)getParameter("ademco") ) {
            setParameter("mcdi", new Boolean(false), false);
            setParameter("sg", new Boolean(false), false);

            updateHeartbeat("ademco");
            updateSendDateYear("ademco");
        }
        else if( trigger.equals("sendDate") ) {
            // Changing sendDate recomputes the year state for whichever format is current, since
            // only sg makes sendYear depend on sendDate.
            updateSendDateYear( getCurrentFormat() );
        }
    }

    /**
     * sg and mcdi enable the heartbeat. ademco disables it and also forces it false, so a stale
     * true is not serialized into bit 7. Any other value, including "", changes nothing.
     */
    private void updateHeartbeat(String format) {
        if( format.equals("sg") || format.equals("mcdi") ) {
            ParameterStateChangeEvent evt = new ParameterStateChangeEvent("hb", ParameterStateChangeEvent.ENABLE, true);
            notifyParameterStateChangeListeners(evt);
        }
        else if( format.equals("ademco") ) {
            ParameterStateChangeEvent evt = new ParameterStateChangeEvent("hb", ParameterStateChangeEvent.ENABLE, false);
            notifyParameterStateChangeListeners(evt);
            setParameter("hb", new Boolean(false), false);
        }
    }

    /**
     * In sg mode sendDate stays editable and sendYear is editable only while sendDate is true;
     * otherwise sendYear is disabled and cleared. mcdi and ademco lock sendDate to true and false
     * respectively, which matches the decode rule that picks between them by that bit, and leave
     * sendYear editable.
     */
    private void updateSendDateYear(String format) {
        ParameterStateChangeEvent evt;
        if( format.equals("sg") ) {
            evt = new ParameterStateChangeEvent("sendDate", ParameterStateChangeEvent.ENABLE, true);
            notifyParameterStateChangeListeners(evt);

            if( ((Boolean)getParameter("sendDate")).booleanValue() ) {
                evt = new ParameterStateChangeEvent("sendYear", ParameterStateChangeEvent.ENABLE, true);
                notifyParameterStateChangeListeners(evt);
            }
            else {
                evt = new ParameterStateChangeEvent("sendYear", ParameterStateChangeEvent.ENABLE, false);
                notifyParameterStateChangeListeners(evt);
                setParameter("sendYear", new Boolean(false), false);
            }
        }
        else if( format.equals("mcdi") ) {
            evt = new ParameterStateChangeEvent("sendDate", ParameterStateChangeEvent.ENABLE, false);
            notifyParameterStateChangeListeners(evt);
            setParameter("sendDate", new Boolean(true), false);

            evt = new ParameterStateChangeEvent("sendYear", ParameterStateChangeEvent.ENABLE, true);
            notifyParameterStateChangeListeners(evt);
        }
        else if( format.equals("ademco") ) {
            evt = new ParameterStateChangeEvent("sendDate", ParameterStateChangeEvent.ENABLE, false);
            notifyParameterStateChangeListeners(evt);
            setParameter("sendDate", new Boolean(false), false);

            evt = new ParameterStateChangeEvent("sendYear", ParameterStateChangeEvent.ENABLE, true);
            notifyParameterStateChangeListeners(evt);
        }
    }

    /**
     * Checks sg, then mcdi, then ademco, and returns the first that is true, or "" if none is,
     * which no update method acts on.
     */
    private String getCurrentFormat() {
        String format = "";

        if( ((Boolean)getParameter("sg")).booleanValue() ) {
            format = "sg";
        }
        else if( ((Boolean)getParameter("mcdi")).booleanValue() ) {
            format = "mcdi";
        }
        else if( ((Boolean)getParameter("ademco")).booleanValue() ) {
            format = "ademco";
        }

        return format;
    }

    /**
     * Recomputes the heartbeat and date/year states from the stored formats alone, without
     * clearing any other format first.
     */
    public void checkAllDependencies() {
        String format = getCurrentFormat();

        updateHeartbeat(format);
        updateSendDateYear(format);
    }
}
