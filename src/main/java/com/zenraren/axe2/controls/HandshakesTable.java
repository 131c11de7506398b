/*
 * A list widget for picking a subset of a fixed set of names and putting them in order. Up, down,
 * add and remove buttons sit beside the list. Each name's position in the constructor's array is
 * its index. At any index, addItem and deleteItem move the name between two arrays of the same
 * length: the available one and the taken one. The list alone holds the order, and getIndices and
 * getIndicesMarcStyle turn that order back into byte indices. Button actions notify
 * IHandshakesTableListener objects after changing the list, but the public add, delete and set
 * methods do not.
 */
package com.zenraren.axe2.controls;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.PopupList;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class HandshakesTable {
	private Composite parentComposite = null;
	private Composite hsComposite = null;
	
	/**
	 * The caller's array itself is kept, not a copy, so its entries are set to null while their
	 * names are in the list.
	 */
	private String[] availItemNames=null;
	/**
	 * Holds a name at its original index while that name is listed, and null otherwise.
	 */
	private String[] takenItemNames = null;

	private List hsList = null;
	private Button hsUpButton,hsDownButton,hsAddButton,hsDelButton;
	/**
	 * Created on the first addTableListener call, so null means nobody is registered.
	 */
	private ArrayList listeners;
	
	public HandshakesTable(Composite parentComposite,String[] itemNames) {
		this.parentComposite = parentComposite;
		this.availItemNames = itemNames;
		this.takenItemNames = new String[itemNames.length];
		createControls();
	}
	
	/**
	 * The two-column grid places the list in column one across four rows, and the buttons fill
	 * column two one row each, in creation order.
	 */
	private void createControls() {
		org.eclipse.swt.layout.GridLayout GridLayout_hsComposite = new org.eclipse.swt.layout.GridLayout();
		org.eclipse.swt.layout.GridData GridData_hsList = new org.eclipse.swt.layout.GridData();
		org.eclipse.swt.layout.GridData GridData_hsUpButton = new org.eclipse.swt.layout.GridData();
		org.eclipse.swt.layout.GridData GridData_hsDownButton = new org.eclipse.swt.layout.GridData();
		org.eclipse.swt.layout.GridData GridData_hsAddButton = new org.eclipse.swt.layout.GridData();
		org.eclipse.swt.layout.GridData GridData_hsDelButton = new org.eclipse.swt.layout.GridData();
		GridData_hsList.verticalSpan = 4;
		GridData_hsList.horizontalAlignment = GridData.FILL;
		GridData_hsList.verticalAlignment = GridData.FILL;
		GridData_hsList.grabExcessVerticalSpace = false;
		GridData_hsList.grabExcessHorizontalSpace = true;
		GridData_hsUpButton.heightHint = 20;
		GridData_hsUpButton.widthHint = 30;
		GridData_hsDownButton.heightHint = 20;
		GridData_hsDownButton.widthHint = 30;
		GridData_hsAddButton.heightHint = 20;
		GridData_hsAddButton.widthHint = 30;
		GridData_hsDelButton.heightHint = 20;
		GridData_hsDelButton.widthHint = 30;
		GridLayout_hsComposite.marginHeight = 13;
		GridLayout_hsComposite.makeColumnsEqualWidth = false;
		GridLayout_hsComposite.numColumns = 2;
		hsComposite = new Composite(parentComposite,SWT.NONE);
		hsList = new List(hsComposite,SWT.BORDER);
		// SWT.ARROW with no direction bit draws an up arrow.
		hsUpButton = new Button(hsComposite, SWT.ARROW);
		hsDownButton = new Button(hsComposite, SWT.ARROW + SWT.DOWN);
		hsAddButton = new Button(hsComposite, SWT.PUSH);
		hsDelButton = new Button(hsComposite, SWT.PUSH);
		hsList.setBackground(new Color(parentComposite.getDisplay(),212,208,200));
		hsList.setLayoutData(GridData_hsList);
		hsUpButton.setLayoutData(GridData_hsUpButton);
		hsUpButton.setText("Up");
		hsDownButton.setLayoutData(GridData_hsDownButton);
		hsDownButton.setText("Down");
		hsAddButton.setLayoutData(GridData_hsAddButton);
		hsAddButton.setText("+");
		hsDelButton.setLayoutData(GridData_hsDelButton);
		hsDelButton.setText("-");
		hsComposite.setLayout(GridLayout_hsComposite);
		hsUpButton.addSelectionListener(new SelectionAdapter() {public void widgetSelected(SelectionEvent e){up();}});
		hsDownButton.addSelectionListener(new SelectionAdapter() {public void widgetSelected(SelectionEvent e){down();}});
		hsAddButton.addSelectionListener(new SelectionAdapter() {public void widgetSelected(SelectionEvent e){add(e);}});
		hsDelButton.addSelectionListener(new SelectionAdapter() {public void widgetSelected(SelectionEvent e){remove();}});
	}
	
	/**
	 * Every taken name goes back to available first, then each index is added in array order, so
	 * the list order matches the array. Negative or out-of-range bytes are skipped by addItem.
	 */
	public void setItems(byte[] indexes) {
		deselectAll();
		for (int i=0;i<indexes.length;i++) {
			addItem(indexes[i]);
		}
	}
	
	/**
	 * Every available entry equal to the name is added, so equal names at two indices both move
	 * into the list.
	 */
	public void addItem(String name){
		for (int i=0;i<availItemNames.length;i++) {
			if (availItemNames[i]==null) continue;
			if (availItemNames[i].equals(name)) addItem(i);
		}
	}
		
	/**
	 * A null entry means the name is already listed or the slot is empty, so a name can't appear
	 * in the list twice.
	 */
	public void addItem(int index) {
		if ((index<0)||(index>availItemNames.length-1)) return;
		if (availItemNames[index]==null) return;
			System.out.println("Adding "+availItemNames[index]);
			hsList.add(availItemNames[index]);
			takenItemNames[index] = new String(availItemNames[index]);
			availItemNames[index] = null;
	}
	
	/**
	 * Loops over availItemNames.length, which always equals takenItemNames.length.
	 */
	public void deleteItem(String name){
		for (int i=0;i<availItemNames.length;i++) {
			if (takenItemNames[i]==null) continue;
			if (takenItemNames[i].equals(name)) deleteItem(i);
		}

	}
	
	/**
	 * List.remove(String) drops the first row with that text. The index must hold a taken name,
	 * which deleteItem(String) and deselectAll check before calling.
	 */
	public void deleteItem(int index){
			System.out.println("Removing "+takenItemNames[index]);
			hsList.remove(takenItemNames[index]);
			availItemNames[index] = new String(takenItemNames[index]);
			takenItemNames[index] = null;
	}
	
	/**
	 * Always returns 8 bytes, with slots past the list length left at -1. Each row is matched by
	 * name against takenItemNames. The list must hold at most 8 rows. For example, rows "2300 Hz",
	 * "Contact ID" give {3,2,-1,-1,-1,-1,-1,-1}.
	 */
	public byte[] getIndices(){
		byte[] indices = new byte[8];
		for (int i=0;i<indices.length;i++) indices[i] = -1;
		String[] items = hsList.getItems();
		for (int i=0;i<items.length;i++) {
			for (byte j=0;j<availItemNames.length;j++){
				if (takenItemNames[j]==null) continue;
				if (takenItemNames[j].equals(items[i])) {
					indices[i] = j;
					break;
				}
			}
		}
		return indices;
	}
	
	/**
	 * Same lookup as getIndices but one-based, so 0 never appears and -1 still marks empty slots.
	 * The same rows give {4,3,-1,-1,-1,-1,-1,-1}.
	 */
	public byte[] getIndicesMarcStyle() {
		byte[] indices = new byte[8];
		for (int i=0;i<indices.length;i++) indices[i] = -1;
		String[] items = hsList.getItems();
		for (int i=0;i<items.length;i++) {
			for (int j=0;j<availItemNames.length;j++){
				if (takenItemNames[j]==null) continue;
				if (takenItemNames[j].equals(items[i])) {
					indices[i] = (byte) (j+1);
					break;
				}
			}
		}
		return indices;
	}
	
	/**
	 * Offers only the names not yet listed. A null result means the popup closed without a choice,
	 * so nothing changes and nobody is notified.
	 */
	public void add(SelectionEvent e) {
		PopupList pl = new PopupList(hsComposite.getShell());
		pl.setItems(getAvailableItems());
		// The event point is mapped through the list to display coordinates, and the popup opens 5
		// pixels right of and below it.
		Point loc = hsList.toDisplay(e.x,e.y);
		Rectangle popupbounds = new Rectangle(loc.x+5,loc.y+5,60,0);
		String selected = pl.open(popupbounds);
		if (selected != null) {
			addItem(selected);
			notifyTableListeners();
		} 
	}
	
	/**
	 * Two passes: count the non-null entries, then copy them in index order. With seven names and
	 * indices 0 to 3 taken, this returns the last three.
	 */
	public String[] getAvailableItems(){
		int availnum = 0;
		for(int i=0;i<availItemNames.length;i++)
			if (availItemNames[i]!=null) availnum++;
		String[] availItems = new String[availnum];
		int index = 0;
		for(int i=0;i<availItemNames.length;i++)
			if (availItemNames[i]!=null) availItems[index++]=new String(availItemNames[i]);
		return availItems;
	}
	
	/**
	 * Deletes by the selected row's text. With no selection, nothing happens and nobody is
	 * notified.
	 */
	public void remove() {
		int index;
		if ((index= hsList.getSelectionIndex())!=-1) {
			deleteItem(hsList.getItem(index));
			notifyTableListeners();
		}
	}
	
	/**
	 * Swaps the row texts with the row above, then moves the selection so it stays on the moved
	 * name. Only order changes, so both name arrays are left as they are.
	 */
	public void up(){
		int index;
		if (((index = hsList.getSelectionIndex()) == -1)
			||(index==0)) return;
		String upper = hsList.getItem(index-1);
		hsList.setItem(index-1,hsList.getItem(index));
		hsList.setItem(index,upper);
		hsList.setSelection(index-1);
		notifyTableListeners();
	}
	
	/**
	 * Mirror of up(). The last row, or no selection, returns without notifying.
	 */
	public void down() {
		int index;
		if ((
			 (index = hsList.getSelectionIndex())==-1)
			||(index ==hsList.getItemCount()-1)) return;
		String lower = hsList.getItem(index+1);
		hsList.setItem(index+1,hsList.getItem(index));
		hsList.setItem(index,lower);
		hsList.setSelection(index+1);
		notifyTableListeners();
	}
	
	/**
	 * Reads exactly the first seven entries, so the array needs at least seven. Unlike setItems,
	 * it neither clears the list first nor notifies.
	 */
	public void select(int[] indices) {
		for (int i=0;i<7;i++) {
				addItem(indices[i]);
		}
	}
	
	/**
	 * Returns every listed name to the available array without notifying listeners.
	 */
	public void deselectAll() {
		System.out.println("Removing all");
		for (int i=0;i<this.takenItemNames.length;i++){
			if (takenItemNames[i] != null)
				deleteItem(i);
		}
	}
	
	public static void main(String[] args){
		Display d = new Display();
		Shell sh = new Shell(d,SWT.SHELL_TRIM);
		sh.setBounds(200,200,300,400);
		Composite c = new Composite(sh,SWT.BORDER);
		c.setBounds(5,5,150,180);
		c.setLayout(new FillLayout());
		HandshakesTable hst = new HandshakesTable(c,new String[]{"1400 Hz","SIA","Contact ID","2300 Hz","Stratel","Telim","Robofon"});
		// The fourth byte stays 0, so setItems adds "2300 Hz", "Contact ID", "SIA", then "1400
		// Hz".
		byte[] bs = new byte[4];
		bs[0]=3;
		bs[1]=2;
		bs[2]=1;
		hst.setItems(bs);
		c.layout();
		sh.layout();
		sh.open();
		while (!sh.isDisposed()){
			if (!d.readAndDispatch())
				d.sleep();
		}
		d.dispose();
	}
	
	/**
	 * The raw SWT listener fires on every button click, even one that changes nothing. It is
	 * registered after the internal handlers, so under SWT's registration-order dispatch it runs
	 * after the list update.
	 */
	public void addSelectionListener(SelectionListener l) {
		hsUpButton.addSelectionListener(l);
		hsDownButton.addSelectionListener(l);
		hsAddButton.addSelectionListener(l);
		hsDelButton.addSelectionListener(l);	
	}
	
	/**
	 * A listener already present, by equals, is not added again.
	 */
	public void addTableListener(IHandshakesTableListener l) {
		if (this.listeners == null) this.listeners = new ArrayList();
		if (!listeners.contains(l)) listeners.add(l);	
	}
	
	protected void notifyTableListeners(){
		
		if (listeners==null) return;
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			IHandshakesTableListener l = (IHandshakesTableListener)i.next();
			l.tableModified(this);
		}
	}
	
	public int getCursorSelectionIndex(){
		return hsList.getSelectionIndex();
	}
	
	/**
	 * Out-of-range indices are ignored. List.select sends no selection event, and no table
	 * listener is called.
	 */
	public void setCursorSelectionIndex(int index){
		if ((index>-1)&&(index<hsList.getItemCount()))
			hsList.select(index);
	}
	
	
	
}
