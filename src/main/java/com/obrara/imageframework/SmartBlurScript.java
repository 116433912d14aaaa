/*
 * Wraps the compiled smart_blur script, which runs one kernel over a pixel allocation in place.
 * The setters load its globals. Width and height go in as unsigned 32-bit values through a shared
 * packer. The four two-float step offsets each go through a fresh 8-byte packer. The threshold is
 * a float, and the source allocation is bound by reference. forEach carries none of these, so all
 * should be set before run. Every setter is synchronized on the script object, so calls from
 * several threads are applied one at a time.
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
 * Binding for the "smart_blur" script. Blurs the in allocation with four step offsets, skipping
 * taps beyond a threshold.
 */
public class SmartBlurScript extends ScriptC {
    private static final String RS_RESOURCE_NAME = "smart_blur";
    private static final int EXPORT_VAR_WIDTH = 0;
    private static final int EXPORT_VAR_HEIGHT = 1;
    private static final int EXPORT_VAR_FIRST_STEP_OFFSET = 2;
    private static final int EXPORT_VAR_SECOND_STEP_OFFSET = 3;
    private static final int EXPORT_VAR_THIRD_STEP_OFFSET = 4;
    private static final int EXPORT_VAR_FOURTH_STEP_OFFSET = 5;
    private static final int EXPORT_VAR_THRESHOLD = 6;
    private static final int EXPORT_VAR_IN_ALLOCATION = 7;
    /**
     * Globals sit at indices 0 to 7 and the kernel at slot 1; these must track the compiled
     * script's export order.
     */
    private static final int EXPORT_FOR_EACH_RUN = 1;

    private long width;
    private long height;
    private Float2 firstStepOffset;
    private Float2 secondStepOffset;
    private Float2 thirdStepOffset;
    private Float2 fourthStepOffset;
    private float threshold;
    private Allocation inAllocation;

    private Element pixelElement;
    /**
     * Shared only by setWidth and setHeight. The offsets use their own packers because a Float2
     * needs eight bytes, not four.
     */
    private FieldPacker uintPacker;

    public SmartBlurScript(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public SmartBlurScript(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        pixelElement = Element.U8_4(rs);
    }

    public synchronized void setWidth(long width) {
        // One 4-byte packer serves every unsigned global; it is reset so it holds just this value.
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        // Taking a long lets the full unsigned 32-bit range fit, from 0 to 4294967295; a width of
        // 720 is sent as four bytes.
        uintPacker.addU32(width);
        setVar(EXPORT_VAR_WIDTH, uintPacker);
        this.width = width;
    }

    public synchronized void setHeight(long height) {
        // The reset empties the shared buffer so the height overwrites the width packed before it
        // instead of following it.
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        uintPacker.addU32(height);
        setVar(EXPORT_VAR_HEIGHT, uintPacker);
        this.height = height;
    }

    public synchronized void setFirstStepOffset(Float2 firstStepOffset) {
        // A new packer per call leaves nothing to reset. Its eight bytes hold the two 4-byte
        // floats, x then y; for example, Float2(0.002f, 0f) fills all eight.
        FieldPacker packer = new FieldPacker(8);
        packer.addF32(firstStepOffset);
        setVar(EXPORT_VAR_FIRST_STEP_OFFSET, packer);
        this.firstStepOffset = firstStepOffset;
    }

    public synchronized void setSecondStepOffset(Float2 secondStepOffset) {
        // Same layout as the first offset. Sharing a packer with the others would need a reset
        // here, which the fresh allocation avoids.
        FieldPacker packer = new FieldPacker(8);
        packer.addF32(secondStepOffset);
        setVar(EXPORT_VAR_SECOND_STEP_OFFSET, packer);
        this.secondStepOffset = secondStepOffset;
    }

    public synchronized void setThirdStepOffset(Float2 thirdStepOffset) {
        FieldPacker packer = new FieldPacker(8);
        packer.addF32(thirdStepOffset);
        setVar(EXPORT_VAR_THIRD_STEP_OFFSET, packer);
        this.thirdStepOffset = thirdStepOffset;
    }

    public synchronized void setFourthStepOffset(Float2 fourthStepOffset) {
        FieldPacker packer = new FieldPacker(8);
        packer.addF32(fourthStepOffset);
        setVar(EXPORT_VAR_FOURTH_STEP_OFFSET, packer);
        this.fourthStepOffset = fourthStepOffset;
    }

    public synchronized void setThreshold(float threshold) {
        // A plain float needs no packer; setVar sends it directly.
        setVar(EXPORT_VAR_THRESHOLD, threshold);
        this.threshold = threshold;
    }

    public synchronized void setInAllocation(Allocation inAllocation) {
        // This binds the allocation object itself to the global, so later writes to its cells are
        // what the script sees.
        setVar(EXPORT_VAR_IN_ALLOCATION, inAllocation);
        this.inAllocation = inAllocation;
    }

    /**
     * The allocation is the only one passed; the kernel writes it in place. Only U8_4 is accepted.
     */
    public void run(Allocation aio) {
        // Only the element type is tested; the allocation's size is not compared with width,
        // height or the in allocation.
        if (!aio.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // The single allocation goes in as the input with a null output, so the launch covers all
        // of its cells.
        forEach(EXPORT_FOR_EACH_RUN, aio, null, null, null);
    }
}
