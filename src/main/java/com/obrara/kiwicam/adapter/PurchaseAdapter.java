/*
 * Binds store package states to rows with a thumbnail, a title and a download button. The adapter
 * keeps the caller's list itself, not a copy, and setItems swaps it with or without an immediate
 * refresh. Thumbnails load asynchronously through Universal Image Loader. A click on a row's
 * button goes to PurchaseButtonClickListener, which reads the row position from the button tag and
 * hands it to the OnDownloadClickListener given at construction.
 */
package com.obrara.kiwicam.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrara.kiwicam.R;
import com.obrara.kiwicam.store.PackageState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PurchaseAdapter extends BaseAdapter {

    private ArrayList<PackageState> items = null;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Universal Image Loader requires this shared instance to be configured through init before
     * displayImage is first called.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions displayOptions;
    OnDownloadClickListener downloadListener;

    public PurchaseAdapter(Context context, ArrayList<PackageState> infos, OnDownloadClickListener downloadListen) {
        this.items = infos;
        this.context = context;
        this.downloadListener = downloadListen;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Null drawables mean the view shows nothing while loading, for an empty URI or after a
        // failure; loaded images are cached in memory.
        this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading((Drawable) null).showImageForEmptyUri((Drawable) null).showImageOnFail((Drawable) null).cacheInMemory(true).build();
    }
    
    /**
     * With refresh false the caller must call notifyDataSetChanged later for the rows to change.
     */
    public void setItems(ArrayList<PackageState> infos, boolean refresh) {
        items = infos;
        
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (items != null) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PurchaseViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.purcharse_list_item, parent, false);
            holder = new PurchaseViewHolder();
            holder.thumbView = (ImageView) convertView.findViewById(R.id.purchase_list_item_thumb_image_view);
            holder.titleView = (TextView) convertView.findViewById(R.id.purchase_list_item_title_text_view);
            holder.downButton = (Button) convertView.findViewById(R.id.purchase_list_item_down_btn);

            convertView.setTag(holder);
        }
        else
            holder = (PurchaseViewHolder) convertView.getTag();

        // Reset on every bind because a recycled button would otherwise report its previous row.
        holder.downButton.setTag(position);

        PackageState item = (PackageState) getItem(position);

        // When isNew() is true the button shows the installed label and is disabled, so it
        // produces no download click.
        if (item.isNew()) {
            holder.downButton.setText(R.string.purcharse_list_installed_btn_text);
            holder.downButton.setTextColor(context.getResources().getColorStateList(R.color.purchase_list_item_installed_color));
            holder.downButton.setEnabled(false);
        } else {
            holder.downButton.setText(R.string.purcharse_list_down_btn_text);
            holder.downButton.setTextColor(context.getResources().getColorStateList(R.color.purchase_list_item_down_color));
            holder.downButton.setEnabled(true);
        }

        // The item's getName value is used as the image URI.
        imageLoader.displayImage(item.getName(), holder.thumbView, displayOptions, null);

        holder.titleView.setText(item.getGb());
        // The position is read from the tag at click time, not captured here.
        holder.downButton.setOnClickListener(new PurchaseButtonClickListener(this));

        return convertView;
    }


    public static interface OnDownloadClickListener {
        public void onDownloadClick(int position);
    }

    private static class PurchaseViewHolder {
        public ImageView thumbView;
        public TextView titleView;
        public Button downButton;
    }

}
