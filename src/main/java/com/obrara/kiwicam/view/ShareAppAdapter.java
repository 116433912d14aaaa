/*
 * Asks the package manager once, in the constructor, for the activities that accept a plain-text
 * ACTION_SEND, then serves that fixed list to a list view; each row is the platform's
 * activity_list_item layout filled with the app's icon and label. Apps installed later appear only
 * in a new adapter.
 */
package com.obrara.kiwicam.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the apps that take a shared text (ACTION_SEND, text/plain), as ResolveInfo items with
 * their icon and label.
 */
public class ShareAppAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final PackageManager packageManager;
	private final List<ResolveInfo> apps;

	public ShareAppAdapter(Activity activity) {
		inflater = activity.getLayoutInflater();
		packageManager = activity.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Flags 0 add no extra match filter; the list is kept as returned and not changed
		// afterwards.
		apps = packageManager.queryIntentActivities(intent, 0);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position can serve as the id because the list never changes after construction.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list view has none to recycle; a recycled row just
			// gets a new icon and text below.
			convertView = inflater.inflate(android.R.layout.activity_list_item, parent, false);
		}
		ResolveInfo app = apps.get(position);
		((ImageView) convertView.findViewById(android.R.id.icon)).setImageDrawable(app.loadIcon(packageManager));
		((TextView) convertView.findViewById(android.R.id.text1)).setText(app.loadLabel(packageManager));
		return convertView;
	}
}
