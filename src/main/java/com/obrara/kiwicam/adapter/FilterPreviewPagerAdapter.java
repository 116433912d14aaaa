/*
 * Supplies the pages of a ViewPager, each page a grid of previews for one filter pack taken from
 * FilterManager, leaving out the "Original" and "TimeFilter" packs. With more than one pack, the
 * list gets a copy of the last pack at the front and of the first pack at the end, so page indexes
 * are offset by one and getPageCount drops the two copies. instantiateItem builds a grid, tags it
 * with its pack and records it in gridViews, and destroyItem stops the filtering views and drops
 * recorded grids with that pack's id. Grid taps go through PreviewItemClickListener to the
 * listener with the pack id and the tapped cell.
 */
package com.obrara.kiwicam.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obrara.imageframework.filter.FilterManager;
import com.obrara.imageframework.filter.FilterPack;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.camera.adapter.FilterPreviewGridAdapter;
import com.obrara.kiwicam.view.ImageFilteringView;
import com.obrara.kiwicam.view.RatioFrameLayout;

import java.util.ArrayList;

public class FilterPreviewPagerAdapter extends PagerAdapter {
	public static final String SKIN_FILTER_PACK_TITLE = "Beautyskin";
	public static final String TIME_FILTER_PACK_TITLE = "TimeFilter";
	public static final String ORIGINAL_FILTER_PACK_TITLE = "Original";
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<FilterPack> filters = new ArrayList<FilterPack>();
	OnFilterSelectedListener listener = null;
	private int selectedPosition;
	private int selectedLevel;

	public String getTitle(int position) {
		return position < filters.size() ? filters.get(position).packTitle : null;
	}

	/**
	 * Titles ending in "Original" or "TimeFilter" (any case) are redirected to the skin pack,
	 * since those packs have no page. The loop skips index 0 and the last index, the two copies,
	 * so a real page is returned: packs A,B,C are stored as C,A,B,C,A and "b" gives 2.
	 */
	public int indexOfTitle(String title) {
		if(title.toUpperCase().endsWith(ORIGINAL_FILTER_PACK_TITLE.toUpperCase())
			|| title.toUpperCase().endsWith(TIME_FILTER_PACK_TITLE.toUpperCase()))
			title = SKIN_FILTER_PACK_TITLE.toUpperCase();
		for(int i = 1; i < filters.size() - 1; ++i) {
			if(filters.get(i).packTitle.equalsIgnoreCase(title))
				return i;
		}
		return -1;
	}

	public void setListener(OnFilterSelectedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * index is a position in the padded list and level is the cell to highlight in that page's
	 * grid; both are only read when a page is built, so pages already built keep their old
	 * highlight.
	 */
	public void setSelected(int index, int level) {
		this.selectedLevel = level;
		this.selectedPosition = index;
	}

	public interface OnFilterSelectedListener {
		void onFilterSelected(String id, int position);
	}

	private ArrayList<GridView> gridViews = new ArrayList<GridView>();

	public FilterPreviewPagerAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ArrayList<FilterPack> temp = FilterManager.getInstance(this.context).getFilterPacks();

		ArrayList<FilterPack> newFilters = new ArrayList<FilterPack>();
		for (FilterPack filter : temp) {
			if (!ORIGINAL_FILTER_PACK_TITLE.equalsIgnoreCase(filter.packTitle)
					&& !TIME_FILTER_PACK_TITLE.equalsIgnoreCase(filter.packTitle)) {
				newFilters.add(filter);
			}
		}

		// Infinite pager: the last pack goes first and the first pack goes last
		if (newFilters.size() > 1) {
			filters.add(newFilters.get(newFilters.size() - 1));
			filters.addAll(newFilters);
			filters.add(newFilters.get(0));
		} else if (newFilters.size() == 1) {
			filters.addAll(newFilters);
		}
		gridViews.clear();
	}

	/**
	 * Padded size minus the two copies, e.g. 5 stored entries give 3 pages.
	 */
	public int getPageCount() {
		return filters.size() - 2;
	}

	@Override
	public int getCount() {
		return filters.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// When position has no pack the container itself is returned and nothing is added to it.
		View item = container;
		View rowView;
		rowView = this.inflater.inflate(R.layout.filter_preview_pager_item, container, false);
		if (filters.size() > position) {
			FilterPack filter = filters.get(position);

			Log.i("FilterThumbnailGridAdapter", "instantiateItem - " + position + "mlloData size(" + gridViews.size()
					+ ")");

			GridView previewGrid = (GridView) rowView.findViewById(R.id.filter_preview_grid);
			FilterPreviewGridAdapter preview = new FilterPreviewGridAdapter(this.context);
			// Only the page at selectedPosition gets a highlighted cell.
			if(position == selectedPosition)
				preview.setSelectedPosition(selectedLevel);
			preview.setFilters(filter.filters);
			previewGrid.setAdapter(preview);
			// The pack tag is read by PreviewItemClickListener to report the pack id and by
			// destroyItem to match recorded grids.
			previewGrid.setTag(filter);
			previewGrid.setOnItemClickListener(new PreviewItemClickListener(this));
			gridViews.add(previewGrid);
			container.addView(rowView);
			item = rowView;
		}
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View currView = ((View) object);
		// Cleanup assumes the page is a LinearLayout whose first child is the grid and whose grid
		// cells are RatioFrameLayouts.
		if (object instanceof LinearLayout) {
			LinearLayout layout = (LinearLayout) object;
			if (layout.getChildCount() > 0) {
				GridView grid = (GridView) layout.getChildAt(0);

				int childCount = grid.getChildCount();
				Log.i("FilterThumbnailGridAdapter", "FilterThumbnailGridAdapter destroyItem gridview child("
						+ childCount + ")");
				RatioFrameLayout ratioFrameLayout;
				for (int i = 0; i < childCount; i++) {
					ratioFrameLayout = (RatioFrameLayout) grid.getChildAt(i);
					int childCount2 = ratioFrameLayout.getChildCount();
					for (int j = 0; j < childCount2; j++) {
						if (ratioFrameLayout.getChildAt(j) instanceof ImageFilteringView) {
							((ImageFilteringView) ratioFrameLayout.getChildAt(j)).clearFiltering();
							Log.i("FilterThumbnailGridAdapter",
									"FilterThumbnailGridAdapter destroyItem gridview clearFiltering child("
											+ childCount + ")");
						}
					}
				}

				FilterPreviewGridAdapter previewGrid = (FilterPreviewGridAdapter) grid.getAdapter();
				// Every recorded grid with the same pack id is dropped; i-- rechecks the slot the
				// next grid shifts into. The padding copies share their pack with a real page, so
				// destroying one also drops its twin's record.
				for (int i = 0; i < gridViews.size(); i++) {
					FilterPack pack1 = (FilterPack) gridViews.get(i).getTag();
					FilterPack pack2 = (FilterPack) grid.getTag();

					if (pack1.packId.compareTo(pack2.packId) == 0) {
						FilterPreviewGridAdapter gridAdapter = (FilterPreviewGridAdapter) gridViews.get(i).getAdapter();
						gridViews.remove(i--);
					}
				}
			}
		}
		container.removeView(currView);
	}

}
