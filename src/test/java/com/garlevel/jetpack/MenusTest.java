package com.garlevel.jetpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.game.SoundManager;
import app.scene.SceneManager;
import app.screens.BaseMenu;
import app.screens.MedalGridScreen;
import app.widget.Placement;
import com.garlevel.phone.OnPhone;
import com.garlevel.phone.Phone;
import com.garlevel.util.GameUtils;

/**
 * The title, the main menu, help, the pause menu, the results and
 * the challenge level select, walked through GameCanvas as a player does.
 */
@RunWith(OnPhone.class)
@OnPhone.Midlet("com.garlevel.jetpack.JetPackMidlet")
public class MenusTest {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    static GameCanvas canvas() {
        return GameCanvas.getInstance();
    }

    static void waitState(final int s) throws Exception {
        Phone.waitFor("state " + s, new Phone.Condition() {
            public boolean holds() {
                return canvas().getState() == s;
            }
        });
    }

    /** A field of the game, private or not (the screens keep their state to themselves). */
    static Object get(Object o, String name) throws Exception {
        // getDeclaredField sees only a class's own fields, so the search walks up the
        // superclasses. The most derived declaration wins, so a field that shadows one in a
        // superclass hides it.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    static int getInt(Object o, String name) throws Exception {
        // The field must be an int (boxed by reflection); any other type throws
        // ClassCastException.
        return ((Integer) get(o, name)).intValue();
    }

    static boolean muted() throws Exception {
        return ((Boolean) get(SoundManager.getInstance(), "muted")).booleanValue();
    }

    /** Whether the SoundManager has the host playing a tune. */
    static boolean playing() throws Exception {
        Player player = (Player) get(SoundManager.getInstance(), "player");
        // The player is null until the first tune, which counts as not playing.
        return player != null && player.getState() == Player.STARTED;
    }

    static String text(int i) {
        return (String) canvas().getLanguageData().getItems().elementAt(i);
    }

    /** Chooses English and waits for the title to be ready for input. */
    static void toTitle() throws Exception {
        waitState(2);
        Phone.key(FIRE);
        waitState(20);
        Phone.waitFor("title ready", new Phone.Condition() {
            public boolean holds() throws Exception {
                // State 20 alone comes too early for input; the canvas's initialized flag and the
                // cleared splash image mark the title as ready.
                return ((Boolean) get(canvas(), "initialized")).booleanValue() && GameConstants.splashImage == null;
            }
        });
    }

    /** Waits until a menu has slid in (taps are ignored before). */
    static void waitShown(final Object menu) throws Exception {
        Phone.waitFor("menu shown", new Phone.Condition() {
            public boolean holds() throws Exception {
                return !((Boolean) get(menu, "entering")).booleanValue();
            }
        });
    }

    /** Taps at game coordinates (the canvas turns device coordinates by 90 degrees). */
    static void tapGame(int x, int y) {
        Phone.tap(GameConstants.screenHeight - y, x);
    }

    static int row(String label) throws Exception {
        // Every column is searched, so a toggle row is still found after its label switches. For
        // example, Sound shows text(55) in column 1 once off. A label found nowhere fails with an
        // AssertionError.
        String[][] items = (String[][]) get(canvas().mainMenu, "items");
        for (int i = 0; i < items.length; i++) {
            for (int j = 0; j < items[i].length; j++) {
                if (items[i][j].equals(label)) {
                    return i;
                }
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Taps the middle of a row of the main menu (top = BaseMenu.menuTop) or pause menu. */
    static void tapRow(int top, int i) {
        int lh = GameConstants.titleFont.getLineHeight();
        // Rows are 1.5 line heights apart and are tapped half a line below their top. With lh 16,
        // row 2 is tapped at top + 2*24 + 8 = top + 56.
        tapGame(GameConstants.screenWidth >> 1, top + i * (lh + (lh >> 1)) + (lh >> 1));
    }

    /** The top row of the pause menu (MainMenu lays its rows out below a quarter of the height). */
    static int pauseTop() throws Exception {
        int h = GameConstants.screenHeight;
        // h - (h>>1) - (h>>2) is about a quarter of h, and the menu is centred in the lower half,
        // h - (h>>1), which differs from h>>1 when h is odd. With h 320 and a menuHeight of 100:
        // 320-160-80 = 80, plus (160-100)/2 = 30, giving 110.
        return h - (h >> 1) - (h >> 2) + (((h - (h >> 1)) - getInt(canvas().getMenu(), "menuHeight")) / 2);
    }

    /** Moves a menu's highlight with the LEFT key (down the list in the turned picture). */
    static void keyTo(final Object menu, final int i) throws Exception {
        // Each LEFT press must move the highlight within the waitFor limit. The loop ends only
        // when the highlight lands on i, so i must be reachable by repeated LEFT presses.
        while (getInt(menu, "selected") != i) {
            final int before = getInt(menu, "selected");
            Phone.key(LEFT);
            Phone.waitFor("highlight moves", new Phone.Condition() {
                public boolean holds() throws Exception {
                    return getInt(menu, "selected") != before;
                }
            });
        }
    }

    /** Taps a soft-key label in a bottom corner. */
    static void tapLabel(boolean right, String label) {
        int w = GameConstants.bodyFont.getStringWidth(label);
        int y = GameConstants.screenHeight - (GameConstants.bodyFont.getLineHeight() >> 1);
        // The labels sit 2 px from the side edges; each is tapped at its horizontal middle, half a
        // line above the bottom.
        tapGame(right ? GameConstants.screenWidth - 2 - (w >> 1) : 2 + (w >> 1), y);
    }

    /** Waits for the level intro (19) and then the game (6). */
    static void waitIntroThenGame() throws Exception {
        waitState(19);
        waitState(6);
    }

    @Test
    public void mainMenuRowsByKeysAndTaps() throws Exception {
        toTitle();
        Phone.key(FIRE);
        waitState(5);
        final Object menu = canvas().mainMenu;
        waitShown(menu);

        // Sound by keys stops the music, by tap starts it again; the label follows
        final int sound = row(text(2));
        Phone.waitFor("menu music", new Phone.Condition() {
            public boolean holds() throws Exception {
                return playing();
            }
        });
        keyTo(menu, sound);
        Phone.key(FIRE);
        Phone.waitFor("sound off", new Phone.Condition() {
            public boolean holds() throws Exception {
                // A choice of 1 is the off state; the label in column 1 is checked below.
                return muted() && !playing() && ((int[]) get(menu, "choices"))[sound] == 1;
            }
        });
        assertEquals(text(55), ((String[][]) get(menu, "items"))[sound][1]);
        Thread.sleep(100); // SoundManager ignores a second request within 50 ms
        tapRow(BaseMenu.menuTop, sound);
        Phone.waitFor("sound on", new Phone.Condition() {
            public boolean holds() throws Exception {
                return !muted() && playing() && ((int[]) get(menu, "choices"))[sound] == 0;
            }
        });

        // Help by keys: the text scrolls with the keys, the soft key goes back
        keyTo(menu, row(text(5)));
        Phone.key(FIRE);
        waitState(7);
        final Object panel = get(get(canvas(), "helpScreen"), "textView");
        assertTrue("help text scrolls", ((Boolean) get(panel, "scrollable")).booleanValue());
        Phone.key(LEFT);
        Phone.waitFor("help scrolled", new Phone.Condition() {
            public boolean holds() throws Exception {
                // A negative offset means the text has moved up from its start.
                return getInt(panel, "scrollOffset") < 0;
            }
        });
        Phone.key(SOFT1);
        waitState(5);
        waitShown(menu);
        // Help by tap, back by tapping its label
        tapRow(BaseMenu.menuTop, row(text(5)));
        waitState(7);
        tapLabel(true, text(17));
        waitState(5);
        waitShown(menu);

        // Challenge by keys, back by the soft key; by tap, back by its label
        keyTo(menu, row(text(1)));
        Phone.key(FIRE);
        waitState(14);
        // Challenge turns the progress tracker on; Play leaves it off, as checked at the end.
        assertTrue(canvas().gameplay.getProgressTracker().isEnabled());
        Phone.key(SOFT2);
        waitState(5);
        waitShown(menu);
        tapRow(BaseMenu.menuTop, row(text(1)));
        waitState(14);
        tapLabel(false, text(22));
        waitState(5);
        waitShown(menu);

        // Play by keys: an endless run through the intro
        keyTo(menu, row(text(0)));
        Phone.key(FIRE);
        waitIntroThenGame();
        assertFalse(canvas().gameplay.getProgressTracker().isEnabled());
    }

    @Test
    public void titleTapPlayAndPauseMenu() throws Exception {
        toTitle();
        tapGame(GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1);
        waitState(5);
        waitShown(canvas().mainMenu);
        tapRow(BaseMenu.menuTop, row(text(0)));
        waitIntroThenGame();
        // The pause menu object is taken now and watched again after the icon pauses the game.
        final Object pause = canvas().getMenu();

        // the soft key pauses; Resume (by keys) goes on with the same run
        Phone.waitFor("running", new Phone.Condition() {
            public boolean holds() {
                // The run must have moved before the pause, so the distance compared after Resume
                // comes from a running game.
                return GameScreen.distanceTravelled > 0;
            }
        });
        Phone.key(SOFT1);
        waitState(16);
        final int distance = GameScreen.distanceTravelled;
        Phone.key(FIRE);
        waitState(6);
        Phone.waitFor("the run goes on", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.distanceTravelled > distance;
            }
        });

        // the pause icon pauses; Sound (by tap) toggles the music and both labels
        int icon = GameConstants.pause.getImage().getWidth();
        // The pause icon sits in the bottom right corner, 2 px from the edge, and is tapped at its
        // centre.
        tapGame(GameConstants.screenWidth - 2 - (icon >> 1), GameConstants.screenHeight - (GameConstants.pause.getImage().getHeight() >> 1));
        waitState(16);
        waitShown(pause);
        tapRow(pauseTop(), 1);
        Phone.waitFor("sound off", new Phone.Condition() {
            public boolean holds() throws Exception {
                return muted() && ((int[]) get(pause, "choices"))[1] == 1;
            }
        });
        // Muting from the pause menu also sets the main menu's Sound choice to off.
        assertEquals(1, ((int[]) get(canvas().mainMenu, "choices"))[row(text(2))]);
        // Toggling sound leaves the game paused.
        assertEquals(16, canvas().getState());

        // Menu (by keys) leaves the game for the main menu
        keyTo(pause, 2);
        Phone.key(FIRE);
        waitState(5);
    }

    /** From the title, Play by keys, then waits for the run to cover some distance. */
    static void playEndless(final int distance) throws Exception {
        Phone.key(FIRE);
        waitState(5);
        Phone.key(FIRE);
        waitIntroThenGame();
        Phone.waitFor("distance " + distance, new Phone.Condition() {
            public boolean holds() {
                return GameScreen.distanceTravelled > distance;
            }
        });
    }

    /** Ends the run: the drums and boxes that scroll in are moved onto the player. */
    static void crash() throws Exception {
        Phone.waitFor("the results", new Phone.Condition() {
            public boolean holds() {
                // Each poll moves the obstacles again, until the results (state 10) show or the
                // wait runs out.
                if (canvas().getState() == 10) {
                    return true;
                }
                Vector v = SceneManager.getInstance().getVisibleObjects();
                for (int i = 0; i < v.size(); i++) {
                    Placement p = (Placement) v.elementAt(i);
                    String name = p.getShape().getName();
                    if ("drum".equals(name) || "box".equals(name)) {
                        JetpackPlayer player = canvas().gameplay.player;
                        p.setY(player.getY());
                        // Obstacles are placed in scene coordinates, so the player's screen x is
                        // offset by the scroll position.
                        p.setX(SceneManager.getInstance().getScrollPosition() + player.getX());
                    }
                }
                return false;
            }
        });
    }

    static int savedBest() {
        byte[] record = GameUtils.loadRecord("HighScoreDB");
        // The record holds the distance as decimal text; -1 means no record has been stored yet.
        return record == null ? -1 : Integer.parseInt(new String(record));
    }

    @Test
    public void endlessRunShowsResultsAndKeepsBest() throws Throwable {
        toTitle();
        playEndless(0);
        // A topMargin of screenHeight + 10 means the banner is hidden. The first run on empty
        // stores beats no record, so the banner comes in.
        final int hidden = GameConstants.screenHeight + 10;
        Phone.waitFor("new-record banner", new Phone.Condition() {
            public boolean holds() {
                return canvas().levelMenu.topMargin < hidden;
            }
        });
        crash();
        int first = GameScreen.distanceTravelled;
        assertEquals(first, savedBest());
        // The next method has no @Test and runs only after the MIDlet is started again on the same
        // record stores.
        Phone.restart(this, "bestIsKeptAcrossRestart");
    }

    public void bestIsKeptAcrossRestart() throws Exception {
        toTitle();
        final int best = savedBest();
        // The best distance is read back from the record store when the game starts.
        assertEquals(best, GameScreen.bestScore);
        playEndless(0);
        final int hidden = GameConstants.screenHeight + 10;
        // With a stored best, the banner stays hidden until the run passes it.
        assertEquals("no banner below the record", hidden, canvas().levelMenu.topMargin);
        Phone.waitFor("a better distance", new Phone.Condition() {
            public boolean holds() {
                if (GameScreen.distanceTravelled <= best) {
                    // The speed is raised on every poll until the distance passes the stored best.
                    GameScreen.setScrollSpeed((best + 1) * GameConstants.distanceUnit);
                }
                return GameScreen.distanceTravelled > best;
            }
        });
        Phone.waitFor("new-record banner", new Phone.Condition() {
            public boolean holds() {
                return canvas().levelMenu.topMargin < hidden;
            }
        });
        crash();
        assertTrue(savedBest() > best);
        assertEquals(GameScreen.distanceTravelled, savedBest());
    }

    /** From the title, Challenge by keys to the level select. */
    static MedalGridScreen levelSelect() throws Exception {
        Phone.key(FIRE);
        waitState(5);
        keyTo(canvas().mainMenu, row(text(1)));
        Phone.key(FIRE);
        waitState(14);
        return canvas().getDialog();
    }

    static void gridKey(final MedalGridScreen grid, int key, final int to) throws Exception {
        Phone.key(key);
        Phone.waitFor("level " + (to + 1) + " highlighted", new Phone.Condition() {
            public boolean holds() throws Exception {
                // selected counts from 0, while the message names the level from 1.
                return getInt(grid, "selected") == to;
            }
        });
    }

    /** Fire on a locked level, then a move back: the level select stayed. */
    static void refused(MedalGridScreen grid, int back) throws Exception {
        Phone.key(FIRE);
        // The highlight is moved back only after fire, so the state check follows a handled fire.
        gridKey(grid, UP, back);
        assertEquals(14, canvas().getState());
    }

    @Test
    public void challengeLevelCompleteShowsMedalAndUnlocks() throws Throwable {
        toTitle();
        MedalGridScreen grid = levelSelect();
        gridKey(grid, DOWN, 1);
        // On empty stores only level 1 is open, so fire on level 2 is refused.
        refused(grid, 0);
        Phone.key(FIRE);
        waitIntroThenGame();
        final GameScreen game = canvas().gameplay;
        assertEquals(0, game.getProgressTracker().getLevel());

        // pause (17) and Resume go on with the same level
        Phone.key(SOFT1);
        // A challenge level pauses to state 17, while an endless run pauses to 16.
        waitState(17);
        Phone.key(FIRE);
        waitState(6);
        assertEquals(0, game.getProgressTracker().getLevel());

        // advance the scroll to the level's end: the player flies off, the medal shows
        Phone.waitFor("level end", new Phone.Condition() {
            public boolean holds() {
                // Set again on every poll, so the speed stays high until the end is reached.
                GameScreen.setScrollSpeed(100000);
                return game.endReached;
            }
        });
        waitState(13);
        // The first character of the medal record is the medal, from '1' to '3'.
        char medal = new String(GameUtils.loadRecord("medaltype")).charAt(0);
        assertTrue("a medal for level 1: " + medal, medal >= '1' && medal <= '3');
        assertSame(MedalGridScreen.imageFor(medal), get(get(canvas(), "upgradeMenu"), "medalImage"));
        // After level 1, this record holds "2" as text.
        assertEquals("2", new String(GameUtils.loadRecord("challange")));
        Phone.restart(this, "unlockedLevelIsKeptAcrossRestart");
    }

    public void unlockedLevelIsKeptAcrossRestart() throws Exception {
        toTitle();
        MedalGridScreen grid = levelSelect();
        gridKey(grid, DOWN, 1);
        gridKey(grid, DOWN, 2);
        refused(grid, 1);
        // A first medal code above '0' means level 1 keeps the medal it won.
        assertTrue("medal kept", get(grid, "medalCodes").toString().charAt(0) > '0');
        Phone.key(FIRE);
        waitIntroThenGame();
        // Levels count from 0, so this is the second level, the one just unlocked.
        assertEquals(1, canvas().gameplay.getProgressTracker().getLevel());
        assertTrue(canvas().gameplay.getProgressTracker().isEnabled());
    }
}
