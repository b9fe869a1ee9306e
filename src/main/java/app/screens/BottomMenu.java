/*
 * Builds a three-tile scrolling background with an overlay on the middle tile and drives it
 * through a ScrollManager: construction activates the section and gets its view, paint draws it,
 * each update call scrolls it, and hide deactivates both view and model.
 */
package app.screens;

import com.garlevel.jetpack.GameConstants;

import app.scroll.ScrollManager;
import app.scroll.ScrollSection;
import app.scroll.ScrollTile;

import javax.microedition.lcdui.Graphics;

public final class BottomMenu
{
	private ScrollSection	menuModel;
	private ScrollManager			menuView;

	public BottomMenu()
	{
		if (menuModel != null)
		{
			if (!menuModel.isActive())
			{
				menuModel.activate();
			}
		}
		else
		{
			menuModel = new ScrollSection();
			ScrollTile[] tiles = new ScrollTile[3];
			tiles[0] = new ScrollTile(GameConstants.bgImages[0][0], 
					GameConstants.scrollOffsetX);
			tiles[1] = new ScrollTile(GameConstants.bgImages[0][1], 0);
			tiles[2] = new ScrollTile(GameConstants.bgImages[0][2], 0);
			
			tiles[0].resetBaseY(0);
			tiles[1].resetBaseY(0);
			
			// The overlay's top is groundY minus the overlay's height, so its bottom edge sits on
			// groundY; for example, groundY 200 and a 40-pixel-tall image give 160.
			tiles[1].setOverlayY(GameConstants.groundY - GameConstants.bgImages[0][3].getImage().getHeight());
			tiles[1].setOverlay(GameConstants.bgImages[0][3]);
			
			menuModel.setTiles(tiles);
			menuModel.activate();

		}
		// The view is taken only after the section has its tiles and is active.
		menuView = ScrollManager.getInstance(menuModel);
	}

	public final void paint(Graphics g)
	{
		menuView.draw(g);
		
	}

	public final void update()
	{
		// Each call scrolls by a fixed baseSpeed, so the scroll rate follows how often update
		// runs.
		menuView.scroll(GameConstants.baseSpeed);
	}

	public final void hide()
	{
		menuView.deactivate();
		menuModel.deactivate();
	}
}
