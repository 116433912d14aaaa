/*
 * FrameLayout whose height is always its measured width times a ratio, read from the attribute at
 * index 0 or set in code.
 */
package com.obrara.kiwicam.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obrara.kiwicam.Styleables;

public class RatioFrameLayout extends FrameLayout {
	private float heightRatio;

	public RatioFrameLayout(Context context) {
		super(context);
	}

	public RatioFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public RatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		Resources.Theme theme = context.getTheme();
		TypedArray typedArray = theme.obtainStyledAttributes(attrs, Styleables.ViewStyleables.RatioFrameLayout, 0, 0);
		try {
			// A default of 1 makes the layout square when the attribute is absent.
			heightRatio = typedArray.getFloat(0, 1);
		} finally {
			typedArray.recycle();
		}
	}

	/**
	 * Takes effect at the next measure pass; no relayout is requested here.
	 */
	public void setHeightRatio(float heightRatio) {
		this.heightRatio = heightRatio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Replaces the parent's height spec with an exact one: width 400 and ratio 0.75 give
		// height 300. With the one-argument constructor, the ratio stays 0 until setHeightRatio is
		// called.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * heightRatio), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
