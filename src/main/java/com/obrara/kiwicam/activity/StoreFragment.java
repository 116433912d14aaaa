/*
 * Store screen with four category tabs that share one list view. Each tab click recolors the tab
 * buttons and sets the header title. It then builds a fresh list controller and adapter for that
 * category and starts its load. The controller calls back through StoreCallback to open detail
 * screens, show or hide the progress dialog and report errors. The first tab comes from the
 * GO_TO_DIRECT_TAB argument, and network errors appear in an in-layout dialog whose button leaves
 * the store.
 */
package com.obrara.kiwicam.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrara.kiwicam.AppSettings;
import com.obrara.kiwicam.BaseFragment;
import com.obrara.kiwicam.FragmentNavigator;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.StoreMainActivity;
import com.obrara.kiwicam.util.ProgressDialogFactory;
import com.obrara.kiwicam.store.FeaturedStoreListListener;
import com.obrara.kiwicam.store.FilterStoreListListener;
import com.obrara.kiwicam.store.StickerListController;
import com.obrara.kiwicam.store.StoreCallback;
import com.obrara.kiwicam.store.StoreItem;
import com.obrara.kiwicam.store.StoreListAdapter;
import com.obrara.kiwicam.store.StoreListListener;
import com.obrara.kiwicam.view.CustomTypefaceButton;
import com.obrara.kiwicam.view.CustomTypefaceTextView;

import java.util.ArrayList;
import java.util.List;

public class StoreFragment extends BaseFragment implements View.OnClickListener, StoreCallback {


    /**
     * Argument key whose value names the tab to open first; the four constants below are the
     * values it accepts.
     */
    public final static String GO_TO_DIRECT_TAB = "GO_TO_DIRECT_TAB"; 
	public final static String GO_TO_DIRECT_TAB_FEATURED = "GO_TO_DIRECT_TAB_FEATURED";
	public final static String GO_TO_DIRECT_TAB_FILTER = "GO_TO_DIRECT_TAB_FILTER";
	public final static String GO_TO_DIRECT_TAB_FRAME = "GO_TO_DIRECT_TAB_FRAME";
	public final static String GO_TO_DIRECT_TAB_STICKER = "GO_TO_DIRECT_TAB_STICKER";
    
    /**
     * The tab requested through the arguments. The open callbacks check it so they send analytics
     * only for the category the store was opened on.
     */
    public String directTab;
	
    private View rootView;
    
    View headerLayout;
	private ListView listView = null;
	private boolean loaded = false;
	private boolean dirty = false;
	
	private static final String TAG = StoreFragment.class.getSimpleName();
	
	private CustomTypefaceButton btnFeatured = null;
	private CustomTypefaceButton btnFilter = null;
	private CustomTypefaceButton btnFrame = null;
	private CustomTypefaceButton btnSticker = null;	
	private TextView centerText = null;
	
	private AnimationDrawable loadingAnimation = null;
	
	/**
	 * At most one progress dialog is shown at a time: showProgress2 replaces it and hideProgress2
	 * dismisses it.
	 */
	private Dialog progressDialog = null;
	
	/* To display error dialog */
    private View dialogLayout;
    private CustomTypefaceButton dialogButton;
    private CustomTypefaceTextView dialogText;
    
    /**
     * Valid only after onCreateView, which assigns dialogLayout.
     */
    public boolean isDialogVisible() {
        return dialogLayout.getVisibility() == View.VISIBLE;
    }
    
    ImageButton leftButton;
    ImageButton rightButton;
    ImageView iconImage;
    CustomTypefaceTextView titleText;
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup group, final Bundle saved) {
        // Inflated without attaching; the container adds the returned view itself.
        rootView = inflater.inflate(R.layout.store_fragment, group, false);
		
        headerLayout = rootView.findViewById(R.id.header_layout);
		
		leftButton = (ImageButton) headerLayout.findViewById(R.id.left_button);
		rightButton = (ImageButton) headerLayout.findViewById(R.id.right_button);
		iconImage = (ImageView) headerLayout.findViewById(R.id.icon_image);
		titleText = (CustomTypefaceTextView) headerLayout.findViewById(R.id.title_text);
		
		leftButton.setOnClickListener(this);
		// Starts as a close icon; onActivityCreated swaps in a drawer icon when the host is
		// MainActivity.
		leftButton.setBackgroundResource(R.drawable.btn_x);
		rightButton.setVisibility(View.GONE);
		iconImage.setVisibility(View.GONE);
		titleText.setText(R.string.store_title);
		
		btnFeatured = (CustomTypefaceButton) rootView.findViewById(R.id.btnFEATURED);
		btnFilter = (CustomTypefaceButton) rootView.findViewById(R.id.btnFILTER);
		btnFrame = (CustomTypefaceButton) rootView.findViewById(R.id.btnFRAME);
		btnSticker = (CustomTypefaceButton) rootView.findViewById(R.id.btnSTICKER);

		centerText = (TextView)rootView.findViewById(R.id.textViewCenter);
		
		btnFeatured.setOnClickListener(this);
		btnFilter.setOnClickListener(this);
		btnFrame.setOnClickListener(this);
		btnSticker.setOnClickListener(this);
		
		listView = (ListView) rootView.findViewById(R.id.listViewStore);
		listView.setDivider(null);
		listView.setSelector(R.drawable.empty_selector);
		
		dialogLayout = rootView.findViewById(R.id.kiwi_common_dialog_layout);
        dialogButton = (CustomTypefaceButton) rootView.findViewById(R.id.common_dlg_button);
        dialogText = (CustomTypefaceTextView) rootView.findViewById(R.id.common_dlg_text_contents);
		
        // Catches taps on the dialog backdrop so they don't reach the list below; only the button
        // closes the store.
        dialogLayout.setOnClickListener(new DialogLayoutClickListener(this));

        dialogLayout.setSoundEffectsEnabled(false);
        dialogButton.setOnClickListener(new DialogButtonClickListener(this));
        
        
        // Assumes the fragment is attached and the application is a KiwiCameraApplication; the
        // screen view is reported each time the view is created.
        KiwiCameraApplication application = (KiwiCameraApplication) getActivity().getApplication();

        com.google.android.gms.analytics.Tracker tracker = application.getTracker();
        
        tracker.setScreenName("Store Screen");
        tracker.send((new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()).build());
        
        return rootView;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// categorySet stays false with no arguments, an empty value or an unknown value, and the
		// featured tab opens. For example, GO_TO_DIRECT_TAB_FRAME opens the frame tab, while any
		// other string falls back to featured.
		boolean categorySet = false;
		if ( getArguments() != null ) {
        	directTab = getArguments().getString(GO_TO_DIRECT_TAB);
            if ( !TextUtils.isEmpty(directTab) ) {
            	categorySet = true;
            	if ( directTab.compareTo(GO_TO_DIRECT_TAB_FEATURED) == 0 ) {
            		//Featured tab
            		onClick(btnFeatured);
            	} else if ( directTab.compareTo(GO_TO_DIRECT_TAB_FILTER) == 0 ) {
            		//Filter tab
            		onClick(btnFilter);
            	} else if ( directTab.compareTo(GO_TO_DIRECT_TAB_FRAME) == 0 ) {
            		//Frame tab
            		onClick(btnFrame);
            	} else if ( directTab.compareTo(GO_TO_DIRECT_TAB_STICKER) == 0 ) {
            		//Sticker tab
            		onClick(btnSticker);
            	} else {
            		categorySet = false;
            	}
            }
        }
		if ( !categorySet ) {
			//Set default tab
			onClick(btnFeatured);
		}
		
		// Replaces the close icon set in onCreateView, because here the left button opens the
		// drawer.
		if(getActivity() instanceof MainActivity) {
			leftButton.setBackgroundResource(R.drawable.btn_drawer_open2);
		}
		
		// Closes the drawer and marks it closed, then installs this fragment's drawer listener in
		// place of any earlier one.
		if ( getActivity() != null && getActivity() instanceof MainActivity ) {
			((MainActivity) getActivity()).updateSettingAndAd(false);
        	((MainActivity)getActivity()).drawerLayout.closeDrawer(Gravity.START);
        	((MainActivity)getActivity()).drawerLayout.setDrawerListener(new StoreDrawerListener(this));
		}
	}
	
	/**
	 * Dismisses any dialog still shown before creating a new one, so repeated calls leave one on
	 * screen. Dimming is cleared so the list behind stays fully visible.
	 */
	private void showProgress2(){
        if(progressDialog != null){
        	progressDialog.dismiss();
        	progressDialog = null;
        }
        
        progressDialog = ProgressDialogFactory.createProgressDialog(getActivity());
        
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        progressDialog.show();
	}
	
	/**
	 * The reference is kept after dismiss, so the next showProgress2 dismisses it again before
	 * replacing it.
	 */
	private void hideProgress2(){
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The drawer is closed on every resume, not only the first.
		FragmentNavigator.closeDrawer(getActivity());
	}

	@Override
	public void onDestroy() {
		// A page still loading leaves its dialog up; it goes with the screen.
		hideProgress2();
		super.onDestroy();
	}
	
	
	/**
	 * Each tab branch follows the same steps: it highlights its button in #18bf99, greys the
	 * others in #a8a9a9, sets the title, attaches a new controller, binds an empty adapter to it
	 * and starts the load.
	 */
	@Override
	public void onClick(View v){
		int id = v.getId();
		Activity activity;
		// Read on every click, so each new controller targets the API server chosen at that
		// moment.
		boolean testServer = AppSettings.getInstance(getActivity()).isTestApiServer();
		// In MainActivity the left button opens the drawer, in StoreMainActivity it closes the
		// screen, and in any other host it acts as back.
		if(id==leftButton.getId()) {
			activity = getActivity();
            if ( activity instanceof MainActivity ) {
            	((MainActivity)getActivity()).drawerLayout.openDrawer(Gravity.START);
            } else if ( activity instanceof StoreMainActivity ) {
            	activity.finish();
            } else {
            	activity.onBackPressed();
            }
		}
        else if (id == btnFeatured.getId()) {
			
			centerText.setText("Featured!");
			centerText.setVisibility(View.INVISIBLE);
			titleText.setText(R.string.store_title_featured);
			btnFeatured.setTextColor(Color.parseColor("#18bf99"));
			btnFilter.setTextColor(Color.parseColor("#a8a9a9"));
			btnFrame.setTextColor(Color.parseColor("#a8a9a9"));
			btnSticker.setTextColor(Color.parseColor("#a8a9a9"));
			
			// A new empty list per tab click drops the previous tab's items along with its
			// adapter.
			List<StoreItem> lists = new ArrayList<StoreItem>();
			lists.clear();
			FeaturedStoreListListener listController = new FeaturedStoreListListener(false, this, listView, testServer);
			// The controller serves as the scroll listener and as the adapter's callback, so the
			// list and its data stay paired until the next tab click replaces both.
			listView.setOnScrollListener(listController);
			ListAdapter adapter = new StoreListAdapter(getActivity(), lists, listController);
			listView.setAdapter(adapter);
			
			// Loading starts only after the adapter is attached to the list.
			listController.reload();
			listView.setVisibility(View.VISIBLE);
			
		} else if (id == btnFilter.getId()) {

			centerText.setText("Filter!");
			centerText.setVisibility(View.INVISIBLE);
			titleText.setText(R.string.store_title_filter);
			
			btnFeatured.setTextColor(Color.parseColor("#a8a9a9"));
			btnFilter.setTextColor(Color.parseColor("#18bf99"));
			btnFrame.setTextColor(Color.parseColor("#a8a9a9"));
			btnSticker.setTextColor(Color.parseColor("#a8a9a9"));
			

			List<StoreItem> lists = new ArrayList<StoreItem>();
			lists.clear();
			FilterStoreListListener listController = new FilterStoreListListener(false, this, listView, testServer);
			listView.setOnScrollListener(listController);
			ListAdapter adapter = new StoreListAdapter(getActivity(), lists, listController);
			listView.setAdapter(adapter);
			
			listController.reload();
			listView.setVisibility(View.VISIBLE);
			
		} else if (id == btnFrame.getId()) {
			
			centerText.setText("Frame!");
			centerText.setVisibility(View.INVISIBLE);
			titleText.setText(R.string.store_title_frame);

			btnFeatured.setTextColor(Color.parseColor("#a8a9a9"));
			btnFilter.setTextColor(Color.parseColor("#a8a9a9"));
			btnFrame.setTextColor(Color.parseColor("#18bf99"));
			btnSticker.setTextColor(Color.parseColor("#a8a9a9"));
			
			List<StoreItem> lists = new ArrayList<StoreItem>();
			lists.clear();
			// The frame tab uses the plain StoreListListener.
			StoreListListener listController = new StoreListListener(false, this, listView, testServer);
			listView.setOnScrollListener(listController);
			ListAdapter adapter = new StoreListAdapter(getActivity(), lists, listController);
			listView.setAdapter(adapter);
			
			listController.reload();
			listView.setVisibility(View.VISIBLE);
			
		} else if (id == btnSticker.getId()) {
			
			centerText.setText("Sticker!");
			centerText.setVisibility(View.INVISIBLE);
			titleText.setText(R.string.store_title_sticker);

			btnFeatured.setTextColor(Color.parseColor("#a8a9a9"));
			btnFilter.setTextColor(Color.parseColor("#a8a9a9"));
			btnFrame.setTextColor(Color.parseColor("#a8a9a9"));
			btnSticker.setTextColor(Color.parseColor("#18bf99"));
			
			List<StoreItem> lists = new ArrayList<StoreItem>();
			lists.clear();
			StickerListController listController = new StickerListController(false, this, listView, testServer);
			listView.setOnScrollListener(listController);
			ListAdapter adapter = new StoreListAdapter(getActivity(), lists, listController);
			listView.setAdapter(adapter);
			
			// The sticker controller starts with refresh rather than reload.
			listController.refresh();
			listView.setVisibility(View.VISIBLE);
			
		}
		
	}
	
	/**
	 * Sticker items open StoreDetailActivity tagged with the sticker category. The analytics event
	 * goes out only when the store was opened directly on the sticker tab. The caller's extras
	 * bundle is changed in place.
	 */
	@Override
	public void openPackage(Bundle extras){
		if(GO_TO_DIRECT_TAB_STICKER.equals(directTab)) {
			KiwiCameraApplication application = (KiwiCameraApplication) getActivity().getApplication();
	        com.google.android.gms.analytics.Tracker tracker = application.getTracker();
	        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Edit_Sticker").setAction("Store").setLabel("Sticker store detail").build());
		}
		
		extras.putString("extra_store_category", GO_TO_DIRECT_TAB_STICKER);
		
		Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
	}
	
	/**
	 * Frame items open the same detail activity tagged with the frame category; the collage event
	 * is sent only when the store opened on the frame tab.
	 */
	@Override
	public void openPreview(Bundle extras){
		if(GO_TO_DIRECT_TAB_FRAME.equals(directTab)) {
			KiwiCameraApplication application = (KiwiCameraApplication) getActivity().getApplication();
	        com.google.android.gms.analytics.Tracker tracker = application.getTracker();
	        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Collage_Style").setAction("Store").setLabel("Collage store detail").build());
		}
		
		extras.putString("extra_store_category", GO_TO_DIRECT_TAB_FRAME);
		Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
	}
	
	/**
	 * Filter items open the detail activity tagged with the filter category; the filter event is
	 * sent only when the store opened on the filter tab.
	 */
	@Override
	public void openDownload(Bundle extras){
		if(GO_TO_DIRECT_TAB_FILTER.equals(directTab)) {
			KiwiCameraApplication application = (KiwiCameraApplication) getActivity().getApplication();
	        com.google.android.gms.analytics.Tracker tracker = application.getTracker();
	        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Edit_Filter").setAction("Store").setLabel("Filter store detail").build());
		}
		
		
		extras.putString("extra_store_category", GO_TO_DIRECT_TAB_FILTER);
		Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
		
		intent.putExtras(extras);
		startActivity(intent);
		
	}
	
	/**
	 * Featured items open the detail activity tagged with the featured category and send no
	 * analytics event.
	 */
	@Override
	public void openDetail(Bundle extras){
		extras.putString("extra_store_category", GO_TO_DIRECT_TAB_FEATURED);
		Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
		
	}
	
	/**
	 * The StoreCallback entry points used by the list controllers forward to the private helpers.
	 */
	@Override
	public void showProgress() {
		showProgress2();
	}
	
	@Override
	public void hideProgress() {
		hideProgress2();
	}
    	
	@Override
	public void showError(com.android.volley.VolleyError error) {
		showError2(error);
	}
	
	/**
	 * When the error message is empty and the response status code is 500, errorMessage is cleared, so
	 * neither the dialog nor the analytics event follows. Every other case, including a null
	 * error, shows the generic failure text.
	 */
	public void showError2(com.android.volley.VolleyError error) {
		// The progress is hidden on every path before the message is decided. An error that
		// arrives after the user left the store has no screen to show on.
		hideProgress();
		if(!isAdded()) {
			return;
		}
		// Default text; only the empty-message 500 case below clears it.
		String errorMessage = getResources().getString(R.string.network_request_fail_title);
		String confirmText = getResources().getString(R.string.text_confirm);
		
		if ( error != null ) {
			String errorStr = error.getMessage();
			
			// The message and status code are only logged. The dialog never shows them, only the
			// generic text.
			if(!TextUtils.isEmpty(errorStr)){
				if(error.networkResponse != null){
					Log.d("Volley", "onErrorResponse error message : "+errorStr+"("+error.networkResponse.statusCode+")");
				}else{
					Log.d("Volley", "onErrorResponse error message : "+errorStr+"(networkResponse is null)");
				}
			}else{
				Log.d("Volley", "onErrorResponse error message is empty");
				if(error.networkResponse != null){
					Log.d("Volley", "networkResponse.statusCode : "+ error.networkResponse.statusCode);
					
					if(error.networkResponse.statusCode == 500){
						errorMessage = "";
					}
				}
			}
		}else{
			Log.d("Volley", "onErrorResponse error is null");
		}
		
		// Showing the dialog is the last step; its button then leaves the store through
		// DialogButtonClickListener.
		if(!TextUtils.isEmpty(errorMessage)) {
			KiwiCameraApplication application = (KiwiCameraApplication) getActivity().getApplication();
	        com.google.android.gms.analytics.Tracker tracker = application.getTracker();
	        tracker.send((new com.google.android.gms.analytics.HitBuilders.EventBuilder()).setCategory("Error").setAction("Network Error").build());
	        
			dialogText.setText(errorMessage);
			dialogButton.setText(confirmText);
			dialogLayout.setVisibility(View.VISIBLE);
			
		}
	}
	
}
