/*
 * Callback receiving the PopupTable passed in on a change.
 */
package com.zenraren.axe2.controls;

public interface IPopupTableListener {
	public void popupTableChanged(PopupTable t);
	
}
