/*
 * Sets up and launches a RenderScript kernel that reads one U8_4 allocation and writes another.
 * Setters send a threshold, an intensity and a 4x4 matrix into exported globals by index and keep
 * copies in fields. softSkinBlend checks both element types and all dimensions before running
 * kernel slot 1 from source to output.
 */
package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.Matrix4f;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

public class SoftSkinBlendScript extends ScriptC {
    private static final String __rs_resource_name = "blend_softskin";
    // Constructor
    public  SoftSkinBlendScript(RenderScript rs) {
        // Resolves the script by name among the app package's "raw" resources.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier(
    		__rs_resource_name, "raw", rs.getApplicationContext().getPackageName()));
    }

    public  SoftSkinBlendScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        	floatElement = Element.F32(rs);
        	colorElement = Element.U8_4(rs);
    }

    private Element floatElement;
    private Element colorElement;
    private final static int mExportVarIdx_threshold = 0;
    private float threshold;
    public synchronized void setThreshold(float v) {
            // A float global is set directly, with no FieldPacker needed.
            setVar(mExportVarIdx_threshold, v);
            threshold = v;
    }

    private final static int mExportVarIdx_intensity = 1;
    private float intensity;
    public synchronized void setIntensity(float v) {
            setVar(mExportVarIdx_intensity, v);
            intensity = v;
    }

    private final static int mExportVarIdx_YIQMatrix = 2;
    private Matrix4f yiqMatrix;
    public synchronized void setYiqMatrix(Matrix4f v) {
            yiqMatrix = v;
            // A 4x4 float matrix takes 16 × 4 = 64 bytes, so the packer is sized exactly for it. A
            // new packer is built on every call.
            FieldPacker YIQMatrix_fp = new FieldPacker(64);YIQMatrix_fp.addMatrix(v);
            setVar(mExportVarIdx_YIQMatrix, YIQMatrix_fp);
    }

    private final static int mExportForEachIdx_softSkinBlend = 1;
    public void softSkinBlend(Allocation ainsrc, Allocation aout) {
        softSkinBlend(ainsrc, aout, null);
    }

    public void softSkinBlend(Allocation ainsrc, Allocation aout, Script.LaunchOptions sc) {
        if (!ainsrc.getType().getElement().isCompatible(colorElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(colorElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type tin = ainsrc.getType();
        Type tout = aout.getType();
        // Shapes must match exactly. A 640×480 source and a 480×640 output both hold 307200 cells,
        // but their X values differ, so the call throws.
        if ((tin.getCount() != tout.getCount()) ||
            (tin.getX() != tout.getX()) || (tin.getY() != tout.getY()) ||
            (tin.getZ() != tout.getZ()) ||
            (tin.hasFaces() != tout.hasFaces()) ||
            (tin.hasMipmaps() != tout.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Kernel slot 1 reads ainsrc and writes aout; a null sc covers the whole allocation.
        forEach(mExportForEachIdx_softSkinBlend, ainsrc, aout, null, sc);
    }
}
