/*
 * Blurs an image with a LongOffsetBlur chain and then runs a color pass that takes a saturation
 * value. The blur radius is not passed in: it is derived from the inherited width and height, so
 * call setParams after setSize. process first copies the input into cached allocation 0 and hands
 * that copy to the color pass together with in.
 */
package com.obrara.imageframework.filter.blur;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.ColorScript;
import com.obrara.imageframework.filter2.ItemRegistry;
import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class ColorBlurFilter extends AllocationCache {

    private ColorScript colorPass;
    private LongOffsetBlur chain;

    public ColorBlurFilter(RenderScript renderScript, int cacheSize) {
        super(renderScript, cacheSize);

        colorPass = new ColorScript(renderScript);
        chain = new LongOffsetBlur(renderScript, cacheSize + 1);
    }

    @Override
    public boolean setSize(int width, int height) {
        // The chain is resized on every call, even when the cache reports no change.
        chain.setSize(width, height);
        return super.setSize(width, height);
    }

    public void setParams(float... param) {
        colorPass.setSaturation(param[0]);
        // Only param[0] is read here; the radius depends on nothing but the current size, through
        // ItemRegistry.averageScale with a factor of 1.0.
        chain.setRadius(new float[]{ItemRegistry.averageScale(width, height, 1.0f)});
    }

    public void process(Allocation in, Allocation out) {
        Allocation before = getAllocation(0);
        // The copy covers the full size of in, so cached slot 0 must be at least that large.
        before.copy2DRangeFrom(0, 0, in.getType().getX(), in.getType().getY(), in, 0, 0);

        chain.apply(out, in);

        colorPass.setInAllocation(out);
        colorPass.run(before, in);
    }

    @Override
    public int getPassCount() {
        return chain.getPassCount() + 1;
    }
}
