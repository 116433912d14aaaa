package com.obrara.kiwicam.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast from a string or a string resource; duration is Toast.LENGTH_SHORT or LENGTH_LONG.
 */
public class ToastHelper {

	public static void show(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void show(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	public static void showToast(Context context, CharSequence text, int duration) {
		show(context, text, duration);
	}

	public static void showToast(Context context, int resId, int duration) {
		show(context, resId, duration);
	}
}
