/*
 * Handles request messages for a package preference activity. It keeps package ids in one
 * preference string and returns query results to the caller through the activity's intent before
 * finishing it. Entries are stored as "price@id;" pairs, plus a "single@id;" marker for packages
 * added one at a time. ADD_PACKAGES fans out into queued ADD_PACKAGE messages and switches the
 * handler into batch mode, so those follow-up messages only write preferences and leave the result
 * and finishing to the batch request. GET_PACKAGE and GET_PACKAGE_ALL parse the stored string back
 * into de-duplicated id lists.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrara.kiwicam.store.PackageState;

import java.util.ArrayList;

class PackageMessageHandler extends Handler {
	
	PackageMessageHandler(KiwiPkgPrefActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	/**
	 * Set by the first ADD_PACKAGES message and never reset. From then on, every ADD_PACKAGE on
	 * this handler skips the single marker and does not finish the activity.
	 */
	boolean batchMode = false;
	final KiwiPkgPrefActivity activity;

	@Override
	public void handleMessage(Message msg) {
		// The request type is read from the "req" key, and a message without it is ignored.
		String stringValue = msg.getData().getString("req");
		if (!TextUtils.isEmpty(stringValue)) {

			if (stringValue.compareTo("ADD_PACKAGE") == 0) {
				String pkgPrice = msg.getData().getString("package");
				String pkgId = msg.getData().getString("package_id");
				String pkgDetail = msg.getData().getString("package_detail");

				String values = activity.getPreferences(
						KiwiPkgPrefActivity.MODE_PRIVATE).getString(
						"_download_pkg_ids_v2_", "");
				// Appends to whatever is already stored, so adding the same id again produces
				// duplicate entries; the GET branches collapse these later.
				values += pkgPrice + "@" + pkgId + ";";

				if (!batchMode) {
					values += "single" + "@" + pkgId + ";";
				}

				SharedPreferences.Editor editor = activity.getPreferences(
						KiwiPkgPrefActivity.MODE_PRIVATE).edit();
				// clear() empties every key in the activity's preferences before the combined
				// string is written back, so only this string survives the commit.
				editor.clear();
				editor.putString("_download_pkg_ids_v2_", values);
				editor.commit();

				ArrayList<String> pkgIds = new ArrayList<String>();
				pkgIds.clear();
				pkgIds.add(pkgId);

				// A lone add returns its id as a one-element package_list and closes the activity.
				if (!batchMode) {
					activity.getIntent().putExtra("req", "ADD_PACKAGE");
					activity.getIntent().putExtra("package", pkgPrice);
					activity.getIntent().putExtra("package_id", pkgId);
					activity.getIntent()
							.putExtra("package_detail", pkgDetail);
					activity.getIntent().putExtra("package_list", pkgIds);
					activity.setResult(Activity.RESULT_OK, activity.getIntent());
					activity.finish();
				}
			}

			if (stringValue.compareTo("ADD_PACKAGES") == 0) {
				batchMode = true;

				String pkgItem = msg.getData().getString("package");
				String pkgItemId = msg.getData().getString("package_id");
				String pkgDetail = msg.getData().getString("package_detail");
				ArrayList<PackageState> packageStateList = (ArrayList<PackageState>) msg
						.getData().getSerializable("package_list");

				if (null != packageStateList) {
					ArrayList<String> pkgIds = new ArrayList<String>();
					pkgIds.clear();

					for (int i = 0; i < packageStateList
							.size(); i++) {
						String price = packageStateList.get(i).getPrice();
						String id = packageStateList.get(i).getId();

						Message messageRecall = activity.messageHandler
								.obtainMessage();
						Bundle data = new Bundle();
						data.putString("req", "ADD_PACKAGE");
						data.putString("package", price);
						data.putString("package_id", id);
						data.putString("package_detail", pkgDetail);
						pkgIds.add(id);
						messageRecall.setData(data);
						// Each per-package message goes through this handler with no delay. It is
						// therefore queued and handled only after the current message returns, by
						// which time batchMode is already true.
						sendMessageDelayed(messageRecall, 0);
					}

					// The result lists every id from package_list, and it is set before the queued
					// messages have written any of them to preferences.
					activity.getIntent().putExtra("req", "ADD_PACKAGES");
					activity.getIntent().putExtra("package", pkgItem);
					activity.getIntent().putExtra("package_id", pkgItemId);
					activity.getIntent()
							.putExtra("package_detail", pkgDetail);
					activity.getIntent().putExtra("package_list", pkgIds);
					activity.setResult(Activity.RESULT_OK, activity.getIntent());
				}

				// finish() runs even when no package_list was supplied, in which case no result is
				// set here.
				activity.finish();
			} else if (stringValue.compareTo("GET_PACKAGE") == 0) {
				String pkgCategory = msg.getData().getString("package");
				Boolean bInitialDownloadCheck = msg.getData().getBoolean(
						"initial_download_check");
				ArrayList<String> exceptedPkgIds = (ArrayList<String>) msg
						.getData().getSerializable("package_except");
				String values = activity.getPreferences(
						KiwiPkgPrefActivity.MODE_PRIVATE).getString(
						"_download_pkg_ids_v2_", "");

				ArrayList<String> pkgIds = new ArrayList<String>();
				pkgIds.clear();

				ArrayList<String> pkgIdChecked = new ArrayList<String>();
				pkgIdChecked.clear();

				if (!TextUtils.isEmpty(values)) {
					// split drops trailing empty strings, so the final ';' yields no empty item.
					String[] items = values.split(";");
					for (String item : items) {
						String[] elements = item.split("@");
						// Only two-field entries are considered. The field at MODE_NORMAL must
						// start with the requested category, and the field at MODE_ADD is taken as
						// the id.
						if (null != elements && elements.length == 2) {
							if (elements[KiwiPkgPrefActivity.MODE_NORMAL]
									.startsWith(pkgCategory)) {
								String id = elements[KiwiPkgPrefActivity.MODE_ADD];
								// Ids in package_except are skipped, and the rest are added once
								// each in first-seen order; pkgIdChecked mirrors pkgIds for the
								// duplicate test. For example, two matching entries for p1 plus
								// one for p2 listed in package_except give [p1].
								if (!exceptedPkgIds.contains(id)) {
									boolean bExist = false;
									for (int inter = 0; inter < pkgIdChecked
											.size(); inter++) {
										if (pkgIdChecked.get(inter)
												.compareTo(id) == 0) {
											bExist = true;
											break;
										}
									}
									if (!bExist) {
										pkgIds.add(id);
										pkgIdChecked.add(id);
									}
								}
							}
						}
					}
				}

				activity.getIntent().putExtra("req", "GET_PACKAGE");
				activity.getIntent().putExtra("package", pkgCategory);
				activity.getIntent().putExtra("package_list", pkgIds);
				activity.getIntent().putExtra("initial_download_check",
						bInitialDownloadCheck);
				activity.setResult(Activity.RESULT_OK, activity.getIntent());
				activity.finish();
			}
			// 추가한 패키지 모두 가져오기
			else if (stringValue.compareTo("GET_PACKAGE_ALL") == 0) {
				String values = activity.getPreferences(
						KiwiPkgPrefActivity.MODE_PRIVATE).getString(
						"_download_pkg_ids_v2_", "");

				ArrayList<String> pkgIds = new ArrayList<String>();
				pkgIds.clear();

				ArrayList<String> pkgIdChecked = new ArrayList<String>();
				pkgIdChecked.clear();

				ArrayList<String> pkgSingleIds = new ArrayList<String>();
				pkgSingleIds.clear();

				ArrayList<String> pkgSingleIdChecked = new ArrayList<String>();
				pkgSingleIdChecked.clear();

				if (!TextUtils.isEmpty(values)) {
					String[] items = values.split(";");
					for (String item : items) {

						String[] elements = item.split("@");

						String id = elements[KiwiPkgPrefActivity.MODE_ADD];

						// Entries whose MODE_NORMAL field is "single" go to single_purchase_list
						// and all others go to package_list, each list de-duplicated separately.
						// For example, a plain entry for a, a single entry for a and a plain entry
						// for b give package_list [a, b] and single_purchase_list [a].
						if ("single"
								.equals(elements[KiwiPkgPrefActivity.MODE_NORMAL])) {
							boolean bExist = false;
							for (int inter = 0; inter < pkgSingleIdChecked
									.size(); inter++) {
								if (pkgSingleIdChecked.get(inter).compareTo(id) == 0) {
									bExist = true;
									break;
								}
							}
							if (!bExist) {
								pkgSingleIds.add(id);
								pkgSingleIdChecked.add(id);
							}
						} else {
							boolean bExist = false;
							for (int inter = 0; inter < pkgIdChecked
									.size(); inter++) {
								if (pkgIdChecked.get(inter).compareTo(id) == 0) {
									bExist = true;
									break;
								}
							}
							if (!bExist) {
								pkgIds.add(id);
								pkgIdChecked.add(id);
							}
						}
					}
				}

				// package is returned empty because this request has no category.
				activity.getIntent().putExtra("req", "GET_PACKAGE_ALL");
				activity.getIntent().putExtra("package", "");
				activity.getIntent().putExtra("package_list", pkgIds);
				activity.getIntent().putExtra("single_purchase_list",
						pkgSingleIds);
				activity.setResult(Activity.RESULT_OK, activity.getIntent());
				activity.finish();
			}
		}
	}
};
