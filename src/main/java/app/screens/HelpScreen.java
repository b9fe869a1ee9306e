/*
 * Shows a titled, scrollable help text between two horizontal rules, sized from the space below
 * BaseMenu.menuTop, and sends key and pointer input straight to the ScrollPanel. The screen is its
 * own listener, and both onChange index 1 and onExit action 1 switch the canvas to state 5.
 */
package app.screens;

import app.game.HudItem;
import app.listener.StateListener;
import app.sprite.BitmapFont;
import com.garlevel.jetpack.GameCanvas;
import com.garlevel.jetpack.GameConstants;
import com.garlevel.util.ScrollPanel;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends HudItem implements StateListener {

    private String title;
    private ScrollPanel textView;
    private int topY;
    private int scrollOffset;

    public HelpScreen(BitmapFont font, String leftLabel, String rightLabel, String title, String text) {
        super(null, rightLabel);
        GameConstants.pause.loadByType();
        this.title = title;
        // The panel height leaves 25 pixels under the top rule for the title, the same offset
        // paintContent uses when drawing the text.
        textView = new ScrollPanel(text,
                font, GameConstants.screenWidth,
                (GameConstants.screenHeight - (BaseMenu.menuTop + getLineHeight())) - 25, GameConstants.pause.getImage(), 0);
        setListener(this);
    }

    public final void onEnter(int index) {
    }

    public final void onChange(int index) {
        switch (index) {
            case 0:
                return;
            case 1:
                GameCanvas.getInstance().setState(5);
        }
    }

    protected final void paintContent(Graphics g) {
        // Recomputed each frame from the static menuTop, so the rules follow whichever menu last
        // ran resetLayout.
        final int frameHeight = GameConstants.screenHeight - (BaseMenu.menuTop + getLineHeight());
        scrollOffset = 0;
        topY = BaseMenu.menuTop;
        g.setColor(16776960);
        g.drawLine(0, topY, GameConstants.screenWidth, topY);
        g.drawLine(0, topY + frameHeight, GameConstants.screenWidth, topY + frameHeight);
        textView.paint(g, 0, topY + 25);
        GameConstants.bodyFont.setColor(0);
        GameConstants.bodyFont.drawString(g, title, GameConstants.screenWidth >> 1, topY, 17);
    }

    protected final void handleKey(int keyCode, int gameAction) {
        textView.scrollByKey(gameAction);
    }

    public final void pointerDragged(int x, int y) {
        textView.pointerDragged(x, y);
    }

    public final void handlePointer(int x, int y) {
        textView.pointerPressed(x, y);
    }

    public final void onExit(int action) {
        switch (action) {
            case 0:
                return;
            case 1:
                GameCanvas.getInstance().setState(5);
                return;
        }
    }
}
