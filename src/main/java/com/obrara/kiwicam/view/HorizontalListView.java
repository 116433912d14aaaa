package com.obrara.kiwicam.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its items out left to right and scrolls sideways by drag and fling. Only the
 * items on screen are attached; items that scroll off go to a recycle bin and come back as
 * convertView. A tap on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private final DataSetObserver dataObserver = new HorizontalListDataObserver(this);
	private final LinkedList<View> recycledViews = new LinkedList<View>();
	private final Scroller scroller;
	GestureDetector gestureDetector;

	/** The adapter's data changed: keep the scroll offset when the children are rebuilt. */
	boolean dataChanged = false;
	/** False until the children have been built from the adapter's current data. */
	boolean layoutValid = false;

	/** Adapter position of the item just left of the first child, and of the one just right of the last. */
	private int leftViewIndex = -1;
	private int rightViewIndex = 0;
	/** Left edge of the first child, relative to the list. */
	private int displayOffset = 0;
	/** Scroll offset laid out, and the one to lay out next. */
	private int currentX = 0;
	private int nextX = 0;
	private int maxX = Integer.MAX_VALUE;

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureListener());
		setOnTouchListener(new HorizontalListTouchListener(this));
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		removeAllViewsInLayout();
		recycleAll();
		nextX = 0;
		dataChanged = true;
		layoutValid = false;
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Jumps so that the item at position is the first one shown.
	 */
	@Override
	public void setSelection(int position) {
		scroller.forceFinished(true);
		nextX = getItemLeft(position);
		requestLayout();
	}

	/**
	 * Scrolls smoothly until the item at position is the first one shown.
	 */
	public void scrollToPosition(int position) {
		scroller.forceFinished(true);
		scroller.startScroll(nextX, 0, getItemLeft(position) - nextX, 0);
		requestLayout();
	}

	/**
	 * The attached view of the item at position, or null when it is not on screen.
	 */
	public View getItemView(int position) {
		int index = position - leftViewIndex - 1;
		return (index >= 0 && index < getChildCount()) ? getChildAt(index) : null;
	}

	/**
	 * Stops any fling in progress.
	 */
	public void reset() {
		scroller.forceFinished(true);
	}

	/**
	 * Empties the recycle bin, whose views belong to data that is no longer valid.
	 */
	public void recycleAll() {
		recycledViews.clear();
	}

	/**
	 * Items are taken to be as wide as the first one, as in the app's thumbnail strips.
	 */
	private int getItemLeft(int position) {
		if (adapter == null || adapter.getCount() == 0 || position <= 0) {
			return 0;
		}
		View item = getChildCount() > 0 ? getChildAt(0) : null;
		if (item == null) {
			item = adapter.getView(0, recycledViews.poll(), this);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
			measureChild(item);
			recycledViews.offer(item);
		}
		return Math.min(position * item.getMeasuredWidth(), maxX);
	}

	/**
	 * An item keeps a fixed width from its layout params, otherwise wraps its content; its height
	 * follows its layout params within the list's height.
	 */
	private void measureChild(View child) {
		LayoutParams params = child.getLayoutParams();
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY),
				getPaddingTop() + getPaddingBottom(), params.height);
		child.measure(widthSpec, heightSpec);
	}

	/**
	 * Without an exact height, the list is as tall as its first item.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			int itemHeight;
			if (getChildCount() > 0) {
				itemHeight = getChildAt(0).getMeasuredHeight();
			} else {
				View item = adapter.getView(0, null, this);
				LayoutParams params = item.getLayoutParams();
				item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), getChildMeasureSpec(heightMeasureSpec,
						getPaddingTop() + getPaddingBottom(), params != null ? params.height : LayoutParams.WRAP_CONTENT));
				itemHeight = item.getMeasuredHeight();
			}
			int height = itemHeight + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}

		if (!layoutValid) {
			// Rebuild every child; after a data change the list stays where it was scrolled to.
			int oldX = dataChanged ? nextX : 0;
			for (int i = 0; i < getChildCount(); i++) {
				recycledViews.offer(getChildAt(i));
			}
			removeAllViewsInLayout();
			leftViewIndex = -1;
			rightViewIndex = 0;
			displayOffset = 0;
			currentX = 0;
			nextX = oldX;
			maxX = Integer.MAX_VALUE;
			dataChanged = false;
		}

		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}

		int dx = currentX - nextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		currentX = nextX;
		layoutValid = true;

		// Keeps going while a fling runs, or when the data shrank below the scroll offset.
		if (!scroller.isFinished() || currentX > maxX) {
			post(new HorizontalListRelayoutRunnable(this));
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getWidth();
			recycledViews.offer(child);
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			recycledViews.offer(child);
			removeViewInLayout(child);
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	/**
	 * With no child left (after a jump), the next item on either side starts at displayOffset.
	 */
	private void fillList(int dx) {
		int edge = displayOffset;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		// Right side: add items until the list is full or the data runs out.
		while (edge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
			View item = adapter.getView(rightViewIndex, recycledViews.poll(), this);
			addItem(item, -1);
			edge += item.getMeasuredWidth();
			if (rightViewIndex == adapter.getCount() - 1) {
				maxX = Math.max(currentX + edge - getWidth(), 0);
			}
			rightViewIndex++;
		}

		edge = displayOffset;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		// Left side: add items back while scrolling towards the start.
		while (edge + dx > 0 && leftViewIndex >= 0) {
			View item = adapter.getView(leftViewIndex, recycledViews.poll(), this);
			addItem(item, 0);
			edge -= item.getMeasuredWidth();
			leftViewIndex--;
			displayOffset -= item.getMeasuredWidth();
		}
	}

	private void addItem(View child, int index) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, params, true);
		measureChild(child);
	}

	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			displayOffset += dx;
			int left = displayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int width = child.getMeasuredWidth();
				child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
				left += width;
			}
		}
	}

	/**
	 * Drag scrolls, fling scrolls on with momentum, and a tap clicks the item under the finger.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			nextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
					int position = leftViewIndex + 1 + i;
					performItemClick(child, position, adapter.getItemId(position));
					return true;
				}
			}
			return false;
		}
	}
}
