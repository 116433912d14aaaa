/*
 * Describes a smart blur effect with two segments, "Blur size" and "Threshold", both created with
 * a trailing true flag; the FilterPack is built on the first getDescriptor call and cached.
 */
package com.obrara.imageframework.filters;

import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Effect;

import java.util.ArrayList;

public class SmartBlur extends Effect {
    private FilterPack cachedDescriptor;

    @Override
    public FilterPack getDescriptor() {
        if (cachedDescriptor == null) {
            final ArrayList<Segment> parameters = new ArrayList<Segment>(2);
            // Added before Threshold, so it sits at index 0. Its arguments differ from
            // GaussianBlur's blur size segment.
            parameters.add(new Segment(6.0f, 0f, 0.4f, 10f, "Blur size", true));
            parameters.add(new Segment(1f, 0f, 0.1f, 100f, "Threshold", true));

            cachedDescriptor = new FilterPack("Smart blur", parameters);
        }

        return cachedDescriptor;
    }

}
