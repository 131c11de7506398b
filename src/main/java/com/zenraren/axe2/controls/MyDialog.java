/*
 * A modal message dialog on SWT's Dialog, showing an optional classpath icon, wrapped text and a
 * row of buttons. open() builds the shell and estimates its size from the longest line, the line
 * count and the button count. It centers the shell on the parent, then runs its own event loop
 * until the shell is disposed. buttonPressed records the chosen button's index and disposes the
 * shell, so open() returns that index, or -1 if the dialog was closed another way. The text and
 * button labels come only from the three- and four-argument constructors.
 */
package com.zenraren.axe2.controls;

import com.zenraren.utils.MyString;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MyDialog extends Dialog {
	
	/**
	 * Stays -1 unless a button is pressed, so closing from the title bar returns -1.
	 */
	private int result = -1;
	private Button[] buttons = null;
	private String[] buttonLabels = null;
	private String text = null;
	private Shell shell = null;
	private Shell parent = null;
	private Rectangle bounds = new Rectangle(200,300,370,150);
	private Image iconImage = null;
	
	/**
	 * These values pick the icon gif in open(); any other value shows no icon.
	 */
	public static final int ICON_QUESTION = 0;
	public static final int ICON_WARNING = 1;
	public static final int ICON_ERROR = 2;
	public static final int ICON_INFORMATION = 3;
	
	private int iconType = ICON_QUESTION;
	/**
	 * Index of the button given focus. The four-argument constructor sets it to 0, and an
	 * out-of-range value focuses no button.
	 */
	private int defaultIndex;
	
	/**
	 * Leaves text and buttonLabels null, and open() needs both.
	 */
	public MyDialog(Shell parent,int style){
		super(parent,style);
	}
	
	public MyDialog(Shell parent,String text,int iconType,String[] buttonLabels){
		this(parent,text,iconType,buttonLabels,0);
	}

	public MyDialog(Shell parent,String text,int iconType,String[] buttonLabels,int defaultIndex){
		this(parent,SWT.NONE);
		if ((text==null)||(buttonLabels==null)) throw new IllegalArgumentException();
		this.buttonLabels = buttonLabels; 
		this.defaultIndex = defaultIndex;
		this.text = text;
		this.iconType = iconType;
		this.parent = parent;
	}

	public void setBounds(Rectangle bounds){
		this.bounds = bounds;
	}
	
	public int open() {
		Shell parent = getParent();
		shell = new Shell(parent, 0
				| SWT.TITLE | SWT.APPLICATION_MODAL
				| SWT.CLOSE | SWT.BORDER);
		// The title comes from Dialog.getText(), which none of these constructors set.
		shell.setText(getText());
		String fname;
		switch (iconType) {
			case(ICON_QUESTION): fname = "/com/zenraren/axe2/resources/graphics/icon_question.gif"; break;
			case(ICON_WARNING): fname = "/com/zenraren/axe2/resources/graphics/icon_warning.gif"; break;
			case(ICON_ERROR): fname = "/com/zenraren/axe2/resources/graphics/icon_error.gif"; break;
			case(ICON_INFORMATION): fname = "/com/zenraren/axe2/resources/graphics/icon_information.gif"; break;
			default: fname = null;
		}
		if (fname != null)
			try (InputStream in = getClass().getResourceAsStream(fname)) {
				iconImage= new Image(parent.getDisplay(),in);
			} catch (IOException e) {
				e.printStackTrace();
			}

		Composite labelIconComposite = new Composite(shell,SWT.NONE);
		Composite iconComposite = new Composite(labelIconComposite,SWT.NONE);
		// With an image, the composite repaints it at its origin. Without one, the composite is
		// disposed, and later steps use isDisposed() to tell whether an icon is shown.
		if (iconImage != null) {
			ImageData imdata = iconImage.getImageData();
			iconComposite.setBounds(0,0,imdata.height,imdata.width);
			iconComposite.addPaintListener(new PaintListener(){
				public void paintControl(PaintEvent e) {
					e.gc.drawImage(getIconImage(),0,0);
				}
			});
		} else
			iconComposite.dispose();
		Label label = new Label(labelIconComposite,SWT.LEFT|SWT.WRAP);
		// maxlen is the longest line in characters and drives the width estimate; numlines drives
		// the height.
		int maxlen = 0,numlines=0;
		String[] lines = MyString.split(text,"\n");
		numlines = lines.length;
		for (int j=0;j<numlines;j++) {
			if (lines[j].length()>maxlen) maxlen=lines[j].length();
		}
		// The font height in points serves as the per-line height estimate.
		int charheight = label.getFont().getFontData()[0].getHeight();
		label.setText(text);
		Composite buttonsComposite = new Composite(shell,SWT.NONE);
		buttons = new Button[buttonLabels.length];
		for (int i=0;i<buttonLabels.length;i++) {
			buttons[i] = new Button(buttonsComposite,SWT.PUSH);
			buttons[i].setText(buttonLabels[i]);
			if (i == defaultIndex) buttons[i].forceFocus();
		}
		GridData labelIconGridData = new GridData();
		labelIconGridData.grabExcessVerticalSpace = true;
		labelIconGridData.grabExcessHorizontalSpace = true;
		labelIconGridData.horizontalAlignment = GridData.FILL;
		labelIconGridData.verticalAlignment = GridData.FILL;
		labelIconComposite.setLayoutData(labelIconGridData);
		RowData icon_layoutData_RowData = new RowData();
		if (!iconComposite.isDisposed())
			iconComposite.setLayoutData(icon_layoutData_RowData);
		label.setLayoutData(new RowData());
		RowLayout labelIconComposite_layout_RowLayout = new RowLayout(SWT.HORIZONTAL);
		labelIconComposite_layout_RowLayout.marginWidth = 20;
		labelIconComposite.setLayout(labelIconComposite_layout_RowLayout);
		GridData buttonsCompositeGridData = new GridData();
		buttonsCompositeGridData.heightHint = 35;
		buttonsCompositeGridData.grabExcessHorizontalSpace = true;
		buttonsCompositeGridData.horizontalAlignment = GridData.CENTER;
		buttonsCompositeGridData.verticalAlignment = GridData.FILL;
		buttonsComposite.setLayoutData(buttonsCompositeGridData);
		RowLayout buttonsCompositeLayout = new RowLayout(SWT.HORIZONTAL);
		buttonsCompositeLayout.spacing=10;
		buttonsCompositeLayout.justify=true;
		buttonsComposite.setLayout(buttonsCompositeLayout);
		for (int i=0;i<buttonLabels.length;i++) {
			RowData button_rowdata = new RowData();
			button_rowdata.height=28;
			button_rowdata.width=75;
			buttons[i].setLayoutData(button_rowdata);		
		}
		
		// Each button is 75 wide plus 10 spacing, the last spacing is dropped, and 40 is margin.
		// Two buttons give 85*2-10+40 = 200.
		int widthButtons = 85*buttonLabels.length-10+40;
		// The font's average character width per character plus 80, plus the icon width and 40
		// when an icon is shown.
		GC gc = new GC(label);
		// For example, a 38-character longest line at an average width of 7 gives 38*7+80 = 346.
		int widthText = maxlen*(int)Math.ceil(gc.getFontMetrics().getAverageCharacterWidth())+80;
		gc.dispose();
		if (!iconComposite.isDisposed())
			widthText += iconComposite.getBounds().width+40;
		int shellwidth = (widthButtons > widthText) ? widthButtons : widthText;
		// Each line takes its font height plus 5. Three lines at height 9 give 42, and with an
		// icon the height is raised to at least the icon's height.
		int shellheight = numlines*(charheight+5);
		
		if (!iconComposite.isDisposed()) {
			shellheight = 
				(shellheight > iconComposite.getSize().y) ? shellheight : iconComposite.getSize().y;
		}
		shellheight += 90; // 50+28+5+5+2
		Rectangle pBounds = parent.getBounds();
		Point pSize = parent.getSize();
		Point loc = parent.toDisplay(0,pSize.y/2);
		// Centers on the parent's bounds. A parent at x 100 and width 800 with a 200-wide shell
		// gives x = 100+400-100 = 400.
		loc.x = pBounds.x+pBounds.width/2-shellwidth/2;
		loc.y = pBounds.y+pBounds.height/2-shellheight/2;
		shell.setBounds(loc.x,loc.y,shellwidth,shellheight);
		// The layout is set after the bounds, so it fills the final size.
		shell.setLayout(new GridLayout());
		shell.layout();
		for (int i=0;i<buttons.length;i++) 
			buttons[i].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					buttonPressed(e);
				}
		});
		shell.open();
		
		if (!iconComposite.isDisposed())
			iconComposite.layout();
		Display display = parent.getDisplay();
		// Blocks here, dispatching events, until buttonPressed or the close control disposes the
		// shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		// Freed here whether a button or the title bar's close control ended the dialog.
		if (iconImage != null) iconImage.dispose();
		return result;
	}
	
	/**
	 * Finds the source button by identity, and that position becomes the value open() returns.
	 */
	public void buttonPressed(SelectionEvent e) {
		Button b = (Button) e.getSource();
		for (int i=0;i<buttons.length;i++) {
			if (b == buttons[i]) {
				result = i;
			}
		}	
		// Disposing the shell ends the loop in open(), which frees the icon.
		shell.dispose();
	}
	
	/**
	 * Read by the paint listener. It is null when no icon loaded, and disposed once open()
	 * returns.
	 */
	public Image getIconImage(){
		return iconImage;
	}
	
	/**
	 * Demo: modified is true, so the first message and buttons are used, and focus 1 gives focus
	 * to "Exit anyway". The returned index is not used.
	 */
	public static void main (String[] args) {
		String message, buttons[];
		int focus, iconType;
		boolean modified = true;
		if (modified){
			message = "Are you 1sure 2you 3you 4you 5you 6you";
			buttons = new String[]{"Submit","Exit anyway"};
			focus=1;
		} else {
			message = "Are you 1sure 2you \n3you\n 4you\n 5you\n 6you 7you 8you 9you\n want to exit?";
			buttons = new String[]{"Yes","No"};
			focus=1;
		}
		iconType = MyDialog.ICON_WARNING;
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		MyDialog exitConfirmationDialog = new MyDialog(shell,message,iconType,buttons,focus);
		exitConfirmationDialog.open();
		display.dispose();
	}
}
