/*
 * A bare Fragment subclass with only the no-argument constructor that fragment recreation
 * requires.
 */
package com.obrara.kiwicam.activity;

import android.app.Fragment;

public class EmptyFragment extends Fragment {

    public EmptyFragment() {
    }
}
