/*
 * Row of dot images for a page indicator: setCount rebuilds the row with every dot off, and
 * setPosition switches one dot to the on drawable.
 */
package com.obrara.kiwicam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrara.imageframework.util.Logger;
import com.obrara.kiwicam.R;

import java.util.ArrayList;
import java.util.List;

public class IndicatorView extends LinearLayout {
	private Context mContext;
	private int mDotSize = 9;
	private List<ImageView> mDots = new ArrayList<ImageView>();
	int mTotalCount = 0;
	int mCurrentPosition = 0;

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mContext.getResources().getDisplayMetrics();
	}

	public void setCount(int count) {
		removeAllViews();
		mDots.clear();

		for (int i = 0 ; i < count ; i++) {
			ImageView dot = new ImageView(mContext);
			dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
			dot.setBackgroundResource(R.drawable.img_ctgr_indicator_off);
			mDots.add(dot);
			DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
			// Each dot is mDotSize units square, scaled by the display density; every dot after
			// the first gets a 7 px left margin.
			LayoutParams params = new LayoutParams((int)metrics.density * mDotSize, (int)metrics.density * mDotSize);
			if (i != 0) {
				params.leftMargin = 7;
			}
			addView(mDots.get(mDots.size() - 1), params);
		}
	}

	public void setPosition(int position) {
		int length = mDots.size();
		// An index past the last dot is only logged; a valid index turns that dot on without
		// turning any other dot off.
		if (position > length - 1) {
			Logger.debug("View", "setPosition] (" + position + ") is bigger than total count(" + length + ")");
		} else {
			mDots.get(position).setBackgroundResource(R.drawable.img_ctgr_indicator_on);
		}
	}
}
