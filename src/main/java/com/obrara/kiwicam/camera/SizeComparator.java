/*
 * Orders camera sizes by width, then height, both ascending; equal sizes compare as 0, so a
 * TreeSet using it keeps one of each. Each argument is cast to Camera.Size.
 */
package com.obrara.kiwicam.camera;

import android.hardware.Camera;

import java.util.Comparator;

class SizeComparator implements Comparator<Object> {

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareSizes((Camera.Size)arg0, (Camera.Size)arg1);
	}

	public int compareSizes(Camera.Size s1, Camera.Size s2){
		int result = -1;
		if(s1.width < s2.width) {
			result = -1;
		} else if(s1.width > s2.width) {
			result = 1;
		} else {
			// width are equal compare heights
			if(s1.height < s2.height) {
				result = -1;
			} else if(s1.height > s2.height) {
				result = 1;
			} else {
				result = 0;
			}
		}
		return result;
	}
}
