/*
 * Runs the scrolling play screen. Each update adds the current scroll speed to a shared tick
 * counter, derives the new speed and the distance from that counter, scrolls the background, and
 * passes the counter with the player's bounds to the scene manager. The scene callbacks
 * onObjectHit and onObjectReached change the static gameMode and the player state when hazards,
 * pickups or the end marker are met. refreshItems then turns the visible objects into particle
 * effects and switches the canvas to state 21. start loads resources and the level before play;
 * reset restores the counters and reloads the level; release unloads resources and deactivates the
 * background sections.
 */
package com.garlevel.jetpack;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.game.HudItem;
import app.game.SoundManager;
import app.listener.StateListener;
import app.scene.SceneManager;
import app.screens.ProgressTracker;
import app.screens.InfoPopup;
import app.scroll.ScrollManager;
import app.scroll.ScrollSection;
import app.scroll.ScrollTile;
import app.sprite.SpriteAnimator;
import app.sprite.GlyphListener;
import app.widget.Group;
import app.widget.Placement;
import com.garlevel.util.GameUtils;
import com.garlevel.util.SingletonHolder;
import game.obstacle.Bubble;
import game.obstacle.BubbleSpawner;

public final class GameScreen extends HudItem implements GlyphListener, StateListener
{
    public JetpackPlayer player;
    /**
     * Amount added to tickAccumulator on each update and passed to background.scroll. It is
     * static, so every instance shares it, and reset restores it to GameConstants.baseSpeed.
     */
    private static int scrollSpeed = GameConstants.baseSpeed;
    /**
     * Only modes 1 and 2 recompute scrollSpeed in update. Pickups set mode 2, and
     * handleItemTimeout drops mode 1 to 0, which leaves the speed frozen at its last value.
     */
    private static int gameMode = 1;

    public ScrollManager background;


    // Best distance so far
    public static int bestScore;

    // Position tracking
    public static int distanceTravelled;

    // Timing and frame data
    private static int tickAccumulator;

    private LoadingBar loadingBar;
    /**
     * Index passed to selectSection, which sets it back to 0 when it is out of range.
     */
    public int backgroundIndex = 0;

    /**
     * Background sections are built lazily and cached here. selectSection deactivates all of them
     * before activating one.
     */
    private ScrollSection sections[] = new ScrollSection[3];
    /**
     * While this popup is visible, paintContent skips the world and paints only the popup and the
     * overlays after it.
     */
    public InfoPopup scrollPanel;

    private static Vector bubbles = new Vector();
    /**
     * Once true in level mode, update stops advancing tickAccumulator and scrolling, so the
     * distance freezes.
     */
    public boolean endReached = false;
    /**
     * isEnabled chooses between a level scene that ends and an endless looping scene. This choice
     * is used in reset, start, update and onExit.
     */
    private ProgressTracker progressTracker;
    /**
     * Scratch array filled by selectSection before it is handed to a new section.
     */
    private ScrollTile[] tiles;

    /**
     * Holds the effects that refreshItems creates. They are drawn only in canvas state 21.
     */
    private Vector particles = new Vector();

    public GameScreen(Object args, Object rightItem)
    {
        super( null, rightItem);
        SingletonHolder.getInstance();

        setListener(this);
        progressTracker = new ProgressTracker();
        player = new JetpackPlayer();

        // Builds and activates section 0 (backgroundIndex is 0 here) before the scroll manager
        // wraps it.
        background = ScrollManager.getInstance(selectSection(backgroundIndex));
        loadingBar = new LoadingBar();

        scrollPanel = InfoPopup.getInstance(GameConstants.titleFont, GameConstants.bodyFont, 5);
    }

    public final void reset()
    {
        // Counters are cleared before the level is reloaded, so the scene starts from a tick
        // counter of zero.
        tickAccumulator = 0;
        distanceTravelled = 0;
        endReached = false;
        player.reset();
        loadingBar.reset();
        scrollPanel.reset();
        SceneManager.getInstance();
        GameCanvas.getInstance().levelMenu.reset();

        try
        {
            // Level mode loads the tracker's current level from /level1.rd, and endless mode loads
            // the same resource as a looping scene. The listener registered in start is relied on
            // here.
            if(progressTracker.isEnabled())
            	SceneManager.getInstance().loadScene(progressTracker.getLevel(),  "".getClass().getResourceAsStream("/level1.rd"));
            else
            	SceneManager.getInstance().loadLoopingScene("".getClass().getResourceAsStream("/level1.rd"), 59);
        }
        catch (Exception e)
        {
            // A failed load is only printed. The speed and mode lines below still run.
            e.printStackTrace();
        }

        scrollSpeed = GameConstants.baseSpeed;
        gameMode = 1;
    }

    protected final void paintContent(Graphics g)
    {
        if(!scrollPanel.isVisible())
        {
            // Draw order puts the background first, then the loading bar, scene, bubbles and
            // player, with the popup painted last so it sits on top.
            background.draw(g);
            loadingBar.draw(g, GameCanvas.resources);

        	SceneManager.getInstance().draw(g);
            // Iterating from the last index keeps the loop valid if an update removes the current
            // bubble from the vector it is given.
            for(int i = bubbles.size() - 1; i >= 0; i--)
            {
                Bubble b =(Bubble)bubbles.elementAt(i);
                b.update(g, bubbles);
            }

            player.paint(g);
        }
        scrollPanel.paint(g);

        // In endless mode, language item 31 is drawn at half the screen width and at the level
        // menu's top margin.
        if(!GameCanvas.getInstance().gameplay.progressTracker.isEnabled())
        {
            MenuScreen langData = GameCanvas.getInstance().getLanguageData();
            GameConstants.bodyFont.drawString(g, (String)langData.items.elementAt(31), GameConstants.screenWidth >> 1, GameCanvas.getInstance().levelMenu.topMargin, 5);
        }

        // Effects are drawn only in canvas state 21, only while the player is not in state 2, and
        // only those still playing.
        if(GameCanvas.getInstance().getState() == 21 && player.getState() != 2)
        {
            for (int particleIndex=0; particleIndex< particles.size(); particleIndex++)
            {
                ParticleEffect pe = (ParticleEffect)particles.elementAt(particleIndex);
                if(pe.isPlaying())
                {
                    pe.drawSpawned(g);
                }
            }
        }
    }

    public final void update()
    {
        if(!progressTracker.isEnabled())
        {
//Updating the scroll speed as time progresses
            tickAccumulator = tickAccumulator + scrollSpeed;
            if(gameMode == 2 && player.getState() != 2)
            {
                // The divisor grows with the counter, so acceleration slows over time. With
                // tickAccumulator 3000 the divisor is 500 + 2*100 = 700, and the speed is base +
                // 3000/700 = base + 4. Player state 2 keeps the speed unchanged.
                scrollSpeed = GameConstants.baseSpeed + (tickAccumulator / (500 + ((tickAccumulator / 1500) * 100)));
            }
            else if(gameMode == 1 && player.getState() != 2)
            {
                // With tickAccumulator 3000 the divisor is 1000 + 3*100 = 1300, which gives base +
                // 2.
                scrollSpeed = GameConstants.baseSpeed + (tickAccumulator / (1000 + ((tickAccumulator / 1000) * 100)));
            }
            background.scroll(scrollSpeed);

        }
        else
        {
            if(!endReached)
            {
    //Updating the scroll speed as time progresses
                tickAccumulator = tickAccumulator + scrollSpeed;
                if(gameMode == 2 && player.getState() != 2)
                {
                	// Level mode uses 60 per thousand ticks instead of 100. With tickAccumulator
                	// 3000 the divisor is 500 + 180 = 680, which gives base + 4.
                	scrollSpeed = GameConstants.baseSpeed + (tickAccumulator / (500 + ((tickAccumulator / 1000) * 60)));
                }
                else if(gameMode == 1 && player.getState() != 2)
                {
                    // With tickAccumulator 3000 the divisor is 1000 + 180 = 1180, which gives base
                    // + 2.
                    scrollSpeed = GameConstants.baseSpeed + (tickAccumulator / (1000 + ((tickAccumulator / 1000) * 60)));
                }
            	background.scroll(scrollSpeed);
            }
        }

        // Integer division truncates, so the distance rises by one per distanceUnit ticks.
        distanceTravelled = tickAccumulator / GameConstants.distanceUnit;

        loadingBar.update();
        player.update();
        // The scene receives the tick counter as its scroll position, along with the screen size
        // and the player's rectangle.
        SceneManager.getInstance().update(tickAccumulator, 0,GameConstants.screenWidth, GameConstants.screenHeight, player.getX(), player.getY(), player.getWidth(), player.getHeight());
    }

    protected final void handleKey(int keyCode, int gameAction)
    {
        // The fire key closes the popup, but the key is still forwarded below, so the player also
        // reacts to the press that dismissed it.
        if(GameUtils.isFireKey(keyCode, gameAction))
        {
            scrollPanel.hide();
        }
        player.onKeyPressed(keyCode, gameAction);
        loadingBar.onKeyPressed(keyCode, gameAction);
    }

    /**
     * Any key release ends the player's tap, whatever the key.
     */
    public final void keyReleased(int keyCode, int gameAction)
    {
        player.releaseTap();
    }

    protected final void handlePointer(int x, int y)
    {
        // A press anywhere above a bottom strip two body-font lines tall closes the popup. With a
        // screen height of 320 and a line height of 16, presses at y below 288 count.
        if (GameUtils.containsPoint(0, 0, GameConstants.screenWidth, (GameConstants.screenHeight - (GameConstants.bodyFont.getLineHeight() << 1)), x, y))
        {
            scrollPanel.hide();
        }
        player.onPointerPressed(x, y);
        loadingBar.onPointerPressed(x, y);
    }

    protected final void handlePointerReleased(int x, int y)
    {
        player.onPointerReleased(x, y);
    }

    public final void beforeGlyph( SpriteAnimator glyph)
	{
            // do nothing
	}

    public final void afterGlyph( SpriteAnimator glyph)
    {
    }

    public final void onEnter( int actionCode)
    {
    }

    public final void onExit( int actionCode)
    {
    // Action 1 leaves to canvas state 17 in level mode and to state 16 in endless mode. Action 0
    // and any other code do nothing.
    switch(actionCode)
       {
           case 1:
               if(progressTracker.isEnabled())
               {
                    GameCanvas.getInstance().setState(17);
               }
               else
               {
                   GameCanvas.getInstance().setState(16);
               }
               break;
           case 0:
        	   break;
       }
    }

    public final void onChange( int id)
    {

    }

    public final void start()
    {
        // Must run before play. It loads the player, loading-bar and pause assets, then the level.
        player.loadResources();
        loadingBar.setAssets(GameConstants.bodyFont, GameCanvas.resources);
        GameConstants.pause.loadByType();
        try
        {
            if(progressTracker.isEnabled())
            {
                // The listener is set before loading, so the scene's callbacks reach this screen
                // from the start.
                SceneManager.getInstance().setListener(this);
                SceneManager.getInstance().loadScene(progressTracker.getLevel(), "".getClass().getResourceAsStream("/level1.rd"));
            }
            else
            {
                SceneManager.getInstance().setListener(this);
                SceneManager.getInstance().loadLoopingScene("".getClass().getResourceAsStream("/level1.rd"), 59);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void release()
    {
        player.unloadResources();
        background.deactivate();
        GameConstants.pause.unload();

        // Every cached section is deactivated, not just the one the background uses.
        for (int i = 0; i < sections.length; i++)
        {
            if(sections[i] != null)
            {
                sections[i].deactivate();
            }
        }

        LoadingBar.unloadResources();
    }

    public static int getScrollSpeed()
    {
        return scrollSpeed;
    }

    public static void setScrollSpeed(int scrollSpeed)
    {
        GameScreen.scrollSpeed = scrollSpeed;
    }

    public static Vector getBubbles()
    {
        return bubbles;
    }

    public final void onObjectHit(Placement placement)
    {
        // In mode 1 a struck object is queued for removal unless it is a bubble spawner. Nothing
        // is removed while the player is in state 2.
        if(player.getState() != 2 && !(placement.getShape() instanceof BubbleSpawner) && gameMode == 1)
        {
            SceneManager.getInstance().queueRemoval(placement);
        }
        if(player.getState() != 2)
        {
            // The ring is shown unless the player is in state 4 in mode 2, the object is a bubble
            // spawner, or the ring is already showing.
            if((GameCanvas.getInstance().gameplay.player.getState() != 4 || gameMode != 2)
                && !(placement.getShape() instanceof BubbleSpawner)
                && !GameCanvas.getInstance().gameplay.player.isRingShowing())
            {
                GameCanvas.getInstance().gameplay.player.showRing(true);
            }
            // Drums, boxes and air mines are hazards and all go through handleItemTimeout.
            if("drum".equals(placement.getShape().getName()))
            {
                handleItemTimeout();
                return;
            }
            if("box".equals(placement.getShape().getName()))
            {
                handleItemTimeout();
                return;
            }
            if("airmine".equals(placement.getShape().getName()))
            {
                handleItemTimeout();
                return;
            }
            // A pickup records the item, picks the touch or key instruction text, shows the popup,
            // switches to mode 2, sets the player state and clears the scene through refreshItems.
            // A bike sets state 0, a ship state 1 and gravity state 3.
            if("bike".equals(placement.getShape().getName()))
            {
                GameConstants.selectedItems[0] = GameConstants.bikeItem;
                String[] texts = { (String)GameCanvas.getInstance().getLanguageData().items.elementAt(36) };
                if(GameCanvas.isPointerTouched())
                {
                    texts[0] = (String)GameCanvas.getInstance().getLanguageData().items.elementAt(37);
                }
                else
                {
                    texts[0] = (String)GameCanvas.getInstance().getLanguageData().items.elementAt(36);
                }
                // Language item 35 is the popup title, and the frame size of bike sprite frame 1
                // sizes the shown glyph.
                scrollPanel.show(GameConstants.selectedItems, player.getBikeAnim().getGlyph(0), player.getBikeSprite().getFrameHeight(1), player.getBikeSprite().getFrameWidth(1), texts, (String)GameCanvas.getInstance().getLanguageData().items.elementAt(35), 0, 0);
                gameMode = 2;
                player.setState(0);
                GameCanvas.getInstance().gameplay.player.setInputLocked(false);
                GameCanvas.getInstance().gameplay.refreshItems();
                return;
            }
            if("ship".equals(placement.getShape().getName()))
            {
                GameConstants.selectedItems[0] = GameConstants.shipItem;
                String[] texts = { (String)GameCanvas.getInstance().getLanguageData().items.elementAt(39) };
                if(GameCanvas.isPointerTouched())
                {
                    texts[0] = (String)GameCanvas.getInstance().getLanguageData().items.elementAt(40);
                }
                else
                {
                    texts[0] = (String)GameCanvas.getInstance().getLanguageData().items.elementAt(39);
                }
                scrollPanel.show(GameConstants.selectedItems, player.getBikeAnim().getGlyph(6), player.getBikeSprite().getFrameHeight(11), player.getBikeSprite().getFrameWidth(11), texts, (String)GameCanvas.getInstance().getLanguageData().items.elementAt(38), 1, 0);
                gameMode = 2;
                GameCanvas.getInstance().gameplay.player.setInputLocked(false);
                player.setState(1);
                GameCanvas.getInstance().gameplay.refreshItems();
                return;
            }
            if("gravity".equals(placement.getShape().getName()))
            {
                GameConstants.selectedItems[0] = GameConstants.gravityItem;
                String[] texts = { (String)GameCanvas.getInstance().getLanguageData().items.elementAt(42) };
                if(GameCanvas.isPointerTouched())
                {
                    texts[0] = (String)GameCanvas.getInstance().getLanguageData().items.elementAt(43);
                }
                else
                {
                    texts[0] = (String)GameCanvas.getInstance().getLanguageData().items.elementAt(42);
                }
                scrollPanel.show(GameConstants.selectedItems, player.getGravityAnim().getGlyph(4), player.getGravitySprite().getFrameHeight(0), player.getGravitySprite().getFrameWidth(0), texts, (String)GameCanvas.getInstance().getLanguageData().items.elementAt(41), 3, 0);
                gameMode = 2;
                player.setState(3);
                GameCanvas.getInstance().gameplay.refreshItems();
                return;
            }
            // A shield pickup gives state 4 in mode 2 without showing a popup.
            if("shield".equals(placement.getShape().getName()))
            {
                gameMode = 2;
                player.setState(4);
                GameCanvas.getInstance().gameplay.refreshItems();
            }
        }
    }

    public final void onObjectReached(Placement placement)
    {
        // Only the end marker is handled. In endless mode it has no effect.
        if("end".equals(placement.getShape().getName()))
        {
            try
            {
                if(progressTracker.isEnabled())
                {
                    // The end marker's width is added to the distance only once
                    if(!endReached)
                    {
                        // Adds the marker's image width to the counter so the distance covers the
                        // marker itself.
                        tickAccumulator += GameConstants.endItem.getImage().getWidth();
                    }
                    endReached = true;
                    // A player in state 2 at the end is started on recovery and given the ring.
                    if(player.getState() == 2)
                    {
                        player.startRecover(1);
                        if(!GameCanvas.getInstance().gameplay.player.isRingShowing())
                        {
                            GameCanvas.getInstance().gameplay.player.showRing(true);
                        }
                    }
                }
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
        }
    }

    public static int getGameMode()
    {
        return gameMode;
    }

    public static void setGameMode(int gameMode)
    {
        GameScreen.gameMode = gameMode;
    }

    /**
     * Works through GameCanvas's gameplay screen rather than an instance. The sound is stopped,
     * sound 1 is played and the scene is refreshed when the mode is not 2, or in mode 2 when the
     * player is in neither state 4 nor state 2, so a player in state 4 is spared.
     */
    public static void handleItemTimeout()
    {
        if ((GameCanvas.getInstance().gameplay.player.getState() != 4
            && GameCanvas.getInstance().gameplay.player.getState() != 2 && gameMode == 2)
            || gameMode != 2)
        {
        	SoundManager.getInstance().stopPlayer();
    		SoundManager.getInstance().play(1);
            GameCanvas.getInstance().gameplay.refreshItems();
        }
        // In mode 1 the hit drops the mode to 0 and spawns effect 3. In mode 0 or 2 the player's
        // current state picks the pose or exit animation.
        if(gameMode == 1)
        {
            gameMode = 0;
            GameCanvas.getInstance().gameplay.player.spawnEffect(3);
            GameCanvas.getInstance().gameplay.player.frameCounter = 0;
        }
        else
        {
            if(GameCanvas.getInstance().gameplay.player.getState() == 0)
            {
                GameCanvas.getInstance().gameplay.player.setPose(4);
            }
            else if( GameCanvas.getInstance().gameplay.player.getState() == 1)
            {
                GameCanvas.getInstance().gameplay.player.setPose(5);
            }
            else if( GameCanvas.getInstance().gameplay.player.getState() == 3)
            {
                GameCanvas.getInstance().gameplay.player.beginExit(9);
            }
            else if(GameCanvas.getInstance().gameplay.player.getState() == 4)
            {
                GameCanvas.getInstance().gameplay.player.triggerRoll(5);
            }
        }
    }

    public final ScrollSection selectSection(int sectionIndex)
    {
        // An out-of-range index wraps to 0, and backgroundIndex follows it.
        if(sectionIndex >= sections.length)
        {
            sectionIndex = 0;
            backgroundIndex = 0;
        }

        for (int i = 0; i < sections.length; i++)
        {
            if(sections[i] != null)
            {
                sections[i].deactivate();
            }
        }

        // A section is built only on first use. Later calls reuse the cached instance and its
        // tiles.
        if(sections[sectionIndex] == null)
        {
            tiles = null;
            sections[sectionIndex] = new ScrollSection();
            switch(sectionIndex)
            {
            case 0:
                tiles = new ScrollTile[3];
                tiles[0] = new ScrollTile(GameConstants.bgImages[0][0], GameConstants.scrollOffsetX);
                tiles[1] = new ScrollTile(GameConstants.bgImages[0][1], 0);
                tiles[2] = new ScrollTile(GameConstants.bgImages[0][2], 0);
                tiles[0].resetBaseY(0);
                // Places the overlay so its bottom sits on the ground line. With groundY 200 and
                // an overlay 40 tall, the overlay y is 160.
                tiles[1].setOverlayY(GameConstants.groundY - GameConstants.bgImages[0][3].getImage().getHeight());
                tiles[1].resetBaseY(0);
                tiles[1].setOverlay(GameConstants.bgImages[0][3]);
                break;

            case 1:
                tiles = new ScrollTile[3];
                tiles[0] = new ScrollTile(GameConstants.bgImages[1][0], GameConstants.scrollOffsetX);
                tiles[1] = new ScrollTile(GameConstants.bgImages[1][1], 0);
                tiles[2] = new ScrollTile(GameConstants.bgImages[1][2], 0);
                tiles[0].resetBaseY(0);
                tiles[1].resetBaseY(0);
                break;
            case 2:
                // Section 2 has a single tile with no offset or overlay.
                tiles = new ScrollTile[1];
                tiles[0] = new ScrollTile(GameConstants.bgImages[2][0], 0);
                break;
            }
            sections[sectionIndex].setTiles(tiles);
        }

        sections[sectionIndex].activate();

        return sections[sectionIndex];
    }

    public final void refreshItems()
    {
        // Effects from an earlier refresh are discarded before the new set is built.
        GameCanvas.getInstance().gameplay.particles.removeAllElements();
        Vector objects = SceneManager.getInstance().getVisibleObjects();
        Vector children = null;
        for( int i = 0; i < objects.size(); i++)
        {
           Placement p = (Placement)objects.elementAt(i);

           boolean isBubble = p.getShape() instanceof BubbleSpawner;

           // A group counts as a bubble when its first child is a bubble spawner, so such groups
           // survive the refresh.
           if(!isBubble && p.getShape() instanceof Group)
           {
               children = ((Group)p.getShape()).getChildren();
               if(children.size() > 0)
               {
                   Placement placement = (Placement)children.firstElement();
                   if(placement.getShape() instanceof BubbleSpawner)
                   {
                       isBubble = true;
                   }
               }
           }
           if(!isBubble && !"end".equals(p.getShape().getName()))
           {
                    // Converts world x to screen x by subtracting the tick counter. An object at x
                    // 5400 with the counter at 5000 gives an effect at x 400. The end marker is
                    // kept so the level can still finish.
                    GameCanvas.getInstance().gameplay.particles.addElement(new ParticleEffect(1, p.getX() - tickAccumulator, p.getY(), p.getShape().getWidth(), p.getShape().getHeight(),player.getEffectsSprite()));
                    SceneManager.getInstance().queueRemoval(p);
           }
        }

        // Switching to state 21 lets paintContent draw the new effects.
        if(GameCanvas.getInstance().getState() != 21)
        {
            GameCanvas.getInstance().setState(21);
        }
    }

    public final ProgressTracker getProgressTracker()
    {
        return progressTracker;
    }
}
