/*
 * Shows tap progress as a static counter that registerTap raises by one per tap until the bar is
 * finished. The first update that sees 100 fills the speed item slot, opens the info popup, sets
 * canvas state 21 and marks the bar finished. From then on, progress drains by 12 per update.
 * While finished, draw shows the speed item with a blinking overlay and hint. A down key or a tap
 * on the overlay dismisses it, switching to game mode 2, unless the canvas is still in state 21.
 * Progress, the finished flag and the hint flag are static, so all instances share them.
 */
package com.garlevel.jetpack;

import com.garlevel.util.GameUtils;

import app.screens.InfoPopup;
import app.sprite.BitmapFont;
import app.sprite.SpriteAnimator;
import app.sprite.SpriteSheet;

import javax.microedition.lcdui.Graphics;

/**
 * In-game progress bar, with the prompt that it raises once full.
 */
public final class LoadingBar {
    /**
     * Counts every tap, including those made after the bar has finished.
     */
    public static int tapCount;
    private static boolean finished = false;
    private BitmapFont font;
    private SpriteSheet sheet;
    private int tick;
    /**
     * Kept between 0 and 100 by update; taps between updates can push it past 100 until update
     * clamps it.
     */
    private static int progress;
    /**
     * Cleared by dismiss; reset leaves it unchanged.
     */
    private static boolean hintVisible = true;

    public final void setAssets(BitmapFont font, SpriteSheet sheet) {
        this.font = font;
        this.sheet = sheet;
    }

    /**
     * Clears progress, taps and the finished flag; hintVisible is not restored.
     */
    public final void reset() {
        progress = 0;
        this.tick = 0;
        tapCount = 0;
        finished = false;
    }

    public final void draw(Graphics g, SpriteSheet sheet) {
        String status;
        sheet.drawFrame(g, 0, 1, 1, 20);
        this.font.drawString(g, new StringBuffer().append(progress).append("\\").append(100).toString(), sheet.getFrameWidth(1) + (sheet.getFrameWidth(1) >> 1), 1 + ((sheet.getFrameHeight(1) >> 1) - (this.font.getCharHeight('1') >> 1)), 0);
        // The distance is right-aligned by reserving the width of '8' for each digit plus 3 more
        // characters.
        this.font.drawString(g, new StringBuffer().append(GameScreen.distanceTravelled).append((String) GameCanvas.getInstance().getLanguageData().items.elementAt(56)).toString(), GameConstants.screenWidth - (this.font.getCharWidth('8') * (new StringBuffer().append(GameScreen.distanceTravelled).append("").toString().length() + 3)), 1, 20);
        if (finished) {
            g.setColor(5197647);
            g.fillRect(1, sheet.getFrameHeight(1) + 1, GameConstants.speedItem.getImage().getWidth(), GameConstants.speedItem.getImage().getHeight());
            // The tick parity makes the overlay and hint blink on every other update.
            if (this.tick % 2 == 0) {
                g.setColor(16050477);
                // The overlay height is imageHeight * (100 - progress) / 100 + 1, so an image of
                // height 40 at progress 75 gives 10 + 1 = 11.
                g.fillRect(1, sheet.getFrameHeight(1) + 1, GameConstants.speedItem.getImage().getWidth(), ((GameConstants.speedItem.getImage().getHeight() * (100 - progress)) / 100) + 1);
                this.font.setColor(0);
                if (hintVisible) {
                    // Touch and key devices get different hint text.
                    if (GameCanvas.isPointerTouched()) {
                        status = (String) GameCanvas.getInstance().getLanguageData().items.elementAt(18);
                        int drawX = 2 + GameConstants.speedItem.getImage().getWidth();
                        int drawY = (sheet.getFrameHeight(1) + 1) + ((GameConstants.speedItem.getImage().getHeight() >> 1) - (this.font.getLineHeight() >> 1));
                        this.font.drawString(g, status, drawX, drawY, 0);
                    } else {
                        this.font.drawString(g, "Press 6", 2 + GameConstants.speedItem.getImage().getWidth(), (sheet.getFrameHeight(1) + 1) + ((GameConstants.speedItem.getImage().getHeight() >> 1) - (this.font.getLineHeight() >> 1)), 0);
                    }
                }
            }
            g.drawImage(GameConstants.speedItem.getImage(), 1, sheet.getFrameHeight(1) + 1, 0);
        }
    }

    public final void update() {
        // The popup is raised only once per fill, because finished stays true until dismiss or
        // reset clears it.
        if (progress >= 100 && !finished) {
            GameConstants.selectedItems[0] = GameConstants.speedItem;
            String[] info = new String[1];
            info[0] = (String) GameCanvas.getInstance().getLanguageData().items.elementAt(19);
            if (GameCanvas.isPointerTouched()) {
                info[0] = (String) GameCanvas.getInstance().getLanguageData().items.elementAt(20);
            } else {
                info[0] = (String) GameCanvas.getInstance().getLanguageData().items.elementAt(19);
            }
            InfoPopup scrollPanel = GameCanvas.getInstance().gameplay.scrollPanel;
            com.garlevel.util.ResourceImage[] panelImages = GameConstants.selectedItems;
            SpriteAnimator spriteAnimator = GameCanvas.getInstance().gameplay.player.getSpeedAnim().getGlyph(0);
            scrollPanel.show(panelImages, spriteAnimator, GameCanvas.getInstance().gameplay.player.getSpeedSprite().getFrameHeight(6), GameCanvas.getInstance().gameplay.player.getSpeedSprite().getFrameWidth(6), info, (String) GameCanvas.getInstance().getLanguageData().items.elementAt(21), 2, 0);
            progress = 100;
            GameCanvas.getInstance().setState(21);
            GameCanvas.getInstance().gameplay.player.setInputLocked(false);
            finished = true;
        }
        // Progress drains 12 per update after finishing, so 100 reaches 4 after eight updates and
        // then clamps to 0.
        if (finished && progress > 0) {
            progress -= 12;
        }
        if (progress <= 0) {
            progress = 0;
        }
        this.tick++;
    }

    public static void unloadResources() {
        GameConstants.speedItem.unload();
    }

    /**
     * Does nothing while the canvas is in state 21; otherwise it switches the game and player to
     * mode 2 and empties the bar.
     */
    private static void dismiss() {
        if (GameCanvas.getInstance().getState() != 21) {
            GameScreen.setGameMode(2);
            GameCanvas.getInstance().gameplay.player.setState(2);
            finished = false;
            progress = 0;
            hintVisible = false;
        }
    }

    public final void onKeyPressed(int keyCode, int gameAction) {
        // Dismissal is allowed only while finished, before the end is reached and outside game
        // mode 0.
        if (finished && GameUtils.isDownKey(keyCode, gameAction) && !GameCanvas.getInstance().gameplay.endReached && GameScreen.getGameMode() != 0) {
            dismiss();
        }
    }

    protected final void onPointerPressed(int x, int y) {
        // The tap area matches the drawn overlay, so it shrinks as progress drains.
        if (finished && GameScreen.getGameMode() != 0 && GameUtils.containsPoint(1, this.sheet.getFrameHeight(1) + 1, GameConstants.speedItem.getImage().getWidth(), ((GameConstants.speedItem.getImage().getHeight() * (100 - progress)) / 100) + 1, x, y)) {
            dismiss();
        }
    }

    /**
     * Every tap is counted, but progress grows only until the bar finishes.
     */
    public static void registerTap() {
        tapCount++;
        if (!finished) {
            progress++;
        }
    }
}
