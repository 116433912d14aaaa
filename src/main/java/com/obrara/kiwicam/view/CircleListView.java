/*
 * Arranges one thumbnail per filter pack along the top of a large circle, with the selected item
 * at top centre and its neighbours curving down to each side. Each item's angle is kept in its
 * view tag under R.string.angle; computeX and computeY turn that angle into a position. A
 * horizontal drag past a threshold starts a one-step rotation animation. The animation's listener
 * objects receive this view, and moveForward and moveBackward re-lay out the ring and report the
 * new pick to the SelectionListener. The scrollable flag, set by onTouchEvent and the gesture
 * listener, allows at most one step per touch gesture.
 */
package com.obrara.kiwicam.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrara.imageframework.filter.FilterPack;
import com.obrara.imageframework.util.BitmapLoader;
import com.obrara.imageframework.util.Logger;
import com.obrara.kiwicam.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CircleListView extends FrameLayout {

    public static interface SelectionListener {
        /**
         * index is the position the selected item had in the list given to setList.
         */
        public void onSelect(int index, int nextPkgFilterIndex);
    }
    
    private ArrayList<FilterPack> filters =  new ArrayList<FilterPack>(); // 이미지list

    /**
     * Parallel to filters: the item at position i shows the thumbnail of filters.get(i) and keeps
     * i in its R.string.data_index tag.
     */
    List<GestureImageView> itemViews =  new ArrayList<GestureImageView>();
    int selectedIndex = 0;
    private boolean scrollable = true;
    
    /**
     * Angular gap between neighbouring items, in degrees.
     */
    private int angleStep = 16;
    private int itemHalfSize = 0;
    /**
     * Item edge length and circle radius, both in dp; they are multiplied by the screen density
     * where used.
     */
    private int itemSize = 43;
    private int radius = 276;
    private String downloadDir = "";
    private Context context;
    
    private SelectionListener listener;
    private com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector gestureDetector; // 스크롤체크
    
    boolean animating = false; // 에니메이션 동작여부
    View placeholderView = null;
    View.OnTouchListener touchListener = new CircleListTouchListener(this);
    /**
     * Horizontal drag distance in pixels gathered since the last step; it is reset to 0 only when
     * a step fires.
     */
    float dragOffset = 0;

    public CircleListView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        final DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        gestureDetector = new com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector(getContext(), new ScrollGestureListener());
        // Half an item's width in pixels. For example, density 3 gives (int)(3 * 43) = 129, halved
        // to 64. It is used to centre items horizontally.
        itemHalfSize = ((int)(displayMetrics.density * itemSize))/2;
        Log.i("CircleListView", "density("+displayMetrics.density+")");
        
        // Root folder for "Download" thumbnails, which are read from downloadDir/packId/thumbName.
        this.downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }
    
    public void setList(ArrayList<FilterPack> filterList) {
        filters = filterList;

        // Adds to itemViews without clearing it first. Each item is a square itemSize dp view; it
        // is placed later by layoutItems.
        for (int i=0; i < filters.size(); i++) {
            GestureImageView itemView = new GestureImageView(context);
            itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemViews.add(itemView);
            
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            LayoutParams params = new LayoutParams((int)(displayMetrics.density * itemSize), (int)(displayMetrics.density * itemSize));
            addView(itemViews.get(i), params);
            
            loadImage(itemViews.get(i), filters.get(i));
            itemViews.get(i).setTag(R.string.data_index, i);
            itemViews.get(i).setOnTouchListener(touchListener);
        }
    }
    
    public void setSelection(int index, boolean animate) {
        selectedIndex = index;
        // layoutItems sets the selected flag on the new item and, with animate true, moves every
        // item to its new angle.
        layoutItems(selectedIndex, animate);
    }
    
    public void setListner(SelectionListener listener) {
        this.listener = listener;
    }
    
    private void loadImage(GestureImageView view, FilterPack filterPack) {
        
        if (view == null || filterPack == null) {
            return;
        }
        
        InputStream is = null;
        
        // The thumbnail source is chosen by thumbType, ignoring case: "Asset" reads from the app
        // assets, "Download" from the download folder, and anything else is looked up as a
        // resource by name.
        if (filterPack.thumbType.equalsIgnoreCase("Asset")) {
            try {
                is = context.getResources().getAssets().open(filterPack.thumbName);
                // If opening or decoding fails, the exception is swallowed and the view keeps its
                // previous image.
                view.setImageBitmap(BitmapFactory.decodeStream(is));
            } catch (IOException e) {
                // 로그 남기지 않음
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else if (filterPack.thumbType.equalsIgnoreCase("Download")) {
            // With no download folder, downloaded thumbnails are skipped and the item stays blank.
            if (!TextUtils.isEmpty(downloadDir)) {
                try {
                    is = new FileInputStream(downloadDir + File.separator + filterPack.packId + File.separator + filterPack.thumbName);
                    view.setImageBitmap(BitmapFactory.decodeStream(is));
                } catch (IOException e) {
                    // 로그 남기지 않음
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } else {
            view.setImageResource(BitmapLoader.getResourceId(context, filterPack.thumbName));
        }
    }
    
    // 가로 드래그 누적 거리가 150 을 넘으면 한 칸씩 회전
    private class ScrollGestureListener extends com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector detector) {
            // Positive focus deltas move right. For example, moves of 60, 50 and 45 px sum to 155,
            // which passes 150 and starts one right rotation. Clearing scrollable then blocks
            // further steps until onTouchEvent sees ACTION_UP or ACTION_CANCEL, so a long drag
            // still moves only one item.
            if(scrollable) {
                dragOffset += detector.getFocusDelta().x;
                if (detector.getFocusDelta().x > 0 && dragOffset >= 150f) {
                    playRightAnimation(1, 0);
                    dragOffset = 0;
                    scrollable = false;
                } else if (detector.getFocusDelta().x < 0 && dragOffset <= -150f) {
                    playLeftAnimation(1, 0);
                    dragOffset = 0;
                    scrollable = false;
                }
            }
            return true;
        }
    }
    
    final void moveForward(int indexRange, int nextPkgFilterIndex) {
        int currentIndex = selectedIndex;
        int itemViewNumber = itemViews.size();
        // Wraps once past the end: selected 5, range 2 and size 6 give 7, so the result is 1. A
        // range larger than the item count would still be out of bounds.
        currentIndex = currentIndex + indexRange < itemViewNumber ? currentIndex + indexRange : currentIndex + indexRange - itemViewNumber;
        layoutItems(currentIndex, true);
        if(listener != null) {
            // Reads selectedIndex after layoutItems, which has just set it to the new index, so
            // the listener gets the newly selected item's list position.
            listener.onSelect((Integer)itemViews.get(selectedIndex).getTag(R.string.data_index), nextPkgFilterIndex);
        }
    }
    
    final void moveBackward(int indexRange, int nextPkgFilterIndex) {
        int currentIndex = selectedIndex;
        int itemViewNumber = itemViews.size();
        // Wraps once below zero: selected 1, range 2 and size 6 give -1, so the result is 5.
        currentIndex = currentIndex - indexRange < 0 ? currentIndex - indexRange + itemViewNumber : currentIndex - indexRange;
        layoutItems(currentIndex, true);
        if(listener != null) {
            listener.onSelect((Integer)itemViews.get(selectedIndex).getTag(R.string.data_index), nextPkgFilterIndex);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN:
            // A second finger disables stepping for the rest of the gesture.
            scrollable = false;
            break;
        }
        
        try {
            // Any failure inside the gesture detector is logged and dropped so touch handling
            // continues.
            gestureDetector.onTouchEvent(event);
        } catch (Exception e) {
            Log.d("KNE", e.toString());
        }
        
        switch(event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Re-enabled only after the detector has processed the event.
            scrollable = true;
            break;
        }
        // Every event is consumed so the view keeps receiving the move events of a drag.
        return true;
    }

    public int computeX(int ratio, double theta) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // The horizontal centre of the circle, moved left by half an item so the item centres on
        // the screen's middle column. ratio adds that many degrees to theta.
        double r = getContext().getResources().getDisplayMetrics().widthPixels / 2 - itemHalfSize;
        
        // At theta = PI/2 the cosine is 0, so the item sits at the centre column. With density 3
        // the radius is 828 px; one step away (106 degrees) the cosine is about -0.276, so x is
        // about 228 px left of centre.
        return (int) (r + (double)((float)radius * displayMetrics.density) * Math.cos(theta + (3.1415926535897931D / 180.0D) * (double) ratio));
    }

    public int computeY(int ratio, double theta) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        double r = (float)radius * displayMetrics.density;
        // The circle's centre lies one radius below the view's top, so theta = PI/2 gives y = 0
        // (top of the arc). At 106 degrees, with a radius of 828 px, y is about 32 px.
        return (int) (r - (double)((float)radius * displayMetrics.density) * Math.sin(theta + (3.1415926535897931D / 180.0D) * (double) ratio));
    }
    
    public synchronized void playRightAnimation(int indexRange, int nextPkgFilterIndex) {
        Logger.debug("View", "playRightAnimation: shiftCount="+indexRange+" nextPkgFilterIndex="+nextPkgFilterIndex);
        // Ignored while an earlier animation is flagged as running or when the range is not
        // positive. The animated value runs from 0 to indexRange * angleStep degrees; one step is
        // 0 to 16 over 150 ms.
        if(indexRange>0&&!animating) {
            animating = true;
            ValueAnimator animation = ValueAnimator.ofInt(0, indexRange*angleStep);
            animation.setDuration(150);
            animation.addListener(new CircleListShowListener(this, indexRange, nextPkgFilterIndex));
            animation.addUpdateListener(new CircleListReverseRotateListener(this));
            animation.start();    
        }
    }
    
    public synchronized void playLeftAnimation(int indexRange, int nextPkgFilterIndex) {
        Logger.debug("View", "playLeftAnimation: shiftCount="+indexRange+" nextPkgFilterIndex="+nextPkgFilterIndex);
        if(indexRange>0&&!animating) {
            animating = true;
            ValueAnimator animation = ValueAnimator.ofInt(0, indexRange*angleStep);
            animation.setDuration(150);
            animation.addListener(new CircleListHideListener(this, indexRange, nextPkgFilterIndex));
            animation.addUpdateListener(new CircleListRotateListener(this));
            animation.start();    
        }
    }

    private void layoutItems(int index, boolean rotate) {
        final int total = itemViews.size();
        int i;
        // Only indexes past the end are caught; the warning is logged and nothing changes.
        if(index>total-1) {
            Logger.warn("View", "setSelection] ("+index+") is bigger than total count("+total+")");
        }else {
            if(rotate){
                for(i=0;i<total; i++) {
                    // First places every item by its plain list distance from index: higher
                    // indexes go right and lower ones go left.
                    itemViews.get(i).setTag(R.string.angle, Math.PI/2.0d+ (-(i - index)) *(angleStep * Math.PI / 180));
                    itemViews.get(i).setX(computeX(0, (Double)itemViews.get(i).getTag(R.string.angle)));
                    itemViews.get(i).setY(computeY(0, (Double)itemViews.get(i).getTag(R.string.angle)));
                }
                itemViews.get(index).setTag(R.string.angle, Math.PI/2.0d+(0)*(angleStep * Math.PI / 180));
                itemViews.get(index).setX(computeX(0, (Double)itemViews.get(index).getTag(R.string.angle)));
                itemViews.get(index).setY(computeY(0, (Double)itemViews.get(index).getTag(R.string.angle)));
                
                // Then re-places the three items after index, wrapping at the end, so items across
                // the list boundary sit next to the selection. For example, with 10 items and
                // index 8, items 9, 0 and 1 get steps 1, 2 and 3 to the right.
                i = index;
                for(int j=1; j<4; j++) {
                    i++;
                    if(i>=total) {
                        i -= total;
                    }
                    itemViews.get(i).setTag(R.string.angle, Math.PI/2.0d+(-(j))*(angleStep * Math.PI / 180));
                    itemViews.get(i).setX(computeX(0, (Double)itemViews.get(i).getTag(R.string.angle)));
                    itemViews.get(i).setY(computeY(0, (Double)itemViews.get(i).getTag(R.string.angle)));
                }
                
                // Mirrors the loop above to the left: with index 0, items 9, 8 and 7 get steps 1,
                // 2 and 3 to the left.
                i = index;
                for(int j=1; j<4; j++) {
                    i--;
                    if(i<0) {
                        i += total;
                    }
                    itemViews.get(i).setTag(R.string.angle, Math.PI/2.0d+(j)*(angleStep * Math.PI / 180));
                    itemViews.get(i).setX(computeX(0, (Double)itemViews.get(i).getTag(R.string.angle)));
                    itemViews.get(i).setY(computeY(0, (Double)itemViews.get(i).getTag(R.string.angle)));
                }
                // Only set on the rotating path; without rotate only the selected flags below
                // change.
                selectedIndex = index;
                for(i=0;i<total; i++) {
                    itemViews.get(i).requestLayout();
                }
            }
            for(i=0;i<total; i++) {
                if(i == index) {
                    itemViews.get(i).setSelected(true);
                }else {
                    itemViews.get(i).setSelected(false);
                }
            }
        }
    }
}
