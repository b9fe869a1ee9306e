/*
 * Oscillates the attached sprite around the start position recorded by init, along Y, X or both,
 * by amplitude times the sine of an angle that advances each tick. filter reads the parameters,
 * reset can scale them to the screen, and init copies the amplitudes into the remaining values
 * that update uses and, when damped, shrinks until the motion ends.
 */
package movement;

import app.ui.ControlUtil;
import com.garlevel.jetpack.ArcPath;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class Orbiter extends LoopBase {

    /**
     * Degrees added to the angle on each tick.
     */
    private int angleStep;
    private boolean damped;
    private int amplitudeX;
    private int amplitudeY;
    private boolean scaleDecrement;
    private int decrement;
    private int angle;
    private int remainingX;
    private int remainingY;
    private boolean scaleAmplitude;
    private int axes;
    {
        // Defaults used when filter is never called: amplitude 5 on both axes, 5 degrees per tick,
        // Y only, undamped.
        amplitudeX = amplitudeY = angleStep = 5;
        axes = 0;
        damped = false;
        decrement = 1;
    }

    @Override
    public void init() {
        super.init();

        // Damping consumes these copies, so reset must run before init for scaled amplitudes to
        // reach them.
        remainingX = amplitudeX;
        remainingY = amplitudeY;
    }

    @Override
    public void update() {
        int x;
        int y;
        boolean finished;

        // The product is shifted right 14 bits, i.e. divided by 16384 rounding down, before it is
        // added to the start.
        x = startX + (remainingX * ArcPath.sin(angle) >> 14);
        y = startY + (remainingY * ArcPath.sin(angle) >> 14);

        // axes 1 moves X only, 0 moves Y only, 2 moves both; any other value moves nothing.
        if (axes == 1 || axes == 2) {
            sprite.setX(x);
        }

        if (axes == 0 || axes == 2) {
            sprite.setY(y);
        }


        angle += angleStep;

        // Wraps past 360, e.g. 358 + 5 = 363 becomes 3; exactly 360 is kept.
        if (angle > 360) {
            angle -= 360;
        }

        if (damped) {
            finished = false;

            if (axes == 1 || axes == 2) {
                remainingX -= decrement;
                // finished keeps the result of the last axis checked, so with axes 2 the Y
                // amplitude decides; any other axes value never finishes.
                finished = remainingX <= 0;
            }

            if (axes == 0 || axes == 2) {
                remainingY -= decrement;
                finished = remainingY <= 0;
            }

            if (finished) {
                setDone(true);
            }
        }
    }

    @Override
    public ByteArrayInputStream filter(ByteArrayInputStream in)
            throws IOException {
        amplitudeX = ControlUtil.readUnsigned(in, 2);
        amplitudeY = ControlUtil.readUnsigned(in, 2);
        axes = ControlUtil.readUnsigned(in, 1);
        angleStep = ControlUtil.readUnsigned(in, 2);
        damped = ControlUtil.readBoolean(in);
        decrement = ControlUtil.readSigned(in, 2);

        scaleAmplitude = ControlUtil.readBoolean(in);
        scaleDecrement = ControlUtil.readBoolean(in);

        in.close();

        return null;
    }

    @Override
    public void reset() {
        final int swidth;
        final int sheight;

        swidth = ControlUtil.getScaleX();
        sheight = ControlUtil.getScaleY();

        if (scaleAmplitude) {
            amplitudeX = ControlUtil.scaleValue(amplitudeX, swidth);
            amplitudeY = ControlUtil.scaleValue(amplitudeY, sheight);
        }

        if (scaleDecrement) {
            if (axes == 1) {
                decrement = ControlUtil.scaleValue(decrement, swidth);
            } else {
                decrement = ControlUtil.scaleValue(decrement, sheight);
            }
        }

    }
}
