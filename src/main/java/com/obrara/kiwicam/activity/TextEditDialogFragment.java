/*
 * A frameless, translucent dialog holding one text field. onCreateView wires the menu buttons and
 * the root layout to small listener classes, which call back into this fragment. The fragment in
 * turn forwards to the TextSelectFragment listener: typed text goes out through applyText, menu
 * clicks dismiss the dialog and open that listener's menus, and touches are dispatched to it. Text
 * set from outside arrives through updateText, which detaches the watcher while it writes. onPause
 * dismisses the dialog.
 */
package com.obrara.kiwicam.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.obrara.kiwicam.AppConfig;
import com.obrara.kiwicam.AppSettings;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.TextSelectActivity;
import com.obrara.kiwicam.view.DispatchKeyEventRelativeLayout;

public class TextEditDialogFragment extends DialogFragment
{

	private EditText inputText;
	DispatchKeyEventRelativeLayout rootLayout;
	/**
	 * EditTextWatcher reads and sets this flag; while it is false, the next text change is
	 * dropped.
	 */
	boolean skipNextChange = false;
	/**
	 * Receives the text, touches, menu requests and toasts from this dialog and its helper
	 * classes.
	 */
	TextSelectActivity.TextSelectFragment listener = null;

	public TextEditDialogFragment(TextSelectActivity.TextSelectFragment listener)
	{
		this.listener = listener;
	}
	
	/**
	 * The starting text goes into the arguments and is copied into the field in onCreateView.
	 */
	public static TextEditDialogFragment newInstance(String value, TextSelectActivity.TextSelectFragment listener) {
		
		TextEditDialogFragment fragment = new TextEditDialogFragment(listener);
		Bundle args = new Bundle();
	
		args.putString("text", value);
		
		fragment.setArguments(args);
		fragment.setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root must be a DispatchKeyEventRelativeLayout, since the back-key listener is
		// registered through it.
		rootLayout = (DispatchKeyEventRelativeLayout)inflater.inflate(R.layout.obrara_fragment_edit_text, container,true);
		rootLayout.setOnDispatchKeyEventPreImeListener(new BackKeyListener(this));
		rootLayout.setOnTouchListener(new EditTouchListener(this));

		rootLayout.findViewById(R.id.edit_text_menu_input).setSelected(true);

		rootLayout.findViewById(R.id.edit_text_menu_input).setOnClickListener(new InputMenuClickListener(this));

		rootLayout.findViewById(R.id.edit_text_menu_character).setOnClickListener(new CharacterMenuClickListener(this));

		rootLayout.findViewById(R.id.edit_text_menu_color).setOnClickListener(new ColorMenuClickListener(this));

		rootLayout.findViewById(R.id.edit_text_add).setOnClickListener(new AddTextClickListener(this));

		rootLayout.findViewById(R.id.edit_text_clear).setOnClickListener(new ClearTextClickListener(this));

		rootLayout.findViewById(R.id.edit_sticker_slidebar).setOnClickListener(new SlideBarClickListener(this));
		inputText = (EditText)rootLayout.findViewById(R.id.edit_text_input_edit_text);


		// The watcher is added before the initial setText below, so that setText is the one change
		// it drops.
		inputText.addTextChangedListener(textWatcher);
		inputText.requestFocus();
		// The keyboard opens with the dialog and the window resizes around it. The dialog spans
		// the full width at its content's height.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		inputText.setOnKeyListener(new EditTextEnterKeyListener(this));

		// A null or empty argument leaves the cursor where it is. Otherwise the cursor moves to
		// the end, for example after the fifth character of Hello.
		inputText.setText(getArguments().getString("text"));
		if(inputText.getText() != null && inputText.getText().length() != 0)
	        inputText.setSelection(inputText.getText().length());


		return rootLayout;
	}

	@Override
    public void onPause() {
        super.onPause();
        // The dialog does not outlive a pause; it has to be opened again.
        dismiss();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Relies on onCreateView having run, since inputText is only assigned there.
		inputText.setVisibility(View.GONE);
	}
	public void updateText(String value)
	{
		// A null value always gets through. Otherwise the write is skipped when the text already
		// matches, as with Hi over Hi. Checking null first keeps equals from running on null.
		if(value == null|| !value.equals(inputText.getText().toString()))
		{
            // With the watcher off, this write does not reach applyText, does not pass the symbol
            // filter and does not use up the skip flag.
            inputText.removeTextChangedListener(textWatcher);

            inputText.setText(value);
            if(value != null && value.length() != 0) {
                rootLayout.findViewById(R.id.edit_text_clear).setVisibility(View.VISIBLE);
                // The cursor goes to the end of the new text.
                inputText.setSelection(inputText.getText().length());
            }
            else
                rootLayout.findViewById(R.id.edit_text_clear).setVisibility(View.GONE);


            inputText.addTextChangedListener(textWatcher);
		}
	}

    Toast toast;
    private TextWatcher textWatcher = new EditTextWatcher(this);

    /**
     * The input tab is selected from the start, and clicking it does nothing.
     */
    public void onInputClick(View v) {

	}

	public void onCharacterClick(View v) {
		// The dialog is dismissed before the listener opens its menu; onColorClick follows the
		// same order.
		dismiss();
		listener.showCharacterMenu(v);
	}

	public void onColorClick(View v) {
		dismiss();
		listener.showColorMenu(v);
	}

	/**
	 * Sends an Edit_Text analytics event and closes the dialog. It then checks the typed text
	 * against the two keyword constants in AppConfig.
	 */
	public void onAddClick(View v) {
		((KiwiCameraApplication) getActivity().getApplication()).getTracker()
				.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Edit_Text").setAction("Add text").build());

		dismiss();
		if (inputText != null) {
			String value = inputText.getText().toString();

			if (!TextUtils.isEmpty(value)) {

				// hidden commands switch the API server
				if (value.compareTo(AppConfig.KEYWORD_FOR_CHANGE_API_SERVER_TO_TEST) == 0) {
					AppSettings.getInstance(getActivity()).setTestApiServer(true);
					listener.showToast("changed to test server");
				} else if (value.compareTo(AppConfig.KEYWORD_FOR_CHANGE_API_SERVER_TO_REAL) == 0) {
					AppSettings.getInstance(getActivity()).setTestApiServer(false);
					listener.showToast("changed to real server");
				}
			}
		}
		// Deselecting empties the input (the dialog follows the selection), so it comes after
		// the input is read.
		listener.deselectSticker(v);
	}

	public void onClearClick(View v) {
		// This goes through the watcher like typing, so once the initial change has been dropped,
		// an empty string reaches applyText and the clear button is hidden.
		inputText.setText("");
	}

	public void hideMenu(View v) {
		// The keyboard is hidden first, using the input field's window token.
		InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(),0);

		final View menuLayout = rootLayout.findViewById(R.id.edit_text_menu_layout);
		// The target y is the menu's bottom minus the clicked view's height, so a bottom of 1200
		// and a height of 60 give 1140.
		ObjectAnimator buttonShiftLAnimator = ObjectAnimator.ofFloat(menuLayout,"y", (menuLayout.getBottom() - v.getHeight()));
		buttonShiftLAnimator.setDuration(300);

		AnimatorSet buttonAnimSet = new AnimatorSet();
		buttonAnimSet.playTogether(buttonShiftLAnimator);
		// The set's 500 ms overrides the animator's own 300 ms, so the slide takes 500 ms.
		buttonAnimSet.setDuration(500);
		buttonAnimSet.start();
		listener.closeSlideBar(true);
		dismiss();
	}

}
