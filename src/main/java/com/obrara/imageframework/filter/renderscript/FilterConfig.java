package com.obrara.imageframework.filter.renderscript;

/**
 * Switches shared by the RenderScript filters.
 */
public class FilterConfig {
	/**
	 * Blur with the 5x5 convolution intrinsic rather than the two Gaussian script passes.
	 */
	public static boolean useScript = true;
	/**
	 * Take blur radii as given rather than scaled by the image width over 720.
	 */
	public static boolean fixedScale = false;
}
