package com.obrara.imageframework.filter.renderscript;

import android.support.v8.renderscript.Allocation;

/**
 * Mipmap setting of the allocations the filters create.
 */
public class MipmapConstants {
	public static final Allocation.MipmapControl MIPMAPCONTROL_FULL = Allocation.MipmapControl.MIPMAP_FULL;
}
