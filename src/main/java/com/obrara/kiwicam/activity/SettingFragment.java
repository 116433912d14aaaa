/*
 * Settings screen of the camera app. onCreateView reads each option from AppSettings into a
 * control and stores the current choice in that text view's tag. onClick and onCheckedChanged read
 * those tags back, write the new value to AppSettings and send an analytics event. Purchase
 * restore and ad removal both go through BillingMainActivity with startActivityForResult.
 * onActivityResult parses the owned-item list or purchase reply and then shows one of two
 * overlays. The overlays are the empty-restore notice and a shared two-button confirm dialog,
 * which the package's small listener classes and handleBackPress hide again.
 */
package com.obrara.kiwicam.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrara.kiwicam.AppConfig;
import com.obrara.kiwicam.AppSettings;
import com.obrara.kiwicam.BaseFragment;
import com.obrara.kiwicam.BillingMainActivity;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.store.PackageState;
import com.obrara.kiwicam.base.AppLog;
import com.obrara.kiwicam.view.CustomTypefaceButton;
import com.obrara.kiwicam.view.CustomTypefaceTextView;
import com.obrara.kiwicam.view.ShareAppAdapter;
import com.obrara.kiwicam.view.ToastHelper;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class SettingFragment extends BaseFragment implements
    View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  /**
   * Values stored through AppSettings and mirrored in resolutionText's tag (RESULUTION_*) and
   * removeAdText's tag (REMOVE_AD_*).
   */
  public static final int RESULUTION_LOW = 0;
  public static final int RESULUTION_HIGH = 1;
  public static final int REMOVE_AD_GO = 0;
  public static final int REMOVE_AD_DONE = 1;
  
  /**
   * Used for restore and for the purchase started by PurchaseAdRemoveListener, which passes the
   * same number as a literal. onActivityResult tells the two apart by the "req" extra.
   */
  private static final int ON_BILLING_MAIN_RESULT = 272198;
  /**
   * Equals 272200. It keeps the owned-list check made before offering ad removal apart from a
   * restore request that returns the same "req" value.
   */
  private static final int ON_BILLING_MAIN_RESULT_OF_AD_REMOVAL = ON_BILLING_MAIN_RESULT + 2;
  
  
  View headerLayout;
  ImageButton leftButton;
  ImageButton rightButton;
  ImageView iconImage;
  CustomTypefaceTextView titleText;
  
  RelativeLayout takeModeLayout;
  RelativeLayout resolutionLayout;
  RelativeLayout removeAdLayout;
  RelativeLayout restoreLayout;
  
  TextView takeModeText;
  TextView resolutionText;
  TextView removeAdText;
  TextView versionText;
  TextView updateButton;
  
  ToggleButton saveOriginalButton;
  ToggleButton saveLocationButton;
  ToggleButton enableLogoButton;
  
  ListView shareList;
  ShareAppAdapter shareAdapter;
  
  /**
   * Package-private so RestoreEmptyDismissListener can hide it.
   */
  View restorePurchaseEmptyLayout; 
  private View restorePurchaseEmptyButton;
  
  /**
   * Shared confirm dialog, filled by showAdRemoveConfirm and hidden by DialogDismissListener,
   * PurchaseAdRemoveListener or handleBackPress.
   */
  View commonDialogLayout;
  private CustomTypefaceButton commonDlgButton;
  private ImageView verticalLine1;
  private CustomTypefaceTextView commonDlgText;
  private CustomTypefaceButton commonDlgButton2;
  
  /**
   * Compared against the sku in both result paths, and the same string PurchaseAdRemoveListener
   * sends as item_id.
   */
  private final String adRemoveSku = "ad_remove_all_ads";
  
  private String pendingText = "";
  
  /**
   * Stays empty if the package lookup fails, and is then sent empty in the support email body.
   */
  private String appVersion = "";
  private View sendEmailLayout;
  private View kiwiCameraWebLayout;
  

  /**
   * Every tag set here must exist before a click, because onClick casts takeModeText's tag to
   * Boolean and the others to Integer.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
    
    headerLayout = rootView.findViewById(R.id.header_layout);
    
    leftButton = (ImageButton) headerLayout.findViewById(R.id.left_button);
    rightButton = (ImageButton)headerLayout.findViewById(R.id.right_button);
    iconImage = (ImageView)headerLayout.findViewById(R.id.icon_image);
    titleText = (CustomTypefaceTextView) headerLayout.findViewById(R.id.title_text);
    
    leftButton.setOnClickListener(this);

    // The shared header is reused as a close bar: only the left button shows, and onClick finishes
    // the activity for it.
    leftButton.setBackgroundResource(R.drawable.btn_x);
    rightButton.setVisibility(View.GONE);
    
    iconImage.setVisibility(View.GONE);
    titleText.setText(R.string.setting_title);

    takeModeText = (TextView)rootView.findViewById(R.id.take_mode_text);
    resolutionText = (TextView)rootView.findViewById(R.id.resolution_text);
    removeAdText = (TextView)rootView.findViewById(R.id.remove_ad_text);
    versionText = (TextView) rootView.findViewById(R.id.version_name);
    updateButton = (TextView) rootView.findViewById(R.id.btn_update);
    
    // Disabled when SplashActivity has no upgrade URL; the update branch of onClick parses that
    // same field.
    if(TextUtils.isEmpty(SplashActivity.upgradeUrl)) {
      updateButton.setEnabled(false);
    }
    
    saveOriginalButton = (ToggleButton) rootView.findViewById(R.id.save_original_button);
    saveLocationButton = (ToggleButton) rootView.findViewById(R.id.save_location_button);
    enableLogoButton = (ToggleButton) rootView.findViewById(R.id.enable_logo_button);
    
    saveOriginalButton.setOnCheckedChangeListener(this);
    saveLocationButton.setOnCheckedChangeListener(this);
    enableLogoButton.setOnCheckedChangeListener(this);
    
    takeModeLayout = (RelativeLayout) rootView.findViewById(R.id.take_mode_layout);
    resolutionLayout = (RelativeLayout) rootView.findViewById(R.id.resolution_layout);
    removeAdLayout = (RelativeLayout) rootView.findViewById(R.id.remove_ad_layout);
    restoreLayout = (RelativeLayout) rootView.findViewById(R.id.restore_layout);
    
    takeModeLayout.setOnClickListener(this);
    resolutionLayout.setOnClickListener(this);
    restoreLayout.setOnClickListener(this);
    updateButton.setOnClickListener(this);
    removeAdLayout.setOnClickListener(this);
    
    try {
      // On failure the version label keeps its layout text.
      appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
      versionText.setText("VER. " + appVersion);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    
    // The change listeners are already attached. A stored value that differs from the layout's
    // initial state therefore fires onCheckedChanged, which writes the same value back and sends
    // an analytics event.
    saveOriginalButton.setChecked(AppSettings.getInstance(getActivity()).isSaveOriginal());
    saveLocationButton.setChecked(AppSettings.getInstance(getActivity()).isSaveLocation());
    enableLogoButton.setChecked(AppSettings.getInstance(getActivity()).isEnableLogo());
    
    // The Boolean tag is the state onClick flips: true shows camera mode, false shows edit mode.
    if(AppSettings.getInstance(getActivity()).isTakeMode()){
      takeModeText.setText(R.string.take_mode_camera);
      takeModeText.setTag(new Boolean(true));
    } else {
      takeModeText.setText(R.string.take_mode_edit);
      takeModeText.setTag(new Boolean(false));
    }
    
    // Any stored value other than 0 or 1 shows as high. For example, 5 gives the high label and
    // tag 1, so the next tap switches to low.
    int resIntent = AppSettings.getInstance(getActivity()).getSettingResolution();
    switch(resIntent) {
    case RESULUTION_LOW:
      resolutionText.setText(R.string.resolution_low);
      resolutionText.setTag(new Integer(RESULUTION_LOW));
      break;
    case RESULUTION_HIGH:
      resolutionText.setText(R.string.resolution_high);
      resolutionText.setTag(new Integer(RESULUTION_HIGH));
      break;
    default:
      resolutionText.setText(R.string.resolution_high);
      resolutionText.setTag(new Integer(RESULUTION_HIGH));
      break;
    }
    
    int raIntent = AppSettings.getInstance(getActivity()).getSettingRemoveAds();
    switch(raIntent) {
    case REMOVE_AD_GO:
      removeAdText.setText(R.string.ad_remove_go);
      removeAdText.setTag(new Integer(REMOVE_AD_GO));
      break;
    // Same end state as markAdRemoved.
    case REMOVE_AD_DONE:
      removeAdText.setText(R.string.ad_remove_done);
      removeAdText.setTag(new Integer(REMOVE_AD_DONE));
      removeAdText.setEnabled(false);
      removeAdText.setTextColor(Color.parseColor("#ff4d5151"));
      // With the row's listener removed, taps on it no longer reach onClick.
      removeAdLayout.setOnClickListener(null);
      break;
    default:
      removeAdText.setText(R.string.ad_remove_go);
      removeAdText.setTag(new Integer(REMOVE_AD_GO));
      break;
    }
    
    shareAdapter = new ShareAppAdapter(getActivity());
    
    shareList = (ListView) rootView.findViewById(R.id.share_list);
    shareList.setAdapter(shareAdapter);
    // Item taps go to ShareListItemClickListener, which reads shareList and shareAdapter through
    // this fragment.
    shareList.setOnItemClickListener(new ShareListItemClickListener(this));
    
    restorePurchaseEmptyLayout = rootView.findViewById(R.id.restore_purchase_empty_layout);
    restorePurchaseEmptyButton = rootView.findViewById(R.id.restore_purchase_empty_button);
    restorePurchaseEmptyButton.setOnClickListener(new RestoreEmptyDismissListener(this));
    // The overlay takes taps itself so they don't fall through to the rows beneath. Turning off
    // sound effects keeps those swallowed taps silent.
    restorePurchaseEmptyLayout.setOnClickListener(new RestoreOverlayClickListener(this));
    restorePurchaseEmptyLayout.setSoundEffectsEnabled(false);
    
    commonDialogLayout = rootView.findViewById(R.id.kiwi_common_dialog_layout);
    commonDlgButton = (CustomTypefaceButton)rootView.findViewById(R.id.common_dlg_button);
    verticalLine1 = (ImageView)rootView.findViewById(R.id.vertical_line_1);
    commonDlgButton2 = (CustomTypefaceButton)rootView.findViewById(R.id.common_dlg_button2);
    
    // Shows the divider and second button, turning the shared dialog into a two-button
    // confirm/cancel form.
    verticalLine1.setVisibility(View.VISIBLE);
    commonDlgButton2.setVisibility(View.VISIBLE);
    
    commonDlgText = (CustomTypefaceTextView)rootView.findViewById(R.id.common_dlg_text_contents);
    commonDialogLayout.setOnClickListener(new NoOpDialogClickListener(this));
    commonDialogLayout.setSoundEffectsEnabled(false);
    commonDlgButton.setOnClickListener(new PurchaseAdRemoveListener(this));
    commonDlgButton2.setOnClickListener(new DialogDismissListener(this));
    
    sendEmailLayout = rootView.findViewById(R.id.send_email_layout);
    sendEmailLayout.setOnClickListener(this);
    
    kiwiCameraWebLayout = rootView.findViewById(R.id.kiwi_camera_web_layout);
    kiwiCameraWebLayout.setOnClickListener(this);
    
    // Records one screen view each time the view is created.
    Tracker t = ((KiwiCameraApplication) getActivity().getApplication()).getTracker();
    t.setScreenName("Setting Screen");
    t.send(new HitBuilders.ScreenViewBuilder().build());
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }
  
  @Override
  public void onResume() {
    super.onResume();
  }
  
  /**
   * Closes the topmost layer first: the empty-restore overlay, then the confirm dialog, and only
   * when neither is visible the host activity.
   */
  public void handleBackPress() {
    if(restorePurchaseEmptyLayout.getVisibility() == View.VISIBLE) {
      restorePurchaseEmptyLayout.setVisibility(View.GONE);
    } else if(commonDialogLayout.getVisibility() == View.VISIBLE) {
      commonDialogLayout.setVisibility(View.GONE);
    } else {
      getActivity().finish();
    }
  }
  
  /**
   * Dispatches on view id. Toggle rows flip the value held in their text view's tag, persist it
   * and report the new state to analytics.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.left_button:
      getActivity().finish();
      break;
      
    case R.id.take_mode_layout:
      // The label sent below is read after the flip, so it reports the new mode.
      if ((Boolean) takeModeText.getTag()) {
        AppSettings.getInstance(getActivity()).setTakeMode(false);
        takeModeText.setText(R.string.take_mode_edit);
        takeModeText.setTag(new Boolean(false));
      } else {
        AppSettings.getInstance(getActivity()).setTakeMode(true);
        takeModeText.setText(R.string.take_mode_camera);
        takeModeText.setTag(new Boolean(true));
      }
      ((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Setting").setAction("Shooting mode").setLabel(((Boolean) takeModeText.getTag()) ? "Keep shooting" : "Move to edit").build());
      break;
    case R.id.resolution_layout:
      // Low switches to high and high to low. Any other tag is treated as low and becomes high,
      // logged as "Max".
      int tag = (Integer)resolutionText.getTag();
      String action = "";
      
      switch(tag) {
      case RESULUTION_LOW:
        AppSettings.getInstance(getActivity()).setSettingResolution(RESULUTION_HIGH);
        resolutionText.setText(R.string.resolution_high);
        resolutionText.setTag(new Integer(RESULUTION_HIGH));
        action = "Max";
        break;
      case RESULUTION_HIGH:
        AppSettings.getInstance(getActivity()).setSettingResolution(RESULUTION_LOW);
        resolutionText.setText(R.string.resolution_low);
        resolutionText.setTag(new Integer(RESULUTION_LOW));
        action = "Normal";
        break;
      default:
        AppSettings.getInstance(getActivity()).setSettingResolution(RESULUTION_HIGH);
        resolutionText.setText(R.string.resolution_high);
        resolutionText.setTag(new Integer(RESULUTION_HIGH));
        action = "Max";
        break;
      }
      ((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Setting").setAction("Image size").setLabel(action).build());
      
      break;
    case R.id.restore_layout:
      startBillingForRestore();
      break;
    case R.id.remove_ad_layout:
      // GO first checks the owned list under the ad-removal request code, and the dialog appears
      // only if the item isn't owned. DONE does nothing.
      switch((Integer)removeAdText.getTag()) {
      case REMOVE_AD_GO:
        Intent intent = new Intent(getActivity(), BillingMainActivity.class);
        intent.putExtra("req_type", "REQ_OWNED_ITEM_LIST");
        startActivityForResult(intent, ON_BILLING_MAIN_RESULT_OF_AD_REMOVAL);
        break;
      case REMOVE_AD_DONE:
        break;
      default:
        AppSettings.getInstance(getActivity()).setSettingRemoveAds(REMOVE_AD_GO);
        removeAdText.setText(R.string.ad_remove_go);
        removeAdText.setTag(new Integer(REMOVE_AD_GO));
        break;
      }
      break;
      
    case R.id.btn_update:
      ((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Setting").setAction("Update").build());
      // With the debug flag on, this opens a store-specific product page and shows a toast if
      // nothing handles it. Otherwise it opens SplashActivity's upgrade URL with ACTION_VIEW.
      if(AppConfig.isDebugLogEnabled) {
        Intent intentApps = new Intent();
        intentApps.setData(Uri.parse("samsungapps://ProductDetail/com.obrara.kiwicam"));
        intentApps.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
          startActivity(intentApps);
        } catch (ActivityNotFoundException anfe) {
          ToastHelper.show(getActivity(), getString(R.string.msg_unavailable), Toast.LENGTH_SHORT);
        } catch (Exception e) {
          ToastHelper.show(getActivity(), getString(R.string.msg_unavailable), Toast.LENGTH_SHORT);
        }
      } else {
        Intent intentUpdate = new Intent(Intent.ACTION_VIEW);
        intentUpdate.setData(Uri.parse(SplashActivity.upgradeUrl));
        intentUpdate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentUpdate);
      }
      break;
      
    case R.id.send_email_layout:
      String device = Build.BRAND;
      String model = Build.MODEL;
      String androidVer = Build.VERSION.RELEASE;
      String version = appVersion;
      
      // The leading blank lines leave room above the device and version details for the user's own
      // text.
      String contentText = "\n\n\n\n\n\n\n\n\n\n" + "Model : " + device + " " + 
          model + "\nAndroid ver : " + androidVer + "\nKiwiCamera ver : " + version;
      
      // ACTION_SENDTO with a mailto URI limits the chooser to mail apps.
      Intent msg = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@photo-app.example", null));
      msg.putExtra(Intent.EXTRA_TEXT, contentText);
      msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(Intent.createChooser(msg, getString(R.string.send_mail)));
      break;
      
    case R.id.kiwi_camera_web_layout:
      ((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Setting").setAction("www.photo-app.example").build());
      Intent intentKiwiCameraWeb = new Intent(Intent.ACTION_VIEW);
      intentKiwiCameraWeb.setData(Uri.parse("http://www.photo-app.example"));
      startActivity(intentKiwiCameraWeb);
      break;
      
    }
  }
  
  /**
   * The owned list comes back in onActivityResult under ON_BILLING_MAIN_RESULT.
   */
  private void startBillingForRestore() {
    Intent intent = new Intent(getActivity(), BillingMainActivity.class);
    intent.putExtra("req_type", "REQ_OWNED_ITEM_LIST");
    startActivityForResult(intent, ON_BILLING_MAIN_RESULT);
  }
  
  /**
   * Handles only RESULT_OK replies. Anything else, including a cancelled billing screen, is
   * ignored.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if(requestCode == ON_BILLING_MAIN_RESULT && resultCode == Activity.RESULT_OK) {
      if(data == null) return;
      String request = data.getStringExtra("req");
      if(!TextUtils.isEmpty(request)) {
        // Restore reply: an empty list shows the empty-restore overlay, and owned content opens
        // the purchase list screen.
        if(request.compareTo("REQ_OWNED_ITEM_LIST") == 0) {
          ArrayList<String> inappList =
              (ArrayList<String>)data.getSerializableExtra("owned");
          
          if(inappList == null || inappList.size() == 0) {
            ((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Setting").setAction("Restore the purchase list").setLabel("No list").build());
            restorePurchaseEmptyLayout.setVisibility(View.VISIBLE);
          } else {
            ((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Setting").setAction("Restore the purchase list").setLabel("Purchase list").build());
            // Each owned entry becomes a PackageState that receives the sku as its first
            // constructor argument and the product id as its URL.
            ArrayList<PackageState> packageList = new ArrayList<PackageState>();
            packageList.clear();
            
            for(int i = 0; i < inappList.size(); i++) {
              String inappRestore = inappList.get(i);
              AppLog.log("purchase_restroe", "inapp item("+inappRestore+")");
              
              // Each entry is "productId|sku"
              StringTokenizer str = new StringTokenizer(inappRestore, "|");
              int tc = 0;
              String productId = "";
              String sku = "";
              
              // Tokens are taken by position: "p1|filter_x" gives productId "p1" and sku
              // "filter_x". Tokens after the second are ignored. StringTokenizer skips empty
              // tokens, so "|x" gives productId "x" and an empty sku.
              while(str.hasMoreTokens()) {
                String tmpStr = str.nextToken();
                switch(tc) {
                case 0:
                  productId = tmpStr;
                  break;
                case 1:
                  sku = tmpStr;
                  break;
                }
                tc++;
              }
              
              PackageState stateObj = new PackageState(sku, "", "", false);
              stateObj.setUrl(productId);
              packageList.add(stateObj);
            }
            
            // The flag is set if any entry's id starts with one of five content prefixes. Other
            // items, including the ad-removal sku, do not count.
            boolean isPurchased = false;
            
            for (int i = 0; i < packageList.size(); i++) {
              if (packageList.get(i).getId().startsWith("featured_"))
                isPurchased = true;
            }
            for (int i = 0; i < packageList.size(); i++) {
              if (packageList.get(i).getId().startsWith("filter_"))
                isPurchased = true;
            }
            for (int i = 0; i < packageList.size(); i++) {
              if (packageList.get(i).getId().startsWith("collageframe_"))
                isPurchased = true;
            }
            for(int i=0; i<packageList.size(); i++) {
              if(packageList.get(i).getId().startsWith("filterframe_"))
                isPurchased = true;
            }
            for(int i=0; i<packageList.size(); i++) {
              if(packageList.get(i).getId().startsWith("sticker_"))
                isPurchased = true;
            }

            // An owned list with none of those prefixes gets the same empty notice as an empty
            // list.
            if(isPurchased) {
              Intent intentPurcharse = new Intent(getActivity(), PurcharseListActivity.class);
              startActivity(intentPurcharse);
            } else {
              restorePurchaseEmptyLayout.setVisibility(View.VISIBLE);
            }
          }
          
        } else if(request.compareTo("REQ_PURCHASE_ITEM") == 0) {
          String response = data.getStringExtra("response"); // BillingMain에서 응답이 온 경우
          String sku = data.getStringExtra("sku"); // BillingMain에서의 성공을 받은 경우
          
          // A returned sku means the purchase succeeded. Otherwise, "owned" means the item was
          // already bought, and no response at all is treated as a cancel.
          if(!TextUtils.isEmpty(sku)) {
            if(sku.compareTo(adRemoveSku) == 0) {
              markAdRemoved();
              ((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Setting").setAction("Remove Ads").setLabel("Done").build());
            }
          } else {
            // A non-null response other than "owned" does nothing here.
            if(response != null) {
              if(response.compareTo("owned") == 0) {
                ToastHelper.show(getActivity(), getString(R.string.msg_you_can_remove_ads_for_free_because_already_owned), Toast.LENGTH_SHORT);
                markAdRemoved();
              }
            } else {
              ToastHelper.show(getActivity(), getString(R.string.purchase_cancel_msg), Toast.LENGTH_SHORT);
            }
          }
        }
      }
    } else if(requestCode == ON_BILLING_MAIN_RESULT_OF_AD_REMOVAL && resultCode == Activity.RESULT_OK) {
      if(data == null) return;
      String request = data.getStringExtra("req");
      // Ad-removal check: if the sku is already owned, ads are marked removed without a dialog.
      // Otherwise the confirm dialog is offered.
      if(!TextUtils.isEmpty(request) && request.compareTo("REQ_OWNED_ITEM_LIST") == 0) {
        ArrayList<String> inappList =
            (ArrayList<String>)data.getSerializableExtra("owned");
        if(inappList == null || inappList.size() == 0) {
          showAdRemoveConfirm();
        } else {
          boolean isAdRemoved = false;
          // Stops at the first entry whose second token matches. The sku starts as "", so an entry
          // without a second token never matches.
          for(int i=0; i<inappList.size(); i++) {
            String inappRestore = inappList.get(i);
            AppLog.log("purchase_restroe", "inapp item("+inappRestore+")");
            
            StringTokenizer str = new StringTokenizer(inappRestore, "|");
            int tc = 0;
            String productId = "";
            String sku = "";
            
            while(str.hasMoreTokens()) {
              String tmpStr = str.nextToken();
              switch(tc) {
              case 0:
                productId = tmpStr;
                break;
              case 1:
                sku = tmpStr;
                break;
              }
              tc++;
            }
            
            if(sku.compareTo(adRemoveSku) == 0) {
              isAdRemoved = true;
              break;
            }
          }
          if(isAdRemoved) {
            markAdRemoved();
          } else {
            showAdRemoveConfirm();
          }
        }
      }
    }
  }
  
  /**
   * Only fills text and shows the dialog. The button listeners were attached once in onCreateView.
   */
  private void showAdRemoveConfirm() {
    String text = getString(R.string.ad_remove_confirm);
    String purchaseText = getString(R.string.popup_ok);
    String cancelText = getString(R.string.popup_cancel);

    commonDlgText.setText(text);
    commonDlgButton.setText(purchaseText);
    commonDlgButton2.setText(cancelText);
    commonDialogLayout.setVisibility(View.VISIBLE);
  }
  
  /**
   * Persists DONE and puts the row in the same disabled, grey, listener-less state onCreateView
   * gives a stored DONE.
   */
  private void markAdRemoved() {
    AppSettings.getInstance(getActivity()).setSettingRemoveAds(REMOVE_AD_DONE);
    removeAdText.setText(R.string.ad_remove_done);
    removeAdText.setTag(new Integer(REMOVE_AD_DONE));
    removeAdText.setEnabled(false);
    removeAdText.setTextColor(Color.parseColor("#ff4d5151"));
    removeAdLayout.setOnClickListener(null);
  }

  /**
   * Each toggle persists its new state and logs ON or OFF.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch(buttonView.getId()) {
    // By the time this runs the button's isChecked already equals isChecked, so the label shows
    // the new state. Setting the same value again below does not fire this callback a second time.
    case R.id.save_original_button:
      ((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Setting").setAction("Save original photo ").setLabel(saveOriginalButton.isChecked() ? "ON" : "OFF").build());
      AppSettings.getInstance(getActivity()).setSaveOriginal(isChecked);
      saveOriginalButton.setChecked(isChecked);
      break;
    case R.id.save_location_button:
      ((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Setting").setAction("Save location data").setLabel(saveLocationButton.isChecked() ? "ON" : "OFF").build());
      AppSettings.getInstance(getActivity()).setSaveLocation(isChecked);
      saveLocationButton.setChecked(isChecked);
      break;
    case R.id.enable_logo_button:
      ((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Setting").setAction("Save logo data").setLabel(enableLogoButton.isChecked() ? "ON" : "OFF").build());
      AppSettings.getInstance(getActivity()).setEnableLogo(isChecked);
      enableLogoButton.setChecked(isChecked);
      break;
    default:
      break;
    }
  }
  
}
