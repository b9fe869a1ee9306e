package app.ui;

import javax.microedition.lcdui.Image;

public final class ItemVisual {
    private int width = -1;
    private int height = -1;
    private int posX = -1;
    private int posY = -1;
    ImageBundle action;

    private Image normalImage;
    private Image focusedImage;

    public final int getPosX() {
        return posX;
    }

    public final void setPosX(int posX) {
        this.posX = posX;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getPosY() {
        return posY;
    }

    public final void setPosY(int posY) {
        this.posY = posY;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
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

    public final void release() {
        this.focusedImage = null;
        this.normalImage = null;
        if (action != null) {
            action.clearImages();
        }
    }
}
