/*
 * Configures and launches the RenderScript kernel from the raw resource rgb_dilation_radius_one.
 * The setters push a source allocation, a width, a height and a vertical flag into script globals.
 * forEachRgbDilation then runs the kernel into an output allocation of four-byte pixels. Because
 * the launch has a null input allocation, the kernel sees the source only through the bound
 * global, so every setter should be called before launching. The setters are synchronized since
 * width and height reuse one packing buffer.
 */
package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class RgbDilationRadiusOne extends ScriptC {
    private static final String RS_RESOURCE_NAME = "rgb_dilation_radius_one";
    private static final int EXPORT_VAR_IN_ALLOCATION = 0;
    private static final int EXPORT_VAR_WIDTH = 1;
    private static final int EXPORT_VAR_HEIGHT = 2;
    private static final int EXPORT_VAR_VERTICAL = 3;
    private static final int EXPORT_FOR_EACH_RGB_DILATION = 1;

    private Allocation inAllocation;
    private long width;
    private long height;
    private boolean vertical;

    private Element allocationElement;
    private Element u32Element;
    private Element booleanElement;
    private Element pixelElement;

    public RgbDilationRadiusOne(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public RgbDilationRadiusOne(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        allocationElement = Element.ALLOCATION(rs);
        u32Element = Element.U32(rs);
        booleanElement = Element.BOOLEAN(rs);
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void setInAllocation(Allocation inAllocation) {
        // The slot number must equal the global's position in the compiled script; the field just
        // records the last allocation sent.
        setVar(EXPORT_VAR_IN_ALLOCATION, inAllocation);
        this.inAllocation = inAllocation;
    }

    /**
     * Buffer of four bytes reused by setWidth and setHeight: each call resets it, packs one value
     * and pushes it, so concurrent calls on the same instance must not overlap.
     */
    private FieldPacker intFieldPacker;

    public synchronized void setWidth(long width) {
        if (intFieldPacker != null) {
            intFieldPacker.reset();
        } else {
            intFieldPacker = new FieldPacker(4);
        }
        // The value is packed as an unsigned 32-bit integer; addU32 throws for anything below 0 or
        // above 4294967295, and then nothing is pushed.
        intFieldPacker.addU32(width);
        setVar(EXPORT_VAR_WIDTH, intFieldPacker);
        this.width = width;
    }

    public synchronized void setHeight(long height) {
        if (intFieldPacker != null) {
            intFieldPacker.reset();
        } else {
            intFieldPacker = new FieldPacker(4);
        }
        intFieldPacker.addU32(height);
        setVar(EXPORT_VAR_HEIGHT, intFieldPacker);
        this.height = height;
    }

    private FieldPacker boolFieldPacker;

    public synchronized void setVertical(boolean vertical) {
        if (boolFieldPacker != null) {
            boolFieldPacker.reset();
        } else {
            // A single byte holds the packed boolean; later calls reset and refill the same
            // buffer.
            boolFieldPacker = new FieldPacker(1);
        }
        boolFieldPacker.addBoolean(vertical);
        setVar(EXPORT_VAR_VERTICAL, boolFieldPacker);
        this.vertical = vertical;
    }

    public void forEachRgbDilation(Allocation outAllocation) {
        forEachRgbDilation(outAllocation, null);
    }

    public void forEachRgbDilation(Allocation outAllocation, Script.LaunchOptions sc) {
        // Validates only the output's element type; the source bound through setInAllocation is
        // not checked.
        if (!outAllocation.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(EXPORT_FOR_EACH_RGB_DILATION, outAllocation, null, null, sc);
    }
}
