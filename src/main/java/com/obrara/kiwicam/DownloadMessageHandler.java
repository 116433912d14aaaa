/*
 * Drives the download activity as a chain of messages posted back to its own handler.
 * "start_download" enqueues a file, "in_download" polls progress and "end_download", posted by
 * DownloadCompleteReceiver, returns the result. In multi-file mode, "start_download_multi" and
 * "end_download_multi" walk downloadItems one at a time. State lives in activity fields:
 * downloadId, downloadDone, selectedIndex, remoteUrl, archiveName and iapId. Steps hand off to
 * each other through delayed messages rather than direct calls.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

class DownloadMessageHandler extends Handler {
  final DownloadManagerActivity activity;

  DownloadMessageHandler(DownloadManagerActivity activity) {
    this.activity = activity;
  }

  public void handleMessage(Message msg) {
    String msgString = msg.getData().getString("message");
    if(!TextUtils.isEmpty(msgString)) {
      if(msgString.compareTo("start_download") == 0) {
        String pathUri = msg.getData().getString("path_uri");
        String filename = msg.getData().getString("file_name");
        String iap_id = msg.getData().getString("iap_id");
        
        try {
          // Each item whose id equals iap_id gets the new download id in its timestamp field,
          // which is how DownloadCompleteReceiver finds it later. An IllegalArgumentException from
          // enqueueing ends the activity without setting a result.
          this.activity.downloadId = this.activity.enqueueDownload(Uri.parse(pathUri), filename, false);
          for(int i = 0; i < this.activity.downloadItems.size(); i++) {
            if(this.activity.downloadItems.get(i).getId().compareTo(iap_id) == 0) {
              this.activity.downloadItems.get(i).setTimestamp(this.activity.downloadId);
            }
          }
          
          // downloadDone stays true until DownloadCompleteReceiver clears it, and that keeps the
          // polling below running.
          this.activity.downloadDone = true;
        } catch (IllegalArgumentException e) {
          this.activity.finish();
          return;
        }
        
        Message newMsg = this.activity.handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("message", "in_download");
        newMsg.setData(data);
        this.activity.handler.sendMessageDelayed(newMsg, 200);
      }
      else if(msgString.compareTo("in_download") == 0) {
        // Polling stops only when updateProgress returns true and downloadDone has been cleared;
        // otherwise it repeats every 20 ms.
        if(this.activity.updateProgress(activity.downloadId) == true && this.activity.downloadDone == false) {
          //do nothing.
        }
        else {
          Message newMsg = this.activity.handler.obtainMessage();
          Bundle data = new Bundle();
          data.putString("message", "in_download");
          newMsg.setData(data);
          this.activity.handler.sendMessageDelayed(newMsg, 20);
        }
      }
      else if(msgString.compareTo("end_download") == 0) {
        int status = msg.getData().getInt("status");
        int reason = msg.getData().getInt("reason");
        String result = msg.getData().getString("result_path");
        
        String notice = "status(" + status + ")reason(" + reason + ")result dir(" + result + ")";
        
          if(this.activity.isMulti == false) {
            // An empty result path skips setResult, but the activity still finishes.
            if(TextUtils.isEmpty(result) == false) {
              this.activity.getIntent().putExtra("downloaded_path", result);
              this.activity.getIntent().putExtra("iap_id", this.activity.iapId);
              this.activity.getIntent().putExtra("pkg_gb", this.activity.packageGb);
              this.activity.getIntent().putExtra("extra_info", this.activity.extraInfo);
              
              this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
            }
            
            this.activity.finish();
          }
          else { // multiple file downloading.
            // In multi mode the next item starts whether or not this one unpacked anything; once
            // selectedIndex has reached the list size, nothing is posted here.
            if(this.activity.selectedIndex < this.activity.downloadItems.size()) {
              Message newMsg = this.activity.handler.obtainMessage();
              Bundle data = new Bundle();
              data.putString("message", "start_download_multi");
              newMsg.setData(data);
              this.activity.handler.sendMessageDelayed(newMsg, 200);
            }
          }
      }
      else if(msgString.compareTo("start_download_multi") == 0) {
        // The index advances before it is used, and the counter shows it one-based: a
        // selectedIndex of 2 is shown as "3".
        this.activity.selectedIndex++;
        if(this.activity.selectedIndex < this.activity.downloadItems.size()) {
          this.activity.percentText.setText("0%");
          this.activity.currentNumText.setText(String.valueOf(this.activity.selectedIndex + 1));
          
          this.activity.remoteUrl = this.activity.downloadItems.get(this.activity.selectedIndex).getImageUrl();
          // The name joins the index, the current time in whole seconds and "archive.zip", so
          // index 2 at time T gives "2_T_archive.zip", which keeps names distinct across items.
          this.activity.archiveName = String.valueOf(String.valueOf(this.activity.selectedIndex) + "_" + System.currentTimeMillis()/1000) + "_" + "archive.zip";
          this.activity.iapId = this.activity.downloadItems.get(this.activity.selectedIndex).getId();
          
          Message newMsg = this.activity.handler.obtainMessage();
          Bundle data = new Bundle();
          data.putString("message", "start_download");
          data.putString("path_uri", this.activity.remoteUrl);
          data.putString("file_name", this.activity.archiveName);
          data.putString("iap_id", this.activity.iapId);
          newMsg.setData(data);
          this.activity.handler.sendMessageDelayed(newMsg, 200);
        }
        else {
          Message newMsg = this.activity.handler.obtainMessage();
          Bundle data = new Bundle();
          data.putString("message", "end_download_multi");
          newMsg.setData(data);
          this.activity.handler.sendMessageDelayed(newMsg, 200);
        }
        
      }
      else if(msgString.compareTo("end_download_multi") == 0) {
        // Rechecks every 200 ms until every item is marked installed, then returns the whole list
        // with productId and packageGb; if no item is left uninstalled, the first check finishes
        // at once.
        boolean finishFlag = false;
        for(int i = 0; i < this.activity.downloadItems.size(); i++) {
          if(this.activity.downloadItems.get(i).isInstalled() == false) {
            finishFlag = true;
          }
        }
        if(finishFlag == true) {
          Message newMsg = this.activity.handler.obtainMessage();
          Bundle data = new Bundle();
          data.putString("message", "end_download_multi");
          newMsg.setData(data);
          this.activity.handler.sendMessageDelayed(newMsg, 200);
        }
        else {
          this.activity.getIntent().putExtra("multi_files", true);
          this.activity.getIntent().putExtra("download_list", this.activity.downloadItems);
          this.activity.getIntent().putExtra("iap_id", this.activity.productId);
          this.activity.getIntent().putExtra("pkg_gb", this.activity.packageGb);
          this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
          
          this.activity.finish();
        }
      }
    }
  }

}
