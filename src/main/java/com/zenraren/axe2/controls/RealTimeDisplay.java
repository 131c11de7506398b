package com.zenraren.axe2.controls;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Shows the PC's current time (HH:mm:ss) and date (dd/MM/yyyy), each after a caption, and
 * refreshes them every second. The widgets are built directly in the given parent, whose layout
 * is replaced by a two-column grid. The captions stay empty until the setters are called.
 */
public class RealTimeDisplay {
	private Label timeCaptionLabel;
	private Label timeValueLabel;
	private Label dateCaptionLabel;
	private Label dateValueLabel;
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	private Display display;

	public RealTimeDisplay(Composite parent) {
		display = parent.getDisplay();
		GridLayout gl = new GridLayout(2, false);
		gl.verticalSpacing = 2;
		parent.setLayout(gl);
		timeCaptionLabel = new Label(parent, SWT.RIGHT);
		timeValueLabel = new Label(parent, SWT.CENTER | SWT.BORDER);
		dateCaptionLabel = new Label(parent, SWT.RIGHT);
		dateValueLabel = new Label(parent, SWT.CENTER | SWT.BORDER);
		timeCaptionLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		timeValueLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dateCaptionLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		dateValueLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The values are filled before the first layout, so their width is known from the start.
		showNow();
		// Reschedules itself every second until the labels are disposed.
		Runnable timer = new Runnable() {
			public void run() {
				if (timeValueLabel.isDisposed() || dateValueLabel.isDisposed()) return;
				showNow();
				display.timerExec(1000, this);
			}
		};
		display.timerExec(1000, timer);
	}

	private void showNow() {
		Date now = new Date();
		timeValueLabel.setText(timeFormat.format(now));
		dateValueLabel.setText(dateFormat.format(now));
	}

	/**
	 * Sets the caption shown before the time. The caller lays out the parent afterwards if the new
	 * text changes its width.
	 */
	public void setTimeLabel(String label) {
		timeCaptionLabel.setText(label);
	}

	/**
	 * Sets the caption shown before the date.
	 */
	public void setDateLabel(String label) {
		dateCaptionLabel.setText(label);
	}
}
