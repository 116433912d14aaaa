/*
 * Keeps an ordered list of stickers and at most one selected sticker, which alone shows its
 * outline and buttons. The list is drawn first to last, so the last sticker is on top. On a touch
 * down, onTouchEvent first checks the selected sticker's close, edit and scale buttons; otherwise
 * it selects the topmost visible sticker that has a bitmap and starts moving it, and later move
 * events translate it or scale and turn it. Changes to the list or the selection go through
 * select, remove or setStickerImage, which redraw and notify the listener, ending with
 * onStatusChanged. While a template is set, measuring follows the template's aspect ratio.
 */
package com.obrara.imageframework.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.obrara.imageframework.collage.CollageFrame;
import com.obrara.imageframework.collage.TemplateInfoView;
import com.obrara.imageframework.collage.TemplateManager;
import com.obrara.imageframework.util.MathUtil;

import java.util.ArrayList;

/**
 * Draws image stickers (Sticker) and text stickers (TextSticker) over the view below it. A touch
 * selects the top sticker under it and drags it; the selected sticker shows a close button that
 * deletes it, a scale button that scales and turns it about its centre, and, for text, an edit
 * button. Button locations are corners: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
 */
public class StickerView extends View {

    /**
     * Sticker events. Types are 0 for an image sticker and 1 for a text sticker; indices are
     * drawing order.
     */
    public interface OnStickerStatusChangedListener {
        /**
         * A sticker was selected (onSticker true) or the selection was cleared.
         */
        default void onStickerStatusChanged(boolean onSticker, int type) {
        }

        /**
         * The index is read after select has moved the sticker to the end of the list, so it is
         * the last index.
         */
        default void onStickerSelected(int index) {
        }

        /**
         * Fired only by clearSelection, not when the selected sticker is removed.
         */
        default void onStickerCleared() {
        }

        /**
         * A sticker was added or removed; count is the number left.
         */
        default void onStickerChanged(boolean added, int count) {
        }

        /**
         * The type is TYPE_IMAGE or TYPE_TEXT of the removed sticker; remove fires this, removeAll
         * does not.
         */
        default void onStickerRemoved(int type) {
        }

        /**
         * The index is the sticker's position before it was taken out of the list.
         */
        default void onStickerClosed(int index) {
        }

        /**
         * Fired when the edit button of the selected text sticker is touched; the view itself
         * changes nothing.
         */
        default void onStickerEdit(int index) {
        }

        /**
         * The selected sticker was moved, scaled or changed.
         */
        default void onStickerUpdated() {
        }

        default void onUndoCountChanged(int count) {
        }

        /**
         * Any of the above happened.
         */
        default void onStatusChanged() {
        }
    }

    /**
     * Values passed as type to the listener, chosen by typeOf.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_TEXT = 1;

    /**
     * Touch modes: set on ACTION_DOWN, read on ACTION_MOVE, and reset to MODE_NONE on ACTION_UP or
     * ACTION_CANCEL.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_SCALE = 2;

    /**
     * Created in init for this view; onSizeChanged posts message 2 to it, and onDetachedFromWindow
     * drops all of its pending messages.
     */
    Handler handler;
    /**
     * Package-visible; this class only clears these flags on attach and sets them on detach.
     */
    boolean redrawBlocked;
    boolean loadBlocked;
    boolean updateBlocked;

    /**
     * Drawing order: index 0 is drawn first and the last element is on top; hit testing walks the
     * list backwards so the top sticker wins.
     */
    private ArrayList<Sticker> stickers = new ArrayList<Sticker>();
    /**
     * Either null or a member of stickers; remove and removeAll reset it when its sticker leaves
     * the list.
     */
    private Sticker selected;
    /**
     * Template set by setTemplateInfo, or null; while it is set, onMeasure follows its aspect
     * ratio and updateFrameScale sets its scale to view width over template width.
     */
    private CollageFrame frame;
    private OnStickerStatusChangedListener listener;
    /**
     * Incremented for each sticker created and never reset, so ids stay distinct even after
     * removeAll.
     */
    private int nextId;

    /**
     * Corners 0 to 3 as in the class comment; they are read only when a sticker is created, so
     * changing them later does not move the buttons of existing stickers.
     */
    private int closeLocation = 0;
    private int scaleLocation = 3;
    private int editLocation = 2;
    /**
     * Built once in init by makeButton, and the same bitmaps are handed to every sticker.
     */
    private Bitmap closeBitmap;
    private Bitmap scaleBitmap;
    private Bitmap editBitmap;

    /**
     * Passed to each sticker by setStickerImage and updateStickers, and to the loader threads of
     * setTemplateInfo.
     */
    private float minScale = 0.2f;
    private float maxScale = 4.0f;
    /**
     * With a 1000 x 600 view and 0.5, a new image sticker gets a half diagonal of 0.5 * 600 / 2 =
     * 150.
     */
    private float defaultScale = 0.5f;

    /**
     * contentPaint draws every sticker; one of the two outline paints is chosen by sticker type,
     * and only for the active sticker.
     */
    private Paint contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Maximum number of characters setTextSticker keeps; MAX_VALUE means the text is never cut.
     */
    private int textLimitLength = Integer.MAX_VALUE;
    private Typeface textTypeface = Typeface.DEFAULT;
    /**
     * Kept in sp and converted to pixels each time it is applied to a sticker.
     */
    private float textSize = 30.0f;
    private int textColor = Color.BLACK;
    private int textBorderColor = Color.WHITE;
    /**
     * Both stay 0 until their setters are called.
     */
    private float textWidth;
    private float textBorderWidth;

    /**
     * lastX and lastY hold the finger position of the previous event in move mode; lastAngle holds
     * the finger's angle about the sticker centre, in degrees, in scale mode.
     */
    private int mode = MODE_NONE;
    private float lastX, lastY;
    private float lastAngle;

    /**
     * All three constructors call init, so the handler, paints and button bitmaps exist whichever
     * constructor is used.
     */
    public StickerView(Context context) {
        super(context);
        init();
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The outline paints start as white 2-pixel strokes until setStickerBorder or
     * setTextStickerBorder changes them.
     */
    private void init() {
        handler = new StickerHandler(this);

        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(2);
        textOutlinePaint.setStyle(Paint.Style.STROKE);
        textOutlinePaint.setColor(Color.WHITE);
        textOutlinePaint.setStrokeWidth(2);

        // 28 dp converted to pixels; at a density of 3 this is 84 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
        closeBitmap = makeButton(size, 0);
        scaleBitmap = makeButton(size, 1);
        editBitmap = makeButton(size, 2);
    }

    /**
     * A white disc with a dark glyph: 0 a cross, 1 a diagonal double arrow, 2 a pencil line.
     */
    private static Bitmap makeButton(int size, int glyph) {
        Bitmap button = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(button);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // c is the centre of the bitmap; for size 84, c = 42, d below is 18.48, and the stroke is
        // 8.4 wide.
        float c = size / 2.0f;
        paint.setColor(Color.WHITE);
        // A radius of c - 1 keeps the disc one pixel inside the bitmap so its anti-aliased edge is
        // not cut off.
        canvas.drawCircle(c, c, c - 1, paint);

        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 10.0f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float d = size * 0.22f;
        switch (glyph) {
            case 0:
                canvas.drawLine(c - d, c - d, c + d, c + d, paint);
                canvas.drawLine(c - d, c + d, c + d, c - d, paint);
                break;
            case 1:
                canvas.drawLine(c - d, c - d, c + d, c + d, paint);
                // Short strokes of length 3d/4 at each end of the diagonal form the two arrow
                // heads.
                canvas.drawLine(c - d, c - d, c - d / 4, c - d, paint);
                canvas.drawLine(c - d, c - d, c - d, c - d / 4, paint);
                canvas.drawLine(c + d, c + d, c + d / 4, c + d, paint);
                canvas.drawLine(c + d, c + d, c + d, c + d / 4, paint);
                break;
            // Covers glyph 2 and any other value.
            default:
                canvas.drawLine(c - d, c + d, c + d, c - d, paint);
                canvas.drawLine(c - d, c + d, c - d / 2, c + d, paint);
                break;
        }
        return button;
    }

    public void setStickerStatusChangedListener(OnStickerStatusChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The three location setters affect only stickers created after the call.
     */
    public void setCloseButtonLocation(int location) {
        closeLocation = location;
    }

    public void setScaleButtonLocation(int location) {
        scaleLocation = location;
    }

    public void setEditButtonLocation(int location) {
        editLocation = location;
    }

    /**
     * Scale limits of new stickers, relative to their bitmap size.
     */
    public void setStickerScaleRange(float minScale, float maxScale) {
        // Existing stickers keep their old limits until setStickerImage, or updateStickers for
        // template stickers, passes the new ones.
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    /**
     * Size of a new image sticker: its half diagonal is this share of half the view's shorter
     * side.
     */
    public void setStickerDefaultScale(float scale) {
        defaultScale = scale;
    }

    /**
     * Outline of the selected image sticker.
     */
    public void setStickerBorder(int color, float width) {
        // The paint is shared, so this also changes the outline of an image sticker that is
        // already selected.
        outlinePaint.setColor(color);
        outlinePaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Outline of the selected text sticker.
     */
    public void setTextStickerBorder(int color, float width) {
        textOutlinePaint.setColor(color);
        textOutlinePaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Adds the template's stickers, loaded from the template directory; any other stickers are
     * removed.
     */
    public void setTemplateInfo(TemplateInfoView info) {
        // removeAll runs first, so even when no template is found the view ends with no stickers
        // and no frame.
        removeAll();
        frame = TemplateManager.getInstance(getContext().getApplicationContext()).findTemplate(info.getId());
        if (frame == null) {
            return;
        }
        // While the view has no width yet, the frame's scale is left untouched; updateStickers
        // sets it later.
        updateFrameScale();
        for (StickerConfig config : frame.stickers) {
            // Template stickers enter the list at once without a bitmap; hit testing skips them
            // until their bitmap is set.
            Sticker sticker = new Sticker(getContext(), nextId++, closeBitmap, closeBitmap, closeLocation, scaleBitmap, scaleBitmap, scaleLocation, config, frame);
            stickers.add(sticker);
            // One loader thread per sticker, started with the current scale limits.
            new StickerLoaderThread(this, config.image, sticker, minScale, maxScale).start();
        }
        // Lets onMeasure apply the new frame's aspect ratio.
        requestLayout();
    }

    /**
     * Adds an image sticker, centred and selected.
     */
    public void addSticker(Bitmap bitmap) {
        // No config and no frame, so setStickerImage treats it as a free sticker and centres it.
        Sticker sticker = new Sticker(getContext(), nextId++, closeBitmap, closeBitmap, closeLocation, scaleBitmap, scaleBitmap, scaleLocation, null, null);
        sticker.setBitmap(bitmap);
        setStickerImage(sticker);
    }

    /**
     * Lays out a sticker whose bitmap is set. A new one without a template is placed in the
     * centre at the default size, selected and reported.
     */
    void setStickerImage(Sticker sticker) {
        // View size and scale limits are applied to every sticker passed in, whether it is new or
        // already listed.
        sticker.setViewSize(getWidth(), getHeight());
        sticker.setScaleLimits(minScale, maxScale);
        // A sticker already in the list, such as one added by setTemplateInfo, is only laid out
        // and redrawn here, not selected or reported.
        if (!stickers.contains(sticker)) {
            stickers.add(sticker);
            if (sticker.frame == null) {
                // Moves by half the free space so the bitmap is centred: a 200 x 100 bitmap in a
                // 1000 x 600 view moves by (400, 250).
                sticker.translate((getWidth() - sticker.getBitmap().getWidth()) / 2.0f, (getHeight() - sticker.getBitmap().getHeight()) / 2.0f);
                // Text stickers keep the size their text gives them; only image stickers are
                // scaled to defaultScale.
                if (!(sticker instanceof TextSticker)) {
                    sticker.setRelativeScale(defaultScale * Math.min(getWidth(), getHeight()) / 2.0f);
                }
            }
            select(sticker);
            if (listener != null) {
                listener.onStickerChanged(true, stickers.size());
                listener.onStatusChanged();
            }
        }
        invalidate();
    }

    /**
     * Lays the template's stickers out again at the current size; free stickers keep their place.
     */
    public void updateStickers() {
        // Free stickers have no frame and are skipped, and so are template stickers whose bitmap
        // is not set yet.
        updateFrameScale();
        for (Sticker sticker : stickers) {
            if (sticker.frame != null && sticker.getBitmap() != null) {
                sticker.setViewSize(getWidth(), getHeight());
                sticker.setScaleLimits(minScale, maxScale);
            }
        }
        invalidate();
    }

    private void updateFrameScale() {
        if (frame != null && getWidth() > 0) {
            // Float division: a 1080 px wide view over a template 720 wide gives a scale of 1.5.
            frame.scale = (float) getWidth() / frame.width;
        }
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public int getSelectedStickerIndex() {
        // select moves the selected sticker to the end, so this is the last index whenever a
        // sticker is selected.
        return selected == null ? -1 : stickers.indexOf(selected);
    }

    /**
     * Does nothing, and tells the listener nothing, when no sticker is selected.
     */
    public void clearSelection() {
        if (selected != null) {
            selected.setActive(false);
            selected = null;
            invalidate();
            if (listener != null) {
                // The type is -1 because no sticker is selected.
                listener.onStickerStatusChanged(false, -1);
                listener.onStickerCleared();
                listener.onStatusChanged();
            }
        }
    }

    /**
     * The listener receives the sticker's new index, then its type, then onStatusChanged.
     */
    private void select(Sticker sticker) {
        // The selected != sticker test keeps a re-selected sticker active.
        if (selected != null && selected != sticker) {
            selected.setActive(false);
        }
        selected = sticker;
        sticker.setActive(true);
        // The selected sticker is drawn on top.
        stickers.remove(sticker);
        // Removing before adding keeps the sticker in the list only once, and it shifts the index
        // of every sticker that was after it.
        stickers.add(sticker);
        invalidate();
        if (listener != null) {
            listener.onStickerSelected(stickers.indexOf(sticker));
            listener.onStickerStatusChanged(true, typeOf(sticker));
            listener.onStatusChanged();
        }
    }

    private static int typeOf(Sticker sticker) {
        return sticker instanceof TextSticker ? TYPE_TEXT : TYPE_IMAGE;
    }

    /**
     * The index is read before removal so that onStickerClosed gets the old position.
     */
    private void remove(Sticker sticker) {
        int index = stickers.indexOf(sticker);
        stickers.remove(sticker);
        if (selected == sticker) {
            selected = null;
        }
        sticker.recycle();
        invalidate();
        // Order of events: closed with the old index, removed with the type, changed with the
        // count left, then status.
        if (listener != null) {
            listener.onStickerClosed(index);
            listener.onStickerRemoved(typeOf(sticker));
            listener.onStickerChanged(false, stickers.size());
            listener.onStatusChanged();
        }
    }

    /**
     * Unlike remove, this reports nothing to the listener and leaves nextId as it is.
     */
    private void removeAll() {
        for (Sticker sticker : stickers) {
            sticker.recycle();
        }
        stickers.clear();
        selected = null;
        frame = null;
        invalidate();
    }

    /**
     * Draws the stickers. Without controls (for saving) the outline and buttons are left out.
     */
    public void drawStickers(Canvas canvas, boolean withoutControls) {
        // Draws in list order, so later stickers cover earlier ones; hidden stickers are skipped
        // entirely.
        for (Sticker sticker : stickers) {
            if (!sticker.visible) {
                continue;
            }
            sticker.drawContent(canvas, contentPaint);
            // Controls are drawn after the sticker's content, and because the selected sticker is
            // last in the list they appear over everything.
            if (!withoutControls && sticker.isActive()) {
                sticker.drawOutline(canvas, sticker instanceof TextSticker ? textOutlinePaint : outlinePaint);
                sticker.drawStickerLayers(canvas, buttonPaint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStickers(canvas, false);
    }

    /**
     * With a template, keeps its aspect ratio like the collage view below.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the template ratio inside the offered size: with 1000 x 1000 offered and a 3:2
        // template, 1000 / 1000 = 1 <= 1.5, so height becomes round(1000 / 1.5) = 667.
        if (frame != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            float ratio = (float) frame.width / frame.height;
            // height == 0 is tested first, so width alone decides the size in that case.
            if (height == 0 || (float) width / height <= ratio) {
                height = Math.round(width / ratio);
            } else {
                // The offered size is wider than the template, so width shrinks; 2000 x 1000
                // offered with a 3:2 template gives a width of 1500.
                width = Math.round(height * ratio);
            }
            // EXACTLY forces the fitted size on super.onMeasure, whatever mode the incoming specs
            // had.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posts message 2 to the handler instead of doing any work during the size change.
        handler.sendEmptyMessage(2);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-attaching clears the flags that onDetachedFromWindow set.
        redrawBlocked = false;
        loadBlocked = false;
        updateBlocked = false;
    }

    /**
     * Loader threads may still finish; their messages are dropped from now on.
     */
    @Override
    protected void onDetachedFromWindow() {
        redrawBlocked = true;
        loadBlocked = true;
        updateBlocked = true;
        // A null token removes every pending callback and message of the handler.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view takes no touches, so events go to the views below it.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts with no mode, and it stays that way unless a button or a
                // sticker is hit.
                mode = MODE_NONE;
                if (selected != null) {
                    // Buttons are checked before hit testing, so a button lying over another
                    // sticker wins; the primary point is checked first and removes the sticker,
                    // then edit, then the secondary point, which starts scaling.
                    if (selected.containsPrimaryPoint(x, y)) {
                        remove(selected);
                        return true;
                    }
                    if (selected instanceof TextSticker && ((TextSticker) selected).containsEditPoint(x, y)) {
                        if (listener != null) {
                            listener.onStickerEdit(stickers.indexOf(selected));
                        }
                        // The touch is consumed without setting a mode, so the moves that follow
                        // do not change the sticker.
                        return true;
                    }
                    if (selected.containsSecondaryPoint(x, y)) {
                        mode = MODE_SCALE;
                        PointF center = selected.getCenter();
                        // Starting angle of the finger about the centre, in degrees from atan2, in
                        // the range -180 to 180.
                        lastAngle = (float) Math.toDegrees(Math.atan2(y - center.y, x - center.x));
                        return true;
                    }
                }
                Sticker hit = null;
                // Walks backwards so the topmost sticker under the finger is hit; hidden stickers
                // and those without a bitmap are skipped.
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).visible && stickers.get(i).getBitmap() != null && stickers.get(i).containsPoint(x, y)) {
                        hit = stickers.get(i);
                        break;
                    }
                }
                if (hit == null) {
                    clearSelection();
                    // Returning false on a down with no hit lets the touch go to the view below,
                    // and the rest of the gesture is not delivered to this view.
                    return false;
                }
                // Touching the selected sticker again leaves its place in the list unchanged and
                // sends no selection events.
                if (hit != selected) {
                    select(hit);
                }
                mode = MODE_MOVE;
                lastX = x;
                lastY = y;
                return true;

            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    return false;
                }
                if (mode == MODE_MOVE) {
                    // Moves by the change since the previous event, so the sticker keeps its
                    // offset from the finger.
                    selected.translate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == MODE_SCALE) {
                    // The scale button follows the finger: its distance from the centre becomes
                    // the half diagonal, and the turn of the finger about the centre turns the
                    // sticker.
                    PointF center = selected.getCenter();
                    selected.setRelativeScale(MathUtil.distance(x - center.x, y - center.y));
                    float angle = (float) Math.toDegrees(Math.atan2(y - center.y, x - center.x));
                    // The turn is lastAngle - angle; a finger going from 30 to 40 degrees gives
                    // -10.
                    selected.rotateAroundCenter(lastAngle - angle);
                    lastAngle = angle;
                }
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports one update per gesture, on release, but only when a move or scale mode
                // was active.
                if (mode != MODE_NONE && selected != null && listener != null) {
                    listener.onStickerUpdated();
                    listener.onStatusChanged();
                }
                mode = MODE_NONE;
                return true;
        }
        // Reached only for other actions, such as a second finger; those are claimed only while a
        // gesture mode is active.
        return mode != MODE_NONE;
    }

    /**
     * Sets the text of the selected text sticker, or adds a new text sticker with the current
     * text style. The text is cut to the limit length.
     */
    public void setTextSticker(String text) {
        // The text is cut before either path runs; with a limit of 3, "hello" becomes "hel".
        if (text != null && text.length() > textLimitLength) {
            text = text.substring(0, textLimitLength);
        }
        // With a text sticker selected, its text is replaced even by null or empty text; only a
        // new sticker needs non-empty text.
        if (selected instanceof TextSticker) {
            ((TextSticker) selected).setText(text);
            invalidate();
            if (listener != null) {
                listener.onStickerUpdated();
                listener.onStatusChanged();
            }
            return;
        }
        if (text == null || text.length() == 0) {
            return;
        }

        // Built with the current style; the size goes from sp to pixels, so 30 sp at a scale of 2
        // is 60 px.
        TextSticker sticker = new TextSticker(getContext(), nextId++, closeBitmap, closeLocation, scaleBitmap, scaleLocation, editBitmap, editLocation);
        sticker.setTypeface(textTypeface);
        sticker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        sticker.setTextColor(textColor);
        sticker.setBorderColor(textBorderColor);
        sticker.setTextWidth(textWidth);
        sticker.setBorderWidth(textBorderWidth);
        sticker.setText(text);
        setStickerImage(sticker);
    }

    /**
     * Text of the sticker at index, or null when it is not a text sticker.
     */
    public String getStickerText(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index >= 0 && index < stickers.size() && stickers.get(index) instanceof TextSticker) {
            return ((TextSticker) stickers.get(index)).getText();
        }
        return null;
    }

    public int getTextStickerBorderWidth(int index) {
        if (index >= 0 && index < stickers.size() && stickers.get(index) instanceof TextSticker) {
            // The int cast truncates toward zero, so 2.7 becomes 2.
            return (int) ((TextSticker) stickers.get(index)).getBorderWidth();
        }
        return 0;
    }

    public int getTextStickerFillWidth(int index) {
        if (index >= 0 && index < stickers.size() && stickers.get(index) instanceof TextSticker) {
            return (int) ((TextSticker) stickers.get(index)).getTextWidth();
        }
        return 0;
    }

    /**
     * Affects only later calls of setTextSticker; existing texts are not cut.
     */
    public void setTextStickerLimitLength(int length) {
        textLimitLength = length;
    }

    /**
     * The text style setters below change the selected text sticker and the style of new ones.
     */
    public void setTextStickerFont(Typeface typeface) {
        // Each style setter stores its value first, so new text stickers pick it up even when none
        // is selected; these setters redraw but send no listener event.
        textTypeface = typeface;
        if (selected instanceof TextSticker) {
            ((TextSticker) selected).setTypeface(typeface);
            invalidate();
        }
    }

    /**
     * Size in sp.
     */
    public void setTextStickerTextSize(float size) {
        // The stored value stays in sp, while the selected sticker gets it converted to pixels.
        textSize = size;
        if (selected instanceof TextSticker) {
            ((TextSticker) selected).setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
            invalidate();
        }
    }

    public void setTextStickerTextColor(int color) {
        textColor = color;
        if (selected instanceof TextSticker) {
            ((TextSticker) selected).setTextColor(color);
            invalidate();
        }
    }

    public void setTextStickerTextBorderColor(int color) {
        textBorderColor = color;
        if (selected instanceof TextSticker) {
            ((TextSticker) selected).setBorderColor(color);
            invalidate();
        }
    }

    public void setTextStickerTextWidth(float width) {
        textWidth = width;
        if (selected instanceof TextSticker) {
            ((TextSticker) selected).setTextWidth(width);
            invalidate();
        }
    }

    public void setTextStickerTextBorderWidth(float width) {
        textBorderWidth = width;
        if (selected instanceof TextSticker) {
            ((TextSticker) selected).setBorderWidth(width);
            invalidate();
        }
    }
}
