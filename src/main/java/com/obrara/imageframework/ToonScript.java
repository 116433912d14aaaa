/*
 * Drives the toon kernel from Java. Seven setters fill the script's globals: the image size, an
 * edge threshold, a number of quantization levels, texel steps and the in allocation. run then
 * launches the kernel over one U8_4 allocation. Each setter writes its global immediately, so they
 * come before run. Width, height, texel width and texel height are all unsigned 32-bit globals
 * packed through one shared 4-byte packer. The setters synchronize on the instance, which keeps
 * one setter from resetting that packer while another is filling it. run is not synchronized.
 */
package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Binding for the "toon" script. Cartoon pass: edges above a threshold and quantized colours of
 * the in allocation.
 */
public class ToonScript extends ScriptC {
    private static final String RS_RESOURCE_NAME = "toon";
    /**
     * The slot numbers follow the order of the script's exported globals and must match it
     * exactly.
     */
    private static final int EXPORT_VAR_WIDTH = 0;
    private static final int EXPORT_VAR_HEIGHT = 1;
    private static final int EXPORT_VAR_THRESHOLD = 2;
    private static final int EXPORT_VAR_QUANTIZATION_LEVELS = 3;
    private static final int EXPORT_VAR_TEXEL_WIDTH = 4;
    private static final int EXPORT_VAR_TEXEL_HEIGHT = 5;
    private static final int EXPORT_VAR_IN_ALLOCATION = 6;
    /**
     * The index of the kernel that run launches.
     */
    private static final int EXPORT_FOR_EACH_RUN = 1;

    /**
     * Java-side copies of the values last pushed to the script.
     */
    private long width;
    private long height;
    private float threshold;
    private float quantizationLevels;
    private long texelWidth;
    private long texelHeight;
    private Allocation inAllocation;

    private Element pixelElement;
    /**
     * A buffer shared by the four unsigned setters and created lazily on first use.
     */
    private FieldPacker uintPacker;

    public ToonScript(RenderScript rs) {
        // Finds the compiled toon script in the application's raw resources. A missing resource
        // gives the identifier 0.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public ToonScript(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        // The element that run tests the caller's allocation against.
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void setWidth(long width) {
        // One 4-byte packer serves every unsigned global; it is reset so it holds just this value.
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        // addU32 accepts only 0 to 4294967295, which is why the parameter is a long rather than an
        // int.
        uintPacker.addU32(width);
        setVar(EXPORT_VAR_WIDTH, uintPacker);
        this.width = width;
    }

    public synchronized void setHeight(long height) {
        // The same reset-and-pack sequence as setWidth, here for the height slot.
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        uintPacker.addU32(height);
        setVar(EXPORT_VAR_HEIGHT, uintPacker);
        this.height = height;
    }

    public synchronized void setThreshold(float threshold) {
        // Float globals go straight through setVar with no packer.
        setVar(EXPORT_VAR_THRESHOLD, threshold);
        this.threshold = threshold;
    }

    public synchronized void setQuantizationLevels(float quantizationLevels) {
        setVar(EXPORT_VAR_QUANTIZATION_LEVELS, quantizationLevels);
        this.quantizationLevels = quantizationLevels;
    }

    public synchronized void setTexelWidth(long texelWidth) {
        // The shared packer is reset first, because without the reset the new value would not fit
        // in its four bytes after an earlier setter's value.
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        uintPacker.addU32(texelWidth);
        setVar(EXPORT_VAR_TEXEL_WIDTH, uintPacker);
        this.texelWidth = texelWidth;
    }

    public synchronized void setTexelHeight(long texelHeight) {
        // The same steps again, now targeting the texel height slot.
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        uintPacker.addU32(texelHeight);
        setVar(EXPORT_VAR_TEXEL_HEIGHT, uintPacker);
        this.texelHeight = texelHeight;
    }

    public synchronized void setInAllocation(Allocation inAllocation) {
        // The source image is bound as a global rather than passed to run, so it has to be set
        // before run.
        setVar(EXPORT_VAR_IN_ALLOCATION, inAllocation);
        this.inAllocation = inAllocation;
    }

    /**
     * The allocation is the only one passed; the kernel writes it in place. Only U8_4 is accepted.
     */
    public void run(Allocation aio) {
        // Any element with four unsigned bytes per cell passes, for example RGBA_8888 from a
        // bitmap. A float element throws.
        if (!aio.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // Null output, user data and options launch the kernel over all of aio.
        forEach(EXPORT_FOR_EACH_RUN, aio, null, null, null);
    }
}
