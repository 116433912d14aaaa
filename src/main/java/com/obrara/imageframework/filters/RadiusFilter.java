/*
 * Describes a preset that holds its own Erosion and Dilation instances; getDescriptor builds a
 * FilterPack named by the string "A/F7" with one "Radius" segment and reuses it afterwards.
 */
package com.obrara.imageframework.filters;

import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Preset;

import java.util.ArrayList;

public class RadiusFilter extends Preset {

    private Erosion erosion = new Erosion();
    private Dilation dilation = new Dilation();

    private FilterPack cachedDescriptor;

    @Override
    public FilterPack getDescriptor() {
        if (cachedDescriptor == null) {
            final ArrayList<Segment> parameters = new ArrayList<Segment>(1);
            // Matches the radius segment that Erosion and Dilation declare themselves.
            parameters.add(new Segment(5.0f, 1.0f, 3.0f, 1.0f, "Radius"));

            cachedDescriptor = new FilterPack("A/F7", parameters);
        }

        return cachedDescriptor;
    }

}
