/*
 * Options menu whose rows each trigger an action on fire, tap or onExit action 1, all through
 * onEnter with the current selection.
 */
package app.screens;

import app.game.SoundManager;
import app.listener.StateListener;
import app.sprite.BitmapFont;
import com.garlevel.jetpack.FacebookLike;
import com.garlevel.jetpack.GameCanvas;
import com.garlevel.jetpack.JetPackMidlet;

public final class OptionsMenu extends BaseMenu implements StateListener {

    public OptionsMenu(BitmapFont font, String[][] items, Object leftLabel, Object rightLabel) {
        super(font, items, null, rightLabel);
        setListener(this);
    }

    public final void setAudioOn(boolean audioOn) {
        if (audioOn) {
            // Audio is row 2 here, not row 1 as in MainMenu.
            choices[2] = 0;
        } else {
            choices[2] = 1;
        }
    }

    public final void onEnter(int index) {
        // Rows 0 and 1 set whether the progress tracker is enabled before changing state;
        // TextPanel reads that flag to show its right label.
        switch (index) {
            case 0:
                GameCanvas.getInstance().gameplay.getProgressTracker().setEnabled(false);
                GameCanvas.getInstance().setState(19);
                return;
            case 1:
                GameCanvas.getInstance().gameplay.getProgressTracker().setEnabled(true);
                GameCanvas.getInstance().setState(14);
                return;
            case 2:
                SoundManager.getInstance().toggleMute();
                SoundManager.getInstance().play(0);
                return;
            case 3:
                GameCanvas.getInstance().setState(11);
                return;
            case 4:
                GameCanvas.getInstance().setState(7);
                return;
            case 5:
                // Below a like count of 4 the menu moves to state 22 instead of quitting;
                // otherwise it toggles mute and ends the MIDlet.
                if (FacebookLike.loadLikeCount() < 4) {
                    GameCanvas.getInstance().setState(22);
                    return;
                }
                SoundManager.getInstance().toggleMute();
                JetPackMidlet.getInstance().notifyDestroyed();
        }
    }

    public final void onExit(int action) {
        switch (action) {
            case 0:
                return;
            case 1:
                onEnter(selected);
                return;
        }
    }

    public final void onChange(int index) {
        // Uses selected rather than index; handlePointer sets selected just before calling this,
        // so both are the same.
        onEnter(selected);
    }
}
