/*
 * Blurs the input with a LongOffsetBlur chain, then runs a MixScript that takes an unblurred copy
 * of the input as its input allocation. The MixScript is configured with a mix amount, a center
 * point and a falloff. setSize resizes the chain and the mix script, and setParams sets up both of
 * them.
 */
package com.obrara.imageframework.filter.blur;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Float2;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.MixScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class MixBlurFilter extends AllocationCache {

    private LongOffsetBlur chain;
    private MixScript mixPass;

    public MixBlurFilter(RenderScript renderScript, int cacheSize) {
        super(renderScript, cacheSize);

        chain = new LongOffsetBlur(renderScript, cacheSize + 1);
        mixPass = new MixScript(renderScript);
    }

    @Override
    public boolean setSize(int width, int height) {
        // The chain is resized on every call, before the cache and regardless of the cache's
        // result.
        chain.setSize(width, height);

        if (super.setSize(width, height)) {
            mixPass.setWidth(width);
            mixPass.setHeight(height);
            return true;
        }
        return false;
    }

    /**
     * Needs at least five values: the whole array goes to the chain, param[1] is the mix, param[2]
     * and param[3] the center, and param[4] the falloff.
     */
    public void setParams(float... param) {
        chain.setRadius(param);
        mixPass.setMix(param[1]);
        mixPass.setCenter(new Float2(param[2], param[3]));
        mixPass.setFalloff(param[4]);
    }

    public void process(Allocation in, Allocation out) {
        Allocation before = getAllocation(0);
        // The snapshot is taken before the chain runs, so it keeps the input as it was.
        before.copy2DRangeFrom(0, 0, in.getType().getX(), in.getType().getY(), in, 0, 0);

        chain.apply(in, out);

        mixPass.setInAllocation(before);
        mixPass.run(in);
        mixPass.setOutAllocation(in);
    }

    @Override
    public int getPassCount() {
        // One more than the chain's passes, counting the mix pass.
        return chain.getPassCount() + 1;
    }
}
