/*
 * Plays a chain of sequence 3 animations at random points inside a spread box from the origin.
 * Each new one is spawned through the afterGlyph callback once the newest is halfway through its
 * frames, until maxCount exist. draw renders the chain and, until its last frame, a sequence 2
 * animation at the origin. drawAt keeps up to 10 separate sequence 0 animations at caller-given
 * points in fixed slots, and a zero spawnX marks a slot as free.
 */
package com.garlevel.jetpack;

import com.garlevel.util.GameUtils;

import app.sprite.GlyphListener;
import app.sprite.SpriteAnimator;
import app.sprite.SpriteSheet;

import javax.microedition.lcdui.Graphics;

/**
 * Plays a burst of animations at random spots around an origin, one after another.
 */
public final class ParticleEffect implements GlyphListener {
    private SpriteSheet resources;
    private SpriteAnimator mainAnimation;
    private int originX;
    private int originY;
    private int spreadX;
    private int spreadY;
    private int currentIndex;
    private int maxCount;
    /**
     * Counts glyphs since the last spawn; afterGlyph compares it with half the frame count.
     */
    private int frameCounter;
    /**
     * Random position of each chained animation, indexed like animations.
     */
    private int[] offsetsX;
    private int[] offsetsY;
    private SpriteAnimator[] animations = new SpriteAnimator[1];
    private boolean playing = false;
    /**
     * A zero x marks the slot as free for drawAt, so a spawn at x 0 leaves its slot open.
     */
    private int[] spawnX = new int[10];
    private int[] spawnY = new int[10];
    private SpriteAnimator[] spawnedAnimations = new SpriteAnimator[10];

    public ParticleEffect(SpriteSheet assets) {
        // The offset arrays are still null at this point, so reset only clears the default fields.
        reset();
        this.resources = assets;
        this.mainAnimation = new SpriteAnimator(this.resources, 2);
    }

    public ParticleEffect(int count, int x, int y, int spreadX, int spreadY, SpriteSheet assets) {
        this(assets);
        this.frameCounter = 0;
        this.playing = true;
        this.originX = x;
        this.originY = y;
        this.spreadX = spreadX;
        this.spreadY = spreadY;
        this.maxCount = count;
        this.animations = new SpriteAnimator[count];
        this.offsetsX = new int[count];
        this.offsetsY = new int[count];
        // The first chained animation is created at once, so drawSpawned has index 0 to render.
        spawnNext();
    }

    public final boolean isPlaying() {
        return this.playing;
    }

    public final void reset() {
        this.originX = 0;
        this.originY = 0;
        this.currentIndex = 0;
        this.maxCount = 0;
        this.spreadY = 0;
        this.spreadX = 0;
        this.frameCounter = 0;
        if (this.offsetsX != null && this.offsetsY != null) {
            for (int i = 0; i < this.offsetsX.length; i++) {
                this.offsetsX[i] = 0;
                this.offsetsY[i] = 0;
            }
        }
        if (this.spawnX != null && this.spawnY != null) {
            for (int i = 0; i < this.spawnX.length; i++) {
                this.spawnX[i] = 0;
                this.spawnY[i] = 0;
            }
        }
        if (this.mainAnimation != null) {
            this.mainAnimation.reset();
        }
        if (this.animations != null) {
            for (int i = 0; i < this.animations.length; i++) {
                if (this.animations[i] != null) {
                    this.animations[i].reset();
                }
            }
        }
        if (this.spawnedAnimations != null) {
            for (int i = 0; i < this.spawnedAnimations.length; i++) {
                if (this.spawnedAnimations[i] != null) {
                    this.spawnedAnimations[i].reset();
                }
            }
        }
    }

    public final void draw(Graphics g) {
        drawSpawned(g);
        if (!this.mainAnimation.isLastFrame()) {
            this.mainAnimation.render(g, this.originX, this.originY, 0, false);
        }
    }

    /**
     * Renders entries 0 through currentIndex. playing turns false once the final entry has spawned
     * and any rendered entry reports its last frame.
     */
    public final void drawSpawned(Graphics g) {
        int i = 0;
        while (i <= this.currentIndex) {
            if (!this.animations[i].isLastFrame()) {
                this.animations[i].render(g, this.offsetsX[i], this.offsetsY[i], 0, false);
            }
            if (this.currentIndex >= this.maxCount - 1 && this.animations[i].isLastFrame()) {
                this.playing = false;
            }
            i++;
        }
    }

    public final void beforeGlyph(SpriteAnimator animator) {
    }

    public final void afterGlyph(SpriteAnimator animator) {
        this.frameCounter++;
        // With 8 frames, the next animation spawns on the fourth glyph of a sequence 3 animator,
        // provided fewer than maxCount exist.
        if (this.frameCounter == animator.getFrameCount() >> 1 && animator.getSequenceIndex() == 3 && this.maxCount - 1 > this.currentIndex) {
            this.currentIndex++;
            this.frameCounter = 0;
            spawnNext();
        }
    }

    public final void drawAt(Graphics g, int maxSpawns, int x, int y) {
        // maxSpawns is used as a 1-based slot number: a free slot gets a new animation at x, y.
        // Values above 10 spawn nothing and only draw all 10 slots.
        if (maxSpawns <= 10 && this.spawnX[maxSpawns - 1] == 0) {
            this.spawnedAnimations[maxSpawns - 1] = new SpriteAnimator(this.resources, 0);
            this.spawnX[maxSpawns - 1] = x;
            this.spawnY[maxSpawns - 1] = y;
        }
        if (maxSpawns > 10) {
            maxSpawns = 10;
        }
        for (int i = 0; i < maxSpawns; i++) {
            if (this.spawnedAnimations[i] != null) {
                if (!this.spawnedAnimations[i].isLastFrame()) {
                    this.spawnedAnimations[i].render(g, this.spawnX[i], this.spawnY[i], 0, false);
                } else {
                    // Zeroing the coordinates frees the slot so that a later drawAt can respawn
                    // it.
                    this.spawnX[i] = 0;
                    this.spawnY[i] = 0;
                }
            }
        }
    }

    /**
     * Drops the animator references; mainAnimation is cleared only when maxCount is above zero.
     */
    public final void clear() {
        int i = 0;
        while (i < this.maxCount) {
            this.animations[i] = null;
            this.mainAnimation = null;
            i++;
        }
        int i2 = 0;
        while (i2 < 10) {
            this.spawnedAnimations[i2] = null;
            i2++;
        }
    }

    private void spawnNext() {
        // The new animator reports back to afterGlyph, which drives the next spawn.
        this.animations[this.currentIndex] = new SpriteAnimator(this.resources, 3);
        this.animations[this.currentIndex].setListener(this);
        this.offsetsX[this.currentIndex] = GameUtils.randomInRange(this.originX, this.originX + this.spreadX);
        this.offsetsY[this.currentIndex] = GameUtils.randomInRange(this.originY, this.originY + this.spreadY);
    }
}
