/*
 * Relays a tap on a child photo cell to the adapter's item click listener, but only when that
 * image view already shows a bitmap, so taps on blank or unloaded cells do nothing.
 */
package com.obrara.kiwicam.gallery;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.obrara.kiwicam.activity.CollageStyleFragment.CollageItemInfo;

class ChildClickListener implements View.OnClickListener {

    final ExpandableImageAdapter adapter;

    ChildClickListener(ExpandableImageAdapter original) {
        adapter = original;
    }

    @Override
    public void onClick(View v) {

        CollageItemInfo item = (CollageItemInfo) v.getTag();

        // A null drawable also fails the instanceof test, so an empty view is ignored as well.
        if (adapter.itemClickListener != null &&
        // 이미지가 없는 경우 blank로
                (((ImageView) v).getDrawable() instanceof BitmapDrawable) &&
                (((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap() != null)) {
            adapter.itemClickListener.onClick(v);
        }
    }

}
