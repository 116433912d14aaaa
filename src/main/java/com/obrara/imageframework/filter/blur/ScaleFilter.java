/*
 * Turns the input into luminance and runs a Sobel edge-detection script over it, with a sample
 * spacing that grows with image size. process writes luminance into out, then the edge script
 * takes out as input and is run against in.
 */
package com.obrara.imageframework.filter.blur;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.Luminance;
import com.obrara.imageframework.SobelEdgeDetectionScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class ScaleFilter extends AllocationCache {

    private Luminance copyPass;
    private SobelEdgeDetectionScript scalePass;

    public ScaleFilter(RenderScript renderScript, int cacheSize) {
        super(renderScript, cacheSize);

        copyPass = new Luminance(renderScript);
        scalePass = new SobelEdgeDetectionScript(renderScript);
    }

    @Override
    public boolean setSize(int width, int height) {
        if (super.setSize(width, height)) {
            // The script gets dimensions one smaller than the cache, and only when the cache
            // accepted the size.
            scalePass.setWidth(width - 1);
            scalePass.setHeight(height - 1);
            return true;
        }
        return false;
    }

    public void setScale(float... param) {
        // Spacing is ceil(param[0] * w / (w + 500)), which approaches param[0] as w grows but
        // never exceeds it. With param[0] = 2, a width of 500 gives 1 and a width of 1500 gives
        // ceil(1.5) = 2.
        scalePass.setTexelWidth((long) Math.ceil(param[0] * width / (width + 500)));
        scalePass.setTexelHeight((long) Math.ceil(param[0] * height / (height + 500)));
    }

    public void process(Allocation in, Allocation out) {
        copyPass.luminanceAllocation(out);
        scalePass.setInAllocation(out);
        scalePass.run(in);
    }
}
