package com.zenraren.axe2.receivers.exp2;

import com.zenraren.axe2.errors.UnknownModelParameterException;
import com.zenraren.axe2.models.AbstractReceiverModel;
import com.zenraren.axe2.parameters.IParameterRepository;
import com.zenraren.axe2.views.IView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

/**
 * This object manages the configuration of a Exprecium 2 receiver.
 */
public final class Exprecium2ReceiverModel extends AbstractReceiverModel {
	
	private ArrayList changeListeners;
	
	// This is a repository of the configuration in a generic format that we can get in and out of byte arrays easily
	IParameterRepository settings = new Exprecium2Parameters();

	/**
	 * Returns the receiver configuration and date/time as a Vector.  
	 */
	public Vector getReceiverConfiguration() {			
		Vector confVector = new Vector();
		byte[] confArray = this.serializeDocument();
		// get the current date/time
		Calendar now = GregorianCalendar.getInstance();
		// load up the bytes that represent the current date/time (decimal digits read as hex)
		Byte yr = new Byte((byte) (Integer.parseInt(String.valueOf(now.get(java.util.Calendar.YEAR) % 100), 16)));
		// Each field's decimal digits are read as hex digits: month 12 becomes "12" parsed as 0x12
		// (18), and minute 45 becomes 0x45 (69).
		Byte month = new Byte((byte) (Integer.parseInt(String.valueOf(now.get(java.util.Calendar.MONTH) + 1), 16)));
		Byte date = new Byte((byte) (Integer.parseInt(String.valueOf(now.get(java.util.Calendar.DATE)), 16)));
			// for day of week, Exprecium uses a Sun=0 through Sat = 6 format, so we need to adjust from the Calendar
            	int dayOfWeek = now.get(java.util.Calendar.DAY_OF_WEEK);
            	// Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so the decrement yields 0
            	// to 6. This byte is stored as is, not digit-converted, which gives the same value
            	// for 0-6 anyway.
            	if (--dayOfWeek == -1) dayOfWeek = 7;
        Byte dow = new Byte((byte) dayOfWeek);
        Byte hr = new Byte((byte) (Integer.parseInt(String.valueOf(now.get(java.util.Calendar.HOUR_OF_DAY)), 16)));
        Byte min = new Byte((byte) (Integer.parseInt(String.valueOf(now.get(java.util.Calendar.MINUTE)), 16)));
        Byte sec = new Byte((byte) (Integer.parseInt(String.valueOf(now.get(java.util.Calendar.SECOND)), 16)));
		// fill the vector
		confVector.insertElementAt(new Byte((byte)0xFE), 0);
		// Each insert at index 0 pushes earlier entries back, so the final order is sec, min, hr,
		// dow, date, month, yr, 0xFE, then the configuration bytes.
		confVector.insertElementAt(yr, 0);
		confVector.insertElementAt(month, 0);
		confVector.insertElementAt(date, 0);
		confVector.insertElementAt(dow, 0);
		confVector.insertElementAt(hr, 0);
		confVector.insertElementAt(min, 0);
		confVector.insertElementAt(sec, 0);
		// now fill the configuration data from the generic format to exprecium 2
		for (int i = 0; i < confArray.length; i++) {
			confVector.add(new Byte(confArray[i]));
		}
		return confVector;		
				
	}
	
	/**
	 * Initializes the generic format from the receiver configuration
	 */
	public void initializeDocument(byte[] configuration) {
		settings.initializeFromByteArray(configuration);
	}

	/**
	 * Serializes the generic format from the receiver configuration
	 */
	public byte[] serializeDocument() { 
		return settings.serializeToByteArray();
	}

	/**
	 * Gets this objects' view.
	 */
	public IView getView() {
		IView view = new Exprecium2View(settings);
		// Every call builds a new view and registers it. The contains check only stops the same
		// instance being added twice.
		addChangeListener(view);
		return view;
	}
	
	/**
	 * Adds a UI view. This UI will be called during state change event notification.
	 */
	public void addChangeListener(IView view) {
		if (changeListeners == null) {
			changeListeners = new ArrayList();
		}
		if (!changeListeners.contains(view)) {
			changeListeners.add(view);
		}	
	}

	/**
	 * Privately used method to notify listeners of change events.
	 */
	private void notifyChangeListeners() {
		Iterator i = changeListeners.iterator();
		while (i.hasNext()) {
			IView view = (IView) i.next();
			// TODO implement view update notification method
		}
	}
	
	/**
	 * Gets a parameters' data that should be stored in this model, such as
	 * the file extension or the available presets.
	 * 
	 * Parameters and valid values:
	 * 		"fileExtension"		"expdec2"
	 * 		"presets"			pairs of preset name and preset key
	 */
    public Object getData(String parameter) throws UnknownModelParameterException {
    	Object data = null;
		if (parameter.equals("fileExtension")) {
			data = "expdec2";
			
		} else if (parameter.equals("presets")) {
			// Each row is {display name, preset key}.
			data = new String[][] 	{ 	{"SAMM/WinSAMM (Factory)", 	"wsamm_samm"},
										{"Central Works", 			"central_works"} } ;
		// invalid specified parameter
		} else {
			// A null parameter throws NullPointerException from equals before any branch is taken.
			throw new UnknownModelParameterException("Parameter: " + (parameter));
		}
		return data;
    }
}
