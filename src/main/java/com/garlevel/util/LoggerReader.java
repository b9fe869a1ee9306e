/*
 * Standalone MIDlet that shows each record of the Logger record store on a form. Clear deletes the
 * store, and any other command exits. The form is rebuilt on every startApp, and any read error is
 * ignored, leaving whatever was appended so far.
 */
package com.garlevel.util;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class LoggerReader extends MIDlet implements CommandListener {
	private Form logForm = new Form("Logger");
	private static RecordStore store = null;
	private Command exitCommand = new Command("Exit", Command.EXIT, 0);
	private Command clearCommand = new Command("Clear", Command.BACK, 0);
	public void startApp() {
		// Clearing first keeps a resumed MIDlet from showing its records twice.
		logForm.deleteAll();
		try {
			RecordStore logStore = RecordStore.openRecordStore("Logger", true);
			RecordEnumeration re = logStore.enumerateRecords(null, null, true);
			while(re.hasNextElement()) {
				logForm.append(new String(re.nextRecord()));
			}
			re.destroy();
			logStore.closeRecordStore();
		} catch (Exception e) {
		}
		// Adding a command that is already on the form has no effect, so repeated startApp calls
		// do not duplicate the commands.
		logForm.addCommand(exitCommand);
		logForm.addCommand(clearCommand);
		logForm.setCommandListener(this);
		Display.getDisplay(this).setCurrent(logForm);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		try {
			this.notifyDestroyed();
		} catch (Exception e) {
		}
	}

	public void commandAction(Command cmd, Displayable disp) {
		if(cmd.equals(clearCommand)) {
			try {
				RecordStore.deleteRecordStore("Logger");
			} catch (Exception e) {
			}
			logForm.deleteAll();
		} else {
			destroyApp(true);
		}
	}

}
