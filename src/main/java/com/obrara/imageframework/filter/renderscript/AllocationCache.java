package com.obrara.imageframework.filter.renderscript;

import android.graphics.Point;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Hands out RGBA allocations sized width by height, reusing them through ten static pools shared
 * by all instances. The offset shifts which pools an instance uses.
 */
public abstract class AllocationCache {
	private static ArrayList<WeakHashMap<Point, Allocation>> cachePools = new ArrayList<WeakHashMap<Point, Allocation>>();

	static {
		cachePools.add(new WeakHashMap<Point, Allocation>());
		cachePools.add(new WeakHashMap<Point, Allocation>());
		cachePools.add(new WeakHashMap<Point, Allocation>());
		cachePools.add(new WeakHashMap<Point, Allocation>());
		cachePools.add(new WeakHashMap<Point, Allocation>());
		cachePools.add(new WeakHashMap<Point, Allocation>());
		cachePools.add(new WeakHashMap<Point, Allocation>());
		cachePools.add(new WeakHashMap<Point, Allocation>());
		cachePools.add(new WeakHashMap<Point, Allocation>());
		cachePools.add(new WeakHashMap<Point, Allocation>());
	}

	/**
	 * Lookup key, replaced whenever the size changes. Point compares by value, so another instance with the same size finds the
	 * same pooled allocation. Entries are weakly keyed on the Point that was stored.
	 */
	private Point sizeKey = new Point();
	protected int width;
	protected int height;
	private int offset = 0;
	protected Allocation[] allocations;
	protected RenderScript renderScript;

	public AllocationCache(RenderScript renderScript, int offset) {
		this.renderScript = renderScript;
		this.offset = offset;
	}

	/**
	 * Returns true only when the size actually changed, so callers can skip rebuilding on repeated
	 * calls with the same size.
	 */
	public boolean setSize(int width, int height) {
		if(this.width != width || this.height != height) {
			this.width = width;
			this.height = height;
			sizeKey = new Point(width, height);
			return true;
		}

		return false;
	}

	public void setAllocations(Allocation... allocations) {
		this.allocations = allocations;
	}

	public int getPassCount() {
		return 0;
	}

	/**
	 * Sets the filter's strength; each filter reads its own values. The base has none to set.
	 */
	public void setRadius(float... radius) {
	}

	/**
	 * Runs the filter on input, with output as scratch; the result lands in input. The base leaves
	 * input as it is.
	 */
	public void apply(Allocation input, Allocation output) {
	}

	/**
	 * The pool slot is index + offset. With offset 3, index 6 uses pool 9, the last one; index 7
	 * gets a fresh, unpooled allocation on every call.
	 */
	protected Allocation getAllocation(int index) {
		index += offset;
		Allocation allocation = null;

		// Indices beyond the cached pools get a fresh, uncached allocation
		if (index >= cachePools.size()) {
			Type.Builder builder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
			builder.setX(width);
			builder.setY(height);

			allocation = Allocation.createTyped(renderScript,
					builder.create(), MipmapConstants.MIPMAPCONTROL_FULL, Allocation.USAGE_SCRIPT | Allocation.USAGE_GRAPHICS_TEXTURE);
		}
		else {
			allocation = cachePools.get(index).get(sizeKey);
			// Rejects a pooled allocation whose type no longer matches the current width and
			// height.
			if (allocation != null
					&& (allocation.getType().getX() != width || allocation
					.getType().getY() != height)) {
				cachePools.get(index).remove(allocation);
				allocation = null;
			}

			if (allocation == null) {
				Type.Builder builder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
				builder.setX(width);
				builder.setY(height);

				allocation = Allocation.createTyped(renderScript, builder.create(),
						MipmapConstants.MIPMAPCONTROL_FULL, Allocation.USAGE_SCRIPT | Allocation.USAGE_GRAPHICS_TEXTURE);
				cachePools.get(index).put(sizeKey, allocation);
			}
		}
		return allocation;
	}
}
