/*
 * Downloads one package or a batch of packages through the system DownloadManager and shows
 * progress while this activity is in front. onCreate reads the intent extras. A REMOTE_URL
 * starting with "http" means one download. Anything else is parsed as a JSON array of package
 * entries into downloadItems and sets isMulti. The first onResume posts a start message to the
 * handler after 200 ms. enqueueDownload, queryStatus and updateProgress serve the rest of the
 * flow. Pausing unregisters the completion receiver and finishes the activity, and onDestroy drops
 * pending handler messages and removes any enqueued download. ArchiveExtractor unpacks a zip into
 * a directory and skips entries that resolve outside it.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.kiwicam.store.PackageState;
import com.obrara.kiwicam.view.ToastHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadManagerActivity extends Activity {
	/**
	 * Intent extra keys. REMOTE_URL holds either an http(s) URL or a JSON array of package objects
	 * with pkg_gb, pkg_id, pkg_nm and contents_url keys.
	 */
	public static final String REMOTE_URL = "remote_uri";
	public static final String PKG_ID = "iap_id";
	public static final String PKG_GB = "pkg_gb";
	
	public static final String DOWNLOADED_PATH = "downloaded_path";
	
	/**
	 * When EXTRA_INFO equals this value, onCreate hides the progress views and makes the root
	 * background transparent.
	 */
	public static final String NO_PROGRESS = "no_progress";
	public static final String EXTRA_INFO = "extra_info";
	
	public static final String MULTI_FILES = "multi_files";
	
	String remoteUrl = "";
	String archiveName = "";
	String iapId = "";
	String productId = "";
	String packageGb = "";
	String extraInfo = "";
	
	/**
	 * Values of the "message" key in handler message bundles; onResume sends startMessage for a
	 * single download and startMultiMessage for a batch.
	 */
	private final String startMessage = "start_download";
	private final String inProgressMessage = "in_download";
	private final String endMessage = "end_download";
	
	private final String startMultiMessage = "start_download_multi";
	private final String endMultiMessage = "end_download_multi";
	
	/**
	 * currentNumText shows the 1-based number of the item being downloaded, which is "1" for a
	 * single download; totalNumText shows the batch size.
	 */
	TextView currentNumText = null;
	private TextView totalNumText = null;
	private LinearLayout progressLayout = null;
	TextView percentText = null;
	private TextView descText = null;
	private TextView resultText = null;
	
	/**
	 * Set only when the JSON array yielded at least one package.
	 */
	boolean isMulti = false;
	
	int selectedIndex = -1;
	
	/**
	 * One PackageState per JSON entry: price holds pkg_gb, image URL holds contents_url, not
	 * installed, timestamp -1.
	 */
	ArrayList<PackageState> downloadItems = new ArrayList<PackageState>();
	
	/**
	 * firstResume lets only the first onResume start downloading; resumed is true between onResume
	 * and onPause and gates the paused-network toast.
	 */
	private boolean firstResume = true;
	private boolean resumed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_manager);
		
		RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
		
		progressLayout = (LinearLayout)findViewById(R.id.llo_percentage_noti);
		percentText = (TextView)findViewById(R.id.text_percent);
		descText = (TextView)findViewById(R.id.text_desc);
		resultText = (TextView)findViewById(R.id.text_result);
		resultText.setVisibility(View.INVISIBLE);
		
		currentNumText = (TextView)findViewById(R.id.textCurrentNum);
		totalNumText = (TextView)findViewById(R.id.textTotalNum);
		
		percentText.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"), Typeface.NORMAL);
		descText.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"), Typeface.NORMAL);
		resultText.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"), Typeface.NORMAL);
		
		currentNumText.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"), Typeface.NORMAL);
		totalNumText.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"), Typeface.NORMAL);
		
		// iapId falls back to a seconds timestamp below when empty, while productId keeps the raw
		// extra.
		remoteUrl = getIntent().getStringExtra(REMOTE_URL);
		iapId = getIntent().getStringExtra(PKG_ID);
		productId = getIntent().getStringExtra(PKG_ID);
		packageGb = getIntent().getStringExtra(PKG_GB);
		
		extraInfo = getIntent().getStringExtra(EXTRA_INFO);
		
		// currentTimeMillis()/1000L truncates to whole seconds, so 1500 ms would give "1".
		if (TextUtils.isEmpty(iapId)) {
			iapId = String.valueOf(System.currentTimeMillis() / 1000L);
		}
		
		// A missing or empty URL shows a toast and finishes; everything else in onCreate sits in
		// the else branch, so nothing is prepared or enqueued.
		if (TextUtils.isEmpty(remoteUrl)) {
			ToastHelper.show(this, "DownloadURI is Empty", Toast.LENGTH_SHORT);
			finish();
		} else {
			// Both "http" and "https" pass this prefix test; any other text is treated as JSON.
			if (!remoteUrl.startsWith("http")) {
				// Not a single URL: the extra holds a JSON array of packages to download
				downloadItems.clear();
				String multiUrl = remoteUrl;
				try {
					JSONArray multiArray = new JSONArray(multiUrl);
					if (multiArray != null) {
						int len = multiArray.length();
						if (len > 0) {
							for (int cnt = 0; cnt < len; cnt++) {
								// Missing keys default to "". An entry that is not an object makes
								// getJSONObject throw, which ends the loop and keeps the entries
								// already added.
								String pkgGb = multiArray.getJSONObject(cnt).has("pkg_gb") ? multiArray.getJSONObject(cnt).getString("pkg_gb") : "";
								String pkgId = multiArray.getJSONObject(cnt).has("pkg_id") ? multiArray.getJSONObject(cnt).getString("pkg_id") : "";
								String pkgName = multiArray.getJSONObject(cnt).has("pkg_nm") ? multiArray.getJSONObject(cnt).getString("pkg_nm") : "";
								String contentsUrl = multiArray.getJSONObject(cnt).has("contents_url") ? multiArray.getJSONObject(cnt).getString("contents_url") : "";
								final PackageState item = new PackageState(pkgId, pkgName, "", false);
							
								item.setPrice(pkgGb);
								item.setImageUrl(contentsUrl);
								item.setInstalled(false);
								item.setTimestamp(-1);
								
								downloadItems.add(item);
							} // end loop for
						} // end if (len)
					}
				} catch (JSONException e) {
					// A malformed array falls through here; if no entries were added, the check
					// below shows a toast and finishes.
					e.printStackTrace();
				}
				
				// For example, an array of two objects gives two items, sets isMulti and shows "2"
				// as the total.
				if (downloadItems.size() > 0) {
					isMulti = true;
					
					totalNumText.setText(String.valueOf(downloadItems.size()));
				} else {
					ToastHelper.show(this, "Can only download HTTP/HTTPS URIs: " + remoteUrl, Toast.LENGTH_SHORT);
					finish();
					// The return is needed because finish() does not stop this method, and the
					// progress setup below would still run.
					return;
				}
			}
			
			// For example, 1234 seconds gives "1234_archive.zip"; onResume passes this name as
			// "file_name" for a single download.
			archiveName = String.valueOf(System.currentTimeMillis() / 1000L) + "_archive.zip";
			
			showProgress();
			
			// The progress views were just shown, so NO_PROGRESS hides them again and leaves only
			// a transparent window.
			if (!TextUtils.isEmpty(extraInfo) && extraInfo.compareTo(NO_PROGRESS) == 0) {
				hideProgress();
				rootLayout.setBackgroundColor(Color.TRANSPARENT);
			}
		} // end if (remoteUrl)
	}

	@Override
	protected void onDestroy() {
		// getParent() is non-null only for an activity embedded in a parent, so the rescan
		// broadcast is sent only in that case.
		if (getParent() != null) {
			scanMedia(getParent());
		}
		
		DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
		// Pending handler messages are dropped before the download is removed, so no delayed step
		// runs on a destroyed activity. DownloadManager.remove cancels the download and deletes
		// its file.
		handler.removeCallbacksAndMessages(null);
		if (downloadId != -1) {
			dm.remove(downloadId);
		}
		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Registered here and unregistered in onPause, so completion broadcasts reach the activity
		// only while it is in front.
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		super.onResume();
		
		resumed = true;
		
		// Only the first resume starts work; because onPause finishes the activity, a later resume
		// does not normally happen.
		if (firstResume) {
			firstResume = false;
			if (!isMulti) {
				currentNumText.setText(String.valueOf(1));
				
				final Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("message", startMessage);
				bundle.putString("path_uri", remoteUrl);
				bundle.putString("file_name", archiveName);
				bundle.putString("iap_id", iapId);
				msg.setData(bundle);
				
				// Both paths post with a 200 ms delay rather than running inline in onResume.
				handler.sendMessageDelayed(msg, 200);
			} else {
				final Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("message", startMultiMessage);
				msg.setData(bundle);
				
				handler.sendMessageDelayed(msg, 200);
			}
		}
	}

	@Override
	protected void onPause() {
		resumed = false;
		
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		unregisterReceiver(downloadReceiver);
		super.onPause();
		
		// Leaving the foreground ends the activity, and onDestroy then removes any active
		// download.
		finish();
	}
	
	public void onClick(View v) {
		
	}
	
	public void showDownload(View v) {
		Intent intent = new Intent();
		intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
		startActivity(intent);	
	}

	/**
	 * -1 means nothing has been enqueued; onDestroy removes the download only when this holds a
	 * real id.
	 */
	long downloadId = -1;
	boolean downloadDone = false;
	
	/**
	 * Returns the DownloadManager id of the new request. A .nomedia file is created in the app's
	 * external files root and in its Downloads folder first; a failure to create it is printed and
	 * ignored.
	 */
	public long enqueueDownload(final Uri downloadUri, String outputFileName, boolean wifiOnly) {
		// Keep the media scanner out of the app's download folders
		File appDir = getExternalFilesDir(null);
		File bdNoMedia = new File(appDir.getAbsolutePath() + File.separator + ".nomedia");
		try {
			bdNoMedia.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		appDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		bdNoMedia = new File(appDir.getAbsolutePath() + File.separator + ".nomedia");
		try {
			bdNoMedia.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		
		final DownloadManager.Request request = new DownloadManager.Request(downloadUri);
		request.setTitle("Downloading");
		request.setDescription("KiwiCamera");
		
		// The file goes to the app-specific Downloads directory under outputFileName, the same
		// directory FilterSelectActivity passes to its category adapter.
		request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, outputFileName);
		
		// With wifiOnly the request waits for Wi-Fi; otherwise mobile data is allowed too.
		if (wifiOnly) {
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		} else {
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);
		}
		
		final DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
		final long enqId = dm.enqueue(request);
		
		return enqId;
	}
	
	public static void scanMedia(Activity activity) {
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
	}
	
	/**
	 * Non-static inner class, so an instance needs an enclosing activity. Any exception from an
	 * entry, including createDir's RuntimeException, stops the whole extraction and is only
	 * logged; the ZipFile is closed in every case.
	 */
	public class ArchiveExtractor {

		 public void extract(File zipFile, File targetDirectory) {
		        ZipFile zipFd = null;
		        try {
		            zipFd = new ZipFile(zipFile);

		            final Enumeration<? extends ZipEntry> zipEntries = zipFd.entries();

		            while (zipEntries.hasMoreElements()) {
		                final ZipEntry zipEntry = zipEntries.nextElement();
		                unzipEntry(zipFd, zipEntry, targetDirectory);
		            }
		        } catch (Exception ex) {
		            Log.d("control", "ZipHelper.unzip() - Error extracting file " + zipFile + ": " + ex);
		        } finally {
		            if (zipFd != null) {
		                try {
		                    zipFd.close();
		                } catch (IOException e) {
		                }
		            }
		        }
		    }

		    private void unzipEntry(ZipFile zipFd, ZipEntry zipEntry, File targetDirectory) throws IOException {
		        // Entry names come from the archive, so each resolved path is checked before
		        // anything is written.
		        final File entryFile = new File(targetDirectory, zipEntry.getName());
		        // For example, target /a/b with entry "../c.txt" resolves to /a/c.txt, which does
		        // not start with "/a/b/" and is skipped.
		        if (!isInsideDirectory(targetDirectory, entryFile)) {
		            Log.d("control", "ZipHelper.unzipEntry() - Skipping entry outside target directory: " + zipEntry.getName());
		            return;
		        }
		        if (zipEntry.isDirectory()) {
		            createDir(entryFile);
		        } else {
		            final File targetFile = entryFile;
		            
		       		// Parent folders are created here because a file entry can appear before its
		       		// directory entry, or the archive may have no directory entries.
		       		if (!targetFile.getParentFile().exists()) {
		       			createDir(targetFile.getParentFile());
		       		}
		    
		            final BufferedInputStream is = new BufferedInputStream(zipFd.getInputStream(zipEntry));
		            final BufferedOutputStream os;
		            try {
		                os = new BufferedOutputStream(new FileOutputStream(targetFile));
		            } catch (IOException ex) {
		                // If the output file cannot be opened, the entry stream is closed before
		                // the exception is rethrown.
		                is.close();
		                throw ex;
		            }
		            // Stays false unless the copy and flush finish, so the finally block deletes a
		            // partly written file.
		            boolean copied = false;
		            try {
		                org.apache.commons.io.IOUtils.copy(is, os);
		                os.flush();
		                copied = true;
		            } catch (Exception ex) {
		                Log.d("control", "ZipHelper.unzipEntry() - Error: " + ex);
		                throw new IOException("Error extracting " + zipEntry.getName(), ex);
		            }
		            finally {
		            	os.close();
		            	is.close();
		            	if (!copied) {
		            		targetFile.delete();
		            	}
		            }
		        }
		    }
		    
		    private boolean isInsideDirectory(File directory, File file) throws IOException {
		        final String basePath = directory.getCanonicalPath();
		        final String filePath = file.getCanonicalPath();
		        // Adding the separator keeps a sibling such as /a/bc from matching base /a/b; the
		        // base itself also counts as inside.
		        final String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		        return filePath.equals(basePath) || filePath.startsWith(basePrefix);
		    }
		    
		    private void createDir(File dir) {
		        if (!dir.exists()) {
		            // Throws a RuntimeException when mkdirs fails; an existing directory is only
		            // logged.
		            if (!dir.mkdirs())
		                throw new RuntimeException("Can't create directory " + dir);
		        } else {
		            Log.d("control", "ZipHelper.createDir() - Exists directory: " + dir.getName());
		        }
		    }
	}
	
	/**
	 * The receiver and the handler are built with this activity and live exactly as long as it
	 * does.
	 */
	BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);

	Handler handler = new DownloadMessageHandler(this);
	
	/**
	 * Counts STATUS_PAUSED results across all progress polls, whether or not they are consecutive.
	 */
	private int pausedCount = 0;
	
	
	
	// Reports status and reason only when the download succeeded or its file already exists
	int[] queryStatus(final long enqueueId) {
		final DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
		final Query query = new Query();
		query.setFilterById(enqueueId);
		
		// {-1, -1} is returned for any other status, for a null cursor, or when no row matches the
		// id.
		final int[] result = { -1, -1 };
		
		final Cursor c = dm.query(query);
		if (c != null) {
			try {
				// With no row, moveToFirst fails and getInt throws; the empty catch leaves the
				// result at {-1, -1}.
				c.moveToFirst();
				final int columnStatusIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				final int columnErrorIndex = c.getColumnIndex(DownloadManager.COLUMN_REASON);
				final int status = c.getInt(columnStatusIndex);
				final int errorCode = c.getInt(columnErrorIndex);
				
				if (status == DownloadManager.STATUS_SUCCESSFUL || errorCode == DownloadManager.ERROR_FILE_ALREADY_EXISTS) {
					result[0] = status;
					result[1] = errorCode;
				}
			} catch (Exception e) {
			}
		
			c.close();
		}
		
		return result;
	}
	
	private String getStatusText(Cursor c) {
		String statusText = "";

		// getProgressPercent calls this for the side effect of counting paused polls and ignores
		// the returned text.
		switch(c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
		case DownloadManager.STATUS_FAILED:
			statusText = "Download failed!";
			break;
		case DownloadManager.STATUS_PAUSED:
			statusText = "Download paused!";
			
			// Warn about the network once the download has stayed paused for a while
			pausedCount++;
			// The 151st paused poll resets the counter and shows the network-failure toast, which
			// appears only while the activity is resumed.
			if (pausedCount > 150) {
				pausedCount = 0;
				if (resumed) {
					ToastHelper.show(this, getResources().getString(R.string.network_request_fail_title), Toast.LENGTH_SHORT);
				}
			}
			
			break;
		case DownloadManager.STATUS_PENDING:
			statusText = "Download pending!";
			break;
		case DownloadManager.STATUS_RUNNING:
			statusText = "Download in progress!";
			break;
		case DownloadManager.STATUS_SUCCESSFUL:
			statusText = "Download complete!";
			break;
		default:
			statusText = "Download is nowhere in sight";
			break;
		}

		return statusText;
	}
	
	private int getProgressPercent(final long enqueueId) {
		DownloadManager dManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);

		Query downloadQuery = new Query();
		downloadQuery.setFilterById(enqueueId);

		Cursor c = dManager.query(downloadQuery);
		// No row means the download was removed, so the activity finishes and reports 0.
		if (!c.moveToFirst()) {
			// The download was removed, e.g. cancelled from its notification.
			c.close();
			finish();
			return 0;
		}

		getStatusText(c);

		long bytes_downloaded =
				c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		long total_bytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		
		c.close();
		
		// Equal byte counts give 100; otherwise a positive total gives the floored percentage, for
		// example 250 of 1000 bytes gives 25, and an unknown total gives 0. The multiplication is
		// done in long, so large files do not overflow.
		final int progress = (bytes_downloaded == total_bytes) ? 100 : 
				(total_bytes > 0) ? (int)((bytes_downloaded * 100) / total_bytes) : 0;
		
		return progress;
	}
	
	private void showProgress() {
		progressLayout.setVisibility(View.VISIBLE);
		percentText.setVisibility(View.VISIBLE);
	}
	
	private void hideProgress() {
		progressLayout.setVisibility(View.INVISIBLE);
		percentText.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Polls the download, writes "N%" into percentText, and returns true only when the percentage
	 * reaches 100.
	 */
	final boolean updateProgress(final long enqueueId) {
		boolean complete = true;
		final int progress = getProgressPercent(enqueueId);
		
		percentText.setText(String.valueOf(progress) + "%");
		
		complete = (progress == 100);

		return complete;
	}

	
}
