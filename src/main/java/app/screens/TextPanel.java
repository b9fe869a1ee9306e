/*
 * Shows a block of word-wrapped text that slides in from the right, with soft-key exits: action 0
 * goes to state 18, and action 1 resets gameplay, stops the sound player and goes to state 6,
 * first raising the tracker's level when the canvas is in state 13.
 */
package app.screens;

import app.game.HudItem;
import app.game.SoundManager;
import app.listener.StateListener;
import app.sprite.BitmapFont;
import app.sprite.LineEnumerator;
import com.garlevel.jetpack.GameCanvas;
import com.garlevel.jetpack.GameConstants;

import javax.microedition.lcdui.Graphics;

public final class TextPanel extends HudItem implements StateListener {

    private BitmapFont font = GameConstants.bodyFont;
    private String[] lines;
    private int offsetX;
    private int textY;
    private boolean sliding;
    private int drawX;
    private int textHeight;

    public TextPanel(String text, Object leftLabel, Object rightLabel) {
        super(leftLabel, rightLabel);
        LineEnumerator wrapper = new LineEnumerator(font, text, GameConstants.screenWidth - 10);
        lines = wrapper.wrapLines(text, GameConstants.screenWidth - 10);
        // Adds 20 pixels of padding to the wrapped lines, and the block is centred vertically.
        textHeight = (lines.length * font.getLineHeight()) + 20;
        textY = (GameConstants.screenHeight - textHeight) >> 1;
        setListener(this);
    }

    protected final void handleKey(int keyCode, int gameAction) {
    }

    /**
     * Must run before the panel is shown; without it drawX stays 0 and the text appears in place
     * with no slide.
     */
    public final void reset() {
        offsetX = -GameConstants.screenWidth;
        drawX = GameConstants.screenWidth;
        sliding = true;
    }

    protected final void handlePointer(int x, int y) {
    }

    protected final void paintContent(Graphics g) {
        if (GameCanvas.getInstance().gameplay.getProgressTracker().isEnabled()) {
            // The right label shows only while the progress tracker is enabled.
            setRightVisible(true);
        } else {
            setRightVisible(false);
        }

        if (sliding) {
            // One eighth of the width per frame, so on a 240-pixel screen drawX goes from 240 to 0
            // in 8 frames.
            offsetX += GameConstants.screenWidth / 8;
            drawX -= GameConstants.screenWidth / 8;
            if (offsetX >= 0) {
                sliding = false;
            }
        }

        font.setColor(0);
        font.drawLines(g, lines, drawX, textY, GameConstants.screenWidth, textHeight, 65);
    }

    public final void onExit(int action) {
        switch (action) {
            case 0:
                GameCanvas.getInstance().setState(18);
                return;
            case 1:
                if (GameCanvas.getInstance().getState() == 13) {
                    GameCanvas.getInstance().gameplay.getProgressTracker().incrementLevel();
                }

                GameCanvas.getInstance().gameplay.reset();
                SoundManager.getInstance().stopPlayer();
                GameCanvas.getInstance().setState(6);
        }
    }

    public final void onEnter(int index) {
    }

    public final void onChange(int index) {
    }
}
