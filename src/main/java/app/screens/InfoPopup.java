/*
 * Singleton popup with two forms, chosen by show from a small table of slot ids. The first show
 * for an unseen id while a slot is free opens a detail panel listing icons beside scrollable
 * descriptions and moves the canvas to state 21; it stays until hide moves to state 6. Any other
 * show runs a banner that grows or slides into place by one of three modes, then carries a sprite
 * and caption across the screen and turns itself off past the right edge. paint advances all
 * animation, so it must run every frame.
 */
package app.screens;

import app.sprite.BitmapFont;
import app.sprite.SpriteAnimator;
import com.garlevel.jetpack.GameCanvas;
import com.garlevel.jetpack.GameConstants;
import com.garlevel.util.ResourceImage;
import com.garlevel.util.ScrollPanel;

import javax.microedition.lcdui.Graphics;

public final class InfoPopup {
	
	private boolean active = false;
	private boolean visible = false;
	
	private BitmapFont headerStyle;
	private BitmapFont textStyle;
	
	private SpriteAnimator renderer;
	
	private int scrollStep;
	/**
	 * Static and filled with -1 for free slots; ids stay for the life of the instance, since reset
	 * does not clear them.
	 */
	private static int[] slotIds;
	
	private ResourceImage[] items;
	private ScrollPanel[] textViews;
	private String title;
	private int panelY;
	private int panelWidth;
	private int contentHeight;
	private int pauseFrames;
	
	private int mode;
	
	private int scrollX;
	private int panelX;
	
	private static InfoPopup instance;
	
	/**
	 * The first call builds the instance with five slots; arguments of later calls have no effect.
	 */
	public static InfoPopup getInstance(BitmapFont headerFont, BitmapFont textFont, int maxItems) {
		if(instance == null) {
			instance = new InfoPopup(headerFont, textFont, 5);
		}
		return instance;
	}
	
	private InfoPopup(BitmapFont headerFont, BitmapFont textFont, int maxItems) {
		this.headerStyle = headerFont;
		this.textStyle = textFont;
		slotIds = new int[maxItems];
		int i = 0;
		while(i < slotIds.length) {
			slotIds[i] = -1;
			i++;
		}
	}

	public final void show(ResourceImage[] icons, SpriteAnimator animator, int width, int step, String[] descriptions, String caption, int slotId, int mode) {
		reset();
		// a slot id opens the detail panel only the first time; afterwards, or when all slots are taken, only the banner scrolls by
		boolean bannerOnly = true;
		// Slots fill left to right, so an id stored earlier is matched before the first free slot
		// is reached.
		for(int i=0; i<slotIds.length; i++) {
			if(slotIds[i] == slotId) {
				break;
			}else if(slotIds[i] == -1) {
				slotIds[i] = slotId;
				active = true;
				bannerOnly = false;
				break;
			}
		}
		if(bannerOnly == false) {
                    GameCanvas.getInstance().setState(21);
                    items = icons;
                    title = caption;
                    textStyle.setColor(0);
                    textViews = new ScrollPanel[icons.length];
                    for(int i=0; i<icons.length; i++) {
                        // Each row is twice its icon's height; three 32-pixel icons give
                        // contentHeight 192, and on a 320-pixel screen panelY = 160 - 96 = 64.
                        contentHeight += icons[i].getImage().getHeight()<<1;
                        try {
                            textViews[i] = new ScrollPanel(descriptions[i], textStyle, GameConstants.screenWidth-(icons[i].getImage().getWidth()+(icons[i].getImage().getWidth()>>2)), icons[i].getImage().getHeight()<<1, GameConstants.pause.getImage(), 0);
			}catch(Exception e) {
                            e.printStackTrace();
			}
                    }
                    panelY = (GameConstants.screenHeight>>1) - (contentHeight>>1);
		}else {
                    visible = true;
		    scrollX = - step;
                    this.renderer = animator;
                    panelWidth = width;
                    scrollStep = step;
                    this.mode = mode;
                    title = caption;
                    if (this.mode == scrollType_U) {
                        // With width 64 and a 16-pixel title line, (64 + 8) >> 1 = 36 and panelY =
                        // 320 - (36 + 32) = 252 on a 320-pixel screen, while contentHeight starts
                        // at 18.
                        panelY = GameConstants.screenHeight - ((panelWidth + (panelWidth>>3) >>1 )+(GameConstants.titleFont.getLineHeight() << 1));
                        this.contentHeight = (panelWidth + (panelWidth >>3) >> 2);
                        return ;
                        
                    } else if(this.mode == scrollType_LR) {
                        this.panelX = GameConstants.screenWidth;
                        panelY = GameConstants.screenHeight - (panelWidth + (this.panelWidth >> 3) + (GameConstants.titleFont.getLineHeight() << 1)) ;
                        this.contentHeight = (panelWidth + (panelWidth >> 3));
                        return ;
                        
                    }else if(this.mode == scrollType_D) {
                        this.panelX = 0;
                        // Starts as a zero-height strip two text lines above the bottom and grows
                        // upward in paint.
                        panelY = GameConstants.screenHeight - (textStyle.getLineHeight() << 1);
                        this.contentHeight = 0;
                        return ;
                        
                    }
                    
                }
	}
	
	public final void paint(Graphics g) {
		if(active) {
			g.setColor(0x464646);
			// The header bar sits just above panelY, one body line plus 2 pixels tall.
			g.fillRect(0, panelY - GameConstants.bodyFont.getLineHeight()-2 , GameConstants.screenWidth, GameConstants.bodyFont.getLineHeight()+2);
			GameConstants.bodyFont.setColor(0);
			GameConstants.bodyFont.drawString(g, title, (GameConstants.screenWidth>>1) - (GameConstants.bodyFont.getStringWidth(title)>>1), panelY-GameConstants.bodyFont.getLineHeight(), 0);
			g.setColor(0);
			g.fillRect(0, panelY, GameConstants.screenWidth, contentHeight);
                        
			g.setColor(0x464646);
			g.drawLine(0, panelY, GameConstants.screenWidth , panelY);
			
			for(int i=0; i<items.length; i++) {
				g.setColor(0xf4e92d);
				// Row i starts at panelY + 2h * i plus an h/8 margin, where h is the icon height;
				// the icon's x margin is also h/8, and the text starts at 1.25 icon widths.
				g.fillRect(items[i].getImage().getHeight()>>3, (panelY + (items[i].getImage().getHeight()<<1) * i) + (items[i].getImage().getHeight()>>3), items[i].getImage().getWidth(), items[i].getImage().getHeight());
				g.drawImage(items[i].getImage(), items[i].getImage().getHeight()>>3, (panelY + (items[i].getImage().getHeight()<<1) * i) + (items[i].getImage().getHeight()>>3), 0);
				textViews[i].paint(g, items[i].getImage().getWidth() + (items[i].getImage().getWidth()>>2), (panelY + (items[i].getImage().getHeight()<<1) * i) + (items[i].getImage().getHeight()>>3));
			}
                        
			g.setColor(0x464646);
			g.drawLine(0, (panelY + contentHeight), GameConstants.screenWidth, panelY + contentHeight);
                        GameConstants.titleFont.setColor(0);
                        // Drawn only on even counts, so the prompt shows every other frame; reset
                        // does not clear blinkCounter, so the phase carries over between popups.
                        if(blinkCounter %2 ==0) {
                            if (GameCanvas.isPointerTouched())
                                GameConstants.titleFont.drawWrapped(g, (String) GameCanvas.getInstance().getLanguageData().getItems().elementAt(57), 0, GameConstants.screenHeight - (GameConstants.bodyFont.getLineHeight()<<1), GameConstants.screenWidth, GameConstants.bodyFont.getLineHeight()<<1, 17);
                            else
                                GameConstants.titleFont.drawWrapped(g, (String) GameCanvas.getInstance().getLanguageData().getItems().elementAt(58), 0, GameConstants.screenHeight - (GameConstants.bodyFont.getLineHeight()<<1), GameConstants.screenWidth, GameConstants.bodyFont.getLineHeight()<<1, 17);
                        }

                        blinkCounter++;
		}else if(visible) {
                    if(mode == scrollType_U) {
                        g.setColor(0);
                        g.fillRect(0 , panelY , GameConstants.screenWidth, contentHeight);
                        // Grows by (w + w/8) / 4 and rises by half that each frame until it
                        // reaches w + w/4; with w 64, contentHeight goes 18, 36, 54, 72, 90 and
                        // panelY from 252 to 216 before scrolling starts.
                        if(contentHeight < (panelWidth + (panelWidth >> 2) )) {
                            contentHeight += (panelWidth + (panelWidth >> 3) >> 2);
                            panelY -= (panelWidth + (panelWidth >> 3) >> 3);
                        } else {
                            paintScroll(g);
                        }
                    }
                    else if(mode == scrollType_LR) {
                        g.setColor(0);
                        g.fillRect(panelX , panelY , GameConstants.screenWidth, contentHeight);
                        // Moves left one eighth of the screen width a frame; on a 240-pixel screen
                        // it reaches 0 after 8 frames.
                        if(panelX > 0) {
                            panelX -= (GameConstants.screenWidth>>3 );
                            
                        } else {
                           paintScroll(g);
						}
                    }else if(mode == scrollType_D) {
                        g.setColor(0);
                        g.fillRect(panelX , panelY , GameConstants.screenWidth, contentHeight);
                        // Rises and grows by (w + w/8) / 4 each frame; with w 64, a 16-pixel text
                        // line and a 320-pixel screen, panelY goes from 288 to the bound 216 in 4
                        // frames.
                        if(panelY > GameConstants.screenHeight - (panelWidth + (panelWidth >> 3) + (textStyle.getLineHeight() << 1))) {
                            panelY -= (panelWidth + (panelWidth >> 3) >> 2);
                            contentHeight += (panelWidth + (panelWidth >> 3) >> 2);
                        } else {
                            paintScroll(g);
                        }
                    }
                    // The banner ends once the sprite's x passes the right edge; scrollX only
                    // advances inside paintScroll.
                    if(scrollX > GameConstants.screenWidth) {
			visible = false;
                    }
		}
	}
	
	private void paintScroll(Graphics g) {
		GameConstants.bodyFont.setColor(0);
		GameConstants.bodyFont.drawString(g, title, scrollX + (scrollStep + (scrollStep >> 3)), panelY + (((contentHeight>>1) - (GameConstants.bodyFont.getLineHeight()>>1))), 0);
		renderer.render(g, scrollX, panelY + ((contentHeight>>1) - (panelWidth>>1)), 0, true);
		// Once scrollX reaches 0 or more it holds for frameRate + 1 frames, then moves on by
		// scrollStep each frame; with step 10 and scrollX -10, it reaches 0, pauses, then
		// continues.
		if(pauseFrames <= GameConstants.frameRate && scrollX >= 0) {
			pauseFrames++;
		} else {
			scrollX += scrollStep;
		}
	}
	
	/**
	 * Clears all geometry and both flags, but not slotIds or blinkCounter.
	 */
	public final void reset() {
		scrollX = - (GameConstants.screenWidth>>4);
		contentHeight = 0;
		pauseFrames = 0;
		panelY = 0;
		panelX = 0;
		panelWidth = 0;
                items = null;
		textViews = null;
		title = null;
                visible = false;
                active = false;
		mode = 0;
	}
	
	public final boolean isActive() {
		return active;
	}
        public final boolean isVisible() {
		return visible;
	}
	
	public final void hide() {
		
		// Only the detail panel changes state; a running banner is left as it is.
		if(active) {
			active = false;
			if(GameCanvas.getInstance().getState() != 6) {
				GameCanvas.getInstance().setState(6);
			}
		}
	}
        private static final int scrollType_U = 0;
        private static final int scrollType_D = 2;
        private static final int scrollType_LR = 1;

		private int blinkCounter;
        
}
