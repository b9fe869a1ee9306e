package com.garlevel.phone;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletThread;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the suite's MIDlets on MicroEmulator's headless phone (its default
 * 240x320 device, record stores in memory) and hands them keys, taps and
 * commands as the phone's event thread would.
 */
public final class Phone {

    /**
     * Read from Headless once and reused by every launch.
     */
    private static Common emulator;

    private static String lastMidlet;

    private Phone() {
    }

    /** Starts a MIDlet of the suite on empty record stores; the one running before it is destroyed. */
    public static void start(String midletClass) throws Exception {
        launch(midletClass, true);
    }

    /**
     * Synchronized so two launches cannot interleave their stopping and starting.
     */
    private static synchronized void launch(String midletClass, boolean emptyStores) throws Exception {
        lastMidlet = midletClass;
        if (emulator == null) {
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            // Only the first launch builds a Headless, to reach its private emulator field.
            emulator = (Common) field.get(new Headless());
        }
        MIDlet running = MIDletBridge.getCurrentMIDlet();
        if (running != null && MIDletBridge.getMIDletAccess(running) != null) {
            MIDletBridge.getMIDletAccess(running).destroyApp(true);
        }
        // The game's loop never ends by itself: stop the threads of the MIDlet that ran before.
        Thread[] threads = new Thread[Thread.activeCount() + 16];
        for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
            if (threads[i] instanceof MIDletThread) {
                // Only MIDletThreads are stopped, so JUnit's thread and the test's own thread go
                // on.
                threads[i].stop();
            }
        }
        // The phone.classpath system property replaces the default build output folders.
        String classes = System.getProperty("phone.classpath",
                "target/classes" + File.pathSeparator + "target/test-classes");
        ArrayList args = new ArrayList(Arrays.asList(new String[] { "--resizableDevice", "240", "320", "--logCallLocation", "false", "--appclasspath", classes, midletClass }));
        if (emptyStores) {
            // Only start asks for in-memory record stores. restart leaves the option out and
            // relies on the stores kept from the run before.
            args.addAll(0, Arrays.asList(new String[] { "--rms", "memory" }));
        }
        emulator.initParams(args,
                new DeviceEntry("Default device", null,
                        "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        // launch returns only once the MIDlet has set a current screen, waiting up to 20 s.
        waitFor("a screen from " + midletClass, new Condition() {
            public boolean holds() {
                return display() != null && display().getCurrent() != null;
            }
        });
    }

    /** Runs a test method on a new instance of its class, loaded as the running MIDlet's code is. */
    public static void runInside(String className, String methodName) throws Throwable {
        MIDletClassLoader loader = (MIDletClassLoader) midlet().getClass().getClassLoader();
        // The test reaches the phone through this class and its condition, as the parent loads them.
        loader.disableClassPreporcessing(Phone.class);
        loader.disableClassPreporcessing(Condition.class);
        Class inside = loader.loadClass(className);
        Method method = inside.getMethod(methodName, new Class[0]);
        try {
            // The class needs a public no-argument constructor.
            method.invoke(inside.newInstance(), new Object[0]);
        } catch (InvocationTargetException e) {
            // Unwrapped so a failing assertion is reported as itself.
            throw e.getTargetException();
        }
    }

    /** Starts the last MIDlet again on the same record stores (stopping it if it still runs). */
    public static void restart() throws Exception {
        launch(lastMidlet, false);
    }

    /** Restarts the MIDlet that runs this test and goes on in its method methodName. */
    public static void restart(Object test, String methodName) throws Throwable {
        restart();
        // Only the class name is passed on; the method runs on a new instance loaded by the new
        // MIDlet's loader.
        runInside(test.getClass().getName(), methodName);
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    public static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        // Null while no MIDlet is running.
        return access == null ? null : access.getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    public static void key(int keyCode) {
        DisplayAccess display = display();
        // Press and release are sent back to back, so the key is never held.
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }

    public static void tap(int x, int y) {
        DisplayAccess display = display();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
    }

    /** Holds a key down (for the tests inside the phone, which cannot name DisplayAccess). */
    public static void keyPressed(int keyCode) {
        display().keyPressed(keyCode);
    }

    public static void keyReleased(int keyCode) {
        display().keyReleased(keyCode);
    }

    public static void pointerPressed(int x, int y) {
        display().pointerPressed(x, y);
    }

    public static void pointerReleased(int x, int y) {
        display().pointerReleased(x, y);
    }

    /** Chooses the command of the current screen that has this label, as its soft key does. */
    public static void command(String label) throws Exception {
        // getCommands is not public on Displayable, so it is reached by reflection. The first
        // command whose label is equal is chosen.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
        getCommands.setAccessible(true);
        Vector commands = (Vector) getCommands.invoke(current(), new Object[0]);
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            if (command.getLabel().equals(label)) {
                display().commandAction(command, current());
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current());
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        // The condition is checked before the first sleep, so one that already holds returns at
        // once. Polls then come every 20 ms for 20 s, and exceptions from holds pass straight out.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
