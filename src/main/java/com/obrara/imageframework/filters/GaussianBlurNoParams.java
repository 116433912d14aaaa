/*
 * Describes a Gaussian blur under the same "Gaussian blur" name as GaussianBlur, but it passes
 * null instead of a parameter list, and it caches the resulting FilterPack.
 */
package com.obrara.imageframework.filters;

import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.filter.Effect;

public class GaussianBlurNoParams extends Effect {
	private FilterPack cachedDescriptor;

	@Override
	public FilterPack getDescriptor() {
		if (cachedDescriptor == null) {
			cachedDescriptor = new FilterPack("Gaussian blur", null);
		}

		return cachedDescriptor;
	}

}
