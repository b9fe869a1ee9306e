/*
 * Draws a level intro card and, through a static helper, picks the gameplay background for the
 * current level. setupLevelMenu reads the progress tracker's level and writes both
 * gameplay.backgroundIndex and the two background sections. paintContent reads the same tracker to
 * label the card. The screen handles no input itself.
 */
package app.screens;

import com.garlevel.jetpack.GameCanvas;
import com.garlevel.jetpack.GameConstants;

import app.game.HudItem;

import javax.microedition.lcdui.Graphics;

public final class LevelIntroScreen extends HudItem
{
	/**
	 * Read once, when the class is initialised, from language item 46, so the GameCanvas instance
	 * and its language data must already exist by then.
	 */
	private static final String subtitle = (String) GameCanvas.getInstance().getLanguageData().getItems().elementAt(46);

	public LevelIntroScreen()
	{
		// Neither label is supplied, and both input handlers below are empty.
		super(null, null);
	}

	public static void setupLevelMenu()
	{
		// Levels 0-4 use section 0, 5-9 use section 1 and 10-14 use section 2. From 15 up the
		// index cycles with level % 3, so level 17 gives 2 and level 18 gives 0. Both background
		// slots always get the same section.
		if (GameCanvas.getInstance().gameplay.getProgressTracker().getLevel() < 15)
		{
			if (GameCanvas.getInstance().gameplay.getProgressTracker().getLevel() < 5)
			{
				GameCanvas.getInstance().gameplay.backgroundIndex = 0;
				GameCanvas.getInstance().gameplay.background.setSecond(GameCanvas.getInstance().gameplay.selectSection(0));
				GameCanvas.getInstance().gameplay.background.setFirst(GameCanvas.getInstance().gameplay.selectSection(GameCanvas.getInstance().gameplay.backgroundIndex));
			}
			else if (GameCanvas.getInstance().gameplay.getProgressTracker().getLevel() < 10)
			{
				GameCanvas.getInstance().gameplay.backgroundIndex = 1;
				GameCanvas.getInstance().gameplay.background.setSecond(GameCanvas.getInstance().gameplay.selectSection(1));
				GameCanvas.getInstance().gameplay.background.setFirst(GameCanvas.getInstance().gameplay.selectSection(GameCanvas.getInstance().gameplay.backgroundIndex));
			}
			else if (GameCanvas.getInstance().gameplay.getProgressTracker().getLevel() < 15)
			{
				GameCanvas.getInstance().gameplay.backgroundIndex = 2;
				GameCanvas.getInstance().gameplay.background.setSecond(GameCanvas.getInstance().gameplay.selectSection(2));
				GameCanvas.getInstance().gameplay.background.setFirst(GameCanvas.getInstance().gameplay.selectSection(GameCanvas.getInstance().gameplay.backgroundIndex));
			}
		}
		else
		{
			GameCanvas.getInstance().gameplay.backgroundIndex = GameCanvas.getInstance().gameplay.getProgressTracker().getLevel() % 3;
			GameCanvas.getInstance().gameplay.background.setFirst(GameCanvas.getInstance().gameplay.selectSection(GameCanvas.getInstance().gameplay.backgroundIndex));
			GameCanvas.getInstance().gameplay.background.setSecond(GameCanvas.getInstance().gameplay.selectSection(GameCanvas.getInstance().gameplay.backgroundIndex));

		}

	}

	@Override
	protected void handleKey(int code, int event)
	{
	}

	@Override
	protected void handlePointer(int x, int y)
	{
	}

	@Override
	protected void paintContent(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
		// The band sits 15% of the height above the bottom edge. On a 320-pixel screen y is 48, so
		// the lines are at 272 and 274 and the text's bottom edge is at 270.
		int y = GameConstants.screenHeight * 15 / 100;
		g.setColor(0xffff00);
		g.drawLine(0, GameConstants.screenHeight - y, GameConstants.screenWidth, GameConstants.screenHeight - y);
		g.drawLine(0, GameConstants.screenHeight - y + 2, GameConstants.screenWidth, GameConstants.screenHeight - y + 2);

		// The tracker's level is 0-based, so level 0 is shown as 1. When the tracker is disabled
		// only the subtitle is drawn, with the same two-space lead.
		if (GameCanvas.getInstance().gameplay.getProgressTracker().isEnabled())
		{
			GameConstants.bodyFont.drawString(g, (String) GameCanvas.getInstance().getLanguageData().getItems().elementAt(47) + (GameCanvas.getInstance().gameplay.getProgressTracker().getLevel() + 1) + "  " + subtitle, 2, GameConstants.screenHeight - y - 2, Graphics.LEFT | Graphics.BOTTOM);
		}
		else
		{
			GameConstants.bodyFont.drawString(g, "  " + subtitle, 2, GameConstants.screenHeight - y - 2, Graphics.LEFT | Graphics.BOTTOM);

		}
	}
}
