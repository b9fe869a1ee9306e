/*
 * Each test starts a log-reader MIDlet on empty record stores, writes two records, and restarts it
 * on the same stores. It then checks that the records are listed, that Clear empties both the
 * screen and the store, and that Exit leaves the reader no longer the running MIDlet.
 */
package com.garlevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.garlevel.phone.Phone;

/** The two log readers list their store's records, Clear empties it, Exit ends the MIDlet. */
public class ReadersTest {

    /**
     * Restarting keeps the stores, so the new reader's first screen lists these records.
     */
    private static Form showWithRecords(String midlet, String store) throws Exception {
        Phone.start(midlet);
        RecordStore records = RecordStore.openRecordStore(store, true);
        records.addRecord("first".getBytes(), 0, 5);
        records.addRecord("second".getBytes(), 0, 6);
        records.closeRecordStore();
        Phone.restart();
        return (Form) Phone.current();
    }

    private static void checkJob(String midlet, String store, String title) throws Exception {
        Form form = showWithRecords(midlet, store);
        assertEquals(title, form.getTitle());
        assertEquals(2, form.size());
        String listed = ((StringItem) form.get(0)).getText() + "," + ((StringItem) form.get(1)).getText();
        // LoggerReader enumerates the store, whose order MIDP leaves to the device.
        assertTrue(listed, listed.equals("first,second") || listed.equals("second,first"));

        Phone.command("Clear");
        // Clear empties the same form in place, so the old reference still shows the result.
        assertEquals(0, form.size());
        Phone.restart();
        // A fresh instance proves the store itself was emptied, not only the form.
        assertEquals(0, ((Form) Phone.current()).size());

        Phone.command("Exit");
        assertFalse(Phone.midlet().getClass().getName().equals(midlet));
    }

    @Test
    public void logReaderListsClearsAndExits() throws Exception {
        checkJob("com.garlevel.util.LogReader", "LogReader", "Log");
    }

    @Test
    public void loggerReaderListsClearsAndExits() throws Exception {
        checkJob("com.garlevel.util.LoggerReader", "Logger", "Logger");
    }
}
