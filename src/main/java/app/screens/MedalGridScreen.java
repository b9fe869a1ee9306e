/*
 * Shows a paged grid of level boxes, three per row and nine per page, each with a lock or its
 * earned medal, and starts the chosen unlocked level. The unlock count and a string of one medal
 * character per level are loaded from record storage by loadState and saved by setMedal.
 * paintContent and handlePointer each rebuild the same layout, so their geometry must stay in
 * step. Fire, slot taps and onExit action 1 all go through confirm, which hands the tracker a
 * 0-based level and switches canvas state.
 */
package app.screens;

import com.garlevel.jetpack.GameCanvas;
import com.garlevel.jetpack.GameConstants;
import com.garlevel.jetpack.LoadingBar;
import com.garlevel.util.GameUtils;
import com.garlevel.util.ResourceImage;

import app.game.HudItem;
import app.listener.StateListener;
import app.sprite.BitmapFont;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MedalGridScreen extends HudItem implements StateListener
{
	private BitmapFont		font;
	private int				slotCount;
	private int				gridTop;
	private int				page						= 0;
	/**
	 * With 31 slots and 9 per page, pageCount is 3 and page runs from 0 to 3 inclusive. Page 3
	 * holds slots 27-30.
	 */
	private int				pageCount;
	private int				slotsPerPage;
	/**
	 * 0-based index of the highlighted slot; slot i is labelled i+1.
	 */
	private int				selected					= 0;
	/**
	 * Static, so it is shared by every instance. It starts at 1 so slot 0 is always playable, and
	 * every slot below it is unlocked.
	 */
	private static int				unlockedCount				= 1;
	private String			title;
	/**
	 * Character i is slot i's medal: '1' is bronze, '2' silver and '3' gold, and any other
	 * character draws the unlock image.
	 */
	private StringBuffer medalCodes = new StringBuffer(); 
	
	
	private static int maxLevel = 5;
	private static int gridStartY;
	
	
	private int				cellHeight;

	public MedalGridScreen(String leftLabel, String rightLabel, String title)
	{
		super(leftLabel, rightLabel);
		font = GameConstants.bodyFont;
		slotCount = 31;
		slotsPerPage = 9;
		pageCount = slotCount / slotsPerPage;
		this.title = title;
		// A cell is 4.5 box heights: a 40-pixel box gives 160 + 20 = 180. On a 320-pixel screen
		// gridStartY is then 160 - 90 = 70.
		cellHeight =(GameConstants.levelBox.getImage().getHeight()<< 2) + (GameConstants.levelBox.getImage().getHeight() >> 1);
		gridStartY =  (GameConstants.screenHeight >> 1) - (cellHeight >> 1);
		setListener(this);
	}

	public final void setMedal(int level)
	{
		// level is a 1-based level number whose medal sits at index level-1. Finishing the highest
		// unlocked level unlocks the next one and saves the new count.
		if (level == unlockedCount)
		{
			unlockedCount = level + 1;
			
			GameUtils.saveRecord("challange", ("" + unlockedCount).getBytes());
			
		
		}
		if (level <= unlockedCount)
		{
			// insert then deleteCharAt replaces index level-1, because the old character has
			// shifted to index level. The append grows the buffer by one. Trace from "0" with
			// unlockedCount 1 and setMedal(1) earning '2': the count becomes 2 and the buffer goes
			// "20", "2", "20". level must be at least 1 and no larger than the buffer length.
			medalCodes.insert(level-1, medalCode());
			medalCodes.deleteCharAt(level);
			medalCodes.append('0');
			
			GameUtils.saveRecord("medaltype", medalCodes.toString().getBytes());
			// Highlights the slot after the one just medalled.
			selected = level;
		}
	}

	public final char medalCode()
	{
		// Level 3 with 150 taps gives 150*100/200 = 75, so gold. With 110 taps it gives 55, so
		// silver.
		if(percent(GameCanvas.getInstance().gameplay.getProgressTracker().getLevel(), LoadingBar.tapCount) > 70)
			return '3';
		else if(percent(GameCanvas.getInstance().gameplay.getProgressTracker().getLevel(), LoadingBar.tapCount) > 50)
			return '2';
		else
			return '1';
			
	}
	
	// tap count as a percentage of the level's threshold
	private static int percent(int level, int tapCount)
	{
		// The threshold is 20 taps for level 0, 200 for any other level below 10 (negatives
		// included) and 300 from 10 up. Integer division truncates, and the result can exceed 100.
		int percentCheck = 20;
		if(level == 0)
		{
			percentCheck = 20;
		}
		else
			if(level <10)
		{
				percentCheck = 200;
		}
		else
			if(level >=10 )
		{
				percentCheck = 300;
		}
		return (tapCount *100 / percentCheck);

	
		
	}

	public final void loadState()
	{
		GameConstants.lock.loadByType();
		GameConstants.unlock.loadByType();
		GameConstants.selection.loadByType();
		GameConstants.levelBox.loadByType();
		GameConstants.medalBronze.loadByType();
		GameConstants.medalGold.loadByType();
		GameConstants.medalSilver.loadByType();
		GameConstants.arrow.loadByType();

		// How far the screen height is from 320, as a percent: 400 gives 25 and 240 gives -25.
		// maxLevel is static and is recomputed from its own previous value on each call.
		int percent = (100 * (GameConstants.screenHeight - 320)) / 320;
		
		maxLevel = GameUtils.applyPercent(maxLevel,percent);
		
		byte[] unlockedLevels = GameUtils.loadRecord("challange");
		if (unlockedLevels != null)
		{
			// parseInt throws NumberFormatException if the stored bytes are not a decimal number.
			unlockedCount = Integer.parseInt(new String(unlockedLevels));
		}
		
		unlockedLevels = GameUtils.loadRecord("medaltype");
		if (unlockedLevels != null)
		{
			// With no saved record, one '0' is appended so slot 0 has a code to read.
			medalCodes = new StringBuffer(new String(unlockedLevels));
		}else
			medalCodes.append('0');
			
	}
	
	public static void releaseImages()
	{
		GameConstants.lock.unload();
		GameConstants.unlock.unload();
		GameConstants.selection.unload();
		GameConstants.arrow.unload();
		GameConstants.levelBox.unload();
		GameConstants.medalBronze.unload();
		GameConstants.medalGold.unload();
		GameConstants.medalSilver.unload();
	}

	@Override
	protected void paintContent(Graphics g)
	{
		gridTop = gridStartY;
		g.setColor(0xffff00);

		g.drawLine(0, gridTop, GameConstants.screenWidth, gridTop);
		g.drawLine(0, gridTop + cellHeight, GameConstants.screenWidth, gridTop + cellHeight);

		// With a 180 cell, a 20-pixel title line and a 40-pixel box, the gap is (180-20-15-120)/2
		// = 12 pixels between rows.
		int gapY = (cellHeight - GameConstants.titleFont.getLineHeight() - 15 -
				3* GameConstants.levelBox.getImage().getHeight())/2;

		// Three boxes with 10-pixel gaps between them, centred horizontally.
		int gridWidth = (3 * GameConstants.levelBox.getImage().getWidth()) +  (10 << 1);
		int baseX = ((GameConstants.screenWidth - gridWidth) >> 1);
		int x = baseX;
		int count = 0;
		int firstLevel = (page * slotsPerPage);
		int last = firstLevel + slotsPerPage;
		if (last > slotCount)
		{
			last = slotCount;
		}
		 



		// Clamping here keeps selected on the visible page after keys or taps have changed page.
		if (selected < firstLevel)
			selected = firstLevel;
		if (selected >= last)
			selected = last - 1;

		if (page <= pageCount)
		{
			gridTop += 5;

			if (last < slotCount)
			{
				// The right arrow is centred in the right margin and is shown only when slots
				// follow this page.
				g.drawImage(GameConstants.arrow.getImage(), (GameConstants.screenWidth - baseX) + (baseX - GameConstants.arrow.getImage().getWidth() >> 1), gridStartY + (cellHeight - GameConstants.arrow.getImage().getHeight() >> 1), 0);
			}

			if (page > 0)
			{
				g.drawRegion(GameConstants.arrow.getImage(), 0, 0, GameConstants.arrow.getImage().getWidth(), GameConstants.arrow.getImage().getHeight(), Sprite.TRANS_MIRROR, (baseX - GameConstants.arrow.getImage().getWidth()) >> 1, gridStartY + (cellHeight - GameConstants.arrow.getImage().getHeight() >> 1), 0);

			}
			GameConstants.titleFont.setColor(1);
			GameConstants.titleFont.drawString(g, title, GameConstants.screenWidth >> 1, gridTop, Graphics.TOP | Graphics.HCENTER);
			// Together with the earlier 5, this adds 10 plus the title line height, the same
			// offset handlePointer adds before hit-testing rows.
			gridTop += 5 + GameConstants.titleFont.getLineHeight();
			for (int i = firstLevel; i < last; i++)
			{
				char medalCode;
				if (i < unlockedCount)
				{
					g.drawImage(GameConstants.levelBox.getImage(), x, gridTop, Graphics.TOP | Graphics.LEFT);
					// Only slots below unlockedCount read medalCodes, so its length must be at
					// least unlockedCount.
					if(medalCodes!= null)
						medalCode = medalCodes.charAt(i);
					else
						medalCode = '0';
					
					// The medal is centred using the bronze image's width whichever medal is
					// drawn, and it is bottom-aligned in the box.
					g.drawImage(imageFor(medalCode).getImage(), x+ (GameConstants.levelBox.getImage().getWidth() >> 1) -(GameConstants.medalBronze.getImage().getWidth() >> 1) , gridTop + (GameConstants.levelBox.getImage().getHeight() - GameConstants.medalBronze.getImage().getHeight()), Graphics.TOP | Graphics.LEFT);
					
					font.setColor(0);
					font.drawString(g, "" + (i+1), x+(font.getCharWidth('1')>>1) , gridTop + (font.getCharHeight('1')>>2), Graphics.TOP | Graphics.LEFT);

				}
				else
				{
					g.drawImage(GameConstants.levelBox.getImage(), x, gridTop, Graphics.TOP | Graphics.LEFT);
					g.drawImage(GameConstants.lock.getImage(), x + (GameConstants.levelBox.getImage().getWidth() >> 1) - (GameConstants.lock.getImage().getWidth() >> 1), gridTop + (GameConstants.levelBox.getImage().getHeight() >> 1) - (GameConstants.lock.getImage().getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
					font.setColor(1);
					font.drawString(g, "" + (i+1), x+(font.getCharWidth('1')>>1) , gridTop + (font.getCharHeight('1')>>2), Graphics.TOP | Graphics.LEFT);

				}


				if (i == selected)
				{
					// The selection frame is centred on the box by half the size difference on
					// each axis.
					g.drawImage(GameConstants.selection.getImage(), x - (((GameConstants.selection.getImage().getWidth() - GameConstants.levelBox.getImage().getWidth()) >> 1) ), gridTop - (((GameConstants.selection.getImage().getHeight() - GameConstants.levelBox.getImage().getHeight()) >> 1)), Graphics.TOP | Graphics.LEFT);

				}

				// After every third box, x returns to baseX and the row moves down by the box
				// height plus gapY.
				x += GameConstants.levelBox.getImage().getWidth() + 10;
				count++;
				if (count % 3 == 0)
				{
					gridTop += GameConstants.levelBox.getImage().getHeight()+ gapY;
				}

				if (count % 3 == 0)
				{

					x = baseX;
				}

			}
		}

		

		

		
	}
	public static ResourceImage imageFor(char medalCode)
	{
		ResourceImage medalColor ;
		
		switch(medalCode)
		{
		case '1':
			medalColor = GameConstants.medalBronze;
			break;
		case '2':
			medalColor = GameConstants.medalSilver;
			break;
		case '3':
			medalColor = GameConstants.medalGold;
			break;
		default:
			medalColor = GameConstants.unlock;
			break;
			
		}
		return medalColor;
	}

	@Override
	protected void handlePointer(int x, int y)
	{
		// Recomputes paint's layout for hit-testing. start and end are taken from the page before
		// any arrow check, so a tap that turns the page still tests the old page's slots.
		gridTop = gridStartY;
		int start = page * slotsPerPage;
		int end = start + slotsPerPage;
		if (end > slotCount)
		{
			end = slotCount;
		}

		gridTop += 10;
		gridTop += GameConstants.titleFont.getLineHeight();
		int gapY = (cellHeight - GameConstants.titleFont.getLineHeight() - 15 -
				3* GameConstants.levelBox.getImage().getHeight())/2;

		int gridWidth = (3 * GameConstants.levelBox.getImage().getWidth()) + (10 << 1);
		int baseX = ((GameConstants.screenWidth - gridWidth) >> 1);
		int px = baseX;
		int count = 0;
		if (end < slotCount)
		{
			// The hit area is twice the arrow's width and height, starting at its drawn x and
			// raised by half its height.
			if (GameUtils.containsPoint((GameConstants.screenWidth - baseX) + (baseX - GameConstants.arrow.getImage().getWidth() >> 1), 
					gridStartY + (cellHeight - GameConstants.arrow.getImage().getHeight() >> 1) - (GameConstants.arrow.getImage().getHeight() >> 1),
					GameConstants.arrow.getImage().getWidth() << 1,
					GameConstants.arrow.getImage().getHeight() << 1, x, y))
			{
				page++;
			}

		}

		if (page > 0)
		{
			// The left hit area starts one arrow width left of the drawn arrow, so it covers that
			// extra width plus the arrow.
			if ( GameUtils.containsPoint((baseX - GameConstants.arrow.getImage().getWidth() >> 1) - GameConstants.arrow.getImage().getWidth(),
					gridStartY + (cellHeight - GameConstants.arrow.getImage().getHeight() >> 1) - (GameConstants.arrow.getImage().getHeight() >> 1),
					GameConstants.arrow.getImage().getWidth() << 1,
					GameConstants.arrow.getImage().getHeight() << 1, x, y))
			{
				page--;
			}

		}

		for (int i = start; i < end; i++)
		{
			if (GameUtils.containsPoint(px, gridTop, GameConstants.levelBox.getImage().getWidth(), GameConstants.levelBox.getImage().getHeight(), x, y))
			{
				// A tap on a slot selects it and confirms at once; confirm ignores locked slots.
				selected = i;
				confirm();
				break;
			}
			px += GameConstants.levelBox.getImage().getWidth() + 10;
			count++;
			if (count % 3 == 0)
			{
				gridTop += GameConstants.levelBox.getImage().getHeight() + gapY;
			}

			if (count % 3 == 0)
			{
				px = baseX;
			}
		}
	}

	@Override
	protected void handleKey(int code, int event)
	{
		// x holds the overall row (selected/3) and y the column (selected%3). Page p spans rows
		// p*3 to p*3+2.
		int x = selected / 3;
		int y = selected % 3;

		if (GameUtils.isRightKey(code, event))
		{
			// Right moves one row back while x is past the page's first row: on page 1, selected
			// 13 (x 4, y 1) becomes 10.
			if (x > (((page - 1) * 3) + 3) && x < ((page * 3) + 3))
				x--;

			selected = (x * 3) + y;
		}
		else if (GameUtils.isLeftKey(code, event))
		{
			// Left moves one row on while x is before the page's last row: on page 1, selected 10
			// becomes 13.
			if (x < (((page * 3) + 3 - 1)) && x > (((page - 1) * 3) + 3 - 1))
				x++;

			selected = (x * 3) + y;

		}
		else if (GameUtils.isUpKey(code, event))
		{

			// Up steps y back. From column 0 it moves to the previous page's last row at column 2,
			// so on page 1 selected 12 becomes 8. On page 0 it lands on slot 0 instead.
			if (y > -1)
				y--;

			if (y == -1)
			{
				page--;
				y = 2;
				x = (page * 3) + 3 - 1;
			}

			if (page == -1)
			{
				page = 0;
				y = 0;
				x = 0;
			}
			selected = (x * 3) + y;
		}
		else if (GameUtils.isDownKey(code, event))
		{

			// Down steps y on. From column 2 it opens the next page at its first slot, so on page
			// 0 selected 2 becomes 9. Past the last page it stays on page pageCount at slot 27.
			if (y < 3)
				y++;

			if (y == 3)
			{
				page++;
				y = 0;
				x = (page * 3);
			}

			if (page == pageCount + 1)
			{
				page = pageCount;
				y = 0;
				x = (page * 3);
			}
			selected = (x * 3) + y;
		}
		else if (GameUtils.isFireKey(code, event))
		{
			confirm();
		}
	}

	@Override
	public void onEnter(int sourceState)
	{
	}

	@Override
	public void onExit(int action)
	{
		// Action 0 switches the canvas to state 5; action 1 behaves like the fire key.
		if (action == 0)
		{
			GameCanvas.getInstance().setState(5);
		}
		else if (action == 1)
		{
			confirm();
		}
	}

	private void confirm()
	{
		// Locked slots are ignored. The tracker receives the 0-based slot index, which
		// LevelIntroScreen shows as index+1.
		if (selected < unlockedCount)
		{
			GameCanvas.getInstance().gameplay.getProgressTracker().setLevel(selected);
			GameCanvas.getInstance().setState(19);
		}
	}

	@Override
	public void onChange(int state)
	{
	}
}
