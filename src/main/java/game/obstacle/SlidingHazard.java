/*
 * Runs a hazard that slides in from the right edge and bobs up and down. Once the player's bottom
 * passes its y, it sends out an arm. checkHit does all of this per call: unless mode 2 has the
 * player in state 2, it advances travel with a pause, moves the arm, picks and applies a vertical
 * direction, tests the arm against the player and writes the new position back to the placement.
 * The body is then tested against the other rectangle at x = screenWidth - travel.
 */
package game.obstacle;

import app.game.SoundManager;
import app.scene.SceneManager;
import app.sprite.SpriteAnimator;
import app.widget.Placement;
import app.widget.SizedShape;
import com.garlevel.jetpack.GameCanvas;
import com.garlevel.jetpack.GameConstants;
import com.garlevel.jetpack.GameScreen;
import com.garlevel.util.GameUtils;

import javax.microedition.lcdui.Graphics;

public final class SlidingHazard extends SizedShape {

     /**
      * Counts calls; while not holding, travel is this count times the scroll speed.
      */
     private int         moveCounter;
     private int         moveLimit;
     private boolean     holding;
     private boolean     attackMode;

     private int         reachOffsetX;
     private int         reachOffsetY;
     // 0: moving down, 1: moving up, 2: direction not yet chosen
     private int         dirY = 0;

     private SpriteAnimator spriteMain;
     private SpriteAnimator spriteAnim;

     /**
      * Pixels slid in from the right edge; the body's hit box sits at screenWidth - travel.
      */
     private int         travel;

     public SlidingHazard() {
          moveLimit = 250;
          holding = false;
          spriteMain = new SpriteAnimator(GameCanvas.resources, 15);
          spriteAnim = new SpriteAnimator(GameCanvas.resources, 16);
     }

     @Override
     public void reset() {
          reachOffsetX = 0;
          // The arm starts a full body height above the body and comes down in quarter-height
          // steps once attackMode is on.
          reachOffsetY = getHeight();
          dirY = 0;
          attackMode = false;
          holding = false;
          moveCounter = 0;
          moveLimit = GameUtils.applyPercent(250, GameConstants.percentY);
          spriteMain.reset();
     }

     @Override
     public void draw(Graphics graphics, int boxX, int boxY) {
          if (attackMode) {
               spriteAnim.render(graphics, boxX + reachOffsetX, boxY - reachOffsetY, 0, true);
          }
          spriteMain.render(graphics, boxX, boxY, 0, true);
     }

     @Override
     public int getHeight() {
          return GameCanvas.resources.getFrameHeight(31);
     }

     @Override
     public int getWidth() {
          return GameCanvas.resources.getFrameWidth(31);
     }

     private void queueRemoval(Placement placement) {
          SceneManager.getInstance().queueRemoval(placement);
          placement.getShape().enabled = true;
          spriteMain.reset();
     }

     @Override
     public Placement checkHit(int otherX, int otherY, int otherWidth, int otherHeight, Placement obstacle) {
          if ((GameCanvas.getInstance().gameplay.player.getState() != 2
                    && GameScreen.getGameMode() == 2)
                    || GameScreen.getGameMode() != 2) {
               int obsX = obstacle.getX();
               int obsY = obstacle.getY();

               if (holding) {
                    moveCounter++;
                    if (moveCounter > moveLimit) {
                         holding = false;
                         // Restores the counter to the value that gives the stored travel, so
                         // sliding resumes where it paused; travel 16 at scroll speed 4 sets it to
                         // 4.
                         moveCounter = travel / GameScreen.getScrollSpeed();
                    }
                    obsX += GameScreen.getScrollSpeed();
               } else {
                    moveCounter++;
                    travel = moveCounter * GameScreen.getScrollSpeed();
                    // Holding starts once travel lands in [width/4, width/2); with width 64 and
                    // speed 4 that first happens at counter 4, travel 16.
                    if (travel >= (getWidth() >> 2)
                              && travel < (getWidth() >> 1)) {
                         holding = true;
                    }
               }

               int triggerY = obsY;

               if (attackMode) {
                    // With height 40, reachOffsetY goes 40, 30, 20, 10, 0. Only after reaching 0
                    // does the arm move left by the scroll speed each call, resetting once it is
                    // more than a screen width left.
                    if (reachOffsetY > 0) {
                         reachOffsetY -= (getHeight() >> 2);
                    } else {
                         reachOffsetY = 0;
                         reachOffsetX -= GameScreen.getScrollSpeed();
                    }
                    if (reachOffsetX < -GameConstants.screenWidth) {
                         reachOffsetX = 0;
                         reachOffsetY = getHeight();
                         attackMode = false;
                    }
               }
               // Starts an attack when the player's bottom is below obsY and the player is left of
               // the body; the attackMode check keeps it from retriggering mid-attack.
               if (GameCanvas.getInstance().gameplay.player.getY()
                         + GameCanvas.getInstance().gameplay.player.getHeight() > triggerY
                         && GameCanvas.getInstance().gameplay.player.getX() < GameConstants.screenWidth - travel && !attackMode) {
                    attackMode = true;
                    SoundManager.getInstance().play(3);
                    dirY = 2;
               }

               // The trigger's conditions imply this one, so a direction is chosen in the same
               // call: up if the player's top is above obsY, otherwise down.
               if ((GameCanvas.getInstance().gameplay.player.getY()
                         + GameCanvas.getInstance().gameplay.player.getHeight() >= obsY
                         || GameCanvas.getInstance().gameplay.player.getX() >= GameConstants.screenWidth - travel) && dirY == 2) {
                    if (GameCanvas.getInstance().gameplay.player.getY() < obsY) {
                         dirY = 1;
                    }
                    else {
                         dirY = 0;
                    }
               }

               // Bounces 5 pixels per call between a body height from the top and groundY.
               if (dirY == 0) {
                    obsY += 5;
                    if (obsY > GameConstants.groundY) {
                         dirY = 1;
                    }
               }
               else if (dirY == 1) {
                    obsY -= 5;
                    if (obsY < getHeight()) {
                         dirY = 0;
                    }
               }

               if (attackMode) {
                    // The arm box has frame 32's size. It sits reachOffsetX from the body's
                    // hit-box x and is raised by reachOffsetY. A hit resets the arm offsets but
                    // leaves attackMode on.
                    if (GameUtils.rectIntersects(
                              GameCanvas.getInstance().gameplay.player.getX(),
                              GameCanvas.getInstance().gameplay.player.getY(),
                              GameCanvas.getInstance().gameplay.player.getWidth(),
                              GameCanvas.getInstance().gameplay.player.getHeight(),
                              (GameConstants.screenWidth + (reachOffsetX - travel)),
                              obsY - reachOffsetY,
                              GameCanvas.resources.getFrameWidth(32),
                              GameCanvas.resources.getFrameHeight(32))) {
                         GameCanvas.getInstance().setState(21);
                         GameScreen.handleItemTimeout();
                         reachOffsetX = 0;
                         reachOffsetY = getHeight();
                    }
               }
               obstacle.setX(obsX);
               obstacle.setY(obsY);
          }

          // Runs even when the gate above skipped movement, and uses the y just written back.
          if (GameUtils.rectIntersects(GameConstants.screenWidth - travel, obstacle.getY(),
                    getWidth(), getHeight(),
                    otherX, otherY, otherWidth, otherHeight)) {
               // Either way the placement is removed and the player ends in state 2; only a player
               // not already in state 2 sets canvas state 21 and calls handleItemTimeout.
               if (GameCanvas.getInstance().gameplay.player.getState() == 2) {
                    GameCanvas.getInstance().gameplay.player.setState(2);
                    queueRemoval(obstacle); 
               } else {
                    GameCanvas.getInstance().setState(21);
                    GameScreen.handleItemTimeout();
                    queueRemoval(obstacle);  
                    GameCanvas.getInstance().gameplay.player.setState(2);
               }
               return obstacle;
          } else {
               return null;
          }
     }
}
