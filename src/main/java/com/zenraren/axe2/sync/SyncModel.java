/*
 * Hosts a RealTimeDisplay in its own composite and keeps its time and date captions in the current
 * language. updateLanguage fetches both captions from the shared MessagesRepository and then lays
 * out again, so it depends on initialize having created the display. After close disposes the
 * pane, update does nothing.
 */
package com.zenraren.axe2.sync;

import com.zenraren.axe2.controls.RealTimeDisplay;
import com.zenraren.axe2.models.AbstractModel;
import com.zenraren.axe2.resources.MessagesRepository;
import com.zenraren.axe2.views.IView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SyncModel extends AbstractModel implements IView
{
    private RealTimeDisplay rtd;
    private Composite pane;
    private Composite parent;
    
    public void initialize(Composite parent)
    {
        this.parent = parent;
        pane = new Composite(parent, SWT.NONE);
        rtd = new RealTimeDisplay(pane);
    }

    public void update()
    {   if(pane!=null && !pane.isDisposed())
            pane.layout();
    }

    public void open()
    {
        update();
    }

    public void close()
    {
        if(pane!=null && !pane.isDisposed()) pane.dispose();
    }

    public IView getView()
    {
        return this;
    }
    
    public void updateLanguage()
    {
        MessagesRepository rep = MessagesRepository.getInstance();
        // Captions follow whatever language the shared repository currently holds.
        rtd.setTimeLabel(rep.getLabel("main.sync.time")); //$NON-NLS-1$
        rtd.setDateLabel(rep.getLabel("main.sync.date")); //$NON-NLS-1$
        update();
    }
}
