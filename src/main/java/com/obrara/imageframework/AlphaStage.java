package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Binding for the "alpha_stage" script. Scales the alpha of an image in place: apply by the
 * radius, applyAlpha by the alpha value.
 */
public class AlphaStage extends ScriptC {
    private static final String RS_RESOURCE_NAME = "alpha_stage";
    private static final int EXPORT_VAR_RADIUS = 0;
    private static final int EXPORT_VAR_ALPHA = 1;
    private static final int EXPORT_FOR_EACH_APPLY = 1;
    private static final int EXPORT_FOR_EACH_APPLY_ALPHA = 2;

    private float radius;
    private float alpha;

    private Element pixelElement;

    public AlphaStage(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public AlphaStage(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void setRadius(float radius) {
        setVar(EXPORT_VAR_RADIUS, radius);
        this.radius = radius;
    }

    public synchronized void setAlpha(float alpha) {
        setVar(EXPORT_VAR_ALPHA, alpha);
        this.alpha = alpha;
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

    /**
     * The allocation is the only one passed; the kernel writes it in place. Only U8_4 is accepted.
     */
    public void applyAlpha(Allocation aio) {
        if (!aio.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(EXPORT_FOR_EACH_APPLY_ALPHA, aio, null, null, null);
    }
}
