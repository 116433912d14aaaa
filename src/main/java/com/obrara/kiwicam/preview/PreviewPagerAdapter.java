/*
 * Feeds a ViewPager with full-screen photo pages taken from the first bucket of a PreviewActivity
 * bucket list. Each page is inflated from preview_item. The page's RotateImageView is turned by
 * the photo's orientation and filled asynchronously by the shared ImageLoader from a file URI.
 * Views removed in destroyItem go onto a recycle list, and instantiateItem takes from that list
 * before inflating, so scrolling reuses a small set of page views. Every position reports
 * POSITION_NONE, so calling setItems and then notifyDataSetChanged rebuilds all pages.
 */
package com.obrara.kiwicam.preview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.activity.PreviewActivity;
import com.obrara.kiwicam.view.RotateImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The view pager adapter used to draw gallery images.
 * The adapter will recycle views.
 *
 */
public class PreviewPagerAdapter extends PagerAdapter {
	
	private Context context = null;
	private List<PreviewActivity.Bucket> items;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions displayOptions;
    
    /**
     * Pool of page views detached by destroyItem; instantiateItem takes index 0 from it before
     * inflating a new view.
     */
    private ArrayList<View> recycledViews = new ArrayList<View>();
    
    public PreviewPagerAdapter(Context context) {
    	this.context = context; 
    	// Shows no placeholder while loading or for an empty URI, shows a damaged-file image when
    	// loading fails, and keeps decoded bitmaps in the memory cache.
    	displayOptions = new DisplayImageOptions.Builder()
    	.showImageOnLoading((Drawable)null)
        .showImageForEmptyUri(null)
        .showImageOnFail(R.drawable.img_damaged_file)
    	.cacheInMemory(true)
    	.build();
    }
    
    public void setItems(List<PreviewActivity.Bucket> items) {
    	this.items = items;
    	
    }

	@Override
	public int getCount() {
		// Only the first bucket counts; a null list, an empty list or a null photo list gives zero
		// pages.
		if(null != items && items.size() >= 1 && items.get(0).photos != null) {
			return items.get(0).photos.size();
		} else {
			return 0;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes ViewPager treat every page as gone on notifyDataSetChanged, so all pages are
		// destroyed and rebuilt from the new items.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View view, final int position) {
		
		if (recycledViews == null)
            return null; // Do nothing

        final View viewPreview;

        // Re-use a recycled view if it exists
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        Log.d("KNE_PAGER", "count =" + items.size() );
        if (recycledViews.size() == 0){
            viewPreview = inflater.inflate(R.layout.preview_item, null);
            Log.d("KNE", "NO Recycle view for #" + position);
        } else {
            Log.d("KNE", "Recycle view for #" + position);
            // Reused views come from the front of the pool and still hold their old image until it
            // is cleared just below.
            viewPreview = recycledViews.get(0);
            recycledViews.remove(0);
        }
        
        ((RotateImageView)viewPreview.findViewById(R.id.preview_image)).setImageDrawable(null);
        
        if(null != items) {
        	final PreviewActivity.PhotoItem photo = items.get(0).photos.get(position);
        	if(null != photo) {
        		// Only the strings 90, 180 and 270 are applied, so "90" rotates by 90f. Any other
        		// value, including null or "45", resets the rotation to 0, which keeps a recycled
        		// view from carrying over its old angle.
        		if(photo.orientation != null && ("90".equals(photo.orientation) || "180".equals(photo.orientation) || "270".equals(photo.orientation))) {
	        		((RotateImageView)viewPreview.findViewById(R.id.preview_image)).setImageRotation(Float.valueOf(photo.orientation));
	    		} else {
	    			((RotateImageView)viewPreview.findViewById(R.id.preview_image)).setImageRotation(0f);
	    		} 
        		
        		if(0 != photo.id) {
		        	((RotateImageView)viewPreview.findViewById(R.id.preview_image)).setTag(new PreviewActivity.PhotoItem(photo.id,photo.date,photo.orientation, photo.path));
		        	imageLoader.displayImage("file://" + photo.path, ((RotateImageView)viewPreview.findViewById(R.id.preview_image)), displayOptions, null);
        		}
        	}
        }
        
        ((ViewPager) view).addView(viewPreview);
        
        return viewPreview;	
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
        	// Returns early on a null container; otherwise the detached view joins recycledViews,
        	// the only place the pool grows.
        	if (container == null)
        		return;
        
        	Log.d("KNE", "destroyItem : #" + position);
        
        	// Remove the view from the receiving ViewPager.
        	((ViewPager) container).removeView((View) object);
        
        	// Add the view to our recycledViews so we don't have it use calls to
        	// inflate() more memory than we need.
        	recycledViews.add((View) object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		// No page state is saved, and restoreState ignores whatever it is given.
		return null;
	}

	@Override
	public void startUpdate(View view) {
		
	}

	@Override
	public void finishUpdate(View view) {
		
	}

}
