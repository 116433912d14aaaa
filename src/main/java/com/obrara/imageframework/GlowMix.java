/*
 * Wraps a compiled script that reads each U8_4 cell of one allocation and writes a result into the
 * matching cell of another, weighted by a float amount. The amount must be set before apply, since
 * apply only validates the pair of allocations and launches kernel slot 1 with the value the
 * global holds at that moment.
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
 * Binding for the "glow_mix" script. Mixes a glow layer into the output by an amount.
 */
public class GlowMix extends ScriptC {
    private static final String RS_RESOURCE_NAME = "glow_mix";
    private static final int EXPORT_VAR_AMOUNT = 0;
    private static final int EXPORT_FOR_EACH_APPLY = 1;

    private float amount;

    private Element pixelElement;

    public GlowMix(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public GlowMix(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void setAmount(float amount) {
        // A float global is set directly with no FieldPacker; setAmount(0.25f) leaves 0.25 in
        // global 0 for all later launches until changed.
        setVar(EXPORT_VAR_AMOUNT, amount);
        this.amount = amount;
    }

    /**
     * Input and output are walked cell for cell, so both must be U8_4 of the same shape.
     */
    public void apply(Allocation ain, Allocation aout) {
        // The element checks come before the shape check, so a wrong format is reported ahead of a
        // size mismatch.
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tin = ain.getType();
        Type tout = aout.getType();
        // All listed dimensions must agree; a 100x50 input against a 50x100 output has the same
        // count, 5000, yet fails on X.
        if ((tin.getCount() != tout.getCount()) ||
            (tin.getX() != tout.getX()) || (tin.getY() != tout.getY()) ||
            (tin.getZ() != tout.getZ()) ||
            (tin.hasFaces() != tout.hasFaces()) ||
            (tin.hasMipmaps() != tout.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Runs once per input cell, writing the output cell at the same coordinates.
        forEach(EXPORT_FOR_EACH_APPLY, ain, aout, null, null);
    }
}
