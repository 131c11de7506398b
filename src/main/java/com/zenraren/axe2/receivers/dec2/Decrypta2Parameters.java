/*
 * Converts a fixed-length receiver configuration byte array into named parameters held by the
 * inherited repository, and writes edited parameters back into the same array.
 * initializeFromByteArray keeps a reference to a valid array in _cfg. It decodes characters,
 * decimal numbers, bit flags, two 16-entry code tables and eight handshake types into string-keyed
 * parameters, then notifies the initialized listeners. serializeToByteArray reads the same keys
 * and patches _cfg in place, so it needs an earlier successful initializeFromByteArray.
 * checkDependenciesForParameter and checkAllDependencies keep the sg, mcdi and ademco flags
 * exclusive and send enable and visibility events for the parameters that depend on the chosen
 * format.
 */
package com.zenraren.axe2.receivers.dec2;

import com.zenraren.axe2.controls.PopupTableEntryList;
import com.zenraren.axe2.parameters.AbstractParameterRepository;
import com.zenraren.axe2.parameters.ParameterStateChangeEvent;
import com.zenraren.utils.ReceiverUtils;

import java.util.Vector;

/**
 * Handles Decrypta 2 parameters.
 */

public class Decrypta2Parameters
extends AbstractParameterRepository
{
   /**
    * Set only by a valid initializeFromByteArray and held by reference, not copied.
    * serializeToByteArray edits this array in place and returns it, so the caller's original array
    * also changes. It stays null until the first valid initialization.
    */
   private byte [] _cfg;
   
   
   /**
    * A null array or one of any other length is ignored without a message: no parameter is set, no
    * listener is notified and _cfg keeps its previous value.
    */
   public void initializeFromByteArray(byte [] cfg)
   {
      if (cfg!=null && cfg.length==ReceiverUtils.CONF_LENGTH_EXP2_DECR2)  // Decrypta configuration array is 61 bytes long
      {
         _cfg=cfg;
         
         System.out.println("Valid Receiver: initing");
         
         // Extract values from the array
         
         String idR3=String.valueOf((char)cfg[56]);
         String idR2=String.valueOf((char)cfg[55]);
         String idR1=String.valueOf((char)cfg[4]);
         
         String idL13=String.valueOf((char)cfg[58]);
         String idL12=String.valueOf((char)cfg[57]);
         String idL11=String.valueOf((char)cfg[5]);
         
         String idL23=String.valueOf((char)cfg[60]);
         String idL22=String.valueOf((char)cfg[59]);
         String idL21=String.valueOf((char)cfg[6]);
         
         // The byte is read as signed, so 0xC8 gives "-56". Byte.valueOf in serializeToByteArray
         // accepts -128..127, so that string round-trips to the same byte.
         String ackDelay=String.valueOf(cfg[7]);

         // Firmware version is packed into bits 7-6, 5-4 and 3-0
         
         byte firmwareByte=cfg[10];
         // The & promotes the byte to int, and masking before the shift removes the sign
         // extension, so id is always 0..3, maj 0..3 and min 0..15. Example: 0x5A is 0101 1010,
         // which gives id 1, maj 1 and min 10.
         byte id=(byte)((firmwareByte & 0xC0)>>6);
         byte maj=(byte)((firmwareByte & 0x30)>>4);
         byte min=(byte)(firmwareByte & 0x0F);
         
         // The string starts with a space. With the example above it is " 1.1.10".
         String firmwareVersion=new String(" ".concat(String.valueOf(id)).concat(".").concat(String.valueOf(maj)).concat(".").concat(String.valueOf(min)));
                  
         // Decimal string of the signed byte, the same as ackDelay, and parsed back the same way
         // on serialization.
         String rings=String.valueOf(cfg[11]);
         char li=(char)cfg[9];
         if (li==' ') li='-';  // A space is shown as a hyphen (-)
         String listen=String.valueOf(li);
         
         // 4x1 format codes
         
         PopupTableEntryList fourByOne=new PopupTableEntryList();
         
         // Keys are the upper-case hex digits "0" to "F" and values are single characters from
         // bytes 0x0F..0x1E. For example, i=10 gives key "A" with the value from cfg[0x19].
         for (int i=0;i<0x10;i++)
            fourByOne.addEntry(Integer.toHexString(i).toUpperCase(),String.valueOf((char)cfg[0x0F+i]));
         
         // 4x3 format codes

         PopupTableEntryList fourByThree=new PopupTableEntryList();
         
         // Same layout as the 4x1 table, but read from bytes 0x1F..0x2E.
         for (int i=0;i<0x10;i++)
            fourByThree.addEntry(Integer.toHexString(i).toUpperCase(),String.valueOf((char)cfg[0x1F+i]));
         
         // Handshakes (stored as 1..7, kept as 0..6, -1 for none)
         
         byte [] hs=new byte[8];
         
         for(int i=0;i<8;i++)
         {
            // The subtraction happens in int before the cast. A stored 3 becomes 2, a stored 0
            // becomes -1 and is rejected, and a stored 8 becomes 7 and is also rejected, so
            // anything outside 1..7 maps to -1.
            final byte b=(byte)(cfg[0x2F+i]-1);
            if (b>=0 && b<7)
               hs[i]=b;
            else
               hs[i]=-1;
         }

         // Bit 0 of this byte is the SG mode flag read further down. Bit 1 is not decoded, and
         // serializeToByteArray leaves it as found.
         byte b0=cfg[0x00];
         
         Boolean sendDateAndTimeByDefault=new Boolean((b0 & (byte)0x04)!=0);
         Boolean activeBuzzer=new Boolean((b0 & (byte)0x08)!=0);
         Boolean compressExtended=new Boolean((b0 & (byte)0x10)!=0);
         Boolean sendYearOnSG=new Boolean((b0 & (byte)0x20)!=0);
         Boolean clearZeroes=new Boolean((b0 & (byte)0x40)!=0);
         Boolean heartbeat=new Boolean((b0 & (byte)0x80)!=0);

         byte b1=cfg[0x01];
   
         Boolean handshakeExtraDelay=new Boolean((b1 & (byte)0x02)!=0);
         Boolean sescoaOption=new Boolean((b1 & (byte)0x08)!=0);
         // Read from byte 0 even though it sits among the byte 1 flags, because cidPC below
         // depends on it.
         Boolean sgMode=new Boolean((b0 & (byte)0x01)!=0);  // from byte b0
         // && binds tighter than ||, so the PC caller-ID flag comes from bit 4 of byte 1 in SG
         // mode and from bit 6 otherwise. Example: with SG off, b1=0x40 gives true and b1=0x10
         // gives false. serializeToByteArray splits the value back into the same two bits.
         Boolean cidPC=new Boolean(sgMode.booleanValue()&&(b1 & (byte)0x10)!=0 || !sgMode.booleanValue()&&(b1 & (byte)0x40)!=0);
         Boolean cidToPrinter=new Boolean((b1 & (byte)0x80)!=0);
         Boolean cidEveryone=new Boolean((b1 & (byte)0x20)!=0);
         
         byte b2=cfg[0x02];
         
         // Only bits 0 and 3 of byte 2 are decoded. Serialization forces every other bit of this
         // byte to zero.
         Boolean use3x2Instead=new Boolean((b2 & (byte)0x01)!=0);   
         Boolean use4x1ExtendedInsteadOf41=new Boolean((b2 & (byte)0x08)!=0);
      
         byte b8=cfg[0x08];
         
         // Bits 0..5 of byte 8 give the six report-type flags. Bits 6 and 7 are not decoded and
         // are kept on write.
         Boolean aceptPulses=new Boolean((b8 & (byte)0x01)!=0);
         Boolean aceptDTMFreports=new Boolean((b8 & (byte)0x02)!=0);
         Boolean aceptSIAreports=new Boolean((b8 & (byte)0x04)!=0);
         Boolean aceptVFSKreports=new Boolean((b8 & (byte)0x08)!=0);
         Boolean aceptBFSKreports=new Boolean((b8 & (byte)0x10)!=0);
         Boolean aceptCFSKreports=new Boolean((b8 & (byte)0x20)!=0);
         
         Boolean sgFormat=new Boolean(false); 
         Boolean mcdiFormat=new Boolean(false); 
         Boolean ademcoFormat=new Boolean(false);  

         // Exactly one of the three format flags ends up true. SG mode alone gives sg. Otherwise
         // the send-date flag (bit 2 of byte 0) tells ademco (clear) from mcdi (set). Example:
         // b0=0x04 has bit 0 clear and bit 2 set, so the result is mcdi.
         if (sgMode) 
            sgFormat=new Boolean(true);
         else
            if (!sgMode && !sendDateAndTimeByDefault)     // No SG mode and no date/time means
               ademcoFormat=new Boolean(true);            // Ademco format, otherwise MCDI format
            else
               mcdiFormat=new Boolean(true);
         
         /* Set up the receiver's parameters and then notify the
            listeners that initialization is done.
         */
         
         setParameter("receiver","Decrypta 2",false); 
                        
         // serializeToByteArray and the dependency methods read these keys back with fixed casts,
         // so a key name or value type changed here must be changed there as well.
         setParameter("firmware",firmwareVersion,false); 
         setParameter("enhanced",use4x1ExtendedInsteadOf41,false);
         setParameter("sg",sgFormat,false);    
         setParameter("mcdi",mcdiFormat,false);
         setParameter("ademco",ademcoFormat,false);
         setParameter("sendDate",sendDateAndTimeByDefault,false); 
         setParameter("sendYear",sendYearOnSG,false);
         setParameter("3x2",use3x2Instead,false); 
         setParameter("clearZero",clearZeroes,false);
         setParameter("compressExt",compressExtended,false);
         setParameter("sescoa",sescoaOption,false); 
         setParameter("hb",heartbeat,false);
         setParameter("hsdelay",handshakeExtraDelay,false);
         setParameter("activeBuzzer",activeBuzzer,false);
         setParameter("cidPc",cidPC,false);
         setParameter("cidPrn",cidToPrinter,false);
         setParameter("cidAll",cidEveryone,false);
         setParameter("bfsk",aceptBFSKreports,false);
         setParameter("cfsk", aceptCFSKreports,false);         
         setParameter("dtmf",aceptDTMFreports,false);       
         setParameter("vfsk",aceptVFSKreports,false);      
         setParameter("pulses",aceptPulses,false);      
         setParameter("sia",aceptSIAreports,false);      
         setParameter("ackDelay",ackDelay,false);       
         setParameter("listenIn",listen,false);    
         setParameter("ringNum",rings,false);       
         setParameter("idL11",idL11,false);       
         setParameter("idL12",idL12,false);       
         setParameter("idL13",idL13,false);    
         setParameter("idL21",idL21,false);      
         setParameter("idL22",idL22,false);    
         setParameter("idL23",idL23,false);    
         setParameter("idR1",idR1,false);       
         setParameter("idR2",idR2,false);          
         setParameter("idR3",idR3,false);          
         setParameter("fourByOneCodesData",fourByOne,false);
         setParameter("fourByThreeCodesData",fourByThree,false);
         // The handshake array is stored with values 0..6 or -1. serializeToByteArray clones it
         // before shifting, so this stored array keeps those values.
         setParameter("handshakes",hs,false);
         
         // Listeners are notified only after every key above has been set, so they never see a
         // partly filled repository.
         notifyParametersInitializedListeners();         
      }
   }
   
   /**
    * Each parameter is cast to the type initializeFromByteArray stored for it, and a missing key
    * or a null flag fails here. Only the bytes and bits handled below are changed; the rest of
    * _cfg keeps the values read at initialization. The returned array is _cfg itself, not a copy.
    */
   public byte [] serializeToByteArray()
   {
      // Collects the parameter values and writes them back into the
      // configuration array.
      
      Boolean enhanced=(Boolean)getParameter("enhanced");
      Boolean mcdiFormat=(Boolean)getParameter("mcdi");
      Boolean sgFormat=(Boolean)getParameter("sg");
      Boolean ademcoFormat=(Boolean)getParameter("ademco");
      Boolean dateAndTimeInAllEvents=(Boolean)getParameter("sendDate");
      Boolean sendYearOnSGformat=(Boolean)getParameter("sendYear");
      Boolean use3x2Insted4x1=(Boolean)getParameter("3x2");
      Boolean clearZeroes=(Boolean)getParameter("clearZero");
      Boolean compressExtended=(Boolean)getParameter("compressExt");
      Boolean sescoaEnabled=(Boolean)getParameter("sescoa");
      Boolean heartbeat=(Boolean)getParameter("hb");
      Boolean handshakeExtraDelay=(Boolean)getParameter("hsdelay");
      Boolean buzzer=(Boolean)getParameter("activeBuzzer");
      Boolean cidPC=(Boolean)getParameter("cidPc");
      Boolean cidToPrn=(Boolean)getParameter("cidPrn");
      Boolean cidAll=(Boolean)getParameter("cidAll");
      Boolean bfskAccept=(Boolean)getParameter("bfsk");
      Boolean cfskAccept=(Boolean)getParameter("cfsk");
      Boolean dtmfAccept=(Boolean)getParameter("dtmf");
      Boolean vfskAccept=(Boolean)getParameter("vfsk");
      Boolean pulsesAccept=(Boolean)getParameter("pulses");
      Boolean siaAccept=(Boolean)getParameter("sia");
      String ackDelay=(String)getParameter("ackDelay");
      String listen=(String)getParameter("listenIn");
      String rings=(String)getParameter("ringNum");
      String lineOne1=(String)getParameter("idL11");
      String lineOne2=(String)getParameter("idL12");
      String lineOne3=(String)getParameter("idL13");
      String lineTwo1=(String)getParameter("idL21");
      String lineTwo2=(String)getParameter("idL22");
      String lineTwo3=(String)getParameter("idL23");
      String rec1=(String)getParameter("idR1");
      String rec2=(String)getParameter("idR2");
      String rec3=(String)getParameter("idR3");      
      // The loops below read indexes 0..15 of both vectors, so each must hold at least 16
      // non-empty strings.
      Vector codesFourByThree=((PopupTableEntryList)getParameter("fourByThreeCodesData")).getValuesVector();
      Vector codesFourByOne=((PopupTableEntryList)getParameter("fourByOneCodesData")).getValuesVector();
      // Cloned so the increment below leaves the stored parameter alone; otherwise each call would
      // shift the stored types again. Entries of -1 are not shifted and are written as byte 0xFF,
      // which initialization reads back as -1. Types 0..6 are written as 1..7.
      byte [] handshakesTypes=((byte [])getParameter("handshakes")).clone();

      // Shift the handshake types so they do not go from 0..6 but 1..7
      
      for(int i=0;i<handshakesTypes.length;i++)
         if (handshakesTypes[i]>=0)
            handshakesTypes[i]++;
         
      // receiver and line identifiers
    
      _cfg[56]=(byte)rec3.charAt(0);
      // Only the first character of each string is written, truncated to its low byte. An empty
      // string throws StringIndexOutOfBoundsException.
      _cfg[55]=(byte)rec2.charAt(0);
      _cfg[4]=(byte)rec1.charAt(0);

      _cfg[58]=(byte)lineOne3.charAt(0);
      _cfg[57]=(byte)lineOne2.charAt(0);
      _cfg[5]=(byte)lineOne1.charAt(0);

      _cfg[60]=(byte)lineTwo3.charAt(0);
      _cfg[59]=(byte)lineTwo2.charAt(0);      
      _cfg[6]=(byte)lineTwo1.charAt(0);
      
      // Simple stuff...
      
      _cfg[7]=Byte.valueOf(ackDelay).byteValue();
      // Byte.valueOf only accepts "-128" to "127". A value such as "200" throws
      // NumberFormatException, and any array bytes written before this line stay changed.
      _cfg[11]=Byte.valueOf(rings).byteValue();
      char li=listen.charAt(0);  // "-" is stored back as a space
      if (li=='-') li=' ';
      _cfg[9]=(byte)li;          
      
      // 4x1 and 4x3 codes
      
      for(int i=0;i<0x10;i++) 
         _cfg[0x0F+i]=(byte)((String)codesFourByOne.get(i)).charAt(0);
      
      // Mirrors the 4x3 read at 0x1F..0x2E. The i-th vector value goes to byte 0x1F+i.
      for(int i=0;i<0x10;i++)
         _cfg[0x1F+i]=(byte)((String)codesFourByThree.get(i)).charAt(0);
         
      // Handshakes....
      
      for(int i=0;i<8;i++)
         _cfg[0x2F+i]=handshakesTypes[i];
      
      // Parameter bytes...
      
      byte paramsA=_cfg[0x00];
      
      // Each flag byte is read, changed bit by bit and stored back, so bits not named here keep
      // their current value. Only sg has its own bit. mcdi and ademco are rebuilt on the next
      // initialization from bit 0 and the send-date bit 2, so the dependency methods must force
      // sendDate true for mcdi and false for ademco.
      paramsA=setBit(paramsA,0,sgFormat);
      paramsA=setBit(paramsA,2,dateAndTimeInAllEvents);
      paramsA=setBit(paramsA,3,buzzer);
      paramsA=setBit(paramsA,4,compressExtended);
      paramsA=setBit(paramsA,5,sendYearOnSGformat);
      paramsA=setBit(paramsA,6,clearZeroes);
      paramsA=setBit(paramsA,7,heartbeat);
      
      _cfg[0x00]=paramsA;   // bit 1 is left unchanged
      
      byte paramsB=_cfg[0x01];
      
      // Bit 0 is always cleared, and bit 2 of this byte keeps its value.
      paramsB=setBit(paramsB,0,false);
      paramsB=setBit(paramsB,1,handshakeExtraDelay);
      paramsB=setBit(paramsB,3,sescoaEnabled);  // bit 2 is left unchanged
      paramsB=setBit(paramsB,4,new Boolean(cidPC.booleanValue()&&sgFormat.booleanValue()));
      paramsB=setBit(paramsB,5,cidAll);
      paramsB=setBit(paramsB,6,new Boolean(cidPC.booleanValue()&&!sgFormat.booleanValue()));
      paramsB=setBit(paramsB,7,cidToPrn);
      
      _cfg[0x01]=paramsB;
      
      byte paramsC=_cfg[0x02];
      
      // Only bits 0 and 3 carry parameter values. The other six bits are forced to zero, whatever
      // the device array held.
      paramsC=setBit(paramsC,0,use3x2Insted4x1);
      paramsC=setBit(paramsC,1,false);
      paramsC=setBit(paramsC,2,false);
      paramsC=setBit(paramsC,3,enhanced);
      paramsC=setBit(paramsC,4,false);
      paramsC=setBit(paramsC,5,false);
      paramsC=setBit(paramsC,6,false);
      paramsC=setBit(paramsC,7,false);    

      _cfg[0x02]=paramsC;
      
      byte paramsD=_cfg[0x08];
      
      // Bits 0..5 match the decoding at initialization. Bits 6 and 7 of byte 8 keep their value.
      paramsD=setBit(paramsD,0,pulsesAccept);
      paramsD=setBit(paramsD,1,dtmfAccept);
      paramsD=setBit(paramsD,2,siaAccept);
      paramsD=setBit(paramsD,3,vfskAccept);
      paramsD=setBit(paramsD,4,bfskAccept);
      paramsD=setBit(paramsD,5,cfskAccept);
      
      _cfg[0x08]=paramsD;
      
      // Return the array with the edits we just made
      return _cfg;
   }   
   
   /**
    * Unboxes the flag and delegates to the primitive overload. A null flag throws
    * NullPointerException.
    */
   private byte setBit(byte b,int pos,Boolean bit)
   {
      if (bit.booleanValue())
         b=setBit(b,pos,true);
      else
         b=setBit(b,pos,false);
   
      return b;
   }
   
   private byte setBit(byte b,int pos,boolean bit)
   {
      // The mask is computed in int and then cast, so pos 7 gives 0x80 (byte -128). The return
      // expressions promote back to int and cast to byte, so only the chosen bit changes. Example:
      // b=0xC5 and pos 2 clear gives 0xC1, and pos 1 set gives 0xC7.
      byte bitmask=(byte)(1<<pos);
   
      if (bit)
         return (byte)(b|bitmask);   // To set the bit, we OR to enforce it
   
      return (byte)(b&(~bitmask));  // To clear the bit, we AND with the inverse of the mask 
   }
   
   
   /**
    * A format flag is handled only when it becomes true. Turning one off does nothing here, so all
    * three can end up false; getCurrentFormat then returns "" and the update methods do nothing. A
    * sendDate change re-evaluates only sendYear, and an enhanced change re-evaluates only the
    * identifier fields.
    */
   public void checkDependenciesForParameter(String key)
   {
      // Enables, disables or resets related parameters when one of
      // them changes
      
      if (key.equals("sg") && ((Boolean)getParameter("sg")).booleanValue())
      {
         // Clearing the other two keeps the format flags exclusive, which the serialization
         // encoding at bits 0 and 2 of byte 0 relies on. updateHeartbeatAndEnhanced runs before
         // updateReceiverIdParams, so the latter reads the enhanced value after any reset.
         setParameter("mcdi",new Boolean(false),false);
         setParameter("ademco",new Boolean(false),false);

         updateHeartbeatAndEnhanced("sg");
         updateSendDateYear("sg");
         updateCodes("sg");
         updateReceiverIdParams("sg");
      }
      else if (key.equals("mcdi") && ((Boolean)getParameter("mcdi")).booleanValue())
      {
         setParameter("sg",new Boolean(false),false);
         setParameter("ademco",new Boolean(false),false);

         updateHeartbeatAndEnhanced("mcdi");
         updateSendDateYear("mcdi");
         updateCodes("mcdi");
         updateReceiverIdParams("mcdi");
      }
      else if (key.equals("ademco") && ((Boolean)getParameter("ademco")).booleanValue())
      {
         setParameter("mcdi",new Boolean(false),false);
         setParameter("sg",new Boolean(false),false);

         updateHeartbeatAndEnhanced("ademco");
         updateSendDateYear("ademco");
         updateCodes("ademco");
         updateReceiverIdParams("ademco");
      }
      else if (key.equals("sendDate"))
         updateSendDateYear(getCurrentFormat());
      else if (key.equals("enhanced"))
         updateReceiverIdParams(getCurrentFormat());
   }
   
   /**
    * sg and mcdi enable heartbeat and enhanced and keep their values. ademco disables both and
    * clears them, so serialization writes 0 to bit 7 of byte 0 and to bit 3 of byte 2. Any other
    * format string sends nothing.
    */
   private void updateHeartbeatAndEnhanced(String format)
   {
      if (format.equals("sg") || format.equals("mcdi"))
      {
         ParameterStateChangeEvent evt=null;
         
         evt=new ParameterStateChangeEvent("hb",ParameterStateChangeEvent.ENABLE,true);
         notifyParameterStateChangeListeners(evt);
                  
         evt=new ParameterStateChangeEvent("enhanced",ParameterStateChangeEvent.ENABLE,true);
         notifyParameterStateChangeListeners(evt);
      }
      else if (format.equals("ademco"))  // Heartbeat and enhanced unselected and disabled
      {
         ParameterStateChangeEvent evt=null;

         evt=new ParameterStateChangeEvent("hb",ParameterStateChangeEvent.ENABLE,false);
         notifyParameterStateChangeListeners(evt);         
         // The disable event goes out before the value is reset to false.
         setParameter("hb",new Boolean(false),false);
         
         evt=new ParameterStateChangeEvent("enhanced",ParameterStateChangeEvent.ENABLE,false);
         notifyParameterStateChangeListeners(evt);
         setParameter("enhanced",new Boolean(false),false);

      }
   }
   
   /**
    * Only the enabled state of the two code tables changes. Their values stay as they are and are
    * written by serializeToByteArray in every format.
    */
   private void updateCodes(String format)
   {
      if (format.equals("sg"))
      {

         ParameterStateChangeEvent evt=null;
         
         evt=new ParameterStateChangeEvent("fourByThreeCodes",ParameterStateChangeEvent.ENABLE,true);
         notifyParameterStateChangeListeners(evt);
         
         evt=new ParameterStateChangeEvent("fourByOneCodes",ParameterStateChangeEvent.ENABLE,true);
         notifyParameterStateChangeListeners(evt);
      }
      else if (format.equals("mcdi") || format.equals("ademco"))  // codes disabled here
      {
         ParameterStateChangeEvent evt=null;
         
         evt=new ParameterStateChangeEvent("fourByThreeCodes",ParameterStateChangeEvent.ENABLE,false);
         notifyParameterStateChangeListeners(evt);
         
         evt=new ParameterStateChangeEvent("fourByOneCodes",ParameterStateChangeEvent.ENABLE,false);
         notifyParameterStateChangeListeners(evt);         
      }
   }
   
   /**
    * Under sg, sendDate is the user's choice and sendYear can be enabled only while sendDate is
    * set. Under mcdi, sendDate is locked true, and under ademco it is locked false. These forced
    * values keep the format decodable at the next initialization, where a clear SG bit plus the
    * send-date bit chooses mcdi over ademco.
    */
   private void updateSendDateYear(String format)
   {
      if (format.equals("sg"))
      {
         ParameterStateChangeEvent evt=null;
         
         evt=new ParameterStateChangeEvent("sendDate",ParameterStateChangeEvent.ENABLE,true);
         notifyParameterStateChangeListeners(evt);
         
         // When sendDate is off, sendYear is disabled and cleared, so bit 5 of byte 0 is written
         // as zero.
         if (((Boolean)getParameter("sendDate")).booleanValue())  // only if send date & time is set...
         {
            evt=new ParameterStateChangeEvent("sendYear",ParameterStateChangeEvent.ENABLE,true);
            notifyParameterStateChangeListeners(evt);
         }
         else
         {
            evt=new ParameterStateChangeEvent("sendYear",ParameterStateChangeEvent.ENABLE,false);
            notifyParameterStateChangeListeners(evt);
            setParameter("sendYear",new Boolean(false),false);
         }
      }
      else if (format.equals("mcdi"))
      {
         ParameterStateChangeEvent evt=null;
         
         evt=new ParameterStateChangeEvent("sendDate",ParameterStateChangeEvent.ENABLE,false);
         notifyParameterStateChangeListeners(evt);
         setParameter("sendDate",new Boolean(true),false);
         
         evt=new ParameterStateChangeEvent("sendYear",ParameterStateChangeEvent.ENABLE,true);
         notifyParameterStateChangeListeners(evt);
      }
      else if (format.equals("ademco"))  // send date is disabled and cleared
      {
         ParameterStateChangeEvent evt=null;
         
         evt=new ParameterStateChangeEvent("sendDate",ParameterStateChangeEvent.ENABLE,false);
         notifyParameterStateChangeListeners(evt);
         setParameter("sendDate",new Boolean(false),false);
         
         evt=new ParameterStateChangeEvent("sendYear",ParameterStateChangeEvent.ENABLE,true);
         notifyParameterStateChangeListeners(evt);
      }
   }
   
   /**
    * Each event combines ENABLE and VISIBLE with a bitwise OR, so one event shows and enables a
    * field, or hides and disables it. ademco hides all six extra identifiers. mcdi shows all six
    * only when enhanced is set. sg always hides idR3, always shows idR2 and shows the four line
    * identifiers only when enhanced is set. idR1, idL11 and idL21 are never changed here.
    */
   private void updateReceiverIdParams(String format)
   {
      // Read once before branching and auto-unboxed in the mcdi and sg branches, so a null
      // enhanced value throws NullPointerException there.
      Boolean enhanced=(Boolean)getParameter("enhanced");
      
      if (format.equals("ademco"))  // always disabled
      {
         ParameterStateChangeEvent evt;
         
         evt=new ParameterStateChangeEvent("idR3",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false);
         notifyParameterStateChangeListeners(evt);
         evt=new ParameterStateChangeEvent("idR2",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false);
         notifyParameterStateChangeListeners(evt);
         
         evt=new ParameterStateChangeEvent("idL13",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false);
         notifyParameterStateChangeListeners(evt);
         evt=new ParameterStateChangeEvent("idL12",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false);
         notifyParameterStateChangeListeners(evt);
         
         evt=new ParameterStateChangeEvent("idL23",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false);
         notifyParameterStateChangeListeners(evt);
         evt=new ParameterStateChangeEvent("idL22",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false);
         notifyParameterStateChangeListeners(evt);         
      }       
      else if (format.equals("mcdi"))  // all enabled if enhanced is selected
      {
         if (enhanced)
         {
            ParameterStateChangeEvent evt;
   
            evt=(new ParameterStateChangeEvent("idR3",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,true));
            notifyParameterStateChangeListeners(evt);
            evt=(new ParameterStateChangeEvent("idR2",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,true));
            notifyParameterStateChangeListeners(evt);
            
            evt=new ParameterStateChangeEvent("idL13",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,true);
            notifyParameterStateChangeListeners(evt);
            evt=new ParameterStateChangeEvent("idL12",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,true);
            notifyParameterStateChangeListeners(evt);
            
            evt=new ParameterStateChangeEvent("idL23",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,true);
            notifyParameterStateChangeListeners(evt);
            evt=new ParameterStateChangeEvent("idL22",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,true);
            notifyParameterStateChangeListeners(evt);
         }
         else
         {
            ParameterStateChangeEvent evt;
            
            evt=new ParameterStateChangeEvent("idR3",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false);
            notifyParameterStateChangeListeners(evt);
            evt=new ParameterStateChangeEvent("idR2",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false);
            notifyParameterStateChangeListeners(evt);
            
            evt=new ParameterStateChangeEvent("idL13",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false);
            notifyParameterStateChangeListeners(evt);
            evt=new ParameterStateChangeEvent("idL12",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false);
            notifyParameterStateChangeListeners(evt);
            
            evt=new ParameterStateChangeEvent("idL23",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false);
            notifyParameterStateChangeListeners(evt);
            evt=new ParameterStateChangeEvent("idL22",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false);
            notifyParameterStateChangeListeners(evt);            
         }
      }
      else if (format.equals("sg"))  // idR3 always disabled, idR2 always enabled
      {
         if (enhanced)
         {
            ParameterStateChangeEvent evt;
   
            evt=(new ParameterStateChangeEvent("idR3",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false));
            notifyParameterStateChangeListeners(evt);
            evt=(new ParameterStateChangeEvent("idR2",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,true));
            notifyParameterStateChangeListeners(evt);
            
            evt=new ParameterStateChangeEvent("idL13",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,true);
            notifyParameterStateChangeListeners(evt);
            evt=new ParameterStateChangeEvent("idL12",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,true);
            notifyParameterStateChangeListeners(evt);
            
            evt=new ParameterStateChangeEvent("idL23",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,true);
            notifyParameterStateChangeListeners(evt);
            evt=new ParameterStateChangeEvent("idL22",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,true);
            notifyParameterStateChangeListeners(evt);
         }
         else
         {
            ParameterStateChangeEvent evt;
            
            evt=new ParameterStateChangeEvent("idR3",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false);
            notifyParameterStateChangeListeners(evt);
            evt=new ParameterStateChangeEvent("idR2",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,true);
            notifyParameterStateChangeListeners(evt);
            
            evt=new ParameterStateChangeEvent("idL13",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false);
            notifyParameterStateChangeListeners(evt);
            evt=new ParameterStateChangeEvent("idL12",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false);
            notifyParameterStateChangeListeners(evt);
            
            evt=new ParameterStateChangeEvent("idL23",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false);
            notifyParameterStateChangeListeners(evt);
            evt=new ParameterStateChangeEvent("idL22",ParameterStateChangeEvent.ENABLE | ParameterStateChangeEvent.VISIBLE,false);
            notifyParameterStateChangeListeners(evt);            
         }
      }
   }

   /**
    * If more than one flag is set, sg wins over mcdi and mcdi over ademco. Each flag is unboxed,
    * so a missing one throws NullPointerException.
    */
   private String getCurrentFormat()
   {
      if (((Boolean)getParameter("sg")).booleanValue())
         return "sg";
      else if (((Boolean)getParameter("mcdi")).booleanValue())
         return "mcdi";
      else if (((Boolean)getParameter("ademco")).booleanValue())
         return "ademco";
      
      // Returned when none of the three format flags is set; no update method acts on it.
      return "";
   }
   
   
   /**
    * Reapplies every dependent state for the current format without changing the format flags, for
    * example after initialization. updateHeartbeatAndEnhanced must run before
    * updateReceiverIdParams, because it can clear enhanced, which the identifier rules read.
    */
   public void checkAllDependencies()
   {
      String format=getCurrentFormat();
      updateHeartbeatAndEnhanced(format);
      updateSendDateYear(format);
      updateCodes(format);
      updateReceiverIdParams(format);
      
   }
   
}
