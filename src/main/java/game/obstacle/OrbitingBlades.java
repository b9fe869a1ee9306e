/*
 * Spins two blades on a circle centred radius pixels right of the box, at half the screen height.
 * draw computes both blade centres from angle, stores them in fields and steps angle by 5.
 * checkHit tests square boxes around those stored centres, so hits always use the positions from
 * the latest draw. reset must run before draw, since it sets radius and bladeHalfSize.
 */
package game.obstacle;

import app.scene.SceneManager;
import app.widget.Placement;
import app.widget.SizedShape;
import app.sprite.SpriteAnimator;
import com.garlevel.jetpack.ArcPath;
import com.garlevel.jetpack.GameCanvas;
import com.garlevel.jetpack.GameConstants;
import com.garlevel.jetpack.GameScreen;
import com.garlevel.util.GameUtils;

import javax.microedition.lcdui.Graphics;

public final class OrbitingBlades extends SizedShape {

     private int        angle         = 90;
     private int        radius;
     private int        bladeHalfSize;
     private int        blade1X;
     private int        blade1Y;
     private int        blade2X;
     private int        blade2Y;
     
     
     private SpriteAnimator blades        = new SpriteAnimator(GameCanvas.resources, 14);

     @Override
     public void draw(Graphics graphics, int boxX, int boxY) {
          // Example: radius 80 and a cosine of 16384 (1.0 in this fixed point) give an x offset of
          // 80 * 16384 >> 14 = 80 right of centerX.
          int centerX = boxX + radius;
  
          // trig values are fixed point with 14 fractional bits
          blade1X = centerX + ((radius * ArcPath.cos(angle)) >> 14);
          blade1Y = (GameConstants.screenHeight >> 1) +
                    ((radius * ArcPath.sin(angle)) >> 14);
          drawBlade(blade1X, blade1Y, graphics);
          
          blade2X = centerX + ((radius * ArcPath.cos(angle + 180)) >> 14);
          blade2Y = (GameConstants.screenHeight >> 1) +
                    ((radius * ArcPath.sin(angle + 180)) >> 14);
          drawBlade(blade2X, blade2Y, graphics);
          
          angle+=5;

     
     }
     
     private void drawBlade(int x, int y, Graphics g) {
          blades.render(g, x - bladeHalfSize, y - bladeHalfSize, 0, true);
          
     }

     @Override
     public int getHeight() {
          return getWidth();
     }

     @Override
     public int getWidth() {
          // Three times radius, e.g. 80 + 160 = 240; getHeight returns the same value.
          return radius + (radius << 1);
     }

     @Override
     public void reset() {
          bladeHalfSize = GameCanvas.resources.getFrameWidth(28) >> 1;
          // Radius is half the ground height less a full blade width; groundY 200 and a 20-pixel
          // frame give half size 10 and radius 100 - 20 = 80.
          radius = (GameConstants.groundY >> 1)-(bladeHalfSize << 1);
     }

     @Override
     public Placement checkHit(int otherX, int otherY, int otherWidth, int otherHeight, Placement placement) {
          if (GameUtils.rectIntersects(blade1X - bladeHalfSize, blade1Y - bladeHalfSize, bladeHalfSize << 1, bladeHalfSize << 1, otherX, otherY, otherWidth, otherHeight) || GameUtils.rectIntersects(blade2X - bladeHalfSize, blade2Y - bladeHalfSize, bladeHalfSize << 1, bladeHalfSize << 1, otherX, otherY, otherWidth, otherHeight)) {
               // A hit on either blade always removes the placement; only the canvas state change
               // is skipped, and only in mode 2 with player state 2.
               SceneManager.getInstance().queueRemoval(placement);
               placement.getShape().enabled = true;
               if ((GameCanvas.getInstance().gameplay.player.getState() != 2
                         && GameScreen.getGameMode() == 2)
                         || GameScreen.getGameMode() != 2) {
                    GameCanvas.getInstance().setState(21);
               }
               GameScreen.handleItemTimeout();
               return placement;
          } else {
               return null;
          }
     }
}
