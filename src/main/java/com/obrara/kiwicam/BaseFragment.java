/*
 * An empty Fragment subclass that adds nothing to the framework Fragment.
 */
package com.obrara.kiwicam;

import android.app.Fragment;

public class BaseFragment extends Fragment {

}
