/*
 * Lets Java drive a RenderScript kernel. The setters write tilt-shift parameters and an in
 * allocation into the script's globals by export slot, and run launches the kernel over one U8_4
 * allocation. Each setter writes its global at once, so all of them should be called before run if
 * that pass is to see them. setWidth and setHeight reuse one 4-byte packer. Because the setters
 * synchronize on the instance, their reset-and-pack steps cannot interleave. run is not
 * synchronized.
 */
package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.Float2;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Binding for the "tilt_shift" script. Mixes the in allocation with a blurred image by the
 * distance from a centre.
 */
public class TiltShiftScript extends ScriptC {
    private static final String RS_RESOURCE_NAME = "tilt_shift";
    /**
     * The slot numbers index the script's exported globals in declaration order, so setVar with a
     * wrong number writes a different global.
     */
    private static final int EXPORT_VAR_WIDTH = 0;
    private static final int EXPORT_VAR_HEIGHT = 1;
    private static final int EXPORT_VAR_INTENSITY = 2;
    private static final int EXPORT_VAR_CENTER = 3;
    private static final int EXPORT_VAR_RADIUS = 4;
    private static final int EXPORT_VAR_IN_ALLOCATION = 5;
    /**
     * The index of the kernel in the script's forEach table that run launches.
     */
    private static final int EXPORT_FOR_EACH_RUN = 1;

    /**
     * The last values handed to the script, kept on the Java side.
     */
    private long width;
    private long height;
    private float intensity;
    private Float2 center;
    private float radius;
    private Allocation inAllocation;

    private Element pixelElement;
    private FieldPacker uintPacker;

    public TiltShiftScript(RenderScript rs) {
        // Finds the compiled script as the raw resource tilt_shift in the application's package.
        // getIdentifier yields 0 when no such resource exists.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public TiltShiftScript(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        // A reference element of four unsigned bytes that run checks the caller's allocation
        // against.
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void setWidth(long width) {
        // One 4-byte packer serves every unsigned global; it is reset so it holds just this value.
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        // The value is a long because Java has no unsigned int, and addU32 accepts only 0 to
        // 4294967295. For example, a width of 1080 packs into the four bytes.
        uintPacker.addU32(width);
        setVar(EXPORT_VAR_WIDTH, uintPacker);
        this.width = width;
    }

    /**
     * Uses the same reset-then-pack steps as setWidth, aimed at the height slot.
     */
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

    public synchronized void setIntensity(float intensity) {
        setVar(EXPORT_VAR_INTENSITY, intensity);
        this.intensity = intensity;
    }

    public synchronized void setCenter(Float2 center) {
        // A fresh 8-byte packer holds the centre as two 32-bit floats, x then y, so setCenter
        // never touches the shared unsigned packer.
        FieldPacker packer = new FieldPacker(8);
        packer.addF32(center);
        setVar(EXPORT_VAR_CENTER, packer);
        this.center = center;
    }

    public synchronized void setRadius(float radius) {
        setVar(EXPORT_VAR_RADIUS, radius);
        this.radius = radius;
    }

    public synchronized void setInAllocation(Allocation inAllocation) {
        // The in allocation is bound as a global rather than passed to run, so it has to be set
        // before run is called.
        setVar(EXPORT_VAR_IN_ALLOCATION, inAllocation);
        this.inAllocation = inAllocation;
    }

    /**
     * The allocation is the only one passed; the kernel writes it in place. Only U8_4 is accepted.
     */
    public void run(Allocation aio) {
        // isCompatible compares data type, size and vector width, not the element kind. An
        // RGBA_8888 element made from a bitmap therefore passes just as a plain U8_4 does.
        if (!aio.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // With null output, user data and launch options, the kernel covers the whole allocation.
        forEach(EXPORT_FOR_EACH_RUN, aio, null, null, null);
    }
}
