package com.zenraren.axe2.parameters;

/**
 * Provides a consistent way of maintaining consistency among multiple parameters, both
 * in Strings and in the User Interface. Classes that want to act as parameter containers
 * must implement this interface.
 * 
 *         
 */
public interface IParameterRepository 
{
	/**
	 * Returns the parameter mapped to a given name. If you use this function to modify the 
	 * value of the parameter without using setParameter, no listeners will be notified.
	 * @param parameterName Name of parameter.
	 * @return Parameter object mapped to this name.
	 */
	public Object getParameter(String parameterName);
	
	/**
	 * Sets and maps a parameter object to a given name. Only one parameter can be mapped to
	 * a name, and therefore new calls with the same name and different parameter objects will 
	 * overwrite older data. This is the method to call whenever a parameter needs to be modified, 
	 * so that all listeners get notified of the modifications. 
	 * @param parameterName Name of parameter.
	 * @param parameterValue Parameter object mapped to this name.
	 */	
	public void setParameter(String parameterName, Object parameterValue, boolean check);

	/**
	 * Reads from a byte array and sets the initial values for all stored parameters, as well
	 * as intermediate data such as enabling and disabling different parameters in the UI.
	 * @param portion The portion of the byte array that should be syntactically interpreted
	 * (not necessarily all of the array).
	 */
	void initializeFromByteArray(byte[] portion);
	
	/**
	 * Serializes all the important parameter data as well as locale (and other non-visible
	 * data deemed important) into a byte array, and returns it.
	 * @return Byte array representation of all parameter data.
	 */
	byte[] serializeToByteArray();
	
	/**
	 * Adds a parameter listener to the internal list. If the listener is already in
	 * the list, nothing is done.
	 * @param listener Listener who will be notified of parameter changes.
	 */	
	void addParameterListener(IParameterListener listener);

}
