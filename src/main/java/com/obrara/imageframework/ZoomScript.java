/*
 * Drives the zoom kernel from Java. The setters fill the script's globals: width, height, a
 * minimum and a maximum integer offset, and the in allocation. run then launches the kernel over
 * one U8_4 allocation. Each setter writes its global at once, so all of them should precede run.
 * Width and height share one 4-byte unsigned packer, and the instance-level synchronization keeps
 * the two setters from interleaving on it. Each offset gets its own fresh packer.
 */
package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.Int2;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Binding for the "zoom" script. Zoom blur of the in allocation between a minimum and a maximum
 * offset.
 */
public class ZoomScript extends ScriptC {
    private static final String RS_RESOURCE_NAME = "zoom";
    /**
     * Slot numbers follow the order of the script's exported globals.
     */
    private static final int EXPORT_VAR_WIDTH = 0;
    private static final int EXPORT_VAR_HEIGHT = 1;
    private static final int EXPORT_VAR_MIN_OFFSET = 2;
    private static final int EXPORT_VAR_MAX_OFFSET = 3;
    private static final int EXPORT_VAR_IN_ALLOCATION = 4;
    /**
     * The slot of the kernel that run launches.
     */
    private static final int EXPORT_FOR_EACH_RUN = 1;

    /**
     * Java-side copies of the last values sent to the script.
     */
    private long width;
    private long height;
    private Int2 minOffset;
    private Int2 maxOffset;
    private Allocation inAllocation;

    private Element pixelElement;
    private FieldPacker uintPacker;

    public ZoomScript(RenderScript rs) {
        // Loads the compiled zoom script as a raw resource of the application's package. An
        // unknown name gives identifier 0.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public ZoomScript(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        // The U8_4 element that run checks against.
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void setWidth(long width) {
        // One 4-byte packer serves every unsigned global; it is reset so it holds just this value.
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        // addU32 takes a long and accepts only 0 to 4294967295. For example, a width of 1920 packs
        // as four unsigned bytes.
        uintPacker.addU32(width);
        setVar(EXPORT_VAR_WIDTH, uintPacker);
        this.width = width;
    }

    public synchronized void setHeight(long height) {
        // The same reset-and-pack steps as setWidth, aimed at the height slot.
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        uintPacker.addU32(height);
        setVar(EXPORT_VAR_HEIGHT, uintPacker);
        this.height = height;
    }

    public synchronized void setMinOffset(Int2 minOffset) {
        // Eight bytes hold the two signed 32-bit components, x then y, so negative offsets such as
        // (-10, 5) pack as they are.
        FieldPacker packer = new FieldPacker(8);
        packer.addI32(minOffset);
        setVar(EXPORT_VAR_MIN_OFFSET, packer);
        this.minOffset = minOffset;
    }

    public synchronized void setMaxOffset(Int2 maxOffset) {
        // A new packer is built each time, just as for the minimum offset.
        FieldPacker packer = new FieldPacker(8);
        packer.addI32(maxOffset);
        setVar(EXPORT_VAR_MAX_OFFSET, packer);
        this.maxOffset = maxOffset;
    }

    public synchronized void setInAllocation(Allocation inAllocation) {
        // The source image is bound as a global rather than passed to run, so it must be set
        // first.
        setVar(EXPORT_VAR_IN_ALLOCATION, inAllocation);
        this.inAllocation = inAllocation;
    }

    /**
     * The allocation is the only one passed; the kernel writes it in place. Only U8_4 is accepted.
     */
    public void run(Allocation aio) {
        // Elements with four unsigned bytes per cell, such as RGBA_8888, pass. Other formats throw
        // before launch.
        if (!aio.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // Null output, user data and options run the kernel across all of aio.
        forEach(EXPORT_FOR_EACH_RUN, aio, null, null, null);
    }
}
