/*
 * Holds a mutable pair of integer coordinates with getters and setters. The no-argument
 * constructor leaves both coordinates at 0, and toString prints them with labels and padding.
 */
package com.garlevel.jetpack;

public final class Point
{

    private int x;
    private int y;

    public Point()
    {
    }

    public Point(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final int getX()
    {
        return x;
    }

    public final int getY()
    {
        return y;
    }

    public final void setX(int x)
    {
        this.x = x;
    }

    public final void setY(int y)
    {
        this.y = y;
    }

    public final String toString()
    {
        return ("Point    {  _x=  " + x + ",   _y=  " + y + "}.....................");
    }
}
