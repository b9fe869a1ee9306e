/*
 * Shows a like prompt, stores a like counter, and closes the MIDlet after the user acts on it. The
 * counter lives in the static likeCount and is saved under the record name "liked" as decimal
 * text. loadLikeCount reads that record into the field, recordLike increments and saves it, and
 * openFacebookPage overwrites it with 4 before opening the page. recordLike builds on the
 * in-memory value, so it matches storage only after loadLikeCount has run.
 */
package com.garlevel.jetpack;

import app.ui.Container;
import app.ui.ControlUtil;
import app.ui.ResourceCache;
import app.sprite.SpriteSheet;
import com.garlevel.util.GameUtils;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public final class FacebookLike
{
    public static Container menuScreen;

    /**
     * Each button image is loaded and put in ResourceCache slots 0 to 3 before the container is
     * read from /facebook.menuex. The container gets a 240 by 320 base size and the current screen
     * size.
     */
    public static void showLikeMenu()
    {
        GameConstants.likeButton.loadByType();
        GameConstants.cancelButton.loadByType();
        GameConstants.fbLikeButton.loadByType();
        GameConstants.cancelSelectionButton.loadByType();

        ResourceCache.getInstance().setImage(0, GameConstants.likeButton.getImage());
        ResourceCache.getInstance().setImage(1, GameConstants.cancelButton.getImage());
        ResourceCache.getInstance().setImage(2, GameConstants.fbLikeButton.getImage());
        ResourceCache.getInstance().setImage(3, GameConstants.cancelSelectionButton.getImage());

        try
        {
            menuScreen = ControlUtil.loadContainer(SpriteSheet.readResource("/facebook.menuex"), 240, 320, GameConstants.screenWidth, GameConstants.screenHeight, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        menuScreen.setEventListener(new EventHandler());

        // The canvas moves to state 23 only after the screen and its listener are in place.
        GameCanvas.getInstance().setState(23);
    }

    /**
     * Stores a fixed count of 4 rather than incrementing. The MIDlet is destroyed whether or not
     * the platform request succeeds, because ConnectionNotFoundException is caught and only
     * printed.
     */
    public static void openFacebookPage()
    {
        likeCount = 4;
        GameUtils.saveRecord("liked", Integer.toString(likeCount).getBytes());

        try
        {
            ((MIDlet) JetPackMidlet.getInstance()).platformRequest("http://m.facebook.com/examplestudio");
        }
        catch (ConnectionNotFoundException ex)
        {
            ex.printStackTrace();
        }

        ((MIDlet) JetPackMidlet.getInstance()).notifyDestroyed();
    }

    /**
     * For example, a loaded count of 2 becomes 3, is saved as the text "3", and then the MIDlet
     * ends.
     */
    public static void recordLike()
    {
        likeCount++;
        GameUtils.saveRecord("liked", Integer.toString(likeCount).getBytes());

        ((MIDlet) JetPackMidlet.getInstance()).notifyDestroyed();
    }

    /**
     * Returns 0 when no record exists and caches the result in likeCount; record text that is not
     * an integer makes Integer.parseInt throw NumberFormatException.
     */
    public static int loadLikeCount()
    {
        byte[] record = GameUtils.loadRecord("liked");
        return likeCount = record == null ? 0 : Integer.parseInt(new String(record));
    }

    private static int likeCount;
}
