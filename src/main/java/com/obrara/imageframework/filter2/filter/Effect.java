package com.obrara.imageframework.filter2.filter;

import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.LayoutNode;
import com.obrara.imageframework.filter2.Segment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of a filter node. A subclass either overrides getDescriptor() or hands its pack id and
 * segments to the constructor, which builds the descriptor once.
 */
public abstract class Effect extends LayoutNode {
	private FilterPack descriptor;

	protected Effect() {
	}

	protected Effect(String packId, Segment... segments) {
		descriptor = new FilterPack(packId, new ArrayList<Segment>(Arrays.asList(segments)));
	}

	@Override
	public FilterPack getDescriptor() {
		return descriptor;
	}

	/** Segments shared by many descriptors; end is the default value. */
	protected static Segment opacity(float end) {
		return new Segment(1f, 0f, end, 100f, "Opacity");
	}

	protected static Segment saturation(float end) {
		return new Segment(2f, 0f, end, 50f, "Saturation");
	}

	protected static Segment scale(float end) {
		return new Segment(1f, -1f, end, 10f, "Scale");
	}

	protected static Segment lineWidth(float end) {
		return new Segment(2.2f, 0.2f, end, 50f, "Line width", true);
	}

	/** Same values as IntensityFilter's "Intensity". */
	protected static Segment intensity() {
		return new Segment(7f, 0f, 1f, 10f, "Intensity");
	}

	/** Same values as GaussianBlur's "Blur size". */
	protected static Segment blurSize() {
		return new Segment(6f, 1f, 2f, 10f, "Blur size", true);
	}
}
