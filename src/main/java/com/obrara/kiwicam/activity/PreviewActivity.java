/*
 * Shows the photos from the MediaStore bucket named 'KiwiCamera' in an endlessly wrapping pager,
 * with header buttons to close, to open EditActivity on the photo shown, and to raise a delete
 * confirmation overlay. Every onResume starts a LoadImagesTask. The task's background step queries
 * the buckets and then each bucket's photos, newest first. Its result replaces items, the list
 * handed to the preview adapter, and then sets up the pager. Only the first bucket feeds the
 * "index/total" title and the edit target, and a reload uses the old title to decide where the
 * pager lands.
 */
package com.obrara.kiwicam.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obrara.kiwicam.R;
import com.obrara.kiwicam.preview.PreviewPagerAdapter;
import com.obrara.kiwicam.infiniteviewpager.InfinitePagerAdapter;
import com.obrara.kiwicam.Logger;
import com.obrara.kiwicam.media.MediaStoreQuery;
import com.obrara.kiwicam.view.CustomTypefaceButton;
import com.obrara.kiwicam.view.CustomTypefaceTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = PreviewActivity.class.getSimpleName();
	/**
	 * Bucket columns read by the outer query; the bucket id feeds the per-bucket photo query.
	 */
	private static final String[] BUCKET_PROJECTION = new String[]{Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME};
	/**
	 * Turns a DATE_TAKEN value into a day string, e.g. "2015-03-07", in the device's default
	 * locale.
	 */
	private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	
	/**
	 * Columns read for each photo row: id, file path, date taken, title and orientation.
	 */
	public static final String[] ORIGINAL_IMAGE_PROJECTION = new String[]{Media._ID,
		Media.DATA,
		Media.DATE_TAKEN,
		Media.TITLE,
		Media.ORIENTATION};
	
	/**
	 * Chooses what PhotoItem.date holds: the photo's title, or its formatted date taken.
	 */
	private static enum SortType {
		SORT_TYPE_BY_TIME,
		SORT_TYPE_BY_NAME
	}
	/**
	 * With the default, PhotoItem.date holds the yyyy-MM-dd date.
	 */
	private SortType mSortType = SortType.SORT_TYPE_BY_TIME;
	
	/**
	 * One photo row; orientation is kept as the column's string and path comes from the DATA
	 * column.
	 */
	public static class PhotoItem implements Cloneable {
		public int id;
		public String date;
		public String orientation;
		public String path;
		
		public PhotoItem(){}
		public PhotoItem(int id, String date, String orientation, String path)
		{
			this.id = id;
			this.date = date;
			this.orientation = orientation;
			this.path = path;
		}
	}
	
	/**
	 * Photos of one MediaStore bucket; name carries the photo count, e.g. "KiwiCamera (12)".
	 */
	public static class Bucket {
		public ArrayList<PhotoItem> photos;
		public String name;
	}
	
	/**
	 * Async task to load images
	 */
	class LoadImagesTask extends AsyncTask<String, Void, Void>
	{
		/**
		 * Filled on the background thread and copied into items only in applyResult on the UI
		 * thread.
		 */
		ArrayList<Bucket> loadedBuckets = new ArrayList<Bucket>();
		/**
		 * False on the first load, true on later loads; true makes applyResult keep the position
		 * read from the old title.
		 */
		boolean refresh = false;
		
		public LoadImagesTask(boolean refresh)
		{
			this.refresh = refresh;
		}
		@Override
		protected Void doInBackground(String... params) {
			Cursor beforeCursor = null;
			try {
				// Exceptions from this outer query are not caught here; only the finally below
				// closes the cursor.
				beforeCursor = MediaStoreQuery.query(getApplicationContext(), BUCKET_PROJECTION, Media.BUCKET_DISPLAY_NAME+"= 'KiwiCamera'", Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME + " ASC");
				// The do/while(false) gives the break below a way to skip straight to the finally
				// when there is no cursor or no row.
				do {
					if(beforeCursor == null || !beforeCursor.moveToFirst() || beforeCursor.getCount() <= 0) {
						break;
					}				
					do {
						// bucket id & display name
						String bucketId = beforeCursor.getString(beforeCursor.getColumnIndex(Media.BUCKET_ID));
						String bucketName = beforeCursor.getString(beforeCursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
						Log.d("KNE", "bucketId = "+bucketId + "......." + "bucketName = "+bucketName);
						
						// photo info - order by date order
						String order = "";
						// params[0] is the photo sort column; DATE_TAKEN sorts newest first and
						// any other column sorts ascending.
						if(params[0].equals(Media.DATE_TAKEN)) {
							order = " DESC";
						} else {
							order = " ASC";
						}
						Cursor cursor = null;
						try {
							cursor = MediaStoreQuery.query(getApplicationContext(), ORIGINAL_IMAGE_PROJECTION, Media.BUCKET_ID+" = "+bucketId,null, params[0] + order);
							if(null != cursor) {
								// Inside the do/while, continue goes to beforeCursor.moveToNext()
								// after the finally closes this cursor, so a bucket with no photos
								// is never added.
								if(!cursor.moveToFirst()) {
									continue;	
								}
								Bucket bucket = new Bucket();
								loadedBuckets.add(bucket);								
								// The count is taken from this cursor, e.g. 3 rows gives
								// "KiwiCamera (3)".
								bucket.name = bucketName + " (" + cursor.getCount() + ")";
								bucket.photos = new ArrayList<PhotoItem>();
								do {
									PhotoItem item = new PhotoItem();									
									item.id = cursor.getInt(cursor.getColumnIndex(Media._ID));
									
									if(mSortType == SortType.SORT_TYPE_BY_NAME) {
										item.date = cursor.getString(cursor.getColumnIndex(Media.TITLE));
									} else if(mSortType == SortType.SORT_TYPE_BY_TIME) {
										Date date = new Date(cursor.getLong(cursor.getColumnIndex(Media.DATE_TAKEN)));					
										item.date = sDateFormat.format(date);
									}									
									item.orientation = cursor.getString(cursor.getColumnIndex(Media.ORIENTATION));
									item.path = cursor.getString(cursor.getColumnIndex(Media.DATA));
									bucket.photos.add(item);							
								}while (cursor.moveToNext());																
							}
						}catch (Exception e) {
							Logger.error(TAG, "query gallery failed", e);
						}finally{
							if(cursor != null){
								cursor.close();
							}
						}				
					}while (beforeCursor.moveToNext());					
				}while (false);
			} finally {
				if(beforeCursor != null) {
					beforeCursor.close();
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			applyResult(result);
		}
		
		protected void applyResult(Void result) {
			// The loaded buckets replace items wholesale before the adapter is told.
			items.clear();
			items.addAll(loadedBuckets);			
			adapter.notifyDataSetChanged();
			if(!refresh) {
				if(items.size() > 0) {
					titleText.setText("1"+"/"+items.get(0).photos.size());
					viewPager.setAdapter(pagerAdapter);
				} else {
					// With no photos the screen closes and returns early, so the delete button is
					// never shown.
					finish();
					return;
				}
			} else {
				if(items.size() > 0) {
					// Reads the title written by the earlier load, e.g. "3/10": the 1-based index
					// and the old total.
					String text = titleText.getText().toString();
					// Despite its name, this holds the count after the reload.
					int originalCount = items.get(0).photos.size();
					
					StringTokenizer token = null;
					String index = "";
					String totalCount = "";
					if(!TextUtils.isEmpty(text)) {
						token = new StringTokenizer(text, "/");
						int tokenCount = token.countTokens();
						if(tokenCount == 2) {
							index = token.nextToken();
							totalCount = token.nextToken();
						}
					}
					
					if(!TextUtils.isEmpty(index) && !TextUtils.isEmpty(totalCount)) {
						int indexNumber = 1;
						// If index fails to parse, both keep these defaults; if only total fails,
						// the index is kept. A total of -1 is below any count, so the pager then
						// resets to the first photo.
						int totalNumber = -1;
						try {
							indexNumber = Integer.valueOf(index);
							totalNumber = Integer.valueOf(totalCount);
						} catch(NumberFormatException e) {
							e.printStackTrace();
						}
						
						// An index beyond the new count falls back to 1, e.g. "10/10" reloaded
						// with 9 photos shows "1/9" at position 0.
						if(indexNumber > items.get(0).photos.size() || indexNumber < 1) {
							indexNumber = 1;
						}
						
						titleText.setText(indexNumber+"/"+items.get(0).photos.size());
						// More photos than before (a new, newest photo) jumps to position 0;
						// fewer, e.g. "3/10" to 9, reattaches at position 2 with title "3/9". An
						// equal count leaves the pager as it is.
						if(totalNumber < originalCount) {
							viewPager.setAdapter(pagerAdapter);
							viewPager.setCurrentItem(0);							
						} else if(totalNumber > originalCount) {
							viewPager.setAdapter(pagerAdapter);
							viewPager.setCurrentItem(indexNumber-1);
						}
					} else {
						viewPager.setAdapter(pagerAdapter);
						viewPager.setCurrentItem(0);
					}
				} else {
					finish();
					return;
				}
				
				// A reload also closes the confirmation overlay.
				dialogLayout.setVisibility(View.GONE);
			}
			
			pagerAdapter.notifyDataSetChanged();
			// Shown only once at least one bucket has loaded; onCreate starts it invisible.
			deleteButton.setVisibility(View.VISIBLE);
		}
	}
	
	ImageButton leftButton;
	ImageButton rightButton;
	View headerLayout;	
	ImageView iconImage;
	CustomTypefaceTextView titleText;
	Button deleteButton;
	ViewPager viewPager;
	PreviewPagerAdapter adapter;
	ArrayList<Bucket> buckets = new ArrayList<Bucket>();
	ArrayList<Bucket> items = new ArrayList<Bucket>();
	PagerAdapter pagerAdapter = null;
	View dialogLayout;
	private CustomTypefaceTextView dialogTextView;
	private CustomTypefaceButton dialogConfirmButton;
	private CustomTypefaceButton dialogCancelButton;
	private ImageView verticalLine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_activity);
		
		headerLayout = findViewById(R.id.header_layout);
		leftButton = (ImageButton)headerLayout.findViewById(R.id.left_button);
		rightButton = (ImageButton)headerLayout.findViewById(R.id.right_button);		
		iconImage = (ImageView)headerLayout.findViewById(R.id.icon_image);
		titleText = (CustomTypefaceTextView)headerLayout.findViewById(R.id.title_text);
		
		deleteButton = (Button) findViewById(R.id.btn_delete);
		
		viewPager = (ViewPager) findViewById(R.id.preview_list);		
		adapter = new PreviewPagerAdapter(this);		
		viewPager.setPageMargin(0);
		viewPager.setOffscreenPageLimit(1);
		adapter.setItems(items);
		// The endless wrapper is attached to the pager only after the first load, in applyResult.
		pagerAdapter = new InfinitePagerAdapter(adapter);
		viewPager.setOnPageChangeListener(new PreviewPageListener(this));
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);		
		deleteButton.setOnClickListener(this);
		
		leftButton.setBackgroundResource(R.drawable.btn_x);
		rightButton.setBackgroundResource(R.drawable.btn_check);	
		deleteButton.setBackgroundResource(R.drawable.btn_icon_trash);
		
		deleteButton.setVisibility(View.INVISIBLE);
		iconImage.setVisibility(View.GONE);		
		// The refresh path parses this text; "0/0" clamps the index to 1 and resets the pager to
		// position 0.
		titleText.setText("0/0");		
		
		dialogLayout = findViewById(R.id.kiwi_common_dialog_layout);		
		dialogConfirmButton = (CustomTypefaceButton) findViewById(R.id.common_dlg_button);
		verticalLine = (ImageView) findViewById(R.id.vertical_line_1);
		dialogCancelButton = (CustomTypefaceButton) findViewById(R.id.common_dlg_button2);		
		
		// Shows the second button and its divider so the overlay offers both confirm and cancel.
		verticalLine.setVisibility(View.VISIBLE);
		dialogCancelButton.setVisibility(View.VISIBLE);
		
		dialogTextView = (CustomTypefaceTextView)findViewById(R.id.common_dlg_text_contents);
		
		// Touches on the overlay backdrop go to their own listener, with the click sound turned
		// off.
		dialogLayout.setOnClickListener(new PreviewEmptyClickListener(this));
		dialogLayout.setSoundEffectsEnabled(false);		
		// Deletion runs only from the overlay's confirm button; the trash button just opens the
		// overlay.
		dialogConfirmButton.setOnClickListener(new PreviewDeleteClickListener(this));
		dialogCancelButton.setOnClickListener(new PreviewHideClickListener(this));
	}
	
	@Override
	public void onBackPressed() {				
		// Back first closes the overlay if it is open, and only then leaves the screen.
		if(dialogLayout.getVisibility() == View.VISIBLE){
			dialogLayout.setVisibility(View.GONE);
			return;
		}			
		super.onBackPressed();
	}
	
	/**
	 * The photo on screen: the endless pager's position taken within the first bucket's photos
	 * (the position itself while there are none).
	 */
	int currentPhotoIndex() {
		int count = adapter.getCount();
		// The wrapper reports pager positions past the real count, so the modulo maps them back,
		// e.g. position 12 with 5 items gives 2.
		return count == 0 ? viewPager.getCurrentItem() : viewPager.getCurrentItem() % count;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.left_button:
			finish();			
			break;		
		case R.id.right_button:
			// Only the first bucket is used, at the pager's position taken within its photos.
			Bucket bucket = items.isEmpty() ? null : items.get(0);
			int currentItem = currentPhotoIndex();
			// Nothing opens until a bucket is loaded and the index is inside its photo list.
			if (bucket == null
					|| bucket.photos == null
					|| bucket.photos.size() <= currentItem)
			{
				break;
			}

			String path = bucket.photos.get(currentItem).path;
			Bundle bundle = new Bundle();
			bundle.putString("ORIGINAL_PICTURE", path);
			// The rotation is always sent as 0; the photo's stored orientation is not passed.
			bundle.putInt("EXTRA_ORIGINAL_PICTURE_ROTATION", 0);

			Intent intent = new Intent(PreviewActivity.this, EditActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;		
		case R.id.btn_delete:
			final String msg = getString(R.string.msg_img_delete_confirm);
			final String ok = getString(R.string.popup_ok);
			final String cancel = getString(R.string.popup_cancel);
			
			dialogTextView.setText(msg);
			dialogConfirmButton.setText(ok);
			dialogCancelButton.setText(cancel);
			
			dialogLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * The first resume loads with refresh off; later resumes, such as returning from EditActivity,
	 * reload with refresh on, so the title position is kept.
	 */
	private boolean firstLoad = true;
	@Override
	protected void onResume() {
		super.onResume();		
		if(firstLoad){
			firstLoad = false;
			new LoadImagesTask(false).execute(new String[] { Media.DATE_TAKEN });
		}else{
			new LoadImagesTask(true).execute(new String[] { Media.DATE_TAKEN });
		}
	}
}
