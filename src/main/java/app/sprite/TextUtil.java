/*
 * Measures and draws bitmap-font text, reading glyph cells from part set 0 of the font's
 * SpriteSheet, where a character's position in the font's charset is its part index. wrapText and
 * drawWrapped get lines from LineEnumerator and split any that still hold newlines. drawLines and
 * drawWrapped then place each line inside a width-by-height box according to the Graphics anchor
 * flags. The static lineWidths buffer is shared by both drawing methods and overwritten on each
 * call, and every line buffer holds at most BitmapFont.maxLines entries. The characters '^' and
 * '\n' measure zero width, and a space measures spaceWidth.
 */
package app.sprite;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 *  Measuring and drawing helpers for {@link BitmapFont}.<br>
 *  <I><b>INTERNAL USE</b></I> 
 *
 */
final class TextUtil
{
    /**
     * Holds the pixel width of each line for the current drawLines or drawWrapped call; its size
     * caps the number of lines those methods can lay out.
     */
    private static int[] lineWidths = new int[BitmapFont.maxLines];

    /**
     *  Returns the height of the tallest character in the text.
     *
     *  @param font     the font used for measuring
     *  @param text     the text to be measured
     *  @return the largest character height in pixels
     */
    static int maxHeight(BitmapFont font, String text) 
    {
        // Starting at zero means characters missing from the charset, which measure -1, never
        // lower the result, and text without any known character yields 0.
        int max = 0;
        for (int i = 0; i < text.length(); i++) 
        {
              if (font.getCharHeight(text.charAt(i)) > max) 
              {
                  max = font.getCharHeight(text.charAt(i));
              }
        }
        return max;
    }

    static int charHeight(BitmapFont font, char chr) 
    {
        // '^' takes no space, and a space reports spaceWidth here as its height.
        if (chr == '^') return 0; 
        if (chr == ' ') return font.spaceWidth;



        // The character's charset position is its part number in set 0; partCells maps it to the
        // cell whose size is read.
        int index = font.charset.indexOf(chr);
        if (index >= 0) 
        {
            if (index < font.fontData.partCounts[0]) 
            {
                 int cell = font.fontData.partCells[0][index];
                 return font.fontData.cellHeights[cell];
            }
        }

        // -1 marks a character the font cannot draw.
        return -1;
    }

    static int charWidth(BitmapFont font, char chr) 
    {
        if (chr == '^') return 0;
        if (chr == '\n') return 0;
        if (chr == ' ') return font.spaceWidth;

        int index = font.charset.indexOf(chr);
        if (index >= 0) 
        {
            if (index < font.fontData.partCounts[0]) 
            {
                 int cell = font.fontData.partCells[0][index];
                 // letterSpacing is added to every glyph width, so with its initial value of -1,
                 // neighbouring glyphs sit one pixel closer than their cell widths.
                 return font.fontData.cellWidths[cell] + BitmapFont.letterSpacing;
            }
        }

        return -1;
    }

    static void drawString(BitmapFont font, Graphics g, String text, int x, int y, int layout) 
    {
        // 2*v centering not supported, use baseline instead
        if ((layout&Graphics.VCENTER) != 0) 
        {
            // VCENTER is rejected outright; callers must use BASELINE for vertical centring.
            throw new RuntimeException("Please use 'BASELINE' instead of 'VCENTER'");
        }

        // horizontal alignment
        if ((layout&Graphics.RIGHT) != 0) 
        {
            x -= font.getStringWidth(text);
        }
        if ((layout&Graphics.HCENTER) != 0) 
        {
            x -= (font.getStringWidth(text)>>1);
        }

        // vertical alignment
        if ((layout&Graphics.BASELINE) != 0) 
        {
            // BASELINE is treated as the middle of the line: with lineHeight 12 and y 100, the
            // glyph tops are drawn at y 94.
            y -= (font.lineHeight>>1);
        }
        if ((layout&Graphics.BOTTOM) != 0) 
        {
            y -= font.lineHeight;
        }

        // Spaces only advance x; characters not found in the charset, or beyond part set 0, are
        // skipped without advancing.
        for (int i = 0; i < text.length(); i++) 
        {
              // special case for space, which is blank but takes up space
              if (text.charAt(i) == ' ')
              {
                  x += font.spaceWidth;
              } 

              else 
              {
                    int index = font.charset.indexOf(text.charAt(i));

                    if (index >= 0) 
                    {
                      if (index < font.fontData.partCounts[0]) 
                      {
                          font.fontData.drawPart(g, 0, index, x, y, 0);
                          // shift x by character width
                          x += font.getCharWidth(text.charAt(i));
                      }
                    }
    
              }
        } // end text loop
    } 

    /**
     * Splits a string into substrings where ever the pattern occurs
     *
     * @param source String to be sliced
     * @param pattern String to be used for slicing
     * @return String[] array of split strings
     */
    private static String[] split(String source, String pattern) 
    {
        // Interior and leading empty pieces are kept but a trailing one is dropped: "a\n\nb" gives
        // ["a", "", "b"] and "a\n" gives ["a"].
        Vector v = new Vector();
        int index = source.indexOf(pattern);
        while (index != -1) 
        {
            v.addElement(source.substring(0, index));
            source = source.substring(index + pattern.length(),source.length());
            index = source.indexOf(pattern);
        }
          
        if (source.length() > 0) 
        {
            v.addElement(source);
        }
          
        String[] splitString = new String[v.size()];

        for (int i = 0; i < splitString.length; i++) 
        {
            splitString[i] = v.elementAt(i).toString();
        }
        return splitString;
    }

    static String[] wrapText(BitmapFont font, String text, int width) 
    {
        char[][] lines = new char[BitmapFont.maxLines][];
        int lineCount = 0;
        LineEnumerator le = new LineEnumerator(font, text, width);
        
        while (le.hasMoreElements()) 
        {
            String s = le.nextElement().toString();
            // A returned line still holds newlines only when LineEnumerator returned the text
            // whole, because it fit or the width was not positive; splitting here turns each
            // newline into a line break.
            if (s.indexOf("\n") != -1) 
            {
                // Need to handle a forced break
                String[] sublines = split(s, "\n");
                for (int i = 0; i < sublines.length; i++) 
                {
                      String subline = sublines[i];
                      // More than BitmapFont.maxLines lines overflow this array and throw
                      // ArrayIndexOutOfBoundsException, which this method does not catch.
                      lines[lineCount++] = subline.toCharArray();
                }
            } 
            else 
            {
                lines[lineCount++] = s.toCharArray();
            }
        }

        String[] result = new String[lineCount]; 
        for (int i = 0; i < result.length; i++) 
        {
            result[i] = new String(lines[i]);
        }
        return result;
    }

    static void drawLines( BitmapFont font, 
                           Graphics g, 
                           String[] lines, 
                           int x, 
                           int y, 
                           int width, 
                           int height, 
                           int layout) 
    {
        try 
        {
            // 2*v centering not supported, use baseline instead
            if ((layout&Graphics.VCENTER) != 0) 
            {
                // Thrown inside the try, so it is caught below and the call just prints a stack
                // trace and draws nothing.
                throw new RuntimeException("Please use 'BASELINE' instead of 'VCENTER'"); 
            }

            char[][] fragments = new char[BitmapFont.maxLines][];
            int lineCount = 0;
            for (int i = 0; i < lines.length; i++) 
            {
                fragments[lineCount] = lines[i].toCharArray();
                lineWidths[lineCount++] = font.getStringWidth(lines[i]);
            }

            int tx = x;     // tracking x
            int ty = y;
             
            if ((layout&Graphics.BASELINE) != 0) 
            {
                // BASELINE centres the block vertically in height: with height 60, three lines and
                // lineHeight 12, ty moves down by (60 - 36) >> 1 = 12; BOTTOM moves it by the full
                // 24.
                ty += ((height - (lineCount * font.lineHeight))>>1);
            }
            if ((layout&Graphics.BOTTOM) != 0) 
            {
                ty += ((height - (lineCount * font.lineHeight)));
            }

            // Per line logic
            for (int j = 0; j < lineCount; j++) 
            {
                tx = x;
                // Per character logic on this line
                if ((layout&Graphics.RIGHT) != 0) 
                {
                    // RIGHT ends each line at x + width, and HCENTER splits the leftover space in
                    // half, using the width measured for that line.
                    tx += (width - lineWidths[j]);
                }
                if ((layout&Graphics.HCENTER) != 0) 
                {
                    tx += ((width - lineWidths[j])>>1);
                }

                for (int i = 0; i < fragments[j].length; i++) 
                {
                    int idx;
                    
                    // Special case : handle a space
                    if (fragments[j][i] == ' ')
                    {    
                        tx += font.spaceWidth;
                        continue;
                    }

                    // an unknown character stops all drawing
                    if (((idx = font.charset.indexOf(fragments[j][i])) < 0 || idx >= font.fontData.partCounts[0]) && fragments[j][i] != '^') 
                    {
                        return;
                    }

                    // '^' is never drawn and advances x by its width, which is zero for the bitmap
                    // font.
                    if (fragments[j][i] != '^') 
                    {
                        font.fontData.drawPart(g, 0, idx, tx, ty, 0);
                    }
                    tx += font.getCharWidth(fragments[j][i]);
                }

                ty += font.lineHeight;
            }
        } 
        catch(Exception en) 
        {
            // Any exception, including the VCENTER one or running past maxLines lines, ends
            // drawing here after printing its stack trace.
            en.printStackTrace();
        }
    }

    static int drawWrapped(BitmapFont font, Graphics g, String text, int x, int y, int width, int height, int layout) 
    {
        try 
        {
            // 2*v centering not supported, use baseline instead
            if ((layout&Graphics.VCENTER) != 0) 
            {
                throw new RuntimeException("Please use 'BASELINE' instead of 'VCENTER'");
            }

            char[][] lines = new char[BitmapFont.maxLines][];
            int lineCount = 0;
            // Wrapping here repeats wrapText's steps but also records each line's width for the
            // alignment below.
            LineEnumerator le = new LineEnumerator(font, text, width);
            while (le.hasMoreElements()) 
            {
                String s = le.nextElement().toString();
                if (s.indexOf("\n") != -1) 
                {
                    // Need to handle a forced break
                    String[] sublines = split(s, "\n");
                    for (int i = 0; i < sublines.length; i++) 
                    {
                        String subline = sublines[i];
                        lines[lineCount] = subline.toCharArray();
                        lineWidths[lineCount++] = font.getStringWidth(subline);
                    }
                } 
                else 
                {
                    lines[lineCount] = s.toCharArray();
                    lineWidths[lineCount++] = font.getStringWidth(s);
                }
            }

            int tx = x;     // tracking x
            int ty = y;
             
            if ((layout&Graphics.BASELINE) != 0) 
            {
                ty += ((height - (lineCount * font.lineHeight))>>1);
            }
            if ((layout&Graphics.BOTTOM) != 0) 
            {
                ty += ((height - (lineCount * font.lineHeight)));
            }

            // Per line logic
            for (int j = 0; j < lineCount; j++) 
            {
                tx = x;

                // Per character logic on this line
                if ((layout&Graphics.RIGHT) != 0) 
                {
                    tx += (width - lineWidths[j]);
                }
                if ((layout&Graphics.HCENTER) != 0) 
                {
                    tx += ((width - lineWidths[j])>>1);
                }
                
                for (int i = 0; i < lines[j].length; i++) 
                {
                    int idx;

                    // Special case : handle a space
                    if (lines[j][i] == ' ')
                    {    
                        tx += font.spaceWidth;
                        continue;
                    }

                    // an unknown character stops all drawing
                    if (((idx = font.charset.indexOf(lines[j][i])) < 0 || idx >= font.fontData.partCounts[0]) && lines[j][i] != '^') 
                    {
                        // The returned count covers all wrapped lines, even though drawing stopped
                        // early.
                        return lineCount;
                    }

                    if (lines[j][i] != '^') 
                    {
                        font.fontData.drawPart(g, 0, idx, tx, ty, 0);
                    }
                    tx += font.getCharWidth(lines[j][i]);
                }

                ty += font.lineHeight;
            }

            return lineCount;
        } 
        catch(Exception en) 
        {
            en.printStackTrace();
            // -1 tells the caller the text was not laid out, as after a VCENTER layout or more
            // than maxLines lines.
            return -1;
        }
    }
}
