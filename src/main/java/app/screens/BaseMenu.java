package app.screens;

import app.game.HudItem;
import app.sprite.BitmapFont;
import com.garlevel.jetpack.GameConstants;
import com.garlevel.util.GameUtils;

import javax.microedition.lcdui.Graphics;

public class BaseMenu extends HudItem {
    
    protected BitmapFont style;
    protected int selected = 0;
    protected String[][] items;
    protected boolean entering = true;
    protected int[] choices;
    protected int slideX;
    protected int exitX;
    public final static int slideStep = GameConstants.maxSpeed >> 1;
    protected int menuHeight;
    public static int menuTop;

    public BaseMenu(BitmapFont style, String[][] items, Object leftLabel, Object rightLabel) {
        super(leftLabel, rightLabel);
        choices = new int[items.length];
        this.items = items;
        this.style = style;
        resetLayout();
    }

    public void resetLayout() {
        slideX = -(GameConstants.screenWidth + slideStep);
        exitX = GameConstants.screenWidth + slideStep;
        entering = true;
        menuHeight = (style.getLineHeight() + (style.getLineHeight() >> 1)) * items.length;
        menuTop = (GameConstants.screenHeight >> 1) - (menuHeight >> 1);
    }

    protected void paintContent(Graphics g) {
        animateSlide();
        int y = menuTop;
        int index = 0;
        while (index < items.length) {
            g.setColor(16711680);
            if (selected == index) {
                style.setColor(1);
            } else {
                style.setColor(0);
            }
            if (items[index].length == 1) {
                if (entering) {
                    style.drawString(g, items[index][0], exitX, y, 17);
                } else {
                    style.drawString(g, items[index][0], GameConstants.screenWidth >> 1, y, 17);
                }
            } else if (items[index].length == 2) {
                if (entering) {
                    style.drawString(g, items[index][choices[index]], exitX, y, 17);
                } else {
                    style.drawString(g, items[index][choices[index]], GameConstants.screenWidth >> 1, y, 17);
                }
            }
            y += style.getLineHeight() + (style.getLineHeight() >> 1);
            index++;
        }
        style.setColor(0);
    }

    protected void handleKey(int keyCode, int gameAction) {
        if (GameUtils.isRightKey(keyCode, gameAction)) {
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
            if (GameUtils.containsPoint(GameConstants.screenWidth - style.getStringWidth(items[i][choices[i]]) >> 1, lineY - (style.getLineHeight() >> 1), style.getStringWidth(items[i][choices[i]]), style.measureHeight(items[i][choices[i]]) + (style.getLineHeight() >> 1), x, y)) {
                selected = i;
                if (listener != null) {
                    listener.onChange(selected);
                }
            }
            lineY += style.getLineHeight() + (style.getLineHeight() >> 1);
            i++;
        }
    }

    public void animateSlide() {
        if (entering) {
            slideX += GameConstants.screenWidth / slideStep;
            exitX -= GameConstants.screenWidth / slideStep;
            if (slideX >= -((GameConstants.screenWidth >> 3) + slideStep + (GameConstants.screenWidth >> 2))) {
                entering = false;
            }
        }
    }
}
