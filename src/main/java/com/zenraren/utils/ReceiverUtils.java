/*
 * Size rules for configuration data read from a receiver one byte at a time. trimConfiguration
 * cuts a Vector down to the largest allowed length that does not exceed its size. checkType
 * decides whether another byte may still be appended, refusing terminator bytes and refusing once
 * the buffer reaches the largest length.
 */
package com.zenraren.utils;

import java.util.Vector;

public class ReceiverUtils {
	
	public static final int CONF_LENGTH_SATLR_DECR1 = 11;
	public static final int CONF_LENGTH_EXP1 = 15;
	public static final int CONF_LENGTH_EXP2_DECR2 = 61;
	public static final int[] CONF_LENGTHS = new int[]{5,CONF_LENGTH_SATLR_DECR1,CONF_LENGTH_EXP1,CONF_LENGTH_EXP2_DECR2};
	/**
	 * Relies on CONF_LENGTHS being in ascending order, as trimConfiguration does too.
	 */
	public static final int CONF_LENGTH_MAX = CONF_LENGTHS[CONF_LENGTHS.length-1];
	
	public static final byte CHAR_DC4 = 0x14;
	public static final byte CHAR_CR = 0x0d; //carriage return

	public static void trimConfiguration(Vector conf) {
		
		int confLength = conf.size();
		
		// Walks the lengths from largest to smallest: a size of 20 is cut to 15, while sizes under
		// 5 are left unchanged.
		for(int i=CONF_LENGTHS.length-1;i>=0;i--) {
			if(confLength==CONF_LENGTHS[i]) {
				break;
			} else if(confLength > CONF_LENGTHS[i]) {
				conf.setSize(CONF_LENGTHS[i]);
				break;
			}
		}	
	}
	
	//returns false if newByte is CR, DC4 or '@', or if the buffer is already full
	public static boolean checkType(Vector buffer, byte newByte) {
		int bufSize = buffer.size();
		System.out.println("Length so far: "+bufSize); //$NON-NLS-1$
		if(newByte == CHAR_CR || newByte == CHAR_DC4 || "@".indexOf((char)newByte)!=-1) { //$NON-NLS-1$
			System.out.println("A"); //$NON-NLS-1$
			return false;
		}
		
		if(bufSize == CONF_LENGTH_MAX) {
			System.out.println("B"); //$NON-NLS-1$
			return false;
		}
		
		return true;		
	}
	
	
}
