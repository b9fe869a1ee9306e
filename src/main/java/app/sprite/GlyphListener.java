package app.sprite;

/**
 *  A mechanism for receiving callbacks as glyphs in the text are drawn
 *
 */
public interface GlyphListener
{
    /**
     *  Callback that gives the user the ability to access and modify
     *  a glyph before it is drawn.
     *
     *  @param glyph     The glyph, before it is drawn
     */
    public void beforeGlyph(SpriteAnimator glyph);

    /**
     *  Callback that gives the user the ability to access a glyph
     *  after it is drawn. Used typically to reset a property
     *  changed in beforeGlyph.
     *
     *  @param glyph     The glyph, after it is drawn
     */
    public void afterGlyph(SpriteAnimator glyph);
}
