/*
 * A translucent, title-less dialog that dims the screen behind it and shows a progress indicator
 * with an optional comment. bindViews picks either the rotated or the plain pair of views by
 * useRotateIndicator. show and hide are guarded by isShowing, and hide dismisses the dialog.
 */
package com.obrara.kiwicam.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obrara.kiwicam.R;

public class LoadingDialog extends Dialog {

	private boolean useRotateIndicator;
	private String comment;

	private View progressView;
	private TextView commentView;

	public LoadingDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// New LayoutParams with only FLAG_DIM_BEHIND set dim whatever is behind the dialog to 0.8.
		WindowManager.LayoutParams params=new WindowManager.LayoutParams();
		params.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount=0.8f;
		getWindow().setAttributes(params);

		setContentView(R.layout.indicator_camera_icon_layout);

		// Runs after setContentView, so the findViewById calls inside can find the layout's views.
		bindViews();
	};

	@Override
	public void show() {
		// Guarded so that a repeated show on an already visible dialog is a no-op.
		if (!isShowing() && getWindow() != null) {
			super.show();
		}
	}

	@Override
	public void hide() {
		// Dismisses the dialog rather than hiding it, and only while it is showing.
		if (isShowing() && getWindow() != null) {
			super.dismiss();
		}
	}

	private void bindViews() {
		if (useRotateIndicator) {
			progressView = findViewById(R.id.RotateProgress);
			commentView = (TextView)findViewById(R.id.RotatedCommentText);
		} else {
			progressView = findViewById(R.id.progress);
			commentView = (TextView)findViewById(R.id.CommentText);
		}
		progressView.setVisibility(View.VISIBLE);

		// The comment view is made visible and filled only for a non-null, non-empty comment.
		if (!TextUtils.isEmpty(comment)) {
			commentView.setVisibility(View.VISIBLE);
			commentView.setText(comment);
		}
	}
}
