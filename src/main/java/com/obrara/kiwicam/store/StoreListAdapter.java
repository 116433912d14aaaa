/*
 * Binds StoreItem rows into store_list_item views, showing a price, a new badge and a remote
 * background image. getView links each row through tags, from imgBg to llo_price to imgNew to the
 * StoreItem, and hides the badge and price. When the image finishes loading, the shared
 * StoreImageListener walks that chain to reveal them, retags imgBg with the item, and installs its
 * touch and click handlers. Rows without an image URL therefore never get these handlers from the
 * adapter. addItems is how the response listeners grow the list during paging.
 */
package com.obrara.kiwicam.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrara.kiwicam.PhotoInfoManager;
import com.obrara.kiwicam.R;

import java.util.List;

public class StoreListAdapter extends BaseAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    /**
     * Click handler given to each loaded image view; touch handling ends by calling performClick,
     * which reaches it.
     */
    View.OnClickListener itemClickListener = null;
    
    DisplayImageOptions displayOptions;
    List<StoreItem> items;
    Context context;

    public StoreListAdapter(Context context, List<StoreItem> items, View.OnClickListener listener) {
        this.context = context;
        this.items = items;
        this.displayOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading((Drawable)null)
        .showImageForEmptyUri(null)
        .showImageOnFail(null)
        .cacheInMemory(true)
        .build();
        
        itemClickListener = listener;
    }

    public int getCount() {
        return items.size();
    }
    
    public void addItems(List<StoreItem> item) {
    	// Null or empty batches are ignored; others are added to the same list object passed to
    	// the constructor.
    	if(item != null && item.size() > 0) {
    		items.addAll(item);
            this.notifyDataSetChanged();    		
    	}
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Gives the first index whose item equals this one, which is the position unless an equal
        // item sits earlier.
        return items.indexOf(getItem(position));
    }
    
    /**
     * Image load listener that also serves as the touch listener of each loaded image, turning
     * presses into a dim-then-click effect.
     */
    class StoreImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener implements View.OnTouchListener {
    	
    	/**
    	 * One Handler and one pressed flag serve every row, because a single instance is shared by
    	 * all images. Removing callbacks for one row cancels pending presses on any row.
    	 */
    	private Handler handler = new Handler();
    	
        boolean pressed = false;

        private StoreImageListener() {
        }
        
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            
            LinearLayout llo = null;
            
            // If the tag is no longer a LinearLayout, for example because it was already swapped
            // for a StoreItem, the load result is ignored.
            try {
            	llo = (LinearLayout)((View)view).getTag();
            } catch(java.lang.ClassCastException e) {
            	return;
            }
            
            if(null != llo && llo instanceof LinearLayout) {
	            llo.setVisibility(View.VISIBLE);
	            
	            ImageView imgNew = (ImageView)llo.getTag();
	            imgNew.setVisibility(View.VISIBLE);
	            
	            // The item's new flag decides whether the badge finally stays visible.
	            StoreItem item = (StoreItem)imgNew.getTag();
	            if(item.isNew()) {
	            	imgNew.setVisibility(View.VISIBLE);
	            } else {
	            	imgNew.setVisibility(View.INVISIBLE);
	            }
	            // From here on, the image view's tag is the StoreItem itself, which the click
	            // listeners read.
	            view.setTag(item);
	            view.setOnTouchListener(this);
	            view.setOnClickListener(itemClickListener);
            }
        }


    	@Override
    	public boolean onTouch(final View v, MotionEvent event) {
    		
    		boolean result = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A second touch-down while a press is pending is not consumed.
                    if (pressed) {
                        return result;
                    }
                    pressed = true;
                    handler.postDelayed(new PressDownRunnable(this, v), 300);
                    break;
                case MotionEvent.ACTION_UP:
                	// Alpha below 1 means the 300 ms PressDownRunnable already dimmed the view, so
                	// the click fires at once. Otherwise the tap was quick: the pending dim is
                	// cancelled and PressUpRunnable clicks after a 100 ms dim.
                	if(v.getAlpha() < 1.0f) {
                		v.setAlpha(1.0f);
						v.performClick();
                	} else {
	                    handler.removeCallbacksAndMessages(null);
	                    v.setAlpha(0.7f);
	                    handler.postDelayed(new PressUpRunnable(this, v), 100);
                	}
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_HOVER_EXIT:
                case MotionEvent.ACTION_OUTSIDE:
                    // Restores full alpha and drops any pending runnable without clicking.
                    handler.removeCallbacksAndMessages(null);
                    pressed = false;
                    v.setAlpha(1.0f);
                    break;
            }
            // Every other action, including ACTION_MOVE, is consumed.
            result = true;    		
    		return result;
    	}
    }

    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new StoreImageListener();
    

    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.store_list_item, null);
        }
        
        ImageView imgBg = (ImageView) convertView.findViewById(R.id.imgBg);
        ImageView imgNew = (ImageView) convertView.findViewById(R.id.imgNew);
        TextView textPrice = (TextView) convertView.findViewById(R.id.textPrice);
        textPrice.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));
        
        LinearLayout llo_price = (LinearLayout) convertView.findViewById(R.id.llo_price);

        final StoreItem item = items.get(position);
        
		if (item.isNew()) {
			imgNew.setVisibility(View.VISIBLE);
		} else {
			imgNew.setVisibility(View.INVISIBLE);
		}
		
		// Prices of 0.0, 0, Free or FREE show as FREE; others get a dollar sign, e.g. 1.99 shows
		// $1.99. An empty price shows as blank.
		if(!TextUtils.isEmpty(item.getPrice())) {
			String pay = item.getPrice();
			if (TextUtils.isEmpty(pay)) {
				textPrice.setText("   ");
			} else if (pay.compareTo("0.0") == 0
					|| pay.compareTo("0") == 0
					|| pay.compareTo("Free") == 0
					|| pay.compareTo("FREE") == 0) {
				textPrice.setText("FREE");
			} else {
				textPrice.setText("$" + pay);
			}
		} else {
			textPrice.setText("   ");
		}
        
        
        // Sets up the tag chain StoreImageListener reads after a load. Badge and price are hidden
        // on each bind, so recycled rows show no stale state before the new image arrives.
        imgNew.setTag(item);
        
        imgNew.setVisibility(View.INVISIBLE);
        
        llo_price.setVisibility(View.INVISIBLE);
        llo_price.setTag(imgNew);
        
        imgBg.setTag(llo_price);
        
        final String url = item.getImageUrl();
        final String id = item.getId();
        final String name = item.getName();

        if (!TextUtils.isEmpty(url)) {
            // Clearing the bitmap keeps a recycled row from showing its previous image while the
            // new one loads.
            imgBg.setImageBitmap(null);
            imageLoader.displayImage(url, imgBg, displayOptions, imageLoadListener);
        } else {
        	imgBg.setImageResource(R.drawable.ic_launcher);
        }
        
        if (!TextUtils.isEmpty(id)) {
        }
        if (!TextUtils.isEmpty(name)) {
        }
        
        return convertView;
    }
}
