/*
 * Holds four image references, and clearImages sets all of them to null so the bundle refers to no
 * image.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class ImageBundle {

    private Image overlayImage;
    private Image iconImage;
    private Image foregroundImage;
    private Image backgroundImage;

    public final void clearImages() {
        overlayImage = null;
        iconImage = null;
        foregroundImage = null;
        backgroundImage = null;
    }
}
