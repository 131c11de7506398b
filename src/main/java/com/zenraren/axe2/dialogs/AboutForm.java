package com.zenraren.axe2.dialogs;

import com.zenraren.axe2.impl.Main;
import com.zenraren.axe2.resources.MessagesRepository;
import com.zenraren.utils.UIUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal "about" box: the program icon, the program name and its version, and a close button.
 * open() blocks until the box is closed.
 */
public class AboutForm {
	private Shell parent;
	private Shell shell;
	private String closeLabel;

	public AboutForm(Shell parent) {
		this.parent = parent;
	}

	public void setCloseLabel(String closeLabel) {
		this.closeLabel = closeLabel;
	}

	/**
	 * Builds the box with the texts of the current language, centres it on the screen and runs an
	 * event loop until it is closed, by the button or the window's close box. The image is
	 * disposed together with the box.
	 */
	public void open() {
		MessagesRepository rep = MessagesRepository.getInstance();
		Display display = parent.getDisplay();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(rep.getLabel("wintitle.about"));
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 15;
		gl.marginHeight = 15;
		gl.horizontalSpacing = 15;
		shell.setLayout(gl);

		final Image image = new Image(display, getClass().getResourceAsStream(
				"/com/zenraren/axe2/resources/graphics/axe.gif"));
		Label imageLabel = new Label(shell, SWT.NONE);
		imageLabel.setImage(image);
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.verticalSpan = 2;
		imageLabel.setLayoutData(gd);
		Label nameLabel = new Label(shell, SWT.LEFT);
		nameLabel.setText(rep.getLabel("wintitle.main"));
		Label versionLabel = new Label(shell, SWT.LEFT);
		versionLabel.setText(rep.getLabel("about.version") + " " + Main.VERSION);

		Button closeButton = new Button(shell, SWT.PUSH);
		closeButton.setText(closeLabel);
		GridData gd1 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd1.horizontalSpan = 2;
		gd1.widthHint = Math.max(75, closeButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		closeButton.setLayoutData(gd1);
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		shell.setDefaultButton(closeButton);

		shell.pack();
		UIUtils.centerShell(shell);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		image.dispose();
	}
}
