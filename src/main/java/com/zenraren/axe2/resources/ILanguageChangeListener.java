/*
 * Callback contract invoked, without arguments, after the active language switches.
 */
package com.zenraren.axe2.resources;

public interface ILanguageChangeListener {
	
	public void languageChanged();

}
