package com.zenraren.axe2.receivers.satlr;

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
 * This object manages the configuration of a Satlr receiver.
 */
public final class SatlrReceiverModel extends AbstractReceiverModel {
	
	private ArrayList changeListeners;
	
	// This is a repository of the configuration in a generic format that we can get in and out of byte arrays easily
	IParameterRepository settings = new SatlrParameters();
	
	/**
	 * Returns the receiver configuration and date/time as a Vector.  
	 */
	public Vector getReceiverConfiguration() {
		Vector confVector = new Vector();
		// The configuration is re-serialized from the current parameters on every call.
		byte[] confArray = this.serializeDocument();
		// get the current date/time
		Calendar now = GregorianCalendar.getInstance();
		// load up the bytes that represent the current date/time
		Byte yr = new Byte((byte) (now.get(java.util.Calendar.YEAR) % 100));
		// These fields are plain binary, unlike the Exprecium 2 model's digit-as-hex encoding:
		// minute 45 gives 0x2D and month 12 gives 0x0C.
		Byte month = new Byte((byte) (now.get(java.util.Calendar.MONTH) + 1));
		Byte date = new Byte((byte) (now.get(java.util.Calendar.DATE)));
        Byte hr = new Byte((byte) (now.get(java.util.Calendar.HOUR_OF_DAY)));
        Byte min = new Byte((byte) (now.get(java.util.Calendar.MINUTE)));
        Byte sec = new Byte((byte) (now.get(java.util.Calendar.SECOND)));
		// fill the vector from the end backwards, so date/time come first, then the 0xFE marker
		confVector.insertElementAt(new Byte((byte)0xFE), 0);
		// Inserting at index 0 reverses the order, giving hr, min, sec, month, date, yr, 0xFE,
		// then the configuration bytes. There is no day-of-week byte.
		confVector.insertElementAt(yr, 0);
		confVector.insertElementAt(date, 0);
		confVector.insertElementAt(month, 0);
		confVector.insertElementAt(sec, 0);
		confVector.insertElementAt(min, 0);
		confVector.insertElementAt(hr, 0);
		// now append the configuration data from the generic format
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
		IView view = new SatlrView(settings);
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
	 * 		"fileExtension"		"tlr"
	 * 		"presets"			pairs of preset name and preset key
	 */
    public Object getData(String parameter) throws UnknownModelParameterException {
    	Object data = null;
		if (parameter.equals("fileExtension")) {
			data = "tlr";

		} else if (parameter.equals("presets")) {
			// A single preset row of {display name, preset key}.
			data = new String[][] 	{ 	{"Factory Default", 	"factory_default"} } ;	
		// invalid specified parameter			
		} else {
			// A null parameter throws NullPointerException from equals before any branch is taken.
			throw new UnknownModelParameterException("Parameter: " + (parameter));
		}
		return data;
    }
	
    
}
