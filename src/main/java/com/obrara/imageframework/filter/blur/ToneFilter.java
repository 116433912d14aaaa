/*
 * Turns the input into luminance and runs a threshold edge-detection script over it, with a
 * size-dependent sample spacing and a threshold. process writes luminance into out, then the edge
 * script takes out as input and is run against in.
 */
package com.obrara.imageframework.filter.blur;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.Luminance;
import com.obrara.imageframework.ThresholdEdgeDetectionScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class ToneFilter extends AllocationCache {

    private Luminance copyPass;
    private ThresholdEdgeDetectionScript tonePass;

    public ToneFilter(RenderScript renderScript, int cacheSize) {
        super(renderScript, cacheSize);

        copyPass = new Luminance(renderScript);
        tonePass = new ThresholdEdgeDetectionScript(renderScript);
    }

    @Override
    public boolean setSize(int width, int height) {
        if (super.setSize(width, height)) {
            // The script gets dimensions one smaller than the cache, and only when the cache
            // accepted the size.
            tonePass.setWidth(width - 1);
            tonePass.setHeight(height - 1);
            return true;
        }
        return false;
    }

    public void setToneParams(float... param) {
        // param[1] sets the spacing and param[0] the threshold. With param[1] = 3, a width of 250
        // gives 3 * 250 / 750 = 1 and a width of 1000 gives 2.
        tonePass.setTexelWidth((long) Math.ceil(param[1] * width / (width + 500)));
        tonePass.setTexelHeight((long) Math.ceil(param[1] * height / (height + 500)));
        tonePass.setThreshold(param[0]);
    }

    public void process(Allocation in, Allocation out) {
        copyPass.luminanceAllocation(out);
        tonePass.setInAllocation(out);
        tonePass.run(in);
    }
}
