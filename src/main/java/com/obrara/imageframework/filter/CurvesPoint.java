package com.obrara.imageframework.filter;

/**
 * One control point of a tone curve, both coordinates on the 0..255 scale.
 */
public class CurvesPoint
{
    public short x;
    public short y;

    public CurvesPoint( int x, int y )
    {
        this.x = ( short )x;
        this.y = ( short )y;
    }
}
