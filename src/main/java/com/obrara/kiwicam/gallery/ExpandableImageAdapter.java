/*
 * Backs an expandable album list for picking collage photos: each group is an album row with
 * title, item count and a circular thumbnail, and each child is a row of three photo cells.
 * createGroupView builds group rows in code and getGroupView fills them; child rows are inflated
 * once, kept in ChildViewHolder and bound by getChildView, which maps each child row to item
 * indices. Thumbnails load asynchronously through the shared image loader, and
 * CircleImageLoadListener reshapes group thumbnails into circles. Taps go through the touch
 * feedback and child click listeners to itemClickListener, and notifyDataSetChanged opens a
 * one-second window in which rebinding keeps existing bitmaps.
 */
package com.obrara.kiwicam.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrara.kiwicam.PhotoInfoManager;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.activity.CollageStyleFragment.CollageGroupInfo;
import com.obrara.kiwicam.activity.CollageStyleFragment.CollageItemInfo;
import com.obrara.kiwicam.view.RotateImageView;

import java.util.ArrayList;
import java.util.Timer;

public class ExpandableImageAdapter extends BaseExpandableListAdapter {
    /**
     * Cells per child row; getChildrenCount divides by it and getChildView multiplies by it, and
     * it must match the three slots of ChildViewHolder and the row layout.
     */
    private static final int CHILD_VIEW_COUNT = 3;
    /**
     * Package-visible so EmptySelectionListener can get the application context from it; also the
     * source of resources and the inflater.
     */
    Activity activity;

    private LayoutInflater inflater;

    /**
     * Albums to show; while null there are no groups and no children.
     */
    private ArrayList<CollageGroupInfo> groups;

    /**
     * Outer listener set by setItemClickListener; ChildClickListener calls it with the tapped
     * image view once that view shows a bitmap.
     */
    View.OnClickListener itemClickListener;
    private View.OnTouchListener childTouchListener;
    private View.OnTouchListener groupTouchListener;
    private View.OnClickListener childClickListener;
    /**
     * Turns loaded group thumbnails into circles; passed only with group images in getGroupView.
     */
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadListener;
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener clickLoadListener;
    /**
     * Shows the invalid-photo toast; ImageLoadClickBinder attaches it to views whose load failed.
     */
    private View.OnClickListener emptyClickListener;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * No placeholder while loading or for an empty URI, the damaged-file drawable on failure,
     * in-memory caching and RGB_565 decoding.
     */
    DisplayImageOptions displayOptions;

    ExpandableListView listView = null;

    /**
     * Paths of chosen photos, matched against each item's iconName to set a cell's selected state;
     * the constructor swaps in the caller's list by reference, so the caller's later changes show
     * on the next bind.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();

    /**
     * Every helper listener gets this adapter so it can read the adapter's package-visible fields.
     */
    public ExpandableImageAdapter(Activity activity, ExpandableListView listView, ArrayList<String> selectedList) {
        this.activity = activity;
        childTouchListener = new ChildTouchFeedbackListener(this);
        groupTouchListener = new GroupTouchFeedbackListener(this);
        childClickListener = new ChildClickListener(this);

        loadListener = new CircleImageLoadListener();
        clickLoadListener = new ImageLoadClickBinder();
        emptyClickListener = new EmptySelectionListener(this);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading((Drawable) null).showImageForEmptyUri(null).showImageOnFail(R.drawable.img_damaged_file).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        this.listView = listView;
        selectedPaths = selectedList;
    }

    /**
     * Volatile because the UI thread sets it and the timer thread clears it; while true,
     * getChildView keeps each image's current bitmap instead of clearing it, so refreshed rows do
     * not blink blank.
     */
    volatile boolean reloading = false;

    /**
     * Timer of the latest refresh; each change creates a new Timer and cancels the previous one.
     */
    private Timer resetTimer;

    @Override
    public void notifyDataSetChanged() {
        // Cancelling the old timer drops its pending reset, so the window always ends one second
        // after the most recent change.
        if (resetTimer != null) {
            resetTimer.cancel();
        }
        // Set before super.notifyDataSetChanged so the rebinds that it triggers already see the
        // flag.
        reloading = true;
        Timer timer = new Timer();
        resetTimer = timer;
        timer.schedule(new ExpandableResetTask(this), 1000);
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the album list by reference and refreshes; passing null empties the list.
     */
    public void setGroups(ArrayList<CollageGroupInfo> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getImage(groupPosition, childPosition);
    }

    /**
     * Indexes the group's item list directly by imagePosition; it gives null only when groups or
     * that entry is null.
     */
    public CollageItemInfo getImage(int groupPosition, int imagePosition) {
        if (groups != null && groups.get(groupPosition) != null) {
            return groups.get(groupPosition).items.get(imagePosition);
        } else {
            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Each child is a row of three cells, and cell i shows item childPosition * 3 + i; with seven
     * items there are three rows, and row 2 shows item 6 with its other two cells hidden.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // 1개의 행에 출력할 뷰

        ChildViewHolder holder;
        // The row is built once per recycled view; its containers are made non-clickable so taps
        // land on the images, which share one click and one touch listener.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.image_gallery_grid_item, parent, false);
            holder = new ChildViewHolder();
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

            holder.images[0].setOnClickListener(this.childClickListener);
            holder.images[1].setOnClickListener(this.childClickListener);
            holder.images[2].setOnClickListener(this.childClickListener);
            holder.images[0].setOnTouchListener(childTouchListener);
            holder.images[1].setOnTouchListener(childTouchListener);
            holder.images[2].setOnTouchListener(childTouchListener);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Every bind first sets all three cells visible and unclickable, and clears bitmaps
        // outside the reloading window, so visibility and clickability from the view's previous
        // row are undone.
        convertView.setBackgroundResource(android.R.color.transparent);
        for (int i = 0; i < CHILD_VIEW_COUNT; ++i) {
            if (!reloading) {
                holder.images[i].setImageBitmap(null);
            }
            holder.images[i].setClickable(false);
            holder.cellLayouts[i].setVisibility(View.VISIBLE);
        }

        if (this.groups != null) {
            CollageGroupInfo info = this.groups.get(groupPosition);
            if (info != null && info.items != null) {
                for (int i = 0; i < CHILD_VIEW_COUNT; ++i) {
                    // Slots past the last item stay hidden.
                    if (childPosition * CHILD_VIEW_COUNT + i >= info.items.size()) {
                        holder.cellLayouts[i].setVisibility(View.INVISIBLE);
                        continue;
                    }
                    CollageItemInfo item = info.items.get(childPosition * CHILD_VIEW_COUNT + i);

                    // A null item leaves the cell as reset above: visible and unclickable.
                    if (item == null) {
                        continue;
                    }

                    holder.cellLayouts[i].setSelected(selectedPaths.contains(item.iconName));
                    // Only the exact strings 90, 180 and 270 set a rotation; any other type,
                    // including null, resets it to 0 so a recycled view does not keep an old
                    // angle.
                    if (item.type != null && ("90".equals(item.type) || "180".equals(item.type) || "270".equals(item.type))) {
                        holder.images[i].setImageRotation(Float.valueOf(item.type));
                    } else {
                        holder.images[i].setImageRotation(0.0f);
                    }
                    // The cell is hidden first and shown again only when the item has a nonzero
                    // ordinal and a description.
                    holder.cellLayouts[i].setVisibility(View.INVISIBLE);
                    if (item.ordinal == 0 || item.description == null) {
                        continue;
                    }

                    holder.cellLayouts[i].setVisibility(View.VISIBLE);
                    // The tag is a fresh copy of the item's fields; ChildClickListener and the
                    // outer listener read it from the view.
                    holder.images[i].setTag(new CollageItemInfo(item.ordinal, item.description, item.type, item.iconName));
                    // Only valid cells become clickable.
                    holder.images[i].setClickable(true);
                    imageLoader.displayImage("file://" + item.iconName, holder.images[i], displayOptions, null);
                }
            }
        }
        return convertView;
    }

    /**
     * Rows of three, rounded up: 7 items give ceil(7 / 3.0) = 3 rows and 0 items give 0; a missing
     * list or a null group gives 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int result = 0;
        if (groups != null && groups.get(groupPosition) != null) {
            result = (int) Math.ceil((float) groups.get(groupPosition).items.size() / (float) CHILD_VIEW_COUNT);
        }
        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getAlbum(groupPosition);
    }

    /**
     * Returns null only when no list is set; a null entry is returned as it is.
     */
    public CollageGroupInfo getAlbum(int groupPosition) {
        if (groups == null) {
            return null;
        } else {
            return groups.get(groupPosition);
        }
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Fills a group row: the first TextView gets the album title and count, the first
     * RotateImageView the circular thumbnail of the album's first item, and the title color then
     * shows whether the group is expanded.
     */
    @Override
    public View getGroupView(int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        TextView title = null;
        RotateImageView image = null;
        if (convertView == null) {
            // New rows come from createGroupView, whose children are the title and then the image.
            convertView = createGroupView(groupPosition);
        }
        if (getAlbum(groupPosition) != null) {
            for (int i = 0; i < ((LinearLayout) convertView).getChildCount(); ++i) {
                if (((LinearLayout) convertView).getChildAt(i) instanceof TextView) {
                    title = (((TextView) ((LinearLayout) convertView).getChildAt(i)));
                    break;
                }
            }
            for (int i = 0; i < ((LinearLayout) convertView).getChildCount(); ++i) {
                if (((LinearLayout) convertView).getChildAt(i) instanceof RotateImageView) {
                    image = (((RotateImageView) ((LinearLayout) convertView).getChildAt(i)));
                    break;
                }
            }
            // A row that lacks either view is returned without being filled.
            if (title == null || image == null) {
                return convertView;
            }
            // Html.fromHtml turns the br tag into a line break, so a title Camera with 12 items
            // shows Camera and (12) on two lines.
            title.setText(Html.fromHtml(getAlbum(groupPosition).title + "<br/>(" + getAlbum(groupPosition).itemCount + ")"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            ArrayList<CollageItemInfo> items = getAlbum(groupPosition).items;
            if (items != null && items.size() > 0) {
                CollageItemInfo item = items.get(0);
                if (item != null) {
                    if (item.type != null && ("90".equals(item.type) || "180".equals(item.type) || "270".equals(item.type))) {
                        image.setImageRotation(Float.valueOf(item.type));
                    } else {
                        image.setImageRotation(0.0f);
                    }
                    // As with child cells, an item with ordinal 0 or no description gets no
                    // thumbnail load.
                    if (item.ordinal != 0 && item.description != null) {
                        image.setTag(new CollageItemInfo(item.ordinal, item.description, item.type, item.iconName));
                        // loadListener replaces the loaded bitmap with a circular version.
                        imageLoader.displayImage("file://" + item.iconName, image,
                            displayOptions, loadListener);
                    }
                }
            }
        }
        // Child 0 is taken to be the title, as createGroupView adds it first; expanded groups use
        // the title color and collapsed ones the description color.
        if (isExpanded) {
            ((TextView) ((LinearLayout) convertView).getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.filter_title_text_color));
        } else {
            ((TextView) ((LinearLayout) convertView).getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.filter_desc_text_color));
        }
        return convertView;
    }

    /**
     * Scales the source to cover a destHeight by destWidth bitmap while keeping its aspect ratio,
     * and centers it so the overflow is cut equally from both sides; height comes before width in
     * the parameters.
     */
    public Bitmap cropToFit(Bitmap srcBmp, int destHeight, int destWidth) {
        int origWidth = srcBmp.getWidth();
        int origHeight = srcBmp.getHeight();
        final float widthRatio = (float) destWidth / origWidth;
        final float heightRatio = (float) destHeight / origHeight;
        // The larger ratio makes both sides cover the target: 400x300 into 60x60 gives ratios 0.15
        // and 0.2, so 0.2 scales it to 80x60.
        final float sharedRatio = Math.max(widthRatio, heightRatio);
        float newWidth = origWidth * sharedRatio;
        float newHeight = origHeight * sharedRatio;

        // Negative offsets center the overflow: for 80x60 into 60x60, x is -10 and y is 0, so 10
        // pixels are cut from each side.
        final float xTranslation = (destWidth - newWidth) / 2.0f;
        final float yTranslation = (destHeight - newHeight) / 2.0f;

        RectF sourceRectF = new RectF(xTranslation, yTranslation, newWidth + xTranslation, newHeight + yTranslation);

        // When the source reports no config, RGB_565 is used.
        Bitmap bitmap = Bitmap.createBitmap(destWidth, destHeight, srcBmp.getConfig() != null ? srcBmp.getConfig() : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(srcBmp, null, sourceRectF, null);
        return bitmap;
    }

    /**
     * Reshapes a group thumbnail into a circle 60 dp across; a failed load gets the same circle
     * made from the damaged-file drawable.
     */
    private class CircleImageLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            ImageView imageView = (ImageView) view;
            // The bitmap is read back from the view's drawable, not from loadedImage.
            BitmapDrawable d = (BitmapDrawable) imageView.getDrawable();

            // 60 dp in pixels, e.g. 120 at density 2; it is truncated to int below.
            float XLargeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                activity.getResources().getDisplayMetrics());

            Bitmap rawImage = d.getBitmap();

            // A drawable with no bitmap falls back to the damaged-file image.
            if (rawImage == null) {
                rawImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_damaged_file);
            }

            // The crop already yields an XLargeSize square, so the scaling that follows keeps that
            // size.
            Bitmap myImageCrop0 = cropToFit(rawImage, (int) XLargeSize, (int) XLargeSize);

            Bitmap newContact = Bitmap.createScaledBitmap(myImageCrop0, (int) XLargeSize, (int) XLargeSize, true);
            // ARGB_8888 keeps the corners outside the circle transparent.
            Bitmap resultbit = Bitmap.createBitmap((int) XLargeSize, (int) XLargeSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultbit);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, (int) XLargeSize, (int) XLargeSize);
            RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            // The canvas is cleared to transparent and an opaque gray disc is painted; the photo
            // is then drawn with SRC_IN, so it keeps only the pixels where the disc is and takes
            // the disc's alpha.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.GRAY);
            canvas.drawOval(rectF, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(newContact, rect, rect, paint);
            // Only the scaled copy is recycled after drawing; the view keeps resultbit.
            newContact.recycle();

            imageView.setImageBitmap(resultbit);
        }

        /**
         * Same circle steps as onLoadingComplete, always built from the damaged-file drawable.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            ImageView imageView = (ImageView) view;

            float XLargeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                activity.getResources().getDisplayMetrics());

            Bitmap rawImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_damaged_file);

            Bitmap myImageCrop0 = cropToFit(rawImage, (int) XLargeSize, (int) XLargeSize);

            Bitmap newContact = Bitmap.createScaledBitmap(myImageCrop0, (int) XLargeSize, (int) XLargeSize, true);
            Bitmap resultbit = Bitmap.createBitmap((int) XLargeSize, (int) XLargeSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultbit);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, (int) XLargeSize, (int) XLargeSize);
            RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.GRAY);
            canvas.drawOval(rectF, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(newContact, rect, rect, paint);
            newContact.recycle();

            imageView.setImageBitmap(resultbit);
        }
    }

    /**
     * Views of one child row, three per array indexed by column, stored as the row's tag.
     */
    public static class ChildViewHolder {
        public View[] cellLayouts = new View[3];
        public RotateImageView[] images = new RotateImageView[3];
        public View[] checkImages = new View[3];
    }

    /**
     * Ids are the raw positions returned by getGroupId and getChildId.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds a group row in code: an 80 dp high horizontal layout holding a title that takes the
     * leftover width (weight 1) and a 60 dp square image. Padding is 60 dp on the left and a fifth
     * of that on the right, which is 120 and 24 pixels at density 2.
     */
    public LinearLayout createGroupView(final int index) {
        Resources res = this.activity.getResources();
        float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, res.getDisplayMetrics());
        float hscroll = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, res.getDisplayMetrics());
        float img_dim = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, res.getDisplayMetrics());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) h);
        AbsListView.LayoutParams img_params = new AbsListView.LayoutParams((int) img_dim, (int) img_dim);
        LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_params.weight = 1;

        LinearLayout linearLayout = new LinearLayout(this.activity);
        TextView title = new TextView(activity);
        // Placeholder text that getGroupView replaces when the album exists.
        title.setText("aaaaa" + index);
        title.setLayoutParams(tv_params);
        title.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));
        title.setLineSpacing(5, 1.25f);

        RotateImageView image = new RotateImageView(activity);
        image.setLayoutParams(img_params);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The view id is the group index the row was built for; a recycled row keeps that id.
        linearLayout.setId(index);
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        linearLayout.setPadding((int) hscroll, 0, (int) hscroll / 5, 0);
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            linearLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.album_group_selector));
        } else {
            linearLayout.setBackground(activity.getResources().getDrawable(R.drawable.album_group_selector));
        }

        // The title must be added first, because getGroupView casts child 0 to TextView to color
        // it.
        linearLayout.addView(title);
        linearLayout.addView(image);

        return linearLayout;
    }

    /**
     * The listener receives the tapped RotateImageView, whose tag is a CollageItemInfo.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * On a failed load, points the image's click at emptyClickListener so that a tap shows the
     * invalid-photo toast.
     */
    private class ImageLoadClickBinder extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

        @Override
        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            ImageView imageView = (ImageView) view;
            if (imageView != null) {
                imageView.setOnClickListener(ExpandableImageAdapter.this.emptyClickListener);
            }
        }
    }
}
