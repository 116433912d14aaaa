/*
 * Feeds a list view with one row per filter of the current category, each with the filter's name,
 * a cover marking the selected filter, and an icon. The filters are copied from the category's
 * pack in either the regular or the alternate filter manager, and the copy is rebuilt whenever the
 * category or the source changes. Without a preview bitmap a row uses a bundled image named after
 * its filter id when getResourceId finds one. Otherwise the preview is filtered asynchronously,
 * and the listener stores the result in thumbCache by filter id for later binds.
 */
package com.obrara.kiwicam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrara.imageframework.filter.FilterData;
import com.obrara.imageframework.filter.FilterManager;
import com.obrara.imageframework.filter.FilterPack;
import com.obrara.imageframework.util.BitmapCache;
import com.obrara.imageframework.util.BitmapLoader;
import com.obrara.kiwicam.R;

import java.util.ArrayList;

public class FilterThumbAdapter extends BaseAdapter {
    
    private ArrayList<FilterData> filters = new ArrayList<FilterData>();
    private LayoutInflater inflater;
    private Context context;
    private String category = null;
    private Bitmap previewBitmap;
    /**
     * Filter id, not list position; starts at 1 and is left unchanged by reloads, so it may name
     * no filter in the current list.
     */
    private long selectedId = 1;
    private boolean alternateSource = false;
    /**
     * Package-visible so both thumbnail listeners can store finished bitmaps here, keyed by filter
     * id.
     */
    BitmapCache thumbCache = BitmapCache.getInstance();
    
    public FilterThumbAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setCategory(String category) {
        this.category = category;

        reloadFilters();
    }
    
    public String getCategory() {
        return category;
    }
    
    /**
     * Cached thumbnails were rendered from the old preview, so they are dropped and the rebind
     * filters the new one; passing null sends rows back to bundled images where they exist.
     */
    public void setPreviewBitmap(Bitmap bm) {
        this.previewBitmap = bm;
        
        thumbCache.clear();
        
        notifyDataSetChanged();
    }
    
    /**
     * A missing pack, or one whose filter list is null, leaves the list empty; the notify still
     * runs so old rows disappear.
     */
    public void reloadFilters() {
        filters.clear();
        
        FilterPack filterPack  = null; 
        
        if (alternateSource) {
            filterPack = FilterManager.getAlternateInstance(context).getFilterPack(category);
        } else {
            filterPack = FilterManager.getInstance(context).getFilterPack(category);
        }
        
        if (filterPack != null && filterPack.filters != null) {
            filters.addAll(filterPack.filters);
        }
        
        notifyDataSetChanged();
    }
    
    public void setAlternateSource(boolean enable) {
        this.alternateSource = enable;
        reloadFilters();
    }
    
    /**
     * Stores the filter id at that position, so the selection follows the filter rather than the
     * slot; a position outside the list throws.
     */
    public void setSelectedPosition(int position) {
        selectedId = getItemId(position);
        
        notifyDataSetChanged();
    }
    
    /**
     * Linear scan for the stored id; returns -1 when the current list has no such filter, for
     * example after a category switch.
     */
    public int getSelectedPosition() {
        FilterData item = null;
        for (FilterData it : filters) {
            if (it.id == selectedId) {
                item = it;
            }
        }
        return (item == null) ? -1 : filters.indexOf(item);
    }

    @Override
    public int getCount() {
        return (filters != null) ? filters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getFilter(position);
    }
    
    public FilterData getFilter(int position) {
        return (filters != null) ? filters.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the filter's own id, which selection relies on, not the position.
        long id = filters.get(position).id;
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterViewHolder holder;
        
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.obrara_filter_thumbnail_list_item, parent, false);
            
            holder = new FilterViewHolder();
            
            holder.nameView = (TextView) convertView.findViewById(R.id.FilterName);
            holder.iconView = (ImageView) convertView.findViewById(R.id.ListIcon);
            holder.coverView = (View) convertView.findViewById(R.id.cover);
            
            // Applied only when a row is inflated; recycled rows keep the background they were
            // created with.
            if (alternateSource) {
                convertView.setBackgroundColor(Color.TRANSPARENT);
                holder.iconView.setBackgroundColor(Color.TRANSPARENT);
            }
            
            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }
        
        if (filters.size() > 0) {
            FilterData item = (FilterData) filters.get(position);
            
            if (item.id == selectedId) {
                holder.coverView.setBackgroundResource(R.drawable.obrara_shape_rect_filter_thumbnail_sel);
            } else {
                holder.coverView.setBackgroundResource(R.drawable.obrara_shape_rect_filter_thumbnail_nor);
            }

            holder.nameView.setText(item.name);
            holder.nameView.setTag(Integer.valueOf(position));
            
            // Clears the recycled row's old thumbnail before the new one arrives; the tag set next
            // is what the listeners compare against.
            holder.iconView.setImageBitmap(null);
            holder.iconView.setTag(item);
            
            // Example: with no preview and a drawable named img_filter_thumb_ plus id 5 present,
            // filter 5 shows it; a filter without one falls through to filtering.
            if (previewBitmap == null && BitmapLoader.getResourceId(context, "img_filter_thumb_" + item.id) != 0) {
                holder.iconView.setImageResource(BitmapLoader.getResourceId(context, "img_filter_thumb_" + item.id));
            } else {
                if (previewBitmap == null) {
                    // Falls back to filter 1's bundled image as the source; since the field is now
                    // set, later rows skip the bundled-image branch until setPreviewBitmap changes
                    // it.
                    previewBitmap = BitmapFactory.decodeResource(context.getResources(), BitmapLoader.getResourceId(context, "img_filter_thumb_" + 1));
                }

                Bitmap b = thumbCache.get(Integer.valueOf(item.id));
                
                if (b != null) {
                    holder.iconView.setImageBitmap(b);
                } else {
                    // start thumbnail filter
                    if (alternateSource) {
                        // Runs asynchronously; the icon view travels as the callback object, and
                        // the result lands in thumbCache even if the row was recycled meanwhile.
                        FilterManager.getAlternateInstance(context.getApplicationContext()).applyFilter(previewBitmap, item.id, new AltFilterThumbListener(this), holder.iconView);
                    } else {
                        FilterManager.getInstance(context.getApplicationContext()).applyFilter(previewBitmap, item.id, new FilterThumbListener(this), holder.iconView);
                    }
                }
            }
        }
        return convertView;
    }

    private static class FilterViewHolder {
        TextView nameView;
        ImageView iconView;
        View coverView;
    }

}
