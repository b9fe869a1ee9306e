/*
 * Acts as a placed obstacle that spawns a Bubble when something overlaps it. checkHit tests the
 * other rectangle against the placement's box, adds a new Bubble to GameScreen's list and sets
 * spawned. draw then plays popSprite instead of the idle sprite until its last frame, when it
 * resets popSprite and clears spawned.
 */
package game.obstacle;

import app.sprite.SpriteAnimator;
import app.util.StreamUtil;
import app.widget.Placement;
import app.widget.SizedShape;
import com.garlevel.jetpack.GameCanvas;
import com.garlevel.jetpack.GameScreen;
import com.garlevel.jetpack.LoadingBar;

import javax.microedition.lcdui.Graphics;

public final class BubbleSpawner extends SizedShape {

     private SpriteAnimator       sprite;
     private SpriteAnimator popSprite;
     private boolean      spawned;

     public BubbleSpawner() {
          spawned = false;
          popSprite = new SpriteAnimator(GameCanvas.resources, 13);
          sprite = new SpriteAnimator(GameCanvas.resources, 12);
     }

     @Override
     public void draw(Graphics graphics, int boxX, int boxY) {
          if (spawned) {
               popSprite.render(graphics, boxX, boxY, 0, false);
          } else {
               sprite.render(graphics, boxX, boxY, 0, true);
          }
          if (popSprite.isLastFrame()) {
               popSprite.reset();
               spawned = false;
          }
     }

     @Override
     public int getHeight() {
          // Size follows the idle sprite's current frame, even while popSprite is showing.
          return GameCanvas.resources.getFrameHeight(sprite.getFrame());
     }

     @Override
     public int getWidth() {
          return GameCanvas.resources.getFrameWidth(sprite.getFrame());
     }

     @Override
     public Placement checkHit(int otherX, int otherY, int otherWidth, int otherHeight,
               Placement placement) {
          if (StreamUtil.collidesWithSprite(placement.getX() + placement.getOffsetX(), placement.getY() + placement.getOffsetY(),
                    getWidth(), getHeight(), otherX, otherY, otherWidth, otherHeight)) {
               // A selected placement still counts as a hit and is returned, but it spawns
               // nothing.
               if (!placement.isSelected()) {
                    LoadingBar.registerTap();
                    // The bubble starts at the other rectangle's centre; for example (40, 60) with
                    // size 20x30 gives (50, 75).
                    GameScreen.getBubbles().addElement(new Bubble(otherX + (otherWidth >> 1), otherY + (otherHeight >> 1)));
                    spawned = true;
               }
               return placement;
          } else {
               return null;
          }
     }

     @Override
     public void reset() {
          spawned = false;
          sprite.reset();
          popSprite.reset();
     }

}
