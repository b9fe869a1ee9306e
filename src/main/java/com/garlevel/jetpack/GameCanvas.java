/*
 * Runs the game's single full-screen canvas as a numbered-state machine that drives every screen
 * from splash to gameplay. The constructor starts a background thread whose run loop paces frames,
 * requests repaints and does the slow loading in the early states. The state field decides three
 * things: what paint updates, what render draws, and which screen gets key and pointer events.
 * setState runs the entry side effects for a state, such as sounds, layout resets and saving a new
 * best score, and only then stores the new state. When GameUtils.alternateKeys is set, the picture
 * is drawn rotated a quarter turn and touch coordinates are turned to match.
 */
package com.garlevel.jetpack;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.SoundManager;
import app.screens.BottomMenu;
import app.screens.HelpScreen;
import app.screens.LevelIntroScreen;
import app.screens.MainMenu;
import app.screens.MedalGridScreen;
import app.screens.MenuPanel;
import app.screens.OptionsMenu;
import app.screens.ResultPanel;
import app.screens.TextPanel;
import app.sprite.BitmapFont;
import app.sprite.SpriteSheet;
import com.garlevel.util.GameUtils;
import com.garlevel.util.ImageCache;

/**
 * Lazily created singleton that is also its own game-loop Runnable. Its state numbers run in this
 * order: splash 4, hint image 1, language screen 2, language load 0, title screen 20, main menu 5,
 * then the play and panel states.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Set once by getInstance. The run thread already exists before this is assigned, but state 20
     * reads it, and that state is reached only much later.
     */
    private static GameCanvas instance = null;
    /**
     * Starts at 4 so that the first repaints show the splash logo and load the saved best score.
     */
    private int state = 4;
    public GameScreen gameplay;
    ResultPanel levelMenu;
    private ResultPanel upgradeMenu;
    private TextPanel helpPanel;
    public OptionsMenu mainMenu;
    public MedalGridScreen dialog;
    private HelpScreen optionsButton;
    private HelpScreen helpScreen;
    private MainMenu pauseMenu;
    LevelIntroScreen overlay;
    private Image offscreenImage;
    private BottomMenu backdrop;
    /**
     * Offset used for animation. It is vertical on the title screen and horizontal on the main
     * menu. setState resets it to GameConstants.marginY on every state change.
     */
    private int scrollX = GameConstants.marginY;
    /**
     * Direction of the title logo's bob in state 20. It flips at the top and bottom limits checked
     * in paint.
     */
    private boolean bounceUp = true;
    /**
     * Read only in state 5, where the first frame after this canvas is built paints just the
     * backdrop, plus the menu if it is already scrolled in, and skips the logo.
     */
    private boolean firstFrame = true;
    /**
     * Set just before each call to waitMinimumTime, which measures from it.
     */
    private long stateStartTime;
    public static SpriteSheet resources;
    /**
     * Record store key. setState(10) writes the best score under it as decimal text, and paint in
     * state 4 parses that text back.
     */
    private static String recordStoreName = "HighScoreDB";
    /**
     * Becomes true on the first touch and is never cleared here. It lets other code ask whether
     * the device has touch input.
     */
    private static boolean pointerTouched = false;
    private MenuPanel highScores;
    private TextTableLoader languageLoader;
    private MenuScreen languageData;
    /**
     * Time at the end of the previous loop pass. The next pass measures frameTime from it.
     */
    private long lastFrameMillis = 0;
    /**
     * Holds the length of the last loop pass, which decides whether run waits before the next
     * frame.
     */
    private long frameTime;
    /**
     * Becomes true once state 20 has built all the screens. Fire and touch on the title screen are
     * ignored until then.
     */
    private boolean initialized = false;
    /**
     * Becomes true once the main-menu logo has scrolled fully off the left edge. From then on the
     * logo is neither drawn nor reloaded.
     */
    private boolean scrolledOut = false;
    /**
     * Entering either of these states makes setState construct an ActionThread.
     */
    private int[] transitionStates;

    /**
     * The screen size is read right after full-screen mode is requested. State 4 reads it again,
     * so later layout uses the size the canvas reports after the splash wait. The loop thread
     * starts at the end and begins repainting at once.
     */
    private GameCanvas() {
        transitionStates = new int[]{19, 18};
        this.setFullScreenMode(true);
        GameConstants.screenHeight = this.getHeight();
        GameConstants.screenWidth = this.getWidth();
        languageLoader = new TextTableLoader();
        ImageCache.getInstance();
        ImageCache.initScreenSize(this);
        new Thread(this).start();
    }

    /**
     * Synchronized so that two threads calling at the same time cannot build two canvases, and
     * with them two game-loop threads.
     */
    public static synchronized GameCanvas getInstance() {
        if (GameCanvas.instance == null) {
            GameCanvas.instance = new GameCanvas();
        }
        return GameCanvas.instance;
    }

    /**
     * Endless frame loop. It waits, requests a repaint, and then does the work for loading states
     * 0, 4, 20 and 1. The blocking loads live here rather than in paint. Any exception is printed
     * and the loop goes on with the next frame.
     */
    public final void run() {
        while (true) {
            try {
                final long tick = System.currentTimeMillis();
                // Frame pacing. The loop spins until frameDurationMs has passed, but only while
                // the last pass took less than half a frame. For example, with a duration of 40, a
                // 15 ms pass waits out the 40 ms, while a 25 ms pass goes straight on.
                while (System.currentTimeMillis() - tick < GameConstants.frameDurationMs && this.frameTime < (GameConstants.frameDurationMs >> 1)) {
                    Thread.yield();
                }
                this.frameTime = System.currentTimeMillis();
                this.repaint();
                // Language load. It expects languageData to exist and to hold a selectedMode. It
                // builds both fonts, reads the localized text table into languageData.items and
                // moves to the title screen.
                if (this.state == 0) {
                    // Load the fonts and localized texts for the selected language
                    switch (this.languageData.selectedMode) {
                        case 0: {
                            GameConstants.titleFont = new BitmapFont(SpriteSheet.readResource("/mainfont.GT"), this.languageData.getText(5), true);
                            GameConstants.bodyFont = new BitmapFont(SpriteSheet.readResource("/softkeyfont.GT"), this.languageData.getText(6), true);
                            break;
                        }
                        case 1: {
                            GameConstants.titleFont = new BitmapFont(SpriteSheet.readResource("/font_german_big.GT"), this.languageData.getText(7), true);
                            GameConstants.bodyFont = new BitmapFont(SpriteSheet.readResource("/font_german_small.GT"), this.languageData.getText(8), true);
                            break;
                        }
                        case 2: {
                            GameConstants.titleFont = new BitmapFont(SpriteSheet.readResource("/font_french_big.GT"), this.languageData.getText(9), true);
                            GameConstants.bodyFont = new BitmapFont(SpriteSheet.readResource("/font_french_small.GT"), this.languageData.getText(10), true);
                            break;
                        }
                        case 3: {
                            GameConstants.titleFont = new BitmapFont(SpriteSheet.readResource("/font_russian_big.GT"), this.languageData.getText(11), true);
                            GameConstants.bodyFont = new BitmapFont(SpriteSheet.readResource("/font_russian_small.GT"), this.languageData.getText(12), true);
                            break;
                        }
                    }

                    // Replaces the items vector with the texts for the chosen language. Every
                    // elementAt index below assumes this table is long enough. Index 56 is the
                    // highest one used.
                    this.languageLoader.loadTexts(this.languageData.items, "langfilelocalized", this.languageData.selectedMode);
                    // Each inner array is one menu entry. An entry with two strings, items 2 and
                    // 55, holds a pair of alternate labels for the same slot.
                    GameConstants.menuTexts = new String[][]{{(String) this.languageData.items.elementAt(0)}, {(String) this.languageData.items.elementAt(1)}, {(String) this.languageData.items.elementAt(2), (String) this.languageData.items.elementAt(55)}, {(String) this.languageData.items.elementAt(3)}, {(String) this.languageData.items.elementAt(5)}, {(String) this.languageData.items.elementAt(6)}};
                    // The last row is a fixed number rather than a localized text.
                    GameConstants.levelTexts = new String[][]{{(String) this.languageData.items.elementAt(7)}, {(String) this.languageData.items.elementAt(8)}, {(String) this.languageData.items.elementAt(9)}, {(String) this.languageData.items.elementAt(10)}, {"5000"}};
                    GameConstants.helpTexts = new String[][]{{(String) this.languageData.items.elementAt(11)}, {(String) this.languageData.items.elementAt(12)}, {(String) this.languageData.items.elementAt(56)}, {(String) this.languageData.items.elementAt(10)}, {"100"}};
                    GameConstants.languageCode = (String) this.languageData.items.elementAt(13);
                    GameConstants.languageName = new StringBuffer().append((String) this.languageData.items.elementAt(14)).append("\n").append((String) this.languageData.items.elementAt(15)).toString();
                    GameConstants.infoTexts = new String[][]{{(String) this.languageData.items.elementAt(16)}, {(String) this.languageData.items.elementAt(2), (String) this.languageData.items.elementAt(55)}, {(String) this.languageData.items.elementAt(17)}};
                    String[][] menuItems = {{(String) this.languageData.items.elementAt(16)}, {(String) this.languageData.items.elementAt(2), (String) this.languageData.items.elementAt(55)}, {(String) this.languageData.items.elementAt(1)}, {(String) this.languageData.items.elementAt(17)}};
                    (new String[1][])[0] = new String[]{(String) this.languageData.items.elementAt(17)};
                    // Entering 20 makes the next pass of the loop build all the screens.
                    this.setState(20);
                } else if (this.state == 4) {
                    // render creates splashImage during the first paint in state 4. So the timed
                    // wait and the loads start only after the logo has been drawn once.
                    if (GameConstants.splashImage != null) {
                        this.stateStartTime = System.currentTimeMillis();
                        // stateStartTime was set just before this call, so it sleeps for about the
                        // full 1.5 s.
                        this.waitMinimumTime();
                        GameConstants.screenWidth = this.getWidth();
                        GameConstants.screenHeight = this.getHeight();
                        GameConstants.applyScreenScaling();
                        // Loads the logo image for the title and menu screens before the backdrop
                        // and sounds. State 20 and state 5 draw it.
                        GameConstants.splash.loadByType();
                        this.backdrop = new BottomMenu();
                        SoundManager.getInstance().loadSounds();
                        this.setState(1);
                    }
                } else if (this.state == 20 && !this.initialized) {
                    this.mainMenu = new OptionsMenu(GameConstants.titleFont, GameConstants.menuTexts, null, (String) this.languageData.items.elementAt(23));
                    this.overlay = new LevelIntroScreen();
                    this.gameplay = new GameScreen(null, GameConstants.pause);
                    this.levelMenu = new ResultPanel(GameConstants.titleFont, GameConstants.levelTexts, (String) this.languageData.items.elementAt(22), (String) this.languageData.items.elementAt(24));
                    this.upgradeMenu = new ResultPanel(GameConstants.titleFont, GameConstants.helpTexts, (String) this.languageData.items.elementAt(22), (String) this.languageData.items.elementAt(25));
                    this.helpPanel = new TextPanel(GameConstants.languageCode, (String) this.languageData.items.elementAt(22), (String) this.languageData.items.elementAt(26));
                    this.dialog = new MedalGridScreen((String) this.languageData.items.elementAt(22), (String) this.languageData.items.elementAt(23), (String) this.languageData.items.elementAt(27));
                    this.optionsButton = new HelpScreen(GameConstants.bodyFont, null, (String) this.languageData.items.elementAt(17), (String) this.languageData.items.elementAt(4), null);
                    this.helpScreen = new HelpScreen(GameConstants.bodyFont, null, (String) this.languageData.items.elementAt(17), (String) this.languageData.items.elementAt(28), GameConstants.languageName);
                    this.pauseMenu = new MainMenu(GameConstants.titleFont, GameConstants.infoTexts, null, (String) this.languageData.items.elementAt(23));
                    (GameCanvas.resources = new SpriteSheet()).load(SpriteSheet.readResource("/spark.GT"), true);
                    // Passes the static instance. It is already set by now, because getInstance
                    // returned long before this state is reached.
                    this.highScores = new MenuPanel(GameCanvas.instance, GameConstants.titleFont, GameConstants.bodyFont, GameConstants.pause.getImage());
                    // Loads the medal screen's saved state once at start-up. restore calls it
                    // again.
                    this.dialog.loadState();
                    this.upgradeMenu.layoutPanel();
                    this.initialized = true;
                    // Loads the first set of background images ahead of play.
                    GameConstants.bgImages[0][0].loadByType();
                    GameConstants.bgImages[0][1].loadByType();
                    GameConstants.bgImages[0][2].loadByType();
                    GameConstants.bgImages[0][3].loadByType();
                    // The splash logo is no longer needed. Dropping it lets the image be freed.
                    GameConstants.splashImage = null;
                    SoundManager.getInstance().stopPlayer();
                    SoundManager.getInstance().play(0);
                } else if (this.state == 1 && GameConstants.hintImage != null) {
                    this.stateStartTime = System.currentTimeMillis();
                    this.waitMinimumTime();
                    this.languageData = new MenuScreen();
                    this.setState(2);
                }
                // Elapsed time from the end of the last pass to now. It covers the wait, the
                // repaint request and this pass's loading work.
                this.frameTime = System.currentTimeMillis() - this.lastFrameMillis;
                this.lastFrameMillis = System.currentTimeMillis();
            } catch (final Exception ex) {
                ex.printStackTrace();
                continue;
            }
        }
    }

    /**
     * Sleeps for whatever is left of 1500 ms counted from stateStartTime. For example, if 400 ms
     * have passed it sleeps 1100 ms, and if 1500 ms or more have passed it returns at once. An
     * interrupted sleep is ignored.
     */
    private void waitMinimumTime() {
        if (System.currentTimeMillis() - this.stateStartTime < 1500L) {
            try {
                Thread.sleep(1500L - (System.currentTimeMillis() - this.stateStartTime));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Draws the current state and changes nothing except lazy image loading and firstFrame. paint
     * calls it after moving the animations forward, onto either the real screen or the rotation
     * buffer.
     */
    private void render(final Graphics graphics) {
        switch (this.state) {
            case 0: {
                this.backdrop.paint(graphics);
                graphics.drawImage(GameConstants.splash.getImage(), (GameConstants.screenWidth >> 1) - (GameConstants.splash.getImage().getWidth() >> 1), this.scrollX, 0);
                break;
            }
            // The splash logo is loaded here, inside the first paint. That is what releases the
            // state-4 branch in run.
            case 4: {
                if (GameConstants.splashImage == null) {
                    try {
                        GameConstants.splashImage = Image.createImage("/appOn-logo.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                // Transform 5 is Sprite.TRANS_ROT90 in MIDP. The logo is drawn turned a quarter
                // turn, so its height gives the on-screen width and its width gives the on-screen
                // height. The offsets use them swapped to centre the image.
                graphics.drawRegion(GameConstants.splashImage, 0, 0, GameConstants.splashImage.getWidth(), GameConstants.splashImage.getHeight(), 5, (GameConstants.screenWidth >> 1) - (GameConstants.splashImage.getHeight() >> 1), (GameConstants.screenHeight >> 1) - (GameConstants.splashImage.getWidth() >> 1), 0);
                break;
            }
            case 1: {
                // This load, like the splash load, is what lets run leave state 1.
                if (GameConstants.hintImage == null) {
                    try {
                        GameConstants.hintImage = Image.createImage("/softgame.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                graphics.setColor(16744491);
                graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                if (this.getHeight() < this.getWidth()) {
                    // Anchor 3 is Graphics.HCENTER | VCENTER, so the hint image is centred on the
                    // screen midpoint in either orientation.
                    graphics.drawImage(GameConstants.hintImage, GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1, 3);
                    break;
                } else {
                    graphics.drawImage(GameConstants.hintImage, GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1, 3);
                    break;
                }
            }
            case 2: {
                this.languageData.scene.paintControl(graphics);
                break;
            }
            // Title screen: the backdrop and the logo bobbing vertically at scrollX.
            case 20: {
                this.backdrop.paint(graphics);
                graphics.drawImage(GameConstants.splash.getImage(), (GameConstants.screenWidth >> 1) - (GameConstants.splash.getImage().getWidth() >> 1), this.scrollX, 0);
                GameConstants.titleFont.setColor(1);
                // scrollX moves by 3 every frame, so its parity flips each frame. As a result the
                // prompt text at item 30 flashes on and off.
                if (this.scrollX % 2 == 0) {
                    GameConstants.titleFont.drawWrapped(graphics, (String) this.languageData.items.elementAt(30), 0, GameConstants.screenHeight - (GameConstants.titleFont.getLineHeight() << 1), GameConstants.screenWidth, GameConstants.titleFont.getLineHeight() << 1, 17);
                    break;
                }
                break;
            }
            // Main menu: the logo slides left as scrollX falls, and the menu appears once the logo
            // has passed half a screen width off the left edge.
            case 5: {
                this.backdrop.paint(graphics);
                if (this.firstFrame) {
                    this.firstFrame = false;
                    if (this.scrollX < -(GameConstants.screenWidth >> 1)) {
                        this.mainMenu.paint(graphics);
                    }
                    break;
                }
                // The logo is drawn until it is two screen widths off the left, or until paint has
                // marked it scrolled out and unloaded it.
                if (this.scrollX > -(GameConstants.screenWidth << 1) && !this.scrolledOut) {
                    graphics.drawImage(GameConstants.splash.getImage(), this.scrollX, GameConstants.marginY << 1, 0);
                }
                if (this.scrollX < -(GameConstants.screenWidth >> 1)) {
                    this.mainMenu.paint(graphics);
                    break;
                }
                break;
            }
            case 7: {
                this.backdrop.paint(graphics);
                this.helpScreen.paint(graphics);
                break;
            }
            case 8: {
                this.backdrop.paint(graphics);
                this.optionsButton.paint(graphics);
                break;
            }
            // Both transition states draw only the overlay screen.
            case 19:
            case 18: {
                this.overlay.paint(graphics);
                break;
            }
            // States 6, 9 and 21 show gameplay with its right-side element visible. The panel and
            // pause states below hide that element and draw their panel over the frozen game.
            case 6:
            case 9:
            case 21: {
                this.gameplay.setRightVisible(true);
                this.gameplay.paint(graphics);
                break;
            }
            case 11: {
                this.backdrop.paint(graphics);
                this.highScores.paint(graphics);
                break;
            }
            case 12: {
                this.gameplay.setRightVisible(false);
                this.gameplay.paint(graphics);
                this.helpPanel.paint(graphics);
                break;
            }
            case 13: {
                this.gameplay.setRightVisible(false);
                this.gameplay.paint(graphics);
                this.upgradeMenu.paint(graphics);
                break;
            }
            case 17: {
                this.gameplay.setRightVisible(false);
                this.gameplay.paint(graphics);
                this.pauseMenu.paint(graphics);
                break;
            }
            case 16: {
                this.gameplay.setRightVisible(false);
                this.gameplay.paint(graphics);
                this.pauseMenu.paint(graphics);
                break;
            }
            case 15: {
                this.gameplay.setRightVisible(false);
                this.gameplay.paint(graphics);
                break;
            }
            case 14: {
                this.backdrop.paint(graphics);
                this.dialog.paint(graphics);
                break;
            }
            case 10: {
                this.gameplay.setRightVisible(false);
                this.gameplay.paint(graphics);
                this.levelMenu.paint(graphics);
                break;
            }
            // Delegates the whole screen to the static menu screen of FacebookLike.
            case 23: {
                FacebookLike.menuScreen.paintControl(graphics);
                break;
            }
        }
    }

    /**
     * Called for each repaint. It first moves the current state's animation or logic forward one
     * frame, then renders. Frame-rate logic therefore runs on the paint thread, and run only sets
     * the pace. Errors are printed and the frame is dropped.
     */
    protected final void paint(final Graphics graphics) {
        try {
            switch (this.state) {
                case 22: {
                    FacebookLike.showLikeMenu();
                    break;
                }
                // Reads the stored best score on every repaint while the splash is up. If the
                // record is missing, the previous value stays. If the text is not a number,
                // parseInt throws and the outer catch skips this frame.
                case 4: {
                    final byte[] record;
                    if ((record = GameUtils.loadRecord(GameCanvas.recordStoreName)) != null) {
                        GameScreen.bestScore = Integer.parseInt(new String(record));
                        break;
                    }
                    break;
                }
                case 5: {
                    // Reloads the logo if something unloaded it, for example cleanUp, while it is
                    // still meant to be on screen.
                    if (GameConstants.splash.isUnloaded() && !this.scrolledOut) {
                        GameConstants.splash.loadByType();
                    }
                    // Once the logo is two screen widths off the left, for example past -480 on a
                    // 240-wide screen, it is freed and then never drawn again.
                    if (this.scrollX < -(GameConstants.screenWidth << 1) && !this.scrolledOut) {
                        GameConstants.splash.unload();
                        this.scrolledOut = true;
                    }
                    // The logo moves left by twice baseSpeed each frame.
                    this.scrollX -= GameConstants.baseSpeed << 1;
                    this.backdrop.update();
                    break;
                }
                case 20: {
                    this.backdrop.update();
                    // Moves the logo 3 pixels per frame, down until scrollX reaches an eighth of
                    // the logo's height, then up until it is at or below 2 * marginY, then down
                    // again.
                    if (this.bounceUp) {
                        if (this.scrollX < GameConstants.splash.getImage().getHeight() >> 3) {
                            this.scrollX += 3;
                        } else {
                            this.bounceUp = false;
                        }
                    } else if (this.scrollX > GameConstants.marginY << 1) {
                        this.scrollX -= 3;
                    } else {
                        this.bounceUp = true;
                    }
                    // The hint image is no longer shown after state 1, so it is dropped here.
                    GameConstants.hintImage = null;
                    break;
                }
                case 7: {
                    this.backdrop.update();
                    break;
                }
                case 8: {
                    this.backdrop.update();
                    break;
                }
                case 6: {
                    this.gameplay.update();
                    // On every frame in which the current run beats the stored best, levelMenu's
                    // topMargin shrinks by 10.
                    if (GameScreen.bestScore < GameScreen.distanceTravelled) {
                        this.levelMenu.topMargin -= 10;
                        break;
                    }
                    break;
                }
                case 11: {
                    this.backdrop.update();
                    break;
                }
                case 14: {
                    this.backdrop.update();
                    break;
                }
                case 13: {
                    // Parks the player one eighth of the canvas width beyond the right edge while
                    // the upgrade panel is open.
                    this.gameplay.player.setX(GameConstants.screenWidth + (this.getWidth() >> 3));
                    break;
                }
            }
            // Rotated mode. The frame is drawn into a buffer with the logical width and height,
            // then copied with TRANS_ROT90 (transform 5) so that it shows turned a quarter turn.
            if (GameUtils.alternateKeys) {
                // Draw into an offscreen buffer and blit it rotated
                if (this.offscreenImage == null) {
                    // The buffer is created once at the logical size and reused for every frame
                    // after that.
                    this.offscreenImage = Image.createImage(GameConstants.screenWidth, GameConstants.screenHeight);
                }
                this.render(this.offscreenImage.getGraphics());
                graphics.drawRegion(this.offscreenImage, 0, 0, this.offscreenImage.getWidth(), this.offscreenImage.getHeight(), 5, 0, 0, 0);
            } else {
                this.render(graphics);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An exception from the platform lookup becomes Integer.MAX_VALUE. That value matches no game
     * action, so handlers treat the key as a plain key code.
     */
    public final int getGameAction(final int keyCode) {
        try {
            return super.getGameAction(keyCode);
        } catch (Exception ex) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Sends a key to the screen that owns the current state. States not listed ignore keys.
     */
    protected final void keyPressed(final int keyCode) {
        int gameAction;
        // getGameAction returns 0 for keys with no game action. Those are reported as 8, which is
        // Canvas.FIRE, so any such key acts as fire.
        if ((gameAction = this.getGameAction(keyCode)) == 0) {
            gameAction = 8;
        }
        switch (this.state) {
            case 6:
            case 21: {
                this.gameplay.keyPressed(keyCode, gameAction);
                break;
            }
            case 5: {
                this.mainMenu.keyPressed(keyCode, gameAction);
                break;
            }
            case 7: {
                this.helpScreen.keyPressed(keyCode, gameAction);
                break;
            }
            case 8: {
                this.optionsButton.keyPressed(keyCode, gameAction);
                break;
            }
            case 11: {
                // This screen's handler takes the game action first and the key code second.
                this.highScores.keyPressed(gameAction, keyCode);
                break;
            }
            case 14: {
                this.dialog.keyPressed(keyCode, gameAction);
                break;
            }
            case 13: {
                this.upgradeMenu.keyPressed(keyCode, gameAction);
                break;
            }
            case 12: {
                this.helpPanel.keyPressed(keyCode, gameAction);
                break;
            }
            case 16: {
                this.pauseMenu.keyPressed(keyCode, gameAction);
                break;
            }
            case 17: {
                this.pauseMenu.keyPressed(keyCode, gameAction);
                break;
            }
            // The paused-ready state ignores keys. Only a touch resumes it, in pointerPressed.
            case 15: {
                break;
            }
            case 23: {
                // The first soft key opens the page and the second records a like. Any other key
                // goes to the screen's own menu.
                if (GameUtils.isSoftKeyOne(keyCode)) {
                    FacebookLike.openFacebookPage();
                    break;
                }
                if (GameUtils.isSoftKeyTwo(keyCode)) {
                    FacebookLike.recordLike();
                    break;
                }
                FacebookLike.menuScreen.handleKeyPressed(keyCode, gameAction);
                break;
            }
            case 10: {
                this.levelMenu.keyPressed(keyCode, gameAction);
                break;
            }
            case 20: {
                // Leaving the title screen needs both fire and finished initialization. Otherwise
                // the menu objects used in state 5 would still be null.
                if (GameUtils.isFireKey(keyCode, gameAction) && this.initialized) {
                    this.setState(5);
                    break;
                }
                break;
            }
            case 2: {
                this.languageData.handleKey(keyCode, gameAction);
                break;
            }
        }
    }

    /**
     * Only active play (state 6) handles key releases. State 21 receives presses but not releases.
     */
    protected final void keyReleased(final int keyCode) {
        int gameAction;
        if ((gameAction = this.getGameAction(keyCode)) == 0) {
            gameAction = 8;
        }
        if (this.state == 6) {
            this.gameplay.keyReleased(keyCode, gameAction);
        }
    }

    /**
     * Marks the device as touch-capable, maps the touch into logical coordinates, then sends it to
     * the current state's screen.
     */
    protected final void pointerPressed(int x, int y) {
        GameCanvas.pointerTouched = true;
        if (GameUtils.alternateKeys) {
            // Rotate touch coordinates to match the rotated display
            final int swap = x;
            x = y;
            y = GameConstants.screenHeight - swap;
        }
        switch (this.state) {
            case 6:
            case 21: {
                this.gameplay.pointerPressed(x, y);
                break;
            }
            case 16: {
                this.pauseMenu.pointerPressed(x, y);
                break;
            }
            case 17: {
                this.pauseMenu.pointerPressed(x, y);
                break;
            }
            // Any touch while in state 15 restarts the run. It resets gameplay, enables the
            // progress tracker and starts play in state 6.
            case 15: {
                getInstance().gameplay.reset();
                getInstance().gameplay.getProgressTracker().setEnabled(true);
                getInstance().setState(6);
                break;
            }
            case 5: {
                this.mainMenu.pointerPressed(x, y);
                break;
            }
            case 7: {
                this.helpScreen.pointerPressed(x, y);
                break;
            }
            case 8: {
                this.optionsButton.pointerPressed(x, y);
                break;
            }
            case 11: {
                this.highScores.pointerPressed(x, y);
                break;
            }
            case 14: {
                this.dialog.pointerPressed(x, y);
                break;
            }
            case 12: {
                this.helpPanel.pointerPressed(x, y);
                break;
            }
            case 10: {
                this.levelMenu.pointerPressed(x, y);
                break;
            }
            case 13: {
                this.upgradeMenu.pointerPressed(x, y);
                break;
            }
            case 20: {
                if (this.initialized) {
                    this.setState(5);
                    break;
                }
                break;
            }
            case 2: {
                this.languageData.scene.handlePointerPressed(x, y);
                break;
            }
            case 23: {
                FacebookLike.menuScreen.handlePointerPressed(x, y);
                break;
            }
        }
    }

    /**
     * Coordinates are turned as in pointerPressed before the state checks. Only the scrolling
     * screens and the language and like menus take drags.
     */
    protected final void pointerDragged(int x, int y) {
        if (GameUtils.alternateKeys) {
            final int swap = x;
            x = y;
            y = GameConstants.screenHeight - swap;
        }
        if (this.state == 6 || this.state == 15) {
            return;
        }
        if (this.state == 8) {
            this.optionsButton.pointerDragged(x, y);
            return;
        }
        if (this.state == 7) {
            this.helpScreen.pointerDragged(x, y);
            return;
        }
        if (this.state == 11) {
            this.highScores.pointerDragged(x, y);
            return;
        }
        if (this.state == 23) {
            FacebookLike.menuScreen.handlePointerDragged(x, y);
            return;
        }
        if (this.state == 2) {
            this.languageData.scene.handlePointerDragged(x, y);
        }
    }

    /**
     * Releases reach only gameplay and the two menu screens. These screens make their selection on
     * release rather than on press.
     */
    protected final void pointerReleased(int x, int y) {
        if (GameUtils.alternateKeys) {
            final int swap = x;
            x = y;
            y = GameConstants.screenHeight - swap;
        }
        if (this.state == 6) {
            this.gameplay.handlePointerReleased(x, y);
            return;
        }
        if (this.state == 23) {
            FacebookLike.menuScreen.handleSelect(x, y);
            return;
        }
        if (this.state == 2) {
            this.languageData.scene.handleSelect(x, y);
        }
    }

    /**
     * Runs the entry work for the new state and then stores it. So getState still returns the old
     * state while this work runs. It can be called from the loop thread and from event threads.
     */
    public final void setState(final int state) {
        // Every transition restarts the logo animation from marginY, so the title bob and the menu
        // slide always start in the same place.
        this.scrollX = GameConstants.marginY;
        for (int i = 0; i < this.transitionStates.length; ++i) {
            if (this.transitionStates[i] == state) {
                // An ActionThread is constructed with this canvas for each matching entry. The
                // array has no repeats, so at most one is made per call.
                new ActionThread(this, state);
            }
        }
        // Entering the help panel resets it, then blocks the calling thread for 100 ms before
        // playing sound 5.
        if (state == 12) {
            this.helpPanel.reset();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            SoundManager.getInstance().play(5);
        } else if (state == 13) {
            // Entering the upgrade panel unlocks the next step on the progress tracker.
            getInstance().gameplay.getProgressTracker().unlockNext();
            this.upgradeMenu.reset();
            SoundManager.getInstance().play(6);
        } else if (state == 5) {
            try {
                // The menu's layout reset may throw, for example before the menu exists. Any
                // failure is ignored so that the state change still goes through.
                this.mainMenu.resetLayout();
            } catch (Exception ignored) {
            }
            SoundManager.getInstance().stopPlayer();
            SoundManager.getInstance().play(0);
        } else if (state == 16) {
            this.pauseMenu.resetLayout();
        } else if (state == 17) {
            this.pauseMenu.resetLayout();
        } else if (state == 10) {
            SoundManager.getInstance().play(5);
            // Saves the score only when it is a new best, as decimal text bytes. For example, 1234
            // is stored as the bytes of "1234", which state 4 parses back with parseInt.
            if (GameScreen.bestScore < GameScreen.distanceTravelled) {
                GameScreen.bestScore = GameScreen.distanceTravelled;
                GameUtils.saveRecord(GameCanvas.recordStoreName, new StringBuffer().append(GameScreen.bestScore).append("").toString().getBytes());
            }
        } else if (state == 6) {
            SoundManager.getInstance().play(0);
        } else if (state == 11) {
            SoundManager.getInstance().stopPlayer();
            this.highScores.setScore(GameScreen.bestScore);
        }
        this.state = state;
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Called when the canvas is hidden. It stops sound and pauses an active game. Play goes to 17
     * if the progress tracker is enabled and to 16 otherwise, and the ready state 15 goes to 17.
     * Other states are left unchanged.
     */
    protected final void hideNotify() {
        SoundManager.getInstance().stopPlayer();
        if (this.state == 6) {
            if (this.gameplay.getProgressTracker().isEnabled()) {
                this.setState(17);
            } else {
                this.setState(16);
            }
        } else if (this.state == 15) {
            this.setState(17);
        }
    }

    public final MainMenu getMenu() {
        return this.pauseMenu;
    }

    public final MedalGridScreen getDialog() {
        return this.dialog;
    }

    public static boolean isPointerTouched() {
        return GameCanvas.pointerTouched;
    }

    public final MenuScreen getLanguageData() {
        return this.languageData;
    }

    /**
     * Returns the singleton without creating it, so it is null until getInstance has run.
     */
    static GameCanvas peekInstance() {
        return instance;
    }

    /**
     * Frees the medal images, the logo and the backdrop. restore reloads the medal state and the
     * logo.
     */
    static void cleanUp(final GameCanvas gameCanvas) {
        MedalGridScreen.releaseImages();
        GameConstants.splash.unload();
        gameCanvas.backdrop.hide();
    }

    /**
     * Reloads the medal screen's saved state and the logo image.
     */
    static void restore(final GameCanvas gameCanvas) {
        gameCanvas.dialog.loadState();
        GameConstants.splash.loadByType();
    }

}
