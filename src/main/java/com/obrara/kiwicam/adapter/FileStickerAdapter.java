/*
 * List adapter that shows the sticker image files of one pack directory in rows of three.
 * loadStickers fills a sorted path list from the pack's image folder, and getCount turns that list
 * into a row count. getView binds up to three cells per row, loads each file through the image
 * loader, and tags the cell with its path. Cell taps go through a forwarding listener to a click
 * listener set from outside, and a touch listener dims a cell while it is pressed.
 */
package com.obrara.kiwicam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.sticker.StickerStore;
import com.obrara.kiwicam.view.RotateImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileStickerAdapter extends BaseAdapter implements View.OnTouchListener {
    private LayoutInflater inflater;
    private Context context;

    /**
     * Set through setClickListener and read by the forwarding listener on each tap; while it is
     * null, taps on stickers do nothing.
     */
    View.OnClickListener clickListener = null;

    /** Image loader */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Built in the constructor. It sets no placeholder image while loading, on an empty URI, or on
     * failure, and it keeps decoded images in the memory cache.
     */
    DisplayImageOptions displayOptions;

    private StickerStore stickerStore = new StickerStore();

    /**
     * Absolute paths of the current pack's image files in name order. Each list row shows three
     * consecutive entries.
     */
    private ArrayList<String> stickerPaths = new ArrayList<String>();

    private final static int CHILD_VIEW_COUNT = 3;

    /**
     * One shared forwarder is attached to every cell, so the outer click listener can be swapped
     * later without rebinding existing rows.
     */
    private View.OnClickListener clickForwarder = new FileStickerClickListener(this);

    public static class ViewHolder {
        public View[] layouts = new View[CHILD_VIEW_COUNT];
        public RotateImageView[] images = new RotateImageView[CHILD_VIEW_COUNT];
        public TextView[] labels = new TextView[CHILD_VIEW_COUNT];
    }

    public FileStickerAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;

        displayOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading((Drawable) null)
        .showImageForEmptyUri( (Drawable) null)
        .showImageOnFail( (Drawable) null)
        .cacheInMemory(true)
        .build();
    }

    /**
     * Previous paths are cleared first. Files are read from the "0.image" subfolder under
     * stickerDir/packName and sorted as plain strings, so "10.png" comes before "2.png".
     */
    public void loadStickers(File stickerDir, String packName){
        stickerPaths.clear();
        File packDir = new File (stickerDir.getAbsolutePath() + File.separator + packName);
        File imageDir = new File (stickerDir.getAbsolutePath() + File.separator + packName + File.separator + "0.image");
        // File.list returns null when the folder is missing or unreadable; the null checks below
        // then leave the path list empty.
        String[] stickers =  imageDir.list();
        if (stickers != null)
        {
            Arrays.sort(stickers);
        }

        for (int i=0; stickers != null && i<stickers.length; i++)
        {
            String thumb = stickers[i];
            String path = imageDir.getAbsolutePath() + File.separator + thumb;
            stickerPaths.add(path);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if( stickerPaths == null )
        {
            count = 0;
        }
        else
        {
            // The row count rounds up: 7 paths give 2 full rows plus one partial row, so 3.
            count = stickerPaths.size() / CHILD_VIEW_COUNT;
            if( ( stickerPaths.size() % CHILD_VIEW_COUNT ) > 0 ) {
                count++;
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return stickerPaths.get( position );
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        // A row is inflated only when there is no view to recycle. Its three cells start disabled
        // and non-clickable, and the holder is stored in the view tag for reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.sticker_list_item, parent, false);

            holder = new ViewHolder();

            holder.layouts[0] = view.findViewById(R.id.ImageLayout1);
            holder.layouts[1] = view.findViewById(R.id.ImageLayout2);
            holder.layouts[2] = view.findViewById(R.id.ImageLayout3);
            holder.layouts[0].setClickable( false );
            holder.layouts[1].setClickable( false );
            holder.layouts[2].setClickable( false );
            holder.layouts[0].setEnabled( false );
            holder.layouts[1].setEnabled( false );
            holder.layouts[2].setEnabled( false );

            holder.images[0] = (RotateImageView) view.findViewById(R.id.imageItem1);
            holder.images[1] = (RotateImageView) view.findViewById(R.id.imageItem2);
            holder.images[2] = (RotateImageView) view.findViewById(R.id.imageItem3);
            holder.images[0].setEnabled( false );
            holder.images[1].setEnabled( false );
            holder.images[2].setEnabled( false );
            holder.images[0].setOnClickListener(clickForwarder );
            holder.images[1].setOnClickListener(clickForwarder );
            holder.images[2].setOnClickListener(clickForwarder );

            holder.labels[0] = (TextView) view.findViewById(R.id.textItem1);
            holder.labels[1] = (TextView) view.findViewById(R.id.textItem2);
            holder.labels[2] = (TextView) view.findViewById(R.id.textItem3);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Every cell of a recycled row is cleared and disabled first, so images and click state
        // from an earlier position do not show through.
        for( int j = 0; j < CHILD_VIEW_COUNT; j++ ) {
            holder.images[j].setImageBitmap(null);
            holder.images[j].setClickable( false );
            holder.layouts[j].setVisibility(View.VISIBLE);
            holder.images[j].setEnabled( false );
        }
        // Cells are filled from flat index position*3 + j while entries remain. For row 2 of 7
        // paths only index 6 exists, so the other two cells stay empty and disabled.
        for( int j = 0; j < CHILD_VIEW_COUNT && ( position * CHILD_VIEW_COUNT + j ) < stickerPaths.size(); j++ ) {
            holder.layouts[j].setVisibility(View.VISIBLE);
            holder.images[j].setVisibility(View.VISIBLE);
            String stickerPath = stickerPaths.get( position * CHILD_VIEW_COUNT + j );
            holder.images[j].setClickable( true );
            holder.images[j].setEnabled( true );
            // The path in the tag identifies the sticker to whatever click listener receives this
            // view.
            holder.images[j].setTag(stickerPath);
            holder.images[j].setOnTouchListener(this);
            imageLoader.displayImage( "file://" + stickerPath, holder.images[j], displayOptions, null);
        }

        return view;
    }

    public void setClickListener( View.OnClickListener clickListener ) {
        this.clickListener = clickListener;
    }

    /**
     * Dims a cell to 30% opacity on press. When the touch ends, is cancelled, or leaves the cell,
     * it restores full opacity and clears the background. Returning false lets the click listener
     * still receive the tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        switch( action ) {
        case MotionEvent.ACTION_DOWN:
            v.setAlpha( 0.3f );
            ImageView image = (ImageView) v;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
        case MotionEvent.ACTION_HOVER_EXIT:
        case MotionEvent.ACTION_UP:
            v.setAlpha( 1.0f );
            image = (ImageView) v;
            image.setBackgroundColor( Color.TRANSPARENT );
            break;
        }
        return false;
    }
}
