/*
 * Each constructor sets the Roboto Light typeface once the TextView is built, whether it is made
 * in code or inflated, overriding any typeface from XML.
 */
package com.obrara.kiwicam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrara.kiwicam.PhotoInfoManager;

/**
 * A TextView in the app font (PhotoInfoManager's Roboto Light).
 */
public class CustomTypefaceTextView extends TextView {

	public CustomTypefaceTextView(Context context) {
		super(context);
		setTypeface(PhotoInfoManager.getTypeface(PhotoInfoManager.ROBOTO_LIGHT));
	}

	/**
	 * The constructor used by layout inflation, with the XML attributes in attrs.
	 */
	public CustomTypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(PhotoInfoManager.getTypeface(PhotoInfoManager.ROBOTO_LIGHT));
	}

	/**
	 * defStyle is handed to TextView unchanged before the typeface is set.
	 */
	public CustomTypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(PhotoInfoManager.getTypeface(PhotoInfoManager.ROBOTO_LIGHT));
	}
}
