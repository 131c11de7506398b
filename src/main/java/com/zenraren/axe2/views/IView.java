/*
 * Lifecycle for a view: build widgets in a parent, refresh layout, open, close and retranslate
 * texts.
 */
package com.zenraren.axe2.views;

import org.eclipse.swt.widgets.Composite;

public interface IView
{
    public void initialize(Composite parent);
    
    public void update();
    
    public void open();
    
    public void close();

    public void updateLanguage();
}
