package com.garlevel.jetpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ui.Container;
import app.ui.ControlUtil;
import app.ui.UiControl;

import com.garlevel.phone.OnPhone;
import com.garlevel.phone.Phone;

/**
 * The language screen after the two logos: its four choices are moved through with the arrow keys and
 * chosen with fire, the OK control, the soft key or a tap, and each leads to the title screen in its language.
 */
@RunWith(OnPhone.class)
@OnPhone.Midlet("com.garlevel.jetpack.JetPackMidlet")
public class LanguageScreenTest {

    private static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, SOFT = -6;

    /**
     * Waits for the second logo first, then the language screen, so the wait runs through the logo
     * screens in order rather than checking state 2 at any moment.
     */
    private static MenuScreen languageScreen() throws Exception {
        final GameCanvas canvas = GameCanvas.getInstance();
        Phone.waitFor("the second logo (state 1, after the first, 4)", new Phone.Condition() {
            public boolean holds() {
                return canvas.getState() == 1;
            }
        });
        Phone.waitFor("the language screen", new Phone.Condition() {
            public boolean holds() {
                return canvas.getState() == 2;
            }
        });
        // the screen takes input once it has been drawn
        canvas.repaint();
        canvas.serviceRepaints();
        return canvas.getLanguageData();
    }

    /** Presses a key and waits until the root's focus path ends at the control with this id. */
    private static void key(int keyCode, final MenuScreen menu, final int focusedId) throws Exception {
        Phone.key(keyCode);
        Phone.waitFor("focus on " + focusedId, new Phone.Condition() {
            public boolean holds() {
                UiControl focused = menu.scene.getFocusedChild();
                // A control with id 1 is taken as a container, and the focus is looked for one
                // level inside it; deeper nesting is not searched.
                if (focused.getControlId() == 1) {
                    focused = ((Container) focused).getFocusedChild();
                }
                // The control must also report isFocused, so a child the root already points at
                // but that has not yet taken the focus does not end the wait.
                return focused.getControlId() == focusedId && focused.isFocused();
            }
        });
    }

    private static void tap(UiControl control) {
        int x = ControlUtil.getAnchorX(control) + control.getWidth() / 2;
        int y = ControlUtil.getAnchorY(control) + control.getHeight() / 2;
        // For example, a control centred at game (100, 50) with a screenHeight of 240 is tapped at
        // device (190, 100).
        Phone.tap(GameConstants.screenHeight - y, x); // device x runs against the game's y
    }

    /** Waits for the title screen and checks that its texts and fonts are those of the language. */
    private static void titleScreenIn(int mode, String play, String challenge) throws Exception {
        final GameCanvas canvas = GameCanvas.getInstance();
        Phone.waitFor("the title screen, set up", new Phone.Condition() {
            public boolean holds() {
                // State 20 is reached before the title is set up; splashImage being null marks the
                // end of that set-up.
                return canvas.getState() == 20 && GameConstants.splashImage == null;
            }
        });
        MenuScreen menu = canvas.getLanguageData();
        assertEquals(mode, menu.selectedMode);
        // Every language carries 59 texts.
        assertEquals(59, menu.items.size());
        assertEquals(play, menu.items.elementAt(0));
        assertEquals(challenge, menu.items.elementAt(1));
        assertEquals(play, GameConstants.menuTexts[0][0]);
        for (int i = 0; i < menu.items.size(); i++) {
            String text = (String) menu.items.elementAt(i);
            for (int c = 0; c < text.length(); c++) {
                char ch = text.charAt(c);
                // && binds tighter than ||, so a space passes without either font, and any other
                // character must be in both charsets. A missing glyph fails with the whole text as
                // the message.
                assertTrue(text, ch == ' ' || GameConstants.titleFont.charset.indexOf(ch) >= 0
                        && GameConstants.bodyFont.charset.indexOf(ch) >= 0);
            }
        }
    }

    @Test
    public void eachChoiceLeadsToTheTitleScreenInItsLanguage() throws Throwable {
        MenuScreen menu = languageScreen();
        key(DOWN, menu, 5);
        key(DOWN, menu, 8);
        key(RIGHT, menu, 5); // the display is turned: RIGHT moves up the list
        Phone.key(FIRE);
        titleScreenIn(2, "Jouer", "Défi");
        // The next method has no @Test and runs only from here, in the MIDlet started again on the
        // same record stores.
        Phone.restart(this, "okTakesTheFocusedLanguage");
    }

    public void okTakesTheFocusedLanguage() throws Throwable {
        MenuScreen menu = languageScreen();
        key(DOWN, menu, 5);
        key(DOWN, menu, 8);
        key(DOWN, menu, 11);
        key(DOWN, menu, 17);
        // UP moves back one choice; the DOWN after it returns to control 17 before fire.
        key(UP, menu, 11);
        key(DOWN, menu, 17);
        Phone.key(FIRE);
        titleScreenIn(3, "Играть", "Испытания");
        Phone.restart(this, "aTapChoosesALanguage");
    }

    public void aTapChoosesALanguage() throws Throwable {
        MenuScreen menu = languageScreen();
        // The tap needs no focus first: control 8 is chosen without any key.
        tap(ControlUtil.getControl(menu.scene, 8));
        titleScreenIn(1, "Spielen", "Herausforderung");
        Phone.restart(this, "theSoftKeyChoosesTheFocusedLanguage");
    }

    public void theSoftKeyChoosesTheFocusedLanguage() throws Throwable {
        MenuScreen menu = languageScreen();
        key(DOWN, menu, 5);
        key(UP, menu, 2);
        Phone.key(SOFT);
        titleScreenIn(0, "Play", "Challenge");
    }
}
