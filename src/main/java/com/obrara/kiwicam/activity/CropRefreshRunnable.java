/*
 * Makes the crop activity's crop view reload its image, then invalidates the view so it redraws.
 */
package com.obrara.kiwicam.activity;

class CropRefreshRunnable implements Runnable
{
    final CropActivity activity;

    CropRefreshRunnable(CropActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void run()
    {
        activity.cropView.refreshImage();
        activity.cropView.invalidate();
    }
}
