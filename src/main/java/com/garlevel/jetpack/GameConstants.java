/*
 * Holds the game's global settings and shared resources: frame timing, screen size, layout and
 * speed values, image and font handles, and text tables. The static initializer creates the image
 * handles. applyScreenScaling must run after screenWidth and screenHeight are set. It swaps the
 * two sizes, turns each one into a percentage difference from a 240 by 320 base, rescales the
 * layout and speed fields with those percentages, and builds the background image table. It
 * overwrites the values it scales, so each further call scales the results of the previous one
 * again.
 */
package com.garlevel.jetpack;

import javax.microedition.lcdui.Image;

import app.sprite.BitmapFont;
import com.garlevel.util.GameUtils;
import com.garlevel.util.ResourceImage;

/**
 * Static fields are set in textual order, so frameDurationMs is fixed at 66 (1000 / 15, integer
 * division) during class setup and does not follow later changes to frameRate.
 */
public final class GameConstants
{
    /** Target frame rate in frames per second. */
    public static int frameRate = 15;

    /** Duration per frame in milliseconds. */
    public static int frameDurationMs = 1000 / frameRate;

    /** Screen height in pixels. */
    public static int screenHeight;

    /** Screen width in pixels. */
    public static int screenWidth;

    public static ResourceImage splash;
    public static ResourceImage pause;
    public static ResourceImage levelBox;
    public static ResourceImage lock;
    public static ResourceImage unlock;
    public static ResourceImage selection;
    public static ResourceImage arrow;
    public static ResourceImage medalBronze;
    public static ResourceImage medalSilver;
    public static ResourceImage medalGold;
    public static Image hintImage;

    // Language flags
    public static ResourceImage langDe;
    public static ResourceImage langRu;
    public static ResourceImage langEn;
    public static ResourceImage langFr;
    public static BitmapFont titleFont;
    public static BitmapFont bodyFont;
    public static String[][] levelTexts = null;
    public static String[][] helpTexts = null;
    public static String[][] infoTexts = null;
    public static String languageCode = null;
    public static String languageName = null;
    public static String[][] menuTexts = null;

    /**
     * The outer array has three rows, but each row stays null until applyScreenScaling fills rows
     * of 4, 3 and 1 images.
     */
    public static final ResourceImage bgImages[][] = new ResourceImage[3][];

    /**
     * These layout and speed values are in 240 by 320 base units until applyScreenScaling replaces
     * them with scaled ones.
     */
    public static int groundY = 277;
    public static int spacingY = 12;
    public static int marginY = 10;

    public static int distanceUnit = 10;
    public static int maxSpeed = 60;
    public static int baseSpeed = 10;

    /**
     * Both hold the percentage by which the swapped screen size differs from the base; they stay 0
     * until applyScreenScaling sets them.
     */
    private static int percentX;
    public static int percentY;

    public static int scrollOffsetX = -6;
    public static Image splashImage;

    /**
     * The four like-prompt images are created here, but their pixels are loaded only when
     * FacebookLike.showLikeMenu calls loadByType.
     */
    public static final ResourceImage likeButton = new ResourceImage("APPON_Facbook_like", (byte) 0);
    public static final ResourceImage cancelButton = new ResourceImage("cancel", (byte) 0);
    public static final ResourceImage fbLikeButton = new ResourceImage("Fb_like", (byte) 0);
    public static final ResourceImage cancelSelectionButton = new ResourceImage("cancel_slection", (byte) 0);
    public static ResourceImage selectedItems[] = new ResourceImage[1];
    public static ResourceImage bikeItem;
    public static ResourceImage shipItem;
    public static ResourceImage shieldItem;
    public static ResourceImage gravityItem;
    public static ResourceImage speedItem;
    public static ResourceImage drumItem;
    public static ResourceImage boxItem;
    public static ResourceImage endItem;

    /**
     * Creates the remaining image handles; splash uses type 3, like the background images, and the
     * rest use type 0.
     */
    static
    {
        splash = new ResourceImage("splash", (byte) 3);
        pause = new ResourceImage("pause", (byte) 0);
        levelBox = new ResourceImage("levelbox", (byte) 0);
        lock = new ResourceImage("lock", (byte) 0);
        unlock = new ResourceImage("unlock", (byte) 0);
        selection = new ResourceImage("selection", (byte) 0);
        arrow = new ResourceImage("arrow_01", (byte) 0);
        medalBronze = new ResourceImage("medalbronz", (byte) 0);
        medalSilver = new ResourceImage("medalsilver", (byte) 0);
        medalGold = new ResourceImage("medalgold", (byte) 0);
        langDe = new ResourceImage("de", (byte) 0);
        langRu = new ResourceImage("ru", (byte) 0);
        langEn = new ResourceImage("en", (byte) 0);
        langFr = new ResourceImage("fr", (byte) 0);
        bikeItem = new ResourceImage("bike", (byte) 0);
        shipItem = new ResourceImage("ship", (byte) 0);
        shieldItem = new ResourceImage("shield", (byte) 0);
        gravityItem = new ResourceImage("gravity", (byte) 0);
        speedItem = new ResourceImage("speed", (byte) 0);
        drumItem = new ResourceImage("drum", (byte) 0);
        boxItem = new ResourceImage("box", (byte) 0);
        endItem = new ResourceImage("end", (byte) 0);
    }

    public static void applyScreenScaling()
    {
        // The flag is set just before it is tested, so the width and height are swapped on every
        // call, and a second call swaps them back.
        GameUtils.alternateKeys = true;
        if (GameUtils.alternateKeys)
        {
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }

        // Integer division truncates toward zero. A swapped size of 640 by 360 gives percentX 166
        // (40000 / 240) and percentY 12 (4000 / 320). A width of 176 gives percentX -26.
        percentX = (100 * (screenWidth - 240)) / 240;
        percentY = (100 * (screenHeight - 320)) / 320;

        groundY = GameUtils.applyPercent(groundY, percentY);
        spacingY = GameUtils.applyPercent(spacingY, percentY);
        marginY = GameUtils.applyPercent(marginY, percentY);
        distanceUnit = GameUtils.applyPercent(distanceUnit, percentX);
        // Speeds use the mean of both percentages, and >> 1 rounds down. With 166 and 12 the mean
        // is 89; with a sum of -27 it is -14, not -13.
        maxSpeed = GameUtils.applyPercent(maxSpeed, (percentX + percentY) >> 1);
        baseSpeed = GameUtils.applyPercent(baseSpeed, (percentX + percentY) >> 1);
        scrollOffsetX = GameUtils.applyPercent(scrollOffsetX, percentX);

        // The rows are rebuilt with new handles on each call, replacing any made earlier.
        bgImages[0] = new ResourceImage[4];
        bgImages[1] = new ResourceImage[3];
        bgImages[2] = new ResourceImage[1];
        bgImages[0][0] = new ResourceImage("bgimage_00", (byte) 3);
        bgImages[0][1] = new ResourceImage("bgimage_01", (byte) 3);
        bgImages[0][2] = new ResourceImage("bgimage_02", (byte) 3);
        bgImages[0][3] = new ResourceImage("bgimage_03", (byte) 3);
        bgImages[1][0] = new ResourceImage("bgimage_10", (byte) 3);
        bgImages[1][1] = new ResourceImage("bgimage_11", (byte) 3);
        bgImages[1][2] = new ResourceImage("bgimage_12", (byte) 3);
        bgImages[2][0] = new ResourceImage("bgimage_20", (byte) 3);
    }

    // Texts
    public static final String placeholder = null;
}
