package com.zenraren.axe2.parameters;

/**
 * Also encapsulates information about a change, but of a different type.
 * 
 * 
 */
public class ParameterStateChangeEvent 
{
	/**
	 * stateType takes ENABLE or VISIBLE. state tells whether that property is switched on.
	 */
	public static final int ENABLE = 0x01;
	public static final int VISIBLE = 0x02;

	public int stateType;
	public String parameterName;
	public boolean state;
	
	public ParameterStateChangeEvent(String parameterName, int stateType, boolean state)
	{
		this.parameterName = parameterName;
		this.stateType = stateType;
		this.state = state;
	}
}
