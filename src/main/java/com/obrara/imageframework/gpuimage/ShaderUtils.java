package com.obrara.imageframework.gpuimage;

/**
 * Shader helpers of the GPU image path.
 */
public class ShaderUtils {
	/** One input image of a layout node. */
	public static class ImageInput {
	}
}
