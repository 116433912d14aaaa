package com.obrara.imageframework.filter;

import java.nio.ByteBuffer;

/**
 * The tilt-shift blend, in plain Java. Both buffers hold width x height pixels of 4 bytes; each
 * pixel of the image is mixed with the same pixel of the blurred copy, by a weight that is 0 in the
 * sharp band (between the inner lines, or inside the inner circle) and grows with the distance
 * from it to 1 at the outer lines or the outer circle. The direction is the slider value, which is
 * already in the outer lines and radius.
 */
public class NativeImageFilter
{
    public static ByteBuffer allocByteBuffer( int size )
    {
        return ByteBuffer.allocateDirect( size );
    }

    /**
     * Nothing to do: the garbage collector frees the buffer once it is no longer used.
     */
    public static void freeByteBuffer( ByteBuffer buffer )
    {
    }

    /**
     * points holds the four lines, rotated, as x,y pairs of start and end: lines 1 and 2 bound the
     * sharp band, lines 3 and 4 lie beyond them, where the blur is full.
     */
    public static void lineTiltProcessing( ByteBuffer pixels, int width, int height, ByteBuffer blurred, float[] points, int direction )
    {
        // Unit normal of the lines; a point's position across them is its dot product with it.
        float dx = points[2] - points[0];
        float dy = points[3] - points[1];
        float length = ( float )Math.hypot( dx, dy );
        float nx = -dy / length;
        float ny = dx / length;
        float t1 = nx * points[0] + ny * points[1];
        float t2 = nx * points[4] + ny * points[5];
        float t3 = nx * points[8] + ny * points[9];
        float t4 = nx * points[12] + ny * points[13];
        float low = Math.min( t1, t2 );
        float high = Math.max( t1, t2 );
        float lowGap = low - Math.min( t3, t4 );
        float highGap = Math.max( t3, t4 ) - high;

        float[] weights = new float[width * height];
        for( int y = 0; y < height; y++ )
        {
            for( int x = 0; x < width; x++ )
            {
                float t = nx * x + ny * y;
                float weight = 0;
                if( t < low )
                {
                    weight = lowGap > 0 ? Math.min( 1, ( low - t ) / lowGap ) : 1;
                }
                else if( t > high )
                {
                    weight = highGap > 0 ? Math.min( 1, ( t - high ) / highGap ) : 1;
                }
                weights[y * width + x] = weight;
            }
        }
        blend( pixels, blurred, weights );
    }

    public static void circleTiltProcessing( ByteBuffer pixels, int width, int height, ByteBuffer blurred, float centerX, float centerY,
            float innerRadius, float outerRadius, int direction )
    {
        float[] weights = new float[width * height];
        for( int y = 0; y < height; y++ )
        {
            for( int x = 0; x < width; x++ )
            {
                float distance = ( float )Math.hypot( x - centerX, y - centerY );
                float weight = 0;
                if( distance >= outerRadius )
                {
                    weight = 1;
                }
                else if( distance > innerRadius )
                {
                    weight = ( distance - innerRadius ) / ( outerRadius - innerRadius );
                }
                weights[y * width + x] = weight;
            }
        }
        blend( pixels, blurred, weights );
    }

    /**
     * Mixes each pixel's 4 bytes toward the blurred ones by its weight. The buffers' positions are
     * left as they are.
     */
    private static void blend( ByteBuffer pixels, ByteBuffer blurred, float[] weights )
    {
        byte[] image = new byte[weights.length * 4];
        byte[] blur = new byte[weights.length * 4];
        pixels.duplicate().get( image );
        blurred.duplicate().get( blur );
        for( int i = 0; i < image.length; i++ )
        {
            int a = image[i] & 0xff;
            int b = blur[i] & 0xff;
            image[i] = ( byte )( a + ( b - a ) * weights[i >> 2] + 0.5f );
        }
        pixels.duplicate().put( image );
    }
}
