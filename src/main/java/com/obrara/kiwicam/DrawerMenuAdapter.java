/*
 * Supplies drawer rows to a list and decides whether the row at position 3 shows a "new" badge.
 * The badge state is computed once, in the constructor, from the four strings passed in and the
 * last shown date kept in the activity's preferences. markBadgeShown stores newDate there and
 * hides the badge. The context must be an Activity, because the preferences are read through an
 * Activity cast.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DrawerMenuAdapter extends BaseAdapter {
	public static final String TAG = DrawerMenuAdapter.class.getSimpleName();
	private List<DrawerItem> items = new ArrayList<DrawerItem>();

	/* store_new_icon_rule */
	private String newDate = "";
	private String enabledFlag = "";
	private String startDate = "";
	private String endDate = "";
	private boolean showNewBadge = false;
	/* store_new_icon_rule */

	private LayoutInflater inflater;
	private Context context;

	/**
	 * All four strings are expected in "yyyy-MM-dd HH:mm:ss" form; an empty string or a flag other
	 * than "1" leaves the badge hidden.
	 */
	public DrawerMenuAdapter(Context context, String newDate, String enabledFlag, String startDate, String endDate) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		/* store_new_icon_rule */
		this.newDate = newDate;
		this.enabledFlag = enabledFlag;
		this.startDate = startDate;
		this.endDate = endDate;

		updateNewBadge();
		/* store_new_icon_rule */
	}

	/* store_new_icon_rule */
	// new 뱃지 표시 여부를 계산 후 showNewBadge 에 반영한다.
	private void updateNewBadge() {
		showNewBadge = false;

		if (TextUtils.isEmpty(newDate) || TextUtils.isEmpty(enabledFlag)
				|| TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)
				/* 플래그가 0이면 new 는 항상 표시되지 않음 */
				|| enabledFlag.compareTo("1") != 0) {
			return;
		}

		// Any ParseException, including one from the saved last shown date, is swallowed and
		// leaves showNewBadge false as set above.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long newDateMs = sdf.parse(newDate).getTime();
			long startDateMs = sdf.parse(startDate).getTime();
			long endDateMs = sdf.parse(endDate).getTime();

			// new 날짜가 시작일보다 작으면 표시되지 않는다
			if (newDateMs >= startDateMs) {
				/* store 최근에본 날짜 확인 */
				long recentShowedDateMs = sdf.parse(getLastShownDate()).getTime();

				// 최근 표시 날짜가 startDate ~ endDate 사이에 있으면 new label이 이미 표시되었음
				if (recentShowedDateMs > startDateMs && recentShowedDateMs < endDateMs) {
					// do nothing
				}
				// 최근 표시 날짜가 start 보다 작으면 아직 본 적 없다는 뜻.
				else if (recentShowedDateMs < startDateMs) {
					// Only a last shown date strictly before startDate gets here. A date equal to
					// startDate, or at or after endDate, leaves the badge hidden. Once
					// markBadgeShown has stored a newDate that is not before startDate, this
					// branch is no longer reached.
					showNewBadge = true;
				}
				/* store 최근에 본 날짜 확인 */
			}
		} catch (ParseException e) {
		}
	}

	// 가장 최근에 new 를 본 날짜. default 값은 2001-01-01 00:00:00
	private String getLastShownDate() {
		// getPreferences gives preferences private to this activity; a missing or empty stored
		// value falls back to the default date.
		SharedPreferences prefs = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
		String defaultVal = "2001-01-01 00:00:00";
		String retStr = prefs.getString("_last_showed_store_new_date_", null);
		if (TextUtils.isEmpty(retStr)) {
			return defaultVal;
		}
		return retStr;
	}

	// new badge 가 보여진 날짜를 기록한다.
	public void markBadgeShown() {
		// Acts only while the badge is showing. It stores newDate, not the current time, as the
		// last shown date, then redraws the rows so the badge disappears; updateNewBadge is not
		// run again.
		if (showNewBadge && !TextUtils.isEmpty(newDate)) { 
			SharedPreferences prefs = ((Activity)context).getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("_last_showed_store_new_date_", newDate);
			editor.commit();

			showNewBadge = false;
			this.notifyDataSetChanged();
		}
	}
	/* store_new_icon_rule */

	public void setItems(List<DrawerItem> items) {
		// Replaces the list without notifying the list view; the caller must call
		// notifyDataSetChanged for the change to appear.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawerItemViewHolder holder;
		// Recycled rows reuse the holder kept in the view tag, so every branch below sets
		// visibility explicitly instead of relying on the inflated layout.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drawer_item_layout, parent, false);
			holder = new DrawerItemViewHolder();
			holder.titleView = convertView.findViewById(R.id.title_text);
			holder.iconView = convertView.findViewById(R.id.icon_image);
			/* store_new_icon_rule */
			holder.newIconView = convertView.findViewById(R.id.new_icon);
			/* store_new_icon_rule */
			convertView.setTag(holder);
		} else {
			holder = (DrawerItemViewHolder) convertView.getTag();
		}

		DrawerItem item = items.get(position);
		// A null title gives an empty row, with both the title and the icon hidden.
		if (item.title == null) {
			holder.titleView.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.GONE);
		} else {
			holder.titleView.setText(item.title);
			holder.iconView.setBackgroundResource(item.iconRes);
			holder.titleView.setVisibility(View.VISIBLE);
			holder.iconView.setVisibility(View.VISIBLE);
		}

		/* store_new_icon_rule */
		if (position == 3 && showNewBadge) {
			holder.newIconView.setVisibility(View.VISIBLE);
		} 
		else {
			holder.newIconView.setVisibility(View.GONE);
		}
		/* store_new_icon_rule */
		return convertView;
	}

	private static class DrawerItemViewHolder {
		TextView titleView;
		ImageView iconView;
        /* store_new_icon_rule */
		ImageView newIconView;
        /* store_new_icon_rule */
	}

	public static class DrawerItem {
		String title;
		int iconRes;

		public DrawerItem (String title, int iconRes) {
			this.title = title;
			this.iconRes = iconRes;
		}
	}
}
