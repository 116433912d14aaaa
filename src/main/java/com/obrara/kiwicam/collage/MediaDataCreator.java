/*
 * Parcelable creator for MediaData: it rebuilds one MediaData from a Parcel through the MediaData
 * Parcel constructor, and allocates typed MediaData arrays of the requested size when a list is
 * unparceled.
 */
package com.obrara.kiwicam.collage;

import android.os.Parcel;
import android.os.Parcelable;

final class MediaDataCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return createMediaData(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createMediaArray(size);
	}

	public MediaData createMediaData(Parcel source) {
		return new MediaData(source);
	}

	public MediaData[] createMediaArray(int size) {
		return new MediaData[size];
	}
	
}
