package app.sprite;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 *  BitmapFont<br>
 *
 */
public final class BitmapFont
{
    /**
     * When this is set, every measure and draw call uses the native font, and fontData stays null.
     */
    private Font font;

    /** cellular container used for font */
    SpriteSheet fontData;
    /** string of characters */
    public String charset = "";

    /** width of a space character */
    public int spaceWidth = 0;
    /**
     * Set only by the bitmap constructor. Native fonts report their height through getLineHeight
     * instead.
     */
    public int lineHeight = 0;

    // Inter letter spacing
    public static int letterSpacing = -1;

    // maximum number of lines handled when wrapping and drawing text
    static int maxLines = 140;

    /**
     * Starts at 0. It is applied at each draw call, not when setColor is called.
     */
    private int color;

    /**
     * Only stores the color. Graphics and the palette change on the next draw.
     */
    public final void setColor(int color)
    {
        this.color = color;
    }

    /**
     *  Font that draws its characters from a sprite sheet, one
     *  part per character of the charset.
     *
     *  @param bytes    the bytes representing the font
     *  @param charset  the characters represented in the font
     *  @param palette  unused
     */
    public BitmapFont(byte[] bytes, String charset, boolean palette)
    {
        fontData = new SpriteSheet();
        // Must run before the fields below, which read the loaded cell tables.
        fontData.load(bytes, true);

        this.charset = charset;
        // A space is half as wide as cell 0. For example, a 10 pixel cell gives a space of 5.
        this.spaceWidth = fontData.cellWidths[0] >> 1;
        // Lines are spaced by the tallest cell, whatever characters a line holds.
        this.lineHeight = fontData.maxCellHeight;
    }

    /**
     *  Font constructor that implements native font support.
     *
     *  @param font     the native font
     */
    public BitmapFont(Font font)
    {
        this.font = font;
    }


    /**
     *  Returns the height of the tallest character in the text.
     *  For empty text or a native font the line height is returned.<br>
     *
     *  @param  text     the text to be measured
     *  @return the height of the string, as drawn 
     *          with this font (in pixels)
     */
    
    public final int measureHeight(String text)
    {
        // Text that is only whitespace also gets the line height rather than 0, because of trim().
        if (text == null || text.trim().length() == 0 || font != null) 
        {
            return getLineHeight();
        }

        // Characters missing from the charset measure -1 and never raise the maximum, so text made
        // only of them gives 0.
        return TextUtil.maxHeight(this, text);
    }
    
    /**
     *  Returns the font line height in same units as drawing 
     *  in this font.<br>
     *
     *  @return the line height
     */
    public final int getLineHeight()
    {
        if (font != null)
        {
            return font.getHeight();
        }
        else
        {
            return lineHeight;
        }
    }

    /**
     *  Returns the height in pixels of the specified character in this font.
     *
     *  @param  chr    the character 
     *  @return the character height in pixels
     */
    public final int getCharHeight(char chr) 
    {
        if (font != null)
        {
            return font.getHeight();
        }
        return TextUtil.charHeight(this, chr);
    }

    /**
     *  Returns the width in pixels of the specified character in this font.
     *
     *  @param  chr    the character 
     *  @return the character width in pixels
     */
    public final int getCharWidth(char chr) 
    {
        if (font != null)
        {
            return font.charWidth(chr);
        }
        else
        {
            return TextUtil.charWidth(this, chr);
        }
    }

    /**
     *  Returns the width in pixels of the specified string in this font.
     *  The <code>String</code> argument cannot be null.
     *
     *  @param  s      the string to be measured
     *  @return the string width in pixels
     *  @throws NullPointerException in the case where <code>String</code> is null
     */
    public final int getStringWidth(String s) 
    {
        if (font != null)
        {
            return font.stringWidth(s);
        }
        // Widths are summed one character at a time, so letterSpacing is counted once per
        // character. Unknown characters add -1 each.
        int w = 0;
        for (int i = 0; i < s.length(); i++) 
        {
            w += getCharWidth(s.charAt(i));
        }
        return w;
    }

    /**
     *  Draws solid-colored text to a {@link Graphics} instance using the 
     *  specified {@link BitmapFont}.
     *
     *  @param g        the {@link Graphics} object to be used for rendering the
     *                  text
     *  @param text     the text to be drawn
     *  @param x        the x coordinate of the anchor point
     *  @param y        the y coordinate of the anchor point
     *  @param layout   the layout to be applied; The following are the
     *                  legal values for layout: HCENTER, LEFT, RIGHT,
     *                  BASELINE, TOP, BOTTOM
     *  @throws NullPointerException if text is null
     */
    public final void drawString(Graphics g, String text, int x, int y, int layout)
    {
        if (font != null)
        {
            // The color stays set on g after this call.
            g.setColor(color);
            g.drawString(text, x, y, layout);
        }
        else
        {
            // set the default color to draw the font with
            fontData.setPalette(color);

            TextUtil.drawString(this, g, text, x, y, layout);
        }
    }

    /**
     *  Utility that wraps a string of text into an array of strings based
     *  on the width provided
     *
     *  @param input    the text to be wrapped 
     *  @param width    the maximum line width in pixels
     *  @param layout   unused
     *  @return a text block; might be zero length string array
     */
    public final String[] wrap(String input, int width, int layout)
    {
        // layout is not passed on, so wrapping never depends on alignment.
        return TextUtil.wrapText(this, input, width);
    }

    /**
     *  Draws solid-colored text to a {@link Graphics} instance using the 
     *  specified {@link BitmapFont}. The strings will be drawn inside the 
     *  layout rectangle
     *
     *  @param g        the {@link Graphics} object to be used for rendering the
     *                  text
     *  @param lines    the lines of text to be drawn
     *  @param x        the x coordinate of the anchor point
     *  @param y        the y coordinate of the anchor point
     *  @param layout   the layout to be applied; The following are the
     *                  legal values for layout: HCENTER, LEFT, RIGHT,
     *                  BASELINE, TOP, BOTTOM
     *  @throws NullPointerException if text is null
     */
    public final void drawLines(Graphics g, String[] lines, int x, int y, int width, int height, int layout)
    {
        // The color must be in place before TextUtil draws, since TextUtil does not set it.
        if (font != null)
        {
            g.setColor(color);
        }
        else
        {
            fontData.setPalette(color);
        }

        TextUtil.drawLines(this, g, lines, x, y, width, height, layout);
    }

    /**
     *  Draws solid-colored text to a {@link Graphics} instance using the 
     *  specified {@link BitmapFont}. The text will be wrapped to fit the 
     *  provided layout rectangle; drawing always starts at x = 0.
     *
     *  @param g        the {@link Graphics} object to be used for rendering the
     *                  text
     *  @param str      the text to be drawn
     *  @param x        ignored
     *  @param y        the y coordinate of the anchor point
     *  @param width    the number of pixels that define the extent for text 
     *                  wrapping and layout purposes
     *  @param height   the number of pixels that define the extent for text
     *                  wrapping and layout purposes
     *  @param layout   the layout to be applied; The following are the
     *                  legal values for layout: HCENTER, LEFT, RIGHT,
     *                  BASELINE, TOP, BOTTOM
     *  @return the number of lines produced in wrapping 
     */
    public final int drawWrapped(Graphics g, String str, int x, int y, int width, int height, int layout)
    {
        if (font != null)
        {
            g.setColor(color);
        }
        else
        {
            fontData.setPalette(color);
        }

        // Alignment inside TextUtil is worked out from 0 across width, whatever x the caller
        // passed.
        x = 0;
        return TextUtil.drawWrapped(this, g, str, x, y, width, height, layout);
    }
}
