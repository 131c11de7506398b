/*
 * Holds an Exprecium 1 document in an Exprecium1Parameters repository and produces the byte
 * sequence for the receiver. That sequence is eight header bytes (the current time digit-packed
 * into nibbles, a day number and a 0xFE marker) followed by the serialized settings.
 * initializeDocument loads a configuration into the repository, and serializeDocument reads it
 * back out, so the header is built fresh on every getReceiverConfiguration call. getView hands the
 * shared repository to a new SatlrView and registers it as a change listener. getData answers
 * "fileExtension" and "presets" and throws for any other name.
 */
package com.zenraren.axe2.receivers.exp1;

import com.zenraren.axe2.errors.UnknownModelParameterException;
import com.zenraren.axe2.models.AbstractReceiverModel;
import com.zenraren.axe2.parameters.IParameterRepository;
import com.zenraren.axe2.receivers.satlr.SatlrView;
import com.zenraren.axe2.views.IView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

/**
 * AXE Application
 *
 * Receiver Model: Model for Exprecium 1
 */
public final class Exprecium1ReceiverModel extends AbstractReceiverModel {
    /******************          Model Data          ******************/
    IParameterRepository settings;
    /**
     * Stays null until addChangeListener registers the first view.
     */
    private ArrayList changeListeners;

    public Exprecium1ReceiverModel() {
        settings = new Exprecium1Parameters();
    }

    /**
     * Gets the output configuration for this receiver document. The
     * configuration is a vector of bytes.
     */
    public Vector getReceiverConfiguration() {
        Vector confVector = new Vector();
        byte[] confArray = serializeDocument();

        // Add time and date to file
        Calendar now = GregorianCalendar.getInstance();

        // Decimal digits are reparsed as hex so that each digit fills one nibble: second 59
        // becomes "59", which gives 0x59 (89). Only the last two digits of the year are kept.
        Byte yr = new Byte((byte)(Integer.parseInt(
        String.valueOf(now.get(Calendar.YEAR) % 100
        ),16
        )
        ));
        // One is added because Calendar.MONTH counts from zero.
        Byte month = new Byte((byte)(Integer.parseInt(
        String.valueOf(now.get(Calendar.MONTH) + 1
        ),16
        )
        ));
        Byte date = new Byte((byte)(Integer.parseInt(
        String.valueOf(now.get(Calendar.DATE)
        ),16
        )
        ));

        // Calendar counts Sunday as 1, so shift the mapping down by one
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        // Sunday (1) becomes 0 and Saturday (7) becomes 6. This byte is stored as a plain number
        // and not digit-packed.
        if( --dayOfWeek == -1 ) dayOfWeek = 7;
        Byte dow = new Byte((byte)dayOfWeek);

        Byte hr = new Byte((byte)(Integer.parseInt(
        String.valueOf(now.get(Calendar.HOUR_OF_DAY)
        ),16
        )
        ));
        Byte min = new Byte((byte)(Integer.parseInt(
        String.valueOf(now.get(Calendar.MINUTE)
        ),16
        )
        ));
        Byte sec = new Byte((byte)(Integer.parseInt(
        String.valueOf(now.get(Calendar.SECOND)
        ),16
        )
        ));

        // Inserting each byte at index 0 reverses their order, so the vector starts with sec, min,
        // hr, dow, date, month, yr and 0xFE, and then the settings are appended.
        confVector.insertElementAt(new Byte((byte)0xFE), 0);
        confVector.insertElementAt(yr, 0);
        confVector.insertElementAt(month, 0);
        confVector.insertElementAt(date, 0);
        confVector.insertElementAt(dow, 0);
        confVector.insertElementAt(hr, 0);
        confVector.insertElementAt(min, 0);
        confVector.insertElementAt(sec, 0);

        // Append settings
        for (int i=0; i<confArray.length; i++) {
            confVector.add(new Byte(confArray[i]));
        }

        return confVector;
    }

    /*
     * Load Decription file.
     */
    public void initializeDocument(byte[] configuration) {
        settings.initializeFromByteArray(configuration);
    }

    /*
     * Wrapper function
     */
    public byte[] serializeDocument() {
        // The bytes come from the array stored by initializeDocument, so a configuration must have
        // been loaded before this is called.
        return settings.serializeToByteArray();
    }

    public IView getView() {
        // Each call creates a new view over the same repository, so edits made in any view land in
        // one shared set of parameters.
        IView view = new SatlrView(settings);
        addChangeListener(view);
        return view;
    }

    public void addChangeListener(IView view) {
        if (changeListeners==null) {
            changeListeners=new ArrayList();
        }

        // Duplicate registrations are skipped by an equals check.
        if (!changeListeners.contains(view)) {
            changeListeners.add(view);
        }
    }

    private void notifyChangeListeners() {
        Iterator i = changeListeners.iterator();
        while(i.hasNext()) {
            IView view=(IView) i.next();
        }
    }

    public Object getData(String name) throws UnknownModelParameterException {
        Object data=null;
        if (name.equals("fileExtension")){
            data = "exp1";
        }
        else if (name.equals("presets")) {
            // Each call returns a new two-column array with one pair of strings per row.
            data = new String[][]{
                {"SAMM/WinSAMM (Factory)","wsamm_samm"},
                {"Central Works", "central_works"}
            };
        }
        else {
            throw new UnknownModelParameterException("Parameter: " + name);
        }

        return data;
    }
}
