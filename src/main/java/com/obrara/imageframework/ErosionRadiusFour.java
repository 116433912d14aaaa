/*
 * Wraps a compiled script so Java code can set its four globals and run its per-cell kernel over
 * one U8_4 allocation. Callers set the source allocation, width, height and direction flag first,
 * then call blurAllocation, which runs kernel slot 1 over the allocation it is given. The globals
 * keep their values between launches, so one instance can be reused for a second pass by changing
 * only the flag.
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
 * Binding for the "erosion_radius_four" script. The source allocation, width, height and vertical
 * go to globals 0 to 3, as in the other radius variants.
 */
public class ErosionRadiusFour extends ScriptC {
    private static final String RS_RESOURCE_NAME = "erosion_radius_four";
    private static final int EXPORT_VAR_IN_ALLOCATION = 0;
    private static final int EXPORT_VAR_WIDTH = 1;
    private static final int EXPORT_VAR_HEIGHT = 2;
    private static final int EXPORT_VAR_VERTICAL = 3;
    private static final int EXPORT_FOR_EACH_BLUR_ALLOCATION = 1;

    private Allocation inAllocation;
    private long width;
    private long height;
    private boolean vertical;

    private Element pixelElement;
    private FieldPacker uintPacker;
    private FieldPacker boolPacker;

    public ErosionRadiusFour(RenderScript rs) {
        // Resolves the raw resource named by RS_RESOURCE_NAME in the app's own package;
        // getIdentifier returns 0 when no such resource exists.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public ErosionRadiusFour(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        // Built once so each launch can check the allocation against four unsigned 8-bit channels
        // without creating a new Element.
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void setInAllocation(Allocation inAllocation) {
        // Only stores the source global; nothing runs until blurAllocation.
        setVar(EXPORT_VAR_IN_ALLOCATION, inAllocation);
        this.inAllocation = inAllocation;
    }

    public synchronized void setWidth(long width) {
        // One 4-byte packer serves every unsigned global; it is reset so it holds just this value.
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        // addU32 takes a long because Java has no unsigned int; setWidth(640) packs 640 into the
        // four bytes sent to global 1.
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

    public synchronized void setVertical(boolean vertical) {
        if (boolPacker != null) {
            boolPacker.reset();
        } else {
            boolPacker = new FieldPacker(1);
        }
        // A single byte: addBoolean packs true as 1 and false as 0.
        boolPacker.addBoolean(vertical);
        setVar(EXPORT_VAR_VERTICAL, boolPacker);
        this.vertical = vertical;
    }

    /**
     * The allocation is the only one passed; the kernel writes it in place. Only U8_4 is accepted.
     */
    public void blurAllocation(Allocation aio) {
        // A wrong pixel format fails here in Java, before any kernel work is queued.
        if (!aio.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // With no output, user data or launch options, the kernel covers the whole allocation and
        // reads the globals set earlier.
        forEach(EXPORT_FOR_EACH_BLUR_ALLOCATION, aio, null, null, null);
    }
}
