/*
 * Runs once the filter list processes the post. It jumps to the remembered selectedPosition when
 * the tapped category is the lastSelected one and that position is set (not -1) and within the
 * filter adapter's count; otherwise it scrolls back to the top.
 */
package com.obrara.kiwicam;

class ScrollToSelectionRunnable implements Runnable {
  final FilterItemClickListener clickListener;
  final int position;

  ScrollToSelectionRunnable(FilterItemClickListener clickListener, int position) {
    this.clickListener = clickListener;
    this.position = position;
  }

  public void run() {
    if (this.clickListener.owner.lastSelected == this.position && this.clickListener.owner.selectedPosition != -1 && this.clickListener.owner.selectedPosition < this.clickListener.owner.filterAdapter.getCount())
      this.clickListener.owner.filterList.setSelection(this.clickListener.owner.selectedPosition);
    else
      this.clickListener.owner.filterList.scrollToPosition(0);
  }
}
