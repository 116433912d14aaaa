/*
 * Bridges TransformController to the view, so every reported matrix change triggers a redraw
 * through invalidate.
 */
package com.obrara.imageframework.view;

class ViewInvalidator implements TransformController.InvalidateListener {
     final ZoomAndCropImageView view;

     ViewInvalidator(ZoomAndCropImageView view) {
         this.view = view;
     }

     @Override
     public void onInvalidate() {
         view.invalidate();
     }
}
