/*
 * Splits text into lines that each measure at most a given pixel width with the font, and hands
 * them out one at a time. The wrapping runs once, inside the first hasMoreElements call, which
 * stores the result in lines. nextElement reads lines at index and advances it, so hasMoreElements
 * must be called before the first nextElement, while lines is still null.
 */
package app.sprite;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Enumeration over strings representing paragraphs of text
 * arranged into lines where no line is bigger than the
 * provided width.
 * <code>
 * String text = "Where is my mind?";
 * LineEnumerator e = new LineEnumerator(font, text, 60);
 * while(e.hasMoreElements()) {
 *    System.out.println(e.nextElement());
 * }
 * </code>
 *
 */
public final class LineEnumerator implements Enumeration
{
    private BitmapFont font;
    private String text;
    private int width;

    private String[] lines;
    /**
     * Set once lines has been computed, so wrapping runs only on the first hasMoreElements call.
     */
    private boolean first = false;
    private int index;

    public LineEnumerator(BitmapFont font, String text, int width) 
    {
        this.font = font;
        this.text = text;
        this.width = width;
    }

    public boolean hasMoreElements() 
    {
        if (!first) 
        {
             first = true;
             lines = wrapLines(text, width);
        }

        if (index < lines.length) 
        {
            return true;
        } 
        else 
        {
            return false;
        }
    }


    public Object nextElement() 
    {
        return lines[index++];
    }
    
    private int measureWidth(String s) 
    {
        return font.getStringWidth(s);
    }

    public String[] wrapLines(String str, int lwidth) 
    {
        if (str == null) 
        {
            return new String[0];
        }
        if (lwidth <= 0) 
        {
            return new String[]{str};
        }
        // Text that fits is returned whole, newlines included, which is why TextUtil splits
        // returned lines on newline again.
        if (measureWidth(str) <= lwidth) 
        {
            return new String[]{str};
        }
        
        char[] fulltext = str.toCharArray();
        Vector lineBreak = new Vector();
        StringBuffer line = new StringBuffer();
        StringBuffer word = new StringBuffer();
        // Characters gather in word until a space moves word into line. With every glyph and space
        // measuring 5 px and lwidth 20, "ab cd ef" builds line "ab ". At 'd', 15 + 10 > 20, so
        // "ab" is emitted and "cd" is read again; the same happens at 'f', giving ["ab", "cd",
        // "ef"].
        for (int i = 0; i < fulltext.length; i++) 
        {
              word.append(fulltext[i]);
              
              if (fulltext[i] == ' ') 
              {
                  if (measureWidth(line.toString()) + measureWidth(word.toString()) > lwidth) 
                  {
                      lineBreak.addElement(line.toString());
                      line.delete(0, line.length());
                  }
                  line.append(word);
                  word.delete(0, word.length());
              } 
              else
              if (fulltext[i] == '\n') 
              {
                  line.append(word);
                  word.delete(0, word.length());
                  lineBreak.addElement(line.toString().trim());
                  line.delete(0, line.length());                    
              } 
              else 
              if (measureWidth(line.toString()) + measureWidth(word.toString()) > lwidth) 
              {
                  if (line.length() > 0) 
                  {
                      // Stepping i back by word's length lets the loop's i++ land on the word's
                      // first character, so the word restarts on the new line.
                      i -= word.length();
                      word.delete(0, word.length());
                      lineBreak.addElement(line.toString().trim());
                      line.delete(0, line.length());                    
                  } 
                  else 
                  {
                      // a single character wider than the line keeps a line of its own
                      if (word.length() > 1) 
                      {
                          // A word wider than the whole line is split: its last character is
                          // dropped and read again for the next line.
                          word.deleteCharAt(word.length() - 1);
                          i--;
                      }
                      line.append(word);
                      word.delete(0, word.length());
                      lineBreak.addElement(line.toString().trim());
                      line.delete(0, line.length());                    
                  }
              }
        }
        
        // Leftover characters measuring zero or less in total, such as a tail of '^', are dropped.
        if (measureWidth(word.toString()) > 0) 
        {
            if (measureWidth(line.toString()) + measureWidth(word.toString()) > lwidth) 
            {
                lineBreak.addElement(line.toString().trim());
                line.delete(0, line.length());
            }
            line.append(word);
        }
        
        if (line.length() > 0) 
        {
            lineBreak.addElement(line.toString().trim());
        }
        
        String s[] = new String[lineBreak.size()];
        int i = 0;
        Enumeration e = lineBreak.elements();
        while (e.hasMoreElements()) 
        {
            s[i] = (String)e.nextElement();
            i++;
        }
        return s;
    }
}
