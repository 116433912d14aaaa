/*
 * Describes an RGB opening preset that owns an RgbErosion and an RgbDilation and exposes a
 * separate radius segment for each. getDescriptor builds the two-segment FilterPack once and
 * returns it on later calls.
 */
package com.obrara.imageframework.filters;

import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Preset;

import java.util.ArrayList;

public class RgbOpening extends Preset {
    private RgbErosion rgbErosion = new RgbErosion();
    private RgbDilation rgbDilation = new RgbDilation();

    private FilterPack cachedDescriptor;

    @Override
    public FilterPack getDescriptor() {
        if (cachedDescriptor == null) {
            // A capacity of 1 is only a starting size; the list grows to take the second segment.
            final ArrayList<Segment> parameters = new ArrayList<Segment>(1);
            // Both segments repeat the arguments of the components' own "Radius" segments and
            // differ only in label. Adding them in this order fixes "Radius(E)" at index 0 and
            // "Radius(D)" at index 1.
            parameters.add(new Segment(5.0f, 1.0f, 3.0f, 1.0f, "Radius(E)"));
            parameters.add(new Segment(5.0f, 1.0f, 3.0f, 1.0f, "Radius(D)"));

            cachedDescriptor = new FilterPack("RGB opening", parameters);
        }

        return cachedDescriptor;
    }

}
