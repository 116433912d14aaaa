/*
 * Completes one DownloadManager download for the download activity. It checks the download's
 * status, marks the matching download item as installed and unpacks the downloaded file into a
 * folder named after the item. It then deletes the download and passes the result to the
 * activity's handler as an "end_download" message. Items are matched through their timestamp
 * field, which DownloadMessageHandler sets to the download id when it enqueues them. A failed
 * download ends the activity only when it belongs to an item not yet installed.
 */
package com.obrara.kiwicam;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;

class DownloadCompleteReceiver extends BroadcastReceiver {
  final DownloadManagerActivity activity;

  DownloadCompleteReceiver(DownloadManagerActivity activity) {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent) {
    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
      long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
      
      // queryStatus gives a status and a reason; a -1 in either slot counts as failure and sends
      // control to the else branch.
      int downloadedStatus[] = this.activity.queryStatus(downloadId);
      if(downloadedStatus[0] != -1 && downloadedStatus[1] != -1) {
        int innerPos = 0;
        String installId = "";
        for (innerPos = 0; innerPos < this.activity.downloadItems.size(); innerPos++) {
          if (this.activity.downloadItems.get(innerPos).getTimestamp() == downloadId) {
            // A repeated broadcast for an item already marked installed returns here, so each item
            // is unpacked at most once.
            if(this.activity.downloadItems.get(innerPos).isInstalled()) {
              return;
            }
            this.activity.downloadItems.get(innerPos).setInstalled(true);
            installId = this.activity.downloadItems.get(innerPos).getId();
          }
        }
        
        // When no item carries this download id, the single download's iapId names the target
        // folder.
        if(TextUtils.isEmpty(installId)) {
          installId = this.activity.iapId;
        }
        
        int insertPos = 0;
        if (innerPos > 0) {
          insertPos = innerPos - 1;
        }
        
        DownloadManager downloadManager = (DownloadManager) this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query downloadQuery = new DownloadManager.Query();
        downloadQuery.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(downloadQuery);
        // The query is filtered to one id, so the first row is the row for this download.
        cursor.moveToFirst();
        String dirStr = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        cursor.close();
  
        File downFolder = this.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String[] fileNames = downFolder.list();
        String toReturn = "";
        if (dirStr.endsWith(".zip")) {
          // Whatever the file name ends with, the file is extracted into the downloads subfolder
          // named by installId, for example ".../item7" for installId "item7", and that folder's
          // absolute path becomes the result.
          File mediaStorageDir = this.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/" + installId);
          DownloadManagerActivity.ArchiveExtractor arcExt = this.activity.new ArchiveExtractor();
          arcExt.extract(new File(dirStr), mediaStorageDir);
          toReturn = mediaStorageDir.getAbsolutePath();
        }
        else if (dirStr.endsWith(".zip.jpg")) {
          File mediaStorageDir = this.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/" + installId);
          DownloadManagerActivity.ArchiveExtractor arcExt = this.activity.new ArchiveExtractor();
          arcExt.extract(new File(dirStr), mediaStorageDir);
          toReturn = mediaStorageDir.getAbsolutePath();
        }
        else {
          File mediaStorageDir = this.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/" + installId);
          DownloadManagerActivity.ArchiveExtractor arcExt = this.activity.new ArchiveExtractor();
          arcExt.extract(new File(dirStr), mediaStorageDir);
          toReturn = mediaStorageDir.getAbsolutePath();
        }
        (new File(dirStr)).delete();
        // An archive that unpacked nothing (a broken one) gives no result path: the download failed.
        if (new File(toReturn).list().length == 0) {
          toReturn = "";
        }
  

        // Clearing downloadDone lets the "in_download" polling in DownloadMessageHandler stop once
        // updateProgress reports true; the end message follows 200 ms later.
        this.activity.downloadDone = false;
        Message newMsg = this.activity.handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("message", "end_download");
        data.putInt("status",  downloadedStatus[0]);
        data.putInt("reason",  downloadedStatus[1]);
        data.putString("result_path", toReturn);
        newMsg.setData(data);
        this.activity.handler.sendMessageDelayed(newMsg, 200);
  
        
      }
      else {
        // A failure whose id matches no item, or matches only installed items, leaves the activity
        // open.
        boolean bFaild = false;
        for (int j = 0; j < this.activity.downloadItems.size(); j++) {
          if (this.activity.downloadItems.get(j).getTimestamp() == downloadId) {
            if(this.activity.downloadItems.get(j).isInstalled() == false) {
              bFaild = true;
            }
          }
        }
        if(bFaild) {
          this.activity.finish();
          return;
        }
      }
    }
  }
}
