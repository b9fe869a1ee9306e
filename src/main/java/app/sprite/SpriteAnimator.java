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

        public final void render(Graphics g, int x, int y, int direction, boolean loop)
        {
            if(sheet.sequenceLengths[sequenceIndex] == 0)
                return;
            sheet.drawSequenceFrame(g, sequenceIndex, frameIndex, x, y, direction);
            boolean looping = loop;
            SpriteAnimator animator = this;
            //độ dài frame (thời gian giữa các frame)
            byte duration = animator.sheet.frameDurations[animator.sequenceIndex][animator.frameIndex];
            if(animator.frameTick + 1 >= duration)
            {
                animator.frameTick = 0;
                animator.frameIndex++;
                if(animator.frameIndex >= animator.sheet.sequenceLengths[animator.sequenceIndex])
                {
                    if(looping)
                        animator.frameIndex = 0;
                    else
                        animator.frameIndex = animator.sheet.sequenceLengths[animator.sequenceIndex] - 1;
                    if(animator.listener != null)
                        animator.listener.beforeGlyph(animator);
                }
                if(animator.listener != null)
                    animator.listener.afterGlyph(animator);
                } else {
                animator.frameTick++;
            }
        }

        public final int getSequenceIndex()
        {
            return sequenceIndex;
        }
}
