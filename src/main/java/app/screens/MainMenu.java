/*
 * Main menu built on BaseMenu's row drawing and selection, but centred in the band from a quarter
 * to three quarters of the screen height, with a longer slide that ends at slideX 0. The menu is
 * its own listener: the fire key, a tap and onExit action 1 all reach onChange, which for row 0
 * switches to state 6, for row 1 toggles mute, and for row 2 switches to state 18.
 */
package app.screens;

import app.game.SoundManager;
import app.listener.StateListener;
import app.sprite.BitmapFont;
import com.garlevel.jetpack.GameCanvas;
import com.garlevel.jetpack.GameConstants;
import com.garlevel.util.GameUtils;

import javax.microedition.lcdui.Graphics;

public final class MainMenu extends BaseMenu implements StateListener {

    /**
     * Equals screenHeight - h/2 - h/4, about a quarter of the way down: 80 on a 320-pixel screen.
     */
    private final int baseY = GameConstants.screenHeight - (GameConstants.screenHeight >> 1) - (GameConstants.screenHeight >> 2);

    public MainMenu(BitmapFont font, String[][] items, Object leftLabel, Object rightLabel) {
        super(font, items, null, rightLabel);
        setListener(this);
    }

    public final void onEnter(int index) {
        onChange(index);
    }

    public final void resetLayout() {
        super.resetLayout();
    }

    public final void onExit(int action) {
        switch (action) {
            case 0:
                return;
            case 1:
                onChange(selected);
                break;
        }
    }

    /**
     * Row 1 must be a two-entry row; entry 0 is shown while audio is on and entry 1 while it is
     * off.
     */
    public final void setAudioOn(boolean audioOn) {
        if (audioOn) {
            choices[1] = 0;
        } else {
            choices[1] = 1;
        }
    }

    public final void onChange(int index) {
        switch (index) {
            case 0:
                GameCanvas.getInstance().setState(6);
                break;
            case 1:
                SoundManager.getInstance().toggleMute();
                return;
            case 2:
                GameCanvas.getInstance().setState(18);
                break;
        }
    }

    protected final void paintContent(Graphics g) {
        animateSlide();
        
        // Centres the rows in a band half the screen tall starting at baseY; with h 320 and
        // menuHeight 54, the first row is at 80 + (160 - 54) / 2 = 133.
        int y = baseY + (((GameConstants.screenHeight - (GameConstants.screenHeight >> 1)) - menuHeight) / 2);
        int index = 0;

        while (index < items.length) {

            g.setColor(16711680);

            if (selected == index) {
                font.setColor(1);
            } else {
                font.setColor(0);
            }

            if (items[index].length == 1) {
                if (entering) {
                    font.drawString(g, items[index][0], exitX, y, 17);
                } else {
                    font.drawString(g, items[index][0], GameConstants.screenWidth >> 1, y, 17);
                }
            } else if (items[index].length == 2) {
                if (entering) {
                    font.drawString(g, items[index][this.choices[index]], exitX, y, 17);
                } else {
                    font.drawString(g, items[index][this.choices[index]], GameConstants.screenWidth >> 1, y, 17);
                }
            }

            y += font.getLineHeight() + (font.getLineHeight() >> 1);
            ++index;
        }

        font.setColor(0);
    }

    public final void animateSlide() {
        if (entering) {
            // With a 240-pixel width and slideStep 8, slideX moves 30 a frame from -248 and
            // reaches 22 after 9 frames, while exitX falls from 248 to -22.
            slideX += GameConstants.screenWidth / slideStep;
            exitX -= GameConstants.screenWidth / slideStep;
            if (slideX >= 0) {
                entering = false;
            }
        }
    }

    protected final void handleKey(int keyCode, int gameAction) {
        if (GameUtils.isRightKey(keyCode, gameAction)) {
            selected = selected > 0 ? selected - 1 : items.length - 1;
        } else if (GameUtils.isLeftKey(keyCode, gameAction)) {
            selected = selected < items.length - 1 ? selected + 1 : 0;
        } else if (GameUtils.isFireKey(keyCode, gameAction) && listener != null) {
            listener.onEnter(selected);
        }
    }
    
    public final void handlePointer(int x, int y) {
        if (entering) {
            return;
        }
        // Must match the y used by paintContent so hit boxes line up with the drawn rows.
        int lineY = baseY + (((GameConstants.screenHeight - (GameConstants.screenHeight >> 1)) - menuHeight) / 2);
        int index = 0;
        int elementX;
        int elementWidth;
        int elementHeight;
        while (index < items.length) {
            elementX = GameConstants.screenWidth - font.getStringWidth(items[index][choices[index]]) >> 1;
            elementWidth = font.getStringWidth(items[index][choices[index]]);
            elementHeight = font.measureHeight(items[index][choices[index]]);

            // Unlike BaseMenu, the box starts at the row's y and is only as tall as the measured
            // text; a hit acts at once through onChange.
            if (GameUtils.containsPoint(
                    elementX,
                    lineY,
                    elementWidth,
                    elementHeight,
                    x,
                    y)) {
                selected = index;
                if (listener != null) {
                    listener.onChange(selected);
                }
            }

            lineY += font.getLineHeight() + (font.getLineHeight() >> 1);
            ++index;
        }
    }

}
