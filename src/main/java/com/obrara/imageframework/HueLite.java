/*
 * Wraps a compiled script that transforms each U8_4 cell in place using two 3x3 colour matrices
 * and a cosine and sine pair. All four globals should be set before hueAllocation, which only
 * checks the pixel format and launches kernel slot 1. The script takes the cosine and sine rather
 * than an angle, so the caller computes them; an angle of 90 degrees, for example, gives cosHue 0
 * and sinHue 1.
 */
package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.Matrix3f;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Binding for the "hue_lite" script. Rotates the hue in place, through YIQ space, by the cosine
 * and sine of the angle.
 */
public class HueLite extends ScriptC {
    private static final String RS_RESOURCE_NAME = "hue_lite";
    private static final int EXPORT_VAR_RGB_TO_YIQ = 0;
    private static final int EXPORT_VAR_YIQ_TO_RGB = 1;
    private static final int EXPORT_VAR_COS_HUE = 2;
    private static final int EXPORT_VAR_SIN_HUE = 3;
    private static final int EXPORT_FOR_EACH_HUE_ALLOCATION = 1;

    private Matrix3f rgbToYiq;
    private Matrix3f yiqToRgb;
    private float cosHue;
    private float sinHue;

    private Element pixelElement;

    public HueLite(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public HueLite(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void setRgbToYiq(Matrix3f rgbToYiq) {
        // Nine four-byte floats make 36 bytes; a fresh packer is built on each call, so no reset
        // is needed.
        FieldPacker packer = new FieldPacker(36);
        packer.addMatrix(rgbToYiq);
        setVar(EXPORT_VAR_RGB_TO_YIQ, packer);
        this.rgbToYiq = rgbToYiq;
    }

    public synchronized void setYiqToRgb(Matrix3f yiqToRgb) {
        // The same 36-byte layout as the forward matrix, sent to global 1.
        FieldPacker packer = new FieldPacker(36);
        packer.addMatrix(yiqToRgb);
        setVar(EXPORT_VAR_YIQ_TO_RGB, packer);
        this.yiqToRgb = yiqToRgb;
    }

    public synchronized void setCosHue(float cosHue) {
        // Plain float globals are set directly without a packer.
        setVar(EXPORT_VAR_COS_HUE, cosHue);
        this.cosHue = cosHue;
    }

    public synchronized void setSinHue(float sinHue) {
        setVar(EXPORT_VAR_SIN_HUE, sinHue);
        this.sinHue = sinHue;
    }

    /**
     * The allocation is the only one passed; the kernel writes it in place. Only U8_4 is accepted.
     */
    public void hueAllocation(Allocation aio) {
        // A wrong pixel format fails here in Java, before any kernel work is queued.
        if (!aio.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // With no output, user data or launch options, the kernel covers the whole allocation
        // using the matrices and hue values set earlier.
        forEach(EXPORT_FOR_EACH_HUE_ALLOCATION, aio, null, null, null);
    }
}
