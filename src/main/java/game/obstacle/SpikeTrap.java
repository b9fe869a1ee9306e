/*
 * Checks a spike trap against a rectangle using one scaled line segment per type code rather than
 * the sprite box. The constructor picks sprite typeCode - 10 and scales every coordinate of this
 * instance's hitbox by percentY. checkHit maps the code to a row, shifts the segment by the
 * placement position and offset, and tests it with lineHitsRect.
 */
package game.obstacle;

import app.sprite.SpriteAnimator;
import app.util.StreamUtil;
import app.widget.Placement;
import app.widget.SizedShape;
import com.garlevel.jetpack.GameCanvas;
import com.garlevel.jetpack.GameConstants;
import com.garlevel.jetpack.GameScreen;
import com.garlevel.util.GameUtils;

import javax.microedition.lcdui.Graphics;

public final class SpikeTrap extends SizedShape {

     private int         typeCode;

     // Line segments (x1, y1, x2, y2) per trap type; types 10..21 map to rows 0..11
     // @formatter:off
    private int         hitbox[][]   = {
            new int[] {  7,   6,  7, 48 },
            new int[] {  7,  10,  7, 60 },
            new int[] {  7,   3,  7, 85 },
            new int[] {  9,   5, 50,  5 },
            new int[] {  7,   5, 68,  5 },
            new int[] {  7,   5, 76,  5 },
            new int[] {  6,   5, 38, 38 },
            new int[] { 37,  10,  4, 42 },
            new int[] {  6,   5, 53, 53 },
            new int[] { 45,  10,  4, 54 },
            new int[] {  6,   5, 62, 62 },
            new int[] { 58,  10,  12,55 } };
     
     // @formatter:on

     private SpriteAnimator     sprite;

     public SpikeTrap(int typeCode) {
          sprite = new SpriteAnimator(GameCanvas.resources, typeCode - 10);
          this.typeCode = typeCode;
          // Scales in place once per object; the field initializer builds fresh arrays for each
          // instance, so traps neither share nor rescale one table.
          for (int i = 0; i < hitbox.length; i++) {
               for (int j = 0; j < hitbox[i].length; j++) {
                    hitbox[i][j] = GameUtils.applyPercent(hitbox[i][j], GameConstants.percentY);
               }
          }
     }

     @Override
     public void draw(Graphics graphics, int boxX, int boxY) {
          sprite.render(graphics, boxX, boxY, 0, true);
     }

     @Override
     public int getHeight() {
          // Size follows the sprite's current frame, while hits use only the segment.
          return GameCanvas.resources.getFrameHeight(sprite.getFrame());
     }

     @Override
     public int getWidth() {
          return GameCanvas.resources.getFrameWidth(sprite.getFrame());
     }

     /**
      * Nothing to reset: the scaled segments and the type code stay fixed for the object's life.
      */
     @Override
     public void reset() {
     }

     @Override
     public Placement checkHit(int otherX, int otherY, int otherWidth, int otherHeight, Placement placement) {
          int[] hitArg;

          // Any code outside 10 to 21 falls to default, which indexes the table by typeCode
          // itself.
          switch (typeCode) {
          case 10:
               hitArg = hitbox[0];
               break;
          case 11:
               hitArg = hitbox[1];
               break;
          case 12:
               hitArg = hitbox[2];
               break;
          case 13:
               hitArg = hitbox[3];
               break;
          case 14:
               hitArg = hitbox[4];
               break;
          case 15:
               hitArg = hitbox[5];
               break;
          case 16:
               hitArg = hitbox[6];
               break;
          case 17:
               hitArg = hitbox[7];
               break;
          case 18:
               hitArg = hitbox[8];
               break;
          case 19:
               hitArg = hitbox[9];
               break;
          case 20:
               hitArg = hitbox[10];
               break;
          case 21:
               hitArg = hitbox[11];
               break;
          default:
               hitArg = hitbox[typeCode];
               break;
          }
          // Example: a scaled row {9, 5, 50, 5} with the placement at (100, 20) and zero offsets
          // gives the horizontal segment (109, 25) to (150, 25).
          int x = hitArg[0] + placement.getX() + placement.getOffsetX();
          int y = hitArg[1] + placement.getY() + placement.getOffsetY();
          int endX = hitArg[2] + placement.getX() + placement.getOffsetX();
          int endY = hitArg[3] + placement.getY() + placement.getOffsetY();
          if (StreamUtil.lineHitsRect(x, y, endX, endY, otherX, otherY, otherWidth, otherHeight)) {
               // Canvas state 21 is skipped only in mode 2 while the player state is 4 or 2;
               // handleItemTimeout runs on every hit regardless.
               if ((GameCanvas.getInstance().gameplay.player.getState() != 4
                         && GameCanvas.getInstance().gameplay.player.getState() != 2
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
