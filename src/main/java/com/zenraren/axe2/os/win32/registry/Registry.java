/*
 * Reads and writes program settings in the Windows Registry through the ca.beq registry wrapper,
 * using three HKEY_LOCAL_MACHINE keys that are opened once as static fields and shared by every
 * method. The settings key supplies the program directory and the interface language, and the
 * language is translated between two-letter codes and English names in both directions. The port
 * checks classify a COM port by scanning SERIALCOMM for a value whose data equals the port name
 * and testing its value-name prefix. Driver subkeys are searched by PortName for USB detection and
 * serial numbers. Most methods catch RegistryException, print it and return their default result.
 */
package com.zenraren.axe2.os.win32.registry;

import ca.beq.util.win32.registry.RegistryException;
import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RegistryValue;
import ca.beq.util.win32.registry.RootKey;

import java.util.Iterator;

/**
 * Contains various utility functions related to reading the Windows Registry. 
 */
public class Registry {

    /**
     * Each value here pairs a device path (the value name) with a port name such as "COM1" (the
     * data); the three port checks match on the data and then test the name's prefix.
     */
    private static RegistryKey scomm = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, "HARDWARE\\DEVICEMAP\\SERIALCOMM");
    /**
     * Each subkey is read for a PortName value and, in getUsbSerialNum, a Serial_N value.
     */
    private static RegistryKey mcdidev = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Services\\mcdi\\decrypta2\\Parameters");
    /**
     * Holds the ProgramDir and Language values used by the methods below.
     */
    private static RegistryKey axekey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, "SOFTWARE\\MCDI\\Axe_1.1");

    /**
     * Gets the Axe program directory from the Registry.
     * @return The Axe program directory, or null if it is not set.
     */
    public static String getProgramDir() {
        String pdir = null;
        try {
            // An empty key leaves pdir null without asking for ProgramDir.
            if (axekey.hasValues()) {
                RegistryValue val = axekey.getValue("ProgramDir");
                if (val != null) {
                    // The cast requires the stored value to carry String data.
                    pdir = (String) val.getData();
                }
            }
        } catch (RegistryException re) {
            System.out.println(re.getMessage());
        }
        return pdir;
    }

    /**
     * Returns the Axe interface language, read from the Windows Registry.
     * @return The language, by its ISO 639 two-digit code.
     */
    public static String getLanguageISO639() {
        // "en" is the result when the key is empty, Language is absent, or a registry error is
        // caught.
        String lang = "en";
        try {
            if (axekey.hasValues()) {
                RegistryValue val = axekey.getValue("Language");
                if (val != null) {
                    lang = (String) val.getData();
                    // Only these five names are mapped. Any other stored name is returned as
                    // it stands.
                    if (lang.equals("English")) {
                        lang = "en";
                    } else if (lang.equals("French")) {
                        lang = "fr";
                    } else if (lang.equals("Spanish")) {
                        lang = "es";
                    } else if (lang.equals("German")) {
                        lang = "de";
                    } else if (lang.equals("Russian")) {
                        lang = "ru";
                    }
                }
            }
        } catch (RegistryException re) {
            System.out.println(re.getMessage());
        }
        return lang;
    }

    /**
     * Set the Axe interface language in the Windows Registry.
     * @param langISO639 The interface language to set, by its ISO 639 two-digit code.
     */
    public static void setLanguageISO639(String langISO639) {
        System.out.println("Registry: Setting language " + langISO639);
        String lang;
        // Any code other than fr, es, de or ru, "en" included, is stored as "English", so "it" is
        // written as English and later read back as "en".
        if (langISO639.equals("fr")) {
            lang = "French";
        } else if (langISO639.equals("es")) {
            lang = "Spanish";
        } else if (langISO639.equals("de")) {
            lang = "German";
        } else if (langISO639.equals("ru")) {
            lang = "Russian";
        } else {
            lang = "English";
        }

        try {
            // An existing Language value is updated when the key already holds values. An
            // empty key gets a new Language value.
            if (axekey.hasValues()) {
                // The existing Language value is fetched and its data replaced, so other values in
                // the key are left untouched.
                RegistryValue val = axekey.getValue("Language");
                val.setData(lang);
                axekey.setValue(val);
            } else {
                axekey.setValue(new RegistryValue("Language", lang));
            }
        } catch (RegistryException re) {
            // The fallback writes a fresh Language value; a RegistryException from this second
            // setValue is not caught here and reaches the caller.
            System.err.println(re.getMessage());
            System.err.println("Registry: creating new lang entry");
            RegistryValue val = new RegistryValue("Language", lang);
            axekey.setValue(val);
        }
    }

    public static String getUsbSerialNum(String comportname) {
        // "Unknown" is returned when no subkey's PortName matches or a registry error is caught.
        String sernum = "Unknown";

        try {
            if (mcdidev.hasSubkeys()) {
                Iterator iterator = mcdidev.subkeys();
                RegistryKey device;
                while (iterator.hasNext()) {
                    device = (RegistryKey) iterator.next();
                    // The first matching subkey wins: with subkeys for COM3 and COM5, asking for
                    // "COM5" returns the Serial_N of the COM5 subkey and stops the loop.
                    if (device.getValue("PortName").getData().equals(comportname)) {
                        sernum = (String) device.getValue("Serial_N").getData();
                        break;
                    }
                }
            }
        } catch (RegistryException re) {
            System.out.println(re.getMessage() + ": Decrypta2 Serial number");
        }

        return sernum;
    }

    public static boolean isPhysicalComPort(String comportname) {
        // True only when a SERIALCOMM value's data equals the port name and its name starts with
        // \Device\Serial, as with a value "\Device\Serial0" holding "COM1" for the argument
        // "COM1".
        boolean result = false;

        try {
            if (scomm.hasValues()) {
                Iterator iterator = scomm.values();
                RegistryValue value;
                Object data;
                while (iterator.hasNext()) {
                    value = (RegistryValue) iterator.next();
                    data = value.getData();
                    // Values without data are skipped rather than compared.
                    if (data != null) {
                        if (data.toString().equals(comportname)) {
                            // indexOf(...) == 0 is a prefix test, so "\Device\Serial1" matches but
                            // "\Device\VCP0" does not.
                            if (value.getName().indexOf("\\Device\\Serial") == 0) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (RegistryException re) {
            System.out.println(re.getMessage());
        }

        return result;
    }

    /**
     * Treats a port as USB when any driver subkey's PortName equals it; the serial number is not
     * read.
     */
    private static boolean isUsbComPort_win98(String portName) {
        try {
            if (mcdidev.hasSubkeys()) {
                Iterator iterator = mcdidev.subkeys();
                RegistryKey device;
                while (iterator.hasNext()) {
                    device = (RegistryKey) iterator.next();
                    if (device.getValue("PortName").getData().equals(portName)) {
                        return true;
                    }
                }
            }
        } catch (RegistryException re) {
            System.out.println(re.getMessage() + ": checking for Decrypta2 type - trying Win98");
        }
        return false;
    }

    /**
     * Queries the Window Registry to find out if a given serial port is a USB one.
     * @param comportname The name of the port, such as "COM1".
     * @return true if it's a USB port.
     */
    public static boolean isUsbComPort(String comportname) {
        // The first pass mirrors isPhysicalComPort but requires a value name starting with
        // \Device\VCP.
        boolean result = false;

        try {
            if (scomm.hasValues()) {
                Iterator iterator = scomm.values();
                RegistryValue value;
                Object data;
                while (iterator.hasNext()) {
                    value = (RegistryValue) iterator.next();
                    data = value.getData();
                    if (data != null) {
                        if (data.toString().equals(comportname)) {
                            if (value.getName().indexOf("\\Device\\VCP") == 0) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (RegistryException re) {
            System.out.println(re.getMessage());
        }

        // The fallback also runs when the SERIALCOMM scan stopped on a registry error, so a port
        // can still be reported as USB from the driver subkeys.
        if (!result) {
            // for win98, try alternative method
            result = isUsbComPort_win98(comportname);
        }

        return result;
    }

    public static boolean isOxfordComPort(String comportname) {
        // Same SERIALCOMM scan as isPhysicalComPort, but the value name must start with
        // \Device\Oxser; there is no fallback.
        boolean result = false;
        try {
            if (scomm.hasValues()) {
                Iterator iterator = scomm.values();
                RegistryValue value;
                Object data;
                while (iterator.hasNext()) {
                    value = (RegistryValue) iterator.next();
                    data = value.getData();
                    if (data != null) {
                        if (data.toString().equals(comportname)) {
                            if (value.getName().indexOf("\\Device\\Oxser") == 0) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (RegistryException re) {
            System.out.println(re.getMessage());
        }
        return result;
    }
}
