/*
 * Drives the RenderScript kernel compiled from the raw resource out_focus_vertical_lite.
 * setInAllocation and setMixAllocation bind two source allocations to script globals.
 * forEachOutFocus then launches the kernel into a separate output allocation of four-byte pixels.
 * The launch passes null as the input allocation, so the kernel reaches its sources only through
 * those globals. Bind both before launching, because the script sees whatever was last set.
 */
package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class OutFocusVertical extends ScriptC {
    private static final String RS_RESOURCE_NAME = "out_focus_vertical_lite";
    private static final int EXPORT_VAR_IN_ALLOCATION = 0;
    private static final int EXPORT_VAR_MIX_ALLOCATION = 1;
    private static final int EXPORT_FOR_EACH_OUT_FOCUS = 1;

    private Allocation inAllocation;
    private Allocation mixAllocation;

    private Element allocationElement;
    private Element pixelElement;

    public OutFocusVertical(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public OutFocusVertical(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        allocationElement = Element.ALLOCATION(rs);
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void setInAllocation(Allocation inAllocation) {
        // Slot 0 must match this global's position in the compiled script; a wrong index sends the
        // allocation to a different global. The field only mirrors what was sent.
        setVar(EXPORT_VAR_IN_ALLOCATION, inAllocation);
        this.inAllocation = inAllocation;
    }

    public synchronized void setMixAllocation(Allocation mixAllocation) {
        setVar(EXPORT_VAR_MIX_ALLOCATION, mixAllocation);
        this.mixAllocation = mixAllocation;
    }

    public void forEachOutFocus(Allocation outAllocation) {
        forEachOutFocus(outAllocation, null);
    }

    public void forEachOutFocus(Allocation outAllocation, Script.LaunchOptions sc) {
        // Only the output element is checked here; the allocations bound through the setters are
        // not validated.
        if (!outAllocation.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(EXPORT_FOR_EACH_OUT_FOCUS, outAllocation, null, null, sc);
    }
}
