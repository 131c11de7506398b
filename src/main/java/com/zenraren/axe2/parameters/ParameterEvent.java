package com.zenraren.axe2.parameters;

/**
 * Encapsulated information about a specific change of value of a parameter
 * 
 * 
 */
public class ParameterEvent 
{
	/**
	 * The same instance reaches every listener, so changes here are seen by later ones.
	 */
	public String parameterName;
	public Object parameterValue;
	
	public ParameterEvent(String parameterName, Object parameterValue)
	{
		this.parameterName = parameterName;
		this.parameterValue = parameterValue;
	}
}
