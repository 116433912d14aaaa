/*
 * Describes a preset with one "Intensity" segment; getDescriptor builds its FilterPack on first
 * use, passing the string "A/F6" as the name argument, and returns the cached instance afterwards.
 */
package com.obrara.imageframework.filters;

import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Preset;

import java.util.ArrayList;

public class IntensityFilter extends Preset {

    private FilterPack cachedDescriptor;

    @Override
    public FilterPack getDescriptor() {
        if (cachedDescriptor == null) {
            final ArrayList<Segment> parameters = new ArrayList<Segment>(1);
            parameters.add(new Segment(7.0f, 0.0f, 1.0f, 10.0f, "Intensity"));

            cachedDescriptor = new FilterPack("A/F6", parameters);
        }

        return cachedDescriptor;
    }

}
