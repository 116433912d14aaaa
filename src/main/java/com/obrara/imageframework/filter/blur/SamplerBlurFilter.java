/*
 * Blurs the input with a LongOffsetBlur chain, then runs a SamplerScript with an unblurred copy of
 * the input as its input allocation. The SamplerScript is set up with a strength, an offset and a
 * bias. setSize resizes the chain every time, but resizes the sampler script only when the cache
 * accepts the new size.
 */
package com.obrara.imageframework.filter.blur;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Sampler;

import com.obrara.imageframework.SamplerScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class SamplerBlurFilter extends AllocationCache {
    private LongOffsetBlur chain;
    private SamplerScript   samplerPass;

    public SamplerBlurFilter(RenderScript renderScript, int cacheSize) {
        super(renderScript, cacheSize);

        chain = new LongOffsetBlur(renderScript, cacheSize + 1);

        samplerPass = new SamplerScript(renderScript);
        // CLAMP_LINEAR clamps coordinates at the image edge and interpolates linearly between
        // neighbouring texels.
        samplerPass.setSampler(Sampler.CLAMP_LINEAR(renderScript));
    }

    @Override
    public boolean setSize(int width, int height) {
        chain.setSize(width, height);

        if (super.setSize(width, height)) {
            samplerPass.setWidth(width);
            samplerPass.setHeight(height);
            return true;
        }
        return false;
    }

    /**
     * Needs at least four values: the whole array goes to the chain, then param[1] is the
     * strength, param[2] the offset and param[3] the bias.
     */
    public void setParams(float... param) {
        chain.setRadius(param);
        samplerPass.setStrength(param[1]);
        samplerPass.setOffset(param[2]);
        samplerPass.setBias(param[3]);
    }

    public void process(Allocation in, Allocation out) {
        Allocation before = getAllocation(0);
        // The snapshot is taken before the chain runs, so the sampler pass reads the input as it
        // was.
        before.copy2DRangeFrom(0, 0, in.getType().getX(), in.getType().getY(), in, 0, 0);

        chain.apply(in, out);

        samplerPass.setInAllocation(before);
        samplerPass.run(in);
        samplerPass.setOutAllocation(in);
    }

    @Override
    public int getPassCount() {
        // One more than the chain's passes, counting the sampler pass.
        return chain.getPassCount() + 1;
    }
}
