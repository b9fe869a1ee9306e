/*
 * Places an element in the scene with a position, a draw offset, a layer, a label, and selection
 * and enable flags, and forwards drawing to its element at position plus offset. load reads
 * position, element id, layer and label from the stream. It resolves the id through SceneManager
 * at that moment. The offsets are not read and keep their current values.
 */
package app.widget;

import app.scene.SceneManager;
import app.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Placement {

    int x;

    int y;

    Element shape;

    Group parent;

    private String label;

    private int offsetX;

    private int offsetY;

    private int layer;

    private boolean selected = false;

    private boolean enabled = true;

    public final Placement copy() {

	// The copy shares the same element and parent objects with this placement; only the scalar
	// fields and the label reference are copied over.
	Placement clone = new Placement();

	clone.x = this.x;
	clone.y = this.y;

	clone.shape = this.shape;
	clone.label = this.label;
	clone.layer = this.layer;

	clone.offsetX = this.offsetX;
	clone.offsetY = this.offsetY;

	clone.parent = this.parent;

	clone.selected = this.selected;
	clone.enabled = this.enabled;

	return clone;
    }

    public final boolean isEnabled() {

	return enabled;
    }

    public final void setEnabled(boolean enabled) {

	this.enabled = enabled;
    }

    public final boolean isSelected() {

	return selected;
    }

    public final void setSelected(boolean selected) {

	this.selected = selected;
    }

    // Accessors

    public final Group getParent() {

	return parent;
    }

    public final void setX(int x) {

	this.x = x;
    }

    public final void setY(int y) {

	this.y = y;
    }

    public final int getX() {

	return x;
    }

    public final int getY() {

	return y;
    }

    // Rendering

    public final void draw(Graphics g) {

	// Element hit tests add the same offset, so drawing and hit testing line up.
	shape.draw(g, x + offsetX, y + offsetY);
    }

    public final void setOffsetX(int offset) {

	offsetX = offset;
    }

    public final void setOffsetY(int offset) {

	offsetY = offset;
    }

    // Widget

    public final Element getShape() {

	return shape;
    }

    public final void setShape(Element shape) {

	this.shape = shape;
    }

    // Serialization

    public final void load(InputStream in) throws IOException {

	x = StreamUtil.readInt(in, 4);

	y = StreamUtil.readInt(in, 4);

	int id = StreamUtil.readInt(in, 2);

	this.shape = SceneManager.getInstance().getObjectById(id);

	this.layer = StreamUtil.readInt(in, 2);

	label = StreamUtil.readString(in);
    }

    public final int getOffsetX() {

	return offsetX;
    }

    public final int getOffsetY() {

	return offsetY;
    }
}
