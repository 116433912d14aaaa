/*
 * Hosts the store screen in a fragment that receives the launching intent's extras, and on destroy
 * logs a Back event whose category depends on the tab the store was opened for. The fragment is
 * created only on first launch; after recreation storeFragment stays null and no event is logged.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.obrara.kiwicam.activity.StoreFragment;

public class StoreMainActivity extends Activity
{
	private StoreFragment storeFragment;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_store_main );

		if( savedInstanceState == null )
		{
			storeFragment = new StoreFragment( );
			storeFragment.setArguments( getIntent( ).getExtras( ) );
			getFragmentManager( ).beginTransaction( ).add( R.id.container, storeFragment ).commit( );
		}
	}

	@Override
	protected void onDestroy()
	{
		// Tabs other than the three checked values log nothing.
		if (storeFragment!=null)
		{
			if ("GO_TO_DIRECT_TAB_FILTER".equals(storeFragment.directTab))
			{
				KiwiCameraApplication application = (KiwiCameraApplication) getApplication( );
				application.getTracker().send(
						new HitBuilders.EventBuilder().setCategory("Edit_Filter")
						.setAction("Store").setLabel("Back").build( ) );
				
			}else if ("GO_TO_DIRECT_TAB_STICKER".equals(storeFragment.directTab))
			{
				KiwiCameraApplication application = (KiwiCameraApplication) getApplication( );
				application.getTracker().send(
						new HitBuilders.EventBuilder().setCategory("Edit_Sticker")
						.setAction("Store").setLabel("Back").build( ) );
				
			}else if ("GO_TO_DIRECT_TAB_FRAME".equals(storeFragment.directTab))
			{
				KiwiCameraApplication application = (KiwiCameraApplication) getApplication( );
				application.getTracker().send(
						new HitBuilders.EventBuilder().setCategory("Collage_Style")
						.setAction("Store").setLabel("Back").build( ) );
			
			}
		}
		super.onDestroy();
	}
}
