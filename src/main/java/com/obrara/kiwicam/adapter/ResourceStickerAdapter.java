/*
 * List adapter that shows drawable-resource stickers in rows of three. selectCategory chooses
 * which id list is visible, and getCount turns that list into a row count. getView binds up to
 * three cells per row, sets each image from its resource id, and tags the cell with that id. Cell
 * taps are forwarded to a click listener set from outside, and a touch listener dims a cell while
 * it is pressed.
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

import java.util.ArrayList;

public class ResourceStickerAdapter extends BaseAdapter implements View.OnTouchListener {
    private LayoutInflater inflater;
    private Context context;

    /**
     * Set through setClickListener and read by the forwarding listener on each tap; while it is
     * null, taps do nothing.
     */
    View.OnClickListener clickListener = null;

    /** Image loader */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    DisplayImageOptions displayOptions;

    private StickerStore stickerStore = new StickerStore();

    private ArrayList<Integer> resourceIds;
    /**
     * Ids currently shown. It starts empty and is replaced by selectCategory, which assigns the
     * chosen list by reference.
     */
    private ArrayList<Integer> visibleIds = new ArrayList<Integer>();

    private final static int CHILD_VIEW_COUNT = 3;
    private int selectedCategory;

    private View.OnClickListener clickForwarder = new ResourceStickerClickListener(this);

    public static class ViewHolder {
        public View[] layouts = new View[CHILD_VIEW_COUNT];
        public RotateImageView[] images = new RotateImageView[CHILD_VIEW_COUNT];
        public TextView[] labels = new TextView[CHILD_VIEW_COUNT];
    }

    public ResourceStickerAdapter(Context context, LayoutInflater inflater) {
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
     * Index 0 shows resourceIds. Any other index n shows the store's ids for category n - 1, so
     * index 3 reads store category 2. The chosen list is assigned, not copied, here, and the view
     * is refreshed after the switch.
     */
    public void selectCategory( int index ) {
        selectedCategory = index;
        if( index == 0 ) {
            visibleIds = resourceIds;
        } else {
            visibleIds = stickerStore.getStickerIds( index - 1 );
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if( visibleIds == null )
        {
            count = 0;
        }
        else
        {
            // Rows round up: 4 ids give one full row plus a partial one, so 2. A null list gives 0
            // rows.
            count = visibleIds.size() / CHILD_VIEW_COUNT;
            if( ( visibleIds.size() % CHILD_VIEW_COUNT ) > 0 ) {
                count++;
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return visibleIds.get( position );
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        // A row is inflated only when no recycled view is given. Its three cells start disabled
        // and non-clickable, and the holder is kept in the view tag.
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

        // Every cell of a recycled row is reset first, so images, click state, and enabled state
        // from another position do not carry over.
        for( int j = 0; j < CHILD_VIEW_COUNT; j++ ) {
            holder.images[j].setImageBitmap(null);
            holder.images[j].setClickable( false );
            holder.layouts[j].setVisibility(View.VISIBLE);
            holder.images[j].setEnabled( false );
        }
        // Cells are filled from flat index position*3 + j while ids remain. Row 1 of 5 ids covers
        // indexes 3 and 4 and leaves the third cell empty.
        for( int j = 0; j < CHILD_VIEW_COUNT && ( position * CHILD_VIEW_COUNT + j ) < visibleIds.size(); j++ ) {
            holder.layouts[j].setVisibility(View.VISIBLE);
            holder.images[j].setVisibility(View.VISIBLE);
            int id = visibleIds.get( position * CHILD_VIEW_COUNT + j ).intValue();
            // Ids of 0 or below get no image, tag, or touch listener in this pass, so that cell
            // stays empty and disabled.
            if( id > 0 ) {
                holder.images[j].setClickable( true );
                holder.images[j].setEnabled( true );
                // The resource id in the tag identifies the sticker to whatever click listener
                // receives this view.
                holder.images[j].setTag(Integer.valueOf(id));
                // An OutOfMemoryError while decoding the drawable is caught so the row still
                // binds, leaving that cell without an image.
                try {
                    holder.images[j].setImageResource( id );
                } catch( OutOfMemoryError e ) {
                }
                holder.images[j].setOnTouchListener(this);
            }
        }

        return view;
    }

    public void setClickListener( View.OnClickListener clickListener ) {
        this.clickListener = clickListener;
    }

    /**
     * Dims a cell to 30% opacity on press. When the touch ends, is cancelled, or leaves the cell,
     * it restores full opacity and clears the background. Returning false keeps click handling
     * working.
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
