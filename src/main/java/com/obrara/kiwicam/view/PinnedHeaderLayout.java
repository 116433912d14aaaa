/*
 * Container that pins a group header over an ExpandableListView, which must be its first child.
 * After inflation it builds a GroupHeaderScrollListener for that list, with itself as the
 * callback. Each layout asks the helper to update the header, and the helper hands back a header
 * view through onHeaderUpdated, which keeps it as child 1. Drawing then overlays the group
 * expander indicator on the pinned header.
 */
package com.obrara.kiwicam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.obrara.kiwicam.R;
import com.obrara.kiwicam.Styleables;

public class PinnedHeaderLayout extends ViewGroup implements GroupHeaderScrollListener.HeaderCallback {
	private static final int[] EMPTY_STATE_SET = {};
	private static final int[] GROUP_EXPANDED_STATE_SET = { android.R.attr.state_expanded };
	private GroupHeaderScrollListener headerHelper;
	private Drawable indicatorDrawable;
	private int indicatorPaddingLeft = 0;

	public PinnedHeaderLayout(Context context) {
		super(context);
	}

	public PinnedHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.ViewStyleables.PinnedHeaderLayout);
		indicatorDrawable = getContext().getResources().getDrawable(R.drawable.expander_group);
		// The indicator's left offset comes from the theme's preferred indicator position, or 0
		// when it is unset.
		TypedArray themeAttrs = getContext().getTheme().obtainStyledAttributes((new int[] { android.R.attr.expandableListPreferredItemIndicatorLeft }));
		indicatorPaddingLeft = themeAttrs.getDimensionPixelSize(0, 0);
		themeAttrs.recycle();
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initHeaderHelper();
	}

	private void initHeaderHelper() {
		headerHelper = new GroupHeaderScrollListener((ExpandableListView) getChildAt(0), this, this);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View headerView = getHeaderView();
		if (headerView != null) {
			if (headerView.getVisibility() != View.VISIBLE) {
				return;
			}

			// The header tag must hold a Boolean; true selects the expanded indicator state.
			if (((Boolean) headerView.getTag()).booleanValue()) {
				indicatorDrawable.setState(GROUP_EXPANDED_STATE_SET);
			} else {
				indicatorDrawable.setState(EMPTY_STATE_SET);
			}
			// Centres the indicator vertically on the header: a 60 px header and a 20 px drawable
			// give top+20 to top+40.
			indicatorDrawable.setBounds(indicatorPaddingLeft, headerView.getTop() + (headerView.getHeight() - indicatorDrawable.getIntrinsicHeight() >> 1), indicatorPaddingLeft
					+ indicatorDrawable.getIntrinsicWidth(), headerView.getTop() + (headerView.getHeight() + indicatorDrawable.getIntrinsicHeight() >> 1));
			indicatorDrawable.draw(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View listView = getChildAt(0);
		measureChild(listView, widthMeasureSpec, heightMeasureSpec);
		// Its own size follows the list; the header is measured with the same specs.
		setMeasuredDimension(resolveSize(listView.getMeasuredWidth(), widthMeasureSpec), resolveSize(listView.getMeasuredHeight(), heightMeasureSpec));
		View header = getHeaderView();
		if (header != null) {
			measureChild(header, widthMeasureSpec, heightMeasureSpec);
		}
	}

	private View getHeaderView() {
		return headerHelper == null ? null : headerHelper.getHeaderView();
	}

	@Override
	protected void onLayout(boolean flag, int i, int j, int k, int l) {
		View listView = getChildAt(0);
		// The list is placed at the top-left at its measured size before the helper updates the
		// header.
		listView.layout(0, 0, listView.getMeasuredWidth(), listView.getMeasuredHeight());

		headerHelper.updateHeader();
	}

	@Override
	public void onHeaderUpdated(View view) {
		View oldHeader = getChildAt(1);
		// Keeps at most one header at index 1: adds it when none exists, and swaps it only when a
		// different view is handed back.
		if (oldHeader == null) {
			addHeaderView(view);
		} else if (!oldHeader.equals(view)) {
			removeViewAt(1);
			addHeaderView(view);
		}
	}

	private void addHeaderView(View view) {
		addView(view, 1);
		view.requestLayout();
	}
}
