package com.zenraren.axe2.parameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Contains a simple mapping between parameter names and parameter objects. A list
 * of listeners is stored, in order to notify them of parameter value changes. In
 * order to trigger such notification, one should use the methods getParameter and
 * setParameter of this class.
 * 
 *
 */
public abstract class AbstractParameterRepository implements IParameterRepository
{
	/**
	 * HashMap iteration order is unspecified, so initial-value notifications arrive in no fixed
	 * order.
	 */
	private HashMap parameters = new HashMap();
	
	/**
	 * Created on the first addParameterListener call. Until then every notify method returns at
	 * once.
	 */
	private List parameterListeners;
	
	/**
	 * Returns the parameter mapped to a given name. If you use this function to modify the 
	 * value of the parameter without using setParameter, no listeners will be notified.
	 * @param parameterName Name of parameter.
	 * @return Parameter object mapped to this name.
	 */
	public Object getParameter(String parameterName)
	{
		return parameters.get(parameterName);
	}
	
	/**
	 * Sets and maps a parameter object to a given name. Only one parameter can be mapped to
	 * a name, and therefore new calls with the same name and different parameter objects will 
	 * overwrite older data. This is the method to call whenever a parameter needs to be modified, 
	 * so that all listeners get notified of the modifications. 
	 * @param parameterName Name of parameter.
	 * @param parameterValue Parameter object mapped to this name.
	 */	
	public void setParameter(String parameterName, Object parameterValue, boolean check)
	{
		System.out.println("Setting parameter");
		// The value is stored before notifying, so a listener calling getParameter sees the new
		// value. Listeners are notified even when the value is unchanged.
		parameters.put(parameterName, parameterValue);
		ParameterEvent evt = new ParameterEvent(parameterName, parameterValue);
		
		notifyParameterChangeListeners(evt);
		
		// Dependencies are checked only after all listeners have seen the change.
		if (check)
			checkDependenciesForParameter(parameterName);
	}

	/**
	 * Adds a parameter listener to the internal list, and notifies the listener of all
	 * the parameters' initial values. If the listener is already in the list, nothing is done.
	 * @param listener Listener who needs to be notified of parameter changes.
	 */	
	public void addParameterListener(IParameterListener listener)
	{
		if (parameterListeners == null)
			parameterListeners = new ArrayList();
		if (!parameterListeners.contains(listener))
		{
			System.out.println("Adding listener");
			parameterListeners.add(listener);
			// A new listener first receives every current value. Then checkAllDependencies runs.
			notifyParametersInitializedListener(listener);
		}
	}
	
	/**
	 * checkAllDependencies runs once per listener; three listeners mean three runs.
	 */
	protected void notifyParametersInitializedListeners()
	{
		if (parameterListeners == null)
			return;
		Iterator i = parameterListeners.iterator();
		while (i.hasNext())
		{			
			IParameterListener listener = (IParameterListener)i.next();
			notifyParametersInitializedListener(listener);
		}
	}

	private void notifyParametersInitializedListener(IParameterListener listener)
	{
		// A listener that calls setParameter with a new name here changes the key set
		// mid-iteration. The HashMap iterator then throws ConcurrentModificationException.
		Iterator iter = parameters.keySet().iterator();
		while (iter.hasNext())
		{
			String parameter = (String)iter.next();
			System.out.println("Initializing parameter " + parameter);
			Object value = parameters.get(parameter);
			
			ParameterEvent evt = new ParameterEvent(parameter, value);
			listener.parameterChanged(evt); 
		}
		checkAllDependencies();
	}
	
	protected void notifyParameterChangeListeners(ParameterEvent evt)
	{
		if (parameterListeners == null)
			return;
		// Listeners must not add listeners while being notified. The ArrayList iterator would
		// throw ConcurrentModificationException.
		Iterator i = parameterListeners.iterator();
		System.out.println("Notifying about param value change: " + evt.parameterName);
		while (i.hasNext())
		{			
			IParameterListener listener = (IParameterListener)i.next();
			listener.parameterChanged(evt);
		}
	}

	protected void notifyParameterStateChangeListeners(ParameterStateChangeEvent evt)
	{
		if (parameterListeners == null)
			return;
		Iterator i = parameterListeners.iterator();
		System.out.println("Notifying about param state change:" + evt.parameterName);
		while (i.hasNext())
		{			
			IParameterListener listener = (IParameterListener)i.next();
			listener.parameterStateChanged(evt);
		}
	}

	/**
	 * Called by setParameter only when its check flag is true.
	 */
	public abstract void checkDependenciesForParameter(String parameterName);
	public abstract void checkAllDependencies();
}
