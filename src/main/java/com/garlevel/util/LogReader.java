/*
 * Standalone MIDlet that lists each record of the LogReader record store as text on a form, with
 * Clear to delete the store and Exit to quit. The store is opened and read once in the
 * constructor, so records added later are not shown until the MIDlet starts again.
 */
package com.garlevel.util;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class LogReader extends MIDlet implements CommandListener {
	private RecordStore store;
	private Form logForm;
	private Command clearCommand = new Command("Clear", Command.BACK, 1);
	private Command exitCommand = new Command("Exit", Command.ITEM, 1);

	public LogReader() {
		try {
			this.store = RecordStore.openRecordStore("LogReader", true);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Error opening the recordstore ").append(e).toString());
		}
		this.logForm = new Form("Log");
		this.logForm.addCommand(this.clearCommand);
		this.logForm.addCommand(this.exitCommand);
		this.logForm.setCommandListener(this);
		try {
			this.loadRecords();
		} catch (Exception e) {
			System.out.println("Error while reading the records");
		}
	}

	public void startApp() {
		Display.getDisplay(this).setCurrent(this.logForm);
	}

	public void destroyApp(boolean unconditional) {
	}

	public void pauseApp() {
	}

	/**
	 * Reads record ids from 1 up to the record count. A missing id throws InvalidRecordIDException
	 * out to the constructor, which only prints a message. The store is closed after a complete
	 * read.
	 */
	private void loadRecords() throws RecordStoreException {
		int nRecs = this.store.getNumRecords();
		for (int i = 0; i < nRecs; i++) {
			byte[] b = this.store.getRecord(i + 1);
			String s = new String(b);
			this.logForm.append(s);
		}
		this.store.closeRecordStore();
	}

	public void commandAction(Command c, Displayable s) {
		// Deleting the whole store removes every record at once, and the form is emptied to match.
		if (c == this.clearCommand) {
			try {
				RecordStore.deleteRecordStore("LogReader");
				this.store = null;
				this.logForm.deleteAll();
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("Exception in clearrecords ").append(e).toString());
			}
		} else if (c == this.exitCommand) {
			try {
				this.destroyApp(true);
				this.notifyDestroyed();
			} catch (Exception e) {
			}
		}
	}

}
