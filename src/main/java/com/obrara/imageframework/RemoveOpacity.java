/*
 * Runs the compiled RenderScript kernel from the raw resource remove_opacity over one pixel
 * allocation. That allocation is the launch output, with no input allocation or parameters, so the
 * pixels are rewritten in place.
 */
package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class RemoveOpacity extends ScriptC {
    private static final String RS_RESOURCE_NAME = "remove_opacity";
    private static final int EXPORT_FOR_EACH_REMOVE_OPACITY = 1;

    private Element pixelElement;

    public RemoveOpacity(RenderScript rs) {
        // Looks the script up by name among the app package's raw resources; a missing name yields
        // id 0.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public RemoveOpacity(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        pixelElement = Element.U8_4(rs);
    }

    public void forEachRemoveOpacity(Allocation outAllocation) {
        forEachRemoveOpacity(outAllocation, null);
    }

    public void forEachRemoveOpacity(Allocation outAllocation, Script.LaunchOptions sc) {
        // Throws before launching unless the element is four unsigned bytes per cell, the layout
        // of RGBA_8888 bitmap pixels.
        if (!outAllocation.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(EXPORT_FOR_EACH_REMOVE_OPACITY, outAllocation, null, null, sc);
    }
}
