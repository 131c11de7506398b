/*
 * Shows a splash image centred in its own composite inside the given parent. initialize builds the
 * pane and loads the JPEG from the classpath. update lays out and reveals the pane only while both
 * parent and pane are undisposed, and open simply calls update. close disposes the pane and the
 * image, so initialize must have run first; the model also serves as its own view.
 */
package com.zenraren.axe2.splash;

import com.zenraren.axe2.models.AbstractModel;
import com.zenraren.axe2.views.IView;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class SplashModel extends AbstractModel implements IView
{
    private Composite parent;
    private Composite pane;
    private Image splashImage;
    
    public void initialize(Composite parent)
    {
        this.parent = parent;
        pane = new Composite(parent, SWT.NONE);
        pane.setLayout(new GridLayout());
        Label l = new Label(pane, SWT.NONE);
        try (InputStream in = getClass().getResourceAsStream("/com/zenraren/axe2/resources/graphics/splash3.jpg")) { //$NON-NLS-1$
            splashImage = new Image(Display.getCurrent(),in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        l.setImage(splashImage);
        // Using the shell background lets the label area around the image blend with the window.
        l.setBackground(parent.getShell().getBackground());
        l.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
    }

    public void update()
    {
    	if(parent!=null && !parent.isDisposed()) {
	        if(pane!=null && !pane.isDisposed())
	        {
	            parent.layout();
	            pane.layout();
	            pane.setVisible(true);
	        }
    	}
    }

    public void open()
    {
        update();
    }

    public void close()
    {
        if(pane!=null && !pane.isDisposed())
        {
            pane.dispose();
            // Nulling the field lets a later update or close skip the already disposed pane.
            pane=null;
        }
        splashImage.dispose();
    }
    
    
    public IView getView()
    {
        return this;
    }

    public void updateLanguage()
    {
    }
}
