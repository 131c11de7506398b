/*
 * Base for settings screens that put subclass-built content inside a scrollable area. initialize
 * creates the scrolled container and its inner pane, then hands the pane to createContent.
 * updateLanguage asks the subclass to refresh its texts through setLabels and then lays out again.
 * update sizes the pane to its preferred size and sets that size as the scroll minimum, so
 * scrollbars appear when the viewport is smaller.
 */
package com.zenraren.axe2.views;

import com.zenraren.axe2.parameters.IParameterListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractSettingsView implements IView,IParameterListener
{
    private Composite pane;
    private Composite parent;
    private ScrolledComposite scrolledPane;

    public void initialize(Composite parent)
    {
        this.parent = parent;
        scrolledPane = new ScrolledComposite(parent,SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledPane.setExpandHorizontal(true);
        scrolledPane.setExpandVertical(true);
        pane = new Composite(scrolledPane, SWT.NONE);
        scrolledPane.setContent(pane);
        createContent(pane);
    }

    
    protected abstract void createContent(Composite pane);
    
    protected abstract void setLabels();
    
    @Override
    public void update()
    {   
    	if(parent!=null && !parent.isDisposed())
    		if(scrolledPane!=null && !scrolledPane.isDisposed()) 
    			if(pane!=null && !pane.isDisposed())
		        {
		            parent.layout();
		            pane.layout();
		            pane.pack();
		            // The minimum size is what brings up scrollbars; without it, the expanded
		            // content would just shrink to fit the viewport.
		            scrolledPane.setMinSize(pane.computeSize(SWT.DEFAULT,SWT.DEFAULT));
		            scrolledPane.layout();
		            pane.layout();
		            pane.setVisible(true);
		        }
    }

    public void open()
    {
        update();
    }

    public void close()
    {
        if(scrolledPane!=null && !scrolledPane.isDisposed())
        {
            // Disposing the scrolled container also disposes the pane inside it.
            scrolledPane.dispose();
            scrolledPane=null;
        }
    }

    public void updateLanguage()
    {   
        setLabels();
        update();
    }
}
