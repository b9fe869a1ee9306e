/*
 * Parses a packed byte layout into three tables: cells (pixel blocks), frames built from
 * positioned cells, and sequences of offset, timed frames. These are then drawn with horizontal
 * and vertical flips. load must run first. It fills the tables that drawSequenceFrame, drawFrame
 * and drawPart walk in that order, and each level adds its own offset and XORs its own flip bits
 * into the transform. Cell pixels come either from embedded encoded images or from palette-indexed
 * packed data. That packed data is turned into RGB once at load time or on every draw. version and
 * colorMode are static, so all instances share them and see whatever the latest load read.
 */
package app.sprite;

import app.util.StreamUtil;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet
{
        private static int version;

        private int cellCount;

        private int frameCount;

        private int sequenceCount;

        /**
         * When true, each frame carries a signed anchor and an unsigned bound width and height
         * after its parts.
         */
        private boolean hasBounds=false;

        /**
         * Indexed by palette, then by cell. Format 6 uses a single row. Entries stay null unless
         * load built them, and in that case drawPart decodes pixels on every draw.
         */
        private Image[][] images;

        private boolean hasColorKey = false;

        int[] cellWidths;
        int[] cellHeights;

        private int[] srcX;
        private int[] srcY;
        int[] partCounts;

        int[][] partCells;

        private int[][] partX;
        private int[][] partY;

        private int[] anchorX;
        private int[] anchorY;

        private int[] boundWidth;
        private int[] boundHeight;

        int[] sequenceLengths;

        int[][] sequenceFrames;
        private int[][] seqX;
        private int[][] seqY;

        private int format;
        private static int colorMode;
        /**
         * Up to 256 palettes of ARGB entries. Packed pixel values index into the palette chosen by
         * activePalette.
         */
        private int[][] palettes = new int[256][];
        private int paletteSize;
        private byte[][] partFlags;
        private byte[][] seqFlags;
        byte[][] frameDurations;
        private byte[] pixelBuffer;
        /**
         * All cells' packed pixel bytes stored back to back. cellBytes holds each cell's length,
         * so a cell starts at the sum of the lengths before it.
         */
        private byte[] packedData;
        private int[] cellBytes;
        private int paletteCount = 0;
        private int activePalette = 0;

        int maxCellHeight;

        /**
         * Reads the header, palettes, cells, frames, sequences and pixel data in that fixed order,
         * moving one cursor i forward. Multi-byte numbers are little-endian, and signed offsets go
         * through decodeSignMagnitude. Any exception during parsing is printed and not rethrown.
         */
        public final void load(byte[] data,boolean createImages)
        {
            int i = 0;
            try
                {
                    SpriteSheet.version = data[i++];
                    // From version 3 on, one extra header byte follows the version and is skipped.
                    if(version >= 3)
                        i++;
                    colorMode = data[i++];
                    format = data[i++];
                    paletteCount = data[i++];
                    if((data[i++] & 255) != 0)
                        hasBounds = true;
                    else
                        hasBounds = false;
                    // Formats 5 and 6 carry no palette. Every other format reads a palette size
                    // and then paletteCount palettes, where a count of 0 means one palette.
                    if(format != 5 && format != 6)
                    {
                        paletteSize = data[i++] & 255;
                        paletteCount = paletteCount == 0 ? 1 : paletteCount;
                        hasColorKey = false;
                        for(int palette = 0; palette < paletteCount; palette++)
                        {
                            palettes[palette] = new int[paletteSize];
                            for(int entry = 0; entry < paletteSize; entry++)
                            {
                                // colorMode 0 reads four bytes per entry and colorMode 1 reads
                                // three.
                                if(colorMode == 0)
                                {
                                    palettes[palette][entry] = (data[i++] & 255) + ((data[i++] & 255) << 8) + ((data[i++] & 255) << 16) + ((data[i++] & 255) << 24);
                                    // Zero is bumped to 1 so that only the key color can end up as
                                    // 0, which is fully transparent when alpha is processed.
                                    if(palettes[palette][entry] == 0)
                                    palettes[palette][entry] = 1;
                                    if(palettes[palette][entry] == 16711935)
                                    {
                                        palettes[palette][entry] = 0;
                                        hasColorKey = true;
                                    } else
                                    {
                                        palettes[palette][entry] = -palettes[palette][entry];
                                    }
                                    // Negating, masking to 24 bits and negating again sets the
                                    // alpha byte to 255. For example, 0x123456 becomes -0x123456,
                                    // masks to 0xEDCBAA, and negates to 0xFF123456. The key entry
                                    // stays 0.
                                    palettes[palette][entry] = -(palettes[palette][entry] & 16777215);
                                } else
                                if(colorMode == 1)
                                {
                                    palettes[palette][entry] = (data[i++] & 255) + ((data[i++] & 255) << 8) + ((data[i++] & 255) << 16);
                                    if(palettes[palette][entry] == 0)
                                    palettes[palette][entry] = 1;
                                    if(palettes[palette][entry] == 16711935)
                                    {
                                            palettes[palette][entry] = 0;
                                            hasColorKey = true;
                                    } else
                                    {
                                            palettes[palette][entry] = -palettes[palette][entry];
                                    }
                                    palettes[palette][entry] = -(palettes[palette][entry] & 16777215);
                                }
                            }

                        }

                    }
                    cellCount = data[i++] & 255;
                    cellWidths = new int[cellCount];
                    cellHeights = new int[cellCount];
                    // Only format 5 stores a 16-bit source position for each cell, ahead of its
                    // width and height.
                    if(format == 5)
                    {
                        srcX = new int[cellCount];
                        srcY = new int[cellCount];
                    }
                    for(int cell = 0; cell < cellCount; cell++)
                    {
                        if(format == 5)
                        {
                            srcX[cell] = (data[i++] & 255) + ((data[i++] & 255) << 8);
                            srcY[cell] = (data[i++] & 255) + ((data[i++] & 255) << 8);
                        }
                        cellWidths[cell] = data[i++] & 255;
                        cellHeights[cell] = data[i++] & 255;
                        if(cellHeights[cell] > maxCellHeight)
                            maxCellHeight = cellHeights[cell];
                    }
                    frameCount = data[i++] & 255;
                    partCounts = new int[frameCount];
                    partCells = new int[frameCount][];
                    partX = new int[frameCount][];
                    partY = new int[frameCount][];
                    anchorX = new int[frameCount];
                    anchorY = new int[frameCount];
                    boundWidth = new int[frameCount];
                    boundHeight = new int[frameCount];
                    partFlags = new byte[frameCount][];
                    for(int frame = 0; frame < frameCount; frame++)
                    {
                        // Each part takes four bytes: cell index, signed x and y offsets, and flip
                        // flags.
                        partCounts[frame] = data[i++] & 255;
                        partCells[frame] = new int[partCounts[frame]];
                        partX[frame] = new int[partCounts[frame]];
                        partY[frame] = new int[partCounts[frame]];
                        partFlags[frame] = new byte[partCounts[frame]];
                        for(int part = 0; part < partCounts[frame]; part++)
                        {
                            partCells[frame][part] = data[i++] & 255;
                            partX[frame][part] = decodeSignMagnitude(data[i++]);
                            partY[frame][part] = decodeSignMagnitude(data[i++]);
                            partFlags[frame][part] = data[i++];
                        }
                        // Without bounds, the four bound arrays are set to null while reading the
                        // first frame.
                        if(hasBounds)
                        {
                            anchorX[frame] = decodeSignMagnitude(data[i++]);
                            anchorY[frame] = decodeSignMagnitude(data[i++]);
                            boundWidth[frame] = data[i++] & 255;
                            boundHeight[frame] = data[i++] & 255;
                        } else
                        {
                            anchorX = null;
                            anchorY = null;
                            boundWidth = null;
                            boundHeight = null;
                        }
                    }

                    sequenceCount = data[i++] & 255;
                    sequenceLengths = new int[sequenceCount];
                    sequenceFrames = new int[sequenceCount][];
                    seqX = new int[sequenceCount][];
                    seqY = new int[sequenceCount][];
                    seqFlags = new byte[sequenceCount][];
                    frameDurations = new byte[sequenceCount][];
                    for(int seq = 0; seq < sequenceCount; seq++)
                    {
                        // Each step takes five bytes: frame index, signed x and y offsets, flip
                        // flags, and a signed duration byte that SpriteAnimator counts in render
                        // calls.
                        sequenceLengths[seq] = data[i++] & 255;
                        seqX[seq] = new int[sequenceLengths[seq]];
                        seqY[seq] = new int[sequenceLengths[seq]];
                        sequenceFrames[seq] = new int[sequenceLengths[seq]];
                        seqFlags[seq] = new byte[sequenceLengths[seq]];
                        frameDurations[seq] = new byte[sequenceLengths[seq]];
                        for(int step = 0; step < sequenceLengths[seq]; step++)
                        {
                            sequenceFrames[seq][step] = data[i++] & 255;
                            seqX[seq][step] = decodeSignMagnitude(data[i++]);
                            seqY[seq][step] = decodeSignMagnitude(data[i++]);
                            seqFlags[seq][step] = data[i++];
                            frameDurations[seq][step] = data[i++];
                        }

                    }
                // Each format 6 cell is a four-byte little-endian length followed by that many
                // bytes. Those bytes go to Image.createImage, so no palette is involved.
                if(format == 6)
                {
                    images = new Image[1][cellCount];
                    for(int cell = 0; cell < cellCount; cell++)
                    {
                        int size = (data[i++] & 255) + ((data[i++] & 255) << 8) + ((data[i++] & 255) << 16) + ((data[i++] & 255) << 24);
                        images[0][cell] = Image.createImage(data, i, size);
                        i += size;
                    }

                } else
                    if(format != 5)
                    {
                        // Other formats store packed indices: format 1 uses one bit per pixel, 2
                        // uses two bits, 3 uses four bits and 4 uses a full byte. The byte count
                        // rounds up, so a 5x3 cell (15 pixels) takes 2, 4, 8 or 15 bytes.
                        images = new Image[paletteCount][cellCount];
                        int total = 0;
                        int bytes = 0;
                        cellBytes = new int[cellCount];
                        for(int cell = 0; cell < cellCount; cell++)
                        {
                            bytes = cellWidths[cell] * cellHeights[cell];
                            if(format == 1)
                            {
                                bytes >>= 3;
                                if((cellWidths[cell] * cellHeights[cell]) % 8 != 0)
                                    bytes++;
                            } else
                                if(format == 2)
                                {
                                    bytes >>= 2;
                                    if((cellWidths[cell] * cellHeights[cell]) % 4 != 0)
                                        bytes++;
                            } else
                                if(format == 3)
                                {
                                    bytes >>= 1;
                                    if((cellWidths[cell] * cellHeights[cell]) % 2 != 0)
                                        bytes++;
                                }
                            cellBytes[cell] = bytes;
                            total += bytes;
                        }
                        packedData = new byte[total];
                        for(int n = 0; n < total; n++)
                        {
                            packedData[n] = data[i++];
                        }
                    }
                }
                catch(Exception exception) {exception.printStackTrace();}
                // With createImages, every cell under every palette is decoded once into an RGB
                // image, and then the packed data is released. Drawing then finds an image for
                // each loaded palette and never needs the packed bytes again. Without
                // createImages, the packed data is kept and decoded on each draw.
                if(createImages && format != 5 && format != 6)
                {
                    for(int palette = 0; palette < paletteCount; palette++)
                    {
                        for(int cell = 0; cell < cellCount; cell++)
                            images[palette][cell] = Image.createRGBImage(getCellPixels(palette, cell, 0), cellWidths[cell], cellHeights[cell], hasColorKey);
                    }
                    releaseBuffers();
                }
        }

        /**
         * Unpacks one cell's indices and maps them through the given palette to ARGB. It then
         * applies bit 1 (horizontal flip) and bit 2 (vertical flip) from transform. It needs
         * packedData and cellBytes, so it only works before releaseBuffers.
         */
        private int[] getCellPixels(int palette, int cell, int transform)
        {
            int pixelCount = cellWidths[cell] * cellHeights[cell];
            pixelBuffer = new byte[pixelCount];
            int offset = 0;
            byte packed = 0;
            // A cell's packed bytes start after the bytes of all cells before it.
            for(int previous = 0; previous < cell; previous++)
                offset += cellBytes[previous];

            if(format == 1)
            {
                // Each packed byte yields up to eight indices, lowest bit first. The inner
                // increments plus the loop's own step consume eight pixels per byte, and the
                // checks stop early on a last byte that is only partly used.
                for(int p = 0; p < pixelCount; p++)
                {
                    packed = packedData[offset++];
                    pixelBuffer[p++] = (byte)(packed & 1);
                    if(p < pixelCount)
                        pixelBuffer[p++] = (byte)(packed >> 1 & 1);
                    if(p < pixelCount)
                        pixelBuffer[p++] = (byte)(packed >> 2 & 1);
                    if(p < pixelCount)
                        pixelBuffer[p++] = (byte)(packed >> 3 & 1);
                    if(p < pixelCount)
                        pixelBuffer[p++] = (byte)(packed >> 4 & 1);
                    if(p < pixelCount)
                        pixelBuffer[p++] = (byte)(packed >> 5 & 1);
                    if(p < pixelCount)
                        pixelBuffer[p++] = (byte)(packed >> 6 & 1);
                    if(p < pixelCount)
                        pixelBuffer[p] = (byte)(packed >> 7 & 1);
                }
            } else if(format == 2)
                {
                // Four two-bit indices per byte, lowest pair first.
                for(int p = 0; p < pixelCount; p++)
                {
                    packed = packedData[offset++];
                    pixelBuffer[p++] = (byte)(packed & 0xff & 3);
                    if(p < pixelCount)
                        pixelBuffer[p++] = (byte)((packed & 0xff) >> 2 & 3);
                    if(p < pixelCount)
                        pixelBuffer[p++] = (byte)((packed & 0xff) >> 4 & 3);
                    if(p < pixelCount)
                        pixelBuffer[p] = (byte)((packed & 0xff) >> 6 & 3);
                }
            } else
                if(format == 3)
                {
                    // Two indices per byte, low nibble first.
                    for(int p = 0; p < pixelCount; p++)
                    {
                        packed = packedData[offset++];
                        pixelBuffer[p++] = (byte)(packed & 0xf);
                        if(p < pixelCount)
                            pixelBuffer[p] = (byte)(packed >> 4 & 0xf);
                    }
                } else
                    if(format == 4)
                    {
                        for(int p = 0; p < pixelCount; p++)
                        {
                            packed = packedData[offset++];
                            pixelBuffer[p] = packed;
                        }
                    }
            // Indices are read unsigned, so format 4 can reach all 256 entries of a palette.
            int pixels[] = new int[cellWidths[cell] * cellHeights[cell]];
            for(int p = 0; p < pixels.length; p++)
                     pixels[p] = palettes[palette][pixelBuffer[p] & 255];

            pixelBuffer = null;
            // Each row is mirrored by swapping column c with column width-1-c for the first
            // width/2 columns. With width 5, columns 0 and 4 swap, 1 and 3 swap, and column 2
            // stays.
            if((transform & 1) != 0)
            {
                pixelCount = cellWidths[cell] * cellHeights[cell];
                int half = cellWidths[cell] >> 1;
                for(int row = 0; row < pixelCount; row += cellWidths[cell])
                {
                    int left = 0;
                    int right = cellWidths[cell] - 1;
                    while(left < half)
                    {
                        int tmp = pixels[row + left];
                        pixels[row + left] = pixels[row + right];
                        pixels[row + right] = tmp;
                        left++;
                        right--;
                    }
                }
            }
            // Whole rows swap from the top and bottom inward, height/2 times. With height 3, only
            // rows 0 and 2 swap.
            if((transform & 2) != 0)
            {
                int rowsDone = 0;
                int top = 0;
                int bottom = cellWidths[cell] * (cellHeights[cell] - 1);
                while(rowsDone < cellHeights[cell] >> 1)
                {
                    for(int col = 0; col < cellWidths[cell]; col++)
                    {
                        int tmp = pixels[top + col];
                        pixels[top + col] = pixels[bottom + col];
                        pixels[bottom + col] = tmp;
                    }
                    rowsDone++;
                    top += cellWidths[cell];
                    bottom -= cellWidths[cell];
                }
            }
            return pixels;
        }

        /**
         * After this, getCellPixels can no longer run, so drawing depends on the prebuilt images.
         */
        private void releaseBuffers()
        {
            pixelBuffer = null;
            packedData = null;
            cellBytes = null;
            System.gc();
        }

        /**
         * Bit 7 is the sign and the low seven bits are the magnitude. So 0x05 gives 5, 0x85 gives
         * -5, and 0x80 gives 0.
         */
        private static int decodeSignMagnitude(byte value)
    {
        int sign = (value & 128) >> 7;
        byte magnitude = (byte)(value & 127);
        return sign != 1 ? magnitude : -magnitude;
    }

        public final int getSequenceCount()
        {
            return sequenceCount;
        }

        /**
         * Parts are drawn in stored order, so later parts paint over earlier ones.
         */
        public final void drawFrame(Graphics graphics, int frame, int x, int y, int transform)
        {
            int part = 0;
            for(part = 0; part < partCounts[frame]; part++)
                drawPart(graphics, frame, part, x, y, transform);

        }

        /**
         * Places one part relative to (x, y) under the caller's flips, then draws its cell with
         * the part's own flips added.
         */
        public final void drawPart(Graphics g, int frame, int part, int x, int y, int transform)
        {
            int cell = partCells[frame][part];
            int drawX;
            if((transform & 1) != 0)
                drawX = x - partX[frame][part];
            else
                drawX = x + partX[frame][part];
            int drawY;
            if((transform & 2) != 0)
                drawY = y - partY[frame][part];
            else
                drawY = y + partY[frame][part];
            // A flipped part is mirrored about x (or y). With x at 100, part offset 3 and width
            // 10, the cell spans 103 to 113 normally and 87 to 97 when flipped horizontally.
            if((transform & 1) != 0)
                drawX -= cellWidths[cell] & 255;
            if((transform & 2) != 0)
                drawY -= cellHeights[cell] & 255;
            // The part's own flip bits change only how the cell is drawn, not where, because they
            // are folded in after the position is set. Only bits 1 and 2 are tested below.
            transform ^= partFlags[frame][part] & 15;
            int width = cellWidths[cell] & 255;
            int height = cellHeights[cell] & 255;
            if(format != 5)
            {
                Image image = null;
                // With no prebuilt image, the cell is decoded now with the flips baked into its
                // pixels. It is drawn with alpha processing when a palette holds the key color.
                if((image = images[activePalette][cell]) == null)
                {
                    g.drawRGB(getCellPixels(activePalette, cell, transform), 0, width, drawX, drawY, width, height, hasColorKey);

                    return;
                }
                // A horizontal flip maps to TRANS_MIRROR, a vertical flip to TRANS_MIRROR_ROT180,
                // and both to TRANS_ROT180, which equals mirroring on both axes. Anchor 0 means
                // top-left in MIDP.
                if((transform & 1) != 0)
                {
                    if((transform & 2) != 0)
                        g.drawRegion(image, 0, 0, width, height, Sprite.TRANS_ROT180, drawX, drawY, 0);
                    else
                        g.drawRegion(image, 0, 0, width, height, Sprite.TRANS_MIRROR, drawX, drawY, 0);
                } else
                if((transform & 2) != 0)
                    g.drawRegion(image, 0, 0, width, height, Sprite.TRANS_MIRROR_ROT180, drawX, drawY, 0);
                else
                    g.drawRegion(image, 0, 0, width, height, Sprite.TRANS_NONE, drawX, drawY, 0);
            } else
            {
                // Format 5 cells use their stored 16-bit source position as the region origin,
                // with the same transform mapping.
                int srcLeft = srcX[cell] & 65535;
                int srcTop = srcY[cell] & 65535;
                if((transform & 1) != 0)
                {
                    if((transform & 2) != 0)
                        g.drawRegion(null, srcLeft, srcTop, width, height, Sprite.TRANS_ROT180, drawX, drawY, 0);
                    else
                        g.drawRegion(null, srcLeft, srcTop, width, height, Sprite.TRANS_MIRROR, drawX, drawY, 0);
                } else
                if((transform & 2) != 0)
                    g.drawRegion(null, srcLeft, srcTop, width, height, Sprite.TRANS_MIRROR_ROT180, drawX, drawY, 0);
                else
                    g.drawRegion(null, srcLeft, srcTop, width, height, Sprite.TRANS_NONE, drawX, drawY, 0);
                }
        }

        /**
         * Gives the width of the frame's part box, from the leftmost offset to the rightmost right
         * edge. Parts at x -4 with width 8 and at x 2 with width 6 span -4 to 8, so 12. A frame
         * with no parts gives 0.
         */
        public final int getFrameWidth(int frame)
        {
            int minX = minValue(partX[frame]);
            int maxX = minX;
            for(int part = 0; part < partCounts[frame]; part++)
                if(maxX < partX[frame][part] + cellWidths[partCells[frame][part]])
                    maxX = partX[frame][part] + cellWidths[partCells[frame][part]];
            return maxX - minX;
        }

        /**
         * The same measure taken vertically, using part y offsets and cell heights.
         */
        public final int getFrameHeight(int frame)
        {
            int minY = minValue(partY[frame]);
            int maxY = minY;
            for(int part = 0; part < partCounts[frame]; part++)
                if(maxY < partY[frame][part] + cellHeights[partCells[frame][part]])
                    maxY = partY[frame][part] + cellHeights[partCells[frame][part]];
            return maxY - minY;
        }

        /**
         * The index must be below the number of palettes built. For format 6 it must be 0, since
         * that image table has one row.
         */
        public final void setPalette(int palette)
        {
            activePalette = palette;
        }

        /**
         * Returns 0 for an empty array, which keeps the size of a frame with no parts at 0.
         */
        private static int minValue(int values[])
        {
            int min = 0;
            if(values.length != 0)
            {
                min = values[0];
                for(int n = 0; n < values.length; n++)
                    if(min > values[n])
                        min = values[n];
            }
            return min;
        }

        /**
         * Adds the step's offset, mirrored by the caller's flips the same way drawPart does. It
         * then passes the caller's transform XOR the step's low four flag bits to drawFrame.
         */
        final void drawSequenceFrame(Graphics graphics, int sequence, int step, int x, int y, int transform)
        {
            int frame = sequenceFrames[sequence][step];
            int drawX;
            if((transform & 1) != 0)
                drawX = x - seqX[sequence][step];
            else
                drawX = x + seqX[sequence][step];
            int drawY;
            if((transform & 2) != 0)
                drawY = y - seqY[sequence][step];
            else
                drawY = y + seqY[sequence][step];
            drawFrame(graphics, frame, drawX, drawY, transform ^ seqFlags[sequence][step] & 15);
        }

        /**
         * Opens the path through the String class's resource lookup. On any exception it prints
         * the trace and returns an empty array. A stream that was opened is closed in the finally
         * block.
         */
        public static byte[] readResource(String path)
        {
            byte bytes[] = new byte[0];
            InputStream stream = null;
            try
            {
                stream = "".getClass().getResourceAsStream(path);
                bytes = StreamUtil.readAll(stream);

            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            finally
            {
                try
                {
                    if(stream != null)
                        stream.close();
                }
                catch(Exception exception) {}
            }
            return bytes;
        }

        /**
         * Drops the images and all parsed tables. Drawing or animating needs a new load
         * afterwards.
         */
        public final void dispose()
        {
            images = null;
            releaseBuffers();
            cellWidths = null;
            cellHeights = null;
            partCounts = null;
            partCells = null;
            partX = null;
            partY = null;
            anchorX = null;
            anchorY = null;
            boundWidth = null;
            boundHeight = null;
            sequenceLengths = null;
            sequenceFrames = null;
            seqX = null;
            seqY = null;
            partFlags = null;
            seqFlags = null;
            frameDurations = null;
        }
}
