/*
 * Wraps the "color" kernel, which reads two sources and writes into the output: a second
 * allocation bound as global 1, and the input passed to run. setSaturation and setInAllocation
 * store values into globals 0 and 1 and keep them in fields. run checks the input and output, but
 * not the bound allocation, for U8_4 and matching shape, then launches kernel slot 1. Bind the
 * extra allocation before calling run.
 */
package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

/**
 * Binding for the "color" script. Colour pass: mixes the in allocation with its input into the
 * output, by a saturation.
 */
public class ColorScript extends ScriptC {
    private static final String RS_RESOURCE_NAME = "color";
    private static final int EXPORT_VAR_SATURATION = 0;
    private static final int EXPORT_VAR_IN_ALLOCATION = 1;
    private static final int EXPORT_FOR_EACH_RUN = 1;

    private float saturation;
    private Allocation inAllocation;

    private Element pixelElement;

    public ColorScript(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public ColorScript(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void setSaturation(float saturation) {
        setVar(EXPORT_VAR_SATURATION, saturation);
        this.saturation = saturation;
    }

    public synchronized void setInAllocation(Allocation inAllocation) {
        // This allocation is bound apart from the forEach arguments, so its element and shape are
        // never checked here.
        setVar(EXPORT_VAR_IN_ALLOCATION, inAllocation);
        this.inAllocation = inAllocation;
    }

    /**
     * Input and output are walked cell for cell, so both must be U8_4 of the same shape.
     */
    public void run(Allocation ain, Allocation aout) {
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tin = ain.getType();
        Type tout = aout.getType();
        // Input and output must agree on count, X, Y, Z, faces and mipmaps; 1024x768 against
        // 1024x767 fails on Y.
        if ((tin.getCount() != tout.getCount()) ||
            (tin.getX() != tout.getX()) || (tin.getY() != tout.getY()) ||
            (tin.getZ() != tout.getZ()) ||
            (tin.hasFaces() != tout.hasFaces()) ||
            (tin.hasMipmaps() != tout.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Slot 1 takes the input and output directly; the bound allocation reaches the kernel only
        // through global 1.
        forEach(EXPORT_FOR_EACH_RUN, ain, aout, null, null);
    }
}
