/*
 * Shows a countdown number over the camera screen as messages arrive. A what of -1 hides the timer
 * text and stops its animation. Any other value shows the seconds left and replays the timer
 * animation. The handler reads timerText and timerSeconds directly from the fragment it holds.
 */
package com.obrara.kiwicam.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obrara.kiwicam.R;

class CountdownHandler extends Handler{
	final CameraFragment timerFragment;

	CountdownHandler(CameraFragment timerFragment) {
		this.timerFragment = timerFragment;
	}

	@Override
    public void handleMessage(Message msg) {
    	
		 Animation anim = AnimationUtils.loadAnimation(timerFragment.getActivity(),
                 R.anim.timer_effect);
    	 if (msg.what == -1)
         {
                timerFragment.timerText.setVisibility(View.GONE);
                timerFragment.timerText.clearAnimation();
         }
         else
         {
                timerFragment.timerText.setVisibility(View.VISIBLE);
                // The number shown is timerSeconds - what + 1: with timerSeconds 3, what 1 shows 3
                // and what 3 shows 1.
                timerFragment.timerText.setText(""+(timerFragment.timerSeconds - msg.what + 1));
                timerFragment.timerText.startAnimation(anim);
                
        	 }
    }
}
