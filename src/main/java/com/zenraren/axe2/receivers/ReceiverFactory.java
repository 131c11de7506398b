package com.zenraren.axe2.receivers;

import com.zenraren.axe2.errors.ErrorInvalidConfiguration;
import com.zenraren.axe2.models.AbstractReceiverFactory;
import com.zenraren.axe2.models.AbstractReceiverModel;

/**
 * Axe 2 will internally include support for one receiver, and any others will be added through
 * this class.
 * @see com.zenraren.axe2.models.AbstractReceiverFactory
 * 
 */
public class ReceiverFactory extends AbstractReceiverFactory
{	
	/**
	 * Supports no extra receivers. It returns null for every index and configuration and never
	 * throws.
	 */
	public AbstractReceiverModel createReceiver(int connectionIndex, byte[] config)
	throws ErrorInvalidConfiguration
	{
		return null;
	}
}
