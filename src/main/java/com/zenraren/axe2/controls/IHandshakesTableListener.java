/*
 * Callback receiving the HandshakesTable after its buttons change the list.
 */
package com.zenraren.axe2.controls;

public interface IHandshakesTableListener {
	public void tableModified(HandshakesTable t);
}
