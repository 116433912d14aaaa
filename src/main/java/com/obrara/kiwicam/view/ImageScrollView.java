/*
 * Horizontal strip of thumbnail items built by addItem. Each item is inflated from one of two item
 * layouts and placed in a single horizontal LinearLayout created in initViews. Every added name
 * and its select icon are appended to two parallel lists in the same order, so an index into one
 * matches the other. setSelectView and clearSelection use those lists to mark one icon as selected
 * and scroll to it. The listener must be set before items are added, since addItem attaches click
 * handlers only when one is present.
 */
package com.obrara.kiwicam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrara.kiwicam.R;

import java.util.ArrayList;
import java.util.List;

public class ImageScrollView extends HorizontalScrollView  {
	private LinearLayout mItemContainer;
	Context mContext;
	private List<String> mItemNames;
	/**
	 * Parallel to mItemNames: entry i is the select icon of the item named mItemNames.get(i).
	 */
	private List<ImageView> mSelectIconViews;
	ItemSelectListener mListener;

	public ImageScrollView(Context context) {
		super(context);
		mContext = context;
		if (!isInEditMode()) {
			initViews();
		}
	}

	public ImageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		if (!isInEditMode()) {
			initViews();
		}
	}

	public interface ItemSelectListener {
		public void onItemSelected(ImageScrollView parent, String selectedImage);
	}

	public void setListener(ItemSelectListener listener) {
		mListener = listener;
	}

	public void setSelectView(String selectedView) {
		int length = mItemNames.size();
		int i = 0;
		// Stops at the first matching name; i then holds its index, or equals length when nothing
		// matched.
		for (i = 0; i < length; i++) {
			if (mItemNames.get(i).equals(selectedView)) {
				clearSelection();
				mSelectIconViews.get(i).setSelected(true);
				break;
			}
		}
		// scroll back to the start when the name is not found
		if (i >= length) {
			i = 0;
		}
		// The offset assumes every item is one item-size dimension wide: index 3 with a 60 px item
		// size scrolls to x=180.
		float position = i * getResources().getDimension(R.dimen.filter_editor_scroll_view_item_size);
		smoothScrollTo((int)position, 0);
	}

	private void initViews() {
		setHorizontalScrollBarEnabled(false);
		mItemContainer = new LinearLayout(mContext);
		mItemContainer.setOrientation(LinearLayout.HORIZONTAL);
		// Container height is fixed to the item-size dimension; its width follows the parent.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.filter_editor_scroll_view_item_size));
		addView(mItemContainer, layoutParams);

		mSelectIconViews = new ArrayList<ImageView>();
		mItemNames = new ArrayList<String>();
	}

	public void addItem(Bitmap bitmap, String name, boolean setSide, boolean first) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuItem;
		if (first) {
			menuItem = inflater.inflate(R.layout.image_scroll_view_menu_item_layout_first, mItemContainer, false);
		}else {
			menuItem = inflater.inflate(R.layout.image_scroll_view_menu_item_layout, mItemContainer, false);
		}
		ImageView thumbnail = (ImageView)menuItem.findViewById(R.id.Thumb);
		TextView title = (TextView)menuItem.findViewById(R.id.Name);
		ImageView selectIcon = (ImageView)menuItem.findViewById(R.id.SelectIcon);
		ImageView shuffle = (ImageView)menuItem.findViewById(R.id.Shuffle);

		if (setSide) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)menuItem.getLayoutParams();
			params.rightMargin = 51;
			menuItem.setLayoutParams(params);
		}

		thumbnail.setImageBitmap(bitmap);
		title.setText(name);
		menuItem.setTag("first");
		mSelectIconViews.add(selectIcon);
		mItemNames.add(name);

		// An item named "none" starts out selected.
		if ("none".equals(name)) {
			selectIcon.setSelected(true);
		}

		if (mListener != null) {
			menuItem.setOnClickListener(new ThumbnailClickListener(this, selectIcon, title, thumbnail));
		}

		// Names containing _s01_ are shown with the shuffle icon. Names with _s02_, _s03_ or _s04_
		// are still recorded in both lists but are not added to the container.
		if (name.contains("_s01_")) {
			shuffle.setVisibility(View.VISIBLE);
			mItemContainer.addView(menuItem);
		}else {
			if (!name.contains("_s02_") && !name.contains("_s03_")
					&& !name.contains("_s04_")) {
				mItemContainer.addView(menuItem);
			}
		}
	}

	public void clearSelection() {
		int length = mSelectIconViews.size();
		for (int i = 0; i < length; i++) {
			mSelectIconViews.get(i).setSelected(false);
		}
	}
}
