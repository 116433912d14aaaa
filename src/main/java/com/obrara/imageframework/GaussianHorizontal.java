package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Binding for the "gaussian_horizontal" script. Horizontal Gaussian pass from the in allocation
 * into the allocation it runs over.
 */
public class GaussianHorizontal extends ScriptC {
    private static final String RS_RESOURCE_NAME = "gaussian_horizontal";
    private static final int EXPORT_VAR_WIDTH = 0;
    private static final int EXPORT_VAR_IN_ALLOCATION = 1;
    private static final int EXPORT_FOR_EACH_BLUR_ALLOCATION = 1;

    private long width;
    private Allocation inAllocation;

    private Element pixelElement;
    private FieldPacker uintPacker;

    public GaussianHorizontal(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public GaussianHorizontal(RenderScript rs, Resources resources, int resourceID) {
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
        uintPacker.addU32(width);
        setVar(EXPORT_VAR_WIDTH, uintPacker);
        this.width = width;
    }

    public synchronized void setInAllocation(Allocation inAllocation) {
        setVar(EXPORT_VAR_IN_ALLOCATION, inAllocation);
        this.inAllocation = inAllocation;
    }

    /**
     * The allocation is the only one passed; the kernel writes it in place. Only U8_4 is accepted.
     */
    public void blurAllocation(Allocation aio) {
        if (!aio.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(EXPORT_FOR_EACH_BLUR_ALLOCATION, aio, null, null, null);
    }
}
