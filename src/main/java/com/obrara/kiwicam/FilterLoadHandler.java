/*
 * Switches the filter fragment into store mode when its message arrives. Downloaded categories and
 * the alternate source are shown, category taps are disabled, and the first category and first tab
 * are selected. The first filter, if there is one, is then clicked as if by the user. Nothing
 * happens once the fragment has no activity.
 */
package com.obrara.kiwicam;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class FilterLoadHandler extends Handler {
  final FilterSelectActivity.FilterFragment owner;

  FilterLoadHandler(FilterSelectActivity.FilterFragment owner) {
    this.owner = owner;
  }

  public void handleMessage(Message msg)
  {
    if (this.owner.getActivity() == null)
      return;
    this.owner.bottomMenuLayout.setVisibility(View.VISIBLE);
    this.owner.isStore = true;
    this.owner.categoryAdapter.setShowDownloaded(true);
    this.owner.filterAdapter.setAlternateSource(true);
    this.owner.categoryList.setOnItemClickListener(null);
    this.owner.categoryAdapter.selectPosition(0);
    this.owner.filterAdapter.setCategory(this.owner.categoryAdapter.getSelectedId());
    this.owner.tabIndex = 0;
    this.owner.showTab(this.owner.tabIndex);
    this.owner.originalButton.setVisibility(View.GONE);
    this.owner.backButton.setVisibility(View.GONE);
    this.owner.bottomMenuLayout.requestLayout();
    if (this.owner.filterList.getAdapter().getCount() > 0)
    {
      // A fresh row view for position 0 is built here just to pass to performItemClick.
      View firstItemView = this.owner.filterList.getAdapter().getView(0, null, null);
      this.owner.filterList.performItemClick(firstItemView, 0, this.owner.filterList.getAdapter().getItemId(0));
    }
  }
}
