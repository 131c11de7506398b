package com.zenraren.axe2.models;

import com.zenraren.axe2.errors.UnknownModelParameterException;

/**
 * Base of every model. A model that holds no data under a name leaves these as they are, and the
 * name is then unknown to it.
 */
public abstract class AbstractModel implements IModel {

	public Object getData(String name) throws UnknownModelParameterException {
		throw new UnknownModelParameterException(name);
	}

	public void setData(String name, Object data) throws UnknownModelParameterException {
		throw new UnknownModelParameterException(name);
	}
}
