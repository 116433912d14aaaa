/*
 * SaveCallback for the collage edit fragment whose onImageSaved ignores the saved path and does
 * nothing; it only keeps the fragment reference.
 */
package com.obrara.kiwicam.activity;

class CollageEditTextListener implements CollageEditActivity.EditFragment.SaveCallback {

    final CollageEditActivity.EditFragment collageActivity;

    CollageEditTextListener(CollageEditActivity.EditFragment parent) {
        collageActivity = parent;
    }

    @Override
    public void onImageSaved(String savedPath) {
    }

}
