/*
 * Places a checkpoint obstacle that draws animator 17 but takes its size from resource frame 33.
 * On overlap, checkHit queues removal of the placement and sets canvas state 21 only in mode 1, or
 * in mode 2 when the player state is neither 4 nor 2. Every overlap calls handleItemTimeout and
 * returns the placement.
 */
package game.obstacle;

import app.scene.SceneManager;
import app.sprite.SpriteAnimator;
import app.util.StreamUtil;
import app.widget.Placement;
import app.widget.SizedShape;
import com.garlevel.jetpack.GameCanvas;
import com.garlevel.jetpack.GameScreen;

import javax.microedition.lcdui.Graphics;

public final class Checkpoint extends SizedShape {

     private SpriteAnimator sprite;

     public Checkpoint() {
          sprite = new SpriteAnimator(GameCanvas.resources, 17);
     }

     @Override
     public void draw(Graphics graphics, int boxX, int boxY) {
          sprite.render(graphics, boxX, boxY, 0, true);
     }

     @Override
     public int getHeight() {
          return GameCanvas.resources.getFrameHeight(33);
     }

     @Override
     public int getWidth() {
          return GameCanvas.resources.getFrameWidth(33);
     }

     @Override
     public void reset() {
          sprite.reset();
     }

     @Override
     public Placement checkHit(int otherX, int otherY, int otherWidth, int otherHeight, Placement placement) {
          if (StreamUtil.collidesWithSprite(placement.getX() + placement.getOffsetX(), placement.getY() + placement.getOffsetY(), getWidth(), getHeight(), otherX,
                    otherY, otherWidth, otherHeight)) {
               // For example, mode 2 with player state 4 skips the removal and the state change,
               // and so does any mode other than 1 or 2. Both cases still fall through to
               // handleItemTimeout.
               if ((GameCanvas.getInstance().gameplay.player.getState() != 4
                         && GameCanvas.getInstance().gameplay.player.getState() != 2
                         && GameScreen.getGameMode() == 2)
                         || GameScreen.getGameMode() == 1) {
                    SceneManager.getInstance().queueRemoval(placement);
                    placement.getShape().enabled = true;
                    GameCanvas.getInstance().setState(21);
               }
               GameScreen.handleItemTimeout();
               return placement;
          } else {
               return null;
          }
     }
}
