/*
 * Carries one autofocus result onto the handler's thread and passes it to the manager's listener,
 * doing nothing if no listener is set.
 */
package com.obrara.kiwicam.camera;

class FocusResultRunnable implements Runnable {
    final AutoFocusListener listener;
    final boolean success;

    FocusResultRunnable(AutoFocusListener listener, boolean success) {
        this.listener = listener;
        this.success = success;
    }

    @Override
    public void run() {
        if (this.listener.controller.listener != null) {
            this.listener.controller.listener.onAutoFocusResult(this.success);
        }
    }
}
