/*
 * A mutable pair of an index and a count with plain getters and setters, and no range check
 * between them.
 */
package app.ui;

public final class IndexCounter {

    private int index;
    private int count;

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }
}
