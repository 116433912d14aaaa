/*
 * Supplies the descriptor for a directional Sobel edge detector built on SobelBase; getDescriptor
 * creates a FilterPack with a single "Line width" segment once and reuses it after that.
 */
package com.obrara.imageframework.filters;

import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.SobelBase;

import java.util.ArrayList;

public class DirectionalSobel extends SobelBase {

    /**
     * Stays null until the first getDescriptor call; after that every call returns this object, so
     * all callers share one FilterPack.
     */
    private FilterPack cachedDescriptor;

    @Override
    public FilterPack getDescriptor() {
        if (cachedDescriptor == null) {
            final ArrayList<Segment> parameters = new ArrayList<Segment>(1);
            parameters.add(new Segment(4.0f, 0f, 1.0f, 50.0f, "Line width", true));

            cachedDescriptor = new FilterPack("Directional sobel edge detection",
                    parameters);
        }

        return cachedDescriptor;
    }
}
