package app.sprite;

/**
 * Represents a set of glyphs, one animator per sequence
 * of the given sprite sheet.
 *
 */
public final class GlyphSet
{
    private SpriteAnimator[] glyphs;

    /**
     * Constructor 
     *
     * @param animation sprite sheet whose sequences become the glyphs
     */
    public GlyphSet(SpriteSheet animation)
    {
        glyphs = new SpriteAnimator[animation.getSequenceCount()];
        for (int i = 0; i < glyphs.length; i++) 
        {
            glyphs[i] = new SpriteAnimator(animation, i);
        }
    }

    /**
     * Returns a text glyph from the set specified zero-based index
     *
     * @param index of this glyph
     *
     * @return a single glyph
     */
    public final SpriteAnimator getGlyph(int index)
    {
        return glyphs[index];
    }
}
