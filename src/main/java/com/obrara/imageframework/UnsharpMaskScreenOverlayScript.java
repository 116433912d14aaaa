/*
 * Binds the unsharp_mask_screen_overlay kernel for use from Java. Three float setters hold the
 * intensity, screen alpha and overlay alpha, and a fourth binds the blur allocation as a script
 * global. run then launches the kernel from one allocation into another. The setters write their
 * globals immediately and synchronize on the instance, so they should all be called before run.
 */
package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

/**
 * Binding for the "unsharp_mask_screen_overlay" script. Unsharp mask with screen and overlay
 * blends of the blur allocation.
 */
public class UnsharpMaskScreenOverlayScript extends ScriptC {
    private static final String RS_RESOURCE_NAME = "unsharp_mask_screen_overlay";
    /**
     * These slot numbers match the order of the script's exported globals.
     */
    private static final int EXPORT_VAR_INTENSITY = 0;
    private static final int EXPORT_VAR_SCREEN_ALPHA = 1;
    private static final int EXPORT_VAR_OVERLAY_ALPHA = 2;
    private static final int EXPORT_VAR_BLUR_ALLOCATION = 3;
    /**
     * The slot of the kernel launched by run.
     */
    private static final int EXPORT_FOR_EACH_RUN = 1;

    /**
     * The last values pushed to the script, kept on the Java side.
     */
    private float intensity;
    private float screenAlpha;
    private float overlayAlpha;
    private Allocation blurAllocation;

    private Element pixelElement;

    public UnsharpMaskScreenOverlayScript(RenderScript rs) {
        // Loads the compiled script as the raw resource of that name in the application's package.
        // A missing resource yields id 0.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public UnsharpMaskScreenOverlayScript(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        // The U8_4 reference element for the checks in run.
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void setIntensity(float intensity) {
        // Each float setter passes its value straight to setVar, with no packing.
        setVar(EXPORT_VAR_INTENSITY, intensity);
        this.intensity = intensity;
    }

    public synchronized void setScreenAlpha(float screenAlpha) {
        setVar(EXPORT_VAR_SCREEN_ALPHA, screenAlpha);
        this.screenAlpha = screenAlpha;
    }

    public synchronized void setOverlayAlpha(float overlayAlpha) {
        setVar(EXPORT_VAR_OVERLAY_ALPHA, overlayAlpha);
        this.overlayAlpha = overlayAlpha;
    }

    public synchronized void setBlurAllocation(Allocation blurAllocation) {
        // The blur allocation is bound as a global rather than passed to run, so it must be set
        // before run.
        setVar(EXPORT_VAR_BLUR_ALLOCATION, blurAllocation);
        this.blurAllocation = blurAllocation;
    }

    /**
     * Input and output are walked cell for cell, so both must be U8_4 of the same shape.
     */
    public void run(Allocation ain, Allocation aout) {
        // Both element checks come before the shape check, so a format error is reported first.
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tin = ain.getType();
        Type tout = aout.getType();
        // All of count, X, Y, Z, faces and mipmaps must agree. For example, an 800x600 input and a
        // 600x800 output fail on X despite both having 480000 cells.
        if ((tin.getCount() != tout.getCount()) ||
            (tin.getX() != tout.getX()) || (tin.getY() != tout.getY()) ||
            (tin.getZ() != tout.getZ()) ||
            (tin.hasFaces() != tout.hasFaces()) ||
            (tin.hasMipmaps() != tout.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // No user data or launch options are given, so every cell is processed.
        forEach(EXPORT_FOR_EACH_RUN, ain, aout, null, null);
    }
}
