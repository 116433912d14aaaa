/*
 * Shows frame packs as a thumbnail strip with one extra trailing slot for a more button, so the
 * count is the pack count plus one. Packs are copied from FramePackManager at construction and on
 * each reloadItems. Each pack's thumbnail is loaded by its type: from app assets, from a file
 * under the download directory given at construction, or from a drawable named after the pack.
 * Selection is remembered as a pack id and reported only while that pack is still listed.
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

import com.obrara.imageframework.frame.FramePack;
import com.obrara.imageframework.frame.FramePackManager;
import com.obrara.imageframework.util.BitmapLoader;
import com.obrara.kiwicam.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FrameCategoryAdapter extends BaseAdapter {
    
    private ArrayList<FramePack> items = new ArrayList<FramePack>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds a pack id, not a file path; empty means nothing chosen, and it becomes null once the
     * trailing slot is selected.
     */
    private String selectedPath = "";
    private boolean compact = true;
    /**
     * When empty, downloaded packs get no thumbnail loaded.
     */
    private String downloadDir = "";

    public FrameCategoryAdapter(Context context, boolean compact, String downloadPath) {
        this.compact = compact;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.downloadDir = downloadPath;

        reloadItems();
    }

    public void reloadItems() {
        items.clear();
        items.addAll(FramePackManager.getInstance(context).getPacks());
        
        notifyDataSetChanged();
    }
    
    /**
     * Selecting the trailing slot stores null, which getSelectedPath then reports as no selection.
     */
    public void setSelectedPosition(int position) {
        selectedPath = getPath(position);
        
        notifyDataSetChanged();
    }
    
    /**
     * Returns null when the remembered id is not among the current packs, for example after a
     * reload dropped it.
     */
    public String getSelectedPath() {
        for (FramePack it : items) {
            if (it.packId.equals(selectedPath)) {
                return selectedPath;
            }
        }
        return null;
    }
    
    @Override
    public int getCount() {
        // Example: three packs give 4 rows, positions 0 to 2 for packs and 3 for the more button.
        return (items != null) ? items.size() + 1: 1;
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }
    
    public FramePack getEntry(int position) {
        // position < getCount() - 1 means position < pack count, so the trailing slot yields null;
        // a negative position still throws.
        return (items != null && position < getCount() - 1) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Packs use their position as id; the trailing slot gets -1.
        return (items != null && position < getCount() - 1) ? position : -1;
    }
    
    public String getPath(int position) {
        return (items != null && position < getCount() - 1) ? items.get(position).packId : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FrameCategoryViewHolder holder;
        
        if (convertView == null) {
            View view = null;
            
            if (compact) {
                view = inflater.inflate(R.layout.obrara_frame_category_thumbnail_list_item, parent, false);
            } else {
                view = inflater.inflate(R.layout.obrara_frame_category_thumbnail_list_item, parent, false);
            }
            
            holder = new FrameCategoryViewHolder();
            
            holder.thumbView = (ImageView) view.findViewById(R.id.ListIcon);
            holder.coverView = (View) view.findViewById(R.id.cover);
            
            view.setTag(holder);
            
            convertView = view;
        } else {
            holder = (FrameCategoryViewHolder) convertView.getTag();
        }
                
        // the last slot is the "more" button
        if (position == getCount() - 1) {
            holder.coverView.setVisibility(View.INVISIBLE);
            holder.thumbView.setVisibility(View.VISIBLE);

            holder.thumbView.setImageResource(R.drawable.btn_frame_category_more);
        } else {
            FramePack item = items.get(position);
            
            // Type is compared ignoring case; any value other than Asset or Download is treated as
            // a bundled drawable.
            if (item.packType.equalsIgnoreCase("Asset")) {
                InputStream asset = null;
                
                try {
                    asset = context.getResources().getAssets().open(item.thumbImage);
                    // decodeStream returns null for unreadable image data, which leaves the view
                    // empty.
                    Bitmap bm = BitmapFactory.decodeStream(asset);
                    holder.thumbView.setImageBitmap(bm);
                } catch (IOException e) {
                }
                finally {
                    // Closed in finally so the stream is released whether decoding succeeded or an
                    // IOException was raised.
                    if (asset != null)
                        try {
                            asset.close();
                        } catch (IOException e) {
                        }
                }
            } else if (item.packType.equalsIgnoreCase("Download")) {
                if (!TextUtils.isEmpty(downloadDir)) {
                    InputStream stream = null;

                    try {
                        // Layout is downloadDir/packId/thumbImage, e.g. frames/pack1/thumb.png for
                        // pack pack1.
                        stream = new FileInputStream(downloadDir + File.separator + item.packId + File.separator + item.thumbImage);
                        Bitmap bm = BitmapFactory.decodeStream(stream);
                        holder.thumbView.setImageBitmap(bm);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            } else {
                int resaddr = BitmapLoader.getResourceId(context, item.packName);
                
                holder.thumbView.setImageResource(resaddr);
            }
            
            // The cover is hidden for every pack row, so selection is not drawn in this strip.
            holder.coverView.setVisibility(View.INVISIBLE);
        }
        
        return convertView;
    }

    private static class FrameCategoryViewHolder {
        ImageView thumbView;
        View coverView;
    }
}
