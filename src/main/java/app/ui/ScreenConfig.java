/*
 * Holds mutable static screen settings: actual and design sizes, both defaulting to 360 by 640,
 * plus offsets and touch and debug flags.
 */
package app.ui;

/**
 * Provides screen configuration and scaling parameters.
 */
public final class ScreenConfig {

    public static int screenWidth = 360;
    public static int screenHeight = 640;
    public static int designWidth = 360;
    public static int designHeight = 640;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static boolean touchMode = true;
    public static boolean debugMode = false;
}
