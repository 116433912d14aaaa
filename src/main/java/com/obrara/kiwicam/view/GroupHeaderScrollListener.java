/*
 * Keeps a pinned copy of the header of the group at the top of an ExpandableListView. On each
 * scroll it rebuilds the copy through the adapter's getGroupView, reusing the previous view, and
 * passes it to the callback. It then lays the copy out at an offset that pushes it up as the next
 * group's header arrives. The copy is hidden when the top group is collapsed, or when the group's
 * own header row is the first visible row and is not scrolled above the top.
 */
package com.obrara.kiwicam.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

public class GroupHeaderScrollListener implements AbsListView.OnScrollListener {
	
	/**
	 * Extra pixels added below the pinned header's height before the next header starts pushing it
	 * up.
	 */
	public static final int HEADER_TO_HEADER_BUFFER =20;
	
	final ExpandableListView listView;
	
	private final HeaderCallback callback;
	
	private final ViewGroup parent;
	
	/**
	 * Passed back to the adapter as the view to reuse. It stays null until an expanded group first
	 * scrolls under the top.
	 */
	private View headerView;
	
	public GroupHeaderScrollListener(ExpandableListView listView, ViewGroup parent, HeaderCallback callback) {	
		this.listView = listView;
		this.parent = parent;
		this.callback = callback;
		// Registers itself while being constructed, replacing any scroll listener the list already
		// had.
		listView.setOnScrollListener(this);
	}
	
	public View getHeaderView() {
		return headerView;
	}
	
	public void updateHeader() {
		if(listView.getAdapter() == null) {
			return;
		}
		
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		long packedPosition = listView.getExpandableListPosition(firstVisiblePosition);
		int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
		// A negative first position, a collapsed group, or the group's real header fully in place
		// all mean no pinned copy is needed.
		if(firstVisiblePosition < 0 || !listView.isGroupExpanded(groupPosition) || isHeaderAtPosition(firstVisiblePosition, groupPosition)) {
			if(null != headerView) {
				headerView.setVisibility(View.GONE);
			}
			return;
		}
		
		headerView = listView.getExpandableListAdapter().getGroupView(groupPosition, listView.isGroupExpanded(groupPosition), headerView, parent);
		if(null == headerView || null == listView) {
			return;
		}
		// Stores the group's expanded state as a Boolean tag before the callback runs.
		headerView.setTag(listView.isGroupExpanded(groupPosition));
		callback.onHeaderUpdated(headerView);
		// A new click listener is made on every update, so a click always targets the group
		// currently pinned.
		headerView.setOnClickListener(new GroupHeaderClickListener(this, groupPosition));

		int offset = computeHeaderOffset(groupPosition, firstVisiblePosition);
		int headerHeight = headerView.getMeasuredHeight();
		
		// Calls layout only when the position or height changed.
		if(headerView.getTop() != offset || headerView.getHeight() != headerHeight) {
			headerView.layout(0, offset, headerView.getMeasuredWidth(), offset  + headerHeight);
		}
		
		headerView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * True when the first visible row is this group's own header row and its top is at or below
	 * the list's top edge.
	 */
	private boolean isHeaderAtPosition(int visiblePosition, int groupPosition) {
		return visiblePosition == listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition))
			&& listView.getChildAt(0).getTop() >= 0;
	}
		
	/**
	 * Returns 0, or a negative offset when the next group's header is visible and closer than
	 * headerBottom. The header is pushed up by 1.1 times the overlap: height 60 gives headerBottom
	 * 80, and a next header at top 50 gives round(-30 * 1.1) = -33.
	 */
	private int computeHeaderOffset(int groupPosition, int startPosition) {
		int offset = 0;
		int headerBottom = headerView.getHeight() + HEADER_TO_HEADER_BUFFER;
		
		int nextHeaderPosition = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition + 1));
		
		if(nextHeaderPosition <= listView.getLastVisiblePosition()) {
			// getChildAt takes an index relative to the first visible position, hence the
			// subtraction.
			View nextHeaderView = listView.getChildAt(nextHeaderPosition - startPosition);
			if(nextHeaderView != null && nextHeaderView.getTop() < headerBottom) {
				offset = Math.round((nextHeaderView.getTop() -headerBottom) * 1.1f);
			}
		}
		
		return offset;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		updateHeader();
	}
	
	public interface HeaderCallback {
		void onHeaderUpdated(View header);
	}
}
