package com.zenraren.axe2.controls;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Small separate window listing the entries of a PopupTableEntryList: keys in the first column,
 * one-character values in the second. This is not a Control; the window only exists between
 * open() and its closing, while the entries are kept for the whole life of the object.
 */
public class PopupTable {
	private Shell parent;
	private int style;
	private Shell shell = null;
	private Table table = null;
	private TableEditor editor = null;
	private Text editorText = null;
	/**
	 * Row shown under editorText, or -1 when the editor is not placed on any row.
	 */
	private int editedRow = -1;
	/**
	 * Set while the editor text is written by this class, so the verify listener lets it through.
	 */
	private boolean refreshing = false;
	private PopupTableEntryList entries = new PopupTableEntryList();
	private ArrayList<IPopupTableListener> listeners;

	/**
	 * Nothing is created here. The style is used, together with a title and close box, for the
	 * window built by open().
	 */
	public PopupTable(Shell parent, int style) {
		this.parent = parent;
		this.style = style;
	}

	/**
	 * Shows the window with its top-left corner at the display point (x, y). If it is already
	 * open, it is only moved there and brought to the front. The first row is put in edit mode, so
	 * typing a character replaces its value at once.
	 */
	public void open(int x, int y) {
		if ((shell != null) && !shell.isDisposed()) {
			shell.setLocation(x, y);
			shell.open();
			return;
		}
		createShell();
		shell.setLocation(x, y);
		shell.open();
		if (table.getItemCount() > 0) {
			table.setSelection(0);
			editRow(0);
		}
	}

	/**
	 * Closes the window if it is open; the entries stay.
	 */
	public void close() {
		if ((shell != null) && !shell.isDisposed()) shell.dispose();
	}

	private void createShell() {
		shell = new Shell(parent, style | SWT.TITLE | SWT.CLOSE | SWT.BORDER);
		shell.setLayout(new FillLayout());
		table = new Table(shell, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
		table.setLinesVisible(true);
		new TableColumn(table, SWT.CENTER);
		new TableColumn(table, SWT.CENTER);
		editor = new TableEditor(table);
		editor.grabHorizontal = true;
		editor.grabVertical = true;
		editorText = new Text(table, SWT.SINGLE | SWT.CENTER);
		editorText.setVisible(false);
		fillTable();
		fitShell();

		// The cell bounds are only final once the table is first drawn, without the table being
		// resized, so the editor is placed again at that moment. Otherwise it could stay zero
		// wide.
		table.addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event e) {
				table.removeListener(SWT.Paint, this);
				editor.layout();
			}
		});
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editRow(table.getSelectionIndex());
			}
		});
		// Any change not made by this class (pasting, cutting, deleting) is refused, so the value
		// always keeps exactly one character.
		editorText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (!refreshing) e.doit = false;
			}
		});
		editorText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// A printable ASCII character replaces the whole value. The key itself is
				// cancelled, because the text is rewritten by valueTyped.
				if ((e.character >= ' ') && (e.character <= '~')) {
					e.doit = false;
					valueTyped(String.valueOf(e.character));
				}
				// Up and down move the editor to the neighbouring row, as they would in the
				// table itself.
				else if ((e.keyCode == SWT.ARROW_UP) && (editedRow > 0)) {
					e.doit = false;
					table.setSelection(editedRow - 1);
					editRow(editedRow - 1);
				}
				else if ((e.keyCode == SWT.ARROW_DOWN) && (editedRow >= 0)
						&& (editedRow < table.getItemCount() - 1)) {
					e.doit = false;
					table.setSelection(editedRow + 1);
					editRow(editedRow + 1);
				}
			}
		});
		// Closing the window disposes every widget, but the entries stay in this object.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				shell = null;
				table = null;
				editor = null;
				editorText = null;
				editedRow = -1;
			}
		});
	}

	/**
	 * Rebuilds the rows from the entries when their number changed, otherwise only rewrites the
	 * texts. A rebuild takes the editor off its row and, if the window is showing, resizes it to
	 * the new rows.
	 */
	private void fillTable() {
		boolean rebuild = (table.getItemCount() != entries.size());
		if (rebuild) {
			editor.setEditor(null, null, 1);
			editorText.setVisible(false);
			editedRow = -1;
			table.removeAll();
			for (int i = 0; i < entries.size(); i++)
				new TableItem(table, SWT.NONE);
		}
		for (int i = 0; i < entries.size(); i++)
			table.getItem(i).setText(new String[] { entries.getKey(i), entries.getValue(i) });
		if (rebuild && shell.isVisible()) fitShell();
		if (editedRow >= 0) setEditorText(entries.getValue(editedRow));
	}

	/**
	 * Sizes both columns for their widest text, but never narrower than 40 pixels so the value
	 * cell stays wide enough for the editor, and makes the window large enough to show every row
	 * without scrolling.
	 */
	private void fitShell() {
		for (int i = 0; i < table.getColumnCount(); i++) {
			TableColumn column = table.getColumn(i);
			column.pack();
			if (column.getWidth() < 40) column.setWidth(40);
		}
		Point size = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		shell.setSize(shell.computeSize(size.x, size.y));
	}

	/**
	 * Places the editor over the value cell of the given row, with its character selected and the
	 * keyboard focus in it. An index outside the table is ignored.
	 */
	private void editRow(int index) {
		if ((index < 0) || (index >= table.getItemCount())) return;
		editedRow = index;
		editor.setEditor(editorText, table.getItem(index), 1);
		setEditorText(entries.getValue(index));
		editorText.setVisible(true);
		editorText.setFocus();
	}

	private void setEditorText(String value) {
		refreshing = true;
		editorText.setText(value);
		refreshing = false;
		editorText.selectAll();
	}

	/**
	 * Stores the typed value for the edited row, shows it, and tells every listener. Typing the
	 * value the row already has changes nothing and notifies nobody; this also absorbs the second
	 * key event GTK may deliver for one key press when an input method is active.
	 */
	private void valueTyped(String value) {
		if (editedRow < 0) return;
		if (value.equals(entries.getValue(editedRow))) {
			editorText.selectAll();
			return;
		}
		entries.setValue(editedRow, value);
		table.getItem(editedRow).setText(1, value);
		setEditorText(value);
		notifyPopupTableListeners();
	}

	/**
	 * The same listener is added only once.
	 */
	public void addPopupTableListener(IPopupTableListener l) {
		if (listeners == null) listeners = new ArrayList<IPopupTableListener>();
		if (!listeners.contains(l)) listeners.add(l);
	}

	private void notifyPopupTableListeners() {
		if (listeners == null) return;
		Iterator<IPopupTableListener> i = listeners.iterator();
		while (i.hasNext()) {
			i.next().popupTableChanged(this);
		}
	}

	/**
	 * Returns the list itself, not a copy; edits in the window change it in place.
	 */
	public PopupTableEntryList getEntries() {
		return entries;
	}

	/**
	 * Keeps the given list itself, not a copy, and refreshes the window if it is open. Listeners
	 * are not notified.
	 */
	public void setEntries(PopupTableEntryList entries) {
		this.entries = entries;
		if ((table != null) && !table.isDisposed()) fillTable();
	}
}
