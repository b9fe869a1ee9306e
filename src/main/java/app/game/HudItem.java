/*
 * Draws two soft-key labels at the bottom corners of a screen and sends input to a StateListener
 * or to the subclass. paint lets the subclass draw through paintContent first, then draws the left
 * and right items over it. An item can be a ResourceImage or a String; any other type is neither
 * drawn nor hit-tested. keyPressed and pointerPressed first check the soft keys or corner areas
 * and report them through onExit, then pass any other input to handleKey or handlePointer.
 */
package app.game;

import app.listener.StateListener;
import app.sprite.BitmapFont;
import com.garlevel.jetpack.GameConstants;
import com.garlevel.util.GameUtils;
import com.garlevel.util.ResourceImage;

import javax.microedition.lcdui.Graphics;

public abstract class HudItem {
	
	/**
	 * The left label; it may be null, in which case it is neither drawn nor tested for hits.
	 */
	private Object leftItem;
	private Object rightItem;
	
	/**
	 * Both flags start true; only the right one can change here, through setRightVisible.
	 */
	private boolean leftVisible;
	private boolean rightVisible;
	
	
	/**
	 * Taken from GameConstants.bodyFont once at construction; used for string labels and
	 * getLineHeight.
	 */
	private BitmapFont font;
	
	/**
	 * Null until setListener is called; keyPressed skips the soft-key checks while it is null.
	 */
	protected StateListener listener;

	public HudItem(Object leftItem, Object rightItem) {

		leftVisible = true;
		rightVisible = true;
		
		this.leftItem = leftItem;
		this.rightItem = rightItem;
		
		font = GameConstants.bodyFont;
	}
	
	
	
	public final void paint(Graphics g){
		// Subclass content goes first so the corner labels are drawn on top of it.
		paintContent(g);
		
		
		g.setColor(0xFFFFFF);
		font.setColor(0x000000);
		if(leftVisible && leftItem!=null){
			if(leftItem instanceof ResourceImage){
				ResourceImage image = (ResourceImage) leftItem;
				// Placing the top edge at screenHeight minus the image height puts the image's
				// bottom on the screen's bottom edge, 2 pixels from the left.
				g.drawImage(image.getImage(), 2, GameConstants.screenHeight - image.getImage().getHeight(),
						Graphics.TOP | Graphics.LEFT);
			}
			
			
			if(leftItem instanceof String){
				String text = (String) leftItem;
				font.drawString(g, text, 2, GameConstants.screenHeight - font.getLineHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}
		
        if(rightVisible && rightItem!=null){
			if(rightItem instanceof ResourceImage){
				
				ResourceImage image = (ResourceImage) rightItem;
				
				g.drawImage(image.getImage(), GameConstants.screenWidth - image.getImage().getWidth() - 2, GameConstants.screenHeight - image.getImage().getHeight(),
						Graphics.TOP | Graphics.LEFT);
			}
			
			if(rightItem instanceof String){
				String text = (String) rightItem;
				// Right anchoring at screenWidth - 2 makes the text end 2 pixels from the edge,
				// whatever its width.
				font.drawString(g, text, GameConstants.screenWidth - 2, GameConstants.screenHeight - font.getLineHeight(),
						Graphics.TOP | Graphics.RIGHT);
			}
		}
	}
	
	protected abstract void paintContent(Graphics g);
	public final int getLineHeight(){
		return font.getLineHeight();
	}
	
	/**
	 * Soft key one reports 1 and soft key two reports 0, and either one consumes the key; label
	 * visibility is not checked here.
	 */
	public final void keyPressed(int keyCode, int gameKey) {
    	if(listener != null){
    		if(GameUtils.isSoftKeyOne(keyCode)){
    			listener.onExit(1);
    			return;
    		}
    		
    		if(GameUtils.isSoftKeyTwo(keyCode)){
    			listener.onExit(0);
    			return;
    		}
    	}
    	handleKey(keyCode, gameKey);
    }
	 protected abstract void handleKey(int keyCode, int gameKey);
	 
	 public final void setRightVisible(boolean rightVisible) {
		this.rightVisible = rightVisible;
	 }
	 /**
	  * The left area is tested first and reports 0, the right reports 1, and a point outside both
	  * goes to handlePointer.
	  */
	 public final void pointerPressed(int x, int y){

		 if(leftVisible && leftItem!=null){

				if(leftItem instanceof ResourceImage){	
					ResourceImage image = (ResourceImage) leftItem;
					// The hit box is four times the image size, anchored 2 pixels from the left: a
					// 10x10 image gives x=2, y=screenHeight-40, 40 by 40.
					if (GameUtils.containsPoint(
							2,
							GameConstants.screenHeight- (image.getImage().getHeight() << 2),
							image.getImage().getWidth() << 2,
							image.getImage().getHeight() << 2, x, y)) {
						listener.onExit(0);
						return;
					}
				}
				else
					if(leftItem instanceof String)
					{
						String text = (String) leftItem;
						if (GameUtils.containsPoint(
								2,
								GameConstants.screenHeight- (font.getLineHeight() << 2),
								font.getStringWidth(text),
								font.getLineHeight() << 2, x, y)) {
							listener.onExit(0);
							return;
						}
					}
		 }

		 if(rightVisible && rightItem!=null){

				if(rightItem instanceof ResourceImage){	
					ResourceImage image = (ResourceImage) rightItem;
					if (GameUtils.containsPoint(
							GameConstants.screenWidth- (image.getImage().getWidth() << 2),
							GameConstants.screenHeight- (image.getImage().getHeight() << 2),
							image.getImage().getWidth() << 2,
							image.getImage().getHeight() << 2, x, y)) {
						listener.onExit(1);
						return;
					}
				}
				else
					if(rightItem instanceof String)
					{
						String text = (String) rightItem;
						// The box doubles the text size and touches the right edge: width 30 and
						// line height 12 give x=screenWidth-60, y=screenHeight-24, 60 by 24.
						if (GameUtils.containsPoint(
								GameConstants.screenWidth- (font.getStringWidth(text) << 1),
								GameConstants.screenHeight- (font.getLineHeight() << 1),
								font.getStringWidth(text) << 1,
								font.getLineHeight() << 1, x, y)) {
							listener.onExit(1);
							return;
						}
					}
		 }

		 handlePointer(x, y);
	 
	 }
	 
	 protected abstract void handlePointer(int x, int y);
	 
	 public final void setListener(StateListener stateListener) {
			this.listener = stateListener;
	 }
}
