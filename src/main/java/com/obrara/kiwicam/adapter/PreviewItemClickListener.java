/*
 * Passes a tap on a preview grid cell to the pager adapter's listener, reading the pack from the
 * tag set on the grid in instantiateItem and passing the cell index as the position; nothing
 * happens without a listener.
 */
package com.obrara.kiwicam.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.obrara.imageframework.filter.FilterPack;

class PreviewItemClickListener implements AdapterView.OnItemClickListener {
	final FilterPreviewPagerAdapter adapter;
	PreviewItemClickListener(FilterPreviewPagerAdapter adapter){
		this.adapter = adapter;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(adapter.listener != null) {
			FilterPack filterPack = (FilterPack) parent.getTag();
			adapter.listener.onFilterSelected(filterPack.packId, position);
		}
	}
}
