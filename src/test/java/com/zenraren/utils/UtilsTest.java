/*
 * Checks helpers of ReceiverUtils and MyString: trimming a received record to a known length,
 * deciding whether reading goes on after a byte, and splitting or replacing by a literal
 * separator.
 */
package com.zenraren.utils;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class UtilsTest {

	static int trimmed(int size) {
		Vector<Byte> v = new Vector<>();
		for (int i = 0; i < size; i++) v.add((byte) i);
		ReceiverUtils.trimConfiguration(v);
		return v.size();
	}

	@Test
	public void recordsAreTrimmedToTheLargestKnownLength() {
		// Pairs of size and expected length: a size that is no known length drops to the largest
		// known one below it, so 8 gives 5 and 70 gives 61.
		int[][] cases = { { 3, 3 }, { 5, 5 }, { 8, 5 }, { 11, 11 }, { 14, 11 }, { 15, 15 }, { 20, 15 }, { 61, 61 }, { 70, 61 } };
		for (int[] c : cases) assertEquals("size " + c[0], c[1], trimmed(c[0]));
	}

	@Test
	public void readingStopsAtCrDc4AtOrAFullBuffer() {
		Vector<Byte> buf = new Vector<>();
		for (byte b : new byte[] { 0x0d, 0x14, '@' }) assertFalse(ReceiverUtils.checkType(buf, b));
		for (byte b : new byte[] { 0, '1', 'A', (byte) 0x84, (byte) 0xFE, (byte) 0xFF }) assertTrue(ReceiverUtils.checkType(buf, b));
		for (int i = 0; i < 60; i++) buf.add((byte) 0);
		// Holding 60 bytes still allows one more; at 61 reading stops whatever the byte.
		assertTrue(ReceiverUtils.checkType(buf, (byte) 1));
		buf.add((byte) 0);
		assertFalse(ReceiverUtils.checkType(buf, (byte) 1));
	}

	@Test
	public void myStringSplitsAndReplacesLiterally() {
		// A trailing separator leaves an empty last piece, which String.split would drop.
		assertEquals(Arrays.asList("112", "234", "42324", "2-3-3", "789", ""),
				Arrays.asList(MyString.split("112--234--42324--2-3-3--789--", "--")));
		assertEquals(Arrays.asList("a", "", "b"), Arrays.asList(MyString.split("a\n\nb", "\n")));
		assertEquals(Arrays.asList("a.b"), Arrays.asList(MyString.split("a.b", "*")));
		assertEquals(Arrays.asList("", "abc"), Arrays.asList(MyString.split("\nabc", "\n")));
		// Matching runs left to right without overlap: the first -- is taken at index 1, leaving
		// -b.
		assertEquals(Arrays.asList("a", "-b"), Arrays.asList(MyString.split("a---b", "--")));
		assertEquals("XHelloWorldX", MyString.replaceAll("\nHelloWorld\n", "\n", "X"));
		assertEquals("a.b.c", MyString.replaceAll("a*b*c", "*", "."));
		assertEquals("xxx", MyString.replaceAll("aaaaaa", "aa", "x"));
		assertEquals("none", MyString.replaceAll("none", "q", "r"));
	}
}
