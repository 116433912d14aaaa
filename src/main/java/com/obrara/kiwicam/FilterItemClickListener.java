/*
 * Handles taps in the category list. The last entry opens the store screen; any other entry
 * selects that category, shows the first tab and scrolls the filter list after layout.
 */
package com.obrara.kiwicam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class FilterItemClickListener implements AdapterView.OnItemClickListener {
  final FilterSelectActivity.FilterFragment owner;

  FilterItemClickListener(FilterSelectActivity.FilterFragment owner) {
    this.owner = owner;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // With a count of 5, position 4 or beyond opens the store on its filter tab with request code
    // 444.
    if (position >= this.owner.categoryAdapter.getCount() - 1) {
      Bundle mBundle = new Bundle();
      mBundle.putString("GO_TO_DIRECT_TAB", "GO_TO_DIRECT_TAB_FILTER");
      Intent storeIntent = new Intent(this.owner.getActivity(), StoreMainActivity.class);
      storeIntent.putExtras(mBundle);
      this.owner.startActivityForResult(storeIntent, 444);
    }
    else {
      this.owner.categoryAdapter.selectPosition(position);
      this.owner.filterAdapter.setCategory(this.owner.categoryAdapter.getSelectedId());
      this.owner.tabIndex = 0;
      this.owner.showTab(this.owner.tabIndex);
      this.owner.filterList.post(new ScrollToSelectionRunnable(this, position));
    }
    // previousIndex records the tapped position in both cases, including the store entry.
    this.owner.previousIndex = position;
  }
}
