package com.zenraren.axe2.dialogs;

import com.zenraren.axe2.resources.MessagesRepository;
import com.zenraren.utils.UIUtils;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal form for the paths to the three external traffic applications (Winsamm, Traflog and
 * Wincom). Each path can be typed or picked with a file dialog. open() blocks until OK or Cancel
 * is pressed or the window is closed; closing counts as Cancel.
 */
public class TrafficSettingsForm {
	private Shell parent;
	private Shell shell;
	private String title;
	private String okLabel;
	private String cancelLabel;
	/**
	 * Paths shown when the form opens. Null shows an empty field.
	 */
	private String pathToWinsamm;
	private String pathToTraflog;
	private String pathToWincom;
	/**
	 * Paths read from the fields when OK is pressed. They stay null until then, and after Cancel.
	 */
	private String resultWinsamm;
	private String resultTraflog;
	private String resultWincom;
	private Text winsammText;
	private Text traflogText;
	private Text wincomText;

	public TrafficSettingsForm(Shell parent) {
		this.parent = parent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOkLabel(String okLabel) {
		this.okLabel = okLabel;
	}

	public void setCancelLabel(String cancelLabel) {
		this.cancelLabel = cancelLabel;
	}

	public void setPathToWinsamm(String path) {
		this.pathToWinsamm = path;
	}

	public void setPathToTraflog(String path) {
		this.pathToTraflog = path;
	}

	public void setPathToWincom(String path) {
		this.pathToWincom = path;
	}

	/**
	 * The edited Winsamm path after OK, or null after Cancel or before open().
	 */
	public String getPathToWinsamm() {
		return resultWinsamm;
	}

	public String getPathToTraflog() {
		return resultTraflog;
	}

	public String getPathToWincom() {
		return resultWincom;
	}

	/**
	 * Builds the form, centres it on the screen and runs an event loop until the shell is
	 * disposed. Only the OK button fills the results; any other way out leaves them null.
	 */
	public void open() {
		resultWinsamm = null;
		resultTraflog = null;
		resultWincom = null;
		MessagesRepository rep = MessagesRepository.getInstance();
		Display display = parent.getDisplay();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(title);
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = 10;
		gl.marginHeight = 10;
		shell.setLayout(gl);
		winsammText = createPathRow(rep.getLabel("menu.traffic.connect.winsamm"), pathToWinsamm);
		traflogText = createPathRow(rep.getLabel("menu.traffic.connect.traflog"), pathToTraflog);
		wincomText = createPathRow(rep.getLabel("menu.traffic.connect.wincom"), pathToWincom);

		Composite buttonsComposite = new Composite(shell, SWT.NONE);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd.horizontalSpan = 3;
		buttonsComposite.setLayoutData(gd);
		RowLayout rl = new RowLayout(SWT.HORIZONTAL);
		rl.spacing = 10;
		rl.marginTop = 10;
		buttonsComposite.setLayout(rl);
		Button okButton = new Button(buttonsComposite, SWT.PUSH);
		okButton.setText(okLabel);
		Button cancelButton = new Button(buttonsComposite, SWT.PUSH);
		cancelButton.setText(cancelLabel);
		// Both buttons get the same width, at least 75 pixels.
		int width = Math.max(75, Math.max(okButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x,
				cancelButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x));
		okButton.setLayoutData(new RowData(width, SWT.DEFAULT));
		cancelButton.setLayoutData(new RowData(width, SWT.DEFAULT));
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				resultWinsamm = winsammText.getText();
				resultTraflog = traflogText.getText();
				resultWincom = wincomText.getText();
				shell.dispose();
			}
		});
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		shell.setDefaultButton(okButton);

		shell.pack();
		UIUtils.centerShell(shell);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}

	/**
	 * Adds one row: caption, path field and a "..." button that lets the user pick the file. The
	 * file dialog starts in the folder of the path currently in the field.
	 */
	private Text createPathRow(String caption, String path) {
		Label label = new Label(shell, SWT.NONE);
		label.setText(caption);
		final Text text = new Text(shell, SWT.SINGLE | SWT.BORDER);
		if (path != null) text.setText(path);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 300;
		text.setLayoutData(gd);
		Button browseButton = new Button(shell, SWT.PUSH);
		browseButton.setText("...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(shell, SWT.OPEN);
				String current = text.getText();
				if (current.length() > 0) {
					File file = new File(current);
					if (file.getParent() != null) fd.setFilterPath(file.getParent());
					fd.setFileName(file.getName());
				}
				// A null result means the file dialog was cancelled; the field is left as it is.
				String selected = fd.open();
				if (selected != null) text.setText(selected);
			}
		});
		return text;
	}
}
