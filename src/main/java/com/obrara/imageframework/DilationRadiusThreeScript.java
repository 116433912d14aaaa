/*
 * Sets up and launches one RenderScript kernel over a U8_4 allocation. Exported globals for a
 * source allocation, a width, a height and a vertical flag are written by index through
 * synchronized setters, which also keep a Java copy. dilate validates the element type and runs
 * kernel slot 1 on the given allocation. The globals stay set on the script between launches, so
 * repeated dilate calls reuse one setup.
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

public class DilationRadiusThreeScript extends ScriptC {
    private static final String __rs_resource_name = "dilation_radius_three";
    // Constructor
    public  DilationRadiusThreeScript(RenderScript rs) {
        // Resolves the script by its name among the app package's "raw" resources.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier(
    		__rs_resource_name, "raw", rs.getApplicationContext().getPackageName()));
    }

    public  DilationRadiusThreeScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        	// Descriptors for the exported global types; only colorElement takes part in the
        	// launch check.
        	allocationElement = Element.ALLOCATION(rs);
        	uint32Element = Element.U32(rs);
        	booleanElement = Element.BOOLEAN(rs);
        	colorElement = Element.U8_4(rs);
    }

    private Element allocationElement;
    private Element uint32Element;
    private Element booleanElement;
    private Element colorElement;
    private long width;
    private long height;
    private boolean vertical;
    private Allocation inAllocation;

    private final static int mExportForEachIdx_dilation_radius_three = 1;

    /**
     * Indices must match the order of the globals in the script, or a value lands in the wrong
     * variable.
     */
    private final static int mExportVarIdx_inAllocation = 0;
    public synchronized void setInAllocation(Allocation v) {
        setVar(mExportVarIdx_inAllocation, v);
        inAllocation = v;
    }

    private final static int mExportVarIdx_width = 1;
    public synchronized void setWidth(long v) {
            // The four-byte packer fits a single u32, and reset clears the previous value.
            // setHeight shares the packer, and synchronized keeps each setter's reset, add and
            // setVar sequence whole.
            if (uintPacker != null) { uintPacker.reset(); } else {uintPacker = new FieldPacker(4);}
            uintPacker.addU32(v);
            setVar(mExportVarIdx_width, uintPacker);
            width = v;
    }

    private FieldPacker uintPacker;
    private final static int mExportVarIdx_height = 2;
    public synchronized void setHeight(long v) {
            if (uintPacker != null) { uintPacker.reset(); } else {uintPacker = new FieldPacker(4);}
            uintPacker.addU32(v);
            setVar(mExportVarIdx_height, uintPacker);
            height = v;
    }

    private FieldPacker boolPacker;
    private final static int mExportVarIdx_vertical = 3;
    public synchronized void setVertical(boolean v) {
            // A single byte holds the boolean; the packer is reset and reused like uintPacker.
            if (boolPacker != null) {boolPacker.reset(); } else {boolPacker = new FieldPacker(1);}
            boolPacker.addBoolean(v);
            setVar(mExportVarIdx_vertical, boolPacker);
            vertical = v;
    }

    public void dilate(Allocation aio) {
        dilate(aio, null);
    }


    public void dilate(Allocation aio, Script.LaunchOptions sc) {
        // An incompatible element type, such as F32, throws before anything is launched.
        if (!aio.getType().getElement().isCompatible(colorElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // aio is passed alone, with no output allocation, and a null sc means the full allocation.
        forEach(mExportForEachIdx_dilation_radius_three, aio, null, null, sc);
    }
}
