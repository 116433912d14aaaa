/*
 * Loads collage templates from an assets file into the shared TemplateManager and keeps every
 * template whose layout is not 3. It shows them four per grid row. Only templates whose path
 * resolves to a bundled drawable resource get an image, a clickable cell and an IntPair tag. Their
 * clicks pass through GridClickForwarder to the listener stored by setItemClickListener, and the
 * touch handler dims a cell while it is pressed.
 */
package com.obrara.kiwicam.collage;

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
import com.obrara.imageframework.collage.TemplateManager;
import com.obrara.imageframework.collage.TemplateInfoView;
import com.obrara.imageframework.util.BitmapLoader;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.activity.CollageStyleFragment;
import com.obrara.kiwicam.view.RotateImageView;

import java.io.IOException;
import java.util.ArrayList;

public class CollageGridAdapter extends BaseAdapter implements View.OnTouchListener {

    /**
     * Cells per row; template index for row p and cell i is p * 4 + i.
     */
    private final static int CHILD_VIEW_COUNT = 4;

    private ArrayList<CollageStyleFragment.CollageGroupInfo> entries = null;
    /**
     * Package-private so GridClickForwarder can read it when a click happens; while it is null,
     * clicks are dropped.
     */
    View.OnClickListener itemClickListener = null;
    /**
     * Non-layout-3 subset of the manager's list, kept in the manager's order.
     */
    private ArrayList<TemplateInfoView> templates = new ArrayList<TemplateInfoView>();

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    private LayoutInflater inflater;
    DisplayImageOptions displayOptions;
    /**
     * One shared forwarder for all cells, resolving the current listener at click time.
     */
    private View.OnClickListener forwardClickListener = new GridClickForwarder(this);

    /**
     * templateResPath is passed to loadFromAssets; templates are always read from the "template"
     * asset folder here.
     */
    public CollageGridAdapter(Context context, LayoutInflater inflater, String templateResPath) {
        this.context = context;
        this.inflater = inflater;

        // No placeholder drawables, memory caching on; getView here only sets resource images, so
        // these options go unused by it.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading((Drawable) null).showImageForEmptyUri(null).showImageOnFail(null).cacheInMemory(true)
                .build();

        TemplateManager.getInstance(context.getApplicationContext()).release();

        if (!TemplateManager.getInstance(context.getApplicationContext()).isLoaded()) {
            try {
                // A load failure is ignored, and the list read below is whatever the manager then
                // holds.
                TemplateManager.getInstance(context.getApplicationContext()).loadFromAssets(
                        templateResPath);
            } catch (IOException e) {
            }
        }

        TemplateManager.getInstance(context.getApplicationContext()).setTemplateDir(
                "template", true);

        ArrayList<TemplateInfoView> listSeletedTemplate = TemplateManager
                .getInstance(context.getApplicationContext()).getTemplateList();
        for (TemplateInfoView info : listSeletedTemplate) {
            // Complement of CollageDesignAdapter's filter, so the two adapters split one template
            // list between them.
            if (info.getLayout() != 3) {
                templates.add(info);
            }
        }
    }

    /**
     * Rounds up: 10 templates give 10 / 4 = 2, plus 1 for the remainder of 2, making 3 rows.
     */
    @Override
    public int getCount() {
        int templateSize = 0;
        if (templates == null) {
            templateSize = 0;
        } else {
            templateSize = templates.size() / CHILD_VIEW_COUNT;
            if (templates.size() % CHILD_VIEW_COUNT > 0) {
                ++templateSize;
            }
        }

        return templateSize;
    }

    @Override
    public Object getItem(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        // A new row inflates the layout, disables its containers and images, and caches the views
        // in a holder in the view tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.collage_list_item, parent, false);
            holder = new GridViewHolder();
            holder.layouts[0] = convertView.findViewById(R.id.ImageLayout1);
            holder.layouts[1] = convertView.findViewById(R.id.ImageLayout2);
            holder.layouts[2] = convertView.findViewById(R.id.ImageLayout3);
            holder.layouts[3] = convertView.findViewById(R.id.ImageLayout4);

            holder.layouts[0].setClickable(false);
            holder.layouts[1].setClickable(false);
            holder.layouts[2].setClickable(false);
            holder.layouts[3].setClickable(false);

            holder.layouts[0].setEnabled(false);
            holder.layouts[1].setEnabled(false);
            holder.layouts[2].setEnabled(false);
            holder.layouts[3].setEnabled(false);

            holder.images[0] = (RotateImageView) convertView.findViewById(R.id.imageItem1);
            holder.images[1] = (RotateImageView) convertView.findViewById(R.id.imageItem2);
            holder.images[2] = (RotateImageView) convertView.findViewById(R.id.imageItem3);
            holder.images[3] = (RotateImageView) convertView.findViewById(R.id.imageItem4);

            holder.images[0].setEnabled(false);
            holder.images[1].setEnabled(false);
            holder.images[2].setEnabled(false);
            holder.images[3].setEnabled(false);

            holder.images[0].setOnClickListener(forwardClickListener); // item
                                                                       // click
                                                                       // forwarder
            holder.images[1].setOnClickListener(forwardClickListener);
            holder.images[2].setOnClickListener(forwardClickListener);
            holder.images[3].setOnClickListener(forwardClickListener);

            holder.labels[0] = (TextView) convertView.findViewById(R.id.textItem1);
            holder.labels[1] = (TextView) convertView.findViewById(R.id.textItem2);
            holder.labels[2] = (TextView) convertView.findViewById(R.id.textItem3);
            holder.labels[3] = (TextView) convertView.findViewById(R.id.textItem4);

            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        // A recycled row is wiped first: image cleared, click and enable turned off. Cells without
        // a template, or whose template has no resource, stay blank and do not respond.
        for (int i = 0; i < CHILD_VIEW_COUNT; ++i) {
            holder.images[i].setImageBitmap(null);
            holder.images[i].setClickable(false);
            holder.layouts[i].setVisibility(View.VISIBLE);
            holder.images[i].setEnabled(false);
        }

        // With 10 templates, row 2 fills cells 0 and 1 (indices 8 and 9), and the loop stops
        // before index 10.
        for (int i = 0; i < CHILD_VIEW_COUNT && (position * CHILD_VIEW_COUNT + i) < templates.size(); ++i) {
            holder.layouts[i].setVisibility(View.VISIBLE);
            holder.images[i].setVisibility(View.VISIBLE);

            String path = templates.get(position * CHILD_VIEW_COUNT + i).getPath();
            int localResId = BitmapLoader.getResourceId(context, path);
            int id = templates.get(position * CHILD_VIEW_COUNT + i).getId();

            // Only templates whose path resolves to a positive resource id are shown; others get
            // no image load from assets or files.
            if (localResId > 0) {
                holder.images[i].setClickable(true);
                holder.images[i].setEnabled(true);
                // The tag gives the click listener the template id and resource id of the tapped
                // cell.
                holder.images[i].setTag(new CollageStyleFragment.IntPair(id, localResId));
                holder.images[i].setImageResource(localResId);
                holder.images[i].setOnTouchListener(this);
            }
        }

        return convertView;
    }

    /**
     * The listener can be changed at any time; the forwarder picks up the new one on the next
     * click.
     */
    public void setItemClickListener(View.OnClickListener l) {
        itemClickListener = l;
    }

    /**
     * Each array has four slots, matching the four cells of a grid row.
     */
    public static class GridViewHolder {
        public View[] layouts;
        public RotateImageView[] images;
        public TextView[] labels;

        public GridViewHolder() {
            layouts = new View[4];
            images = new RotateImageView[4];
            labels = new TextView[4];
        }
    }

    /**
     * Dims the cell on down and restores it on up, cancel, outside or hover exit; returning false
     * lets the click still reach the forwarder.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.5f);
            ((ImageView) v).setBackgroundColor(Color.parseColor("#434343"));
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_HOVER_EXIT
                || action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_UP) {
            v.setAlpha(1.0f);
            ((ImageView) v).setBackgroundColor(Color.TRANSPARENT);
        }

        return false;
    }
}
