/*
 * Text-sticker editing screen for the bitmap held in the shared BitmapHolder. The activity hosts
 * one TextSelectFragment and forwards color-button clicks and unconsumed touches to it by tag. The
 * fragment lays text stickers over the image and offers input, font, color and bubble panels in a
 * slide-up menu. The slide bar's view tag ("open" or "close") records whether that menu is up.
 * Confirming draws the stickers into the held bitmap itself and finishes with RESULT_OK, so the
 * caller reads the edited image back from BitmapHolder; both classes finish at once if no bitmap
 * is held.
 */
package com.obrara.kiwicam;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrara.imageframework.sticker.StickerView;
import com.obrara.imageframework.view.ZoomAndCropImageView;
import com.obrara.kiwicam.activity.TextEditDialogFragment;
import com.obrara.kiwicam.adapter.FontListAdapter;
import com.obrara.kiwicam.adapter.StickerAdapter;
import com.obrara.kiwicam.collage.BitmapHolder;
import com.obrara.kiwicam.view.CustomTypefaceTextView;
import com.obrara.kiwicam.view.TextColorItemMaskImageView;
import com.obrara.kiwicam.view.ToastHelper;

public class TextSelectActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_select);
		
		// Finishes before any fragment or analytics work when no bitmap is held, so the bitmap
		// must be placed in BitmapHolder before this screen starts.
		if(BitmapHolder.getInstance().getBitmap() == null)
		{
			finish();
			return;
		}
		
		// On recreation the fragment manager restores the existing fragment under the same tag, so
		// adding another here would stack a second copy.
		if (savedInstanceState == null)
		{
			getFragmentManager().beginTransaction().add(R.id.container, new TextSelectFragment(), TextSelectFragment.TextSelectFragment).commit();
		}
		
		// A screen view is sent on every onCreate, including recreation.
		KiwiCameraApplication application = (KiwiCameraApplication) getApplication();
		Tracker t = application.getTracker();
		t.setScreenName("Edit_Text Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * Delegates to the fragment found by its tag, and the click is dropped if the fragment is not
	 * attached.
	 */
	public void onTextColorButtonClicked(View v)
	{
		Fragment fragment = getFragmentManager().findFragmentByTag(TextSelectFragment.TextSelectFragment);
		if(fragment != null)
		{
			((TextSelectFragment)fragment).onTextColorButtonClicked(v);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Activity.onTouchEvent only sees touches that no view consumed. When it reports false,
		// the fragment closes the slide bar and clears the sticker selection.
		boolean result = super.onTouchEvent(event);
		Fragment fragment = getFragmentManager().findFragmentByTag(TextSelectFragment.TextSelectFragment);
		if(fragment != null)
		{
			((TextSelectFragment)fragment).handleTouchResult(result);
		}
		
		return result;
	}
	
	public static class TextSelectFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, StickerView.OnStickerStatusChangedListener
	{
		public static final String TextSelectFragment = "TextSelectFragment";
		
		ImageButton leftButton;
		ImageButton rightButton;
		ImageView iconImage;
		CustomTypefaceTextView titleText;
		
		View headerLayout;
		
		StickerView stickerView;
		
		SeekBar fillSeekBar;
		SeekBar strokeSeekBar;
		
		/**
		 * Converts stroke seek bar progress into border width. onCreateView sets it to twice the
		 * display density, for example 6.0 at density 3.
		 */
		float borderScale = 1.0f;
		
		private TextEditDialogFragment editTextDialog;
		
		private ZoomAndCropImageView cropImageView;
		
		private ListView fontListView;
		private FontListAdapter fontAdapter;
		
		private ListView bubbleListView;
		private StickerAdapter bubbleAdapter;
		
		private View colorLayout;
		
		private View inputLayout;
		private EditText inputEditText;

		/**
		 * Holds the inflated layout, which the menu and slide bar methods search by id. It is
		 * assigned before the bitmap check, so it is set even when no view is returned.
		 */
		View rootView = null;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			rootView = inflater.inflate(R.layout.fragment_text_select, container, false);
			
			// Returning null leaves the fragment without a view and skips initViews, so the fields
			// set there stay null; onDestroy checks for that.
			if(BitmapHolder.getInstance().getBitmap() == null)
			{
				getActivity().finish();
				return null;
			}
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			borderScale = displayMetrics.density * 2.0f;
			
			headerLayout = rootView.findViewById(R.id.header_layout);
			leftButton = (ImageButton)headerLayout.findViewById(R.id.left_button);
			rightButton = (ImageButton)headerLayout.findViewById(R.id.right_button);
			iconImage = (ImageView)headerLayout.findViewById(R.id.icon_image);
			titleText = (CustomTypefaceTextView)headerLayout.findViewById(R.id.title_text);
			leftButton.setBackgroundResource(R.drawable.btn_x);
			rightButton.setBackgroundResource(R.drawable.btn_check);
			iconImage.setVisibility(View.GONE);
			titleText.setText(R.string.edit_text);
			
			rightButton.setOnClickListener(this);
			leftButton.setOnClickListener(this);
			
			initViews(rootView);
			return rootView;
		}
		
		private void initViews(View rootView)
		{
			cropImageView = (ZoomAndCropImageView)rootView.findViewById(R.id.crop_image_view);
			cropImageView.setImageRatio(0);
			cropImageView.setEnabled(false);
			cropImageView.setImageBitmap(BitmapHolder.getInstance().getBitmap());
			
			stickerView = (StickerView)rootView.findViewById(R.id.sticker_view);
			stickerView.setStickerStatusChangedListener(this);
			stickerView.setCloseButtonLocation(0);
			stickerView.setScaleButtonLocation(3);
			stickerView.setEditButtonLocation(2);
			stickerView.setStickerBorder(Color.WHITE, 5.0f);
			stickerView.setTextStickerLimitLength(50);
			stickerView.setTextStickerBorder(Color.WHITE, 5.0f);
			// Sticker scale is confined to the range 0.2 to 5.0, and the text sticker length limit
			// is 50.
			stickerView.setStickerScaleRange(0.2f, 5.0f);
			
			fontListView = (ListView)rootView.findViewById(R.id.edit_text_font_list_view);
			fontAdapter = new FontListAdapter(getActivity());
			fontListView.setAdapter(fontAdapter);
			fontListView.setOnItemClickListener(this);
			fontListView.setVisibility(View.VISIBLE);
			
			bubbleListView = (ListView)rootView.findViewById(R.id.edit_text_bubble_list_view);
			bubbleAdapter = new StickerAdapter(getActivity(), LayoutInflater.from(getActivity()));
			bubbleAdapter.selectPack(1);
			bubbleListView.setAdapter(bubbleAdapter);
			bubbleListView.setOnItemClickListener(this);
			
			colorLayout = rootView.findViewById(R.id.edit_text_color_layout);
			
			inputLayout = rootView.findViewById(R.id.edit_text_input_layout);
			inputLayout.setVisibility(View.GONE);
			inputEditText = (EditText)rootView.findViewById(R.id.edit_text_input_edit_text);
			
			rootView.findViewById(R.id.edit_text_input_layout).setVisibility(View.GONE);
			
			rootView.findViewById(R.id.edit_text_menu_input).setOnClickListener(new TextStyleClickListener(this));
			rootView.findViewById(R.id.edit_text_menu_character).setOnClickListener(new TextAlignClickListener(this));
			rootView.findViewById(R.id.edit_text_menu_color).setOnClickListener(new TextColorClickListener(this));
			rootView.findViewById(R.id.edit_text_menu_bubble).setOnClickListener(new TextFontClickListener(this));
			
			rootView.findViewById(R.id.edit_sticker_slidebar).setOnClickListener(new TextInputClickListener(this));
			// The menu starts invisible, and toggleSlideBar makes it visible on its first call.
			rootView.findViewById(R.id.edit_text_menu_layout).setVisibility(View.INVISIBLE);
			
			// Both bars share the id text_width_seek_bar, so each lookup is scoped to its own
			// enclosing layout.
			fillSeekBar = (SeekBar)rootView.findViewById(R.id.edit_text_menu_fill_type).findViewById(R.id.text_width_seek_bar);
			fillSeekBar.setOnSeekBarChangeListener(new TextSizeSeekBarListener(this));
			
			strokeSeekBar = (SeekBar)rootView.findViewById(R.id.edit_text_menu_stroke_type).findViewById(R.id.text_width_seek_bar);
			strokeSeekBar.setOnSeekBarChangeListener(new StrokeWidthSeekBarListener(this));
			
			((ImageView)rootView.findViewById(R.id.edit_text_menu_stroke_type).findViewById(R.id.text_width_min_image_view)).setImageResource(R.drawable.img_text_05);
			((ImageView)rootView.findViewById(R.id.edit_text_menu_stroke_type).findViewById(R.id.text_width_max_image_view)).setImageResource(R.drawable.img_text_06);
		}
		
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			// Cancel finishes without setting a result and leaves the held bitmap untouched.
			if(id == leftButton.getId())
			{
				getActivity().finish();
			}
			else if(id == rightButton.getId())
			{
				Bitmap bitmap = BitmapHolder.getInstance().getBitmap();
				// Canvas needs a mutable bitmap. The stickers are drawn into the held bitmap in
				// place, not into a copy.
				Canvas c = new Canvas(bitmap);
				
				// Draw the stickers onto the bitmap, scaled from view size to bitmap size
				c.save();
				// For example, a 2000x1500 bitmap under a 1000x750 sticker view scales both axes
				// by 2.0.
				c.scale((float)bitmap.getWidth() / stickerView.getWidth(), (float)bitmap.getHeight() / stickerView.getHeight());
				stickerView.drawStickers(c, true);
				c.restore();
				BitmapHolder.getInstance().setBitmap(bitmap);
				// No data is attached, so the edited image travels back only through BitmapHolder.
				getActivity().setResult(Activity.RESULT_OK);
				
				getActivity().finish();
			}
		}
		
		/**
		 * Makes the delayed TextInputFocusRunnable run once per fragment instance, 10 ms after the
		 * first resume, rather than on every return to the screen.
		 */
		private boolean firstResume = true;
		@Override
		public void onResume()
		{
			super.onResume();
			if(firstResume)
			{
				firstResume = false;
				rootView.findViewById(R.id.edit_text_menu_input).postDelayed(new TextInputFocusRunnable(this), 10);
			}
		}
		
		@Override
		public void onDestroy()
		{
			super.onDestroy();
			// These fields are null when onCreateView returned early, before initViews.
			if(inputEditText != null)
			{
				inputEditText.setVisibility(View.GONE);
			}
			if(cropImageView != null)
			{
				// Clearing the image drops the crop view's reference to the held bitmap, which
				// outlives this fragment.
				cropImageView.setImageBitmap(null);
			}
		}
		
		private void showEditTextDialog()
		{
			// Only one dialog is kept: any previous one is dismissed before a new one is created.
			if(editTextDialog != null)
			{
				editTextDialog.dismiss();
			}
			// With no sticker selected (index -1) the dialog opens with null text; otherwise it
			// opens with the selected sticker's text.
			editTextDialog = TextEditDialogFragment.newInstance(stickerView.getSelectedStickerIndex() == -1 ? null : stickerView.getStickerText(stickerView.getSelectedStickerIndex()), this);
			editTextDialog.show(getFragmentManager(), "EditTextFragment");
		}
		
		public void applyText(String string)
		{
			stickerView.setTextSticker(string);
		}
		
		public boolean handleTouchResult(boolean result)
		{
			Log.i("onTouchEvent", "onTouchEvent()");
			// An unconsumed touch counts as a tap outside the stickers, so the slide bar closes
			// and the selection is cleared.
			if(result == false)
			{
				Log.i("onTouchEvent", "onTouchEvent() handled false");
				closeSlideBar(false);
				stickerView.clearSelection();
			}
			return result;
		}
		
		public boolean dispatchTouch(MotionEvent event)
		{
			// Translate the event into the sticker view's coordinates
			event.setLocation(event.getX() - ((View)stickerView.getParent()).getX() + 20, event.getY() - (stickerView.getY() + rootView.findViewById(R.id.header_layout).getHeight()));
			// The event is shifted in place, so the caller's MotionEvent keeps the new
			// coordinates. For example, with the sticker view's parent at x 0, the sticker view at
			// y 0 and a 150 px header, a touch at (100, 400) arrives as (120, 250).
			boolean rst = stickerView.onTouchEvent(event);
			
			if(rst == false)
			{
				closeSlideBar(false);
				stickerView.clearSelection();
			}
			
			return rst;
		}
		
		@Override
		public void onStickerStatusChanged(boolean bOnSticker, int stickerType)
		{
			// While the text dialog is showing, selection changes only refresh its text: the
			// selected sticker's text, or null once the selection is cleared.
			if(editTextDialog != null && editTextDialog.isResumed())
			{
				if(bOnSticker)
				{
					editTextDialog.updateText(stickerView.getStickerText(stickerView.getSelectedStickerIndex()));
				}
				else
				{
					editTextDialog.updateText((String)null);
				}
			}
			else
			{
				View sliderView = rootView.findViewById(R.id.edit_sticker_slidebar);
				if((bOnSticker && fontListView.getVisibility() == View.GONE && bubbleListView.getVisibility() == View.GONE && colorLayout.getVisibility() == View.GONE) 
				|| !bOnSticker || "close".equals(sliderView.getTag()) == false)
				{

				}
			}
			
			// For a selected sticker of type 1, the two bars are synced to that sticker's fill and
			// border widths.
			if(bOnSticker && stickerType == 1)
			{
				// For the fill bar the cast truncates before scaling, so a width of 2.7 gives progress 20, not 27.
				// The border is read first: setting the fill bar rewrites it from the old stroke progress.
				int borderWidth = stickerView.getTextStickerBorderWidth(stickerView.getSelectedStickerIndex());
				fillSeekBar.setProgress((int)(stickerView.getTextStickerFillWidth(stickerView.getSelectedStickerIndex())) * 10);
				// This is the inverse of the width formula in onTextColorButtonClicked. A border
				// of 5 with fill progress 20 and borderScale 6 gives round(30 / 6) = 5, and (20 +
				// 5 * 6) / 10 gives back 5.
				strokeSeekBar.setProgress(Math.round((borderWidth * 10 - fillSeekBar.getProgress()) / borderScale));
			}
		}
		
		@Override
		public void onStickerUpdated()
		{
		}
		
		@Override
		public void onStickerClosed(int stickerIndex)
		{
			// Closing a sticker also dismisses any text dialog and lowers the menu.
			if(editTextDialog != null)
			{
				editTextDialog.dismiss();
			}
			closeSlideBar(false);
		}
		
		@Override
		public void onStickerEdit(int stickerIndex)
		{
			// An edit request does nothing while the dialog is already showing. Otherwise it opens
			// the input menu, which creates the dialog.
			if(editTextDialog != null && editTextDialog.isResumed())
			{

			}
			else
			{
				openInputMenu(rootView.findViewById(R.id.edit_text_menu_input));
			}
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The bubble list shares this listener; only the font list picks a font.
			if(parent != fontListView)
			{
				return;
			}
			((KiwiCameraApplication)getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Edit_Text").setAction("Font Type").setLabel(fontAdapter.getFontName(position)).build());
			// A null typeface leaves both the sticker font and the list selection unchanged.
			Typeface fontFace = fontAdapter.getTypeface(position);
			if(fontFace != null)
			{
				stickerView.setTextStickerFont(fontFace);
				
				fontAdapter.setSelectedPosition(position);
				fontAdapter.notifyDataSetChanged();
			}
		}
		
		public void onTextColorButtonClicked(View v)
		{
			// The color item's great-grandparent tells the fill palette from the other palette,
			// and any layout other than the fill layout is treated as a border color.
			if(((ViewGroup)v.getParent().getParent().getParent()).getId() == R.id.edit_text_color_fill_layout)
			{
				int color = ((TextColorItemMaskImageView)v).getTextColor();
				((KiwiCameraApplication)getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Edit_Text").setAction("Font Color").setLabel(Integer.toHexString(color)).build());
				stickerView.setTextStickerTextColor(color);
			}
			else
			{
				int color = ((TextColorItemMaskImageView)v).getTextColor();
				stickerView.setTextStickerTextBorderColor(color);
				// Picking a border color also reapplies the width from both bars. For example,
				// fill 20 and stroke 5 with borderScale 6 give (20 + 30) / 10 = 5.0.
				stickerView.setTextStickerTextBorderWidth((fillSeekBar.getProgress() + strokeSeekBar.getProgress() * borderScale) / 10.0f);
			}
		}
		
		public void openInputMenu(View v)
		{
			// The slide bar is lowered and the input menu is marked selected before the dialog
			// opens.
			closeSlideBar(true);
			
			rootView.findViewById(R.id.edit_text_menu_input).setSelected(true);
			
			showEditTextDialog();
		}
		
		public void hideInputMenu()
		{
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the input field's window token to dismiss the soft keyboard.
			imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
			rootView.findViewById(R.id.edit_text_menu_input).setSelected(false);
			
			View menuLayout = rootView.findViewById(R.id.edit_text_menu_layout);
			// Moves the menu back to its laid-out top. AnimatorSet.setDuration overrides each
			// child's duration, so the slide runs for 500 ms, not 300.
			ObjectAnimator yAnimator = ObjectAnimator.ofFloat(menuLayout, "y", (float)menuLayout.getTop());
			yAnimator.setDuration(300);
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(yAnimator);
			animatorSet.setDuration(500);
			animatorSet.start();
		}
		
		public void hideFontList()
		{
			fontListView.setVisibility(View.GONE);
			rootView.findViewById(R.id.edit_text_menu_character).setSelected(false);
		}
		
		public void hideColorLayout()
		{
			colorLayout.setVisibility(View.GONE);
			rootView.findViewById(R.id.edit_text_menu_color).setSelected(false);
		}
		
		public void hideBubbleList()
		{
			bubbleListView.setVisibility(View.GONE);
			rootView.findViewById(R.id.edit_text_menu_bubble).setSelected(false);
		}
		
		public void showCharacterMenu(View v)
		{
			// Each of the three panel show methods hides the input menu and the other two panels
			// first, so only its own panel stays visible.
			hideInputMenu();
			hideColorLayout();
			hideBubbleList();
			
			openSlideBar();
			rootView.findViewById(R.id.edit_text_menu_character).setSelected(true);
			fontListView.setVisibility(View.VISIBLE);
			
			// Reopening the font panel reapplies the last chosen font to the selected sticker.
			int selectedPosition = fontAdapter.getSelectedPosition();
			if(selectedPosition >= 0)
			{
				Typeface fontFace = fontAdapter.getTypeface(selectedPosition);
				if(fontFace != null)
				{
					stickerView.setTextStickerFont(fontFace);
					
					fontAdapter.setSelectedPosition(selectedPosition);
					fontAdapter.notifyDataSetChanged();
				}
			}
		}
		
		public void showColorMenu(View v)
		{
			hideInputMenu();
			hideFontList();
			hideBubbleList();
			
			openSlideBar();
			rootView.findViewById(R.id.edit_text_menu_color).setSelected(true);
			colorLayout.setVisibility(View.VISIBLE);
		}
		
		public void showBubbleMenu(View v)
		{
			hideInputMenu();
			hideFontList();
			hideColorLayout();
			
			openSlideBar();
			rootView.findViewById(R.id.edit_text_menu_bubble).setSelected(true);
			bubbleListView.setVisibility(View.VISIBLE);
		}
		
		public void deselectSticker(View v)
		{
			stickerView.clearSelection();
		}
		
		public void showToast(String message)
		{
			if(TextUtils.isEmpty(message) == false)
			{
				ToastHelper.show(getActivity(), message, Toast.LENGTH_SHORT);
			}
		}
		
		public void closeSlideBar(boolean softkey)
		{
			View sliderView = rootView.findViewById(R.id.edit_sticker_slidebar);
			// The slider's tag is the open or closed state. A tag other than "open" makes this a
			// no-op, just as a tag other than "close" does in openSlideBar.
			if("open".equals(sliderView.getTag()))
			{
				toggleSlideBar(sliderView, true);
			}
		}
		
		public void openSlideBar()
		{
			View sliderView = rootView.findViewById(R.id.edit_sticker_slidebar);
			if("close".equals(sliderView.getTag()))
			{
				toggleSlideBar(sliderView, false);
			}
		}
		
		public void toggleSlideBar(final View sliderView, boolean bForce)
		{
			final View menuLayout = rootView.findViewById(R.id.edit_text_menu_layout);
			// Hidden until it first slides into place.
			menuLayout.setVisibility(View.VISIBLE);
			
			if("open".equals(sliderView.getTag()))
			{
				sliderView.setTag("close");
				
				// Slide the menu down so only the slide bar stays visible
				((ImageView)sliderView).setImageResource(R.drawable.img_text_add);
				// For example, with the menu laid out from 1000 to 1600 and an 80 px slider, y
				// animates to 1520.
				ObjectAnimator yAnimator = ObjectAnimator.ofFloat(menuLayout, "y", new Float(menuLayout.getBottom() - sliderView.getHeight()));
				yAnimator.setDuration(300);
				yAnimator.addListener(new SlideBarCloseAnimatorListener(this));
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(yAnimator);
				animatorSet.setDuration(500);
				animatorSet.start();
			}
			else
			{
				// While the input menu is selected, opening the bar reopens the text dialog
				// instead. The tag stays "close" and the menu does not move.
				if(rootView.findViewById(R.id.edit_text_menu_input).isSelected())
				{
					openInputMenu(rootView.findViewById(R.id.edit_text_menu_input));
				}
				else
				{
					sliderView.setTag("open");
					
					((ImageView)sliderView).setImageResource(R.drawable.img_text_add);
					((ImageView)sliderView).setVisibility(View.INVISIBLE);
					// The menu returns to its laid-out top, and as in hideInputMenu the set runs
					// for 500 ms.
					ObjectAnimator yAnimator = ObjectAnimator.ofFloat(menuLayout, "y", new Float(menuLayout.getTop()));
					yAnimator.setDuration(300);
					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.playTogether(yAnimator);
					animatorSet.setDuration(500);
					animatorSet.start();
				}
			}
		}
	}
}
