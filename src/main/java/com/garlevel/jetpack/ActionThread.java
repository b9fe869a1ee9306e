/*
 * Runs one of two game-state transitions on a new background thread, chosen by the action code
 * given to the constructor. Each transition stops the sound player, prepares the gameplay object
 * and the shared canvas, and then switches the canvas to a new state.
 */
package com.garlevel.jetpack;

import app.game.SoundManager;
import app.screens.LevelIntroScreen;

final class ActionThread implements Runnable
{
    private int action;

    /**
     * Starting the thread here means the transition runs alongside the caller, which returns right
     * away; the action field is assigned first so run sees it.
     */
    public ActionThread(GameCanvas canvas, int action)
    {
        this.action = action;
        (new Thread(this)).start();
    }

    public final void run()
    {
        // Only codes 18 and 19 do anything; for any other code the thread ends with no effect.
        switch (action)
        {
            case 18:
                SoundManager.getInstance().stopPlayer();
                GameCanvas.peekInstance().gameplay.release();
                GameCanvas.restore(GameCanvas.peekInstance());
                GameCanvas.peekInstance().setState(5);
                break;

            // Cleanup comes before the gameplay is started and reset, and the level menu is set up
            // before the canvas switches to state 6.
            case 19:
                SoundManager.getInstance().stopPlayer();
                GameCanvas.cleanUp(GameCanvas.peekInstance());
                GameCanvas.peekInstance().gameplay.start();
                GameCanvas.peekInstance().gameplay.reset();
                LevelIntroScreen.setupLevelMenu();
                GameCanvas.peekInstance().setState(6);
                break;
            default:
                break;
        }
    }
}
