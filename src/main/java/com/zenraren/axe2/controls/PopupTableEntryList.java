package com.zenraren.axe2.controls;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Ordered list of (key, value) string pairs shown by a PopupTable. Entries keep the order in
 * which they were added, and positions are zero-based.
 */
public class PopupTableEntryList {
	private ArrayList<String> keys = new ArrayList<String>();
	private ArrayList<String> values = new ArrayList<String>();

	public PopupTableEntryList() {
	}

	/**
	 * Appends a pair at the end. Keys are not checked for duplicates.
	 */
	public void addEntry(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	/**
	 * Returns a new Vector holding the values in entry order. Changing the Vector does not
	 * change this list.
	 */
	public Vector<String> getValuesVector() {
		return new Vector<String>(values);
	}

	public int size() {
		return keys.size();
	}

	/**
	 * An index outside 0..size()-1 throws IndexOutOfBoundsException, as do getValue and setValue.
	 */
	public String getKey(int index) {
		return keys.get(index);
	}

	public String getValue(int index) {
		return values.get(index);
	}

	/**
	 * Replaces the value at index and keeps its key.
	 */
	public void setValue(int index, String value) {
		values.set(index, value);
	}
}
