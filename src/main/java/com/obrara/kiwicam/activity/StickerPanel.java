/*
 * Wraps a StickerView for sticker editing. init binds the view from the given root, sets the text
 * sticker size and registers this panel for status callbacks. loadSticker decodes a bitmap and
 * adds it as a sticker. init must run first, because the other methods use the bound view and
 * context.
 */
package com.obrara.kiwicam.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.obrara.imageframework.sticker.StickerView;
import com.obrara.kiwicam.R;

public class StickerPanel implements
		StickerView.OnStickerStatusChangedListener {
	private StickerHistoryStore stickerHistory;

	/**
	 * Package-visible so the page click listeners can move it.
	 */
	ViewPager viewPager;
	LinearLayout indicatorLayout;

	private Context context;

	private StickerView stickerView;

	private int pageIndex = 0;
	private android.view.View.OnClickListener previousClickListener = new PreviousPageClickListener(this);
	private android.view.View.OnClickListener nextClickListener = new NextPageClickListener(this);
	private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);

	public void init(Context context, View rootView) {
		this.context = context;

		stickerView = (StickerView) rootView.findViewById(R.id.sticker_view);

		stickerHistory = new StickerHistoryStore(context);
		stickerView.setTextStickerTextSize(15.0f);
		stickerView.setStickerStatusChangedListener(this);
	}

	public int getStickerCount() {
		return stickerView.getStickerCount();
	}

	/**
	 * A file path wins over a resource ID; with neither (an empty path and an ID of 0 or less)
	 * nothing is decoded. A failed decode returns null and adds no sticker.
	 */
	public void loadSticker(int backgroundId, String backgroundFile) {
		Bitmap bitmap = null;

		if (!TextUtils.isEmpty(backgroundFile)) {
			bitmap = BitmapFactory.decodeFile(backgroundFile);
		} else if (backgroundId > 0) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), backgroundId);
		} else {
			return;
		}

		if (bitmap != null) {
			stickerView.addSticker(bitmap);
		}
	}

	@Override
	public void onStickerChanged(boolean added, int count) {
	}

	@Override
	public void onUndoCountChanged(int count) {
	}

	@Override
	public void onStatusChanged() {
	}

	@Override
	public void onStickerSelected(int index) {
	}

}
