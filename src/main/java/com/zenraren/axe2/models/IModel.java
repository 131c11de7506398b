package com.zenraren.axe2.models;

import com.zenraren.axe2.errors.UnknownModelParameterException;
import com.zenraren.axe2.views.IView;

/**
 * A model holds named data and has a view that shows it.
 */
public interface IModel {

	public IView getView();

	public Object getData(String name) throws UnknownModelParameterException;

	public void setData(String name, Object data) throws UnknownModelParameterException;
}
