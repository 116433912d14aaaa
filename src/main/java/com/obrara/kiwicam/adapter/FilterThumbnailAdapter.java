/*
 * Feeds a list of filter pack thumbnails from either the downloaded or the bundled FilterManager
 * set, leaving out the original and time-filter packs by id, and ends with one extra cell for the
 * edit button. reload rebuilds the list and is called by the constructor and setShowDownloaded.
 * The selection is kept as a pack id, not a position, so it follows the pack across reloads.
 * Thumbnails come from assets, from a file under downloadRoot, or from a drawable resource named
 * by the pack.
 */
package com.obrara.kiwicam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrara.imageframework.filter.FilterManager;
import com.obrara.imageframework.filter.FilterPack;
import com.obrara.imageframework.util.BitmapLoader;
import com.obrara.kiwicam.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FilterThumbnailAdapter extends BaseAdapter {
	private static final String TIME_FILTER_PACK_ID = "com.obrara.filter.timefilter";
	private static final String ORIGINAL_PACK_ID = "com.obrara.filter.original";
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<FilterPack> filters = new ArrayList<FilterPack>();
	private String selectedFilterId = "";
	private String downloadRoot = "";
	
	private boolean showDownloaded = false;

	private static class FilterViewHolder {
		TextView name;
		ImageView icon;
		View coverView;
	}

	public FilterThumbnailAdapter(Context context, String downloadRoot) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.downloadRoot = downloadRoot;
		reload();
	}
	
	public void reload() {
		filters.clear();
		// showDownloaded picks which FilterManager instance supplies the packs.
		ArrayList<FilterPack> temp = showDownloaded ? 
				FilterManager.getDownloadedInstance(this.context).getFilterPacks() : 
					FilterManager.getInstance(this.context).getFilterPacks();
		for(FilterPack filter : temp) {
			if (	!filter.packId.equals(FilterThumbnailAdapter.ORIGINAL_PACK_ID) && 
					!filter.packId.equals(FilterThumbnailAdapter.TIME_FILTER_PACK_ID)
			) {
				filters.add(filter);
			}
		}
		notifyDataSetChanged();
	}

	public void setShowDownloaded(boolean showDownload) {
		this.showDownloaded = showDownload;
		reload();
	}
	
	public void selectPosition(int position) {
		// The pack id at that position is stored, so the highlight stays on the same pack if
		// positions change.
		selectedFilterId = getFilterId(position);
		notifyDataSetChanged();
	}

	/**
	 * Returns the stored id only if a pack with that id is in the current list, otherwise null,
	 * e.g. after switching to a source that lacks it.
	 */
	public String getSelectedId() {
		String result = null;
		for(FilterPack filter : filters) {
			if(filter.packId.compareTo(selectedFilterId) == 0) {
				result = selectedFilterId;
				return result;
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		// filter download + 1
		return filters != null ? filters.size() + 1 : 1;
	}

	/**
	 * Positions below getCount() - 1 map straight to packs; the button position gives null.
	 */
	public FilterPack getFilter(int position) {
		// download buttons remove
		return filters != null && position < getCount() - 1 ? filters.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		return getFilter(position);
	}

	@Override
	public long getItemId(int position) {
		// The button position gets id -1.
		return filters != null && position < getCount() - 1 ? position : -1;
	}

	public String getFilterId(int position) {
		return filters != null && position < getCount() - 1 ? filters.get(position).packId : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		InputStream inputStream = null;
		FilterViewHolder filterViewHolder = null;
		// A new row builds its holder once; recycled rows reuse the holder in their tag.
		if (convertView == null) {
			rowView = this.inflater.inflate(R.layout.obrara_filter_thumbnail_list_item, parent, false);

			FilterViewHolder holder = new FilterViewHolder();
			holder.name = (TextView) rowView.findViewById(R.id.FilterName);
			holder.icon = (ImageView) rowView.findViewById(R.id.ListIcon);
			holder.coverView = rowView.findViewById(R.id.cover);
			
			rowView.setTag(holder);
			filterViewHolder = holder;
		} else {
			rowView = convertView;
			filterViewHolder = (FilterViewHolder) rowView.getTag();
		}

		filterViewHolder.name.setVisibility(View.INVISIBLE);
		// The position check comes first so filters is never read at the button index; a cell is
		// highlighted when its pack id equals the selected id.
		filterViewHolder.coverView.setBackgroundResource(position != getCount() - 1
				&& filters.get(position).packId.equals(selectedFilterId)
				? R.drawable.obrara_shape_rect_filter_thumbnail_sel : R.drawable.obrara_shape_rect_filter_thumbnail_nor);
		if (position == getCount() - 1) {
			// edit button
			filterViewHolder.icon.setVisibility(View.VISIBLE);
			filterViewHolder.icon.setImageResource(R.drawable.btn_edit_filter_store);
		} else {
			FilterPack filter = filters.get(position);
			
			// thumbType chooses the loader; in both stream branches the stream is closed in
			// finally whether decoding worked or not.
			if (filter.thumbType.equalsIgnoreCase("Asset")) {
				try {
					inputStream = context.getResources().getAssets().open(filter.thumbName);
					Bitmap thumbImage = BitmapFactory.decodeStream(inputStream);
					filterViewHolder.icon.setImageBitmap(thumbImage);
				} catch (IOException ex) {
				} finally {
					try {if (inputStream != null) inputStream.close();} catch (IOException ex) {}
				}
			} else if (filter.thumbType.equalsIgnoreCase("Download")) {
				// Downloaded thumbnails are read only when a root was given, from
				// downloadRoot/packId/thumbName.
				if (!TextUtils.isEmpty(downloadRoot)) {
					try {
						inputStream = new FileInputStream(downloadRoot + File.separator + filter.packId + File.separator + filter.thumbName);
						Bitmap thumbImage = BitmapFactory.decodeStream(inputStream);
						filterViewHolder.icon.setImageBitmap(thumbImage);
					} catch (IOException ex) {
						ex.printStackTrace();
					} finally {
						try {if (inputStream != null) inputStream.close();} catch (IOException ex) {}
					}
				}
			} else {
				// Any other type treats thumbName as a drawable resource name.
				int resId = BitmapLoader.getResourceId(context, filter.thumbName);
				filterViewHolder.icon.setImageResource(resId);
			}
		}
		return rowView;
	}
}
