/*
 * Plays the game as a player would: each test waits for the language screen, passes the title and
 * main menu, then drives the run with key, pointer and tap events. The tests read the game through
 * public statics and, by reflection, private fields. GameCanvas's state number guides every wait:
 * 2 the language screen, 5 the main menu, 6 the running game, 10 the results, 13 level complete,
 * 16 paused and 21 an open popup. Items are taken by moving their Placement onto the player
 * instead of flying into them. Each wait polls through Phone.waitFor, so a condition that never
 * holds fails there.
 */
package com.garlevel.jetpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.game.SoundManager;
import app.scene.SceneManager;
import app.screens.InfoPopup;
import app.scroll.ScrollManager;
import app.scroll.ScrollSection;
import app.scroll.ScrollTile;
import app.widget.Group;
import app.widget.Placement;

import com.garlevel.phone.OnPhone;
import com.garlevel.phone.Phone;
import com.garlevel.util.GameUtils;
import com.garlevel.util.ResourceImage;

import game.obstacle.Bubble;
import game.obstacle.OrbitingBlades;
import game.obstacle.SlidingHazard;

/** The game itself, reached through the language, title and main menu screens as a player reaches it. */
@RunWith(OnPhone.class)
@OnPhone.Midlet("com.garlevel.jetpack.JetPackMidlet")
public class GameplayTest {

    /**
     * These are the codes the phone hands the canvas. KEY_8 is the character code of the 8 key,
     * which has no game action.
     */
    private static final int FIRE = -5, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, KEY_8 = '8';

    // ---------------------------------------------------------------- the jobs

    @Test
    public void endlessRunFliesOnFireAndTouchCountsTheDistanceAndEndsOnAnObstacle() throws Exception {
        // Item 0 is Play, the endless run, which has no progress tracker.
        final GameScreen game = start(0);
        assertFalse(game.getProgressTracker().isEnabled());
        waitFor("the run to scroll", new Phone.Condition() { public boolean holds() { return GameScreen.distanceTravelled > 3; } });
        waitFor("the player to land", new Phone.Condition() { public boolean holds() { return onGround(game); } });

        Phone.keyPressed(FIRE);
        // A smaller y is higher on screen, so y below 100 means the player rose.
        waitFor("rising while fire is held", new Phone.Condition() { public boolean holds() { return y(game) < 100; } });
        Phone.keyReleased(FIRE);
        waitFor("falling when fire is let go", new Phone.Condition() { public boolean holds() { return onGround(game); } });
        // the canvas is turned: device (120, 160) is game (160, 120), in the open playfield
        Phone.pointerPressed(120, 160);
        waitFor("rising while the screen is touched", new Phone.Condition() { public boolean holds() { return y(game) < 100; } });
        Phone.pointerReleased(120, 160);
        waitFor("falling when the touch ends", new Phone.Condition() { public boolean holds() { return onGround(game); } });

        // on the ground lane the run meets scene 0's drum (or, later, its box)
        final int distance = GameScreen.distanceTravelled;
        // Every drum or box seen is kept, because the one that was struck may have scrolled out of
        // view by the time the results screen (state 10) appears.
        final Vector obstacles = new Vector();
        waitFor("the results screen", new Phone.Condition() {
            public boolean holds() {
                Placement p = find("drum");
                if (p == null) {
                    p = find("box");
                }
                if (p != null && !obstacles.contains(p)) {
                    obstacles.addElement(p);
                }
                return state() == 10;
            }
        });
        assertTrue(GameScreen.distanceTravelled > distance);
        boolean hit = false;
        for (int i = 0; i < obstacles.size(); i++) {
            // isSelected on a Placement marks the obstacle that was struck.
            hit |= ((Placement) obstacles.elementAt(i)).isSelected();
        }
        assertTrue("a drum or box was hit", hit);
    }

    @Test
    public void powerUpsChangeThePlayersFormWithThePopupOnTheFirstPickup() throws Exception {
        final GameScreen game = start(0);
        final JetpackPlayer player = game.player;

        take("bike");
        waitForm(0);
        // An active scroll panel is the popup that the first pickup of a form opens (state 21).
        assertTrue(game.scrollPanel.isActive());
        int distance = GameScreen.distanceTravelled;
        // The distance stays the same through 600 ms while the popup is open, which shows the run
        // has stopped.
        Thread.sleep(600);
        assertEquals("the game waits while the popup is open", 21, state());
        assertEquals(distance, GameScreen.distanceTravelled);
        Phone.key(FIRE);
        waitState(6);
        assertFalse(game.scrollPanel.isActive());
        // The ground height is taken after the change of form, so it uses the bike's own height.
        final int bikeGround = GameConstants.groundY - player.getHeight();
        waitFor("the bike on the ground", new Phone.Condition() { public boolean holds() { return y(game) == bikeGround; } });
        Phone.key(FIRE);
        waitFor("the bike jumping", new Phone.Condition() { public boolean holds() { return y(game) < bikeGround - 60; } });
        waitFor("the bike landing", new Phone.Condition() { public boolean holds() { return y(game) == bikeGround; } });

        take("ship");
        waitForm(1);
        assertTrue(game.scrollPanel.isActive());
        Phone.key(FIRE);
        waitState(6);
        // The ship may differ in height from the bike, so its ground line is recomputed.
        final int shipGround = GameConstants.groundY - player.getHeight();
        waitFor("the ship on the ground after its intro", new Phone.Condition() {
            public boolean holds() throws Exception {
                // Pose 7 is excluded so the wait skips the ship's intro.
                return y(game) == shipGround && ((Integer) field(JetpackPlayer.class, player, "pose")).intValue() != 7;
            }
        });
        Phone.key(FIRE);   // one hop from the ground
        int top = shipGround, bottom = 0;
        // The loop samples y every 10 ms about 60 times and keeps the highest point (smallest y)
        // and the lowest point (largest y) of the hop.
        for (int i = 0; i < 60; i++) {
            top = Math.min(top, y(game));
            bottom = Math.max(bottom, y(game));
            Thread.sleep(10);
        }
        assertTrue("the ship hops", top < shipGround - 10);
        assertTrue("the ship stays over the ground: " + bottom, bottom < shipGround + 10);

        take("gravity");
        waitForm(3);
        assertTrue(game.scrollPanel.isActive());
        Phone.key(FIRE);   // closes the popup and turns gravity to the floor
        // The first fire closes the popup and sends the player to the floor. The next fire flips
        // the player to the ceiling at marginY.
        waitFor("the floor", new Phone.Condition() { public boolean holds() { return y(game) == GameConstants.groundY - player.getHeight(); } });
        Phone.key(FIRE);
        waitFor("the ceiling", new Phone.Condition() { public boolean holds() { return y(game) == GameConstants.marginY; } });

        take("shield");
        waitForm(4);
        // Unlike the three forms before it, the shield leaves the scroll panel inactive.
        assertFalse(game.scrollPanel.isActive());
        waitFor("the shield up", new Phone.Condition() {
            // An animState of 4 marks the shield as up.
            public boolean holds() throws Exception { return ((Integer) field(JetpackPlayer.class, player, "animState")).intValue() == 4; }
        });
        final int shieldY = y(game);
        Phone.keyPressed(FIRE);
        waitFor("the shield rising", new Phone.Condition() { public boolean holds() { return y(game) < shieldY - 20; } });
        Phone.keyReleased(FIRE);

        // the second bike, taken in the air after a jump: only the banner, and the bike comes down
        take("bike");
        waitForm(0);
        // The banner is visible but not active, so it shows without stopping the run.
        assertFalse(game.scrollPanel.isActive());
        assertTrue(game.scrollPanel.isVisible());
        // the banner's caption scrolls in after the bike's sprite, not over it
        int captionOffset = ((Integer) field(InfoPopup.class, game.scrollPanel, "scrollStep")).intValue();
        assertTrue(captionOffset >= player.getWidth());
        waitFor("the bike on the ground again", new Phone.Condition() { public boolean holds() { return y(game) == bikeGround; } });
    }

    @Test
    public void bubblesChargeTheBarAndItsKeyOrTapGivesTheSpeedBoost() throws Exception {
        final GameScreen game = start(0);
        // scene 0 opens with a row of five bubbles on the ground lane
        waitFor("five bubbles", new Phone.Condition() { public boolean holds() throws Exception { return charge() == 5; } });
        assertEquals(5, LoadingBar.tapCount);
        // a taken bubble flies from the player up to the bar, whatever the results screen laid out before
        Vector flying = new Vector();
        // The bubble starts at the player and gets one update on a throwaway 1 by 1 graphics. It
        // staying in the list shows it is still flying toward the bar.
        Bubble bubble = new Bubble(game.player.getX(), game.player.getY());
        flying.addElement(bubble);
        bubble.update(Image.createImage(1, 1).getGraphics(), flying);
        assertTrue("the bubble is on its way", flying.contains(bubble));

        // Taps are registered from the current charge up to 100, which fills the bar.
        for (int i = charge(); i < 100; i++) {
            LoadingBar.registerTap();
        }
        waitFor("the full bar's popup", new Phone.Condition() { public boolean holds() { return game.scrollPanel.isActive(); } });
        assertEquals(21, state());
        // Down with the popup open must leave the game mode at 1.
        Phone.key(DOWN);
        Thread.sleep(300);
        assertEquals("no boost while the popup is open", 1, GameScreen.getGameMode());
        Phone.key(FIRE);
        waitState(6);
        Phone.key(DOWN);
        waitBoost(game);
        // LoadingBar's finished flag goes back to false once the boost starts, so the boost has
        // used up the charge.
        assertEquals("the boost uses the charge up", Boolean.FALSE, field(LoadingBar.class, null, "finished"));
        waitFor("the boost to end", new Phone.Condition() { public boolean holds() { return GameScreen.getGameMode() == 1 && state() == 6; } });
        // The distance is counted in units, so multiplying by distanceUnit gives the ground
        // covered, which must exceed 900.
        assertTrue("the boost carried the player past the drum", GameScreen.distanceTravelled * GameConstants.distanceUnit > 900);

        for (int i = 0; i < 100; i++) {
            LoadingBar.registerTap();
        }
        waitFor("the full bar", new Phone.Condition() { public boolean holds() { return game.scrollPanel.isVisible(); } });
        waitState(6);
        // the bar's icon sits under the HUD at the top left; the canvas is turned
        int x = 3, y = GameCanvas.resources.getFrameHeight(1) + 3;
        Phone.tap(GameConstants.screenHeight - y, x);
        waitBoost(game);

        // the 8 key, which the phone gives no game action, is the boost's other key
        waitFor("the boost to end", new Phone.Condition() { public boolean holds() { return GameScreen.getGameMode() == 1 && state() == 6; } });
        for (int i = 0; i < 100; i++) {
            LoadingBar.registerTap();
        }
        waitFor("the full bar", new Phone.Condition() { public boolean holds() throws Exception { return field(LoadingBar.class, null, "finished") == Boolean.TRUE; } });
        waitState(6);
        Phone.key(KEY_8);
        waitBoost(game);
    }

    @Test
    public void challengeLevelRunsToItsEndMarkerAndIsComplete() throws Exception {
        // Item 1 opens Challenge at its first level, which has an enabled progress tracker.
        final GameScreen game = start(1);
        assertTrue(game.getProgressTracker().isEnabled());
        assertEquals(0, game.getProgressTracker().getLevel());
        Phone.keyPressed(FIRE);   // scene 0's top lane is clear
        waitFor("the top lane", new Phone.Condition() { public boolean holds() { return y(game) == GameConstants.marginY; } });
        // A scroll speed of 2000 moves the level in long steps while fire holds the player on the
        // top lane.
        GameScreen.setScrollSpeed(2000);   // one long step, as a boost would take, over the first half of the level
        Phone.waitFor("level complete", new Phone.Condition() {
            public boolean holds() {
                // Any state other than 6 or 13 fails at once, so a crash is reported at once and
                // not as a timeout.
                assertTrue("the run ended in state " + state(), state() == 6 || state() == 13);
                return state() == 13;
            }
        });
        Phone.keyReleased(FIRE);
        assertEquals(13, state());
        assertTrue(game.endReached);
    }

    @Test
    public void obstaclesKeepTheirTimingAndStrikeWhereTheyAreDrawn() throws Exception {
        final GameScreen game = start(0);
        // The left soft key pauses the run (state 16), so the game loop leaves the objects built
        // below alone.
        Phone.key(LEFT_SOFT);
        waitState(16);   // the paused run leaves the obstacles below to the test
        JetpackPlayer player = game.player;

        SlidingHazard missile = new SlidingHazard();
        missile.reset();
        // The hold is checked after the second reset and equals 250 scaled by percentY.
        missile.reset();
        assertEquals("the missile's hold at the edge, after a second reset", GameUtils.applyPercent(250, GameConstants.percentY),
                ((Integer) field(SlidingHazard.class, missile, "moveLimit")).intValue());
        // high on the screen, on the right, it still attacks the player below it
        Placement at = new Placement();
        at.setShape(missile);
        at.setX(GameConstants.screenWidth);
        at.setY(player.getX() - 10);
        missile.checkHit(player.getX(), player.getY(), player.getWidth(), player.getHeight(), at);
        // checkHit is given the player's box and the missile's placement, and it must switch the
        // missile into attack mode.
        assertEquals(Boolean.TRUE, field(SlidingHazard.class, missile, "attackMode"));

        OrbitingBlades blades = new OrbitingBlades();
        blades.reset();
        // Drawing at mid-screen width and y 0 on a 1 by 1 graphics only serves to compute the
        // blade positions read next.
        blades.draw(Image.createImage(1, 1).getGraphics(), GameConstants.screenWidth >> 1, 0);
        int x = ((Integer) field(OrbitingBlades.class, blades, "blade1X")).intValue();
        int y = ((Integer) field(OrbitingBlades.class, blades, "blade1Y")).intValue();
        int half = ((Integer) field(OrbitingBlades.class, blades, "bladeHalfSize")).intValue();
        at = new Placement();
        at.setShape(blades);
        // a blade is drawn centred on its point: beside it is clear, its top left corner strikes
        assertNull(blades.checkHit(x + half + 2, y + half + 2, 2, 2, at));
        assertNotNull(blades.checkHit(x - half + 1, y - half + 1, 2, 2, at));
    }

    @Test
    public void musicAndEffectsAreAskedOfTheHostAndSoundOffStopsThem() throws Exception {
        title();
        waitFor("the title's music", new Phone.Condition() { public boolean holds() throws Exception { return sound("player") != null; } });
        // Sound index 0 is the title music.
        assertEquals(0, ((Integer) sound("currentIndex")).intValue());
        menu(0);

        Placement bike = waitItem("bike");
        // The music player is kept so the wait below can see it replaced.
        final Object music = sound("player");
        place(bike);
        waitFor("the power-up's effect", new Phone.Condition() {
            // Index 2 with a new player means the power-up effect took over from the music.
            public boolean holds() throws Exception { return ((Integer) sound("currentIndex")).intValue() == 2 && sound("player") != music; }
        });

        Phone.key(LEFT_SOFT);
        waitState(16);
        // On the pause menu, Left then fire turns the sound off, which must close the effect's
        // player and set muted.
        Phone.key(LEFT);
        Phone.key(FIRE);   // Sound: off
        final Player effect = (Player) sound("player");
        waitFor("the effect stopped", new Phone.Condition() { public boolean holds() { return effect.getState() == Player.CLOSED; } });
        assertEquals(Boolean.TRUE, sound("muted"));
        Phone.key(RIGHT);
        Phone.key(FIRE);   // Resume
        waitState(6);
        take("ship");
        waitForm(1);
        Thread.sleep(500);
        // After the ship pickup the same player and index remain, so no new sound was started
        // while muted.
        assertSame("nothing more is played", effect, sound("player"));
        assertEquals(2, ((Integer) sound("currentIndex")).intValue());
    }

    @Test
    public void theBackgroundScrollsOnWithoutAJumpWhereSectionsOfTwoWidthsMeet() throws Exception {
        start(0);
        // The game is paused so that only the calls below scroll the background.
        press(LEFT_SOFT, 16);   // the paused game leaves its background to the test
        ScrollManager background = GameCanvas.getInstance().gameplay.background;
        // bgImages[0][3] gives the narrow section and bgImages[0][2] the wide one, as the next
        // assert checks.
        ScrollSection narrow = section(GameConstants.bgImages[0][3]);
        ScrollSection wide = section(GameConstants.bgImages[0][2]);
        assertTrue(narrow.getWidth() < wide.getWidth());
        background.setFirst(narrow);
        background.setSecond(wide);
        // The wide section's left edge starts at the offset plus the narrow section's width.
        int wideLeft = ((Integer) field(ScrollManager.class, background, "offset")).intValue() + narrow.getWidth();
        // The loop scrolls 7 at a time until the narrow section leaves the first slot, moving the
        // expected edge by the same amount. For example, from offset 0 with a narrow width of 100,
        // fifteen steps bring the edge to -5, and the offset must then read -5.
        while (((Object[]) field(ScrollManager.class, background, "sections"))[0] == narrow) {
            background.scroll(7);
            wideLeft -= 7;
        }
        assertEquals("the wide section's left edge", wideLeft, ((Integer) field(ScrollManager.class, background, "offset")).intValue());
    }

    // ---------------------------------------------------------------- helpers

    /** A background section of one still layer of this image. */
    private static ScrollSection section(ResourceImage image) {
        ScrollSection section = new ScrollSection();
        section.setTiles(new ScrollTile[] { new ScrollTile(image, 0) });
        return section;
    }

    /** Language, title, main menu, then the menu item at index (0 Play, 1 Challenge: its first level). */
    private static GameScreen start(int item) throws Exception {
        title();
        return menu(item);
    }

    private static void title() throws Exception {
        waitState(2);
        Phone.key(FIRE);
        waitFor("the title", new Phone.Condition() {
            public boolean holds() throws Exception { return field(GameCanvas.class, GameCanvas.getInstance(), "initialized") == Boolean.TRUE; }
        });
    }

    private static GameScreen menu(int item) throws Exception {
        // Fire on the title screen leads to the main menu (state 5), and each Left moves the
        // selection down one item.
        press(FIRE, 5);
        for (int i = 0; i < item; i++) {
            Phone.key(LEFT);
        }
        if (item == 1) {
            // Challenge passes through state 14 before the run starts.
            press(FIRE, 14);
        }
        press(FIRE, 6);
        return GameCanvas.getInstance().gameplay;
    }

    private static void press(int key, int state) throws Exception {
        Phone.key(key);
        waitState(state);
    }

    /** Puts the named item on the player when it scrolls in. */
    private static void take(String name) throws Exception {
        place(waitItem(name));
    }

    /** Flies the top lane (clear in scene 0) until the named item scrolls in. */
    private static Placement waitItem(final String name) throws Exception {
        // Fire is held so the player flies on the top lane until the item appears.
        Phone.keyPressed(FIRE);
        waitFor(name, new Phone.Condition() { public boolean holds() { return find(name) != null; } });
        Phone.keyReleased(FIRE);
        return find(name);
    }

    private static void place(Placement item) {
        JetpackPlayer player = GameCanvas.getInstance().gameplay.player;
        // Adding the scene's scroll position turns the player's screen x into level x, which
        // places the item on the player.
        item.setX(SceneManager.getInstance().getScrollPosition() + player.getX());
        item.setY(player.getY());
    }

    private static Placement find(String name) {
        Vector objects = SceneManager.getInstance().getVisibleObjects();
        for (int i = 0; i < objects.size(); i++) {
            Placement p = (Placement) objects.elementAt(i);
            // Group shapes are skipped, so only single shapes are matched by name.
            if (!(p.getShape() instanceof Group) && name.equals(p.getShape().getName())) {
                return p;
            }
        }
        return null;
    }

    private static void waitForm(final int form) throws Exception {
        waitFor("form " + form, new Phone.Condition() {
            // Game mode 2 means the player has taken a power-up form, and the player's state gives
            // which one.
            public boolean holds() { return GameScreen.getGameMode() == 2 && GameCanvas.getInstance().gameplay.player.getState() == form; }
        });
    }

    private static void waitBoost(final GameScreen game) throws Exception {
        waitFor("the speed boost", new Phone.Condition() {
            // A boost shows as player state 2 together with the scroll speed at maxSpeed.
            public boolean holds() { return game.player.getState() == 2 && GameScreen.getScrollSpeed() == GameConstants.maxSpeed; }
        });
        assertEquals(2, GameScreen.getGameMode());
    }

    private static int y(GameScreen game) {
        return game.player.getY();
    }

    private static boolean onGround(GameScreen game) {
        return y(game) == GameConstants.groundY - game.player.getHeight();
    }

    private static int charge() throws Exception {
        return ((Integer) field(LoadingBar.class, null, "progress")).intValue();
    }

    private static Object sound(String name) throws Exception {
        return field(SoundManager.class, SoundManager.getInstance(), name);
    }

    /**
     * An owner of null reads a static field.
     */
    private static Object field(Class type, Object of, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    private static int state() {
        return GameCanvas.getInstance().getState();
    }

    private static void waitState(final int s) throws Exception {
        waitFor("state " + s, new Phone.Condition() { public boolean holds() { return state() == s; } });
    }

    private static void waitFor(String what, Phone.Condition condition) throws Exception {
        Phone.waitFor(what, condition);
    }
}
