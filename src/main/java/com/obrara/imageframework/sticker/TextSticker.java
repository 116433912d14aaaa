/*
 * Renders a string, possibly of several lines, into the bitmap that the sticker base class draws
 * and transforms, and adds a third button for editing. Every setter changes the paints or the text
 * and then calls render, which builds a new bitmap from the text and both paints. Once setViewSize
 * has run while a bitmap exists, render also resizes the bounds about their centre and places the
 * buttons again. The edit rect is built in unscaled terms by onTransformed. Hit tests and drawing
 * scale it by strokeScale for their work and then scale it back.
 */
package com.obrara.imageframework.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.obrara.imageframework.util.CollageRect;

/**
 * Text sticker: its text is drawn into the sticker bitmap, with an optional border stroke behind
 * the fill. Besides the close (primary) and scale (secondary) buttons it has an edit button.
 */
public class TextSticker extends Sticker {

    private String text = "";
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stroke added around the glyphs in the text colour, which makes the text bolder.
     */
    private float textWidth;
    /**
     * Stroke of the border colour behind the text; it shows only where wider than textWidth.
     */
    private float borderWidth;

    private Bitmap editBitmap;
    private int editRotation;
    private CollageRect editRect = new CollageRect();
    private boolean laidOut;

    public TextSticker(Context context, int itemId, Bitmap closeBitmap, int closeLocation, Bitmap scaleBitmap, int scaleLocation, Bitmap editBitmap, int editLocation) {
        super(context, itemId, closeBitmap, closeBitmap, closeLocation, scaleBitmap, scaleBitmap, scaleLocation, null, null);

        this.editBitmap = editBitmap;
        this.editRotation = editLocation;

        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setColor(Color.WHITE);
        // The border is a stroke only and is drawn before the fill, so the fill covers the inner
        // half of the border stroke.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Null becomes the empty string, so render always has at least one line to split and
        // measure.
        this.text = text == null ? "" : text;
        render();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        borderPaint.setTypeface(typeface);
        render();
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        borderPaint.setTextSize(size);
        render();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        render();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        render();
    }

    public void setTextWidth(float width) {
        textWidth = width;
        textPaint.setStrokeWidth(width);
        render();
    }

    public float getTextWidth() {
        return textWidth;
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        render();
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    /**
     * Draws the lines of the text into a new bitmap. Once laid out, the bounds take the new size
     * about the same centre, so the sticker keeps its place on screen.
     */
    private void render() {
        // A limit of -1 keeps trailing empty strings, so "a\n" gives two lines and a trailing
        // newline adds one blank line of height.
        String[] lines = text.split("\n", -1);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        // A stroke reaches half its width past the glyph outline, so pad covers the wider stroke
        // plus 2 px. With textWidth 4 and borderWidth 10, pad is 7.
        float pad = Math.max(textWidth, borderWidth) / 2.0f + 2;

        // Starting at 1 keeps a nonzero text width when every line is empty.
        float maxWidth = 1;
        for (String line : lines) {
            maxWidth = Math.max(maxWidth, textPaint.measureText(line));
        }
        // With maxWidth 100.3 and pad 7, this is ceil(114.3), which is 115.
        int width = (int) Math.ceil(maxWidth + pad * 2);
        int height = (int) Math.ceil(lineHeight * lines.length + pad * 2);

        Bitmap textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        for (int i = 0; i < lines.length; i++) {
            // This centres each line within the widest line.
            float x = pad + (maxWidth - textPaint.measureText(lines[i])) / 2.0f;
            // Ascent is negative, so subtracting it puts the baseline where the top of line i sits
            // at pad + lineHeight * i.
            float y = pad + lineHeight * i - metrics.ascent;
            // When the border is not wider than the text stroke, the fill would hide it
            // completely, so it is skipped.
            if (borderWidth > textWidth) {
                canvas.drawText(lines[i], x, y, borderPaint);
            }
            canvas.drawText(lines[i], x, y, textPaint);
        }

        // The old bitmap is recycled only after setBitmap has swapped in the new one.
        Bitmap old = bitmap;
        setBitmap(textBitmap);
        if (laidOut) {
            // The shift is half the size change in local coordinates, so the centre stays put. A
            // 100x40 bounds growing to 120x40 shifts by (-10, 0).
            transform.preTranslate((bounds.width() - width) / 2.0f, (bounds.height() - height) / 2.0f);
            bounds.setWidth(width);
            bounds.setHeight(height);
            drawRect.set(bounds);
            drawRect.update();
            updatePrimaryRect(primaryRotation);
            updateSecondaryRect(secondaryRotation);
            onTransformed();
        }
        if (old != null) {
            old.recycle();
        }
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        // Until this is true, render only swaps the bitmap and leaves the transform and bounds
        // alone.
        laidOut = bitmap != null;
    }

    /**
     * Places the edit button like the other two.
     */
    @Override
    protected void onTransformed() {
        // The rect is rebuilt from empty on every call, so earlier scaling never builds up.
        editRect.setEmpty();
        if (editBitmap != null) {
            editRect.setWidth(editBitmap.getWidth());
            editRect.setHeight(editBitmap.getHeight());
            applyCorner(editRect, editRotation);
            editRect.setPosition(-editBitmap.getWidth() / 2, -editBitmap.getHeight() / 2);
            // The rect shrinks by the sticker's scale about its own centre. With scale 2, a 48 px
            // button becomes 24.
            editRect.scale(1.0f / scale, true);
        }
    }

    @Override
    public void scaleRects(float newScale) {
        super.scaleRects(newScale);
        editRect.scale(newScale, true);
    }

    public boolean containsEditPoint(float x, float y) {
        if (editBitmap != null) {
            // Scaling back in finally leaves editRect unscaled even if mapPoint throws.
            scaleRects(strokeScale);
            try {
                float[] mapped = mapPoint(transform, x, y);
                // A null mapping counts as a miss.
                return mapped != null && editRect.contains(mapped[0], mapped[1]);
            } finally {
                scaleRects(1.0f / strokeScale);
            }
        }
        return false;
    }

    @Override
    public void drawStickerLayers(Canvas canvas, Paint paint) {
        super.drawStickerLayers(canvas, paint);

        if (active && editBitmap != null) {
            scaleRects(strokeScale);
            canvas.save();
            canvas.concat(transform);
            canvas.drawBitmap(editBitmap, null, editRect, paint);
            canvas.restore();
            // The rect is scaled back so that its next use starts from unscaled values.
            scaleRects(1.0f / strokeScale);
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Clearing the field stops a later render from recycling this bitmap a second time as its
        // old bitmap.
        bitmap = null;
    }
}
