/*
 * Moves a bubble with a LinearMover and draws it each frame. The two-argument constructor hands
 * every bubble the shared static (targetX, targetY). update moves the bubble at the full shared
 * speed and removes it from the given vector once its x is below targetX. draw moves it at half
 * speed while mover.y is at most the mover's targetY. Once y is past that, draw instead shows the
 * image at the mover's target, with the sprite offset by a quarter of the image size.
 */
package game.obstacle;

import app.sprite.SpriteAnimator;
import com.garlevel.jetpack.GameCanvas;
import com.garlevel.jetpack.GameConstants;
import com.garlevel.util.LinearMover;
import com.garlevel.util.ResourceImage;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Bubble {

     private LinearMover        mover = new LinearMover();
     private static int       targetX = 1;
     private static int       speed = GameConstants.groundY / 5;
     private static int       targetY = 1;

     private SpriteAnimator sprite;

     public Bubble(int xp, int yp) {
         mover.start(xp, yp, targetX, targetY);
     }

     public Bubble(int xp, int yp, int xs, int ys) {
          mover.start(xp, yp, xs, ys);
     }

     /**
      * Must run before draw reaches its target branch, because that branch renders sprite.
      */
     public void initSprite() {
          sprite = new SpriteAnimator(GameCanvas.resources, 13);
     }

     public void update(Graphics g, Vector objects) {
          GameCanvas.resources.drawFrame(g, 1, mover.x, mover.y, 0);
          mover.advance(speed);
         if (mover.x < targetX) {
             objects.removeElement(this);
         }
     }

     public void draw(Graphics g, ResourceImage bubbleImage) {
        if (mover.targetY < mover.y) {
            g.drawImage(bubbleImage.getImage(), mover.targetX, mover.targetY, 0);
            sprite.render(g, mover.targetX + (bubbleImage.getImage().getWidth() >> 2), mover.targetY + (bubbleImage.getImage().getHeight() >> 2), 0, true);
            return;
        }
        mover.advance(speed >> 1);
        g.drawImage(bubbleImage.getImage(), mover.x, mover.y, 0);
     }
}
