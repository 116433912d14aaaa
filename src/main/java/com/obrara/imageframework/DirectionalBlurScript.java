/*
 * Binds the "directional_blur" kernel, whose width, height, input allocation and two float pairs
 * of tap offsets live in globals 0 to 4. The setters push each value into its global and store it
 * in a field. setOutput binds global 5 and then immediately launches kernel slot 0 from the stored
 * input into that output. Because the launch reads the input field, setInput and the other setters
 * must be called before setOutput, and each later setOutput call runs the kernel again.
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
 * Binding for the "directional_blur" script. Blurs the input global into the output global with
 * near and far taps; setting the output launches the kernel.
 */
public class DirectionalBlurScript extends ScriptC {
    private static final String RS_RESOURCE_NAME = "directional_blur";
    private static final int EXPORT_VAR_WIDTH = 0;
    private static final int EXPORT_VAR_HEIGHT = 1;
    private static final int EXPORT_VAR_INPUT = 2;
    private static final int EXPORT_VAR_NEAR_OFFSET = 3;
    private static final int EXPORT_VAR_FAR_OFFSET = 4;
    private static final int EXPORT_VAR_OUTPUT = 5;
    private static final int EXPORT_FOR_EACH_ROOT = 0;

    private long width;
    private long height;
    private Allocation input;
    private Float2 nearOffset;
    private Float2 farOffset;
    private Allocation output;

    private Element pixelElement;
    private FieldPacker uintPacker;

    public DirectionalBlurScript(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext()
                .getResources().getIdentifier(RS_RESOURCE_NAME, "raw", rs.getApplicationContext().getPackageName()));
    }

    public DirectionalBlurScript(RenderScript rs, Resources resources, int resourceID) {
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
        // Width and height share uintPacker, so without the reset a second addU32 would not fit in
        // the 4-byte buffer.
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
        uintPacker.addU32(height);
        setVar(EXPORT_VAR_HEIGHT, uintPacker);
        this.height = height;
    }

    public synchronized void setInput(Allocation input) {
        setVar(EXPORT_VAR_INPUT, input);
        this.input = input;
    }

    public synchronized void setNearOffset(Float2 nearOffset) {
        // A Float2 is two 32-bit floats, 2 x 4 = 8 bytes; for example, (1.5, 0) packs as x then y.
        FieldPacker packer = new FieldPacker(8);
        packer.addF32(nearOffset);
        setVar(EXPORT_VAR_NEAR_OFFSET, packer);
        this.nearOffset = nearOffset;
    }

    public synchronized void setFarOffset(Float2 farOffset) {
        FieldPacker packer = new FieldPacker(8);
        packer.addF32(farOffset);
        setVar(EXPORT_VAR_FAR_OFFSET, packer);
        this.farOffset = farOffset;
    }

    public synchronized void setOutput(Allocation output) {
        // Global 5 is set before the element check, so it stays bound even if the check then
        // throws.
        setVar(EXPORT_VAR_OUTPUT, output);
        this.output = output;
        // Setting the output is the launch: the kernel runs from the input global into it.
        if (!output.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // The input from setInput and the output just bound go to forEach with no user data and no
        // launch options.
        forEach(EXPORT_FOR_EACH_ROOT, input, output, null, null);
    }
}
