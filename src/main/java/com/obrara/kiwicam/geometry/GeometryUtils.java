package com.obrara.kiwicam.geometry;

/**
 * Stateless 2D helpers. Points and vectors are float[2] as {x, y}; segments are float[4] as {x1,
 * y1, x2, y2}.
 */
public class GeometryUtils {

    /**
     * Returns the intersection point of the lines through the segments [x1,y1,x2,y2],
     * or null if the lines are parallel.
     *
     * @param segment1
     * @param segment2
     * @return
     */
    public static float[] intersectLines(float[] segment1, float[] segment2) {
        float x1 = segment1[0];
        float y1 = segment1[1];
        float x2 = segment1[2];
        float y2 = segment1[3];
        float x3 = segment2[0];
        float y3 = segment2[1];
        float x4 = segment2[2];
        float y4 = segment2[3];

        float deltaX1 = x1 - x2;
        float deltaY1 = y1 - y2;
        float deltaX2 = x2 - x4;
        float deltaY2 = y4 - y2;
        float deltaX3 = x3 - x4;
        float deltaY3 = y3 - y4;

        // Zero when the two direction vectors are parallel, which covers coincident lines and a
        // zero-length segment. The test is exact, so nearly parallel lines give very large
        // coordinates instead of null.
        float denominator = deltaY1 * deltaX3 - deltaX1 * deltaY3;
        if (denominator == 0) {
            return null;
        } else {
            // Position along segment1, measured from (x2, y2) toward (x1, y1). For [0,0,2,0] and
            // [1,-1,1,1] it is 0.5, giving (1, 0).
            float slopToIntersectP = (deltaX2 * deltaY3 + deltaX3 * deltaY2) / denominator;
            float x5 = x2 + slopToIntersectP * deltaX1;
            float y5 = y2 + slopToIntersectP * deltaY1;
            return new float[] { x5, y5 };
        }
    }

    /**
     * Returns the vector from the point to its projection on the line through the segment
     * [x1,y1,x2,y2], or null if the segment has zero length.
     *
     * @param point
     * @param segment
     * @return
     */
    public static float[] pointToSegmentOffset(float[] point, float[] segment) {
        float px = point[0];
        float py = point[1];
        float sx1 = segment[0];
        float sy1 = segment[1];
        float sx2 = segment[2];
        float sy2 = segment[3];

        float lookatx = sx2 - sx1;
        float lookaty = sy2 - sy1;
        if (lookatx == 0 && lookaty == 0) {
            return null;
        }

        // Projection parameter, not clamped: the foot can lie beyond either end. For point (1,1)
        // and [0,0,2,0], u = 0.5, so the result is (0, -1).
        float u = ((px - sx1) * lookatx + (py - sy1) * lookaty) / (lookatx * lookatx + lookaty * lookaty);
        float[] pd = new float[] { sx1 + (sx2 - sx1) * u, sy1 + (sy2 - sy1) * u };
        return new float[] { pd[0] - px, pd[1] - py };
    }

    public static float dot(float[] vec1, float[] vec2) {
        return vec1[0] * vec2[0] + vec1[1] * vec2[1];
    }

    /**
     * If min is greater than max, min is returned.
     */
    public static float clamp(float val, float min, float max) {
        return Math.max(Math.min(val, max), min);
    }

    /**
     * A zero vector divides 0 by 0 and yields NaN components.
     */
    public static float[] normalize(float[] vec) {
        float len = (float) Math.sqrt(vec[0] * vec[0] + vec[1] * vec[1]);
        return new float[] { vec[0] / len, vec[1] / len };
    }

    /**
     * Length of src along dest's direction. A zero dest gives NaN or infinity.
     */
    public static float scalarProjection(float[] src, float[] dest) {
        float len = (float) Math.sqrt(dest[0] * dest[0] + dest[1] * dest[1]);
        return dot(src, dest) / len;
    }

    public static float length(float[] vec) {
        return (float) Math.sqrt(vec[0] * vec[0] + vec[1] * vec[1]);
    }

}
