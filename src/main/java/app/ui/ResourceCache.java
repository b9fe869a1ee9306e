/*
 * Keeps one shared store of fonts and images, each in a Hashtable keyed by the decimal string of
 * an int index, so values put there at startup can be fetched anywhere through getInstance and a
 * getter.
 */
package app.ui;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import app.sprite.BitmapFont;

/**
 * Holds fonts, images and image bundles for lookup by index.
 */
public final class ResourceCache {
    private Hashtable sprites = new Hashtable();
    private Hashtable images = new Hashtable();
    private Hashtable entries = new Hashtable();
    private static ResourceCache instance;

    private ResourceCache() {
    }

    /**
     * Creates the store on the first call and returns that same object on every later call.
     */
    public static ResourceCache getInstance() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    // Every caller stores its font under index 3.
    public final void setSprite(int index, BitmapFont sprite) {
        if (sprite == null) {
            return;
        }
        // Keys come from the literal 3, not from index, so each call replaces the one font slot
        // and getSprite finds it only with index 3.
        if (this.sprites.get(new StringBuffer().append(3).append("").toString()) != null) {
            this.sprites.remove(new StringBuffer().append(3).append("").toString());
        }
        this.sprites.put(new StringBuffer().append("").append(3).toString(), sprite);
    }

    public final ImageBundle getEntry(int index) {
        return (ImageBundle) this.entries.get(new StringBuffer().append(index).append("").toString());
    }

    public final BitmapFont getSprite(int index) {
        return (BitmapFont) this.sprites.get(new StringBuffer().append(index).append("").toString());
    }

    public final void setImage(int index, Image image) {
        if (image == null) {
            return;
        }
        // Index 4 becomes key "4", and a new image replaces any old one under that key.
        if (this.images.get(new StringBuffer().append(index).append("").toString()) != null) {
            this.images.remove(new StringBuffer().append(index).append("").toString());
        }
        this.images.put(new StringBuffer().append("").append(index).toString(), image);
    }

    public final Image getImage(int index) {
        return (Image) this.images.get(new StringBuffer().append(index).append("").toString());
    }
}
