package com.zenraren.axe2.parameters;

/**
 * Used whenever you try to access a parameter with a specific type and it makes
 * no sense when seen by "willing blind eye" people.
 * 
 *
 */
public class InvalidParameterTypeException extends Exception 
{

}
