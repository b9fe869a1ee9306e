/*
 * Shows an end-of-run results list that slides in horizontally, with a medal bubble above it once
 * the slide ends. reset restarts the slide and, through layoutPanel, places the bubble and picks
 * its image. One of them must have run before any paint while the tracker is enabled, or
 * medalBubble is still null. Each paintContent call advances the slide one step, so the animation
 * follows the repaint rate. onExit and onChange only switch canvas state.
 */
package app.screens;

import com.garlevel.jetpack.GameCanvas;
import com.garlevel.jetpack.GameConstants;
import com.garlevel.jetpack.GameScreen;
import com.garlevel.jetpack.LoadingBar;
import com.garlevel.util.ResourceImage;

import app.game.HudItem;
import app.listener.StateListener;
import app.sprite.BitmapFont;
import game.obstacle.Bubble;

import javax.microedition.lcdui.Graphics;

public final class ResultPanel extends HudItem implements StateListener
{
	private String[][]		rows;
	private boolean			sliding						= true;

	private int				slideX;
	private int				slideTarget;

	private BitmapFont		font;
	private Bubble				medalBubble;
	private ResourceImage							medalImage;

	public int				topMargin					= GameConstants.screenHeight + 10;

	/**
	 * Close to a quarter of the height: 320 gives 320 - 160 - 80 = 80.
	 */
	private final int		baseY						= GameConstants.screenHeight - (GameConstants.screenHeight >> 1) - (GameConstants.screenHeight >> 2);


	public ResultPanel(BitmapFont font, String[][] rows, Object leftLabel, Object rightLabel)
	{
		super(leftLabel, rightLabel);
		this.font = font;
		this.rows = rows;

		setListener(this);
	}

	@Override
	public void onEnter(int state)
	{
	}

	public final void layoutPanel()
	{
		// The bubble's left edge centres a bronze-sized medal, and its top sits one medal height
		// above baseY.
		medalBubble = new Bubble(1, 1, (GameConstants.screenWidth >> 1) - (GameConstants.medalBronze.getImage().getWidth() >> 1), baseY - GameConstants.medalBronze.getImage().getHeight());
		medalImage = MedalGridScreen.imageFor(GameCanvas.getInstance().dialog.medalCode());
		medalBubble.initSprite();
	}

	public final void reset()
	{
		// Both positions move by screenWidth/8 per paint in opposite directions. With width 240
		// (step 30), rows are drawn at x 210, 180 and so on down to 30, then snap to the centre on
		// the eighth paint. A width of 250 needs nine steps.
		slideX = -GameConstants.screenWidth;
		slideTarget = GameConstants.screenWidth;
		sliding = true;
		topMargin = GameConstants.screenHeight + 10;
		layoutPanel();
	}

	@Override
	public void onExit(int action)
	{
		switch (action)
		{
		case 0:
			GameCanvas.getInstance().setState(18);
			break;
		case 1:
			// The level is incremented only when leaving from state 13, before switching to state
			// 19.
			if (GameCanvas.getInstance().getState() == 13)
				GameCanvas.getInstance().gameplay.getProgressTracker().incrementLevel();
			GameCanvas.getInstance().setState(19);
			break;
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
	public void onChange(int source)
	{
		switch (source)
		{
		case 0:
			GameCanvas.getInstance().setState(19);
			break;
		}
	}

	@Override
	protected void paintContent(Graphics g)
	{
		if (sliding)
		{
			slideX += (GameConstants.screenWidth >> 3);
			slideTarget -= (GameConstants.screenWidth >> 3);

			if (slideX >= 0)
			{
				sliding = false;
			}
		}


		if (GameCanvas.getInstance().gameplay.getProgressTracker().isEnabled() && !sliding)
		{
			medalBubble.draw(g,medalImage);
		}

		int y = baseY + font.getLineHeight();

		for (int i = 0; i < rows.length; i++)
		{
			String value = rows[i][0];

			// Row 2 puts the distance in front of its label, and the last row shows only the tap
			// count. With exactly three rows, the tap count replaces row 2 entirely.
			if (i == 2)
			{
				value = GameScreen.distanceTravelled + value;
			}

			if (i == rows.length - 1)
			{
				value = "" + LoadingBar.tapCount;
			}

			g.setColor(0xff0000);
			// Even rows use font colour 0 and odd rows colour 1.
			if ((i % 2) == 0)
			{
				font.setColor(0);
			}
			else
			{
				font.setColor(1);
			}

			// Rows of one or two strings slide in; longer rows are centred at once. Only column 0
			// is ever drawn.
			if (rows[i].length == 1)
			{
				if (sliding)
					font.drawString(g, value, slideTarget, y, Graphics.TOP | Graphics.HCENTER);
				else
					font.drawString(g, value, GameConstants.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
			}
			else if (rows[i].length == 2)
			{
				if (sliding)
					font.drawString(g, value, slideTarget, y, Graphics.TOP | Graphics.HCENTER);
				else
					font.drawString(g, value, GameConstants.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
			}
			else
			{
				font.drawString(g, value, GameConstants.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
			}

			// Rows are 1.5 lines apart, so a 16-pixel line gives 24.
			y += font.getLineHeight() + (font.getLineHeight() >> 1);

		}
		// Restores font colour 0 after the odd rows.
		font.setColor(0);
	}

}
