package com.zenraren.axe2.parameters;

/**
 * Interface to be implemented on any object interested in keeping up-to-date with 
 * changes made to an IParameterRepository.
 * 
 *
 */
public interface IParameterListener 
{
	/**
	 * Notifies listener about a change in a specific parameter value. It is assumed
	 * that the parameter whose current value is being requested already exists in
	 * the repository.
	 * @param evt Event containing information about the change.
	 */
	void parameterChanged(ParameterEvent evt);
	
	/**
	 * Notifies the listener about a change of state of some specific parameter, such
	 * as enabling or disabling it.
	 * @param evt Event containing all necessary information.
	 */
	void parameterStateChanged(ParameterStateChangeEvent evt);
}
