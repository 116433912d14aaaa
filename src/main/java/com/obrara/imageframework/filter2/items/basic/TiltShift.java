package com.obrara.imageframework.filter2.items.basic;

import com.obrara.imageframework.filters.TiltShiftLinear;

/**
 * Tilt shift menu item; it is the linear tilt shift filter.
 */
public class TiltShift extends TiltShiftLinear {
}
