package com.garlevel.jetpack;

/**
 * The ballistic arc of a jump or hop: from its start point the path rises at the given angle to the
 * given height and then keeps falling, past the start height, for as long as it is advanced.
 * Also holds the fixed point sine and cosine (value * 16384, 14 fraction bits) of whole degrees.
 */
public final class ArcPath {

   // sin(0..90 degrees) * 16384
   private static final int[] SINE = {
      0, 286, 572, 857, 1143, 1428, 1713, 1997, 2280, 2563,
      2845, 3126, 3406, 3686, 3964, 4240, 4516, 4790, 5063, 5334,
      5604, 5872, 6138, 6402, 6664, 6924, 7182, 7438, 7692, 7943,
      8192, 8438, 8682, 8923, 9162, 9397, 9630, 9860, 10087, 10311,
      10531, 10749, 10963, 11174, 11381, 11585, 11786, 11982, 12176, 12365,
      12551, 12733, 12911, 13085, 13255, 13421, 13583, 13741, 13894, 14044,
      14189, 14330, 14466, 14598, 14726, 14849, 14968, 15082, 15191, 15296,
      15396, 15491, 15582, 15668, 15749, 15826, 15897, 15964, 16026, 16083,
      16135, 16182, 16225, 16262, 16294, 16322, 16344, 16362, 16374, 16382,
      16384
   };

   private int startX;
   private int startY;
   private int height;
   private int angle;
   // launch speed in pixels per time unit
   private int speed;
   // time along the path and its increment per advance (3/8 of a unit by default), in 1/256 time units
   private int time;
   private int step;
   private int x;
   private int y;

   public ArcPath() {
      this.step = 96;
   }

   /** Restarts the path at (x, y); it rises to height pixels above y, launched at angleDeg degrees. */
   public final void init(int x, int y, int height, int angleDeg) {
      this.startX = x;
      this.startY = y;
      this.height = height;
      this.angle = angleDeg;
      this.time = 0;
      this.x = x;
      this.y = y;
   }

   public final void setSpeed(int speed) {
      this.speed = speed;
   }

   public final int getStep() {
      return this.step;
   }

   public final void setStep(int step) {
      this.step = step;
   }

   /** Moves one step along the arc: y = y0 - (d - d*d / (4 * height)), d = speed * sin(angle) * t. */
   public final void advance() {
      this.time += this.step;
      // distances travelled at the launch speed, in 1/256 pixels
      long up = (long)this.speed * sin(this.angle) * this.time >> 14;
      long across = (long)this.speed * cos(this.angle) * this.time >> 14;
      long rise = up - up * up / ((long)this.height << 10);
      this.x = this.startX + (int)(across >> 8);
      this.y = this.startY - (int)(rise >> 8);
   }

   public final int getX() {
      return this.x;
   }

   public final int getY() {
      return this.y;
   }

   /** True once the path has been advanced back down to its start height or below. */
   public final boolean isFinished() {
      return this.time > 0 && this.y >= this.startY;
   }

   /** sin(deg) * 16384 for any whole number of degrees. */
   public static int sin(int deg) {
      deg %= 360;
      if(deg < 0) {
         deg += 360;
      }

      if(deg <= 90) {
         return SINE[deg];
      } else if(deg <= 180) {
         return SINE[180 - deg];
      } else {
         return deg <= 270?-SINE[deg - 180]:-SINE[360 - deg];
      }
   }

   /** cos(deg) * 16384 for any whole number of degrees. */
   public static int cos(int deg) {
      return sin(deg + 90);
   }
}
