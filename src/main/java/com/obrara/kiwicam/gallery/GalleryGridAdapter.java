/*
 * Adapts the first album of a collage photo list into rows of three thumbnails in a plain list.
 * Each row view is inflated once and reused through GridViewHolder; getView maps row and column to
 * an item index, hides empty slots, applies rotation and selection state and starts an
 * asynchronous load from the file path. Taps pass through GridTouchFeedbackListener and
 * GridClickListener to itemClickListener, and GridImageLoadListener enables a cell only once its
 * image has loaded. notifyDataSetChanged opens a one-second window in which rebinding keeps
 * existing bitmaps.
 */
package com.obrara.kiwicam.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.activity.CollageStyleFragment.CollageGroupInfo;
import com.obrara.kiwicam.activity.CollageStyleFragment.CollageItemInfo;
import com.obrara.kiwicam.view.RotateImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GalleryGridAdapter extends BaseAdapter {
    /**
     * Cells per row; it must match the three cells of the row layout and the holder arrays.
     */
    private static final int CHILD_VIEW_COUNT = 3;
    private Activity activity;

    private LayoutInflater inflater;

    private ArrayList<CollageGroupInfo> albums;

    /**
     * Outer listener that receives the tapped image view, whose tag carries a CollageItemInfo copy
     * of the item.
     */
    View.OnClickListener itemClickListener;
    private View.OnTouchListener touchListener;
    private View.OnClickListener clickListener;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions displayOptions;

    /**
     * Paths of chosen photos, compared with each item's iconName to mark cells selected; the
     * constructor replaces this with the caller's list by reference.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();

    public GalleryGridAdapter(Activity activity, ArrayList<String> selectedList) {
        this.activity = activity;
        touchListener = new GridTouchFeedbackListener(this);
        clickListener = new GridClickListener(this);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading((Drawable) null).showImageForEmptyUri(null).showImageOnFail(R.drawable.img_damaged_file).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        selectedPaths = selectedList;
    }

    /**
     * Volatile because the UI thread sets it and the timer thread clears it; while true, rebinding
     * leaves the previous bitmap in place instead of blanking it.
     */
    volatile boolean reloading = false;

    /**
     * A single daemon timer thread serves every reset for this adapter.
     */
    private final Timer timer = new Timer(true);
    private TimerTask resetTask;

    @Override
    public void notifyDataSetChanged() {
        // Cancelling the pending task restarts the window, so rapid successive changes keep
        // reloading true until one second after the last one.
        if (resetTask != null) {
            resetTask.cancel();
        }
        reloading = true;
        resetTask = new GridResetTask(this);
        timer.schedule(resetTask, 1000);
        super.notifyDataSetChanged();
    }

    /**
     * Only albums.get(0) is shown; getCount and getView ignore any further entries.
     */
    public void setAlbums(ArrayList<CollageGroupInfo> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows for the first album, rounded up: 10 items give 4 rows. The count is 0 when albums
        // is null or empty or its first entry or that entry's items is null.
        return (this.albums == null || this.albums.isEmpty() || this.albums.get(0) == null || this.albums.get(0).items == null) ? 0 : (int) Math.ceil((float) this.albums.get(0).items.size()
            / (float) CHILD_VIEW_COUNT);
    }

    @Override
    public Object getItem(int position) {
        // Rows have no backing object or id; the image tags carry the item data instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int positionOfColumn, View convertView, ViewGroup parent) {
        // 1개의 행에 출력할 뷰

        GridViewHolder holder;
        // Views are built once per recycled row; cell containers are made non-clickable so taps
        // reach only the image views, which share the click and touch listeners.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.image_gallery_grid_item, parent, false);
            holder = new GridViewHolder();
            holder.cellLayouts[0] = convertView.findViewById(R.id.ImageLayout1);
            holder.cellLayouts[1] = convertView.findViewById(R.id.ImageLayout2);
            holder.cellLayouts[2] = convertView.findViewById(R.id.ImageLayout3);
            holder.cellLayouts[0].setClickable(false);
            holder.cellLayouts[1].setClickable(false);
            holder.cellLayouts[2].setClickable(false);
            holder.images[0] = (RotateImageView) convertView.findViewById(R.id.imageItem1);
            holder.images[1] = (RotateImageView) convertView.findViewById(R.id.imageItem2);
            holder.images[2] = (RotateImageView) convertView.findViewById(R.id.imageItem3);
            holder.checkImages[0] = (View) convertView.findViewById(R.id.check_image1);
            holder.checkImages[1] = (View) convertView.findViewById(R.id.check_image2);
            holder.checkImages[2] = (View) convertView.findViewById(R.id.check_image3);

            holder.images[0].setOnClickListener(this.clickListener);
            holder.images[1].setOnClickListener(this.clickListener);
            holder.images[2].setOnClickListener(this.clickListener);
            holder.images[0].setOnTouchListener(touchListener);
            holder.images[1].setOnTouchListener(touchListener);
            holder.images[2].setOnTouchListener(touchListener);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        if (this.albums != null) {
            CollageGroupInfo info = this.albums.get(0);
            if (info == null || info.items == null) {
                return convertView;
            }
            for (int i = 0; i < CHILD_VIEW_COUNT; ++i) {
                // Each image starts unclickable on every bind, and GridImageLoadListener enables
                // it after a successful load, so cells still loading ignore taps.
                holder.images[i].setClickable(false);
                // Row 2 column 1 maps to item 7; in a 10-item album row 3 holds only item 9 and
                // its last two cells are hidden.
                final int position = positionOfColumn * CHILD_VIEW_COUNT + i;
                if (position >= info.items.size()) {
                    holder.cellLayouts[i].setVisibility(View.INVISIBLE);
                    continue;
                } else {
                    holder.cellLayouts[i].setVisibility(View.VISIBLE);
                }
                CollageItemInfo item = info.items.get(position);

                if (item == null) {
                    continue;
                }

                holder.cellLayouts[i].setSelected(selectedPaths.contains(item.iconName));
                // Only the exact strings 90, 180 and 270 rotate; any other type, including null,
                // draws unrotated.
                if (item.type != null && ("90".equals(item.type) || "180".equals(item.type) || "270".equals(item.type))) {
                    holder.images[i].setImageRotation(Float.valueOf(item.type));
                } else {
                    holder.images[i].setImageRotation(0.0f);
                }

                // Items with ordinal 0 or no description are hidden and never loaded.
                if (item.ordinal == 0 || item.description == null) {
                    holder.cellLayouts[i].setVisibility(View.INVISIBLE);
                    continue;
                }

                holder.cellLayouts[i].setVisibility(View.VISIBLE);
                // Outside the reloading window the recycled bitmap is cleared so an old photo does
                // not show while the new one loads.
                if (!reloading) {
                    holder.images[i].setImageBitmap(null);
                }
                // A fresh copy of the item's fields becomes the tag that click handlers read.
                holder.images[i].setTag(new CollageItemInfo(item.ordinal, item.description, item.type, item.iconName));
                imageLoader.displayImage("file://" + item.iconName, holder.images[i], displayOptions, new GridImageLoadListener(this));
            }
        }
        return convertView;
    }

    /**
     * Holds the three cells' views of one row so that rebinding avoids repeated findViewById
     * calls.
     */
    public static class GridViewHolder {
        public View[] cellLayouts = new View[3];
        public RotateImageView[] images = new RotateImageView[3];
        public View[] checkImages = new View[3];
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
