/*
 * Wraps a compiled script whose root kernel reads an input allocation and writes an output
 * allocation, using width, height and four two-component unsigned offsets. Unlike the other
 * bindings it has no separate launch method: setOutput stores the output global and then runs
 * kernel slot 0 from input to output. Width, height, all four offsets and the input must therefore
 * be set before setOutput. Width and height share one reused 4-byte packer, while each offset call
 * builds its own 8-byte packer.
 */
package com.obrara.imageframework;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.Long2;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Binding for the "long_offset_stage" script. Averages the input global at four offsets into the
 * output global; setting the output launches the kernel.
 */
public class LongOffsetStage extends ScriptC {
    private static final String RS_RESOURCE_NAME = "long_offset_stage";
    private static final int EXPORT_VAR_WIDTH = 0;
    private static final int EXPORT_VAR_HEIGHT = 1;
    private static final int EXPORT_VAR_FIRST_OFFSET = 2;
    private static final int EXPORT_VAR_SECOND_OFFSET = 3;
    private static final int EXPORT_VAR_THIRD_OFFSET = 4;
    private static final int EXPORT_VAR_FOURTH_OFFSET = 5;
    private static final int EXPORT_VAR_INPUT = 6;
    private static final int EXPORT_VAR_OUTPUT = 7;
    /**
     * Slot 0 is the script's root kernel, launched only from setOutput.
     */
    private static final int EXPORT_FOR_EACH_ROOT = 0;

    private long width;
    private long height;
    private Long2 firstOffset;
    private Long2 secondOffset;
    private Long2 thirdOffset;
    private Long2 fourthOffset;
    private Allocation input;
    private Allocation output;

    private Element pixelElement;
    private FieldPacker uintPacker;

    public LongOffsetStage(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public LongOffsetStage(RenderScript rs, Resources resources, int resourceID) {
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
        // setWidth(1920) packs 1920 into four bytes for global 0; addU32 throws for values below 0
        // or above 4294967295, before anything is sent.
        uintPacker.addU32(width);
        setVar(EXPORT_VAR_WIDTH, uintPacker);
        this.width = width;
    }

    public synchronized void setHeight(long height) {
        if (uintPacker != null) {
            uintPacker.reset();
        } else {
            uintPacker = new FieldPacker(4);
        }
        // setHeight(1080) resets the shared packer and sends 1080 to global 1.
        uintPacker.addU32(height);
        setVar(EXPORT_VAR_HEIGHT, uintPacker);
        this.height = height;
    }

    public synchronized void setFirstOffset(Long2 firstOffset) {
        FieldPacker packer = new FieldPacker(8);
        // Eight bytes hold x then y as two unsigned 32-bit values; Long2(3, 2) packs 3 followed by
        // 2, and a negative component makes addU32 throw.
        packer.addU32(firstOffset);
        setVar(EXPORT_VAR_FIRST_OFFSET, packer);
        this.firstOffset = firstOffset;
    }

    public synchronized void setSecondOffset(Long2 secondOffset) {
        FieldPacker packer = new FieldPacker(8);
        // The same 8-byte x-then-y layout as the first offset, sent to global 3.
        packer.addU32(secondOffset);
        setVar(EXPORT_VAR_SECOND_OFFSET, packer);
        this.secondOffset = secondOffset;
    }

    public synchronized void setThirdOffset(Long2 thirdOffset) {
        FieldPacker packer = new FieldPacker(8);
        // The same 8-byte x-then-y layout, sent to global 4.
        packer.addU32(thirdOffset);
        setVar(EXPORT_VAR_THIRD_OFFSET, packer);
        this.thirdOffset = thirdOffset;
    }

    public synchronized void setFourthOffset(Long2 fourthOffset) {
        FieldPacker packer = new FieldPacker(8);
        // The same 8-byte x-then-y layout, sent to global 5.
        packer.addU32(fourthOffset);
        setVar(EXPORT_VAR_FOURTH_OFFSET, packer);
        this.fourthOffset = fourthOffset;
    }

    public synchronized void setInput(Allocation input) {
        // Only stores the input global and field; nothing runs until setOutput.
        setVar(EXPORT_VAR_INPUT, input);
        this.input = input;
    }

    public synchronized void setOutput(Allocation output) {
        setVar(EXPORT_VAR_OUTPUT, output);
        this.output = output;
        // Setting the output is the launch: the kernel runs from the input global into it.
        if (!output.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // Uses the input field saved by setInput, so setInput must come first; the root kernel
        // pairs each input cell with the output cell at the same coordinates.
        forEach(EXPORT_FOR_EACH_ROOT, input, output, null, null);
    }
}
