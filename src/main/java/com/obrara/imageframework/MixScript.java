/*
 * Sends blend parameters and two allocations to the "mix" script's globals, then launches one of
 * its two kernels. run launches slot 1 over one U8_4 allocation, and mix launches slot 2 from one
 * U8_4 allocation into another of the same shape. Each setter writes its script global at once, so
 * a value must be set before a launch for that launch to use it. Values stay in place for later
 * launches.
 */
package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.Float2;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

/**
 * Binding for the "mix" script. Mixes two images: run mixes the in allocation into the one it runs
 * over, around a centre with a falloff; mix blends its first allocation into the second.
 */
public class MixScript extends ScriptC {
    private static final String RS_RESOURCE_NAME = "mix";
    /**
     * Indexes 0 to 6 follow the order of the script's exported globals; a wrong index writes the
     * value into a different global.
     */
    private static final int EXPORT_VAR_WIDTH = 0;
    private static final int EXPORT_VAR_HEIGHT = 1;
    private static final int EXPORT_VAR_MIX = 2;
    private static final int EXPORT_VAR_CENTER = 3;
    private static final int EXPORT_VAR_FALLOFF = 4;
    private static final int EXPORT_VAR_IN_ALLOCATION = 5;
    private static final int EXPORT_VAR_OUT_ALLOCATION = 6;
    private static final int EXPORT_FOR_EACH_RUN = 1;
    private static final int EXPORT_FOR_EACH_MIX = 2;

    /**
     * Java copies of the values last sent to the script.
     */
    private long width;
    private long height;
    private float mix;
    private Float2 center;
    private float falloff;
    private Allocation inAllocation;
    private Allocation outAllocation;

    private Element pixelElement;
    /**
     * Shared by setWidth and setHeight and created on first use.
     */
    private FieldPacker uintPacker;

    public MixScript(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public MixScript(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        pixelElement = Element.U8_4(rs);
    }

    /**
     * synchronized because setWidth and setHeight both reset and fill the same packer; without it,
     * one call could send the other's value.
     */
    public synchronized void setWidth(long width) {
        // One 4-byte packer serves every unsigned global; it is reset so it holds just this value.
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        // addU32 takes a long because Java has no unsigned int; values outside 0 to 4294967295 are
        // rejected with IllegalArgumentException.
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

    public synchronized void setMix(float mix) {
        setVar(EXPORT_VAR_MIX, mix);
        this.mix = mix;
    }

    public synchronized void setCenter(Float2 center) {
        // 8 bytes hold two 32-bit floats, x then y. A fresh packer is made on each call, unlike
        // the shared unsigned one.
        FieldPacker packer = new FieldPacker(8);
        packer.addF32(center);
        setVar(EXPORT_VAR_CENTER, packer);
        this.center = center;
    }

    public synchronized void setFalloff(float falloff) {
        setVar(EXPORT_VAR_FALLOFF, falloff);
        this.falloff = falloff;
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
        // Only the element is checked here, because run has no second allocation to compare shapes
        // with.
        if (!aio.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // With a null output and null launch options, the kernel runs over every cell of aio.
        forEach(EXPORT_FOR_EACH_RUN, aio, null, null, null);
    }

    /**
     * Input and output are walked cell for cell, so both must be U8_4 of the same shape.
     */
    public void mix(Allocation ain, Allocation aout) {
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tin = ain.getType();
        Type tout = aout.getType();
        // Count, X, Y, Z, faces and mipmaps must all agree. For example, two 100x100 U8_4
        // allocations where only one has mipmaps fail on hasMipmaps.
        if ((tin.getCount() != tout.getCount()) ||
            (tin.getX() != tout.getX()) || (tin.getY() != tout.getY()) ||
            (tin.getZ() != tout.getZ()) ||
            (tin.hasFaces() != tout.hasFaces()) ||
            (tin.hasMipmaps() != tout.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // ain is read and aout written cell for cell, with whatever globals were last set.
        forEach(EXPORT_FOR_EACH_MIX, ain, aout, null, null);
    }
}
