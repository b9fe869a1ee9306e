/*
 * Thin adapter that builds a HighScoreScreen sized to the screen, with a plain medium system font
 * for body text, and forwards painting, score, key and pointer calls to it unchanged.
 */
package app.screens;

import app.highscore.HighScoreScreen;
import app.sprite.BitmapFont;
import com.garlevel.jetpack.GameCanvas;
import com.garlevel.jetpack.GameConstants;
import com.garlevel.jetpack.JetPackMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuPanel {
    
    private HighScoreScreen view;
    
    public MenuPanel(GameCanvas highscoreCanvas, BitmapFont titleFont, BitmapFont buttonFont, Image logo) {
        BitmapFont bodyFont;
        (bodyFont = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM))).setColor(16777215);
        view = new HighScoreScreen(highscoreCanvas, JetPackMidlet.getInstance().getDisplay(), GameConstants.screenWidth, GameConstants.screenHeight, bodyFont, titleFont, buttonFont, logo, "jetpack");
        // The screen reports back to this panel as its listener.
        view.setListener(this);
    }
    
    public final void setScore(int score) {
        view.setScore(score);
    }
    
    public final void paint(Graphics g) {
        view.paint(g);
    }
    
    /**
     * Arguments pass through in the same order, game action first.
     */
    public final void keyPressed(int gameAction, int keyCode) {
        view.handleKey(gameAction, keyCode);
    }
    
    public final void pointerDragged(int x, int y) {
        view.pointerDragged(x, y);
    }
    
    public final void pointerPressed(int x, int y) {
        view.pointerPressed(x, y);
    }
    
}
