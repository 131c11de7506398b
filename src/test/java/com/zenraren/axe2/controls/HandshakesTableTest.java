/*
 * Drives a HandshakesTable in a real SWT shell by selecting rows of its private list and firing
 * its private buttons. It then checks the eight-slot index array the table reports, where each
 * slot holds an index into the name array and -1 marks an empty slot. It also checks the names
 * still free and how often the table listener is told.
 */
package com.zenraren.axe2.controls;

import static org.junit.Assert.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class HandshakesTableTest {

	static final String[] NAMES = { "1400 Hz", "SIA", "Contact ID", "2300 Hz", "Stratel", "Telim", "Robofon" };

	/**
	 * getDeclaredField sees only the object's own class, not its superclasses.
	 */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Fires Selection straight at the button's listeners, so no window needs to be shown.
	 */
	static void press(HandshakesTable t, String button) throws Exception {
		((Button) field(t, button)).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void listOrderGivesTheIndices() throws Exception {
		Display display = new Display();
		try {
			Shell shell = new Shell(display);
			HandshakesTable t = new HandshakesTable(shell, NAMES.clone());
			List list = (List) field(t, "hsList");
			int[] told = { 0 };
			t.addTableListener(x -> told[0]++);

			t.setItems(new byte[] { 3, 2, -1, -1, -1, -1, -1, -1 });
			assertArrayEquals(new byte[] { 3, 2, -1, -1, -1, -1, -1, -1 }, t.getIndices());
			assertArrayEquals(new String[] { "2300 Hz", "Contact ID" }, list.getItems());
			assertArrayEquals(new String[] { "1400 Hz", "SIA", "Stratel", "Telim", "Robofon" }, t.getAvailableItems());
			// setItems tells no listener.
			assertEquals(0, told[0]);

			list.select(1);
			press(t, "hsUpButton");
			assertArrayEquals(new byte[] { 2, 3, -1, -1, -1, -1, -1, -1 }, t.getIndices());
			assertEquals(0, t.getCursorSelectionIndex());
			press(t, "hsUpButton");
			press(t, "hsDownButton");
			press(t, "hsDownButton");
			assertArrayEquals(new byte[] { 3, 2, -1, -1, -1, -1, -1, -1 }, t.getIndices());
			// The up at the top row and the down at the last row change nothing and, by this count
			// of 2, tell nothing.
			assertEquals(2, told[0]);

			list.select(0);
			press(t, "hsDelButton");
			assertArrayEquals(new byte[] { 2, -1, -1, -1, -1, -1, -1, -1 }, t.getIndices());
			assertEquals(3, told[0]);
			assertEquals(6, t.getAvailableItems().length);

			t.setItems(new byte[] { 6, 0, 5, 1, 4, 2, 3, -1 });
			assertArrayEquals(new byte[] { 6, 0, 5, 1, 4, 2, 3, -1 }, t.getIndices());
			// Each used index plus one, with -1 kept: 6 becomes 7.
			assertArrayEquals(new byte[] { 7, 1, 6, 2, 5, 3, 4, -1 }, t.getIndicesMarcStyle());
			assertEquals(0, t.getAvailableItems().length);
			t.setItems(new byte[] { 1, 1, 9, -1, -1, -1, -1, -1 });
			// The repeated 1 and the out-of-range 9 are dropped.
			assertArrayEquals(new byte[] { 1, -1, -1, -1, -1, -1, -1, -1 }, t.getIndices());
		} finally {
			display.dispose();
		}
	}
}
