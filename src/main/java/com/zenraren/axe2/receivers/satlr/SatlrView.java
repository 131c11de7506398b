/*
 * Builds an SWT settings form for one receiver and keeps it in step with an IParameterRepository
 * in both directions. createContent makes the widgets, lays them out in grouped panels on a
 * FormLayout, attaches listeners and fills a two-way map between each bound widget and a parameter
 * name. User edits go through checkboxChanged, textChanged or comboChanged, which look up the name
 * and call setParameter. Repository notifications come back through parameterChanged and
 * parameterStateChanged, which look up the widget and update its value, enabled state or
 * visibility. createContent must run before setLabels and before any notification, because both
 * rely on the widget fields and the map it sets up.
 */
package com.zenraren.axe2.receivers.satlr;

import com.zenraren.axe2.commands.impl.DiscardCommand;
import com.zenraren.axe2.commands.impl.ResetCommand;
import com.zenraren.axe2.commands.impl.SubmitCommand;
import com.zenraren.axe2.controls.HandshakesTable;
import com.zenraren.axe2.controls.PopupTable;
import com.zenraren.axe2.controls.PopupTableEntryList;
import com.zenraren.axe2.parameters.IParameterRepository;
import com.zenraren.axe2.parameters.ParameterEvent;
import com.zenraren.axe2.parameters.ParameterStateChangeEvent;
import com.zenraren.axe2.resources.MessagesRepository;
import com.zenraren.axe2.views.AbstractSettingsView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The settings view of the SATLR receiver.
 *
 * @see com.zenraren.axe2.receivers.satlr.SatlrReceiverModel
 */
public class SatlrView extends AbstractSettingsView {

	/**
	 * Repository that every GUI edit is written to and that sends value and state notifications
	 * back. It is given once in the constructor, and this view registers with it only at the end
	 * of createContent.
	 */
	private IParameterRepository settings;

	// ********** Widgets ********** 
	private Group			infoGroup;
		/**
		 * Shows a picture loaded as a classpath resource in createContent. A dispose listener on
		 * this label disposes of the Image.
		 */
		private Label			infoPictureLabel;
		private Label			infoRecvrLabel;
		/**
		 * Bound to the "receiver" parameter. No listener is attached, so it only shows values
		 * pushed from the model.
		 */
		private Label			infoRecvrValueLabel;
		private Label			infoFirmwareLabel;
		private Label			infoFirmwareValueLabel;
	private Group			controlGroup;
		/**
		 * Created disabled in createContent and not bound to any parameter name.
		 */
		private Button			controlUpdateButton;
		private Button			controlResetButton;
	private Group			recvridGroup;
		private Composite		recvridComposite;
		private Label			recvridRecvNumLabel;
		/**
		 * Holds one hex digit and is bound to "idR1". Key, focus and mouse listeners keep it to a
		 * single upper-case character, which each accepted keystroke replaces.
		 */
		private Text			recvridRecvNum1Text;
		private Label			recvridLine1NumLabel;
		private Text			recvridLine1Num1Text;
		private Label			recvridLine2NumLabel;
		private Text			recvridLine2Num1Text;
	private Group			outfmtGroup;
		private Composite		outfmtFmtsComposite;
			/**
			 * The three format radios share outfmtFmtsComposite as their parent, so SWT treats
			 * them as one exclusive group. Each is bound to its own Boolean parameter: mcdi, sg or
			 * ademco.
			 */
			private Button			outfmtMcdiRadio;
			private Button			outfmtSgRadio;
			private Button			outfmtAmcoRadio;
		private Group			outfmtDateTimeGroup;
			private Button			outfmtSendDateCheck;
			private Button			outfmtSendYearCheck;
	private Group			outfmtoptsGroup;
		private Button			outfmtoptsSescoaCheck;
		private Button			outfmtopts3x2Check;
		private Button			outfmtoptsClearZerosCheck;
		private Button			outfmtoptsCompressExtCheck;
	private Group			recvroptsGroup;
		private Button			recvroptsSendHbCheck;
		private Button			recvroptsActiveBuzzerCheck;
		private Button			recvroptsHsDelayCheck;
	private Group			cidGroup;
		private Button			cidPcCheck;
		private Button			cidPrinterCheck;
		private Button			cidAllCheck;
	private Group			hsGroup;
		private Label			hsLabel;
		/**
		 * Read-only, so its value always comes from the fixed item list. Its selected item text is
		 * bound to "startHandshake".
		 */
		private Combo			hsCombo;
	private Group			miscGroup;
		private Label			miscListenInLabel;
		/**
		 * Offers "-" followed by the 16 hex digits, 17 items in all.
		 */
		private Combo			miscListenInCombo;
		private Label			miscAckDelayLabel;
		private Combo			miscAckDelayCombo;
		private Label			miscRingNumLabel;
		private Combo			miscRingNumCombo;
	private Composite		buttonsComposite;
		private Button			buttonsSubmitButton;
		private Button			buttonsDiscardButton;



	// This maps between the entities in the Model (a.ka. repository)
	// and the widgets managing them.
	private BidirectionalHashMap widgets;



	/**
	 * Stores the repository only. No widget exists and no listener is registered until
	 * createContent is called with a parent.
	 */
	public SatlrView(IParameterRepository settings) {
		this.settings = settings;
	}




	/**
	 * Builds every widget under pane in a fixed order: creation, colors and picture, text limits
	 * and combo items, FormData for each panel, inner layouts, listeners, the widget map, the
	 * command buttons, and finally registration with the repository. Every widget is created
	 * before any FormAttachment refers to a sibling, because an attachment needs the control it
	 * points at.
	 */
	public void createContent(Composite pane) {
		pane.setLayout(new FormLayout());


		/**
		 * Widget creation  
		 */
		infoGroup = new Group(pane, SWT.NONE);
		infoPictureLabel = new Label(infoGroup, SWT.BORDER);
		infoRecvrLabel = new Label(infoGroup, SWT.RIGHT);
		infoRecvrValueLabel = new Label(infoGroup, SWT.CENTER | SWT.BORDER);
		infoFirmwareLabel = new Label(infoGroup, SWT.RIGHT);
		infoFirmwareValueLabel = new Label(infoGroup, SWT.CENTER | SWT.BORDER);

		controlGroup = new Group(pane, SWT.NONE);
		controlResetButton = new Button(controlGroup, SWT.PUSH);
		// Created after the reset button, so in the group's one-column grid the reset button sits
		// above this one.
		controlUpdateButton = new Button(controlGroup, SWT.PUSH);

		recvridGroup = new Group(pane, SWT.NONE);
		recvridComposite = new Composite(recvridGroup, SWT.NONE);

		recvridRecvNumLabel = new Label(recvridComposite, SWT.CENTER);
		recvridRecvNum1Text = new Text(recvridComposite, SWT.CENTER);

		recvridLine1NumLabel = new Label(recvridComposite, SWT.CENTER);
		recvridLine1Num1Text = new Text(recvridComposite, SWT.CENTER);

		recvridLine2NumLabel = new Label(recvridComposite, SWT.CENTER);
		recvridLine2Num1Text = new Text(recvridComposite, SWT.CENTER);

		outfmtGroup = new Group(pane, SWT.NONE);
		outfmtFmtsComposite = new Composite(outfmtGroup, SWT.NONE);
		outfmtMcdiRadio = new Button(outfmtFmtsComposite, SWT.RADIO);
		outfmtSgRadio = new Button(outfmtFmtsComposite, SWT.RADIO);
		outfmtAmcoRadio = new Button(outfmtFmtsComposite, SWT.RADIO);
		outfmtDateTimeGroup = new Group(outfmtGroup, SWT.NONE);
		outfmtSendDateCheck = new Button(outfmtDateTimeGroup, SWT.CHECK);
		outfmtSendYearCheck = new Button(outfmtDateTimeGroup, SWT.CHECK);

		outfmtoptsGroup = new Group(pane, SWT.NONE);
		outfmtoptsSescoaCheck = new Button(outfmtoptsGroup, SWT.CHECK);
		outfmtopts3x2Check = new Button(outfmtoptsGroup, SWT.CHECK);
		outfmtoptsClearZerosCheck = new Button(outfmtoptsGroup, SWT.CHECK);
		outfmtoptsCompressExtCheck = new Button(outfmtoptsGroup, SWT.CHECK);

		recvroptsGroup = new Group(pane, SWT.NONE);
		recvroptsSendHbCheck = new Button(recvroptsGroup, SWT.CHECK);
		recvroptsActiveBuzzerCheck = new Button(recvroptsGroup, SWT.CHECK);
		recvroptsHsDelayCheck = new Button(recvroptsGroup, SWT.CHECK);

		cidGroup = new Group(pane, SWT.NONE);
		cidPcCheck = new Button(cidGroup, SWT.CHECK);
		cidPrinterCheck = new Button(cidGroup, SWT.CHECK);
		cidAllCheck = new Button(cidGroup, SWT.CHECK);

		hsGroup = new Group(pane, SWT.NONE);
		hsLabel = new Label(hsGroup, SWT.CENTER);
		hsCombo = new Combo(hsGroup, SWT.DROP_DOWN | SWT.READ_ONLY);

		miscGroup = new Group(pane, SWT.NONE);
		miscListenInLabel = new Label(miscGroup, SWT.CENTER);
		miscListenInCombo = new Combo(miscGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		miscAckDelayLabel = new Label(miscGroup, SWT.CENTER);
		miscAckDelayCombo = new Combo(miscGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		miscRingNumLabel = new Label(miscGroup, SWT.CENTER);
		miscRingNumCombo = new Combo(miscGroup, SWT.DROP_DOWN | SWT.READ_ONLY);

		buttonsComposite = new Composite(pane, SWT.NONE);
		buttonsDiscardButton = new Button(buttonsComposite, SWT.PUSH);
		// Discard is created before submit, so in the two-column button grid it takes the left
		// cell.
		buttonsSubmitButton = new Button(buttonsComposite, SWT.PUSH);


		Display display = pane.getDisplay();
		// titleColor is used for every group caption and valueColor for the two read-only value
		// labels.
		Color titleColor = new Color(display, 128,0,0);
		Color backgroundColor = new Color(display, 255,255,255);
		Color valueColor = new Color(display, 0,64,128);
		infoGroup.setForeground(titleColor);
		// try-with-resources closes the stream once the Image has been decoded. An IOException,
		// which here can come from closing the stream, is only printed, and building the form goes
		// on.
		try (InputStream in = getClass().getResourceAsStream("/com/zenraren/axe2/resources/graphics/decrypta1_satlr.jpg")) {
			infoPictureLabel.setImage(new Image(display, in));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The picture is freed with the form.
		infoPictureLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				infoPictureLabel.getImage().dispose();
			}
		});
		infoRecvrValueLabel.setForeground(valueColor);
		infoFirmwareValueLabel.setForeground(valueColor);
		controlGroup.setForeground(titleColor);
		recvridGroup.setForeground(titleColor);
		outfmtGroup.setForeground(titleColor);
		outfmtoptsGroup.setForeground(titleColor);
		recvroptsGroup.setForeground(titleColor);
		cidGroup.setForeground(titleColor);
		hsGroup.setForeground(titleColor);
		miscGroup.setForeground(titleColor);
		controlUpdateButton.setEnabled(false);


		// Limit text length
		recvridRecvNum1Text.setTextLimit(1);
		// Together with the limit on the receiver field above, each id field holds one character.
		// The key listener below also rewrites the whole text on every accepted key.
		recvridLine1Num1Text.setTextLimit(1);
		recvridLine2Num1Text.setTextLimit(1);

		// Initialize the combo boxes
		hsCombo.setItems(new String[]{"1400 Hz", "SIA", "Contact ID", "2300 Hz", "Stratel", "Telim", "Robofon", "SERIEE/CESA" });
		// These item strings are the values exchanged with the repository. comboChanged sends the
		// chosen string, and setWidget selects by that same string, so a model value must match an
		// item exactly: "A" for listen-in, not "a" or "10".
		miscListenInCombo.setItems(new String[]{"-", "0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F" });
		miscAckDelayCombo.setItems(new String[]{"0","1","2","3","4","5","6","7","8","9" });
		miscRingNumCombo.setItems(new String[]{"1","2","3","4","5" });

		/**
		 * Layout Manager configuration
		 */
		FormData formData;
		GridData gridData;
		RowData rowData;



		// ******************** First row ********************

		formData = new FormData();
		// FormAttachment(control, offset) on the right side pins this edge to the left edge of
		// controlGroup, 10 px short of it. FormAttachment(0, 10) means 0% of the parent plus 10
		// px. The info panel therefore fills the top row from the left margin up to the control
		// panel.
		formData.right = new FormAttachment(controlGroup, -10);
		formData.top = new FormAttachment(0, 10);
		formData.left = new FormAttachment(0, 10);
		infoGroup.setLayoutData(formData);

		gridData = new GridData();
		// In the three-column grid set on infoGroup below, the picture fills column 1 of both
		// rows. The receiver label and value fill columns 2 and 3 of row 1, and the firmware label
		// and value fill columns 2 and 3 of row 2.
		gridData.verticalSpan = 2;
		gridData.heightHint = 45;
		gridData.widthHint = 150;
		infoPictureLabel.setLayoutData(gridData);

		gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		gridData.widthHint = 70;
		infoRecvrLabel.setLayoutData(gridData);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		infoRecvrValueLabel.setLayoutData(gridData);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		infoFirmwareLabel.setLayoutData(gridData);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		infoFirmwareValueLabel.setLayoutData(gridData);


		formData = new FormData();
		// FormAttachment(100, -10) puts the right edge at 100% of the parent width minus 10 px,
		// for example at 790 px in an 800 px pane. outfmtoptsGroup starts 10 px below infoGroup,
		// and this bottom ends 10 px above that, so the control panel ends level with the bottom
		// of the info panel.
		formData.right = new FormAttachment(100, -10);
		formData.top = new FormAttachment(0, 10);
		formData.left = new FormAttachment(outfmtGroup, 10);
		formData.bottom = new FormAttachment(outfmtoptsGroup, -10);
		controlGroup.setLayoutData(formData);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		controlResetButton.setLayoutData(gridData);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		controlUpdateButton.setLayoutData(gridData);


		// ******************** Second row ********************

		formData = new FormData();
		// Left panel of the second row. It has no right attachment, so its width comes from its
		// content, and outfmtGroup is placed 10 px to its right.
		formData.top = new FormAttachment(infoGroup, 10);
		formData.left = new FormAttachment(0, 10);
		formData.bottom = new FormAttachment(miscGroup, -10);
		recvridGroup.setLayoutData(formData);

		gridData = new GridData(GridData.FILL_BOTH);
		recvridComposite.setLayoutData(gridData);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		recvridRecvNumLabel.setLayoutData(gridData);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		recvridLine1NumLabel.setLayoutData(gridData);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		recvridLine2NumLabel.setLayoutData(gridData);

		gridData = new GridData();
		// A 7 px width hint matches the one-character limit set on these fields.
		gridData.widthHint = 7;
		recvridRecvNum1Text.setLayoutData(gridData);

		gridData = new GridData();
		gridData.widthHint = 7;
		recvridLine1Num1Text.setLayoutData(gridData);

		gridData = new GridData();
		gridData.widthHint = 7;
		recvridLine2Num1Text.setLayoutData(gridData);



		// ******************** Second row ********************

		formData = new FormData();
		// The output format panel sits between the id panel and the output options panel, and its
		// left and right edges follow both neighbours with 10 px gaps.
		formData.right = new FormAttachment(outfmtoptsGroup, -10);
		formData.top = new FormAttachment(infoGroup, 10);
		formData.left = new FormAttachment(recvridGroup, 10);
		formData.bottom = new FormAttachment(miscGroup, -10);
		outfmtGroup.setLayoutData(formData);

		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 1;
		outfmtFmtsComposite.setLayoutData(gridData);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		outfmtDateTimeGroup.setLayoutData(gridData);

		gridData = new GridData(GridData.FILL_VERTICAL);
		outfmtSendDateCheck.setLayoutData(gridData);

		gridData = new GridData(GridData.FILL_VERTICAL);
		outfmtSendYearCheck.setLayoutData(gridData);


		formData = new FormData();
		// Only the right and top edges are attached, so FormLayout gives this panel its preferred
		// size and derives its left edge from its width. outfmtGroup, controlGroup and miscGroup
		// take their positions from its edges.
		formData.right = new FormAttachment(100, -10);
		formData.top = new FormAttachment(infoGroup, 10);
		outfmtoptsGroup.setLayoutData(formData);

		rowData = new RowData();
		outfmtoptsSescoaCheck.setLayoutData(rowData);
		rowData = new RowData();
		outfmtopts3x2Check.setLayoutData(rowData);
		rowData = new RowData();
		outfmtoptsClearZerosCheck.setLayoutData(rowData);
		rowData = new RowData();
		outfmtoptsCompressExtCheck.setLayoutData(rowData);


		// ******************** Third row ********************

		formData = new FormData();
		// Attaching the right side to outfmtGroup ends this panel 10 px before the output format
		// panel's left edge. That is the same place the id panel above ends, so the two line up.
		formData.right = new FormAttachment(outfmtGroup, -10);
		formData.top = new FormAttachment(recvridGroup, 10);
		formData.left = new FormAttachment(0, 10);
		// A bottom attachment to a control means that control's top, so each third-row panel ends
		// 10 px above the button bar.
		formData.bottom = new FormAttachment(buttonsComposite, -10);
		recvroptsGroup.setLayoutData(formData);

		rowData = new RowData();
		recvroptsSendHbCheck.setLayoutData(rowData);
		rowData = new RowData();
		recvroptsActiveBuzzerCheck.setLayoutData(rowData);
		rowData = new RowData();
		recvroptsHsDelayCheck.setLayoutData(rowData);



		formData = new FormData();
		// The caller-ID and handshake panels start 10 px below the output format panel and sit
		// side by side to the right of the receiver options panel.
		formData.top = new FormAttachment(outfmtGroup, 10);
		formData.left = new FormAttachment(recvroptsGroup, 10);
		formData.bottom = new FormAttachment(buttonsComposite, -10);
		cidGroup.setLayoutData(formData);

		formData = new FormData();
		formData.right = new FormAttachment(miscGroup, -10);
		formData.top = new FormAttachment(outfmtGroup, 10);
		formData.left = new FormAttachment(cidGroup, 10);
		formData.bottom = new FormAttachment(buttonsComposite, -10);
		hsGroup.setLayoutData(formData);


		formData = new FormData();
		formData.right = new FormAttachment(100, -10);
		// The misc panel hangs below the output options panel and stretches from the output format
		// panel's right edge to the right margin.
		formData.top = new FormAttachment(outfmtoptsGroup, 10);
		formData.left = new FormAttachment(outfmtGroup, 10);
		miscGroup.setLayoutData(formData);

		formData = new FormData();
		formData.right = new FormAttachment(100, -10);
		formData.top = new FormAttachment(miscGroup, 10);
		formData.left = new FormAttachment(hsGroup, 10);
		// The button bar is the only panel pinned to the pane's bottom. Its top follows miscGroup,
		// so extra window height goes into the bar, where the buttons are aligned to the bottom.
		formData.bottom = new FormAttachment(100, -10);
		buttonsComposite.setLayoutData(formData);

		// The GRAB flags let the discard button's cell take all spare space in the two-column
		// grid. With END alignment, both buttons end up in the bottom-right corner, discard to the
		// left of submit.
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_END | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		buttonsDiscardButton.setLayoutData(gridData);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_END);
		buttonsSubmitButton.setLayoutData(gridData);


		GridLayout layout;

		layout = new GridLayout();
		layout.verticalSpacing = 2;
		// Three columns match picture, caption and value in each row, and a vertical spacing of 2
		// keeps the two rows close together.
		layout.numColumns = 3;
		infoGroup.setLayout(layout);

		layout = new GridLayout();
		controlGroup.setLayout(layout);

		layout = new GridLayout();
		layout.marginHeight = 7;
		layout.verticalSpacing = 5;
		layout.marginWidth = 5;
		recvridGroup.setLayout(layout);

		layout = new GridLayout();
		layout.marginHeight = 10;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 1;
		layout.numColumns = 2;
		recvridComposite.setLayout(layout);


		layout = new GridLayout();
		layout.verticalSpacing = 0;
		layout.marginHeight = 5;
		layout.makeColumnsEqualWidth = false;
		layout.numColumns = 2;
		outfmtGroup.setLayout(layout);

		// The formats composite fills its cell vertically and grabs spare space in both
		// directions. The date/time group beside it grabs only vertical space, so it keeps its
		// preferred width.
		gridData = new GridData(GridData.VERTICAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		outfmtFmtsComposite.setLayoutData(gridData);
		RowLayout rowLayout = new RowLayout();
		rowLayout.spacing = 10;
		rowLayout.marginHeight = 5;
		rowLayout.marginWidth = 10;
		// A vertical RowLayout with fill and justify stacks the three radios in one column, gives
		// them equal width and spreads them over the available height.
		rowLayout.type = SWT.VERTICAL;
		rowLayout.fill = true;
		rowLayout.justify = true;
		outfmtFmtsComposite.setLayout(rowLayout);

		gridData = new GridData(GridData.VERTICAL_ALIGN_FILL);
		gridData.grabExcessVerticalSpace = true;
		outfmtDateTimeGroup.setLayoutData(gridData);
		layout = new GridLayout();
		layout.marginHeight = 2;
		layout.horizontalSpacing = 2;
		layout.numColumns = 1;
		outfmtDateTimeGroup.setLayout(layout);


		rowLayout = new RowLayout();
		rowLayout.type = SWT.VERTICAL;
		rowLayout.spacing = 5;
		rowLayout.marginHeight = 5;
		rowLayout.pack = true;
		rowLayout.fill = true;
		// With wrap false, the four option checkboxes stay in a single column even when the panel
		// is shorter than they need.
		rowLayout.wrap = false;
		rowLayout.justify = true;
		outfmtoptsGroup.setLayout(rowLayout);


		rowLayout = new RowLayout();
		rowLayout.spacing = 2;
		rowLayout.marginHeight = 5;
		rowLayout.type = SWT.VERTICAL;
		// With fill false, each checkbox keeps its own preferred width instead of taking the
		// widest one's.
		rowLayout.fill = false;
		rowLayout.justify = true;
		recvroptsGroup.setLayout(rowLayout);

		rowLayout = new RowLayout();
		rowLayout.spacing = 2;
		rowLayout.marginHeight = 5;
		rowLayout.type = SWT.VERTICAL;
		rowLayout.fill = false;
		rowLayout.justify = true;
		cidGroup.setLayout(rowLayout);


		gridData = new GridData(GridData.FILL_BOTH);
		hsLabel.setLayoutData(gridData);
		gridData = new GridData(GridData.FILL_BOTH);
		hsCombo.setLayoutData(gridData);

		layout = new GridLayout();
		layout.marginHeight = 15;
		layout.marginWidth = 15;
		// hsGroup uses the default single column, so its label sits above the combo, with 15 px
		// margins on every side.
		hsGroup.setLayout(layout);


		layout = new GridLayout();
		layout.marginWidth = 13;
		// Two columns pair each misc label with its combo, giving three rows: listen-in, ack delay
		// and ring count.
		layout.numColumns = 2;
		miscGroup.setLayout(layout);


		layout = new GridLayout();
		layout.horizontalSpacing = 10;
		layout.numColumns = 2;
		buttonsComposite.setLayout(layout);



		// Ponemos el layout al grupo superior, para que al redimensionar la ventana se redimensionen los
		// componentes.
		pane.setLayout(new FormLayout());



		// ---------------------------------------- Create listeners ----------------------------------------



		SelectionListener checkboxListener = new SelectionAdapter() {
			// The Button comes from the event source, so this one handler serves all fifteen
			// radios and checkboxes wired below.
			public void widgetSelected(SelectionEvent e) {
				checkboxChanged((Button) e.getSource());
			}
		};

		KeyListener keyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				Text text = (Text) e.getSource();
				// For keys that produce no character, such as arrows or Shift, e.character is
				// '\0'. That string is not in the hex list, so those keys are dropped.
				// Upper-casing turns "a" into "A", so typing a stores "A".
				String keyString = String.valueOf(e.character).toUpperCase();
				if ("0123456789ABCDEF".indexOf(keyString)!=-1) {
					// Replaces the whole text instead of inserting, then pushes the value to the
					// repository at once. Typing 'c' over "5" yields "C" and setParameter(name,
					// "C", true).
					text.setText(String.valueOf(keyString));
					textChanged(text);
				}
				// Every key is cancelled, accepted or not, which stops SWT from inserting the raw
				// character on top of the text set above. It also means Backspace and Delete
				// cannot empty the field.
				e.doit = false;
			}
		};

		SelectionListener comboListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A selection event on a read-only combo means an item is selected, and
				// comboChanged reads that item by its index.
				comboChanged((Combo) e.getSource());
			}
		};

		// Focus listener for selecting the content of the textbox
		FocusListener focusListener = new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				Text t = (Text) e.getSource();
				// Selecting the single character means the next key visibly replaces it, which
				// matches the way the key listener overwrites the text.
				t.setSelection(0,1);
			}
		};

		// Key listener for navigating
		KeyListener keyNavListener = new KeyAdapter() {
			// A hex digit typed on an id field moves focus to the next control; other keys, such
			// as Shift, arrows or Backspace, leave it there. SWT notifies listeners in the order
			// they were added. The hex filter is added first, so the new value is stored before
			// focus leaves the field.
			public void keyPressed(KeyEvent e) {
				Text t = (Text) e.getSource();
				// Character.toUpperCase with indexOf(int) tests the same hex digits as the filter
				// listener, so focus moves on only after a value was stored.
				if ("0123456789ABCDEF".indexOf(Character.toUpperCase(e.character)) != -1)
					t.traverse(SWT.TRAVERSE_TAB_NEXT);
			}
		};

		// Mouse listener for selecting
		MouseListener mouseListener = new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				Text t = (Text) e.getSource();
				// Doing this on mouse down means a click also selects the digit, not only focus
				// gained by keyboard.
				t.setSelection(0,1);
			}
		};


		// ---------------------------------------- Connect widgets to listeners ----------------------------------------

		outfmtMcdiRadio.addSelectionListener(checkboxListener);
		// The radios share the checkbox listener. SWT sends a selection event to the radio being
		// unchecked as well as to the one being checked, so switching formats writes false for the
		// old format's parameter and true for the new one's.
		outfmtSgRadio.addSelectionListener(checkboxListener);
		outfmtAmcoRadio.addSelectionListener(checkboxListener);
		outfmtSendDateCheck.addSelectionListener(checkboxListener);
		outfmtSendYearCheck.addSelectionListener(checkboxListener);
		outfmtopts3x2Check.addSelectionListener(checkboxListener);
		outfmtoptsClearZerosCheck.addSelectionListener(checkboxListener);
		outfmtoptsCompressExtCheck.addSelectionListener(checkboxListener);
		outfmtoptsSescoaCheck.addSelectionListener(checkboxListener);

		recvroptsSendHbCheck.addSelectionListener(checkboxListener);
		recvroptsHsDelayCheck.addSelectionListener(checkboxListener);
		recvroptsActiveBuzzerCheck.addSelectionListener(checkboxListener);

		cidPcCheck.addSelectionListener(checkboxListener);
		cidPrinterCheck.addSelectionListener(checkboxListener);
		cidAllCheck.addSelectionListener(checkboxListener);

		// Combo selections are reported to the repository as item text, not as an index.
		miscAckDelayCombo.addSelectionListener(comboListener);
		miscListenInCombo.addSelectionListener(comboListener);
		miscRingNumCombo.addSelectionListener(comboListener);

		// Only hex digits are accepted in the id fields
		recvridLine1Num1Text.addKeyListener(keyListener);
		recvridLine2Num1Text.addKeyListener(keyListener);
		recvridRecvNum1Text.addKeyListener(keyListener);

		hsCombo.addSelectionListener(comboListener);

		// Connect every id Text widget to the navigation and selection listeners
		Text[] recvridTexts = new Text[]{recvridLine1Num1Text, recvridLine2Num1Text, recvridRecvNum1Text};
		for(int i=0;i<recvridTexts.length;i++) {
			recvridTexts[i].addKeyListener(keyNavListener);
			recvridTexts[i].addFocusListener(focusListener);
			recvridTexts[i].addMouseListener(mouseListener);
		}



		/**
		 * This table maps between Widgets and Parameters names.
		 */
		widgets = new BidirectionalHashMap();
		// Each widget is stored under its parameter name, and each name under its widget, in one
		// map. The same table serves GUI-to-model lookups in the change handlers and model-to-GUI
		// lookups in parameterChanged and parameterStateChanged. Names must be unique: a name put
		// twice would point only at the second widget.
		widgets.put(infoRecvrValueLabel, "receiver");
		widgets.put(infoFirmwareValueLabel, "firmware");
		widgets.put(outfmtMcdiRadio, "mcdi");
		widgets.put(outfmtSgRadio, "sg");
		widgets.put(outfmtAmcoRadio, "ademco");
		widgets.put(outfmtSendDateCheck, "sendDate");
		widgets.put(outfmtSendYearCheck, "sendYear");
		widgets.put(outfmtopts3x2Check, "3x2");
		widgets.put(outfmtoptsClearZerosCheck, "clearZero");
		widgets.put(outfmtoptsCompressExtCheck, "compressExt");
		widgets.put(outfmtoptsSescoaCheck, "sescoa");
		widgets.put(recvroptsSendHbCheck, "hb");
		widgets.put(recvroptsHsDelayCheck, "hsdelay");
		widgets.put(recvroptsActiveBuzzerCheck, "activeBuzzer");
		widgets.put(cidPcCheck, "cidPc");
		widgets.put(cidPrinterCheck, "cidPrn");
		widgets.put(cidAllCheck, "cidAll");
		widgets.put(hsCombo, "startHandshake");
		widgets.put(miscAckDelayCombo, "ackDelay");
		widgets.put(miscListenInCombo, "listenIn");
		widgets.put(miscRingNumCombo, "ringNum");
		widgets.put(recvridLine1Num1Text, "idL11");
		widgets.put(recvridLine2Num1Text, "idL21");
		widgets.put(recvridRecvNum1Text, "idR1");


		// ********************  Submit/Discard/Reset ********************

		buttonsSubmitButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The command is fetched through getInstance() on every click rather than held in
				// a field.
				SubmitCommand.getInstance().execute();
			}
		});

		buttonsDiscardButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DiscardCommand.getInstance().execute();
			}
		});

		controlResetButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ResetCommand.getInstance().execute();
			}
		});


		// Registration comes last so the widget map exists before the first notification arrives.
		settings.addParameterListener(this);

	} // createContent( pane )





	// ===================================================================================================
	// *********************************  Update from GUI to Model  ********************************
	// ===================================================================================================

	final void checkboxChanged(Button checkbox) {
		// Looks up the parameter name by widget. The Boolean reflects the state after the click,
		// so ticking the 3x2 box sends ("3x2", TRUE).
		String parameter = (String) widgets.get(checkbox);
		Object newValue = new Boolean(checkbox.getSelection());
		settings.setParameter(parameter, newValue, true);
	}

	final void textChanged(Text text) {
		// Called by the key listener after it has set the single digit, so getText() returns just
		// that one character.
		String parameter = (String) widgets.get(text);
		Object newValue = text.getText();
		settings.setParameter(parameter, newValue, true);
	}

	final void comboChanged(Combo combo) {
		String parameter = (String) widgets.get(combo);
		// Sends the item text, not the index. Choosing the fourth hsCombo entry (index 3) sends
		// "2300 Hz" under "startHandshake".
		Object newValue = new String(combo.getItem(combo.getSelectionIndex()));
		settings.setParameter(parameter, newValue, true);
	}

	private void hsTableChanged(HandshakesTable table) {
		// Follows the same pattern as the other change handlers, with the table's index array as
		// the value. The table must have been put in widgets, or the name passed to setParameter
		// is null.
		String parameter = (String) widgets.get(table);
		Object newValue = table.getIndices();
		settings.setParameter(parameter, newValue, true);
	}

	private void codesTableChanged(PopupTable table) {
		// Sends the table's whole entry list as the value, under the name the table is mapped to
		// in widgets.
		String parameter = (String) widgets.get(table);
		Object newValue = table.getEntries();
		settings.setParameter(parameter, newValue, true);
	}



	// ===================================================================================================
	// *********************************  Update from Model to GUI  ********************************
	// ===================================================================================================

	public void parameterChanged(ParameterEvent evt) {
		// The name selects the widget through the two-way map. A name with no widget yields null,
		// which setWidget ignores because null passes no instanceof test.
		String parameter = evt.parameterName;
		Object value = evt.parameterValue;
		// Every notified name is echoed to standard output before the widget is updated.
		System.out.println("Repository notifies of param change: " + parameter);
		Object widget = widgets.get(parameter);
		setWidget(widget, value);
	}

	/**
	 * Dispatches on the widget's runtime type and casts value to what that widget shows: Boolean
	 * for Button, String for Text, Combo and Label, byte[] for HandshakesTable,
	 * PopupTableEntryList for PopupTable. A value of any other type throws ClassCastException. SWT
	 * sends no Selection or key events for these programmatic changes, so a model update is not
	 * written back through the change handlers. Selecting a radio this way does not clear its
	 * siblings, so each format parameter needs its own notification.
	 */
	private void setWidget(Object widget, Object value) {
		if (widget instanceof Button) {
			((Button) widget).setSelection(((Boolean) value).booleanValue());
		}
		else if (widget instanceof Text) {
			((Text) widget).setText((String) value);
		}
		else if (widget instanceof Combo) {
			String v = (String) value;
			Combo c = (Combo) widget;
			// indexOf returns -1 for a string that is not among the items, and Combo.select
			// ignores out-of-range indices, so an unknown value keeps the previous selection. "7"
			// on the ring combo (items "1" to "5") changes nothing, while "3" selects index 2.
			c.select(c.indexOf(v));
		}
		else if (widget instanceof Label) {
			((Label) widget).setText((String) value);
		}
		else if (widget instanceof HandshakesTable) {
			HandshakesTable table = (HandshakesTable) widget;
			// The cursor index is saved before setItems and restored after it, so refreshing the
			// items leaves the user's cursor where it was.
			int prevIndex = table.getCursorSelectionIndex();
			table.setItems((byte[]) value);
			table.setCursorSelectionIndex(prevIndex);
		}
		else if (widget instanceof PopupTable) {
			PopupTable table = (PopupTable) widget;
			table.setEntries((PopupTableEntryList) value);
		}
	}


	/**
	 * Assign texts to every element in the GUI.
	 * This requires access to a MessagesRepository instance
	 */
	protected void setLabels() {
		// Every text comes from the shared MessagesRepository by key. All widget fields are
		// assigned in createContent, so this must run after it. Most keys share the "expdec2."
		// prefix, but the handshake label uses its own key.
		MessagesRepository res = MessagesRepository.getInstance();
		infoGroup.setText(res.getLabel("expdec2.infoGroup"));
		infoGroup.setToolTipText(res.getLabel("expdec2.infoGroup.ttip"));
		infoRecvrLabel.setText(res.getLabel("expdec2.infoRecvrLabel"));
		infoFirmwareLabel.setText(res.getLabel("expdec2.infoFirmwareLabel"));

		controlGroup.setText(res.getLabel("expdec2.controlGroup"));
		controlResetButton.setText(res.getLabel("expdec2.controlResetButton"));
		controlResetButton.setToolTipText(res.getLabel("expdec2.controlResetButton.ttip"));
		controlUpdateButton.setText(res.getLabel("expdec2.controlUpdateButton"));
		controlUpdateButton.setToolTipText(res.getLabel("expdec2.controlUpdateButton.ttip"));

		recvridGroup.setText(res.getLabel("expdec2.recvridGroup"));
		recvridGroup.setToolTipText(res.getLabel("expdec2.recvridGroup.ttip"));
		recvridRecvNumLabel.setText(res.getLabel("expdec2.recvridRecvNumLabel"));
		recvridLine1NumLabel.setText(res.getLabel("expdec2.recvridLine1NumLabel"));
		recvridLine2NumLabel.setText(res.getLabel("expdec2.recvridLine2NumLabel"));

		outfmtGroup.setText(res.getLabel("expdec2.outfmtGroup"));
		outfmtGroup.setToolTipText(res.getLabel("expdec2.outfmtGroup.ttip"));
		outfmtMcdiRadio.setText(res.getLabel("expdec2.outfmtMcdiRadio"));
		outfmtMcdiRadio.setToolTipText(res.getLabel("expdec2.outfmtMcdiRadio.ttip"));
		outfmtSgRadio.setText(res.getLabel("expdec2.outfmtSgRadio"));
		outfmtSgRadio.setToolTipText(res.getLabel("expdec2.outfmtSgRadio.ttip"));
		outfmtAmcoRadio.setText(res.getLabel("expdec2.outfmtAmcoRadio"));
		outfmtAmcoRadio.setToolTipText(res.getLabel("expdec2.outfmtAmcoRadio.ttip"));

		outfmtSendYearCheck.setText(res.getLabel("expdec2.outfmtSendYearCheck"));
		outfmtSendYearCheck.setToolTipText(res.getLabel("expdec2.outfmtSendYearCheck.ttip"));
		outfmtSendDateCheck.setText(res.getLabel("expdec2.outfmtSendDateCheck"));
		outfmtSendDateCheck.setToolTipText(res.getLabel("expdec2.outfmtSendDateCheck.ttip"));

		outfmtoptsSescoaCheck.setText(res.getLabel("expdec2.outfmtoptsSescoaCheck"));
		outfmtoptsSescoaCheck.setToolTipText(res.getLabel("expdec2.outfmtoptsSescoaCheck.ttip"));
		outfmtopts3x2Check.setText(res.getLabel("expdec2.outfmtopts3x2Check"));
		outfmtopts3x2Check.setToolTipText(res.getLabel("expdec2.outfmtopts3x2Check.ttip"));
		outfmtoptsCompressExtCheck.setText(res.getLabel("expdec2.outfmtoptsCompressExtCheck"));
		outfmtoptsCompressExtCheck.setToolTipText(res.getLabel("expdec2.outfmtoptsCompressExtCheck.ttip"));

		outfmtoptsGroup.setText(res.getLabel("expdec2.outfmtoptsGroup"));
		outfmtoptsClearZerosCheck.setText(res.getLabel("expdec2.outfmtoptsClearZerosCheck"));
		outfmtoptsClearZerosCheck.setToolTipText(res.getLabel("expdec2.outfmtoptsClearZerosCheck.ttip"));

		recvroptsHsDelayCheck.setText(res.getLabel("expdec2.recvroptsHsDelayCheck"));
		recvroptsHsDelayCheck.setToolTipText(res.getLabel("expdec2.recvroptsHsDelayCheck.ttip"));
		recvroptsActiveBuzzerCheck.setText(res.getLabel("expdec2.recvroptsActiveBuzzerCheck"));
		recvroptsActiveBuzzerCheck.setToolTipText(res.getLabel("expdec2.recvroptsActiveBuzzerCheck.ttip"));
		recvroptsSendHbCheck.setText(res.getLabel("expdec2.recvroptsSendHbCheck"));
		recvroptsSendHbCheck.setToolTipText(res.getLabel("expdec2.recvroptsSendHbCheck.ttip"));
		recvroptsGroup.setText(res.getLabel("expdec2.recvroptsGroup"));

		cidPrinterCheck.setText(res.getLabel("expdec2.cidPrinterCheck"));
		cidPrinterCheck.setToolTipText(res.getLabel("expdec2.cidPrinterCheck.ttip"));
		cidPcCheck.setText(res.getLabel("expdec2.cidPcCheck"));
		cidPcCheck.setToolTipText(res.getLabel("expdec2.cidPcCheck.ttip"));
		cidAllCheck.setText(res.getLabel("expdec2.cidAllCheck"));
		cidAllCheck.setToolTipText(res.getLabel("expdec2.cidAllCheck.ttip"));
		cidGroup.setText(res.getLabel("expdec2.cidGroup"));

		hsGroup.setText(res.getLabel("expdec2.hsGroup"));
		hsLabel.setText(res.getLabel("exp1.hsLabel"));
		hsGroup.setToolTipText(res.getLabel("expdec2.hsGroup.ttip"));

		miscGroup.setText(res.getLabel("expdec2.miscGroup"));
		miscListenInLabel.setText(res.getLabel("expdec2.miscListenInLabel"));
		miscListenInCombo.setToolTipText(res.getLabel("expdec2.miscListenInCombo.ttip"));
		miscAckDelayLabel.setText(res.getLabel("expdec2.miscAckDelayLabel"));
		miscAckDelayCombo.setToolTipText(res.getLabel("expdec2.miscAckDelayCombo.ttip"));
		miscRingNumLabel.setText(res.getLabel("expdec2.miscRingNumLabel"));
		miscRingNumCombo.setToolTipText(res.getLabel("expdec2.miscRingNumCombo.ttip"));

		buttonsDiscardButton.setText(res.getLabel("expdec2.buttonsDiscardButton"));
		buttonsDiscardButton.setToolTipText(res.getLabel("expdec2.buttonsDiscardButton.ttip"));
		buttonsSubmitButton.setText(res.getLabel("expdec2.buttonsSubmitButton"));
		buttonsSubmitButton.setToolTipText(res.getLabel("expdec2.buttonsSubmitButton.ttip"));
	}



	/**
	 * One HashMap holds both directions of each pair, so get works with either a widget or a
	 * parameter name. Keys from both sides share one map, so a widget and a name must never be
	 * equal. Re-putting a name links it to the newest widget while the older widget still maps to
	 * it: put(a,"x") then put(b,"x") makes get("x") return b and get(a) return "x".
	 */
	private class BidirectionalHashMap {
		private HashMap map;

		BidirectionalHashMap() {
			map = new HashMap();
		}

		public void put(Object priKey, Object secKey) {
			// Two entries per pair, one in each direction. A later put with the same key on either
			// side overwrites that direction only.
			map.put(priKey, secKey);
			map.put(secKey, priKey);
		}

		/**
		 * Returns null for a key that was never put. Callers cast the result to String or to a
		 * widget type.
		 */
		public Object get(Object key) {
			return map.get(key);
		}
	}




	/**
	 * Applies enable and visibility changes to the widget bound to the parameter. Both bits may be
	 * set in one event, and then the single state flag applies to both: ENABLE|VISIBLE with state
	 * false disables and hides the control. The cast to Control holds for every widget put in the
	 * map. A name with no widget gives null, which throws when either bit is set.
	 */
	public void parameterStateChanged(ParameterStateChangeEvent event) {
		String paramName = event.parameterName;
		Control control = (Control) widgets.get(paramName);
		// Bit 1 of the state type: enabled state, bit 2: visibility
		if ((event.stateType & ParameterStateChangeEvent.ENABLE)!=0) {
			control.setEnabled(event.state);
		}
		if ((event.stateType & ParameterStateChangeEvent.VISIBLE)!=0) {
			control.setVisible(event.state);
		}
	}



}
