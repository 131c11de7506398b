/*
 * Builds a status bar inside the given parent: a bordered message label fills the spare width
 * beside a 100-pixel area. That area stacks an empty bordered label over an indeterminate progress
 * bar. setData sends the "message" key to the label text and the "progress" key to the choice of
 * which stacked control is on top, so progress is hidden by covering the bar rather than stopping
 * it. initialize must run before setData, update or updateLanguage, since they use the widgets it
 * creates.
 */
package com.zenraren.axe2.statusbar;

import com.zenraren.axe2.errors.UnknownModelParameterException;
import com.zenraren.axe2.models.AbstractModel;
import com.zenraren.axe2.views.IView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class StatusModel extends AbstractModel implements IView
{
    private Composite parent;
    
    private Label status;
    private ProgressBar progress;
    private Label progressMask;
    private StackLayout progressLayout;
    
    private Composite progressComposite;
    
    public void update()
    {
        parent.layout();
    }   
    
    
    public void initialize(Composite parent)
    {
        this.parent = parent;
        
        // Two columns with no margins: the message label takes the first column and the progress
        // area the second.
        GridLayout gl = new GridLayout(2,false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.horizontalSpacing = 2;
        parent.setLayout(gl);
        
        status = new Label(parent,SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_BOTH);

        status.setLayoutData(gd);
        
        progressComposite = new Composite(parent,SWT.NONE);
        GridData gd1 = new GridData(GridData.FILL_VERTICAL);
        gd1.widthHint = 100;
        progressComposite.setLayoutData(gd1);
        progressLayout = new StackLayout();
        progressComposite.setLayout(progressLayout);
        progressMask = new Label(progressComposite,SWT.BORDER);
        progress = new ProgressBar(progressComposite,SWT.INDETERMINATE);
        // Starts with the empty label on top, so no progress shows until it is enabled.
        progressLayout.topControl = progressMask;
    }

    private void progressSetEnabled(boolean enable)
    {
        if(!enable) progressLayout.topControl = progressMask;        
        else progressLayout.topControl = progress;
        // A StackLayout shows the new top control only after the composite is laid out again.
        progressComposite.layout();
    }
    
    
    
    public void open()
    {
        update();
    }

    public void close()
    {
    }
    
    
    
    public IView getView()
    {
        return this;
    }

    public void setData(String name, Object data) throws UnknownModelParameterException
    {
        // Data must be a String for "message" and a Boolean for "progress"; any other name is
        // ignored without throwing. The leading space keeps the text off the border.
        if(name.equals("message")) //$NON-NLS-1$
            status.setText(" "+((String) data)); //$NON-NLS-1$
        else if(name.equals("progress")) //$NON-NLS-1$
            progressSetEnabled((Boolean)data);
    }
    
    public void updateLanguage()
    {
        // Clears the message instead of translating it.
        status.setText(""); //$NON-NLS-1$
    }
}
