/*
 * Wraps a compiled script that remaps each U8_4 cell in place from three float globals: a low end,
 * a range scale and a gamma. The setters only push values to globals 0 to 2, so all three must run
 * before apply, which checks the pixel format and launches kernel slot 1 using whatever the
 * globals hold.
 */
package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Binding for the "level_kernel" script. Maps levels in place: low end, scale of the range and
 * gamma.
 */
public class LevelKernel extends ScriptC {
    private static final String RS_RESOURCE_NAME = "level_kernel";
    private static final int EXPORT_VAR_RANGE_LOW = 0;
    private static final int EXPORT_VAR_RANGE_SCALE = 1;
    private static final int EXPORT_VAR_GAMMA = 2;
    private static final int EXPORT_FOR_EACH_APPLY = 1;

    private float rangeLow;
    private float rangeScale;
    private float gamma;

    private Element pixelElement;

    public LevelKernel(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public LevelKernel(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void setRangeLow(float rangeLow) {
        // Float globals are set directly with no FieldPacker; each value stays in place for every
        // later apply until the setter is called again.
        setVar(EXPORT_VAR_RANGE_LOW, rangeLow);
        this.rangeLow = rangeLow;
    }

    public synchronized void setRangeScale(float rangeScale) {
        setVar(EXPORT_VAR_RANGE_SCALE, rangeScale);
        this.rangeScale = rangeScale;
    }

    public synchronized void setGamma(float gamma) {
        setVar(EXPORT_VAR_GAMMA, gamma);
        this.gamma = gamma;
    }

    /**
     * The allocation is the only one passed; the kernel writes it in place. Only U8_4 is accepted.
     */
    public void apply(Allocation aio) {
        // A wrong pixel format fails here in Java, before any kernel work is queued.
        if (!aio.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // With no output, user data or launch options, the kernel covers the whole allocation and
        // reads all three level values set earlier.
        forEach(EXPORT_FOR_EACH_APPLY, aio, null, null, null);
    }
}
