package com.obrara.imageframework.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Shows a collage template: one ClipImageItem per cell ("page"), each holding a photo clipped by
 * its shape, over the template background. A tap selects a cell, a drag moves the selected photo
 * in its cell, a pinch zooms it, a long press drags the photo onto another cell to swap them, and
 * a double tap reports the cell.
 */
public class CollageView extends View {
	/**
	 * Frame status callbacks. Indices are cell indices.
	 */
	public interface OnFrameStatusChangedListener {
		void onFrameSelected(boolean selected, int frameIndex);

		void onScaleChanged(int frameIndex, float scaleFactor);

		void onFrameSwap(int from, int to);

		void onFrameDoubleTap(int frameIndex);
	}

	CollageFrame							frame;
	Bitmap									backgroundBitmap;
	Handler									handler;
	Timer									refreshTimer;
	ClipImageItem							selectedItem;

	private ArrayList<ClipImageItem>		items				= new ArrayList<ClipImageItem>();
	private int[]							frameColors			= new int[0];
	private OnFrameStatusChangedListener	listener;
	private GestureDetector					gestureDetector;
	private ScaleGestureDetector			scaleDetector;

	private Paint							imagePaint			= new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint							backgroundPaint		= new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint							patternPaint		= new Paint();
	private Paint							selectionPaint		= new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint							dragPaint			= new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint							dragImagePaint		= new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private RectF							viewRect			= new RectF();

	private int								templateBackgroundColor	= Color.WHITE;
	private Bitmap							templateBackgroundImage;
	private BitmapShader					templateBackgroundPattern;
	private boolean							hasFrameBackgroundColor;
	private int								frameBackgroundColor;
	/**
	 * Border width set by the user, or negative for the template's own.
	 */
	private float							borderWidth			= -1;
	private float							cornerRadius;
	/**
	 * Layout progress in percent; cells are drawn once it reaches 100.
	 */
	private int								progress;
	private boolean							rotating;

	private ClipImageItem					touchedItem;
	private ClipImageItem					dragItem;
	private ClipImageItem					dropTarget;
	private float							lastX, lastY;

	public CollageView(Context context) {
		super(context);
		init(context);
	}

	public CollageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CollageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		handler = new CollageViewHandler(this);
		gestureDetector = new GestureDetector(context, new CollageGestureListener());
		scaleDetector = new ScaleGestureDetector(context, new CollageScaleListener());

		selectionPaint.setColor(Color.BLUE);
		selectionPaint.setStyle(Paint.Style.STROKE);
		dragPaint.setColor(Color.BLUE);
		dragPaint.setStyle(Paint.Style.STROKE);
		dragImagePaint.setAlpha(200);
	}

	/**
	 * Builds the cells of the template. Throws when a cell's shape file cannot be read.
	 */
	public void setTemplateInfo(TemplateInfoView info) throws IOException {
		stopRefresh();
		for (ClipImageItem item : items) {
			item.recycle();
		}
		items.clear();
		selectedItem = null;
		dragItem = null;
		dropTarget = null;
		backgroundBitmap = null;
		progress = 0;

		frame = TemplateManager.getInstance(getContext().getApplicationContext()).findTemplate(info.getId());
		if (frame == null) {
			frameColors = new int[0];
			invalidate();
			return;
		}

		frameColors = new int[frame.pages.size()];
		for (int i = 0; i < frame.pages.size(); i++) {
			CollageTemplateItem page = frame.pages.get(i);
			items.add(new ClipImageItem(getContext(), page, frame, i));
			frameColors[i] = hasFrameBackgroundColor ? frameBackgroundColor : page.fillColor;
		}

		if (!TextUtils.isEmpty(frame.backgroundPath)) {
			new CollageImageLoader(this).start();
		}

		requestLayout();
		if (getWidth() > 0 && getHeight() > 0) {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Lays out one cell at the current view size and reapplies the user's colour, border and
	 * corner radius, which the layout resets to the template's.
	 */
	public void setTemplatePage(int index) {
		if (index < 0 || index >= items.size() || getWidth() == 0 || getHeight() == 0)
			return;

		ClipImageItem item = items.get(index);
		item.setViewSize(getWidth(), getHeight());
		if (borderWidth >= 0)
			item.setBorderWidth(borderWidth);
		item.setCornerRadius(cornerRadius);
		item.setColor(frameColors[index]);
		invalidate();
	}

	/**
	 * Scales the template to the view width and lays out every cell.
	 */
	public void refreshLayout() {
		if (frame == null || getWidth() == 0 || getHeight() == 0)
			return;

		frame.itemScale = (float) getWidth() / frame.width;
		setProgress(0);
		for (int i = 0; i < items.size(); i++) {
			setTemplatePage(i);
			setProgress((i + 1) * 100 / items.size());
		}
	}

	public void setProgress(int progress) {
		this.progress = progress;
		if (progress >= 100)
			invalidate();
	}

	public void setFrameStatusChangedListener(OnFrameStatusChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the photo of a cell; null empties it. The cell's rotation should be set first.
	 */
	public void setFrameImage(int index, Bitmap bitmap) {
		items.get(index).setBitmap(bitmap);
		invalidate();
	}

	/**
	 * The photos by cell index, null for an empty cell.
	 */
	public List<Bitmap> getFrameImages() {
		ArrayList<Bitmap> images = new ArrayList<Bitmap>();
		for (ClipImageItem item : items) {
			images.add(item.getBitmap());
		}
		return images;
	}

	public int getSelectedFrameIndex() {
		return selectedItem == null ? -1 : items.indexOf(selectedItem);
	}

	/**
	 * Clears the selection and reports it with the index that was selected.
	 */
	public void deselectFrame() {
		if (selectedItem != null) {
			int index = items.indexOf(selectedItem);
			selectedItem.setSelected(false);
			selectedItem = null;
			invalidate();
			if (listener != null)
				listener.onFrameSelected(false, index);
		}
	}

	public void flipSelectedFrame() {
		if (selectedItem != null && selectedItem.hasBitmap()) {
			selectedItem.flip();
			invalidate();
		}
	}

	public boolean isFrameFlipped(int index) {
		return items.get(index).isFlipped();
	}

	public int getFrameRotation(int index) {
		return items.get(index).getOrientation();
	}

	/**
	 * Only stores the rotation. It takes effect when the cell's photo is next set, or at
	 * endFrameRotation for the selected cell.
	 */
	public void setFrameRotation(int index, int rotation) {
		items.get(index).setOrientation(rotation);
	}

	/**
	 * Stops the alignment timer so it does not move the photo while it is being rotated.
	 */
	public void beginFrameRotation() {
		stopRefresh();
		rotating = true;
	}

	/**
	 * Refits the selected photo at its new rotation, keeping its flip.
	 */
	public void endFrameRotation() {
		if (rotating && selectedItem != null && selectedItem.hasBitmap()) {
			boolean flipped = selectedItem.isFlipped();
			selectedItem.setBitmap(selectedItem.getBitmap());
			if (flipped)
				selectedItem.flip();
		}
		rotating = false;
		invalidate();
	}

	/**
	 * Empties every cell and restores the template's colours, border and corners.
	 */
	public void resetFrames() {
		stopRefresh();
		if (selectedItem != null)
			selectedItem.setSelected(false);
		selectedItem = null;
		dragItem = null;
		dropTarget = null;
		borderWidth = -1;
		cornerRadius = 0;
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setBitmap(null);
			items.get(i).setOrientation(0);
			frameColors[i] = hasFrameBackgroundColor ? frameBackgroundColor : frame.pages.get(i).fillColor;
		}
		refreshLayout();
	}

	/**
	 * Renders the collage without the selection, at a size whose longer side is resolution.
	 */
	public Bitmap createCollageBitmap(int resolution) {
		int width = getWidth();
		int height = getHeight();
		int outWidth, outHeight;
		if (width >= height) {
			outWidth = resolution;
			outHeight = Math.round((float) resolution * height / width);
		} else {
			outHeight = resolution;
			outWidth = Math.round((float) resolution * width / height);
		}

		Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale((float) outWidth / width, (float) outHeight / height);
		drawCollage(canvas, false);
		return bitmap;
	}

	public void setFrameColor(int index, int color) {
		frameColors[index] = color;
		items.get(index).setColor(color);
		invalidate();
	}

	/**
	 * Fill colour of the cells, in place of the template's, from the next template on.
	 */
	public void setFrameBackgroundColor(int color) {
		hasFrameBackgroundColor = true;
		frameBackgroundColor = color;
	}

	public void setFrameSelectionColor(int color) {
		selectionPaint.setColor(color);
	}

	public void setFrameDragNDropColor(int color) {
		dragPaint.setColor(color);
	}

	public void setFrameBorderWidth(int width) {
		borderWidth = width;
		// Cells not laid out yet get it in setTemplatePage.
		if (progress >= 100) {
			for (ClipImageItem item : items) {
				item.setBorderWidth(width);
			}
		}
		invalidate();
	}

	public void setFrameCornerRadius(int radius) {
		cornerRadius = radius;
		if (progress >= 100) {
			for (ClipImageItem item : items) {
				item.setCornerRadius(radius);
			}
		}
		invalidate();
	}

	public void setOutlineWidth(float width) {
		selectionPaint.setStrokeWidth(width);
		dragPaint.setStrokeWidth(width);
	}

	public void setTemplateBackgroundColor(int color) {
		templateBackgroundColor = color;
		invalidate();
	}

	/**
	 * Drawn stretched over the whole view; null removes it.
	 */
	public void setTemplateBackgroundImage(Bitmap bitmap) {
		templateBackgroundImage = bitmap;
		invalidate();
	}

	/**
	 * Tiled over the whole view; null removes it.
	 */
	public void setTemplateBackgroundPattern(BitmapShader pattern) {
		templateBackgroundPattern = pattern;
		patternPaint.setShader(pattern);
		invalidate();
	}

	/**
	 * Keeps the template's aspect ratio inside the given space.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (frame != null) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			float ratio = (float) frame.width / frame.height;
			if (height == 0 || (float) width / height <= ratio) {
				height = Math.round(width / ratio);
			} else {
				width = Math.round(height * ratio);
			}
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Laid out after the current layout pass.
		handler.sendEmptyMessage(2);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopRefresh();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawCollage(canvas, true);
	}

	private void drawCollage(Canvas canvas, boolean withSelection) {
		viewRect.set(0, 0, getWidth(), getHeight());
		canvas.drawColor(templateBackgroundColor);
		if (templateBackgroundPattern != null)
			canvas.drawRect(viewRect, patternPaint);
		if (templateBackgroundImage != null)
			canvas.drawBitmap(templateBackgroundImage, null, viewRect, backgroundPaint);
		if (backgroundBitmap != null)
			canvas.drawBitmap(backgroundBitmap, null, viewRect, backgroundPaint);

		if (progress < 100)
			return;

		for (ClipImageItem item : items) {
			item.drawClip(canvas);
			item.drawImageClipped(canvas, imagePaint);
			item.drawImage(canvas);
		}

		if (withSelection) {
			if (selectedItem != null && dragItem == null)
				selectedItem.drawOutline(canvas, selectionPaint);
			if (dropTarget != null)
				dropTarget.drawOutline(canvas, dragPaint);
			if (dragItem != null)
				dragItem.drawBitmapInClip(canvas, dragImagePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || progress < 100)
			return false;

		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		int index = event.getActionIndex();
		float x = event.getX(index);
		float y = event.getY(index);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopRefresh();
			touchedItem = findItem(x, y, null);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// The remaining pointer continues the drag from where it is.
			int other = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && index == 0 ? 1 : 0;
			lastX = event.getX(other);
			lastY = event.getY(other);
			break;
		case MotionEvent.ACTION_MOVE:
			x = event.getX(0);
			y = event.getY(0);
			if (dragItem != null) {
				dragItem.translateImage(x - lastX, y - lastY);
				dropTarget = findItem(x, y, dragItem);
				invalidate();
			} else if (selectedItem != null && selectedItem == touchedItem && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				float unit = unitScale(selectedItem);
				selectedItem.translateRotated((x - lastX) / unit, (y - lastY) / unit);
				invalidate(selectedItem.getMappedRect());
			}
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragItem != null) {
				dropImage(event.getActionMasked() == MotionEvent.ACTION_UP ? dropTarget : null);
			} else if (selectedItem != null) {
				startRefresh();
			}
			touchedItem = null;
			break;
		}
		return true;
	}

	/**
	 * View pixels per cell unit of the item.
	 */
	private float unitScale(ClipImageItem item) {
		return frame.pages.get(items.indexOf(item)).clipScale * frame.itemScale;
	}

	private ClipImageItem findItem(float x, float y, ClipImageItem exclude) {
		for (int i = items.size() - 1; i >= 0; i--) {
			ClipImageItem item = items.get(i);
			if (item != exclude && item.containsPoint(x, y))
				return item;
		}
		return null;
	}

	/**
	 * Swaps the dragged photo with the target's, rotations included, and reports the swap.
	 */
	private void dropImage(ClipImageItem target) {
		ClipImageItem source = dragItem;
		source.unfit();
		dragItem = null;
		dropTarget = null;

		if (target != null) {
			Bitmap sourceBitmap = source.getBitmap();
			int sourceRotation = source.getOrientation();
			Bitmap targetBitmap = target.getBitmap();
			int targetRotation = target.getOrientation();

			source.setOrientation(targetRotation);
			source.setBitmap(targetBitmap);
			target.setOrientation(sourceRotation);
			target.setBitmap(sourceBitmap);

			if (selectedItem != null) {
				selectedItem.setSelected(false);
				selectedItem = null;
			}
			if (listener != null)
				listener.onFrameSwap(items.indexOf(source), items.indexOf(target));
		}
		invalidate();
	}

	private void startRefresh() {
		stopRefresh();
		refreshTimer = new Timer();
		refreshTimer.schedule(new CollageRefreshTask(this), 0, 20);
	}

	private void stopRefresh() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	private class CollageGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		/**
		 * A cell with a photo becomes selected; an empty cell is only reported; a tap outside
		 * every cell clears the selection.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			ClipImageItem item = findItem(e.getX(), e.getY(), null);
			if (item == null) {
				deselectFrame();
			} else if (!item.hasBitmap()) {
				deselectFrame();
				if (listener != null)
					listener.onFrameSelected(true, items.indexOf(item));
			} else {
				if (selectedItem != item) {
					if (selectedItem != null)
						selectedItem.setSelected(false);
					selectedItem = item;
					item.setSelected(true);
					invalidate();
				}
				if (listener != null)
					listener.onFrameSelected(true, items.indexOf(item));
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			ClipImageItem item = findItem(e.getX(), e.getY(), null);
			if (item != null && item.hasBitmap() && listener != null)
				listener.onFrameDoubleTap(items.indexOf(item));
			return true;
		}

		/**
		 * Picks the photo up to drop it on another cell.
		 */
		@Override
		public void onLongPress(MotionEvent e) {
			ClipImageItem item = findItem(e.getX(), e.getY(), null);
			if (item != null && item.hasBitmap() && !scaleDetector.isInProgress()) {
				stopRefresh();
				dragItem = item;
				item.placeImage(true, e.getX(), e.getY());
				lastX = e.getX();
				lastY = e.getY();
				invalidate();
			}
		}
	}

	private class CollageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (selectedItem != null && selectedItem.hasBitmap() && dragItem == null) {
				selectedItem.scaleByFactor(detector.getScaleFactor());
				if (listener != null)
					listener.onScaleChanged(items.indexOf(selectedItem), detector.getScaleFactor());
				invalidate();
			}
			return true;
		}
	}
}
