/*
 * Handles clicks on the pinned group header. It collapses the group the header was built for, then
 * selects that group in the list.
 */
package com.obrara.kiwicam.view;

import android.view.View;

class GroupHeaderClickListener implements View.OnClickListener {
	final GroupHeaderScrollListener parent;
	final int groupPosition;
	
	GroupHeaderClickListener(GroupHeaderScrollListener parent, int groupPosition) {
		this.parent = parent;
		this.groupPosition = groupPosition;
	}
	
	@Override
	public void onClick(View v) {
		parent.listView.collapseGroup(groupPosition);
		parent.listView.setSelectedGroup(groupPosition);
	}
}
