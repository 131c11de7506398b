/*
 * Holds a receiver document in a Decrypta2Parameters repository and turns it into the byte
 * sequence for the receiver. getReceiverConfiguration serializes the settings through
 * serializeDocument and puts a header of seven clock bytes and a 0xFE marker in front of them.
 * initializeDocument loads bytes into the same repository, and getView hands that repository to a
 * new Exprecium2View and registers it as a change listener. getData and setData answer only a
 * small fixed set of parameter names and throw UnknownModelParameterException for any other name.
 */
package com.zenraren.axe2.receivers.dec2;

import com.zenraren.axe2.errors.UnknownModelParameterException;
import com.zenraren.axe2.models.AbstractReceiverModel;
import com.zenraren.axe2.parameters.IParameterRepository;
import com.zenraren.axe2.receivers.exp2.Exprecium2View;
import com.zenraren.axe2.views.IView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

/**
 * AXE Application
 *
 * Receiver Model: Model for Decryper 2
 */
public final class Decrypta2ReceiverModel extends AbstractReceiverModel {
    /*
     * Model Data Decrypta 2 Document
     */
    IParameterRepository settings;
    /**
     * Created lazily by addChangeListener, so it stays null until the first view is registered.
     */
    private ArrayList changeListeners;

    /**
     * Constructor for Receiver Model.
     */
    public Decrypta2ReceiverModel() {
        settings = new Decrypta2Parameters();
    }

    /**
     * Gets the output configuration for this receiver document. The
     * configuraion is a vector of bytes.
     */
    public Vector getReceiverConfiguration() {
        Vector confVector = new Vector();
        byte[] confArray = serializeDocument();

        // Add time and date to file
        Calendar now = GregorianCalendar.getInstance();

        // Each clock field is written as decimal text and then parsed as hex, which packs its two
        // decimal digits into the two nibbles of one byte: a year whose last two digits are 24
        // gives "24", which parses to 0x24 (36).
        Byte yr = new Byte((byte)(Integer.parseInt(
        String.valueOf(now.get(Calendar.YEAR) % 100
        ),16
        )
        ));
        // Calendar.MONTH counts from zero, so one is added before the same digit packing; the
        // tenth month becomes "10", which gives 0x10.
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
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the decrement gives 0 for
        // Sunday through 6 for Saturday; unlike the other fields, this byte is stored as a plain
        // number and not digit-packed.
        if( --dayOfWeek == -1 ) dayOfWeek = 7;
        Byte dow = new Byte((byte)dayOfWeek);

        // HOUR_OF_DAY is 0 to 23, so 17 is packed as 0x17.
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

        // Every insert goes to index 0 and pushes the earlier ones back, so the final order is
        // reversed: sec, min, hr, dow, date, month, yr, then 0xFE. The settings bytes are appended
        // after these eight.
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
        return settings.serializeToByteArray();
    }

    public IView getView() {
        // Each call builds a new view over this same settings object and registers it, so every
        // view returned shares one set of parameters.
        IView view = new Exprecium2View(settings);
        addChangeListener(view);
        return view;
    }

    public void addChangeListener(IView view) {
        if (changeListeners==null) {
            changeListeners=new ArrayList();
        }

        // contains compares with equals, so registering the same view twice keeps only one entry.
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

    public void setData(String name, Object data) throws
    UnknownModelParameterException {
        // Only serialNumber can be set. The data must be a String or the cast throws
        // ClassCastException, and any other name throws UnknownModelParameterException.
        if (name.equals("serialNumber")){
            settings.setParameter("serialNumber", (String)data, false);
        }
        else {
            throw new UnknownModelParameterException();
        }
    }

    public Object getData(String name) throws UnknownModelParameterException {
        Object data=null;
        if (name.equals("fileExtension")){
            data = "expdec2";
        }
        else if (name.equals("presets")) {
            // A new array is built on each call, and each row holds two strings.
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
