/*
 * Moves and draws a single player figure and switches it between a plain soldier and several
 * alternate forms. loadResources must run first, because it builds the sprite sheets, the glyph
 * sets and the particle effect. reset then builds the trail vector and both arc paths. After that,
 * update and paint run once per frame. When the game mode is 2, the `state` field chooses which
 * sheet supplies the size, the movement rule and the drawing; in other modes the soldier rises
 * while a tap is held and falls otherwise. beforeGlyph receives callbacks from the registered
 * glyphs and uses them to advance poses, end transitions and switch the game mode or canvas state.
 */
package com.garlevel.jetpack;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.sprite.GlyphListener;
import app.sprite.GlyphSet;
import app.sprite.SpriteAnimator;
import app.sprite.SpriteSheet;
import app.widget.SizedShape;
import app.game.SoundManager;
import com.garlevel.util.GameUtils;
import com.garlevel.util.SingletonHolder;

public final class JetpackPlayer extends SizedShape implements GlyphListener {

   /**
    * Set by a press in game modes other than 2, or in state 4. Cleared on release and by
    * spawnEffect, setInputLocked and some callbacks. While set, applyGravity lifts the player and
    * update emits trail points.
    */
   private boolean tapHeld;
   /**
    * Arc followed while jumping in state 0. It is re-initialised from the current position on each
    * accepted press and in setState(0).
    */
   private ArcPath swingPath;
   /**
    * Arc used in state 1. reset doubles its step, and presses and callbacks re-initialise it with
    * the bike frame height as its third argument.
    */
   private ArcPath jumpPath;
   private SpriteSheet soldierSprite;
   private GlyphSet soldierAnim;
   private SpriteSheet bikeSprite;
   private SpriteSheet gravitySprite;
   private SpriteSheet speedSprite;
   private SpriteSheet effectsSprite;
   private GlyphSet gravityAnim;
   private GlyphSet bikeAnim;
   private GlyphSet speedAnim;
   private GlyphSet effectsAnim;
   /**
    * Soldier pose in mode 1. applyGravity sets it to 10 while falling and to 2 on landing;
    * beforeGlyph sets it to 0 when glyph 2 completes and back to 10 when glyph 1 completes.
    */
   private int poseIndex;
   private int posX;
   private int posY;
   /**
    * Holds Point objects spawned below the player while a tap is held. Each point drifts down and
    * left until update removes it.
    */
   private Vector trail;
   /**
    * Selects the bike glyph drawn in states 0 and 1. paint compares it with 3, 0, 1, 4 and 10 in
    * state 0, and with 7, 6, 5 and 11 in state 1.
    */
   private int pose;
   private boolean jumping;
   /**
    * Vertical step per update in state 3. Each press negates it, so the player alternates between
    * moving up and down.
    */
   private int velocityY;
   /**
    * Gravity-form glyph selector. setState uses 8, beginExit uses 9, and otherwise update sets 0
    * (moving down), 1 (moving up), 4 (clamped at ground) or 5 (clamped at top).
    */
   private int subState;
   /**
    * Speed-form phase. setState starts it at 2, the end of glyph 2 moves it to 0, and the boost
    * timer or startRecover moves it to 1.
    */
   private int phase;
   /**
    * Effects glyph shown in state 4. setState sets 6; callbacks and the cooldown then move it
    * between 4, 5 and 7.
    */
   private int animState;
   private int maxCooldown;
   /**
    * Counts down once per update in state 4. Reaching 1 selects animState 5, and dropping below 1
    * selects 7 and reloads the cooldown from maxCooldown.
    */
   private int cooldown;
   private ParticleEffect effect;
   /**
    * Advanced on each paint while the soldier is airborne outside modes 1 and 2, and fed to the
    * particle effect as its frame.
    */
   int frameCounter;
   /**
    * Acceleration terms for applyGravity. Each starts at -6 scaled by percentY and grows by 2 per
    * frame during its own movement direction.
    */
   private int upOffset;
   private int downOffset;
   // current form while the game mode is 2
   private int state;
   /**
    * Ring diameter. It grows by a quarter screen width on every painted frame while showRing is
    * set.
    */
   private int ringRadius;
   private boolean showRing;
   private int bounceCount;
   /**
    * Counts completed speed-glyph cycles in phase 0 of state 2 and is compared with maxTimer.
    */
   private int timer;
   private int maxTimer;
   /**
    * True from setState until a glyph with sequence index 2 finishes in mode 2. While set, paint
    * draws the aura, and the end-of-effect canvas switch is held back.
    */
   private boolean transitioning;
   /**
    * Set on every update in which a state 1 jump is in progress. On landing it makes the bike show
    * pose 11; beforeGlyph clears it when glyph 11 completes.
    */
   private boolean flapRequested;
   // set each time the speed animation finishes a cycle
   private boolean boostCycleDone;


   public JetpackPlayer() {
      // Initial gravity-form step is two spacings upward, for example -8 when spacingY is 4.
      this.velocityY = -(GameConstants.spacingY << 1);
      this.state = 0;
      this.showRing = false;
      this.bounceCount = 0;
      this.timer = 0;
      this.maxTimer = 15;
      this.tapHeld = false;
      // Pose 10 is the falling pose in applyGravity, so the soldier starts in the airborne look
      // until the first landing.
      this.poseIndex = 10;
      this.pose = 3;
      this.maxCooldown = 180;
      this.cooldown = this.maxCooldown;
      this.upOffset = -6;
      this.downOffset = -6;
      this.transitioning = false;
      this.flapRequested = false;
      this.boostCycleDone = false;
   }

   /**
    * Each sheet is loaded and wrapped in a glyph set, and this object is registered as listener
    * only on the glyph indices that beforeGlyph compares with getSequenceIndex. Adding a new
    * reaction therefore needs a matching setListener call here.
    */
   public final void loadResources() {
      this.soldierSprite = new SpriteSheet();
      this.soldierSprite.load(SpriteSheet.readResource("/soldier_n.GT"), true);
      this.soldierAnim = new GlyphSet(this.soldierSprite);
      this.soldierAnim.getGlyph(3).setListener(this);
      this.soldierAnim.getGlyph(7).setListener(this);
      this.soldierAnim.getGlyph(2).setListener(this);
      this.soldierAnim.getGlyph(1).setListener(this);
      // Shared item definitions are loaded alongside the player sheets and released in
      // unloadResources.
      GameConstants.bikeItem.loadByType();
      GameConstants.shipItem.loadByType();
      GameConstants.shieldItem.loadByType();
      GameConstants.gravityItem.loadByType();
      GameConstants.speedItem.loadByType();
      GameConstants.boxItem.loadByType();
      GameConstants.drumItem.loadByType();
      GameConstants.endItem.loadByType();
      this.bikeSprite = new SpriteSheet();
      this.bikeSprite.load(SpriteSheet.readResource("/bike.GT"), true);
      this.bikeAnim = new GlyphSet(this.bikeSprite);
      this.bikeAnim.getGlyph(3).setListener(this);
      this.bikeAnim.getGlyph(4).setListener(this);
      this.bikeAnim.getGlyph(10).setListener(this);
      this.bikeAnim.getGlyph(7).setListener(this);
      this.bikeAnim.getGlyph(5).setListener(this);
      this.bikeAnim.getGlyph(9).setListener(this);
      this.bikeAnim.getGlyph(11).setListener(this);
      this.gravitySprite = new SpriteSheet();
      this.gravitySprite.load(SpriteSheet.readResource("/gravity.GT"), true);
      this.gravityAnim = new GlyphSet(this.gravitySprite);
      this.gravityAnim.getGlyph(8).setListener(this);
      this.gravityAnim.getGlyph(9).setListener(this);
      this.speedSprite = new SpriteSheet();
      this.speedSprite.load(SpriteSheet.readResource("/speed.GT"), true);
      this.speedAnim = new GlyphSet(this.speedSprite);
      this.speedAnim.getGlyph(2).setListener(this);
      this.speedAnim.getGlyph(0).setListener(this);
      this.speedAnim.getGlyph(1).setListener(this);
      this.effectsSprite = new SpriteSheet();
      this.effectsSprite.load(SpriteSheet.readResource("/effects.GT"), true);
      this.effectsAnim = new GlyphSet(this.effectsSprite);
      this.effectsAnim.getGlyph(2).setListener(this);
      this.effectsAnim.getGlyph(6).setListener(this);
      this.effectsAnim.getGlyph(7).setListener(this);
      this.effectsAnim.getGlyph(5).setListener(this);
      // The particle effect is built here because reset and paint call it without a null check.
      this.effect = new ParticleEffect(this.effectsSprite);
      // Pixel offsets and frame counts are rescaled by the vertical percentage, so their defaults
      // describe a reference screen height.
      this.upOffset = GameUtils.applyPercent(this.upOffset, GameConstants.percentY);
      this.downOffset = GameUtils.applyPercent(this.downOffset, GameConstants.percentY);
      this.maxCooldown = GameUtils.applyPercent(this.maxCooldown, GameConstants.percentY);
      this.maxTimer = GameUtils.applyPercent(this.maxTimer, GameConstants.percentY);
   }

   /**
    * After this call the sheets are disposed and the paths cleared, so loadResources must run
    * again before reset, update or paint.
    */
   public final void unloadResources() {
      this.soldierSprite.dispose();
      this.bikeSprite.dispose();
      this.gravitySprite.dispose();
      this.speedSprite.dispose();
      this.effectsSprite.dispose();
      this.swingPath = null;
      this.jumpPath = null;
      GameConstants.bikeItem.unload();
      GameConstants.shipItem.unload();
      GameConstants.shieldItem.unload();
      GameConstants.gravityItem.unload();
      GameConstants.speedItem.unload();
      GameConstants.boxItem.unload();
      GameConstants.drumItem.unload();
      GameConstants.endItem.unload();
   }

   /**
    * Places the player at half the screen height and one eighth of the width. For example, on a
    * 240x320 screen that is x 30, y 160.
    */
   public final void reset() {
      this.posY = GameConstants.screenHeight >> 1;
      this.posX = GameConstants.screenWidth >> 3;
      if(this.trail != null) {
         this.trail = null;
      }

      this.resetCooldown();
      this.trail = new Vector();
      this.swingPath = new ArcPath();
      // Both arcs start at the current position and use half the screen height as their third
      // argument; handlePress and setState reuse these same arguments.
      this.swingPath.init(this.posX, this.posY, GameConstants.screenHeight >> 1, 90);
      this.swingPath.setSpeed(GameConstants.spacingY << 3);
      this.jumping = false;
      this.tapHeld = false;
      this.jumpPath = new ArcPath();
      this.jumpPath.init(this.posX, this.posY, GameConstants.screenHeight >> 1, 90);
      this.jumpPath.setSpeed(GameConstants.spacingY << 2);
      // Doubling the step makes each jumpPath.advance move twice as far along the arc as the
      // default.
      this.jumpPath.setStep(this.jumpPath.getStep() << 1);
      // The effect object must already exist from loadResources.
      this.effect.reset();
      this.frameCounter = 0;
      this.timer = 0;
      this.bounceCount = 0;
      this.showRing = false;
      this.state = 0;
   }

   public final void update() {
      // Outside game mode 2, movement is just the press-and-hold rise and fall in applyGravity.
      if(GameScreen.getGameMode() != 2) {
         this.applyGravity();
      } else if(this.state == 0) {
         // During a state 0 jump the position follows the arc. The pose becomes 1 unless setPose
         // has put it into pose 4.
         if(this.jumping) {
            this.swingPath.advance();
            this.posX = this.swingPath.getX();
            this.posY = this.swingPath.getY();
            if(this.pose != 4) {
               this.pose = 1;
            }
         } else if(!this.swingPath.isFinished()) {
            if(this.posY <= GameConstants.groundY - (this.bikeSprite.getFrameHeight(1) + GameConstants.spacingY)) {
               this.posY += GameConstants.spacingY << 1;
            } else {
               this.posY = GameConstants.groundY - this.bikeSprite.getFrameHeight(1);
            }
         }

         // Below the rest line with the arc finished, the jump ends with the bike placed on the
         // rest line and pose 10 selected.
         if(this.posY > GameConstants.groundY - this.bikeSprite.getFrameHeight(1)) {
            if(this.swingPath.isFinished()) {
               if(this.jumping) {
                  this.posY = GameConstants.groundY - this.bikeSprite.getFrameHeight(1);
                  this.jumping = false;
               }

               this.pose = 10;
            }
         }
      } else if(this.state == 1) {
         if(this.jumping) {
            this.jumpPath.advance();
            this.posX = this.jumpPath.getX();
            this.posY = this.jumpPath.getY();
            // Recorded so that landing can switch to pose 11.
            this.flapRequested = true;
         } else if(this.posY <= GameConstants.groundY - (this.bikeSprite.getFrameHeight(11) + GameConstants.spacingY)) {
            this.jumpPath.advance();
            this.posX = this.jumpPath.getX();
            this.posY = this.jumpPath.getY();
         } else {
            // On the rest line the bike is pinned, and a pending flap turns into pose 11.
            if(this.flapRequested) {
               this.pose = 11;
            }

            this.posY = GameConstants.groundY - this.bikeSprite.getFrameHeight(11);
         }
      } else if(this.state == 2) {
         // Entry phase: centred vertically and sliding left by a thirty-second of the screen width
         // per frame, for example 7 pixels at width 240.
         if(this.phase == 2) {
            this.posY = GameConstants.screenHeight >> 1;
            this.posX -= GameConstants.screenWidth >> 2 >> 3;
         } else if(this.phase == 0) {
            if(this.posX <= GameConstants.screenWidth >> 1) {
               this.posX += GameConstants.screenWidth >> 2 >> 3;
            }

            if(this.boostCycleDone) {
               // The timer only advances on cycles where it has not yet passed maxTimer. Starting
               // from 0, the phase change therefore happens on cycle maxTimer + 2, which also
               // restores the base scroll speed and triggers the ring.
               if(this.timer > this.maxTimer) {
                  this.timer = 0;
                  GameScreen.setScrollSpeed(GameConstants.baseSpeed);
                  this.phase = 1;
                  // The ring flag is set on the player object held by the gameplay instance.
                  if(!GameCanvas.getInstance().gameplay.player.showRing) {
                     GameCanvas.getInstance().gameplay.player.showRing = true;
                  }
               } else {
                  ++this.timer;
               }

               this.boostCycleDone = false;
            }
         } else if(this.phase == 1 && !GameCanvas.getInstance().gameplay.endReached) {
            if(this.posX >= GameConstants.screenWidth >> 3) {
               this.posX -= GameConstants.screenWidth >> 5;
            } else {
               this.posX = GameConstants.screenWidth >> 3;
            }
         }
      } else if(this.state == 3) {
         // Exit subState 9 freezes vertical movement. Otherwise the player moves by velocityY and
         // is clamped at the top (subState 5) or at the ground (subState 4), with the direction
         // picked from the sign of velocityY.
         if(this.subState != 9) {
            this.posY += this.velocityY;
            if(this.posY < GameConstants.spacingY) {
               this.posY = GameConstants.marginY;
               this.subState = 5;
            } else if(this.posY >= GameConstants.groundY - this.gravitySprite.getFrameHeight(0)) {
               this.posY = GameConstants.groundY - this.gravitySprite.getFrameHeight(0);
               this.subState = 4;
            } else if(this.velocityY > 0) {
               this.subState = 0;
            } else {
               this.subState = 1;
            }
         }
      } else if(this.state == 4) {
         // State 4 uses the soldier rise and fall. applyGravity lets it rise only while animState
         // is 4.
         this.applyGravity();
         // Cooldown trace: at 1, animState becomes 5 and the cooldown drops to 0. On the next
         // frame 0 is below 1, so animState becomes 7 and the cooldown reloads to maxCooldown and
         // then drops to maxCooldown - 1.
         if(this.cooldown < 1) {
            this.animState = 7;
            this.resetCooldown();
         }

         if(this.cooldown == 1) {
            this.animState = 5;
         }

         --this.cooldown;
      }

      // Three trail points per frame are emitted three quarters of the way down the body, at 1/16,
      // 1/8 and 1/4 of the width.
      if((GameScreen.getGameMode() == 1 || this.state == 4) && this.tapHeld) {
         this.trail.addElement(new Point(this.posX + (this.getWidth() >> 3), this.posY + (this.getHeight() - (this.getHeight() >> 2))));
         this.trail.addElement(new Point(this.posX + (this.getWidth() >> 4), this.posY + (this.getHeight() - (this.getHeight() >> 2))));
         this.trail.addElement(new Point(this.posX + (this.getWidth() >> 2), this.posY + (this.getHeight() - (this.getHeight() >> 2))));
      }

      // The loop runs backwards so that removeElementAt does not skip the element after the one
      // removed.
      for(int index = this.trail.size() - 1; index >= 0; --index) {
         Point point;
         // A point drifts down by half a spacing and left by a quarter spacing per frame. It is
         // dropped once it reaches the ground or passes x 0. Every point is dropped on a frame
         // where soldier glyph 7 is on its last frame.
         if((point = (Point)this.trail.elementAt(index)).getY() < GameConstants.groundY && point.getX() >= 0 && !this.soldierAnim.getGlyph(7).isLastFrame()) {
            point.setY(point.getY() + (GameConstants.spacingY >> 1));
            point.setX(point.getX() - (GameConstants.spacingY >> 2));
         } else {
            this.trail.removeElementAt(index);
         }
      }

      // once the level is over the player leaves the screen to the right
      if(GameCanvas.getInstance().gameplay.endReached) {
         // The player moves right at half the scroll speed until one eighth of its width past the
         // right edge, and only then switches the canvas to state 13, and only when the progress
         // tracker is enabled.
         if(this.posX < GameConstants.screenWidth + (this.getWidth() >> 3)) {
            this.posX += GameScreen.getScrollSpeed() >> 1;
         } else if(GameCanvas.getInstance().gameplay.getProgressTracker().isEnabled()) {
            GameCanvas.getInstance().setState(13);
         }
      }

   }

   public final void paint(Graphics graphics) {
      if(GameScreen.getGameMode() != 2) {
         // Trail points within one spacing of the ground use soldier glyph 8; higher points use
         // glyph 7.
         for(int index = this.trail.size() - 1; index >= 0; --index) {
            Point point;
            if((point = (Point)this.trail.elementAt(index)).getY() >= GameConstants.groundY - GameConstants.spacingY) {
               this.soldierAnim.getGlyph(8).render(graphics, point.getX(), point.getY(), 0, false);
            } else {
               this.soldierAnim.getGlyph(7).render(graphics, point.getX(), point.getY(), 0, false);
            }
         }

         // Mode 1 picks the soldier glyph from tapHeld and poseIndex, and draws glyph 9 at ground
         // level beneath the player.
         if(GameScreen.getGameMode() == 1) {
            if(this.tapHeld) {
               if(this.poseIndex == 1) {
                  this.soldierAnim.getGlyph(1).render(graphics, this.posX, this.posY, 0, false);
               } else {
                  this.soldierAnim.getGlyph(10).render(graphics, this.posX, this.posY, 0, false);
               }

               this.soldierAnim.getGlyph(9).render(graphics, this.posX, GameConstants.groundY, 0, true);
            } else if(this.poseIndex == 2) {
               this.soldierAnim.getGlyph(2).render(graphics, this.posX, this.posY, 0, false);
            } else if(this.poseIndex == 0) {
               // In canvas states 16 and 17, the sheet's frame 0 is drawn directly instead of
               // through glyph 0.
               if(GameCanvas.getInstance().getState() != 16 && GameCanvas.getInstance().getState() != 17) {
                  this.soldierAnim.getGlyph(0).render(graphics, this.posX, this.posY, 0, true);
               } else {
                  this.soldierSprite.drawFrame(graphics, 0, this.posX, this.posY, 0);
               }
            } else {
               this.soldierAnim.getGlyph(10).render(graphics, this.posX, this.posY, 0, false);
            }

            this.soldierAnim.getGlyph(9).render(graphics, this.posX, GameConstants.groundY, 0, true);
         } else if(this.posY < GameConstants.groundY - this.getHeight()) {
            this.effectsAnim.getGlyph(0).render(graphics, this.posX, this.posY, 0, true);
            this.effect.drawAt(graphics, ++this.frameCounter / 2 + 1, this.posX, this.posY);
            this.soldierAnim.getGlyph(4).render(graphics, this.posX, this.posY, 0, true);
            this.soldierAnim.getGlyph(5).render(graphics, this.posX, this.posY, 0, true);
         } else {
            this.soldierAnim.getGlyph(3).render(graphics, this.posX, this.posY + this.getHeight(), 0, false);
            this.soldierAnim.getGlyph(6).render(graphics, this.posX, this.posY + this.getHeight(), 0, false);
         }
      } else {
         if(this.state == 0) {
            // In states 0 to 3 the aura is drawn before the form glyph, so the form appears on top
            // of it.
            if(this.transitioning) {
               this.drawAura(graphics, 2);
            }

            if(this.pose == 3) {
               this.bikeAnim.getGlyph(3).render(graphics, this.posX, this.posY, 0, false);
            } else if(this.pose == 0) {
               this.bikeAnim.getGlyph(0).render(graphics, this.posX, this.posY, 0, true);
            } else if(this.pose == 1) {
               this.bikeAnim.getGlyph(1).render(graphics, this.posX, this.posY, 0, false);
            } else if(this.pose == 4) {
               this.bikeAnim.getGlyph(4).render(graphics, this.posX, this.posY, 0, true);
            } else if(this.pose == 10) {
               this.bikeAnim.getGlyph(10).render(graphics, this.posX, this.posY, 0, true);
               // On the rest line, effects glyph 1 is drawn at the bottom edge, at the left side
               // and one frame width to the right.
               if(this.posY >= GameConstants.groundY - this.bikeSprite.getFrameHeight(1)) {
                  this.effectsAnim.getGlyph(1).render(graphics, this.posX, this.posY + this.getHeight(), 0, true);
                  this.effectsAnim.getGlyph(1).render(graphics, this.posX + this.bikeSprite.getFrameWidth(1), this.posY + this.getHeight(), 0, true);
               }
            }

            // Bike glyph 2 is drawn in every state 0 frame, over whichever pose glyph was chosen.
            this.bikeAnim.getGlyph(2).render(graphics, this.posX, this.posY, 0, true);
         } else if(this.state == 1) {
            if(this.transitioning) {
               this.drawAura(graphics, 2);
            }

            if(this.pose == 7) {
               this.bikeAnim.getGlyph(7).render(graphics, this.posX, this.posY, 0, true);
            } else if(this.pose == 6) {
               this.bikeAnim.getGlyph(6).render(graphics, this.posX, this.posY, 0, true);
               // Pose 6 adds glyph 9 during a jump, or glyph 8 while resting on the state 1 rest
               // line.
               if(this.jumping) {
                  this.bikeAnim.getGlyph(9).render(graphics, this.posX, this.posY, 0, true);
               } else if(this.posY >= GameConstants.groundY - this.bikeSprite.getFrameHeight(11)) {
                  this.bikeAnim.getGlyph(8).render(graphics, this.posX, this.posY, 0, true);
               }
            } else if(this.pose == 5) {
               this.bikeAnim.getGlyph(5).render(graphics, this.posX, this.posY, 0, true);
            } else if(this.pose == 11) {
               this.bikeAnim.getGlyph(11).render(graphics, this.posX, this.posY, 0, true);
               if(this.posY >= GameConstants.groundY - this.bikeSprite.getFrameHeight(11)) {
                  this.bikeAnim.getGlyph(8).render(graphics, this.posX, this.posY, 0, true);
               }
            }
         } else if(this.state == 2) {
            if(this.transitioning) {
               this.drawAura(graphics, 2);
            }

            if(this.phase == 2) {
               this.speedAnim.getGlyph(2).render(graphics, this.posX, this.posY, 0, true);
            } else if(this.phase == 0) {
               this.speedAnim.getGlyph(0).render(graphics, this.posX, this.posY, 0, true);
            } else {
               this.speedAnim.getGlyph(1).render(graphics, this.posX, this.posY, 0, true);
            }
         } else if(this.state == 3) {
            if(this.transitioning) {
               this.drawAura(graphics, 2);
            }

            if(this.subState == 8) {
               this.gravityAnim.getGlyph(8).render(graphics, this.posX, this.posY, 0, true);
            } else if(this.subState == 0) {
               this.gravityAnim.getGlyph(0).render(graphics, this.posX, this.posY, 0, true);
               // The moving-down and moving-up glyphs each add a pair of side glyphs at opposite
               // corners, half a width to the left and one width to the right.
               this.gravityAnim.getGlyph(3).render(graphics, this.posX - (this.getWidth() >> 1), this.posY, 0, true);
               this.gravityAnim.getGlyph(3).render(graphics, this.posX + this.getWidth(), this.posY + this.getHeight(), 0, true);
            } else if(this.subState == 1) {
               this.gravityAnim.getGlyph(1).render(graphics, this.posX, this.posY, 0, true);
               this.gravityAnim.getGlyph(2).render(graphics, this.posX - (this.getWidth() >> 1), this.posY + this.getHeight(), 0, true);
               this.gravityAnim.getGlyph(2).render(graphics, this.posX + this.getWidth(), this.posY, 0, true);
            } else if(this.subState == 4) {
               this.gravityAnim.getGlyph(4).render(graphics, this.posX, this.posY, 0, true);
               this.gravityAnim.getGlyph(7).render(graphics, this.posX, this.posY, 0, true);
            } else if(this.subState == 5) {
               this.gravityAnim.getGlyph(5).render(graphics, this.posX, this.posY, 0, true);
               this.gravityAnim.getGlyph(6).render(graphics, this.posX, this.posY, 0, true);
            } else if(this.subState == 9) {
               this.gravityAnim.getGlyph(9).render(graphics, this.posX, this.posY, 0, true);
            }
         } else if(this.state == 4) {
            // The soldier glyph is offset by half the width minus an eighth and by half the
            // height. For example, width 64 and height 80 give offsets of 24 and 40. The glyph is
            // chosen by hold state and by whether the player is within one scroll step of the
            // ground.
            if(this.tapHeld) {
               if(this.posY > GameConstants.groundY - this.getHeight() - GameScreen.getScrollSpeed()) {
                  this.soldierAnim.getGlyph(1).render(graphics, this.posX + ((this.getWidth() >> 1) - (this.getWidth() >> 3)), this.posY + (this.getHeight() >> 1), 0, false);
               } else {
                  this.soldierAnim.getGlyph(10).render(graphics, this.posX + ((this.getWidth() >> 1) - (this.getWidth() >> 3)), this.posY + (this.getHeight() >> 1), 0, false);
               }
            } else if(this.posY == GameConstants.groundY - this.getHeight()) {
               this.soldierAnim.getGlyph(0).render(graphics, this.posX + ((this.getWidth() >> 1) - (this.getWidth() >> 3)), this.posY + (this.getHeight() >> 1), 0, true);
            } else if(this.posY > GameConstants.groundY - this.getHeight() - GameScreen.getScrollSpeed()) {
               this.soldierAnim.getGlyph(2).render(graphics, this.posX + ((this.getWidth() >> 1) - (this.getWidth() >> 3)), this.posY + (this.getHeight() >> 1), 0, false);
            } else {
               this.soldierAnim.getGlyph(10).render(graphics, this.posX + ((this.getWidth() >> 1) - (this.getWidth() >> 3)), this.posY + (this.getHeight() >> 1), 0, false);
            }

            // In state 4 the aura is drawn after the soldier, so it appears on top of it.
            if(this.transitioning) {
               this.drawAura(graphics, 2);
            }

            // The effects glyph follows animState, anchored at the horizontal centre and three
            // quarters of the way down. The entry glyph 6 is only shown once the transition has
            // ended.
            if(this.animState == 6 && !this.transitioning) {
               this.effectsAnim.getGlyph(6).render(graphics, this.posX + (this.getWidth() >> 1), this.posY + ((this.getHeight() >> 1) + (this.getHeight() >> 2)), 0, true);
            } else if(this.animState == 4) {
               this.effectsAnim.getGlyph(4).render(graphics, this.posX + (this.getWidth() >> 1), this.posY + ((this.getHeight() >> 1) + (this.getHeight() >> 2)), 0, true);
            } else if(this.animState == 7) {
               this.effectsAnim.getGlyph(7).render(graphics, this.posX + (this.getWidth() >> 1), this.posY + ((this.getHeight() >> 1) + (this.getHeight() >> 2)), 0, true);
            } else if(this.animState == 5) {
               this.effectsAnim.getGlyph(5).render(graphics, this.posX + (this.getWidth() >> 1), this.posY + ((this.getHeight() >> 1) + (this.getHeight() >> 2)), 0, true);
            }
         }
      }

      // The particle effect is drawn while it plays in canvas states 21, 12 or 10, or while in
      // state 2.
      if(this.effect.isPlaying() && (GameCanvas.getInstance().getState() == 21 || this.state == 2 || GameCanvas.getInstance().getState() == 12 || GameCanvas.getInstance().getState() == 10)) {
         this.effect.draw(graphics);
      } else if(!this.effect.isPlaying() && GameCanvas.getInstance().getState() == 21 && !this.transitioning || this.effect.isPlaying() && this.state == 2 && !this.transitioning) {
         if(GameCanvas.getInstance().getState() != 6 && !GameCanvas.getInstance().gameplay.scrollPanel.isActive()) {
            GameCanvas.getInstance().setState(6);
         }
      }

      // The ring is centred on the player's position and grows by a quarter screen width per
      // paint. At width 240 it is drawn with diameters 0 to 480 over 9 frames and hides once it
      // reaches 540.
      if(this.showRing) {
         graphics.setColor(58578);
         graphics.drawArc(this.posX - (this.ringRadius >> 1), this.posY - (this.ringRadius >> 1), this.ringRadius, this.ringRadius, 0, 360);
         this.ringRadius += GameConstants.screenWidth >> 2;
         if(this.ringRadius > GameConstants.screenWidth << 1) {
            this.showRing = false;
            this.ringRadius = 0;
         }
      }

   }

   private void handlePress() {
      // Presses are ignored while the canvas is in state 21, which setState enters.
      if(GameCanvas.getInstance().getState() != 21) {
         if(GameScreen.getGameMode() != 2) {
            this.tapHeld = true;
         } else {
            // A state 0 jump starts only when no jump is in progress and the bike is within two
            // frame heights of the ground.
            if(!this.jumping && this.state == 0 && this.posY > GameConstants.groundY - (this.bikeSprite.getFrameHeight(1) << 1)) {
               this.swingPath.init(this.posX, this.posY, GameConstants.screenHeight >> 1, 90);
               this.jumping = true;
            } else if(this.state == 1) {
               this.jumping = true;
               // A state 1 press restarts the arc from the current position with the frame height
               // as its third argument, and resets the bounce count so the jump can run three
               // glyph 9 callbacks.
               this.jumpPath.init(this.posX, this.posY, this.bikeSprite.getFrameHeight(11), 90);
               this.bounceCount = 0;
            } else if(this.state == 3) {
               // Flipping the sign reverses the gravity form's direction; its magnitude is
               // unchanged.
               this.velocityY = -this.velocityY;
            } else if(this.state == 4) {
               this.tapHeld = true;
            }

         }
      }
   }

   private void drawAura(Graphics graphics, int layer) {
      // The aura is effects glyph 2. When it reports sequence index 2 in mode 2, beforeGlyph ends
      // the transition.
      this.effectsAnim.getGlyph(2).render(graphics, this.posX + (this.getWidth() >> 1), this.posY + (this.getHeight() >> 1), 0, false);
   }

   protected final void onKeyPressed(int keyCode, int gameAction) {
      // Fire or right key presses act like a tap unless the end of the level has been reached.
      if(GameUtils.isFireKey(keyCode, gameAction) || GameUtils.isRightKey(keyCode, gameAction)) {
         if(GameCanvas.getInstance().gameplay.endReached) {
            return;
         }

         this.handlePress();
      }

   }

   public final void releaseTap() {
      this.tapHeld = false;
   }

   private void applyGravity() {
      // Rising happens when a tap is held in mode 1, or in mode 2 while animState is 4; otherwise
      // the player falls.
      if(this.tapHeld && GameScreen.getGameMode() == 1 || this.tapHeld && this.animState == 4 && GameScreen.getGameMode() == 2) {
         // Rising resets the fall acceleration and moves up by spacingY + downOffset, which then
         // grows by 2. With unscaled values (spacingY 4, offset -6) the steps are +2 down, 0, then
         // 2, 4, 6 upward, until the player is clamped at marginY.
         this.upOffset = GameUtils.applyPercent(-6, GameConstants.percentY);
         if(this.posY > GameConstants.marginY + GameConstants.spacingY + this.downOffset) {
            this.posY -= GameConstants.spacingY + this.downOffset;
            this.downOffset += 2;
         } else {
            this.posY = GameConstants.marginY;
         }
      } else {
         // Falling is the mirror: the step spacingY + upOffset grows by 2 per frame until the
         // player rests at groundY minus its height. Landing from the falling pose switches
         // poseIndex from 10 to 2.
         this.downOffset = GameUtils.applyPercent(-6, GameConstants.percentY);
         if(this.posY <= GameConstants.groundY - (this.getHeight() + GameConstants.spacingY + this.upOffset)) {
            this.posY += GameConstants.spacingY + this.upOffset;
            this.upOffset += 2;
            this.poseIndex = 10;
         } else {
            this.posY = GameConstants.groundY - this.getHeight();
            if(this.poseIndex == 10) {
               this.poseIndex = 2;
            }
         }
      }

   }

   protected final void onPointerPressed(int pointerX, int pointerY) {
      // Any press within the screen rectangle counts as a tap unless the end has been reached.
      if(GameUtils.containsPoint(0, 0, GameConstants.screenWidth, GameConstants.screenHeight, pointerX, pointerY)) {
         if(GameCanvas.getInstance().gameplay.endReached) {
            return;
         }

         this.handlePress();
      } else {
         SingletonHolder.getInstance();
      }

   }

   protected final void onPointerReleased(int pointerX, int pointerY) {
      // Releasing the pointer stops the held rise and the trail.
      this.tapHeld = false;
      SingletonHolder.getInstance();
   }

   public final int getX() {
      return this.posX;
   }

   public final int getY() {
      return this.posY;
   }

   public final void setX(int x) {
      this.posX = x;
   }

   public final void draw(Graphics graphics, int x, int y) {
   }

   /**
    * Height depends on the form in mode 2 and otherwise comes from soldier frame 1. Ground clamps,
    * offsets and effects all use it, so changing state moves the rest line.
    */
   public final int getHeight() {
      if(this.state == 0 && GameScreen.getGameMode() == 2) {
         return this.bikeSprite.getFrameHeight(1);
      } else if(this.state == 1 && GameScreen.getGameMode() == 2) {
         return this.bikeSprite.getFrameHeight(11);
      } else if(this.state == 2 && GameScreen.getGameMode() == 2) {
         return this.speedSprite.getFrameHeight(6);
      } else if(this.state == 3 && GameScreen.getGameMode() == 2) {
         return this.gravitySprite.getFrameHeight(1);
      } else {
         return this.state == 4 && GameScreen.getGameMode() == 2?this.effectsSprite.getFrameHeight(15):this.soldierSprite.getFrameHeight(1);
      }
   }

   public final int getWidth() {
      if(this.state == 0 && GameScreen.getGameMode() == 2) {
         return this.bikeSprite.getFrameWidth(1);
      } else if(this.state == 1 && GameScreen.getGameMode() == 2) {
         return this.bikeSprite.getFrameWidth(11);
      } else if(this.state == 2 && GameScreen.getGameMode() == 2) {
         return this.speedSprite.getFrameWidth(1);
      } else if(this.state == 3 && GameScreen.getGameMode() == 2) {
         return this.gravitySprite.getFrameWidth(1);
      } else {
         return this.state == 4 && GameScreen.getGameMode() == 2?this.effectsSprite.getFrameWidth(15):this.soldierSprite.getFrameWidth(1);
      }
   }

   /**
    * Reacts to callbacks from the glyphs registered in loadResources, using the current game mode,
    * the form and the animator's sequence index.
    */
   public final void beforeGlyph(SpriteAnimator animator) {
      if(GameScreen.getGameMode() == 2) {
         if(this.state == 0) {
            // In state 0, glyph 3 finishes the entry and releases the canvas to state 6, glyph 10
            // returns to pose 0, and glyph 4 hands control back to game mode 1.
            if(animator.getSequenceIndex() == 3) {
               this.pose = 0;
               if(GameCanvas.getInstance().getState() != 6 && !GameCanvas.getInstance().gameplay.scrollPanel.isActive()) {
                  GameCanvas.getInstance().setState(6);
               }
            } else if(animator.getSequenceIndex() == 10) {
               this.pose = 0;
            } else if(animator.getSequenceIndex() == 4) {
               GameScreen.setGameMode(1);
               if(GameCanvas.getInstance().getState() != 6 && !GameCanvas.getInstance().gameplay.scrollPanel.isActive()) {
                  GameCanvas.getInstance().setState(6);
               }
            }
         } else if(this.state == 1) {
            // In state 1, glyph 7 ends the entry: it stops any jump, re-arms jumpPath from the
            // current spot, shows pose 6 and releases the canvas.
            if(animator.getSequenceIndex() == 7) {
               this.jumping = false;
               if(GameCanvas.getInstance().getState() != 6 && !GameCanvas.getInstance().gameplay.scrollPanel.isActive()) {
                  GameCanvas.getInstance().setState(6);
               }

               this.jumpPath.init(this.posX, this.posY, this.bikeSprite.getFrameHeight(11), 90);
               this.pose = 6;
            } else if(animator.getSequenceIndex() == 5) {
               GameScreen.setGameMode(1);
               if(GameCanvas.getInstance().getState() != 6 && !GameCanvas.getInstance().gameplay.scrollPanel.isActive()) {
                  GameCanvas.getInstance().setState(6);
               }
            } else if(animator.getSequenceIndex() == 11) {
               this.flapRequested = false;
               this.pose = 6;
            }

            // Each glyph 9 callback counts one bounce. Starting from 0, the third callback ends
            // the jump.
            if(animator.getSequenceIndex() == 9) {
               if(this.bounceCount < 2) {
                  ++this.bounceCount;
               } else {
                  this.jumping = false;
               }
            }
         } else if(this.state == 2) {
            // In state 2, glyph 2 starts the boost phase with a sound and the maximum scroll
            // speed. Glyph 0 marks a finished cycle for update.
            if(animator.getSequenceIndex() == 2) {
               if(GameCanvas.getInstance().getState() != 6 && !GameCanvas.getInstance().gameplay.scrollPanel.isActive()) {
                  GameCanvas.getInstance().setState(6);
               }

               this.phase = 0;
               SoundManager.getInstance().play(4);
               GameScreen.setScrollSpeed(GameConstants.maxSpeed);
            } else if(animator.getSequenceIndex() == 0) {
               this.boostCycleDone = true;
            } else if(animator.getSequenceIndex() == 1) {
               GameScreen.setGameMode(1);
               this.tapHeld = false;
               this.state = 0;
               if(!GameCanvas.getInstance().gameplay.endReached) {
                  this.posX = GameConstants.screenWidth >> 3;
               }

               GameCanvas.getInstance().gameplay.refreshItems();
            }
         } else if(this.state == 3) {
            if(animator.getSequenceIndex() == 8) {
               if(GameCanvas.getInstance().getState() != 6 && !GameCanvas.getInstance().gameplay.scrollPanel.isActive()) {
                  GameCanvas.getInstance().setState(6);
               }

               this.subState = 0;
            } else if(animator.getSequenceIndex() == 9) {
               GameScreen.setGameMode(1);
               if(GameCanvas.getInstance().getState() != 6) {
                  GameCanvas.getInstance().setState(6);
               }
            }
         } else if(this.state == 4) {
            // In state 4, glyph 6 only ends the entry after the transition has finished.
            if(animator.getSequenceIndex() == 6 && !this.transitioning) {
               if(GameCanvas.getInstance().getState() != 6) {
                  GameCanvas.getInstance().setState(6);
               }

               this.animState = 4;
               this.jumping = false;
               this.tapHeld = false;
            } else if(animator.getSequenceIndex() == 7) {
               GameScreen.setGameMode(1);
               if(GameCanvas.getInstance().getState() != 6) {
                  GameCanvas.getInstance().setState(6);
               }
            } else if(animator.getSequenceIndex() == 5) {
               // Glyph 5 goes to animState 7 and reloads the cooldown if the cooldown has run out;
               // otherwise it goes back to 4.
               if(this.cooldown < 1) {
                  this.animState = 7;
                  this.resetCooldown();
               } else {
                  this.animState = 4;
               }
            }
         }

         // Any sequence index 2 in mode 2 restarts that animator and ends the transition. This
         // includes the aura and also speed glyph 2.
         if(animator.getSequenceIndex() == 2) {
            animator.reset();
            this.transitioning = false;
         }
      } else if(GameScreen.getGameMode() == 0 && animator.getSequenceIndex() == 3) {
         if(GameCanvas.getInstance().gameplay.getProgressTracker().isEnabled()) {
            if(GameCanvas.getInstance().getState() != 12) {
               GameCanvas.getInstance().setState(12);
            }
         } else if(GameCanvas.getInstance().getState() != 10) {
            GameCanvas.getInstance().setState(10);
         }
      }

      // This check runs after the mode 2 block, so a callback that has just switched to mode 1 is
      // also handled here. For example, speed glyph 1 sets mode 1, then this block resets soldier
      // glyph 1 and sets poseIndex to 10.
      if(GameScreen.getGameMode() == 1) {
         if(animator.getSequenceIndex() == 7) {
            animator.reset();
         }

         if(animator.getSequenceIndex() == 1) {
            this.soldierAnim.getGlyph(1).reset();
            this.poseIndex = 10;
         } else if(animator.getSequenceIndex() == 2) {
            this.soldierAnim.getGlyph(2).reset();
            this.poseIndex = 0;
         }
      }

   }

   public final void afterGlyph(SpriteAnimator animator) {
   }

   /**
    * Switches form, marks the transition, plays sound 2 for every form except 2, and puts the
    * canvas in state 21 until the transition ends. Any jump is stopped and each form's entry value
    * is set.
    */
   public final void setState(int newState) {
      this.state = newState;
      this.transitioning = true;
      if(this.state != 2) {
         SoundManager.getInstance().play(2);
      }

      GameCanvas.getInstance().setState(21);
      this.jumping = false;
      if(this.state == 0) {
         this.pose = 3;
         this.swingPath.init(this.posX, this.posY, GameConstants.screenHeight >> 1, 90);
      } else if(this.state == 1) {
         this.pose = 7;
      } else if(this.state == 3) {
         this.subState = 8;
      } else if(this.state == 2) {
         this.phase = 2;
      } else if(this.state == 4) {
         this.animState = 6;
      }

   }

   public final int getState() {
      return this.state;
   }

   /**
    * Poses 4 and 5 also start particle effect type 1 at the current bounds.
    */
   public final void setPose(int newPose) {
      this.pose = newPose;
      if(this.pose == 4) {
         this.spawnEffect(1);
      }

      if(this.pose == 5) {
         this.spawnEffect(1);
      }

   }

   public final void beginExit(int value) {
      // Exit subState 9 freezes gravity-form movement in update and shows glyph 9 until its
      // callback switches to mode 1.
      this.subState = 9;
      if(this.subState == 9) {
         this.spawnEffect(1);
      }

   }

   /**
    * Releases the hold and replaces any previous effect with one built from the current position
    * and the size of the current form.
    */
   public final void spawnEffect(int type) {
      this.tapHeld = false;
      if(this.effect != null) {
         this.effect.clear();
         this.effect = null;
      }

      this.effect = new ParticleEffect(type, this.posX, this.posY, this.getWidth(), this.getHeight(), this.effectsSprite);
   }

   public final SpriteSheet getEffectsSprite() {
      return this.effectsSprite;
   }

   private void resetCooldown() {
      this.cooldown = this.maxCooldown;
   }

   /**
    * The next callback from effects glyph 5 then picks 7 or 4 depending on the cooldown.
    */
   public final void triggerRoll(int value) {
      this.animState = 5;
   }

   public final GlyphSet getBikeAnim() {
      return this.bikeAnim;
   }

   public final GlyphSet getGravityAnim() {
      return this.gravityAnim;
   }

   public final SpriteSheet getBikeSprite() {
      return this.bikeSprite;
   }

   public final SpriteSheet getGravitySprite() {
      return this.gravitySprite;
   }

   public final SpriteSheet getSpeedSprite() {
      return this.speedSprite;
   }

   public final void startRecover(int value) {
      // Starts the slide back to one eighth of the width in update's state 2 branch.
      this.phase = 1;
   }

   public final GlyphSet getSpeedAnim() {
      return this.speedAnim;
   }

   public final void setInputLocked(boolean locked) {
      this.tapHeld = false;
   }

   public final boolean isRingShowing() {
      return this.showRing;
   }

   public final void showRing(boolean show) {
      // The ring grows from the current ringRadius, which paint returns to 0 after each full
      // expansion.
      this.showRing = true;
   }
}
