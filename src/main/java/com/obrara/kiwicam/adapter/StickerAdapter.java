/*
 * Lays out stickers three to a row, each sticker an int drawable resource id. selectPack chooses
 * the source: index 0 is allStickers, any other index n is StickerPackStore pack n-1. Filled image
 * views forward clicks through StickerClickListener to onItemClickListener with the resource id as
 * their tag, and the adapter's onTouch dims a sticker while it is pressed.
 */
package com.obrara.kiwicam.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.sticker.StickerPackStore;
import com.obrara.kiwicam.view.RotateImageView;

import java.util.ArrayList;

public class StickerAdapter extends BaseAdapter implements View.OnTouchListener  {
	
	/**
	 * Set from same-package code; it receives the clicked image view, whose tag is the sticker's
	 * resource id.
	 */
	View.OnClickListener onItemClickListener = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions;

	private Context context;
	private LayoutInflater inflater;
	private StickerPackStore stickerPackStore = new StickerPackStore();
	private ArrayList<Integer> allStickers;
	private int selectedPackIndex;
	private ArrayList<Integer> currentStickers = new ArrayList<Integer>();
	private View.OnClickListener clickForwarder = new StickerClickListener(this);
	public static class StickerViewHolder {
		public View[] imageLayouts = new View[3];
		public RotateImageView[] imageViews = new RotateImageView[3];
		public TextView[] textViews = new TextView[3];
	}

	private static final int CHILD_VIEW_COUNT = 3;

	public StickerAdapter(Context context, LayoutInflater inflater) {
		this.context = context;
		this.inflater = inflater;
		this.displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading((Drawable)null)
		.showImageForEmptyUri(null)
		.showImageOnFail(null)
		.cacheInMemory(true)
		.build();
	}
	
	/**
	 * currentStickers may end up null here; getCount then reports no rows.
	 */
	public void selectPack(int packIndex) {
		selectedPackIndex = packIndex;
		if(selectedPackIndex == 0)
			currentStickers = allStickers;
		else
			currentStickers = stickerPackStore.getPackStickers(selectedPackIndex - 1);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// one row holds CHILD_VIEW_COUNT stickers
		return currentStickers == null ? 0 : (currentStickers.size() + CHILD_VIEW_COUNT - 1) / CHILD_VIEW_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return currentStickers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StickerViewHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.sticker_list_item, parent, false);
			holder = new StickerViewHolder();
			holder.imageLayouts[0] = convertView.findViewById(R.id.ImageLayout1);
			holder.imageLayouts[1] = convertView.findViewById(R.id.ImageLayout2);
			holder.imageLayouts[2] = convertView.findViewById(R.id.ImageLayout3);
			// The cell layouts are disabled so only the image views take clicks.
			holder.imageLayouts[0].setClickable(false);
			holder.imageLayouts[1].setClickable(false);
			holder.imageLayouts[2].setClickable(false);
			holder.imageLayouts[0].setEnabled(false);
			holder.imageLayouts[1].setEnabled(false);
			holder.imageLayouts[2].setEnabled(false);
			holder.imageViews[0] = (RotateImageView) convertView.findViewById(R.id.imageItem1);
			holder.imageViews[1] = (RotateImageView) convertView.findViewById(R.id.imageItem2);
			holder.imageViews[2] = (RotateImageView) convertView.findViewById(R.id.imageItem3);
	
			holder.imageViews[0].setEnabled(false);
			holder.imageViews[1].setEnabled(false);
			holder.imageViews[2].setEnabled(false);

			holder.imageViews[0].setOnClickListener(clickForwarder);
			holder.imageViews[1].setOnClickListener(clickForwarder);
			holder.imageViews[2].setOnClickListener(clickForwarder);
		
			holder.textViews[0] = (TextView) convertView.findViewById(R.id.textItem1);
			holder.textViews[1] = (TextView) convertView.findViewById(R.id.textItem2);
			holder.textViews[2] = (TextView) convertView.findViewById(R.id.textItem3);
			convertView.setTag(holder);
		} else {
			holder = (StickerViewHolder) convertView.getTag();
		}
	
		// Rows are recycled, so every cell is cleared and disabled first; a cell past the end of
		// the list stays visible but empty.
		for (int j = 0; j < CHILD_VIEW_COUNT; j++) {
			holder.imageViews[j].setImageBitmap(null);
			holder.imageViews[j].setClickable(false);
			holder.imageLayouts[j].setVisibility(View.VISIBLE);
			holder.imageViews[j].setEnabled(false);
		}
	
		for (int j = 0; j < CHILD_VIEW_COUNT; j++) {
			// Cell j of row position shows sticker position*3+j, e.g. row 2, cell 1 is sticker 7.
			if ((position * CHILD_VIEW_COUNT) + j < currentStickers.size()) {
				holder.imageLayouts[j].setVisibility(View.VISIBLE);
				holder.imageViews[j].setVisibility(View.VISIBLE);
				int resId = currentStickers.get((position * CHILD_VIEW_COUNT) + j);
				// Only positive ids become clickable; others leave the cell blank.
				if (resId > 0) {
					holder.imageViews[j].setClickable(true);
					holder.imageViews[j].setEnabled(true);
					holder.imageViews[j].setTag(resId);
					holder.imageViews[j].setImageResource(resId);
					holder.imageViews[j].setOnTouchListener(this);
				}
			}
		}
	
		return convertView;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		// The sticker is dimmed on press and restored on release, cancel, outside touch or hover
		// exit.
		if (action == MotionEvent.ACTION_DOWN) {
			view.setAlpha(0.3f);
			ImageView iv = (ImageView) view;
		} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE || 
				action == MotionEvent.ACTION_HOVER_EXIT || action == MotionEvent.ACTION_UP) {
			view.setAlpha(1.0f);
			ImageView iv = (ImageView) view;
			iv.setBackgroundColor(0x00000000);
		}
		return false; // imageview should keep default click action
	}

}
