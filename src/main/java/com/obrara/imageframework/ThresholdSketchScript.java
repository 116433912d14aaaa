/*
 * Wraps the compiled threshold_sketch script, which runs one kernel over a pixel allocation in
 * place. Width, height and the two texel steps go in as unsigned 32-bit values through one shared
 * 4-byte packer. The threshold is sent as a float, and the source allocation is bound by
 * reference. forEach passes none of these globals, so they should all be set before run. Every
 * setter is synchronized on the script, which keeps concurrent calls and the shared packer from
 * interleaving.
 */
package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Binding for the "threshold_sketch" script. Sketch lines of the in allocation above a threshold.
 */
public class ThresholdSketchScript extends ScriptC {
    private static final String RS_RESOURCE_NAME = "threshold_sketch";
    private static final int EXPORT_VAR_WIDTH = 0;
    private static final int EXPORT_VAR_HEIGHT = 1;
    private static final int EXPORT_VAR_TEXEL_WIDTH = 2;
    private static final int EXPORT_VAR_TEXEL_HEIGHT = 3;
    private static final int EXPORT_VAR_THRESHOLD = 4;
    private static final int EXPORT_VAR_IN_ALLOCATION = 5;
    /**
     * Globals are at indices 0 to 5 and the kernel at slot 1; these must stay aligned with the
     * compiled script's exports.
     */
    private static final int EXPORT_FOR_EACH_RUN = 1;

    private long width;
    private long height;
    private long texelWidth;
    private long texelHeight;
    private float threshold;
    private Allocation inAllocation;

    private Element pixelElement;
    /**
     * Created on demand by the first unsigned setter and then reused; only the width, height and
     * texel setters write through it.
     */
    private FieldPacker uintPacker;

    public ThresholdSketchScript(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public ThresholdSketchScript(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void setWidth(long width) {
        // One 4-byte packer serves every unsigned global; it is reset so it holds just this value.
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        // The long is packed as unsigned 32-bit, allowing 0 to 4294967295; a width of 256 fills
        // the four-byte buffer.
        uintPacker.addU32(width);
        setVar(EXPORT_VAR_WIDTH, uintPacker);
        this.width = width;
    }

    public synchronized void setHeight(long height) {
        // Resetting clears the previous value so the height replaces it instead of being appended
        // after it.
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        uintPacker.addU32(height);
        setVar(EXPORT_VAR_HEIGHT, uintPacker);
        this.height = height;
    }

    public synchronized void setTexelWidth(long texelWidth) {
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        uintPacker.addU32(texelWidth);
        setVar(EXPORT_VAR_TEXEL_WIDTH, uintPacker);
        this.texelWidth = texelWidth;
    }

    public synchronized void setTexelHeight(long texelHeight) {
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        uintPacker.addU32(texelHeight);
        setVar(EXPORT_VAR_TEXEL_HEIGHT, uintPacker);
        this.texelHeight = texelHeight;
    }

    public synchronized void setThreshold(float threshold) {
        // A float goes straight to setVar without a packer.
        setVar(EXPORT_VAR_THRESHOLD, threshold);
        this.threshold = threshold;
    }

    public synchronized void setInAllocation(Allocation inAllocation) {
        // The allocation object is bound to global 5 rather than copied, so the script reads its
        // cells as they stand when run launches.
        setVar(EXPORT_VAR_IN_ALLOCATION, inAllocation);
        this.inAllocation = inAllocation;
    }

    /**
     * The allocation is the only one passed; the kernel writes it in place. Only U8_4 is accepted.
     */
    public void run(Allocation aio) {
        // Only the element type is checked; no size comparison is made with the width, height or
        // in allocation.
        if (!aio.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // Passing aio as input with a null output runs the kernel over every cell of aio.
        forEach(EXPORT_FOR_EACH_RUN, aio, null, null, null);
    }
}
