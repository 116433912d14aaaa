package com.obrara.kiwicam.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrara.imageframework.filter.FilterData;
import com.obrara.imageframework.filter.FilterManager;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.view.ImageFilteringView;
import com.obrara.kiwicam.view.RatioFrameLayout;

import java.util.ArrayList;

/**
 * Grid of one pack's filters, each cell a square RatioFrameLayout holding an ImageFilteringView
 * that shows FilterManager's current picture through that filter. The selected cell is framed.
 */
public class FilterPreviewGridAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<FilterData> filters = new ArrayList<FilterData>();
	private int selectedPosition = -1;

	public FilterPreviewGridAdapter(Context context) {
		this.context = context;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public void setFilters(ArrayList<FilterData> filters) {
		this.filters = (filters != null) ? filters : new ArrayList<FilterData>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filters.size();
	}

	@Override
	public Object getItem(int position) {
		return filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return filters.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RatioFrameLayout cell;
		ImageFilteringView imageView;
		if (convertView == null) {
			cell = new RatioFrameLayout(context);
			cell.setHeightRatio(1.0f);
			imageView = new ImageFilteringView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		} else {
			cell = (RatioFrameLayout) convertView;
			imageView = (ImageFilteringView) cell.getChildAt(0);
		}

		cell.setForeground(context.getResources().getDrawable(position == selectedPosition
				? R.drawable.obrara_shape_rect_filter_thumbnail_sel : R.drawable.obrara_shape_rect_filter_thumbnail_nor));

		// The grid asks for the same cell again on each layout pass; only a cell showing another
		// filter or picture drops it and starts this one.
		int filterId = filters.get(position).id;
		Bitmap picture = FilterManager.getInstance(context.getApplicationContext()).getBitmap();
		if (!imageView.isFiltering(filterId, picture)) {
			imageView.clearFiltering();
			if (picture != null) {
				imageView.applyRequest(new ImageFilteringView.Request(filterId, picture), ImageFilteringView.PREVIEW_SAMPLE);
			}
		}
		return cell;
	}
}
