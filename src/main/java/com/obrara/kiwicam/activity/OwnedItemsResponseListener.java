/*
 * Applies the server's reply to the owned-items request to the purchase list fragment's packages.
 * The reply is a JSON object holding code, message and result_list. Each result entry whose pkg_id
 * equals the id of a package already in owner.packages copies its name, thumbnail URL, contents
 * URL, pkg_gb and download size into that package. A filter pass may then remove packages by id,
 * after which the adapter is refreshed and the bottom layout is shown.
 */
package com.obrara.kiwicam.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.Response.Listener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OwnedItemsResponseListener implements Listener<String> {
	final PurcharseListActivity.PurchaseListFragment owner;
	
	OwnedItemsResponseListener(PurcharseListActivity.PurchaseListFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onResponse(String response) {
		if(!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsRoot = new JSONObject(response); 
				// getInt and getString throw JSONException when code or message is missing; that
				// skips every update below. On success both values are only logged.
				int code = jsRoot.getInt("code");
				String message = jsRoot.getString("message");
				
				Log.d("Volley", "response code("+code+")"+"message("+message+")");
				
				String pkg_gb = 		"";
				String pkg_id = 		"";
				String pkg_nm = 		"";
				String idx = 			"";
				String contents_url = 	"";
				String store_img_url = 	"";
				String thum_img_url = 	"";
				String download_size = "";
				
				// Both lists are never filled, so the filtering below never removes anything
				ArrayList<String> arr_recommend_sub_ids = new ArrayList<String>();
				arr_recommend_sub_ids.clear();
				
				ArrayList<String> arr_exclude_ids = new ArrayList<String>();
				arr_exclude_ids.clear();
				
				// A missing or non-array result_list throws JSONException, which goes to the catch
				// below and skips the list refresh.
				JSONArray jsArr = jsRoot.getJSONArray("result_list");
				if(jsArr != null)
				{
					int jsArrSz = jsArr.length();
					Log.d("Volley", "jsArr count("+jsArrSz+")");
					if(jsArrSz>0)
					{
						for(int i=0;i<jsArrSz;i++)
						{
							//contents_url
							if(jsArr.getJSONObject(i).has("contents_url"))
								contents_url = jsArr.getJSONObject(i).getString("contents_url");
							
							//idx
							if(jsArr.getJSONObject(i).has("idx"))
								idx = jsArr.getJSONObject(i).getString("idx");
							
							//pkg_gb
							if(jsArr.getJSONObject(i).has("pkg_gb"))
								pkg_gb = jsArr.getJSONObject(i).getString("pkg_gb");
							
							//pkg_id
							if(jsArr.getJSONObject(i).has("pkg_id"))
								pkg_id = jsArr.getJSONObject(i).getString("pkg_id");
							
							//pkg_nm
							if(jsArr.getJSONObject(i).has("pkg_nm"))
								pkg_nm = jsArr.getJSONObject(i).getString("pkg_nm");
							
							//store_img_url
							if(jsArr.getJSONObject(i).has("store_img_url"))
								store_img_url = jsArr.getJSONObject(i).getString("store_img_url");
							
							//thum_img_url
							if(jsArr.getJSONObject(i).has("thum_img_url"))
								thum_img_url = jsArr.getJSONObject(i).getString("thum_img_url");
							
							String key = "";
							String value = "";
							{
								// download_size is read like the fields above, but through one
								// reference to entry i instead of repeated lookups.
								JSONObject currentObj = jsArr.getJSONObject(i);
								
								key = "download_size";
								if(currentObj.has(key)) {
									value = currentObj.getString(key);
									download_size = value;
								}
							}
							
							// Entries without a pkg_id change nothing. Matching is exact string
							// comparison, and the loop does not break, so if owner.packages holds
							// the same id twice, each of those packages is updated.
							if(!TextUtils.isEmpty(pkg_id))
							{
								for(int j=0;j<owner.packages.size();j++) { 
									if(owner.packages.get(j).getId().compareTo(pkg_id) == 0) {
										// The fields the purchase list reads them from: the title
										// from gb, the thumbnail from the name, the archive from
										// the image URL and its pkg_gb from the price (as in
										// DownloadManagerActivity's items).
										owner.packages.get(j).setGb(pkg_nm);
										owner.packages.get(j).setName(thum_img_url);
										owner.packages.get(j).setImageUrl(contents_url);
										owner.packages.get(j).setPrice(pkg_gb);
										owner.packages.get(j).setDownloadSize(download_size);
										
										Log.d("Volley", "("+pkg_id+")"+"contents_url("+contents_url+")");
										
										// A contents_url not starting with http is parsed as a
										// JSON array of sub-entries. If it is not a valid array,
										// the exception is printed and the package keeps the
										// fields already set above.
										if(!contents_url.startsWith("http")) 
										{
											try
											{
												JSONArray jsArr_contents = new JSONArray(contents_url);
												if(jsArr_contents != null)
												{
													int jsArrContentsSz = jsArr_contents.length();
													if(jsArrContentsSz>0)
													{
														for(int k=0;k<jsArrContentsSz;k++)
														{
															String contents_pkg_gb = ""; 			
															String contents_pkg_id = ""; 			
															String contents_pkg_nm = ""; 			
															String contents_contents_url = ""; 		
															
															//pkg_gb																
															if(jsArr_contents.getJSONObject(k).has("pkg_gb"))
																contents_pkg_gb = jsArr_contents.getJSONObject(k).getString("pkg_gb");
															
															//pkg_id																
															if(jsArr_contents.getJSONObject(k).has("pkg_id"))
																contents_pkg_id = jsArr_contents.getJSONObject(k).getString("pkg_id");
															
															//pkg_nm																
															if(jsArr_contents.getJSONObject(k).has("pkg_nm"))
																contents_pkg_nm = jsArr_contents.getJSONObject(k).getString("pkg_nm");
															
															//contents_url																
															if(jsArr_contents.getJSONObject(k).has("contents_url"))
																contents_contents_url = jsArr_contents.getJSONObject(k).getString("contents_url");
														}
													}
												}
											}
											catch(JSONException e)
											{
												e.printStackTrace();
											}
										}
									}
								}
		
							}
							
							// Reset after each entry so that a key missing from the next entry
							// leaves its value empty instead of reusing this entry's value.
							pkg_gb = 		"";
							pkg_id = 		"";
							pkg_nm = 		"";
							idx = 			"";
							contents_url = 	"";
							store_img_url = ""; 	
							thum_img_url = ""; 	
							download_size = "";
				}
					}
			}
			else
			{
				Log.d("Volley", "jsArr is null");
			}
			
			{
				// Logs the package ids after the merge and before any removal.
				for(int i=0;i<owner.packages.size();i++) {
					Log.d("Volley", "OwnedItem["+i+"]"+owner.packages.get(i).getId());
				}
				
				// First drops recommended sub-ids that match no package id. It walks backwards so
				// remove(i) does not shift entries not yet visited.
				if(arr_recommend_sub_ids.size() > 0)
				{
					for(int i = arr_recommend_sub_ids.size() - 1 ; i >= 0; i--)
					{
						boolean bFind = false;
						for(int j = 0; j < owner.packages.size(); j ++)
						{
							if(owner.packages.get(j).getId().compareTo(arr_recommend_sub_ids.get(i)) == 0)
							{
								bFind = true;
								break;
							}
						}
						
						if(bFind == false) {
							Log.d("Volley", "removing recommend sub id("+arr_recommend_sub_ids.get(i)+")");
							arr_recommend_sub_ids.remove(i);
						}
						
					}
				}
				
				// Then drops recommended ids that appear in the exclude list. The guard tests the
				// exclude list, while the loop walks the recommended list backwards for the same
				// reason as above.
				if(arr_exclude_ids.size() > 0)
				{
					for(int i = arr_recommend_sub_ids.size() - 1 ; i >= 0; i--)
					{
						for(int j = 0;j < arr_exclude_ids.size(); j++)
						{
							if(arr_recommend_sub_ids.get(i).compareTo(arr_exclude_ids.get(j)) == 0)
							{
								Log.d("Volley", "remove arr_recommend_sub_ids item("+arr_recommend_sub_ids.get(i)+")");
								arr_recommend_sub_ids.remove(i);
								break;
							}
						}
					}
				}
				
				// Finally removes each package whose id is still in the recommended list. Packages
				// are walked from the end so index i stays valid after remove(i).
				if(arr_recommend_sub_ids.size() > 0)
				{
					for(int i = owner.packages.size() - 1;i >= 0;i--)
					{
						for(int j = 0;j < arr_recommend_sub_ids.size(); j++)
						{
							if(owner.packages.get(i).getId().compareTo(arr_recommend_sub_ids.get(j)) == 0)
							{
								Log.d("Volley", "remove owned item("+owner.packages.get(i).getId()+")");
								owner.packages.remove(i);
								break;
							}
						}
					}
				}
				else
				{
					Log.d("Volley", "no found recommend sub ids");
				}
				
				// Reached only when the reply parsed, after all updates and removals, so the list
				// is redrawn once.
				owner.packageAdapter.notifyDataSetChanged();
				
				owner.bottomLayout.setVisibility(View.VISIBLE);
			}
							
		} catch (JSONException e) {
			// A JSON error at any point leaves packages partly updated and skips the adapter
			// refresh and the bottom layout.
			e.printStackTrace();
		}
		}

		// This sits outside both the emptiness check and the try, so the dialog also closes for an
		// empty reply and after a JSON error.
		owner.dismissProgressDialog();
	}
}
