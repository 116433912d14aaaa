/*
 * Describes a Sobel edge detector built on EdgeEffect; getDescriptor creates a FilterPack with one
 * "Line width" segment on first use and returns it on later calls.
 */
package com.obrara.imageframework.filters;

import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.EdgeEffect;

import java.util.ArrayList;

public class SobelEdgeDetection extends EdgeEffect {

    /**
     * Private, so ThresholdEdgeDetection, which overrides getDescriptor, never reads or sets it.
     */
    private FilterPack cachedDescriptor;

    @Override
    public FilterPack getDescriptor() {
        if (cachedDescriptor == null) {
            final ArrayList<Segment> parameters = new ArrayList<Segment>(1);
            parameters.add(new Segment(2.2f, 0.2f, 0.8f, 50.0f, "Line width", true));

            cachedDescriptor = new FilterPack("Sobel edge detection", parameters);
        }

        return cachedDescriptor;
    }
}
