/*
 * Plays one sequence of a SpriteSheet. Each render call draws the current step and then counts
 * toward that step's duration. The sheet's sequence tables are read directly. An optional listener
 * hears each advance and each pass over the sequence end.
 */
package app.sprite;

import javax.microedition.lcdui.Graphics;

public final class SpriteAnimator
{
        private int frameTick;
        private int frameIndex;
        private SpriteSheet sheet;
        private int sequenceIndex;
        private GlyphListener listener;

        public SpriteAnimator(SpriteSheet spritesheet, int sequence)
        {
            sheet = spritesheet;
            sequenceIndex = sequence;
        }

        public final void setListener(GlyphListener newListener)
        {
            listener = newListener;
        }

        public final boolean isLastFrame()
        {
            if(sheet.sequenceLengths[sequenceIndex] - 1 == frameIndex)
                return true;
            else
                return false;
        }

        /**
         * Only the step index is cleared and frameTick keeps its count, so the first step after a
         * reset can advance early.
         */
        public final void reset()
        {
                frameIndex = 0;
        }

        public final int getFrame()
        {
            return sheet.sequenceFrames[sequenceIndex][frameIndex];
        }

        public final int getFrameCount()
        {
            return sheet.sequenceLengths[sequenceIndex];
        }

        /**
         * The step is drawn first and then counted. With duration 3, calls see frameTick 0 and 1
         * and only increment it; the third call finds 2+1 >= 3 and advances. So the step shows for
         * three calls. A duration of 0 or 1, or a byte read as negative, advances on every call.
         */
        public final void render(Graphics g, int x, int y, int direction, boolean loop)
        {
            if(sheet.sequenceLengths[sequenceIndex] == 0)
                return;
            sheet.drawSequenceFrame(g, sequenceIndex, frameIndex, x, y, direction);
            //độ dài frame (thời gian giữa các frame)
            byte duration = sheet.frameDurations[sequenceIndex][frameIndex];
            if(frameTick + 1 >= duration)
            {
                frameTick = 0;
                frameIndex++;
                // Passing the end wraps to step 0 when looping, or else stays on the last step.
                // beforeGlyph fires each time. While held on the last step, it fires again after
                // every further duration.
                if(frameIndex >= sheet.sequenceLengths[sequenceIndex])
                {
                    if(loop)
                        frameIndex = 0;
                    else
                        frameIndex = sheet.sequenceLengths[sequenceIndex] - 1;
                    if(listener != null)
                        listener.beforeGlyph(this);
                }
                if(listener != null)
                    listener.afterGlyph(this);
                } else {
                frameTick++;
            }
        }

        public final int getSequenceIndex()
        {
            return sequenceIndex;
        }
}
