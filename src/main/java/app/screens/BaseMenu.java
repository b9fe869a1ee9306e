/*
 * Draws a vertical list of text rows that slide in from the right on entry and then sit centred,
 * and turns key presses and taps into a selected row reported to the listener held by HudItem.
 * Each row is either a single label or a pair whose shown entry is picked by choices. resetLayout
 * fixes the slide start and the block's top, and paintContent advances the slide once per frame
 * before drawing.
 */
package app.screens;

import app.game.HudItem;
import app.sprite.BitmapFont;
import com.garlevel.jetpack.GameConstants;
import com.garlevel.util.GameUtils;

import javax.microedition.lcdui.Graphics;

public class BaseMenu extends HudItem {
    
    protected BitmapFont font;
    protected int selected = 0;
    protected String[][] items;
    protected boolean entering = true;
    protected int[] choices;
    protected int slideX;
    protected int exitX;
    /**
     * Also the divisor of the per-frame slide distance, screenWidth / slideStep.
     */
    public final static int slideStep = GameConstants.maxSpeed >> 1;
    protected int menuHeight;
    /**
     * Static, so the last menu to run resetLayout sets it for every menu and for HelpScreen, which
     * lays out below it.
     */
    public static int menuTop;

    public BaseMenu(BitmapFont font, String[][] items, Object leftLabel, Object rightLabel) {
        super(leftLabel, rightLabel);
        choices = new int[items.length];
        this.items = items;
        this.font = font;
        resetLayout();
    }

    public void resetLayout() {
        slideX = -(GameConstants.screenWidth + slideStep);
        exitX = GameConstants.screenWidth + slideStep;
        entering = true;
        // Each row takes one and a half line heights: with a 12-pixel line and 4 rows that is 18 *
        // 4 = 72, and on a 320-pixel screen menuTop = 160 - 36 = 124.
        menuHeight = (font.getLineHeight() + (font.getLineHeight() >> 1)) * items.length;
        menuTop = (GameConstants.screenHeight >> 1) - (menuHeight >> 1);
    }

    protected void paintContent(Graphics g) {
        animateSlide();
        int y = menuTop;
        int index = 0;
        while (index < items.length) {
            g.setColor(16711680);
            if (selected == index) {
                font.setColor(1);
            } else {
                font.setColor(0);
            }
            // Rows of any other length draw nothing but still take their row height.
            if (items[index].length == 1) {
                if (entering) {
                    font.drawString(g, items[index][0], exitX, y, 17);
                } else {
                    font.drawString(g, items[index][0], GameConstants.screenWidth >> 1, y, 17);
                }
            } else if (items[index].length == 2) {
                if (entering) {
                    font.drawString(g, items[index][choices[index]], exitX, y, 17);
                } else {
                    font.drawString(g, items[index][choices[index]], GameConstants.screenWidth >> 1, y, 17);
                }
            }
            y += font.getLineHeight() + (font.getLineHeight() >> 1);
            index++;
        }
        font.setColor(0);
    }

    protected void handleKey(int keyCode, int gameAction) {
        if (GameUtils.isRightKey(keyCode, gameAction)) {
            // The right key moves the selection up and the left key down, both wrapping around the
            // ends.
            selected = selected > 0 ? selected - 1 : items.length - 1;
        } else if (GameUtils.isLeftKey(keyCode, gameAction)) {
            selected = selected < items.length - 1 ? selected + 1 : 0;
        } else if (GameUtils.isFireKey(keyCode, gameAction) && listener != null) {
            listener.onEnter(selected);
        }
    }

    public void handlePointer(int x, int y) {
        if (entering) {
            return;
        }
        int lineY = menuTop;
        int i = 0;
        while (i < items.length) {
            // The hit box is the row's centred text width, starting half a line above the row and
            // half a line taller than the text; a hit calls onChange, not onEnter.
            if (GameUtils.containsPoint(GameConstants.screenWidth - font.getStringWidth(items[i][choices[i]]) >> 1, lineY - (font.getLineHeight() >> 1), font.getStringWidth(items[i][choices[i]]), font.measureHeight(items[i][choices[i]]) + (font.getLineHeight() >> 1), x, y)) {
                selected = i;
                if (listener != null) {
                    listener.onChange(selected);
                }
            }
            lineY += font.getLineHeight() + (font.getLineHeight() >> 1);
            i++;
        }
    }

    public void animateSlide() {
        if (entering) {
            slideX += GameConstants.screenWidth / slideStep;
            exitX -= GameConstants.screenWidth / slideStep;
            // Example: a 240-pixel width and slideStep 8 give 30 pixels a frame; slideX goes from
            // -248 to -98 in 5 frames, where the bound -(30 + 8 + 60) ends the slide.
            if (slideX >= -((GameConstants.screenWidth >> 3) + slideStep + (GameConstants.screenWidth >> 2))) {
                entering = false;
            }
        }
    }
}
