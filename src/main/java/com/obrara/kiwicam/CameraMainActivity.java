/*
 * Hosts the camera screen as a single fragment and closes the navigation drawer each time that
 * fragment resumes.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CameraMainActivity extends Activity {

	 @Override
 	protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_camera_main);
         // Added only on first creation. After recreation the fragment manager restores the
         // fragment itself, and adding it again would stack a duplicate.
         if (savedInstanceState == null) {
             getFragmentManager().beginTransaction()
                     .add(R.id.container, new CameraFragment())
                     .commit();
         }
     }
	 
	 public static class CameraFragment extends Fragment {
			@Override
	 	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                 Bundle savedInstanceState) {
		 View rootView = inflater.inflate(R.layout.fragment_camera_main, container, false);
		 return rootView;
		 	}
		 	
		 /**
		  * Runs on every resume, including a return from another screen.
		  */
		 @Override
		public void onResume() {
			 super.onResume();
			 FragmentNavigator.closeDrawer(getActivity());
		 	}
	 }
}
