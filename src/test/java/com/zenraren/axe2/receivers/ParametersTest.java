/*
 * Checks the parameter repositories of four receiver kinds, paired by index in KINDS and RECORDS.
 * Each repository reads a sample record and writes the same bytes back. Choosing one of the
 * formats sg, mcdi and ademco clears the others and enables, disables, sets or hides the options
 * that depend on it, and listeners are told of each change. A Recorder keeps what the listeners
 * hear, and reread checks which format a saved record carries.
 */
package com.zenraren.axe2.receivers;

import static org.junit.Assert.*;

import com.zenraren.axe2.parameters.AbstractParameterRepository;
import com.zenraren.axe2.parameters.IParameterListener;
import com.zenraren.axe2.parameters.ParameterEvent;
import com.zenraren.axe2.parameters.ParameterStateChangeEvent;
import com.zenraren.axe2.receivers.dec2.Decrypta2Parameters;
import com.zenraren.axe2.receivers.exp1.Exprecium1Parameters;
import com.zenraren.axe2.receivers.exp2.Exprecium2Parameters;
import com.zenraren.axe2.receivers.satlr.SatlrParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;

/** The records of the four receiver kinds as their parameter repositories read and write them. */
public class ParametersTest {

	/** Records the last value, enabled state and visibility told for each parameter. */
	static class Recorder implements IParameterListener {
		Map<String, Object> values = new HashMap<>();
		Map<String, Boolean> enabled = new HashMap<>(), visible = new HashMap<>();
		/**
		 * Counts value events only; state events are not counted.
		 */
		int events;

		public void parameterChanged(ParameterEvent e) {
			values.put(e.parameterName, e.parameterValue);
			events++;
		}

		public void parameterStateChanged(ParameterStateChangeEvent e) {
			// stateType is a bit mask, so one event can set both maps to the same state.
			if ((e.stateType & ParameterStateChangeEvent.ENABLE) != 0) enabled.put(e.parameterName, e.state);
			if ((e.stateType & ParameterStateChangeEvent.VISIBLE) != 0) visible.put(e.parameterName, e.state);
		}
	}

	/** A 61-byte Exprecium 2 / Decrypta 2 record: flags, formats, code tables, handshakes, IDs. */
	static byte[] record61(int b0, int b1, int b2, int formats, int... handshakes) {
		// Bytes 0-14 are the head, 15-46 the 32 code characters, 47-54 the eight handshake slots
		// and 55-60 six more characters.
		byte[] r = new byte[61];
		byte[] head = { (byte) b0, (byte) b1, (byte) b2, 0, '2', '3', '4', 5, (byte) formats, '7', 0x52, 4, 0, 0, 0 };
		System.arraycopy(head, 0, r, 0, 15);
		String codes = "0123456789ABCDEFGHIJKLMNOPQRSTUV";
		for (int i = 0; i < 32; i++) r[15 + i] = (byte) codes.charAt(i);
		// Reads exactly eight handshakes, so fewer arguments throw ArrayIndexOutOfBoundsException
		// and extra ones are ignored; 0xFF is stored as the byte -1.
		for (int i = 0; i < 8; i++) r[47 + i] = (byte) handshakes[i];
		for (int i = 55; i < 61; i++) r[i] = (byte) ('5' + i - 55);
		return r;
	}

	static final byte[] SATLR = { (byte) 0xC4, 0x4A, 0x01, 5, '7', '8', '9', 3, 2, 'A', 3 };
	static final byte[] EXP1 = { (byte) 0x84, 0, 0, 0, '1', '1', '2', 2, 3, ' ', 0x52, 2, 0, 0, 0 };
	static final byte[] EXP2 = record61(0x81, 0x90, 0x09, 0x07, 2, 3, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF);
	static final byte[] DEC2 = record61(0x84, 0x40, 0x00, 0x3F, 3, 2, 1, 4, 5, 6, 7, 0xFF);

	/**
	 * Java forbids creating arrays of a generic type, so a raw Supplier array is made and the
	 * unchecked conversion suppressed.
	 */
	@SuppressWarnings("unchecked")
	static final Supplier<AbstractParameterRepository>[] KINDS = new Supplier[] { SatlrParameters::new,
			Exprecium1Parameters::new, Exprecium2Parameters::new, Decrypta2Parameters::new };
	static final byte[][] RECORDS = { SATLR, EXP1, EXP2, DEC2 };

	@Test
	public void everyKindWritesBackTheRecordItRead() {
		for (int k = 0; k < 4; k++) {
			AbstractParameterRepository p = KINDS[k].get();
			// Each repository gets a copy, so the shared constant stays the expected bytes.
			p.initializeFromByteArray(RECORDS[k].clone());
			assertArrayEquals("kind " + k, RECORDS[k], p.serializeToByteArray().clone());
			// a second save of the same form gives the same bytes (Decrypta 2 once shifted its
			// stored handshakes on every save)
			assertArrayEquals("kind " + k + " twice", RECORDS[k], p.serializeToByteArray().clone());
		}
		SatlrParameters satlr = new SatlrParameters();
		satlr.initializeFromByteArray(SATLR.clone());
		assertEquals("IRQ 11", satlr.getParameter("irq"));
		// Byte 3 holds 5, which reads as IRQ 11; choosing IRQ 5 writes 2 there.
		satlr.setParameter("irq", "IRQ 5", false);
		assertEquals(2, satlr.serializeToByteArray()[3]);
	}

	@Test
	public void formatsDriveTheirDependentOptions() {
		for (int k = 0; k < 4; k++) {
			boolean big = k >= 2;
			AbstractParameterRepository p = KINDS[k].get();
			byte[] mcdi = RECORDS[k].clone();
			// All kinds start from the first byte 0x84, which EXP1 and DEC2 already carry.
			mcdi[0] = (byte) 0x84;
			p.initializeFromByteArray(mcdi);
			Recorder r = new Recorder();
			// Adding a listener reports the current state at once, which the next asserts read.
			p.addParameterListener(r);
			assertEquals(false, r.enabled.get("sendDate"));
			assertEquals(true, r.enabled.get("hb"));
			if (big) assertEquals(false, r.enabled.get("fourByOneCodes"));

			p.setParameter("sg", true, true);
			assertEquals(Boolean.FALSE, p.getParameter("mcdi"));
			assertTrue(r.enabled.get("sendDate") && r.enabled.get("sendYear") && r.enabled.get("hb"));
			if (big) assertTrue(r.enabled.get("fourByOneCodes") && r.enabled.get("fourByThreeCodes") && r.visible.get("idR2"));
			p.setParameter("sendYear", true, true);
			// Clearing sendDate disables sendYear and clears it too.
			p.setParameter("sendDate", false, true);
			assertEquals(false, r.enabled.get("sendYear"));
			assertEquals(Boolean.FALSE, p.getParameter("sendYear"));
			assertEquals("sg", reread(k, p));

			// ademco turns off and disables hb, disables sendDate and, on the big kinds, clears
			// enhanced and hides idR2.
			p.setParameter("ademco", true, true);
			assertEquals(Boolean.FALSE, p.getParameter("sg"));
			assertEquals(false, r.enabled.get("hb"));
			assertEquals(Boolean.FALSE, p.getParameter("hb"));
			assertEquals(false, r.enabled.get("sendDate"));
			if (big) {
				assertEquals(Boolean.FALSE, p.getParameter("enhanced"));
				assertFalse(r.enabled.get("enhanced") || r.enabled.get("fourByOneCodes") || r.visible.get("idR2"));
			}
			assertEquals("ademco", reread(k, p));

			p.setParameter("mcdi", true, true);
			// mcdi forces sendDate on and disables it.
			assertEquals(Boolean.TRUE, p.getParameter("sendDate"));
			assertTrue(!r.enabled.get("sendDate") && r.enabled.get("sendYear") && r.enabled.get("hb"));
			if (big) {
				assertFalse(r.visible.get("idR3"));
				p.setParameter("enhanced", true, true);
				assertTrue(r.visible.get("idR3") && r.visible.get("idL22"));
			}
			assertEquals("mcdi", reread(k, p));

			// switching the chosen format off leaves none chosen, and then no rule changes anything
			p.setParameter("mcdi", false, true);
			p.setParameter("sendDate", false, true);
			if (big) p.setParameter("enhanced", false, true);
			// A new listener makes the repository report its state again; sendDate stays FALSE, so
			// no rule set it back.
			p.addParameterListener(new Recorder());
			assertEquals(Boolean.FALSE, p.getParameter("sendDate"));
		}
	}

	/** The format a fresh repository of the same kind reads from the saved record. */
	static String reread(int kind, AbstractParameterRepository p) {
		AbstractParameterRepository again = KINDS[kind].get();
		again.initializeFromByteArray(p.serializeToByteArray().clone());
		for (String f : new String[] { "sg", "mcdi", "ademco" })
			if ((Boolean) again.getParameter(f)) return f;
		return null;
	}

	@Test
	public void repositoryTellsItsListeners() {
		SatlrParameters p = new SatlrParameters();
		p.initializeFromByteArray(SATLR.clone());
		Recorder r = new Recorder();
		p.addParameterListener(r);
		// The SATLR repository reports 24 parameters to a new listener.
		assertEquals(24, r.values.size());
		assertEquals("7", r.values.get("idR1"));
		int events = r.events;
		p.addParameterListener(r);
		// Adding the same listener twice replays nothing, so no second set of events arrives.
		assertEquals(events, r.events);

		p.setParameter("ringNum", "4", false);
		assertEquals(events + 1, r.events);
		assertEquals("4", r.values.get("ringNum"));

		// With the last argument false the format rules are skipped and mcdi stays TRUE; with
		// true, choosing sg clears mcdi and tells listeners.
		p.setParameter("sg", true, false);
		assertEquals(Boolean.TRUE, p.getParameter("mcdi"));
		p.setParameter("sg", true, true);
		assertEquals(Boolean.FALSE, p.getParameter("mcdi"));
		assertEquals(Boolean.FALSE, r.values.get("mcdi"));
	}
}
