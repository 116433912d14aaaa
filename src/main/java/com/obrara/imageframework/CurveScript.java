package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Binding for the "curve" script. Applies a tone curve in place, by an intensity.
 */
public class CurveScript extends ScriptC {
    private static final String RS_RESOURCE_NAME = "curve";
    private static final int EXPORT_VAR_INTENSITY = 0;
    private static final int EXPORT_FOR_EACH_APPLY = 1;

    private float intensity;

    private Element pixelElement;

    public CurveScript(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public CurveScript(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void setIntensity(float intensity) {
        setVar(EXPORT_VAR_INTENSITY, intensity);
        this.intensity = intensity;
    }

    /**
     * The allocation is the only one passed; the kernel writes it in place. Only U8_4 is accepted.
     */
    public void apply(Allocation aio) {
        if (!aio.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(EXPORT_FOR_EACH_APPLY, aio, null, null, null);
    }
}
