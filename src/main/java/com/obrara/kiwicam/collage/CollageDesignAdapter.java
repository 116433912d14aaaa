/*
 * Loads collage templates into the shared TemplateManager, either from an assets file or from a
 * summary file in a local folder, and keeps only the templates whose layout is 3. It shows them
 * two per list row. Each filled image cell is tagged with an IntPair of the template id and
 * resource id. Its clicks pass through DesignClickForwarder to whatever listener
 * setItemClickListener last stored, and its touch handler dims the cell while it is pressed.
 */
package com.obrara.kiwicam.collage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class CollageDesignAdapter extends BaseAdapter implements View.OnTouchListener {

    private static final String PRESET_TEMPLATES_DATA_IN_ASSETS = "template/defaultTemplates.json";
    /**
     * Number of template cells in one list row; getCount and getView both map row position p and
     * cell i to template index p * 2 + i.
     */
    private final static int CHILD_VIEW_COUNT = 2;

    private ArrayList<CollageStyleFragment.CollageGroupInfo> entries = null;
    /**
     * Package-private so DesignClickForwarder can read it at click time; while it is null, clicks
     * are dropped.
     */
    View.OnClickListener itemClickListener = null;
    /**
     * Filtered subset of the manager's template list, kept in the manager's order.
     */
    private ArrayList<TemplateInfoView> templates = new ArrayList<TemplateInfoView>();

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    private LayoutInflater inflater;
    DisplayImageOptions displayOptions;
    /**
     * One listener is shared by every image cell, and it looks up itemClickListener only when a
     * click happens, so a listener set after the rows are built still receives clicks.
     */
    private View.OnClickListener forwardClickListener = new DesignClickForwarder(this);
    /**
     * Null means assets mode; otherwise this is the base folder that getView prefixes to each
     * template path.
     */
    private String folderPath = null;

    /**
     * When b is true, basePathOrResPath is an assets path handed to loadFromAssets; otherwise it
     * is a folder that must contain collage_frame_summary.json.
     */
    public CollageDesignAdapter(Context context, LayoutInflater inflater, String basePathOrResPath,
            boolean b) {
        this.context = context;
        this.inflater = inflater;

        // No placeholder drawable is set for the loading, empty-URI or failure cases; decoded
        // images are cached in memory.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading((Drawable) null).showImageForEmptyUri(null).showImageOnFail(null).cacheInMemory(true)
                .build();

        TemplateManager.getInstance(context.getApplicationContext()).release();

        if (b) { // templates are read from the assets
            folderPath = null;
            if (!TemplateManager.getInstance(context.getApplicationContext()).isLoaded()) {
                // A failed load is ignored, and the constructor goes on to read whatever list the
                // manager then returns.
                try {
                    TemplateManager.getInstance(context.getApplicationContext()).loadFromAssets(
                            basePathOrResPath);
                } catch (IOException e) {
                }
            }

            TemplateManager.getInstance(context.getApplicationContext()).setTemplateDir(
                    "template", true);
        } else { // templates are read from a local folder
            folderPath = basePathOrResPath;
            if (!TemplateManager.getInstance(context.getApplicationContext()).isLoaded()) {
                try {
                    TemplateManager.getInstance(context.getApplicationContext())
                            .loadFromFile(
                                    basePathOrResPath + File.separator
                                            + "collage_frame_summary.json");
                } catch (IOException e) {
                }
            }

            TemplateManager.getInstance(context.getApplicationContext()).setTemplateDir(
                    basePathOrResPath, false);
        }

        ArrayList<TemplateInfoView> listSeletedTemplate = TemplateManager
                .getInstance(context.getApplicationContext()).getTemplateList();
        // Only layout 3 is kept here; CollageGridAdapter keeps every other layout from the same
        // list.
        for (TemplateInfoView info : listSeletedTemplate) {
            if (info.getLayout() == 3) {
                templates.add(info);
            }
        }
    }

    /**
     * Returns the first template's name up to its first underscore, e.g. "Retro_01" gives "Retro".
     * It returns "Collage" when there are no templates, when the name is empty, or when the name
     * holds only underscores (zero tokens).
     */
    public String getCollageName() {
        if (templates.size() > 0) {
            String fullName = templates.get(0).getName();
            if (!TextUtils.isEmpty(fullName)) {
                StringTokenizer st = new StringTokenizer(fullName, "_");
                if (st.countTokens() > 0) {
                    return st.nextToken();
                }
            }
        }

        return "Collage";
    }

    /**
     * Rounds up, so that a partly filled last row still counts: 5 templates give 5 / 2 = 2, plus 1
     * for the remainder, making 3 rows.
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
        DesignViewHolder holder;
        // A new row inflates the layout once and caches its child views in a holder stored as the
        // view tag; recycled rows reuse that holder.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.collage_list_item_design, parent, false);
            holder = new DesignViewHolder();
            holder.layouts[0] = convertView.findViewById(R.id.ImageLayout1);
            holder.layouts[1] = convertView.findViewById(R.id.ImageLayout2);

            // Only the image views handle clicks; their containers are made non-clickable.
            holder.layouts[0].setClickable(false);
            holder.layouts[1].setClickable(false);

            holder.images[0] = (ImageView) convertView.findViewById(R.id.imageItem1);
            holder.images[1] = (ImageView) convertView.findViewById(R.id.imageItem2);

            holder.images[0].setOnClickListener(forwardClickListener); // item
                                                                       // click
                                                                       // forwarder
            holder.images[1].setOnClickListener(forwardClickListener);

            holder.labels[0] = (TextView) convertView.findViewById(R.id.textItem1);
            holder.labels[1] = (TextView) convertView.findViewById(R.id.textItem2);

            convertView.setTag(holder);
        } else {
            holder = (DesignViewHolder) convertView.getTag();
        }

        // A recycled row may still show another row's templates, so each cell's image and
        // clickability are cleared before refilling. This leaves an unused trailing cell blank and
        // inert.
        for (int i = 0; i < CHILD_VIEW_COUNT; ++i) {
            holder.images[i].setImageBitmap(null);
            holder.images[i].setClickable(false);
            holder.layouts[i].setVisibility(View.VISIBLE);
        }

        // The bound stops at the list end: with 5 templates, row 2 fills cell 0 with index 4, and
        // cell 1 (index 5) stays blank.
        for (int i = 0; i < CHILD_VIEW_COUNT && (position * CHILD_VIEW_COUNT + i) < templates.size(); ++i) {
            holder.layouts[i].setVisibility(View.VISIBLE);

            holder.images[i].setClickable(true);
            holder.images[i].setVisibility(View.VISIBLE);

            String path = templates.get(position * CHILD_VIEW_COUNT + i).getPath();
            // A positive id means the path names a bundled drawable, which is set directly;
            // anything else is loaded through the image loader from assets or the folder.
            int localResId = BitmapLoader.getResourceId(context, path);
            int id = templates.get(position * CHILD_VIEW_COUNT + i).getId();
            if (!TextUtils.isEmpty(path)) {
                if (localResId > 0) {
                    holder.images[i].setClickable(true);
                    holder.images[i].setEnabled(true);
                    // The tag carries the template id and resource id on the clicked view, so the
                    // item click listener can tell which template was chosen.
                    holder.images[i].setTag(new CollageStyleFragment.IntPair(id, localResId));

                    holder.images[i].setImageResource(localResId);
                    holder.images[i].setOnTouchListener(this);
                } else {
                    holder.images[i].setClickable(true);
                    holder.images[i].setEnabled(true);
                    holder.images[i].setTag(new CollageStyleFragment.IntPair(id, localResId));

                    if (null == folderPath) {
                        imageLoader.displayImage("assets://template/"
                                + path, holder.images[i], displayOptions, null);
                    } else {
                        imageLoader.displayImage("file://" + folderPath + File.separator + path,
                                holder.images[i], displayOptions, null);
                    }

                    holder.images[i].setOnTouchListener(this);
                }
            }

        }

        return convertView;
    }

    /**
     * The listener can be replaced at any time, because the forwarder reads this field on each
     * click.
     */
    public void setItemClickListener(View.OnClickListener l) {
        itemClickListener = l;
    }

    /**
     * Each array has two slots, index-aligned with the cells of one row.
     */
    public static class DesignViewHolder {
        public View[] layouts;
        public ImageView[] images;
        public TextView[] labels;

        public DesignViewHolder() {
            layouts = new View[2];
            images = new ImageView[2];
            labels = new TextView[2];
        }
    }

    /**
     * Dims the pressed cell on down and restores it on up, cancel, outside or hover exit.
     * Returning false lets the event continue, so the click listener still fires.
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
