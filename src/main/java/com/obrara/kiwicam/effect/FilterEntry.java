/*
 * Mutable holder that ties a FilterData to its FilterInfo, index and layer. filterIndex defaults
 * to -1, and the enabled, modified and locked flags default to false.
 */
package com.obrara.kiwicam.effect;

import com.obrara.imageframework.filter.FilterData;
import com.obrara.imageframework.filter.info.FilterInfo;

public class FilterEntry
{
	public FilterData data;
	public FilterInfo filter;
	public int filterIndex = -1;
	public boolean enabled = false;
	public boolean modified = false;
	public int layer;
	public boolean locked = false;

	public FilterEntry(FilterData data, FilterInfo filter, int filterIndex, int layer)
	{
		this.data = data;
		this.filter = filter;
		this.filterIndex = filterIndex;
		this.layer = layer;
	}
}
