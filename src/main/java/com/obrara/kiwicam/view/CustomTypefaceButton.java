/*
 * Each of the three constructors applies the same typeface after the superclass constructor, so it
 * replaces any typeface the XML attributes set.
 */
package com.obrara.kiwicam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.obrara.kiwicam.PhotoInfoManager;

/**
 * A Button in the app font (PhotoInfoManager's Roboto Light).
 */
public class CustomTypefaceButton extends Button {

	public CustomTypefaceButton(Context context) {
		super(context);
		setTypeface(PhotoInfoManager.getTypeface(PhotoInfoManager.ROBOTO_LIGHT));
	}

	/**
	 * Used when inflating from a layout; attrs carry the XML attributes.
	 */
	public CustomTypefaceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(PhotoInfoManager.getTypeface(PhotoInfoManager.ROBOTO_LIGHT));
	}

	/**
	 * defStyle names the style attribute for defaults and is passed on unchanged.
	 */
	public CustomTypefaceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(PhotoInfoManager.getTypeface(PhotoInfoManager.ROBOTO_LIGHT));
	}
}
