/*
 * Handles a tap on an entry of the settings share list. It hides the list and turns the tapped
 * adapter item into a ResolveInfo. It then sends a plain-text message with device and app-version
 * details directly to that app's activity.
 */
package com.obrara.kiwicam.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

class ShareListItemClickListener implements AdapterView.OnItemClickListener {
    final SettingFragment settingFragment;

    ShareListItemClickListener(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        settingFragment.shareList.setVisibility(View.GONE);
        // The adapter's items must be ResolveInfo objects or this cast throws ClassCastException.
        ResolveInfo app = (ResolveInfo)settingFragment.shareAdapter.getItem(position);
        ActivityInfo actInfo = app.activityInfo;
        ComponentName cn = new ComponentName(
                actInfo.applicationInfo.packageName, actInfo.name);
        
        // Left empty if the package lookup fails, so the message then shows a blank version.
        String appVersion = "";
        try {
          appVersion = settingFragment.getActivity().getPackageManager().getPackageInfo(settingFragment.getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
        
        // Brand, model and Android release come from android.os.Build at tap time.
        String contentText = "\n" + "\n" + "Model : " + Build.BRAND + " " + 
            Build.MODEL + "\nAndroid ver : " + Build.VERSION.RELEASE + "\nKiwi Camera ver : " + appVersion;
        
        // ACTION_SEND, plus setComponent, targets the chosen activity
        // directly. The extras carry the text, subject, recipient and attachment.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, contentText);
        intent.putExtra(Intent.EXTRA_SUBJECT, "의견보내기");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@studio.example"});
        // The attachment is an android.resource URI built from this app's package name that points
        // at its launcher drawable.
        intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("android.resource://" + settingFragment.getActivity().getPackageName() + "/drawable/ic_launcher")); 
        
        intent.setComponent(cn);
        // Starts an activity from another package by explicit component, bypassing any chooser.
        settingFragment.startActivity(intent);
    }
}
