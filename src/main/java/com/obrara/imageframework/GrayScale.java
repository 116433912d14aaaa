package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Binding for the "gray_scale" script. Turns an image grey in place.
 */
public class GrayScale extends ScriptC {
    private static final String RS_RESOURCE_NAME = "gray_scale";
    private static final int EXPORT_FOR_EACH_GRAY_SCALE_ALLOCATION = 1;

    private Element pixelElement;

    public GrayScale(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public GrayScale(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        pixelElement = Element.U8_4(rs);
    }

    /**
     * The allocation is the only one passed; the kernel writes it in place. Only U8_4 is accepted.
     */
    public void grayScaleAllocation(Allocation aio) {
        if (!aio.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(EXPORT_FOR_EACH_GRAY_SCALE_ALLOCATION, aio, null, null, null);
    }
}
