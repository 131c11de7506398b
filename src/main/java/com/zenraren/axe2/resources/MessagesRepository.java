/*
 * Holds the application's current language and lazily loads the label and message resource bundles
 * for it. The constructor builds one Locale per supported code and picks the one matching the
 * language stored in the registry, falling back to the first entry. setLanguage swaps the locale
 * and drops both cached bundles, so the next getLabel or getMessage call reloads them. It then
 * writes the code back to the registry and notifies the registered listeners. Callers reach the
 * single shared instance through getInstance.
 */
package com.zenraren.axe2.resources;

import com.zenraren.axe2.os.win32.registry.Registry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class MessagesRepository
{
	private final String LABELS = "com.zenraren.axe2.resources.lang.Labels"; //$NON-NLS-1$
	private final String MESSAGES = "com.zenraren.axe2.resources.lang.Messages"; //$NON-NLS-1$
	private ResourceBundle labelsBundle;
	private ResourceBundle messagesBundle;
	/**
	 * Order matters: index 0 is the locale used when the registry language is missing or not in
	 * this list.
	 */
	private final String[] locales = new String[]{"en","fr","es","de","ru"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	private Locale[] supportedLocales;
	private Locale currentLocale;
	
	private static MessagesRepository instance;
    private List listeners;
    
    
    
    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static MessagesRepository getInstance()
    {
        if(instance == null)
            instance = new MessagesRepository();    
        return instance;
    }    
    
    
    private MessagesRepository()
    {
    	supportedLocales = new Locale[locales.length];
    	for(int i=0;i<locales.length;i++) {
    		supportedLocales[i] = new Locale(locales[i]);
    	}
    	
    	String lang = Registry.getLanguageISO639();
    	
    	int currentLocaleIndex = 0;
    	
    	if(lang!= null) {    	
        	int i=0;
        	for(;i<locales.length;i++) {
        		if(locales[i].equals(lang)) {
        			currentLocaleIndex = i;
        			break;
        		}
        	}
    	}
    	
    	currentLocale = supportedLocales[currentLocaleIndex];
    }
    
    public void setLanguage(String iso) {
    	
    	if(iso == null) throw new IllegalArgumentException();
    	
    	
    	// A code that matches no supported locale is ignored without error.
    	for(int i=0;i<supportedLocales.length;i++) {
    		
    		if(supportedLocales[i].getLanguage().equals(iso)) {
    			// Comparing references works because currentLocale always points into
    			// supportedLocales, so choosing the active language again does nothing.
    			if(currentLocale != supportedLocales[i]) {
    				System.out.println("CHG");
        			currentLocale = supportedLocales[i];
        			// Clearing the caches makes getLabel and getMessage load bundles for the new
        			// locale on their next use.
        			labelsBundle = null;
        			messagesBundle = null;
        			Registry.setLanguageISO639(iso);
        			notifyLanguageChangeListeners();
    			}
    			break;
    		}    		
    	}    	
    }
    
    public String getLanguage() {
    	return currentLocale.getLanguage();
    }
    
    public String getLabel(String id)
    {
        if(labelsBundle == null)
        {
        	// Loads through this class's loader.
        	ClassLoader cl  = MessagesRepository.class.getClassLoader();
            labelsBundle = ResourceBundle.getBundle(LABELS, currentLocale, cl);
        }
        return labelsBundle.getString(id);
    }

    public String getMessage(String id)
    {
        if(messagesBundle == null)
        {
        	ClassLoader cl  = MessagesRepository.class.getClassLoader();
            messagesBundle = ResourceBundle.getBundle(MESSAGES, currentLocale, cl);
        }
        return messagesBundle.getString(id);
    }

    public void addLanguageChangeListener(ILanguageChangeListener listener) {
    	if(listeners==null) {
    		listeners = new ArrayList();
    	}
    	// Duplicates are detected with equals and skipped, so each listener is called once per
    	// change.
    	if(!listeners.contains(listener)) {
    		listeners.add(listener);
    	}    		
    }
    
	protected void notifyLanguageChangeListeners() {
		if(listeners==null) return;
		for(Iterator i = listeners.iterator();i.hasNext();){
			ILanguageChangeListener listener = (ILanguageChangeListener)i.next();
			listener.languageChanged();
		}
	}
}
