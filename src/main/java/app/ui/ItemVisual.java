/*
 * Stores the look of an item in its normal and focused states: border and background colors, which
 * stay -1 until set, plus two images and an image bundle. Callers pick the values for a state
 * through the accessors.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class ItemVisual {
    private int focusedBorderColor = -1;
    private int borderColor = -1;
    private int backgroundColor = -1;
    private int focusedBackgroundColor = -1;
    ImageBundle images;

    private Image normalImage;
    private Image focusedImage;

    public final int getBackgroundColor() {
        return backgroundColor;
    }

    public final void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final int getBorderColor() {
        return borderColor;
    }

    public final void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public final int getFocusedBackgroundColor() {
        return focusedBackgroundColor;
    }

    public final void setFocusedBackgroundColor(int focusedBackgroundColor) {
        this.focusedBackgroundColor = focusedBackgroundColor;
    }

    public final int getFocusedBorderColor() {
        return focusedBorderColor;
    }

    public final void setFocusedBorderColor(int focusedBorderColor) {
        this.focusedBorderColor = focusedBorderColor;
    }

    public final Image getNormalImage() {
        return normalImage;
    }

    public final void setNormalImage(Image normalImage) {
        this.normalImage = normalImage;
    }

    public final Image getFocusedImage() {
        return focusedImage;
    }

    public final void setFocusedImage(Image focusedImage) {
        this.focusedImage = focusedImage;
    }

    /**
     * Drops both image references and clears the shared bundle's images, when a bundle is present.
     */
    public final void release() {
        this.focusedImage = null;
        this.normalImage = null;
        if (images != null) {
            images.clearImages();
        }
    }
}
