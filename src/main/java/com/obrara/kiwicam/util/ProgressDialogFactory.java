package com.obrara.kiwicam.util;

import android.app.Activity;
import android.app.Dialog;

import com.obrara.kiwicam.view.LoadingDialog;

/**
 * Makes the app's progress dialog (a LoadingDialog), not yet shown; the caller shows and dismisses
 * it.
 */
public class ProgressDialogFactory {

	public static Dialog createProgressDialog(Activity activity) {
		return new LoadingDialog(activity);
	}

	public static Dialog create(Activity activity) {
		return createProgressDialog(activity);
	}
}
