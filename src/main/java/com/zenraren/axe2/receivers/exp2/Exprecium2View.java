/*
 * Builds an SWT settings form for a receiver and keeps it in step with an IParameterRepository in
 * both directions. createContent creates and lays out the widgets, attaches listeners and fills a
 * two-way map between each bound widget and its parameter name. User input reaches
 * checkboxChanged, textChanged, comboChanged, hsTableChanged or codesTableChanged, which look up
 * the name and call setParameter on the repository. The repository calls back parameterChanged and
 * parameterStateChanged, which look up the widget by name and set its value, enablement or
 * visibility. createContent must run before setLabels or any repository callback, because they all
 * use the widgets it creates; the Submit, Discard and Reset buttons run the matching singleton
 * commands.
 */
package com.zenraren.axe2.receivers.exp2;

import com.zenraren.axe2.commands.impl.DiscardCommand;
import com.zenraren.axe2.commands.impl.ResetCommand;
import com.zenraren.axe2.commands.impl.SubmitCommand;
import com.zenraren.axe2.controls.HandshakesTable;
import com.zenraren.axe2.controls.IHandshakesTableListener;
import com.zenraren.axe2.controls.IPopupTableListener;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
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
 * Settings view for the Exprecium2 receiver. It mirrors the parameters in settings: user
 * edits are written to the model, and parameter events from the model are written back into the
 * widgets.
 */
public class Exprecium2View extends AbstractSettingsView 
{
    /**
     * Model this view writes user edits to and registers with as a listener; it is also the source
     * of the parameter events handled further down.
     */
    private IParameterRepository settings;
    
    private Group infoGroup;
    private Group controlGroup;
    private Group recvridGroup;
    private Group outfmtGroup;
    private Group outfmtDateTimeGroup;
    private Composite outfmtCodesComposite;
    private Group outfmtoptsGroup;
    private Group recvroptsGroup;
    private Group cidGroup;
    private Group receptionGroup;
    private Group hsGroup;
    private Group miscGroup;
    
    /**
     * Shows the receiver picture loaded in createContent; that image is freed when the pane is
     * disposed.
     */
    private Label infoPictureLabel;
    private Label infoRecvrLabel;
    /**
     * Bound to "receiver"; it only shows text pushed by the model, since a Label sends nothing
     * back.
     */
    private Label infoRecvrValueLabel;
    private Label infoFirmwareLabel;
    private Label infoFirmwareValueLabel;
    
    private Button controlResetButton;
    private Button controlUpdateButton;
    
    private Composite recvridComposite;
    private Label recvridRecvNumLabel;
    private Text recvridRecvNum1Text;
    private Text recvridRecvNum2Text;
    private Text recvridRecvNum3Text;
    private Label recvridLine1NumLabel;
    private Text recvridLine1Num1Text;
    private Text recvridLine1Num2Text;
    private Text recvridLine1Num3Text;
    private Label recvridLine2NumLabel;
    private Text recvridLine2Num1Text;
    private Text recvridLine2Num2Text;
    private Text recvridLine2Num3Text;
    private Button recvridEnhancedCheck;
    
    private Composite outfmtFmtsComposite;
    private Button outfmtMcdiRadio;
    private Button outfmtSgRadio;
    private Button outfmtAmcoRadio;
    private Button outfmtSendDateCheck;
    private Button outfmtSendYearCheck;
    /**
     * Toggle buttons that open the code popup tables; their pressed state is written only by the
     * model through setWidget, never sent from here.
     */
    Button outfmtCodes4x1Button;
    Button outfmtCodes4x3Button;
    private Button outfmtoptsSescoaCheck;
    private Button outfmtopts3x2Check;
    private Button outfmtoptsClearZerosCheck;
    private Button outfmtoptsCompressExtCheck;
    
    private Button recvroptsSendHbCheck;
    private Button recvroptsActiveBuzzerCheck;
    private Button recvroptsHsDelayCheck;
    
    private Button cidPcCheck;
    private Button cidPrinterCheck;
    private Button cidAllCheck;
    
    /**
     * Bound as a whole to "handshakes": the model's byte array is written in through setItems and
     * edits go out through getIndices.
     */
    private HandshakesTable hsTable;
    
    private Button receptionPulsesCheck;
    private Button receptionDtmfCheck;
    private Button receptionSiaCheck;
    private Button receptionVfskCheck;
    private Button receptionBfskCheck;
    private Button receptionCfskCheck;
    
    private Label miscListenInLabel;
    /**
     * Read-only drop-downs; the text of the chosen item is the parameter value, so model values
     * must match item texts exactly.
     */
    private Combo miscListenInCombo;
    private Label miscAckDelayLabel;
    private Combo miscAckDelayCombo;
    private Label miscRingNumLabel;
    private Combo miscRingNumCombo;
    
    private Composite buttonsComposite;
    private Button buttonsDiscardButton;
    private Button buttonsSubmitButton;
    
    /**
     * Popup windows parented to the shell rather than the form, bound to their own "...Data"
     * parameters separately from the toggle buttons that open them.
     */
    PopupTable outfmtCodes4x1Table;
    private PopupTableEntryList outfmtCodes4x1Values;
    PopupTable outfmtCodes4x3Table;
    private PopupTableEntryList outfmtCodes4x3Values;
    
    /**
     * Two-way lookup between each bound widget and its parameter name, filled once near the end of
     * createContent and used by every handler.
     */
    private BidirectionalHashMap widgets;
    
    /**
     * Only stores the settings of the model. No widgets exist until createContent is called.
     */
    public Exprecium2View(IParameterRepository settings)
    {
        this.settings = settings;
    }
    
    /**
     * Builds all widgets, lays them out, wires the listeners, fills the widget map and registers
     * this view as a parameter listener on settings. Registration comes last, so any
     * parameter event that arrives already finds the widget map filled.
     */
    public void createContent(Composite pane)
    {
        pane.setLayout(new FormLayout());
        // All widgets are created first and styled and laid out afterwards, so FormAttachments
        // below can refer to sibling groups created later, as outfmtGroup does to recvroptsGroup.
        infoGroup = new Group(pane, SWT.NONE);
        infoPictureLabel = new Label(infoGroup, SWT.BORDER);
        infoRecvrLabel = new Label(infoGroup, SWT.RIGHT);
        infoRecvrValueLabel = new Label(infoGroup, SWT.CENTER | SWT.BORDER);
        infoFirmwareLabel = new Label(infoGroup, SWT.RIGHT);
        infoFirmwareValueLabel = new Label(infoGroup, SWT.CENTER | SWT.BORDER);
        controlGroup = new Group(pane, SWT.NONE);
        controlResetButton = new Button(controlGroup, SWT.PUSH);
        controlUpdateButton = new Button(controlGroup, SWT.PUSH);
        recvridGroup = new Group(pane, SWT.NONE);
        recvridComposite = new Composite(recvridGroup, SWT.BORDER);
        recvridRecvNumLabel = new Label(recvridComposite, SWT.CENTER);
        // Digits are created 3, 2, 1, so in the four-column grid each row reads label, digit 3,
        // digit 2, digit 1; this child order is also the default tab order that keyNavListener
        // follows.
        recvridRecvNum3Text = new Text(recvridComposite, SWT.CENTER);
        recvridRecvNum2Text = new Text(recvridComposite, SWT.CENTER);
        recvridRecvNum1Text = new Text(recvridComposite, SWT.CENTER);
        recvridLine1NumLabel = new Label(recvridComposite, SWT.CENTER);
        recvridLine1Num3Text = new Text(recvridComposite, SWT.CENTER);
        recvridLine1Num2Text = new Text(recvridComposite, SWT.CENTER);
        recvridLine1Num1Text = new Text(recvridComposite, SWT.CENTER);
        recvridLine2NumLabel = new Label(recvridComposite, SWT.CENTER);
        recvridLine2Num3Text = new Text(recvridComposite, SWT.CENTER);
        recvridLine2Num2Text = new Text(recvridComposite, SWT.CENTER);
        recvridLine2Num1Text = new Text(recvridComposite, SWT.CENTER);
        recvridEnhancedCheck = new Button(recvridGroup, SWT.CHECK);
        outfmtGroup = new Group(pane, SWT.NONE);
        outfmtFmtsComposite = new Composite(outfmtGroup, SWT.NONE);
        outfmtMcdiRadio = new Button(outfmtFmtsComposite, SWT.RADIO);
        outfmtSgRadio = new Button(outfmtFmtsComposite, SWT.RADIO);
        outfmtAmcoRadio = new Button(outfmtFmtsComposite, SWT.RADIO);
        outfmtDateTimeGroup = new Group(outfmtGroup, SWT.NONE);
        outfmtSendDateCheck = new Button(outfmtDateTimeGroup, SWT.CHECK);
        outfmtSendYearCheck = new Button(outfmtDateTimeGroup, SWT.CHECK);
        outfmtCodesComposite = new Composite(outfmtGroup, SWT.NONE);
        // TOGGLE buttons stay pressed after a click until toggled again.
        outfmtCodes4x1Button = new Button(outfmtCodesComposite, SWT.TOGGLE | SWT.BORDER);
        outfmtCodes4x3Button = new Button(outfmtCodesComposite, SWT.TOGGLE | SWT.BORDER);
        
        // Both popup tables hang off the shell so they can float over the form; they are placed
        // beside their buttons only when opened.
        outfmtCodes4x1Table = new PopupTable(pane.getShell(), SWT.RESIZE);        
        outfmtCodes4x3Table = new PopupTable(pane.getShell(), SWT.RESIZE);        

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
        // The handshake table is given seven fixed display names here.
        hsTable = new HandshakesTable(hsGroup, new String[]{"1400 Hz", "SIA", "Contact ID", "2300 Hz", "Stratel", "Telim", "Robofon"});
        receptionGroup = new Group(pane, SWT.NONE);
        receptionPulsesCheck = new Button(receptionGroup, SWT.CHECK);
        receptionDtmfCheck = new Button(receptionGroup, SWT.CHECK);
        receptionSiaCheck = new Button(receptionGroup, SWT.CHECK);
        receptionVfskCheck = new Button(receptionGroup, SWT.CHECK);
        receptionBfskCheck = new Button(receptionGroup, SWT.CHECK);
        receptionCfskCheck = new Button(receptionGroup, SWT.CHECK);
        miscGroup = new Group(pane, SWT.NONE);
        miscListenInLabel = new Label(miscGroup, SWT.CENTER);
        // READ_ONLY combos accept only their listed items, so every selection is one of the
        // strings set further down.
        miscListenInCombo = new Combo(miscGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        miscAckDelayLabel = new Label(miscGroup, SWT.CENTER);
        miscAckDelayCombo = new Combo(miscGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        miscRingNumLabel = new Label(miscGroup, SWT.CENTER);
        miscRingNumCombo = new Combo(miscGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        // Holder for Discard and Submit, placed under miscGroup.
        buttonsComposite = new Composite(pane, SWT.NONE);
        buttonsDiscardButton = new Button(buttonsComposite, SWT.PUSH);
        buttonsSubmitButton = new Button(buttonsComposite, SWT.PUSH);
    	Display display = pane.getDisplay();
    	// Dark red is used for group titles and a dark blue for the two read-only value labels.
    	Color titleColor = new Color(display, 128, 0, 0);
    	Color backgroundColor = new Color(display, 255, 255, 255);
    	Color valueColor = new Color(display, 0, 64, 128);
    	infoGroup.setForeground(titleColor);
    	// The stream is closed once the image has been read; an IOException is printed and
    	// building the form goes on.
    	try (InputStream in = this.getClass().getResourceAsStream("/com/zenraren/axe2/resources/graphics/exprecium2.jpg")) {
    		infoPictureLabel.setImage(new Image(display, in));
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	infoRecvrValueLabel.setForeground(valueColor);
    	infoFirmwareValueLabel.setForeground(valueColor);
    	controlGroup.setForeground(titleColor);
    	recvridGroup.setForeground(titleColor);
    	outfmtGroup.setForeground(titleColor);
    	outfmtoptsGroup.setForeground(titleColor);
    	recvroptsGroup.setForeground(titleColor);
    	cidGroup.setForeground(titleColor);
    	hsGroup.setForeground(titleColor);
    	receptionGroup.setForeground(titleColor);
    	miscGroup.setForeground(titleColor);
    	controlUpdateButton.setEnabled(false);
    	// Each digit box holds one character, the limit the key handling relies on when it
    	// replaces the whole text.
    	recvridRecvNum1Text.setTextLimit(1);
    	recvridRecvNum2Text.setTextLimit(1);
    	recvridRecvNum3Text.setTextLimit(1);
    	recvridLine1Num1Text.setTextLimit(1);
    	recvridLine1Num2Text.setTextLimit(1);
    	recvridLine1Num3Text.setTextLimit(1);
    	recvridLine2Num1Text.setTextLimit(1);
    	recvridLine2Num2Text.setTextLimit(1);
    	recvridLine2Num3Text.setTextLimit(1);
    	// Listen-in offers a dash plus the sixteen hex digits, 17 items; ack delay 0 to 9; ring
    	// count 1 to 5. setWidget selects by matching these texts.
    	miscListenInCombo.setItems(new String[]{"-", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"});
    	miscAckDelayCombo.setItems(new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"});
    	miscRingNumCombo.setItems(new String[]{"1", "2", "3", "4", "5"});
    	// infoGroup sits at the top left, 10 pixels in from the pane, and its right edge stops 10
    	// pixels short of controlGroup.
    	FormData fd = new FormData();
    	fd.right = new FormAttachment(controlGroup, -10);
    	fd.top = new FormAttachment(0, 10);
    	fd.left = new FormAttachment(0, 10);
    	infoGroup.setLayoutData(fd);
    	// The picture spans both rows of the three-column info grid, so row one is picture,
    	// receiver label, value and row two holds only the firmware label and value beside it.
    	GridData gd = new GridData();
    	gd.verticalSpan = 2;
    	gd.heightHint = 45;
    	gd.widthHint = 150;
    	infoPictureLabel.setLayoutData(gd);
    	GridData gd1 = new GridData();
    	// END right-aligns the label next to the picture.
    	gd1.horizontalAlignment = GridData.END;
    	// A 70 pixel width hint sets the label column, which the firmware label in row two shares.
    	gd1.widthHint = 70;
    	infoRecvrLabel.setLayoutData(gd1);
    	// The value label fills and takes up spare width in its column.
    	infoRecvrValueLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	// The firmware label aligns right like the receiver label above it.
    	infoFirmwareLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    	infoFirmwareValueLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	// controlGroup takes the top right corner, from 10 pixels right of outfmtGroup to the
    	// pane's right margin, and down to 10 pixels above outfmtoptsGroup.
    	FormData fd1 = new FormData();
    	fd1.right = new FormAttachment(100, -10);
    	fd1.top = new FormAttachment(0, 10);
    	fd1.left = new FormAttachment(outfmtGroup, 10);
    	fd1.bottom = new FormAttachment(outfmtoptsGroup, -10);
    	controlGroup.setLayoutData(fd1);
    	controlResetButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	controlUpdateButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	// The receiver ID group sits below infoGroup at the left margin and keeps its preferred
    	// size.
    	FormData fd2 = new FormData();
    	fd2.top = new FormAttachment(infoGroup, 10);
    	fd2.left = new FormAttachment(0, 10);
    	recvridGroup.setLayoutData(fd2);
    	// The digit grid fills the receiver ID group.
    	recvridComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
    	// Row labels align right against their digit boxes.
    	recvridRecvNumLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    	recvridLine1NumLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    	recvridLine2NumLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    	recvridEnhancedCheck.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
    	GridData gd2 = new GridData();
    	// Seven pixels is the hinted width of each one-character box; every box gets its own
    	// GridData because SWT layout data must not be shared between controls.
    	gd2.widthHint = 7;
    	recvridRecvNum1Text.setLayoutData(gd2);
    	GridData gd3 = new GridData();
    	gd3.widthHint = 7;
    	recvridRecvNum2Text.setLayoutData(gd3);
    	GridData gd4 = new GridData();
    	gd4.widthHint = 7;
    	recvridRecvNum3Text.setLayoutData(gd4);
    	GridData gd5 = new GridData();
    	gd5.widthHint = 7;
    	recvridLine1Num1Text.setLayoutData(gd5);
    	GridData gd6 = new GridData();
    	gd6.widthHint = 7;
    	recvridLine1Num2Text.setLayoutData(gd6);
    	GridData gd7 = new GridData();
    	gd7.widthHint = 7;
    	recvridLine1Num3Text.setLayoutData(gd7);
    	GridData gd8 = new GridData();
    	gd8.widthHint = 7;
    	recvridLine2Num1Text.setLayoutData(gd8);
    	GridData gd9 = new GridData();
    	gd9.widthHint = 7;
    	recvridLine2Num2Text.setLayoutData(gd9);
    	GridData gd10 = new GridData();
    	gd10.widthHint = 7;
    	recvridLine2Num3Text.setLayoutData(gd10);
    	// outfmtGroup sits right of the ID group, below infoGroup, and stretches down to 10 pixels
    	// above the receiver options group.
    	FormData fd3 = new FormData();
    	fd3.top = new FormAttachment(infoGroup, 10);
    	fd3.left = new FormAttachment(recvridGroup, 10);
    	fd3.bottom = new FormAttachment(recvroptsGroup, -10);
    	outfmtGroup.setLayoutData(fd3);
    	GridData gd11 = new GridData();
    	// FILL together with grabbing stretches the radio row across the group.
    	gd11.horizontalAlignment = GridData.FILL;
    	gd11.grabExcessHorizontalSpace = true;
    	gd11.horizontalSpan = 1;
    	outfmtFmtsComposite.setLayoutData(gd11);
    	outfmtDateTimeGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    	outfmtSendDateCheck.setLayoutData(new GridData(GridData.FILL_VERTICAL));
    	outfmtSendYearCheck.setLayoutData(new GridData(GridData.FILL_VERTICAL));
    	outfmtCodesComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER));
    	outfmtCodes4x1Button.setLayoutData(new RowData());
    	outfmtCodes4x3Button.setLayoutData(new RowData());
    	// outfmtoptsGroup fills from outfmtGroup to the right margin, between infoGroup and
    	// recvroptsGroup.
    	FormData fd4 = new FormData();
    	fd4.right = new FormAttachment(100, -10);
    	fd4.top = new FormAttachment(infoGroup, 10);
    	fd4.left = new FormAttachment(outfmtGroup, 10);
    	fd4.bottom = new FormAttachment(recvroptsGroup, -10);
    	outfmtoptsGroup.setLayoutData(fd4);
    	outfmtoptsSescoaCheck.setLayoutData(new RowData());
    	outfmtopts3x2Check.setLayoutData(new RowData());
    	outfmtoptsClearZerosCheck.setLayoutData(new RowData());
    	outfmtoptsCompressExtCheck.setLayoutData(new RowData());
    	// Receiver options go under the ID group, spanning from the left margin to 10 pixels short
    	// of outfmtGroup.
    	FormData fd5 = new FormData();
    	fd5.right = new FormAttachment(outfmtGroup, -10);
    	fd5.top = new FormAttachment(recvridGroup, 10);
    	fd5.left = new FormAttachment(0, 10);
    	recvroptsGroup.setLayoutData(fd5);
    	recvroptsSendHbCheck.setLayoutData(new RowData());
    	recvroptsActiveBuzzerCheck.setLayoutData(new RowData());
    	recvroptsHsDelayCheck.setLayoutData(new RowData());
    	// The bottom band runs left to right: cidGroup, hsGroup, receptionGroup, then miscGroup
    	// over the buttons; all but miscGroup reach down to 10 pixels above the pane's bottom.
    	FormData fd6 = new FormData();
    	fd6.right = new FormAttachment(hsGroup, -10);
    	fd6.top = new FormAttachment(recvroptsGroup, 10);
    	fd6.left = new FormAttachment(0, 10);
    	fd6.bottom = new FormAttachment(100, -10);
    	cidGroup.setLayoutData(fd6);
    	cidPcCheck.setLayoutData(new GridData());
    	cidPrinterCheck.setLayoutData(new GridData());
    	// The All box spans both columns of cidGroup's two-column grid, so it takes its own row
    	// under PC and Printer.
    	GridData gd12 = new GridData();
    	gd12.horizontalSpan = 2;
    	cidAllCheck.setLayoutData(gd12);
    	FormData fd7 = new FormData();
    	fd7.top = new FormAttachment(outfmtGroup, 10);
    	fd7.left = new FormAttachment(recvroptsGroup, 10);
    	fd7.bottom = new FormAttachment(100, -10);
    	hsGroup.setLayoutData(fd7);
    	FormData fd8 = new FormData();
    	fd8.right = new FormAttachment(outfmtoptsGroup, -10);
    	fd8.top = new FormAttachment(outfmtGroup, 10);
    	fd8.left = new FormAttachment(hsGroup, 10);
    	fd8.bottom = new FormAttachment(100, -10);
    	receptionGroup.setLayoutData(fd8);
    	FormData fd9 = new FormData();
    	fd9.right = new FormAttachment(100, -10);
    	fd9.top = new FormAttachment(outfmtGroup, 10);
    	fd9.left = new FormAttachment(receptionGroup, 10);
    	miscGroup.setLayoutData(fd9);
    	FormData fd10 = new FormData();
    	fd10.right = new FormAttachment(100, -10);
    	fd10.top = new FormAttachment(miscGroup, 10);
    	fd10.left = new FormAttachment(receptionGroup, 10);
    	fd10.bottom = new FormAttachment(100, -10);
    	buttonsComposite.setLayoutData(fd10);
    	// Discard grabs all spare space and aligns bottom right, pushing itself and Submit into
    	// the lower right corner of buttonsComposite.
    	buttonsDiscardButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_END | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
    	buttonsSubmitButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_END));
    	GridLayout gl = new GridLayout();
    	gl.horizontalSpacing = 10;
    	gl.numColumns = 2;
    	buttonsComposite.setLayout(gl);
    	GridLayout gl1 = new GridLayout();
    	gl1.marginWidth = 13;
    	gl1.numColumns = 2;
    	// Two columns pair each misc label with its combo, one row per setting.
    	miscGroup.setLayout(gl1);
    	RowLayout rl = new RowLayout();
    	// The reception checkboxes stack in a column.
    	rl.type = SWT.VERTICAL;
    	rl.spacing = 4;
    	rl.marginHeight = 5;
    	receptionGroup.setLayout(rl);
    	hsGroup.setLayout(new FillLayout());
    	GridLayout gl2 = new GridLayout(2, false);
    	cidGroup.setLayout(gl2);
    	RowLayout rl1 = new RowLayout();
    	rl1.spacing = 2;
    	rl1.marginHeight = 5;
    	rl1.type = SWT.VERTICAL;
    	rl1.fill = false;
    	// Vertical RowLayouts stack the option checkboxes; justify spreads them along the group's
    	// height.
    	rl1.justify = true;
    	recvroptsGroup.setLayout(rl1);
    	RowLayout rl2 = new RowLayout();
    	rl2.type = SWT.VERTICAL;
    	rl2.pack = true;
    	rl2.fill = true;
    	rl2.wrap = false;
    	rl2.justify = true;
    	outfmtoptsGroup.setLayout(rl2);
    	RowLayout rl3 = new RowLayout();
    	rl3.pack = false;
    	rl3.fill = true;
    	rl3.marginTop = 10;
    	rl3.marginBottom = 10;
    	rl3.justify = true;
    	// The two code buttons sit side by side with 10 pixel top and bottom margins; pack false
    	// gives both the size of the larger one.
    	outfmtCodesComposite.setLayout(rl3);
    	GridLayout gl3 = new GridLayout();
    	gl3.marginHeight = 2;
    	gl3.horizontalSpacing = 2;
    	gl3.numColumns = 2;
    	outfmtDateTimeGroup.setLayout(gl3);
    	outfmtFmtsComposite.setLayout(new FillLayout());
    	GridLayout gl4 = new GridLayout();
    	gl4.verticalSpacing = 0;
    	gl4.makeColumnsEqualWidth = true;
    	gl4.numColumns = 1;
    	// One column stacks the format radios, the date and time group and the code buttons inside
    	// outfmtGroup.
    	outfmtGroup.setLayout(gl4);
    	GridLayout gl5 = new GridLayout();
    	gl5.marginHeight = 10;
    	gl5.verticalSpacing = 4;
    	gl5.horizontalSpacing = 1;
    	gl5.numColumns = 4;
    	// Four columns fit a row label and three digit boxes; horizontal spacing 1 keeps the
    	// digits close together.
    	recvridComposite.setLayout(gl5);
    	GridLayout gl6 = new GridLayout();
    	gl6.marginHeight = 7;    	
    	gl6.verticalSpacing = 5;
    	gl6.marginWidth = 5;
    	recvridGroup.setLayout(gl6);
    	// The default one-column grid stacks Reset over Update, each filling the group's width.
    	controlGroup.setLayout(new GridLayout());
    	GridLayout gl7 = new GridLayout();
    	gl7.verticalSpacing = 2;
    	gl7.numColumns = 3;
    	// Three columns: picture, field label, value.
    	infoGroup.setLayout(gl7);
    	pane.setLayout(new FormLayout());
        
        // create listeners
        SelectionListener checkboxListener = new SelectionAdapter()
        {
            // Shared by check boxes and radio buttons; SWT sends Selection to both the radio
            // losing and the one gaining selection, so switching from MCDI to SG sends "mcdi"
            // false and "sg" true.
            public void widgetSelected(SelectionEvent e)
            {
                Exprecium2View.this.checkboxChanged((Button)e.getSource());
            }
        };           
        KeyListener keyListener = new KeyAdapter()
        {
            // Replaces the box text with the typed hex digit instead of letting SWT insert it;
            // typing b sets "B" and sends it, while any other key, Backspace included, leaves the
            // text unchanged.
            public void keyPressed(KeyEvent e)
            {
                Text text = (Text) e.getSource();
                // e.character is a single char, so typed is a one-letter string; keys such as
                // Shift yield a character outside the hex set and are dropped.
                String typed = String.valueOf(e.character).toUpperCase();
                if ("0123456789ABCDEF".indexOf(typed) != -1) 
                {
                    text.setText(String.valueOf(typed));
                    Exprecium2View.this.textChanged(text);
                }
                // Cancelling the key stops the native edit, so the box holds nothing but the digit
                // set above.
                e.doit = false;
            }
        };
        SelectionListener comboListener = new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent e)
        	{
        		Exprecium2View.this.comboChanged((Combo) e.getSource());
        	}
        };
        FocusListener focusListener = new FocusAdapter()
        {
        	// Highlights the single digit when the box gains focus, marking which digit the next
        	// key replaces.
        	public void focusGained(FocusEvent e)
        	{
        		Text t = (Text) e.getSource();
        		t.setSelection(0, 1);
        	}
        };
        KeyListener keyNavListener = new KeyAdapter()
        {
        	// Moves focus to the next field after a hex digit is typed in a digit box; other keys,
        	// such as Shift, arrows or Backspace, leave it there. It is added after keyListener,
        	// so the digit is stored and sent to the model before focus leaves.
        	public void keyPressed(KeyEvent e)
        	{
        		Text t = (Text) e.getSource();
        		if ("0123456789ABCDEF".indexOf(Character.toUpperCase(e.character)) != -1)
        			t.traverse(SWT.TRAVERSE_TAB_NEXT);
        	}
        };
        MouseListener mouseListener = new MouseAdapter()
        {
        	// A click highlights the digit the same way as gaining focus does.
        	public void mouseDown(MouseEvent e)
        	{
        		Text t = (Text) e.getSource();
        		t.setSelection(0, 1);
        	}
        };
        IHandshakesTableListener hsTableListener = new IHandshakesTableListener()
        {
            public void tableModified(HandshakesTable table)
            {
                Exprecium2View.this.hsTableChanged(table);
            }
        };
        IPopupTableListener codesTableListener = new IPopupTableListener()
        {
        	public void popupTableChanged(PopupTable table)
        	{
        		Exprecium2View.this.codesTableChanged(table);
        	}
        };
        
        // add listeners
        recvridEnhancedCheck.addSelectionListener(checkboxListener);
        outfmtMcdiRadio.addSelectionListener(checkboxListener);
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
        receptionBfskCheck.addSelectionListener(checkboxListener);
        receptionCfskCheck.addSelectionListener(checkboxListener);
        receptionDtmfCheck.addSelectionListener(checkboxListener);
        receptionVfskCheck.addSelectionListener(checkboxListener);
        receptionPulsesCheck.addSelectionListener(checkboxListener);
        receptionSiaCheck.addSelectionListener(checkboxListener);
        miscAckDelayCombo.addSelectionListener(comboListener);
        miscListenInCombo.addSelectionListener(comboListener);
        miscRingNumCombo.addSelectionListener(comboListener);
        recvridLine1Num1Text.addKeyListener(keyListener);
        recvridLine1Num2Text.addKeyListener(keyListener);
        recvridLine1Num3Text.addKeyListener(keyListener);
        recvridLine2Num1Text.addKeyListener(keyListener);
        recvridLine2Num2Text.addKeyListener(keyListener);
        recvridLine2Num3Text.addKeyListener(keyListener);
        recvridRecvNum1Text.addKeyListener(keyListener);
        recvridRecvNum2Text.addKeyListener(keyListener);
        recvridRecvNum3Text.addKeyListener(keyListener);
        hsTable.addTableListener(hsTableListener);
        outfmtCodes4x1Table.addPopupTableListener(codesTableListener);
        outfmtCodes4x3Table.addPopupTableListener(codesTableListener);
        // All nine digit boxes share one navigation, focus and mouse listener.
        Text[] recvridTexts = {
        		recvridLine1Num1Text,
        		recvridLine1Num2Text,
        		recvridLine1Num3Text,
        		recvridLine2Num1Text,
        		recvridLine2Num2Text,
        		recvridLine2Num3Text,
        		recvridRecvNum1Text,
        		recvridRecvNum2Text,
        		recvridRecvNum3Text
        };
        for (int i = 0; i < recvridTexts.length; ++i)
        {
        	recvridTexts[i].addKeyListener(keyNavListener);
        	recvridTexts[i].addFocusListener(focusListener);
        	recvridTexts[i].addMouseListener(mouseListener);
        }
        
        // Each click opens the table, whatever state the toggle is left in.
        outfmtCodes4x1Button.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent e)
        	{
        		// toDisplay(0, 0) gives the button's top left in screen coordinates; a button at
        		// (300, 120) opens its table at (300, 142), 22 pixels lower.
        		Point location = outfmtCodes4x1Button.toDisplay(0, 0);
        		outfmtCodes4x1Table.open(location.x, location.y + 22);
			}
		});
        outfmtCodes4x3Button.addSelectionListener(new SelectionAdapter()
        {
			public void widgetSelected(SelectionEvent e)
			{
				// Same placement as the 4x1 table, just below this button.
				Point location = outfmtCodes4x3Button.toDisplay(0, 0);
				outfmtCodes4x3Table.open(location.x, location.y + 22);
			}
		});
        // The code table windows belong to the shell, so they are closed with the form's pane,
        // and the picture is freed with it.
        pane.addDisposeListener(new DisposeListener()
        {
        	public void widgetDisposed(DisposeEvent e)
        	{
        		outfmtCodes4x1Table.close();
        		outfmtCodes4x3Table.close();
        		infoPictureLabel.getImage().dispose();
        	}
        });
        
        // connect widgets
        widgets = new BidirectionalHashMap();
        // Each widget and its parameter name go in both directions; names must be unique, since a
        // repeated name would overwrite the earlier widget's reverse entry.
        widgets.put(this.infoRecvrValueLabel, "receiver");
        widgets.put(this.infoFirmwareValueLabel, "firmware");
        widgets.put(this.recvridEnhancedCheck, "enhanced");
        widgets.put(this.outfmtMcdiRadio, "mcdi");
        widgets.put(this.outfmtSgRadio, "sg");
        widgets.put(this.outfmtAmcoRadio, "ademco");
        widgets.put(this.outfmtSendDateCheck, "sendDate");
        widgets.put(this.outfmtSendYearCheck, "sendYear");
        widgets.put(this.outfmtCodes4x1Button, "fourByOneCodes");
        widgets.put(this.outfmtCodes4x3Button, "fourByThreeCodes");
        // The popup tables are bound apart from their toggle buttons, so the button state and the
        // table entries are two separate parameters.
        widgets.put(this.outfmtCodes4x1Table, "fourByOneCodesData");
        widgets.put(this.outfmtCodes4x3Table, "fourByThreeCodesData");
        widgets.put(this.outfmtopts3x2Check, "3x2");
        widgets.put(this.outfmtoptsClearZerosCheck, "clearZero");
        widgets.put(this.outfmtoptsCompressExtCheck, "compressExt");
        widgets.put(this.outfmtoptsSescoaCheck, "sescoa");
        widgets.put(this.recvroptsSendHbCheck, "hb");
        widgets.put(this.recvroptsHsDelayCheck, "hsdelay");
        widgets.put(this.recvroptsActiveBuzzerCheck, "activeBuzzer");
        widgets.put(this.cidPcCheck, "cidPc");
        widgets.put(this.cidPrinterCheck, "cidPrn");
        widgets.put(this.cidAllCheck, "cidAll");
        // The handshake table maps to one parameter for all of its entries.
        widgets.put(this.hsTable, "handshakes");
        widgets.put(this.receptionBfskCheck, "bfsk");
        widgets.put(this.receptionCfskCheck, "cfsk");
        widgets.put(this.receptionDtmfCheck, "dtmf");
        widgets.put(this.receptionVfskCheck, "vfsk");
        widgets.put(this.receptionPulsesCheck, "pulses");
        widgets.put(this.receptionSiaCheck, "sia");
        widgets.put(this.miscAckDelayCombo, "ackDelay");
        widgets.put(this.miscListenInCombo, "listenIn");
        widgets.put(this.miscRingNumCombo, "ringNum");
        // Each digit box has its own parameter holding a single character.
        widgets.put(this.recvridLine1Num1Text, "idL11");  
        widgets.put(this.recvridLine1Num2Text, "idL12");  
        widgets.put(this.recvridLine1Num3Text, "idL13");  
        widgets.put(this.recvridLine2Num1Text, "idL21");  
        widgets.put(this.recvridLine2Num2Text, "idL22");  
        widgets.put(this.recvridLine2Num3Text, "idL23");  
        widgets.put(this.recvridRecvNum1Text, "idR1");  
        widgets.put(this.recvridRecvNum2Text, "idR2");  
        widgets.put(this.recvridRecvNum3Text, "idR3");
        
        // add command bindings
        buttonsSubmitButton.addSelectionListener(new SelectionAdapter()
        {
            // The three command buttons only call execute on their singleton commands and read no
            // widget values.
            public void widgetSelected(SelectionEvent e)
            {
                SubmitCommand.getInstance().execute();
            }
        });
        
        buttonsDiscardButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                DiscardCommand.getInstance().execute();
            }
        });
        
        controlResetButton.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent e)
        	{
        		ResetCommand.getInstance().execute();
        	}
        });
        
     // connect to data model as a parameter listener
        settings.addParameterListener(this);
        
    }
    
//  value change handlers
    final void checkboxChanged(Button b)
    {
        // Every widget-driven handler follows one pattern: look up the parameter name by widget,
        // read the widget's value and pass both to setParameter. Here the value is the selection
        // as a Boolean.
        String parameter = (String) widgets.get(b);
        Object newValue = new Boolean(b.getSelection());
        settings.setParameter(parameter, newValue, true);
    }
    final void textChanged(Text t)
    {
        // The value is the one hex digit keyListener just set, already upper-cased, e.g. "B".
        String parameter = (String) widgets.get(t);
        Object newValue = t.getText();
        settings.setParameter(parameter, newValue, true);
    }
    final void comboChanged(Combo c)
    {
    	String parameter = (String) widgets.get(c);
        // The value is the chosen item's text, such as "A" for listen-in, which setWidget can find
        // again through indexOf.
        Object newValue = new String(c.getItem(c.getSelectionIndex()));
        settings.setParameter(parameter, newValue, true);
    }
    private void hsTableChanged(HandshakesTable table)
    {
        // Sends the table's current indices; the model's reply comes back into setWidget as a byte
        // array for setItems.
        String parameter = (String) widgets.get(table);
        Object newValue = table.getIndices();
        settings.setParameter(parameter, newValue, true);
    }
    
	private void codesTableChanged(PopupTable table)
	{
        // Sends the whole entry list of whichever code table changed; the map tells the two tables
        // apart.
        String parameter = (String) widgets.get(table);
        Object newValue = table.getEntries();
        settings.setParameter(parameter, newValue, true);
	}
    
//	repository event handlers
    public void parameterChanged(ParameterEvent evt)
    {
        // Called by settings for every parameter change, including changes this view itself
        // just made.
        String parameter = evt.parameterName;
        Object value = evt.parameterValue;
        System.out.println("Repository notifies of param change: " + parameter);
        // An unmapped name gives null, which no instanceof test in setWidget matches, so the event
        // changes nothing.
        Object widget = widgets.get(parameter);
        // Programmatic setSelection, setText and select do not fire the Selection or Key events
        // this view listens to, so writing an echoed value back does not start another
        // setParameter.
        setWidget(widget, value);
    }
    /**
     * Writes one model value into one widget; the widget's type decides both the setter used and
     * the value type expected.
     */
    private void setWidget(Object widget, Object value)
    {
        // Each branch casts value to what it needs: Boolean for buttons, String for text, combos
        // and labels, byte[] for the handshake table and PopupTableEntryList for code tables.
        // Check boxes, radios and toggles all take the Button branch.
        if (widget instanceof Button) 
        {
        	((Button)widget).setSelection(((Boolean)value).booleanValue());
        } 
        else if (widget instanceof Text) 
        {
        	((Text)widget).setText((String) value);
        } 
        else if (widget instanceof Combo)
        {
        	String v = (String) value;
        	Combo c = (Combo) widget;
        	// indexOf returns -1 for text not among the items, and SWT ignores an out-of-range
        	// select, leaving the previous choice shown.
        	c.select(c.indexOf(v));
        }
        else if (widget instanceof Label) 
        {
        	((Label)widget).setText((String) value);
        } 
        else if (widget instanceof HandshakesTable) 
        {
        	HandshakesTable table = (HandshakesTable) widget;
        	// The cursor position is saved before the items are replaced and restored after, so a
        	// model refresh does not move the user's place in the table.
        	int prevIndex = table.getCursorSelectionIndex();
        	table.setItems((byte[]) value);
        	table.setCursorSelectionIndex(prevIndex);
        }
        else if (widget instanceof PopupTable)
        {
        	PopupTable table = (PopupTable) widget;
            table.setEntries((PopupTableEntryList)value);
        }
    }
    /**
     * Fills in all visible texts and tooltips from the message repository rather than from fixed
     * strings.
     */
    protected void setLabels()
    {
        // Needs the widgets built by createContent. Each key is "expdec2." plus the field name,
        // with ".ttip" added for a tooltip.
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
        recvridEnhancedCheck.setText(res.getLabel("expdec2.recvridEnhancedCheck"));
        recvridEnhancedCheck.setToolTipText(res.getLabel("expdec2.recvridEnhancedCheck.ttip"));
        outfmtGroup.setText(res.getLabel("expdec2.outfmtGroup"));
        outfmtGroup.setToolTipText(res.getLabel("expdec2.outfmtGroup.ttip"));
        outfmtMcdiRadio.setText(res.getLabel("expdec2.outfmtMcdiRadio"));
        outfmtMcdiRadio.setToolTipText(res.getLabel("expdec2.outfmtMcdiRadio.ttip"));
        outfmtSgRadio.setText(res.getLabel("expdec2.outfmtSgRadio"));
        outfmtSgRadio.setToolTipText(res.getLabel("expdec2.outfmtSgRadio.ttip"));
        outfmtAmcoRadio.setText(res.getLabel("expdec2.outfmtAmcoRadio"));
        outfmtAmcoRadio.setToolTipText(res.getLabel("expdec2.outfmtAmcoRadio.ttip"));
        outfmtCodes4x1Button.setText(res.getLabel("expdec2.outfmtCodes4x1Button"));
        outfmtCodes4x1Button.setToolTipText(res.getLabel("expdec2.outfmtCodes4x1Button.ttip"));
        outfmtSendYearCheck.setText(res.getLabel("expdec2.outfmtSendYearCheck"));
        outfmtSendYearCheck.setToolTipText(res.getLabel("expdec2.outfmtSendYearCheck.ttip"));
        outfmtSendDateCheck.setText(res.getLabel("expdec2.outfmtSendDateCheck"));
        outfmtSendDateCheck.setToolTipText(res.getLabel("expdec2.outfmtSendDateCheck.ttip"));
        outfmtCodes4x3Button.setText(res.getLabel("expdec2.outfmtCodes4x3Button"));
        outfmtCodes4x3Button.setToolTipText(res.getLabel("expdec2.outfmtCodes4x3Button.ttip"));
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
        hsGroup.setToolTipText(res.getLabel("expdec2.hsGroup.ttip"));
        receptionGroup.setText(res.getLabel("expdec2.receptionGroup"));
        receptionGroup.setToolTipText(res.getLabel("expdec2.receptionGroup.ttip"));
        receptionPulsesCheck.setText(res.getLabel("expdec2.receptionPulsesCheck"));
        receptionDtmfCheck.setText(res.getLabel("expdec2.receptionDtmfCheck"));
        receptionSiaCheck.setText(res.getLabel("expdec2.receptionSiaCheck"));
        receptionVfskCheck.setText(res.getLabel("expdec2.receptionVfskCheck"));
        receptionBfskCheck.setText(res.getLabel("expdec2.receptionBfskCheck"));
        receptionCfskCheck.setText(res.getLabel("expdec2.receptionCfskCheck"));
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
     * One HashMap holds both directions. A String key equals only another String, so name entries
     * never collide with widget entries; after put(check, "enhanced"), get(check) is "enhanced"
     * and get("enhanced") is check.
     */
    private class BidirectionalHashMap
    {
		BidirectionalHashMap()
        {
        	
        }
        private HashMap map = new HashMap();
        /**
         * A second put with the same widget or name overwrites its forward entry but leaves the
         * old partner's reverse entry in place.
         */
        public void put(Object priKey, Object secKey)
        {
        	map.put(priKey, secKey);
        	map.put(secKey, priKey);
        }
        /**
         * Looks up in either direction; callers cast the result to what they expect.
         */
        public Object get(Object key)
        {
        	return map.get(key);
        }
    }

    
	/**
	 * Applies enablement and visibility changes pushed by the model, as parameterChanged does for
	 * values.
	 */
	public void parameterStateChanged(ParameterStateChangeEvent event)
	{
		String paramName = event.parameterName;
		// The name must be one put in the widget map, and its widget is treated as a Control.
		Control c = (Control) widgets.get(paramName);
		// bit 1 toggles enablement, bit 2 toggles visibility
		if ((event.stateType & ParameterStateChangeEvent.ENABLE) != 0)
		{
			// Both flags use the same event.state, so an event with ENABLE and VISIBLE both set
			// and state false disables and hides the control at once.
			c.setEnabled(event.state);
		}
        if ((event.stateType & ParameterStateChangeEvent.VISIBLE) != 0)
        {
        	c.setVisible(event.state);
        }
	}
    
}
