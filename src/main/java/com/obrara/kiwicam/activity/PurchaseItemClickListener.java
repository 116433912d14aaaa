/*
 * Starts a package download from the purchase list after a series of checks. A pending download
 * ignores the tap, a missing or non-numeric size shows a server-problem dialog, and too little
 * free space shows a disk-space dialog. Otherwise the package's id, image URL and price go to
 * startDownloadActivity.
 */
package com.obrara.kiwicam.activity;

import android.text.TextUtils;

import com.obrara.kiwicam.R;
import com.obrara.kiwicam.adapter.PurchaseAdapter;

class PurchaseItemClickListener implements PurchaseAdapter.OnDownloadClickListener {
	final PurcharseListActivity.PurchaseListFragment fragment;

	PurchaseItemClickListener(PurcharseListActivity.PurchaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onDownloadClick(int position) {
		// downloadPending is set just before starting the download, so later taps return here
		// while it stays true.
		if (fragment.downloadPending) {
			return;
		}

		long downloadSize = -1;
		// The download size is read from the package's getPath value as a decimal number; for
		// example, "2048" gives 2048.
		String downloadSizestr = fragment.packages.get(position).getPath();
		boolean error = false;
		if (TextUtils.isEmpty(downloadSizestr)) {
			error = true;
		}
		// Long.valueOf also throws NumberFormatException on an empty or null string, so both
		// checks end in the same dialog.
		try {
			downloadSize = Long.valueOf(downloadSizestr);
		} catch (NumberFormatException e) {
			error = true;
		}

		if (error) {
			String message = fragment.getResources().getString(R.string.kiwi_server_problem);
			String buttonName = fragment.getResources().getString(R.string.text_confirm);
			fragment.showCommonDialog(message + "(empty download size)", buttonName);
		} else {
			boolean hasEnoughMemory = SaveShareMenuActivity.ShareMenuFragment.hasEnoughSpace(fragment.getActivity(),
					downloadSize);
			if (!hasEnoughMemory) {
				String message = fragment.getResources().getString(R.string.insufficient_disk_space);
				String buttonName = fragment.getResources().getString(R.string.text_confirm);
				fragment.showCommonDialog(message, buttonName);
			} else {
				String downloadResourceId = fragment.packages.get(position).getId();
				String downloadResourceIconPath = fragment.packages.get(position).getImageUrl();
				String downloadResourcePrice = fragment.packages.get(position).getPrice();
				fragment.downloadPending = true;
				fragment.startDownloadActivity(downloadResourceId, downloadResourceIconPath, downloadResourcePrice);
			}
		}
	}
}
