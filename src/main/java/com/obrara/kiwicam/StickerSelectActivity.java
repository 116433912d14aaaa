/*
 * Shows the held bitmap under a sticker layer, lets the user pick a sticker pack from a row of
 * thumbnails and, on confirm, draws the placed stickers onto that bitmap. The activity only hosts
 * StickerEditFragment, tagged so the back key can first close an open sticker list. Taps on pack
 * thumbnails reach onClick, which marks the thumbnail selected and starts a PackLoadTask. Its
 * onPostExecute fills the list with resource or downloaded stickers and shows it. The shared
 * BitmapHolder singleton is both the input and the output, and success is reported as RESULT_OK.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrara.imageframework.sticker.StickerView;
import com.obrara.imageframework.sticker.StickerView.OnStickerStatusChangedListener;
import com.obrara.imageframework.view.ZoomAndCropImageView;
import com.obrara.kiwicam.activity.CollageStyleFragment;
import com.obrara.kiwicam.activity.StickerPanel;
import com.obrara.kiwicam.adapter.FileStickerAdapter;
import com.obrara.kiwicam.adapter.ItemSelectListener;
import com.obrara.kiwicam.adapter.ResourceStickerAdapter;
import com.obrara.kiwicam.collage.BitmapHolder;
import com.obrara.kiwicam.view.CustomTypefaceButton;
import com.obrara.kiwicam.view.CustomTypefaceTextView;

import java.io.File;
import java.util.ArrayList;

public class StickerSelectActivity extends Activity
{	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_sticker_select );
		// Without a held bitmap there is nothing to draw on, so the activity closes before adding
		// a fragment or logging a screen view.
		if(BitmapHolder.getInstance().getBitmap()==null)
			finish(); // no image to edit
		else
		{
			// On recreation the fragment manager restores the fragment itself, so adding it again
			// would put a second copy in the container.
			if( savedInstanceState == null )
			{
				Fragment fragment = new StickerEditFragment();
				fragment.setArguments( getIntent( ).getExtras( ) );
				// The tag must match the one onBackPressed looks up.
				getFragmentManager().beginTransaction().add( R.id.container, fragment, "StickerEditFragment" ).commit( );
			}

			// Google Analytics Logging
			KiwiCameraApplication application = (KiwiCameraApplication) getApplication();
			Tracker t = application.getTracker();
			t.setScreenName("Edit_Sticker Screen");
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	public void onBackPressed()
	{
		boolean handled = false;
		Fragment frag = getFragmentManager().findFragmentByTag( "StickerEditFragment" );
		if( frag != null )
		{
			// The fragment consumes the back key only while its sticker list is visible; otherwise
			// the activity closes as usual.
			handled = ((StickerEditFragment) frag).dismissPanel();
		}

		if( !handled )
			super.onBackPressed();
	}
	
	/**
	 * Owns the editing screen: header buttons, the pack thumbnail row, the sticker list and the
	 * StickerView overlay on a disabled crop view. Views are told apart by string tags, and a
	 * single onClick dispatches on the tag.
	 */
	public static class StickerEditFragment extends Fragment implements OnClickListener, OnTouchListener, OnStickerStatusChangedListener
	{

		public static final String StickerEditFragment = "StickerEditFragment";

		private ZoomAndCropImageView cropView;
		private StickerView stickerView;

		private static final int ON_KIWI_PKG_PREF_RESULT = 333;
		private static final int ON_STORE_ACTIVITY_RESULT = 444;
		/**
		 * Tag prefix that marks thumbnails for downloaded packs; onClick tests it and applyResult
		 * strips it before the folder name is used.
		 */
		private String downloadPrefix = "Downloaded_";
		private ResourceStickerAdapter stickerAdapter = null;
		private FileStickerAdapter packAdapter = null;
		private ListView styleList = null;
		private LinearLayout packContainer = null;
		/**
		 * Stroke backgrounds of the thumbnails that can show a selection; clearSelection walks
		 * this list, so any thumbnail added later must be added here too.
		 */
		private ArrayList<LinearLayout> packLayouts = new ArrayList<LinearLayout>();
		private ItemSelectListener stickerListener = new StickerAddCallback( this );
		StickerPanel editor;
		
		/**
		 * Guards onResume so that only one delayed message is pending; it is reset when the store
		 * returns.
		 */
		private boolean resumeScheduled = false;
		private Handler handler = new StickerSelectHandler( this ); 
		/**
		 * Folder names of downloaded packs already added to the row; a copy goes to the package
		 * picker so that it does not offer them again.
		 */
		private ArrayList<String> excludedPackages = new ArrayList<String>();
		
		View headerLayout;
		ImageButton leftButton;
		ImageButton rightButton;
		ImageView iconImage;
		CustomTypefaceTextView titleText;
		public boolean dismissPanel( )
		{
			boolean handled = false;
			// Returns true only when a visible list was hidden, which tells the activity to keep
			// the screen open.
			if( styleList.getVisibility( ) == View.VISIBLE )
			{
				hideStyleList( );
				handled  =true;
			}
			return handled;
		}

		@Override
		public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
		{
			 View root = inflater.inflate( R.layout.fragment_sticker_select, container, false );
			 
			// setup header
			headerLayout = root.findViewById( R.id.header_layout );
			leftButton = (ImageButton) headerLayout.findViewById( R.id.left_button );
			rightButton = (ImageButton) headerLayout.findViewById( R.id.right_button );
			iconImage = (ImageView) headerLayout.findViewById( R.id.icon_image );
			titleText = (CustomTypefaceTextView) headerLayout.findViewById( R.id.title_text );
			
			leftButton.setBackgroundResource( R.drawable.btn_x );
			rightButton.setBackgroundResource( R.drawable.btn_check );
			iconImage.setVisibility( View.GONE );
			titleText.setText( R.string.edit_sticker );
			
			rightButton.setOnClickListener( this );
			leftButton.setOnClickListener( this );
			// The header buttons share onClick with the thumbnails and are told apart by these
			// tags.
			leftButton.setTag( "exit" );
			rightButton.setTag( "confirm" );
			
			styleList = (ListView) root.findViewById( R.id.styleContentFrame );
			styleList.setClickable( false );
			styleList.setFocusable( false );
			styleList.setSelector( R.drawable.empty_selector );
			// INVISIBLE rather than GONE keeps the list's space reserved in the layout while it is
			// hidden.
			styleList.setVisibility( View.INVISIBLE );
			
			packContainer = (LinearLayout) root.findViewById( R.id.llo_pack_items );
			// Drops any children the layout declares, so the row holds only the thumbnails added
			// next.
			packContainer.removeAllViews( );
			addPackThumbs( inflater );
			
			setupViews( root );

		    return root;
		}
		
		private void setupViews( View root )
		{
			cropView = (ZoomAndCropImageView) root.findViewById( R.id.crop_image_view );
			cropView.setImageRatio( 0 );
			cropView.setEnabled( false );
			
			// This is the same bitmap that confirm later draws the stickers onto.
			cropView.setImageBitmap( BitmapHolder.getInstance().getBitmap());
			
			stickerView = (StickerView) root.findViewById( R.id.sticker_view );
			stickerView.setStickerStatusChangedListener(this);
			stickerView.setCloseButtonLocation( 0 );
			stickerView.setScaleButtonLocation( 3 );
			stickerView.setEditButtonLocation( 2 );
			stickerView.setStickerBorder( Color.WHITE, 5f );
			stickerView.setTextStickerLimitLength(50);
			stickerView.setTextStickerBorder(Color.WHITE, 5f);
			// Stickers can be scaled between 0.2 and 5 times their size; new ones start at 0.65.
			stickerView.setStickerScaleRange(0.2f, 5f);
			stickerView.setStickerDefaultScale( 0.65f );
			editor = new StickerPanel();
			editor.init(getActivity(),root);
		}
		/**
		 * The listener interface requires these status callbacks; the screen takes no action on
		 * them.
		 */
		@Override
		public void onStickerStatusChanged(boolean isEdited, int type) {
		}

		@Override
		public void onStickerCleared() {
		}

		@Override
		public void onStickerSelected(int type) {
		}
		@Override
		public void onStickerRemoved(int type) {
		}
		public ItemSelectListener getStickerListener()
		{
			return stickerListener;
		}

		/**
		 * Builds the fixed row: six built-in packs tagged PACK1 to PACK6 and a final store button
		 * tagged more. Only the six pack thumbnails get touch feedback and go into packLayouts, so
		 * the store button is clickable but is never shown as selected.
		 */
		private void addPackThumbs( LayoutInflater inflater )
		{
			packLayouts.clear( );

			// Inflating with a null parent gives a detached view, which addView attaches at the
			// end of the method.
			View v = inflater.inflate( R.layout.sticker_pack_thumb_item, null );
			LinearLayout ll = (LinearLayout) v.findViewById( R.id.llo_stroke_bg );
			CustomTypefaceButton imageView = (CustomTypefaceButton) v.findViewById( R.id.imagePackIcon );
			imageView.setBackgroundResource( R.drawable.flower_thumbnail );
			imageView.setText("" );
			imageView.setTag( "PACK1" );

			packLayouts.add( ll );
			
			View v1 = inflater.inflate( R.layout.sticker_pack_thumb_item, null );
			LinearLayout ll1 = (LinearLayout) v1.findViewById( R.id.llo_stroke_bg );
			CustomTypefaceButton imageView1 = (CustomTypefaceButton) v1.findViewById( R.id.imagePackIcon );
			imageView1.setBackgroundResource( R.drawable.foliage_thumbnail );
			imageView1.setText("");
			imageView1.setTag( "PACK2" );

			packLayouts.add(ll1);
			
			View v2 = inflater.inflate( R.layout.sticker_pack_thumb_item, null );
			LinearLayout ll2 = (LinearLayout) v2.findViewById( R.id.llo_stroke_bg );
			CustomTypefaceButton imageView2 = (CustomTypefaceButton) v2.findViewById( R.id.imagePackIcon);
			imageView2.setBackgroundResource( R.drawable.mustache_thumbnail );
			imageView2.setText("");
			imageView2.setTag( "PACK3" );

			packLayouts.add(ll2);
			
			View v3 = inflater.inflate( R.layout.sticker_pack_thumb_item, null );
			LinearLayout ll3 = (LinearLayout) v3.findViewById( R.id.llo_stroke_bg );
			CustomTypefaceButton imageView3 = (CustomTypefaceButton) v3.findViewById( R.id.imagePackIcon);
			imageView3.setBackgroundResource( R.drawable.pattern_alphabet_thumbnail );
			imageView3.setText("");
			imageView3.setTag( "PACK4" );

			packLayouts.add(ll3);
			
			View v4 = inflater.inflate( R.layout.sticker_pack_thumb_item, null );
			LinearLayout ll4 = (LinearLayout) v4.findViewById( R.id.llo_stroke_bg );
			CustomTypefaceButton imageView4 = (CustomTypefaceButton) v4.findViewById( R.id.imagePackIcon);
			imageView4.setBackgroundResource( R.drawable.ribbon_heart_thumbnail );
			imageView4.setText("");
			imageView4.setTag( "PACK5" );

			packLayouts.add(ll4);
			
			View v5 = inflater.inflate( R.layout.sticker_pack_thumb_item, null );
			LinearLayout ll5 = (LinearLayout) v5.findViewById( R.id.llo_stroke_bg );
			CustomTypefaceButton imageView5 = (CustomTypefaceButton) v5.findViewById( R.id.imagePackIcon);
			imageView5.setBackgroundResource( R.drawable.weather_thumbnail );
			imageView5.setText("");
			imageView5.setTag( "PACK6" );

			packLayouts.add(ll5);

			
			View v6 = inflater.inflate( R.layout.sticker_pack_thumb_item, null );
			CustomTypefaceButton imageView6 = (CustomTypefaceButton) v6.findViewById( R.id.imagePackIcon);
			imageView6.setBackgroundResource( R.drawable.btn_edit_sticker_store );
			imageView6.setText("");
			imageView6.setTag( "more" );


			imageView.setOnTouchListener( this );
			imageView1.setOnTouchListener( this );
			imageView2.setOnTouchListener( this );
			imageView3.setOnTouchListener( this );
			imageView4.setOnTouchListener( this );
			imageView5.setOnTouchListener( this );
			
			imageView.setOnClickListener( this );
			imageView1.setOnClickListener( this );
			imageView2.setOnClickListener( this );
			imageView3.setOnClickListener( this );
			imageView4.setOnClickListener( this );
			imageView5.setOnClickListener( this );
			imageView6.setOnClickListener( this );
			
			packContainer.addView( v );
			packContainer.addView( v1 );
			packContainer.addView( v2 );
			packContainer.addView( v3 );
			packContainer.addView( v4 );
			packContainer.addView( v5 );
			packContainer.addView( v6 );
		}

		@Override
		public void onClick( View v )
		{
			// Views without a tag are ignored.
			String tag = (String) v.getTag( );
			if( TextUtils.isEmpty( tag ) )
				return;

			// Taps on packs, built-in or downloaded, are logged as analytics events with the tag
			// as the action.
			if( tag.startsWith("PACK") || tag.startsWith(downloadPrefix) )
			{
				KiwiCameraApplication application = (KiwiCameraApplication) getActivity().getApplication( );
				application.getTracker().send(
						new HitBuilders.EventBuilder().setCategory("Edit_Sticker")
						.setAction(tag).build());
			}
			
			if( tag.compareTo( "PACK1" ) == 0 )
			{
				// A second tap on the pack whose list is already open closes the list; any other
				// tap selects this pack and loads it. Example: a tap on PACK1 opens category 1, a
				// second tap on PACK1 hides it, and a tap on PACK2 instead switches to category 2.
				if( styleList.getVisibility( ) == View.VISIBLE && v.isSelected( ) )
				{
					hideStyleList( );
				}
				else
				{
					v.setAlpha( 1.0f );
					// Selection is cleared before the new one is set, so only one thumbnail and
					// its background look selected.
					clearSelection( );
					((LinearLayout) v.getParent( )).setSelected( true );
					v.setSelected( true );
					// The pack id is the category number that applyResult parses with
					// Integer.valueOf.
					loadPack( "1" );
				}
			}
			else if( tag.compareTo( "PACK2" ) == 0 )
			{
				if( styleList.getVisibility( ) == View.VISIBLE && v.isSelected( ) )
				{
					hideStyleList( );
				}
				else
				{
					v.setAlpha( 1.0f );
					clearSelection( );
					((LinearLayout) v.getParent( )).setSelected( true );
					v.setSelected( true );
					loadPack( "2" );
				}
			}
			else if( tag.compareTo( "PACK3" ) == 0 )
			{
				if( styleList.getVisibility( ) == View.VISIBLE && v.isSelected( ) )
				{
					hideStyleList( );
				}
				else
				{
					v.setAlpha( 1.0f );
					clearSelection( );
					((LinearLayout) v.getParent( )).setSelected( true );
					v.setSelected( true );
					loadPack( "3" );
				}
			}
			else if( tag.compareTo( "PACK4" ) == 0 )
			{
				if( styleList.getVisibility( ) == View.VISIBLE && v.isSelected( ) )
				{
					hideStyleList( );
				}
				else
				{
					v.setAlpha( 1.0f );
					clearSelection( );
					((LinearLayout) v.getParent( )).setSelected( true );
					v.setSelected( true );
					loadPack( "4" );
				}
			}
			else if( tag.compareTo( "PACK5" ) == 0 )
			{
				if( styleList.getVisibility( ) == View.VISIBLE && v.isSelected( ) )
				{
					hideStyleList( );
				}
				else
				{
					v.setAlpha( 1.0f );
					clearSelection( );
					((LinearLayout) v.getParent( )).setSelected( true );
					v.setSelected( true );
					loadPack( "5" );
				}
			}
			else if( tag.compareTo( "PACK6" ) == 0 )
			{
				if( styleList.getVisibility( ) == View.VISIBLE && v.isSelected( ) )
				{
					hideStyleList( );
				}
				else
				{
					v.setAlpha( 1.0f );
					clearSelection( );
					((LinearLayout) v.getParent( )).setSelected( true );
					v.setSelected( true );
					loadPack( "6" );
				}
			}
			else if( tag.startsWith(downloadPrefix) )
			{
				tag.replaceFirst( downloadPrefix, "" );
				
				// Downloaded packs follow the same open-or-close toggle as the built-in ones.
				if( styleList.getVisibility( ) == View.VISIBLE && v.isSelected( ) )
				{
					hideStyleList( );
				}
				else
				{
					v.setAlpha( 1.0f );
					clearSelection( );
					((LinearLayout) v.getParent( )).setSelected( true );
					v.setSelected( true );
					// the prefixed tag is passed on; the task strips the prefix itself
					loadPack( tag );
				}
			}
			else if( tag.compareTo( "more" ) == 0 )
			{
				// The list is closed before going to the store; when the store returns, its result
				// only re-arms the resume message.
				if( styleList.getVisibility( ) == View.VISIBLE )
				{
					hideStyleList( );
				}
				Bundle bundle = new Bundle();
				// This extra tells the store which tab to open; StoreMainActivity checks the same
				// value when it logs leaving.
				bundle.putString("GO_TO_DIRECT_TAB", "GO_TO_DIRECT_TAB_STICKER");
				Intent intent = new Intent(getActivity(),StoreMainActivity.class);
				intent.putExtras(bundle);
				startActivityForResult( intent, ON_STORE_ACTIVITY_RESULT );
			}
			else if( tag.compareTo( "exit" ) == 0 )
			{
				getActivity( ).finish( );
			}
			else if( tag.compareTo( "confirm" ) == 0 )
			{
				// Confirm draws the stickers into the held bitmap itself, so the caller reads the
				// result from BitmapHolder rather than from an intent.
				Bitmap mExportBm = BitmapHolder.getInstance().getBitmap();
				Canvas mCanvas = new Canvas(mExportBm);
				mCanvas.save();
				// View coordinates are scaled to bitmap pixels. For example, a 2000x1500 bitmap
				// under a 1000x750 view gives sx = sy = 2, so a sticker at (100, 50) lands at
				// (200, 100).
				float sx = (float) mExportBm.getWidth() / stickerView.getWidth();
				float sy = (float) mExportBm.getHeight() / stickerView.getHeight();
				mCanvas.scale(sx, sy);
				stickerView.drawStickers(mCanvas, true);
				mCanvas.restore();
				BitmapHolder.getInstance().setBitmap(mExportBm);
				getActivity( ).setResult( Activity.RESULT_OK );
				getActivity( ).finish( );
			}

		}

		/**
		 * Sends the pack id through PackLoadTask so that the adapter and list are set up in
		 * onPostExecute on the UI thread.
		 */
		private void loadPack( String packId )
		{
			new PackLoadTask( ).execute( new String[]{ packId } );
		}

		/**
		 * A raw AsyncTask: doInBackground only joins its string parameters, and the real work
		 * happens in applyResult on the UI thread.
		 */
		class PackLoadTask extends AsyncTask
		{
			final StickerEditFragment editFragment = StickerEditFragment.this;
			ArrayList<CollageStyleFragment.CollageGroupInfo> items = new ArrayList<CollageStyleFragment.CollageGroupInfo>( );

			private PackLoadTask( )
			{
			}

			@Override
			protected Object doInBackground( Object[] params )
			{
				// loadPack always passes a one-element array, so the joined string is just the
				// pack id.
				return concatStrings( (String[]) params );
			}

			@Override
			protected void onPostExecute( Object result )
			{
				applyResult( (String) result );
			}

			@Override
			protected void onPreExecute( )
			{
				super.onPreExecute( );
			}

			/**
			 * Joins all parameters in order; null params or an empty array give an empty string.
			 */
			protected String concatStrings( String... params )
			{
				String result = "";

				if( params != null )
				{
					for( String param : params )
					{
						result += param;
					}
				}

				return result;
			}

			protected void applyResult( String result )
			{
				// An empty result leaves the list as it was.
				if( !TextUtils.isEmpty( result ) )
				{
					// A prefixed result names a downloaded folder; anything else must be a numeric
					// category, since Integer.valueOf throws on any other text.
					boolean isDownloaded = result.startsWith( downloadPrefix );
					if( !isDownloaded )
					{
						int catId = Integer.valueOf(result);
						stickerAdapter = new ResourceStickerAdapter( getActivity(), LayoutInflater.from( getActivity() ) );
						stickerAdapter.selectCategory( catId );
						stickerAdapter.setClickListener(new StickerTagClickListener( this ));
						styleList.setAdapter(stickerAdapter);
					}
					else
					{
						result = result.replaceFirst( downloadPrefix, "" );
						packAdapter = new FileStickerAdapter(getActivity(), LayoutInflater.from( getActivity() ));
						// Downloaded packs are folders under the app's external downloads
						// directory, the same root that onActivityResult lists when it adds their
						// thumbnails.
						File rootDir = getActivity().getExternalFilesDir( Environment.DIRECTORY_DOWNLOADS );
						packAdapter.loadStickers(rootDir,result);
						packAdapter.setClickListener(new StickerNameClickListener( this ));
						styleList.setAdapter(packAdapter);
					}
					// The list is shown for either adapter; dismissPanel and the toggle in onClick
					// both test this visibility.
					styleList.setVisibility( View.VISIBLE );
				}
			}
		}

		@Override
		public boolean onTouch( View v, MotionEvent event )
		{
			// Gives press feedback by dimming the thumbnail to 0.7 on down and restoring full
			// alpha when the gesture ends or leaves.
			int et = event.getAction( );
			if( et == MotionEvent.ACTION_DOWN )
			{
				v.setAlpha( 0.7f );
			}
			else if( et == MotionEvent.ACTION_CANCEL || et == MotionEvent.ACTION_OUTSIDE || et == MotionEvent.ACTION_HOVER_EXIT
					|| et == MotionEvent.ACTION_UP )
			{
				v.setAlpha( 1.0f );
			}

			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}

		@Override
		public void onDestroy( )
		{
			super.onDestroy( );
		}

		@Override
		public void onResume( )
		{
			// Only the first resume after creation, or the first after returning from the store,
			// posts a message to handler 500 ms later; other resumes post nothing.
			if( !resumeScheduled )
			{
				resumeScheduled = true;
				
				Message msg = handler.obtainMessage( );
				msg.setData( new Bundle( ) );
				handler.sendMessageDelayed( msg, 500L );
			}
			super.onResume( );
		}

		final void hideStyleList( )
		{
			styleList.setVisibility( View.INVISIBLE );
			clearSelection( );
		}

		/**
		 * Clears the selected state on each stroke background, on its direct children and, one
		 * level down, on children of nested LinearLayouts, so views nested up to two levels deep
		 * lose it too.
		 */
		private void clearSelection( )
		{
			if( packLayouts != null )
			{
				for( int i = 0; i < packLayouts.size( ); i++ )
				{
					packLayouts.get( i ).setSelected( false );
					int childCount = packLayouts.get( i ).getChildCount( );
					for( int j = 0; j < childCount; j++ )
					{
						View child = packLayouts.get( i ).getChildAt( j );
						if( child instanceof LinearLayout )
						{
							for(int k=0;k<((LinearLayout)child).getChildCount();k++ )
							{
								((LinearLayout)child).getChildAt( k ).setSelected( false );
							}
						}
						else
						{
							child.setSelected( false );
						}
					}
				}
			}
		}

		/**
		 * Opens the package picker for sticker packs and passes a copy of excludedPackages so that
		 * packs already in the row are left out; the answer arrives in onActivityResult under
		 * ON_KIWI_PKG_PREF_RESULT.
		 */
		final void openPackPicker( )
		{
			// Skipped when the fragment is detached, since the intent needs a context.
			if( getActivity( ) != null )
			{
				Intent intent = new Intent( getActivity( ), KiwiPkgPrefActivity.class );
				intent.putExtra( "req", "GET_PACKAGE" );
				intent.putExtra( "package", "sticker" );

				ArrayList<String> excludes = new ArrayList<String>( );
				excludes.clear( );
				for( int i = 0; i < excludedPackages.size( ); i++ )
				{
					excludes.add( excludedPackages.get( i ) );
				}

				intent.putExtra( "package_except", excludes );

				startActivityForResult( intent, ON_KIWI_PKG_PREF_RESULT );
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			super.onActivityResult( requestCode, resultCode, data );

			switch( requestCode )
			{
				case ON_KIWI_PKG_PREF_RESULT :
				{
					Activity parent = getActivity( );

					if( resultCode == Activity.RESULT_OK && data != null )
					{
						String req = data.getStringExtra( "req" );
						String pkg = data.getStringExtra( "package" );
						// Each entry is a folder name under the external downloads directory.
						ArrayList<String> pkgList = (ArrayList<String>) data.getSerializableExtra( "package_list" );
						String externalDir = null;
						File rootDir = null;
						rootDir = getActivity().getExternalFilesDir( Environment.DIRECTORY_DOWNLOADS );
						externalDir = rootDir.getAbsolutePath( );
						for( int i = 0; i < pkgList.size( ); i++ )
						{
							String val = pkgList.get( i );
							View v1 = getActivity().getLayoutInflater( ).inflate( R.layout.sticker_pack_thumb_item, null );
							LinearLayout ll = (LinearLayout) v1.findViewById( R.id.llo_stroke_bg );
							CustomTypefaceButton imageView = (CustomTypefaceButton) v1.findViewById( R.id.imagePackIcon );

							// find thumbnail in given dir
							File targetFile = new File( externalDir + File.separator + val );
							// list() returns null when the path is not a readable directory; the
							// loop then stops, so any later packages are not added.
							String[] files = targetFile.list( );

							if( files == null )
								break;

							String thumbPath = "";
							// Only a file named exactly thumbnail.png is used; a pack without one
							// shows the launcher icon.
							for( int m = 0; m < files.length; m++ )
							{
								String tmp = (String) files[m];
								if( tmp.compareTo( "thumbnail.png" ) == 0 )
								{
									thumbPath = targetFile.getAbsolutePath( ) + File.separator + tmp;
									break;
								}
							}

							if( !TextUtils.isEmpty( thumbPath ) )
							{
								Bitmap retImg = BitmapFactory.decodeFile( thumbPath );
								BitmapDrawable bd = new BitmapDrawable( getResources( ), retImg );

								imageView.setBackground( bd );
							}
							else
							{
								imageView.setBackgroundResource( R.drawable.ic_launcher );
							}

							// The prefixed tag sends taps on this thumbnail to the downloaded
							// branch of onClick; for example, a folder named hearts gets the tag
							// Downloaded_hearts.
							String tag = downloadPrefix + val;
							imageView.setText("");
							imageView.setTag( tag );

							packLayouts.add( ll );
							imageView.setOnTouchListener( this );
							imageView.setOnClickListener( this );
							// Index 0 puts each new pack at the front of the row, before the
							// built-in packs, so the last entry in pkgList ends up first.
							packContainer.addView( v1, 0 );
							// Recorded so that a later picker call excludes this package.
							excludedPackages.add( val );
						}
					}
				}
				break;
				case ON_STORE_ACTIVITY_RESULT:
					// Returning from the store lets the next onResume schedule the delayed message
					// again.
					resumeScheduled = false;
					break;
			}
		}
	}
}
