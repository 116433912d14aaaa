/*
 * Describes an erosion effect: the first getDescriptor call builds a FilterPack named "Erosion"
 * with one "Radius" segment, and later calls return that cached instance.
 */
package com.obrara.imageframework.filters;

import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Effect;

import java.util.ArrayList;

public class Erosion extends Effect {
    private FilterPack cachedDescriptor;

    @Override
    public FilterPack getDescriptor() {
        if (cachedDescriptor == null) {
            final ArrayList<Segment> parameters = new ArrayList<Segment>(1);
            // These are the same arguments as Dilation's radius segment, and RgbOpening's
            // "Radius(E)" repeats them as well.
            parameters.add(new Segment(5.0f, 1.0f, 3.0f, 1.0f, "Radius"));

            cachedDescriptor = new FilterPack("Erosion", parameters);
        }

        return cachedDescriptor;
    }
}
