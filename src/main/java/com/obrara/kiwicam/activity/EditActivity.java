/*
 * Hosts one EditFragment tagged SingleEditFragment, which gets the intent extras as its arguments
 * and may intercept the back key.
 */
package com.obrara.kiwicam.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.obrara.kiwicam.R;

public class EditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and a second add would duplicate it.
        if (savedInstanceState == null) {
            Fragment fragment = new EditFragment();
            fragment.setArguments(getIntent().getExtras());

            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, "SingleEditFragment")
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentByTag("SingleEditFragment");
        // Default back handling runs when the fragment is missing or its handleBackPress returns
        // false.
        if (fragment == null || !((EditFragment) fragment).handleBackPress()) {
            super.onBackPressed();
        }
    }

}
