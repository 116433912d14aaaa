/*
 * Loads a RenderScript kernel from an app resource and launches it over one allocation of four
 * unsigned bytes per cell. The element type is checked in Java first, so wrong data throws before
 * any launch.
 */
package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class ColorInvertScript extends ScriptC {
    private static final String __rs_resource_name = "color_invert";
    // Constructor
    public  ColorInvertScript(RenderScript rs) {
        // Finds the script by name among the app package's "raw" resources, so a resource with
        // that exact name must ship with the app.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier(
    		__rs_resource_name, "raw", rs.getApplicationContext().getPackageName()));
    }

    public  ColorInvertScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        	colorElement = Element.U8_4(rs);
    }

    private Element colorElement;
    private final static int mExportForEachIdx_color_invert = 1;
    public void invert(Allocation aio) {
        invert(aio, null);
    }

    public void invert(Allocation aio, Script.LaunchOptions sc) {
        // Passing an allocation of F32 elements, for example, fails this check and throws.
        if (!aio.getType().getElement().isCompatible(colorElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // aio is the only allocation passed, with no separate output; a null sc runs over the
        // whole allocation.
        forEach(mExportForEachIdx_color_invert, aio, null, null, sc);
    }
}
