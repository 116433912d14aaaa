/*
 * Final UI-thread step after filtering. It hands the chosen filter title back under the extra key
 * "filter" with RESULT_OK, then finishes the hosting activity.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.content.Intent;

class FilterResultRunnable implements Runnable {
    final FilterApplyCallback   owner;
    FilterResultRunnable( FilterApplyCallback owner ) {
        this.owner = owner;
    }
    @Override
    public void run() {
        final Intent intent = new Intent();
        intent.putExtra( "filter", owner.fragment.filterTitle );
        owner.fragment.getActivity().setResult( Activity.RESULT_OK, intent );
        owner.fragment.getActivity().finish();
    }
}
