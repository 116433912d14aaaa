/*
 * Sends a sampler, width and height, three float parameters and an in and out allocation to the
 * "sampler" script's globals, then launches its kernel over one U8_4 allocation. Width and height
 * go through one shared 4-byte packer that is reset before each use. The floats, the sampler and
 * the allocations are passed to setVar directly. The launch reads whatever globals were last set,
 * so each setter the kernel relies on must run before run(), and the values persist between
 * launches.
 */
package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Sampler;
import android.support.v8.renderscript.ScriptC;

/**
 * Binding for the "sampler" script. Samples the in allocation through a sampler, with a strength,
 * offset and bias.
 */
public class SamplerScript extends ScriptC {
    private static final String RS_RESOURCE_NAME = "sampler";
    /**
     * Indexes 0 to 7 follow the order of the script's exported globals; a mismatch writes values
     * into the wrong global.
     */
    private static final int EXPORT_VAR_SAMPLER = 0;
    private static final int EXPORT_VAR_WIDTH = 1;
    private static final int EXPORT_VAR_HEIGHT = 2;
    private static final int EXPORT_VAR_STRENGTH = 3;
    private static final int EXPORT_VAR_OFFSET = 4;
    private static final int EXPORT_VAR_BIAS = 5;
    private static final int EXPORT_VAR_IN_ALLOCATION = 6;
    private static final int EXPORT_VAR_OUT_ALLOCATION = 7;
    private static final int EXPORT_FOR_EACH_RUN = 1;

    /**
     * Java copies of the values last sent, kept alongside the script's own globals.
     */
    private Sampler sampler;
    private long width;
    private long height;
    private float strength;
    private float offset;
    private float bias;
    private Allocation inAllocation;
    private Allocation outAllocation;

    private Element pixelElement;
    /**
     * Shared by setWidth and setHeight and created on first use.
     */
    private FieldPacker uintPacker;

    public SamplerScript(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public SamplerScript(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void setSampler(Sampler sampler) {
        // The sampler, like the allocations, is a RenderScript object, so it goes through setVar's
        // object overload with no packer.
        setVar(EXPORT_VAR_SAMPLER, sampler);
        this.sampler = sampler;
    }

    /**
     * synchronized because this method and setHeight reset and fill one packer; without it, a
     * value could be sent to the wrong global.
     */
    public synchronized void setWidth(long width) {
        // One 4-byte packer serves every unsigned global; it is reset so it holds just this value.
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        // addU32 takes a long because Java has no unsigned int; values outside 0 to 4294967295
        // throw IllegalArgumentException.
        uintPacker.addU32(width);
        setVar(EXPORT_VAR_WIDTH, uintPacker);
        this.width = width;
    }

    public synchronized void setHeight(long height) {
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        uintPacker.addU32(height);
        setVar(EXPORT_VAR_HEIGHT, uintPacker);
        this.height = height;
    }

    public synchronized void setStrength(float strength) {
        // Float globals need no packer; setVar sends them directly.
        setVar(EXPORT_VAR_STRENGTH, strength);
        this.strength = strength;
    }

    public synchronized void setOffset(float offset) {
        setVar(EXPORT_VAR_OFFSET, offset);
        this.offset = offset;
    }

    public synchronized void setBias(float bias) {
        setVar(EXPORT_VAR_BIAS, bias);
        this.bias = bias;
    }

    public synchronized void setInAllocation(Allocation inAllocation) {
        setVar(EXPORT_VAR_IN_ALLOCATION, inAllocation);
        this.inAllocation = inAllocation;
    }

    public synchronized void setOutAllocation(Allocation outAllocation) {
        setVar(EXPORT_VAR_OUT_ALLOCATION, outAllocation);
        this.outAllocation = outAllocation;
    }

    /**
     * The allocation is the only one passed; the kernel writes it in place. Only U8_4 is accepted.
     */
    public void run(Allocation aio) {
        // Only aio's element is checked; the inAllocation and outAllocation globals are not
        // compared with it here.
        if (!aio.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // Null output and null launch options run the kernel over every cell of aio.
        forEach(EXPORT_FOR_EACH_RUN, aio, null, null, null);
    }
}
