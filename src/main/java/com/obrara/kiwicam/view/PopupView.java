/*
 * Full-screen overlay that inflates a popup layout with a message, an optional checkbox and a
 * confirm button, centred on a translucent dark background. Button clicks and checkbox changes go
 * to listener objects that are given this view. setListener stores the PopupListener in a
 * package-visible field.
 */
package com.obrara.kiwicam.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.obrara.kiwicam.PhotoInfoManager;
import com.obrara.kiwicam.R;

public class PopupView extends RelativeLayout {
	private LayoutInflater inflater;
	private CheckBox checkBox;
	private CustomTypefaceTextView messageText;
	private CustomTypefaceButton confirmButton;
	PopupListener popupListener = null;

	public PopupView(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_layout, null);
		checkBox = (CheckBox) popupView.findViewById(R.id.popup_check);
		checkBox.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));
		messageText = (CustomTypefaceTextView) popupView.findViewById(R.id.popup_text);
		confirmButton = (CustomTypefaceButton) popupView.findViewById(R.id.popup_button);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT, TRUE);
		addView(popupView, params);
		// Being clickable makes the overlay consume touches so that they do not reach the views
		// beneath it.
		setClickable(true);
		setBackgroundColor(Color.argb(77, 26, 28, 28));

		confirmButton.setOnClickListener(new PopupClickListener(this));
		checkBox.setOnCheckedChangeListener(new PopupCheckChangeListener(this));
	}

	public interface PopupListener {
		public void onButtonClick(View v);
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
	}

	public void setListener(PopupListener listener) {
		popupListener = listener;
	}

	/**
	 * Hiding the checkbox uses GONE, so it takes no space in the layout.
	 */
	public void setMessage(int resId, boolean showCheckbox) {
		messageText.setText(resId);
		if (showCheckbox) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}
	}
}
