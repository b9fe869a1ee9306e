/*
 * Builds a four-item menu: the constructor reads the textinitial text table, makes a font from
 * /font18.GT, puts it and four images into ResourceCache, loads the /languageExport.menuex layout
 * and fills its four text controls. Soft key one in handleKey reaches handleCommand, which
 * releases the scene, records a mode in selectedMode and moves GameCanvas to state 0. getText and
 * both handlers rely on the constructor having filled texts and scene.
 */
package com.garlevel.jetpack;

import com.garlevel.util.GameUtils;

import app.control.TextControl;
import app.sprite.BitmapFont;
import app.sprite.SpriteSheet;
import app.ui.Container;
import app.ui.ControlUtil;
import app.ui.ResourceCache;

import java.util.Vector;

/**
 * Main menu: loads the menu texts, font and images, and maps menu choices to game modes.
 */
public final class MenuScreen {
    Container scene;
    int selectedMode;
    Vector items = new Vector();
    private BitmapFont titleSprite;
    private TextTableLoader textLoader = new TextTableLoader();
    private Vector texts = new Vector();

    public MenuScreen() {
        this.textLoader.loadTexts(this.texts, "textinitial", 0);
        // Needs at least five loaded texts, since index 4 is read; a shorter table makes elementAt
        // throw.
        this.titleSprite = new BitmapFont(SpriteSheet.readResource("/font18.GT"), getText(4), true);
        // Index 3 is the only key under which ResourceCache stores a font.
        ResourceCache.getInstance().setSprite(3, this.titleSprite);
        GameConstants.langDe.loadByType();
        GameConstants.langEn.loadByType();
        GameConstants.langFr.loadByType();
        GameConstants.langRu.loadByType();
        ResourceCache.getInstance().setImage(0, GameConstants.langEn.getImage());
        ResourceCache.getInstance().setImage(1, GameConstants.langFr.getImage());
        ResourceCache.getInstance().setImage(2, GameConstants.langDe.getImage());
        // Images go to indices 0, 1, 2 and 4; index 3 is left unset here.
        ResourceCache.getInstance().setImage(4, GameConstants.langRu.getImage());
        try {
            int containerWidth = 240;
            int containerHeight = 320;
            this.scene = ControlUtil.loadContainer(SpriteSheet.readResource("/languageExport.menuex"), containerWidth, containerHeight, GameConstants.screenWidth, GameConstants.screenHeight, false);
            ((TextControl) ControlUtil.getControl(this.scene, 4)).setText(getText(0));
            ((TextControl) ControlUtil.getControl(this.scene, 7)).setText(getText(1));
            ((TextControl) ControlUtil.getControl(this.scene, 10)).setText(getText(2));
            ((TextControl) ControlUtil.getControl(this.scene, 13)).setText(getText(3));
            this.scene.relayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If loading threw before scene was assigned, scene is still null here and this call
        // throws NullPointerException.
        this.scene.setEventListener(new ItemEventHandler(this));
    }

    public final Vector getItems() {
        return this.items;
    }

    public final String getText(int index) {
        return (String) this.texts.elementAt(index);
    }

    /**
     * Item ids 2, 5, 8 and 11 sit two below the text controls 4, 7, 10 and 13 set in the
     * constructor; they map to modes 0, 2, 1 and 3, and any other id changes nothing.
     */
    public final void handleCommand(int controlId) {
        switch (controlId) {
            case 2:
                this.scene.release();
                this.selectedMode = 0;
                GameCanvas.getInstance().setState(0);
                return;
            case 5:
                this.scene.release();
                this.selectedMode = 2;
                GameCanvas.getInstance().setState(0);
                return;
            case 8:
                this.scene.release();
                this.selectedMode = 1;
                GameCanvas.getInstance().setState(0);
                return;
            case 11:
                this.scene.release();
                this.selectedMode = 3;
                GameCanvas.getInstance().setState(0);
                return;
            default:
                return;
        }
    }

    public final void handleKey(int keyCode, int action) {
        int effectiveAction = action;
        if (GameUtils.isSoftKeyOne(keyCode)) {
            Container widget = (Container) ControlUtil.getControl(this.scene, 1);
            handleCommand(widget.getFocusedChild().getControlId());
        }
        if (GameUtils.alternateKeys) {
            // For example, action 5 or key code 54 becomes action 1, and action 2 or key code 52
            // becomes action 6; any other input passes unchanged.
            if (action == 5 || keyCode == 54) {
                effectiveAction = 1;
            } else if (action == 2 || keyCode == 52) {
                effectiveAction = 6;
            }
        }
        this.scene.handleKeyPressed(keyCode, effectiveAction);
    }
}
