/*
 * Callback reporting a selection as a category number and a path.
 */
package com.obrara.kiwicam.adapter;

public interface ItemSelectListener {
    void onSelect(int category, String path);
}
