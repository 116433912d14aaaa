/*
 * Runs two SmartBlurScript passes, one stepping along y and one along x, each sampling at four
 * offsets that are whole multiples of a base radius and gated by a shared threshold. setSize
 * configures both scripts only when the cache accepts the new size. Call setBlurRadius before
 * process so the scripts have their offsets. process copies the input into cached slot 0, and that
 * copy links the two passes.
 */
package com.obrara.imageframework.filter.blur;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Float2;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.SmartBlurScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class GaussianBlurFilter extends AllocationCache {

    private SmartBlurScript horizontalPass;
    private SmartBlurScript verticalPass;

    public GaussianBlurFilter(RenderScript renderScript, int cacheSize) {
        super(renderScript, cacheSize);

        horizontalPass = new SmartBlurScript(renderScript);
        verticalPass = new SmartBlurScript(renderScript);
    }

    @Override
    public boolean setSize(int width, int height) {
        // The scripts are resized only when the base class reports a change; on false they keep
        // their previous dimensions.
        if (super.setSize(width, height)) {
            horizontalPass.setWidth(width);
            horizontalPass.setHeight(height);

            verticalPass.setWidth(width);
            verticalPass.setHeight(height);
            return true;
        }
        return false;
    }

    /**
     * Expects at least two values: radius[0] is the spacing between samples and radius[1] the
     * threshold for both passes. With radius[0] = 1.5 the four offsets are 1.5, 3, 4.5 and 6
     * pixels.
     */
    public void setBlurRadius(float... radius) {
        Float2[] steps = new Float2[4];
        Float2[] offsets = new Float2[4];

        // horizontalPass receives these y-axis offsets, (0, r) up to (0, 4r); the x-axis set below
        // goes to verticalPass.
        steps[0] = new Float2(0.0f, radius[0]);
        steps[1] = new Float2(0.0f, radius[0] * 2);
        steps[2] = new Float2(0.0f, radius[0] * 3);
        steps[3] = new Float2(0.0f, radius[0] * 4);

        offsets[0] = new Float2(radius[0], 0.0f);
        offsets[1] = new Float2(radius[0] * 2, 0.0f);
        offsets[2] = new Float2(radius[0] * 3, 0.0f);
        offsets[3] = new Float2(radius[0] * 4, 0.0f);

        horizontalPass.setFirstStepOffset(steps[0]);
        horizontalPass.setSecondStepOffset(steps[1]);
        horizontalPass.setThirdStepOffset(steps[2]);
        horizontalPass.setFourthStepOffset(steps[3]);
        horizontalPass.setThreshold(radius[1]);

        verticalPass.setFirstStepOffset(offsets[0]);
        verticalPass.setSecondStepOffset(offsets[1]);
        verticalPass.setThirdStepOffset(offsets[2]);
        verticalPass.setFourthStepOffset(offsets[3]);
        verticalPass.setThreshold(radius[1]);
    }

    public void process(Allocation in, Allocation out) {
        Allocation before = getAllocation(0);
        // The copy covers the full size of in, so cached slot 0 must be at least that large.
        before.copy2DRangeFrom(0, 0, in.getType().getX(), in.getType().getY(), in, 0, 0);

        horizontalPass.setInAllocation(out);
        horizontalPass.run(before);

        // The second pass takes as input the buffer the first pass was run on, which chains the
        // two directions.
        verticalPass.setInAllocation(before);
        verticalPass.run(in);
    }

    @Override
    public int getPassCount() {
        // Reports a single pass even though two scripts run.
        return 1;
    }
}
