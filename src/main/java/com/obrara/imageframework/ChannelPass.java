/*
 * Drives the "channel_pass" kernel, which maps an input allocation to an output of the same shape
 * using two colour matrices and three scalar parameters held as script globals. Each setter pushes
 * its value into a global and stores it in a field; the matrices go through a 36-byte packer.
 * apply then validates element and shape and runs kernel slot 1. The globals keep whatever was
 * last set, so the setters must run before apply for the kernel to see the intended values.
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
import android.support.v8.renderscript.Type;

/**
 * Binding for the "channel_pass" script. Shifts one colour layer in YIQ space around a centre by
 * an angle, with a weight.
 */
public class ChannelPass extends ScriptC {
    private static final String RS_RESOURCE_NAME = "channel_pass";
    /**
     * Global indices 0 to 4 follow the order in which the script declares its exported variables;
     * a wrong index writes a different global.
     */
    private static final int EXPORT_VAR_RGB_TO_YIQ = 0;
    private static final int EXPORT_VAR_YIQ_TO_RGB = 1;
    private static final int EXPORT_VAR_CENTER = 2;
    private static final int EXPORT_VAR_ANGLE = 3;
    private static final int EXPORT_VAR_WEIGHT = 4;
    private static final int EXPORT_FOR_EACH_APPLY = 1;

    private Matrix3f rgbToYiq;
    private Matrix3f yiqToRgb;
    private float center;
    private float angle;
    private float weight;

    private Element pixelElement;

    public ChannelPass(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public ChannelPass(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void setRgbToYiq(Matrix3f rgbToYiq) {
        // A Matrix3f is nine 32-bit floats, 9 x 4 = 36 bytes, so the packer is sized to hold
        // exactly one matrix.
        FieldPacker packer = new FieldPacker(36);
        packer.addMatrix(rgbToYiq);
        setVar(EXPORT_VAR_RGB_TO_YIQ, packer);
        this.rgbToYiq = rgbToYiq;
    }

    public synchronized void setYiqToRgb(Matrix3f yiqToRgb) {
        // Same 36-byte layout as the forward matrix; a fresh packer is made on each call rather
        // than reused.
        FieldPacker packer = new FieldPacker(36);
        packer.addMatrix(yiqToRgb);
        setVar(EXPORT_VAR_YIQ_TO_RGB, packer);
        this.yiqToRgb = yiqToRgb;
    }

    public synchronized void setCenter(float center) {
        setVar(EXPORT_VAR_CENTER, center);
        this.center = center;
    }

    public synchronized void setAngle(float angle) {
        setVar(EXPORT_VAR_ANGLE, angle);
        this.angle = angle;
    }

    /**
     * Weight, like centre and angle, is a plain float, so setVar takes it directly without a
     * packer.
     */
    public synchronized void setWeight(float weight) {
        setVar(EXPORT_VAR_WEIGHT, weight);
        this.weight = weight;
    }

    /**
     * Input and output are walked cell for cell, so both must be U8_4 of the same shape.
     */
    public void apply(Allocation ain, Allocation aout) {
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tin = ain.getType();
        Type tout = aout.getType();
        // Rejects pairs whose types differ in count, any axis, faces or mipmaps, since the kernel
        // pairs input and output cells by position.
        if ((tin.getCount() != tout.getCount()) ||
            (tin.getX() != tout.getX()) || (tin.getY() != tout.getY()) ||
            (tin.getZ() != tout.getZ()) ||
            (tin.hasFaces() != tout.hasFaces()) ||
            (tin.hasMipmaps() != tout.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(EXPORT_FOR_EACH_APPLY, ain, aout, null, null);
    }
}
