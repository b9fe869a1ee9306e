/*
 * Reaches the like prompt that the main menu's Exit opens (canvas state 23) and checks each way
 * out of it. Button focus is read by drawing the prompt off screen and sampling one pixel per
 * button. A test continues across game runs through Phone.restart, which calls the named method in
 * a fresh MIDlet, and each continuation first checks the stored "liked" record. After cancels by
 * key, soft key and tap it reads 1, 2 and 3, and the prompt still opens after that. In the other
 * test, after Like it reads 4 and Exit ends the game without building the prompt.
 */
package com.garlevel.jetpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.garlevel.phone.OnPhone;
import com.garlevel.phone.Phone;
import com.garlevel.util.GameUtils;

/** Leaving the game by the main menu's Exit through the Facebook-like prompt. */
@RunWith(OnPhone.class)
@OnPhone.Midlet("com.garlevel.jetpack.JetPackMidlet")
public class FacebookLikeTest {

    /** From the language screen to the main menu. */
    public static void toMenu() throws Exception {
        Phone.waitFor("the language screen", new Phone.Condition() {
            public boolean holds() { return GameCanvas.getInstance().getState() == 2; }
        });
        // -5 is the code GameplayTest names FIRE; here it leaves the language screen.
        Phone.key(-5);
        Phone.waitFor("the title", new Phone.Condition() {
            public boolean holds() throws Exception {
                // The private initialized flag is read by reflection, because the title screen
                // ignores keys until it is set.
                java.lang.reflect.Field ready = GameCanvas.class.getDeclaredField("initialized");
                ready.setAccessible(true);
                return ready.getBoolean(GameCanvas.getInstance());
            }
        });
        Phone.key(-5); // the title screen takes a key once every screen is built
        Phone.waitFor("the main menu", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.getInstance().getState() == 5;
            }
        });
    }

    /** The main menu's Exit: its last row, one step up from Play. */
    static void exitFromMenu() throws Exception {
        toMenu();
        // The code GameplayTest names RIGHT moves the selection to Exit, and fire picks it.
        Phone.key(-4);
        Phone.key(-5);
    }

    static void openPrompt() throws Exception {
        exitFromMenu();
        Phone.waitFor("the like prompt", new Phone.Condition() {
            public boolean holds() { return GameCanvas.getInstance().getState() == 23; }
        });
        waitButtons("6d8fd8 707070"); // ready, Like focused
    }

    static void waitEnded() throws Exception {
        Phone.waitFor("the MIDlet to end", new Phone.Condition() {
            // The run has ended once the phone no longer holds a JetPackMidlet.
            public boolean holds() { return !(Phone.midlet() instanceof JetPackMidlet); }
        });
    }

    static String liked() {
        // The record's bytes are turned into text, which the tests compare with a decimal count.
        return new String(GameUtils.loadRecord("liked"));
    }

    /** Waits for the prompt to be drawn with these colours at the like and cancel buttons (a focused image is lighter). */
    static void waitButtons(final String colours) throws Exception {
        Phone.waitFor("buttons " + colours, new Phone.Condition() {
            public boolean holds() {
                // The prompt is painted into an image the size of the game screen instead of
                // reading the device display.
                Image frame = Image.createImage(GameConstants.screenWidth, GameConstants.screenHeight);
                FacebookLike.menuScreen.paintControl(frame.getGraphics());
                int[] rgb = new int[2];
                // One pixel is sampled at (110, 70) for the like button and one at (110, 140) for
                // the cancel button.
                frame.getRGB(rgb, 0, 1, 110, 70, 1, 1);
                frame.getRGB(rgb, 1, 1, 110, 140, 1, 1);
                // Masking off the alpha byte leaves the six-digit RGB hex form used by the
                // callers.
                return colours.equals(Integer.toHexString(rgb[0] & 0xFFFFFF) + " " + Integer.toHexString(rgb[1] & 0xFFFFFF));
            }
        });
    }

    @Test
    public void cancelEndsTheGameAndTheNextExitAsksAgain() throws Throwable {
        openPrompt();
        // Down moves focus to Cancel and Up moves it back. The second Down followed by fire then
        // picks Cancel.
        Phone.key(-2);
        waitButtons("3b5998 b0b0b0"); // Cancel focused
        Phone.key(-1);
        waitButtons("6d8fd8 707070");
        Phone.key(-2);
        Phone.key(-5);
        waitEnded();
        Phone.restart(this, "cancelBySoftKey");
    }

    public void cancelBySoftKey() throws Throwable {
        assertEquals("1", liked());
        openPrompt();
        // The soft key with code -7 also cancels.
        Phone.key(-7);
        waitEnded();
        Phone.restart(this, "cancelByTap");
    }

    public void cancelByTap() throws Throwable {
        assertEquals("2", liked());
        openPrompt();
        // On the turned canvas, game (x, y) is device (240 - y, x), so game (110, 140) is device
        // (100, 110).
        Phone.tap(240 - 140, 110); // the cancel button at game (110, 140)
        waitEnded();
        Phone.restart(this, "stillAsksAfterThreeCancels");
    }

    public void stillAsksAfterThreeCancels() throws Throwable {
        assertEquals("3", liked());
        // No restart follows, so the chain stops here once the prompt is shown a fourth time.
        openPrompt();
    }

    @Test
    public void likeOpensThePageAndTheNextExitEndsAtOnce() throws Throwable {
        final StringBuffer requested = new StringBuffer();
        // the headless host reports a platformRequest as a message to its listeners
        ClassLoader host = Phone.class.getClassLoader();
        // The host's listener types are reached by reflection through the loader that loaded
        // Phone.
        Class listener = host.loadClass("org.microemu.app.ui.MessageListener");
        host.loadClass("org.microemu.app.ui.Message").getMethod("addListener", new Class[] { listener }).invoke(null, new Object[] {
            Proxy.newProxyInstance(host, new Class[] { listener }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // Only the third argument is kept, and the wait below looks for the page
                    // address in it.
                    requested.append(args[2]);
                    return null;
                }
            }) });
        openPrompt();
        Phone.key(-5); // Like has the focus
        waitEnded();
        Phone.waitFor("the host's page request", new Phone.Condition() {
            public boolean holds() { return requested.toString().indexOf("http://m.facebook.com/examplestudio") >= 0; }
        });
        Phone.restart(this, "exitEndsAtOnce");
    }

    public void exitEndsAtOnce() throws Throwable {
        assertEquals("4", liked());
        exitFromMenu();
        waitEnded();
        // A null menuScreen shows that the prompt was never built on this exit.
        assertTrue(FacebookLike.menuScreen == null);
    }
}
