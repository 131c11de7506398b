/*
 * Converts a fixed-length receiver configuration byte array into named parameters held by the
 * AbstractParameterRepository base, and writes edited parameters back into that same array.
 * initializeFromByteArray decodes characters, decimal strings, bit flags, two code tables and
 * handshake indices, publishes them, then notifies listeners. serializeToByteArray reads the
 * parameters back and patches them into the stored array, so it only works after a successful
 * initialization. The sg, mcdi and ademco flags form one exclusive format choice, and the
 * dependency methods adjust related parameters to match it and send enable or visibility events to
 * listeners.
 */
package com.zenraren.axe2.receivers.exp2;

import com.zenraren.axe2.controls.PopupTableEntryList;
import com.zenraren.axe2.parameters.AbstractParameterRepository;
import com.zenraren.axe2.parameters.ParameterStateChangeEvent;
import com.zenraren.utils.ReceiverUtils;

import java.util.Vector;

/**
 * Parameter keys are plain string literals repeated across decoding, encoding and the dependency
 * methods, so renaming a key means changing every occurrence or lookups will return null and the
 * casts and booleanValue calls will throw.
 */
public class Exprecium2Parameters extends AbstractParameterRepository
{
    /**
     * Holds the array given to initializeFromByteArray, not a copy. serializeToByteArray writes
     * into it and returns it, so bytes this class never writes, such as offsets 3, 10 and 12 to
     * 14, keep the values they arrived with. It stays null until a valid array is accepted.
     */
    private byte[] configuration;

    public Exprecium2Parameters()
    {
    }

    /**
     * Decodes every field into locals first, then publishes them all through setParameter, and
     * fires a single initialization notification at the end.
     */
    public void initializeFromByteArray(byte data[])
    {
        // Only arrays of exactly ReceiverUtils.CONF_LENGTH_EXP2_DECR2 bytes are accepted; null or
        // any other length returns silently, leaving earlier state and parameters as they were and
        // notifying no listener.
        if(data == null || data.length != ReceiverUtils.CONF_LENGTH_EXP2_DECR2)
            return;
        // Stores the caller's array itself, so a later serializeToByteArray modifies and returns
        // this same object.
        configuration = data;
        System.out.println("Valid Receiver: initing");
        // Each identifier digit is one character byte. The first digit of each group sits at
        // offsets 4, 5 and 6, while the second and third digits sit in the pairs 55-56, 57-58 and
        // 59-60.
        String receiverNum3 = String.valueOf((char)data[56]);
        String receiverNum2 = String.valueOf((char)data[55]);
        String receiverNum1 = String.valueOf((char)data[4]);
        String lineOneNum3 = String.valueOf((char)data[58]);
        String lineOneNum2 = String.valueOf((char)data[57]);
        String lineOneNum1 = String.valueOf((char)data[5]);
        String lineTwoNum3 = String.valueOf((char)data[60]);
        String lineTwoNum2 = String.valueOf((char)data[59]);
        String lineTwoNum1 = String.valueOf((char)data[6]);
        // Decimal text of the signed byte, so a raw 200 shows as "-56". Byte.valueOf during
        // serialization turns "-56" back into the same byte, so the round trip keeps the value.
        String ackDelay = String.valueOf(data[7]);
        byte firmware = data[10];
        // Splits one byte into two bits, two bits and a nibble. For example 0xC3 (1100 0011) gives
        // 3, 0 and 3, producing " 3.0.3" with a leading space. Masking happens after int
        // promotion, so sign extension of a negative byte cannot leak into the result.
        String firmwareVersion = " " + ((firmware & 0xc0) >> 6) + "." + ((firmware & 0x30) >> 4) + "." + (firmware & 0xf);
        String ringsNum = String.valueOf(data[11]);
        char listenInRaw = (char)data[9];
        // A blank byte is shown as '-', and serialization maps '-' back to a blank, so both forms
        // round-trip.
        String listenIn = String.valueOf(listenInRaw != ' ' ? listenInRaw : '-');
        PopupTableEntryList fourByOneCodes = new PopupTableEntryList();
        // Sixteen entries keyed "0" to "F". The value for key i comes from offset 15 + i; for
        // example key "A" reads offset 25. The 4x3 table below follows the same pattern from
        // offset 31.
        for(int i = 0; i < 16; i++)
            fourByOneCodes.addEntry(Integer.toHexString(i).toUpperCase(), String.valueOf((char)data[15 + i]));

        PopupTableEntryList fourByThreeCodes = new PopupTableEntryList();
        for(int i = 0; i < 16; i++)
            fourByThreeCodes.addEntry(Integer.toHexString(i).toUpperCase(), String.valueOf((char)data[31 + i]));

        // Stored handshake bytes are one-based; they are turned into zero-based indices, and -1
        // marks an entry that is unused or out of range.
        byte handshakeIndices[] = new byte[8];
        for(int i = 0; i < 8; i++)
        {
            byte hsIndex = data[47 + i];
            hsIndex--;
            // Only stored values 1 to 7 become indices 0 to 6; a stored 0, 8 or any negative byte
            // becomes -1. For example a stored 3 yields index 2.
            if(hsIndex >= 0 && hsIndex < 7)
                handshakeIndices[i] = hsIndex;
            else
                handshakeIndices[i] = -1;
        }

        byte options1 = data[0];
        // Bits 2 to 7 of options1 each map to one flag; for example options1 = 0x84 sets both
        // sendDateTime and heartbeat.
        Boolean sendDateTime = new Boolean((options1 & 4) != 0);
        Boolean activeBuzzer = new Boolean((options1 & 8) != 0);
        Boolean compressExtended = new Boolean((options1 & 0x10) != 0);
        Boolean sendYear = new Boolean((options1 & 0x20) != 0);
        Boolean clearZero = new Boolean((options1 & 0x40) != 0);
        Boolean heartbeat = new Boolean((options1 & 0x80) != 0);
        byte options2 = data[1];
        Boolean handshakeDelay = new Boolean((options2 & 2) != 0);
        Boolean sescoa = new Boolean((options2 & 8) != 0);
        // Read from bit 0 of options1. It must be known before callerIdPc, whose source bit
        // depends on it.
        Boolean sgMode = new Boolean((options1 & 1) != 0);
        // Caller ID to PC uses a different bit per mode: bit 4 of options2 in sg mode, bit 6
        // otherwise. With options2 = 0x10, it is true only when sgMode is set.
        Boolean callerIdPc = new Boolean(sgMode.booleanValue() && (options2 & 0x10) != 0 || !sgMode.booleanValue() && (options2 & 0x40) != 0);
        Boolean callerIdPrinter = new Boolean((options2 & 0x80) != 0);
        Boolean callerIdAll = new Boolean((options2 & 0x20) != 0);
        byte options3 = data[2];
        Boolean threeByTwoInstead = new Boolean((options3 & 1) != 0);
        Boolean enhanced = new Boolean((options3 & 8) != 0);
        byte formats = data[8];
        Boolean pulses = new Boolean((formats & 1) != 0);
        Boolean dtmf = new Boolean((formats & 2) != 0);
        Boolean sia = new Boolean((formats & 4) != 0);
        Boolean vfsk = new Boolean((formats & 8) != 0);
        Boolean bfsk = new Boolean((formats & 0x10) != 0);
        Boolean cfsk = new Boolean((formats & 0x20) != 0);
        // Exactly one format flag ends up true. Bit 0 of options1 selects sg; otherwise a clear
        // sendDateTime bit means ademco and a set one means mcdi. For example options1 0x00 gives
        // ademco, 0x04 gives mcdi, and 0x05 gives sg.
        Boolean sgFormat = new Boolean(false);
        Boolean mcdiFormat = new Boolean(false);
        Boolean ademcoFormat = new Boolean(false);
        if(sgMode.booleanValue())
            sgFormat = new Boolean(true);
        else
        if(!sgMode.booleanValue() && !sendDateTime.booleanValue())
            ademcoFormat = new Boolean(true);
        else
            mcdiFormat = new Boolean(true);
        // Every key read back by serializeToByteArray is set here, which is what lets
        // serialization cast each value without null checks.
        setParameter("receiver", "Exprecium 2", false);
        setParameter("firmware", firmwareVersion, false);
        setParameter("enhanced", enhanced, false);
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
        setParameter("idL12", lineOneNum2, false);
        setParameter("idL13", lineOneNum3, false);
        setParameter("idL21", lineTwoNum1, false);
        setParameter("idL22", lineTwoNum2, false);
        setParameter("idL23", lineTwoNum3, false);
        setParameter("idR1", receiverNum1, false);
        setParameter("idR2", receiverNum2, false);
        setParameter("idR3", receiverNum3, false);
        setParameter("fourByOneCodesData", fourByOneCodes, false);
        setParameter("fourByThreeCodesData", fourByThreeCodes, false);
        setParameter("handshakes", handshakeIndices, false);
        // Runs only after all parameters are set, so listeners see a complete set. The early
        // return above means an invalid array never triggers it.
        notifyParametersInitializedListeners();
    }

    /**
     * Requires a prior successful initializeFromByteArray, because configuration must be non-null
     * and every parameter must be present with the type cast below. The mcdi and ademco flags are
     * not stored directly; they survive only through the sendDate bit, which the dependency
     * methods force to match the chosen format.
     */
    public byte[] serializeToByteArray()
    {
        Boolean enhanced = (Boolean)getParameter("enhanced");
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
        Boolean bfsk = (Boolean)getParameter("bfsk");
        Boolean cfsk = (Boolean)getParameter("cfsk");
        Boolean dtmf = (Boolean)getParameter("dtmf");
        Boolean vfsk = (Boolean)getParameter("vfsk");
        Boolean pulses = (Boolean)getParameter("pulses");
        Boolean sia = (Boolean)getParameter("sia");
        String ackDelay = (String)getParameter("ackDelay");
        String listenIn = (String)getParameter("listenIn");
        String ringsNum = (String)getParameter("ringNum");
        String lineOneNum1 = (String)getParameter("idL11");
        String lineOneNum2 = (String)getParameter("idL12");
        String lineOneNum3 = (String)getParameter("idL13");
        String lineTwoNum1 = (String)getParameter("idL21");
        String lineTwoNum2 = (String)getParameter("idL22");
        String lineTwoNum3 = (String)getParameter("idL23");
        String receiverNum1 = (String)getParameter("idR1");
        String receiverNum2 = (String)getParameter("idR2");
        String receiverNum3 = (String)getParameter("idR3");
        // Each table must still hold at least 16 non-empty strings, because get(i) for i from 0 to
        // 15 and charAt(0) are used without checks.
        Vector codesFourByThreeValues = ((PopupTableEntryList)getParameter("fourByThreeCodesData")).getValuesVector();
        Vector codesFourByOneValues = ((PopupTableEntryList)getParameter("fourByOneCodesData")).getValuesVector();
        // Work on a copy so the stored zero-based indices stay intact
        byte handshakeIndicesArray[] = ((byte[])getParameter("handshakes")).clone();
        // Turns zero-based indices back into the stored one-based form; for example 2 becomes 3.
        // Entries of -1 are written unchanged.
        for(int i = 0; i < handshakeIndicesArray.length; i++)
            if(handshakeIndicesArray[i] >= 0)
                handshakeIndicesArray[i]++;

        // Only the first character of each identifier string is written. An empty string makes
        // charAt(0) throw before any later byte is written.
        configuration[56] = (byte)receiverNum3.charAt(0);
        configuration[55] = (byte)receiverNum2.charAt(0);
        configuration[4] = (byte)receiverNum1.charAt(0);
        configuration[58] = (byte)lineOneNum3.charAt(0);
        configuration[57] = (byte)lineOneNum2.charAt(0);
        configuration[5] = (byte)lineOneNum1.charAt(0);
        configuration[60] = (byte)lineTwoNum3.charAt(0);
        configuration[59] = (byte)lineTwoNum2.charAt(0);
        configuration[6] = (byte)lineTwoNum1.charAt(0);
        // Byte.valueOf accepts only decimal text in -128 to 127, so any other value throws
        // NumberFormatException and leaves configuration partly updated.
        configuration[7] = Byte.valueOf(ackDelay).byteValue();
        configuration[11] = Byte.valueOf(ringsNum).byteValue();
        // listenIn must be non-empty. Any character other than '-' is stored as is.
        char listenInChar = listenIn.charAt(0);
        configuration[9] = (byte)(listenInChar != '-' ? listenInChar : ' ');
        for(int i = 0; i < 16; i++)
            configuration[15 + i] = (byte)((String)codesFourByOneValues.get(i)).charAt(0);

        for(int i = 0; i < 16; i++)
            configuration[31 + i] = (byte)((String)codesFourByThreeValues.get(i)).charAt(0);

        // The handshake array is copied into exactly eight slots, offsets 47 to 54, matching the
        // eight entries created during decoding.
        for(int i = 0; i < 8; i++)
            configuration[47 + i] = handshakeIndicesArray[i];

        // Each option byte is read, changed bit by bit and stored back, so bits not listed here,
        // such as options1 bit 1 and options2 bit 2, keep their received values.
        byte options1 = configuration[0];
        options1 = setBit(options1, 0, sgFormat);
        options1 = setBit(options1, 2, sendDateTime);
        options1 = setBit(options1, 3, activeBuzzer);
        options1 = setBit(options1, 4, compressExtended);
        options1 = setBit(options1, 5, sendYear);
        options1 = setBit(options1, 6, clearZero);
        options1 = setBit(options1, 7, heartbeat);
        configuration[0] = options1;
        byte options2 = configuration[1];
        // Bit 0 of options2 is always cleared on write, whatever value it had.
        options2 = setBit(options2, 0, new Boolean(false));
        options2 = setBit(options2, 1, handshakeDelay);
        options2 = setBit(options2, 3, sescoa);
        // Caller ID to PC goes to bit 4 in sg format and to bit 6 otherwise, and the other bit is
        // cleared, matching how decoding chose the bit.
        options2 = setBit(options2, 4, new Boolean(callerIdPc.booleanValue() && sgFormat.booleanValue()));
        options2 = setBit(options2, 5, callerIdAll);
        options2 = setBit(options2, 6, new Boolean(callerIdPc.booleanValue() && !sgFormat.booleanValue()));
        options2 = setBit(options2, 7, callerIdPrinter);
        configuration[1] = options2;
        byte options3 = configuration[2];
        // Only bits 0 and 3 of options3 carry parameters; bits 1, 2 and 4 to 7 are always written
        // as zero.
        options3 = setBit(options3, 0, threeByTwoInstead);
        options3 = setBit(options3, 1, false);
        options3 = setBit(options3, 2, false);
        options3 = setBit(options3, 3, enhanced);
        options3 = setBit(options3, 4, false);
        options3 = setBit(options3, 5, false);
        options3 = setBit(options3, 6, false);
        options3 = setBit(options3, 7, false);
        configuration[2] = options3;
        // Bits 0 to 5 of the formats byte are rewritten, while bits 6 and 7 keep their received
        // values.
        byte formats = configuration[8];
        formats = setBit(formats, 0, pulses);
        formats = setBit(formats, 1, dtmf);
        formats = setBit(formats, 2, sia);
        formats = setBit(formats, 3, vfsk);
        formats = setBit(formats, 4, bfsk);
        formats = setBit(formats, 5, cfsk);
        configuration[8] = formats;
        return configuration;
    }

    /**
     * Boolean wrapper form; a null value throws on booleanValue.
     */
    private byte setBit(byte value, int index, Boolean set)
    {
        return setBit(value, index, set.booleanValue());
    }

    private byte setBit(byte value, int index, boolean set)
    {
        // For index 7, 1 << 7 is 128, which narrows to -128 (0x80). After int promotion, ~mask
        // keeps the low seven bits, so clearing still works. Example: value 0x0F, index 2, set
        // false gives 0x0F & ~0x04 = 0x0B.
        byte mask = (byte)(1 << index);
        return (byte)(!set ? value & ~mask : value | mask);
    }

    /**
     * Called with the key of a changed parameter. A format flag that turned true clears the other
     * two and reapplies every dependent rule. A format flag that turned false does nothing here. A
     * sendDate change refreshes only the year rule, and an enhanced change refreshes only the
     * receiver ID fields. Any other key is ignored.
     */
    public void checkDependenciesForParameter(String trigger)
    {
        // The flag value is read after the change, so only selecting a format triggers the
        // cascade.
        if(trigger.equals("sg") && ((Boolean)getParameter("sg")).booleanValue())
        {
            // Clears the competing flags before the update methods run, so any getCurrentFormat
            // call made later returns this format.
            setParameter("mcdi", new Boolean(false), false);
            setParameter("ademco", new Boolean(false), false);
            updateHeartbeatAndEnhanced("sg");
            updateSendDateYear("sg");
            updateCodes("sg");
            updateReceiverIdParams("sg");
        } else
        if(trigger.equals("mcdi") && ((Boolean)getParameter("mcdi")).booleanValue())
        {
            setParameter("sg", new Boolean(false), false);
            setParameter("ademco", new Boolean(false), false);
            updateHeartbeatAndEnhanced("mcdi");
            updateSendDateYear("mcdi");
            updateCodes("mcdi");
            updateReceiverIdParams("mcdi");
        } else
        if(trigger.equals("ademco") && ((Boolean)getParameter("ademco")).booleanValue())
        {
            setParameter("mcdi", new Boolean(false), false);
            setParameter("sg", new Boolean(false), false);
            updateHeartbeatAndEnhanced("ademco");
            updateSendDateYear("ademco");
            updateCodes("ademco");
            updateReceiverIdParams("ademco");
        } else
        if(trigger.equals("sendDate"))
            updateSendDateYear(getCurrentFormat());
        else
        if(trigger.equals("enhanced"))
            updateReceiverIdParams(getCurrentFormat());
    }

    /**
     * In sg and mcdi, heartbeat and enhanced are enabled and keep their values. In ademco, both
     * are disabled and forced to false. An unknown or empty format changes nothing.
     */
    private void updateHeartbeatAndEnhanced(String format)
    {
        if(format.equals("sg") || format.equals("mcdi"))
        {
            ParameterStateChangeEvent evt = new ParameterStateChangeEvent("hb", ParameterStateChangeEvent.ENABLE, true);
            notifyParameterStateChangeListeners(evt);
            evt = new ParameterStateChangeEvent("enhanced", ParameterStateChangeEvent.ENABLE, true);
            notifyParameterStateChangeListeners(evt);
        } else
        if(format.equals("ademco"))
        {
            ParameterStateChangeEvent evt = new ParameterStateChangeEvent("hb", ParameterStateChangeEvent.ENABLE, false);
            notifyParameterStateChangeListeners(evt);
            // The value is cleared as well as disabled, so a disabled true flag cannot reach the
            // configuration on serialization.
            setParameter("hb", new Boolean(false), false);
            evt = new ParameterStateChangeEvent("enhanced", ParameterStateChangeEvent.ENABLE, false);
            notifyParameterStateChangeListeners(evt);
            setParameter("enhanced", new Boolean(false), false);
        }
    }

    /**
     * Only sg enables the two code tables. Events target the names "fourByThreeCodes" and
     * "fourByOneCodes", not the "...Data" parameter keys that hold the tables.
     */
    private void updateCodes(String format)
    {
        if(format.equals("sg"))
        {
            ParameterStateChangeEvent evt = new ParameterStateChangeEvent("fourByThreeCodes", ParameterStateChangeEvent.ENABLE, true);
            notifyParameterStateChangeListeners(evt);
            evt = new ParameterStateChangeEvent("fourByOneCodes", ParameterStateChangeEvent.ENABLE, true);
            notifyParameterStateChangeListeners(evt);
        } else
        if(format.equals("mcdi") || format.equals("ademco"))
        {
            ParameterStateChangeEvent evt = new ParameterStateChangeEvent("fourByThreeCodes", ParameterStateChangeEvent.ENABLE, false);
            notifyParameterStateChangeListeners(evt);
            evt = new ParameterStateChangeEvent("fourByOneCodes", ParameterStateChangeEvent.ENABLE, false);
            notifyParameterStateChangeListeners(evt);
        }
    }

    /**
     * Keeps sendDate consistent with the format, since serialization encodes mcdi versus ademco
     * only through the sendDate bit.
     */
    private void updateSendDateYear(String format)
    {
        if(format.equals("sg"))
        {
            ParameterStateChangeEvent evt = new ParameterStateChangeEvent("sendDate", ParameterStateChangeEvent.ENABLE, true);
            notifyParameterStateChangeListeners(evt);
            // In sg, sendYear is usable only while sendDate is true; otherwise it is disabled and
            // cleared.
            if(((Boolean)getParameter("sendDate")).booleanValue())
            {
                evt = new ParameterStateChangeEvent("sendYear", ParameterStateChangeEvent.ENABLE, true);
                notifyParameterStateChangeListeners(evt);
            } else
            {
                evt = new ParameterStateChangeEvent("sendYear", ParameterStateChangeEvent.ENABLE, false);
                notifyParameterStateChangeListeners(evt);
                setParameter("sendYear", new Boolean(false), false);
            }
        } else
        if(format.equals("mcdi"))
        {
            ParameterStateChangeEvent evt = new ParameterStateChangeEvent("sendDate", ParameterStateChangeEvent.ENABLE, false);
            notifyParameterStateChangeListeners(evt);
            // Forced true and locked, because a set sendDate bit is what decodes back as mcdi.
            setParameter("sendDate", new Boolean(true), false);
            evt = new ParameterStateChangeEvent("sendYear", ParameterStateChangeEvent.ENABLE, true);
            notifyParameterStateChangeListeners(evt);
        } else
        if(format.equals("ademco"))
        {
            ParameterStateChangeEvent evt = new ParameterStateChangeEvent("sendDate", ParameterStateChangeEvent.ENABLE, false);
            notifyParameterStateChangeListeners(evt);
            // Forced false and locked, because a clear sendDate bit with sg off is what decodes
            // back as ademco.
            setParameter("sendDate", new Boolean(false), false);
            evt = new ParameterStateChangeEvent("sendYear", ParameterStateChangeEvent.ENABLE, true);
            notifyParameterStateChangeListeners(evt);
        }
    }

    /**
     * Sends enable and visibility events for the second and third identifier digits; idR1, idL11
     * and idL21 are never touched. Ademco hides all six. In mcdi all six follow enhanced. In sg,
     * idR3 is always hidden, idR2 is always shown, and the four line digits follow enhanced.
     */
    private void updateReceiverIdParams(String format)
    {
        // Read once at entry. In checkAllDependencies this runs after updateHeartbeatAndEnhanced,
        // so it sees any value cleared there.
        Boolean enhanced = (Boolean)getParameter("enhanced");
        if(format.equals("ademco"))
        {
            ParameterStateChangeEvent evt = new ParameterStateChangeEvent("idR3", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
            notifyParameterStateChangeListeners(evt);
            evt = new ParameterStateChangeEvent("idR2", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
            notifyParameterStateChangeListeners(evt);
            evt = new ParameterStateChangeEvent("idL13", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
            notifyParameterStateChangeListeners(evt);
            evt = new ParameterStateChangeEvent("idL12", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
            notifyParameterStateChangeListeners(evt);
            evt = new ParameterStateChangeEvent("idL23", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
            notifyParameterStateChangeListeners(evt);
            evt = new ParameterStateChangeEvent("idL22", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
            notifyParameterStateChangeListeners(evt);
        } else
        if(format.equals("mcdi"))
        {
            // Example: mcdi with enhanced false hides all six digit fields, while sg with enhanced
            // false still shows idR2.
            if(enhanced.booleanValue())
            {
                ParameterStateChangeEvent evt = new ParameterStateChangeEvent("idR3", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, true);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idR2", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, true);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idL13", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, true);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idL12", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, true);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idL23", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, true);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idL22", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, true);
                notifyParameterStateChangeListeners(evt);
            } else
            {
                ParameterStateChangeEvent evt = new ParameterStateChangeEvent("idR3", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idR2", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idL13", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idL12", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idL23", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idL22", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
                notifyParameterStateChangeListeners(evt);
            }
        } else
        if(format.equals("sg")) {
            if (enhanced.booleanValue()) {
                ParameterStateChangeEvent evt = new ParameterStateChangeEvent("idR3", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idR2", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, true);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idL13", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, true);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idL12", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, true);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idL23", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, true);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idL22", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, true);
                notifyParameterStateChangeListeners(evt);
            } else {
                ParameterStateChangeEvent evt = new ParameterStateChangeEvent("idR3", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idR2", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, true);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idL13", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idL12", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idL23", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
                notifyParameterStateChangeListeners(evt);
                evt = new ParameterStateChangeEvent("idL22", ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE, false);
                notifyParameterStateChangeListeners(evt);
            }
        }
    }

    /**
     * Checked in the order sg, mcdi, ademco; returns "" when no flag is set, which no update
     * method acts on.
     */
    private String getCurrentFormat()
    {
        if(((Boolean)getParameter("sg")).booleanValue())
            return "sg";
        if(((Boolean)getParameter("mcdi")).booleanValue())
            return "mcdi";
        if(((Boolean)getParameter("ademco")).booleanValue())
            return "ademco";
        else
            return "";
    }

    /**
     * Reapplies every rule for the current format in a fixed order: heartbeat and enhanced first,
     * then the date and year, the code tables and the identifier fields. With no format flag set,
     * getCurrentFormat returns "" and no events are sent.
     */
    public void checkAllDependencies()
    {
        String format = getCurrentFormat();
        updateHeartbeatAndEnhanced(format);
        updateSendDateYear(format);
        updateCodes(format);
        updateReceiverIdParams(format);
    }
}
