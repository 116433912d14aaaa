/*
 * Carries one media item's attributes through an Android Parcel. writeToParcel and readFromParcel
 * must list the same fields in the same order and types, because the parcel stores values without
 * names.
 */
package com.obrara.kiwicam.collage;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaData implements Parcelable
{
	public int mediaType;
	public int width;
	public int height;
	public long duration;
	public String path;
	public String thumbnailPath;
	public String displayName;
	public long dateTaken;
	public int orientation;
	public int sequence;
	public long startTime;
	public long endTime;
	
	public boolean locked;
	public boolean flagged;
	
	// not written to the parcel
	public boolean visible;
	public int layerIndex;
	
	/**
	 * Sets the same values Java would give by default; the other fields start at zero or null.
	 */
	public MediaData()
	{
		this.mediaType = 0;
		
		this.visible = false;
		this.locked = false;
		this.flagged = false;
		this.layerIndex = 0;
	}
	
	/**
	 * Rebuilds an item by reading fields in the order writeToParcel wrote them.
	 */
	public MediaData(Parcel parcel)
	{
		readFromParcel(parcel);
	}
	
	/**
	 * Only the path is set; every other field keeps its default.
	 */
	public MediaData(String imagePath)
	{
		this.path = imagePath;
	}
	
	/**
	 * Android's Parcelable contract requires this public static CREATOR field to rebuild instances
	 * from a parcel.
	 */
	public static final Creator<MediaData> CREATOR = new MediaDataCreator();
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(mediaType);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeLong(duration);
		dest.writeString(path);
		dest.writeString(thumbnailPath);
		dest.writeString(displayName);
		dest.writeLong(dateTaken);
		dest.writeInt(orientation);
		dest.writeInt(sequence);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		// Booleans travel as one byte each, 1 or 0, and are read back as true only for 1.
		dest.writeByte((byte) (locked ? 1 : 0));
		dest.writeByte((byte) (flagged ? 1 : 0));
		dest.writeInt(layerIndex);
	}
	
	private void readFromParcel(Parcel parcel)
	{
		mediaType = parcel.readInt();
		width = parcel.readInt();
		height = parcel.readInt();
		duration = parcel.readLong();
		path = parcel.readString();
		thumbnailPath = parcel.readString();
		displayName = parcel.readString();
		dateTaken = parcel.readLong();
		orientation = parcel.readInt();
		sequence = parcel.readInt();
		startTime = parcel.readLong();
		endTime = parcel.readLong();
		locked = (parcel.readByte() == 1);
		flagged = (parcel.readByte() == 1);
		// visible is neither written nor read, so an item rebuilt from a parcel has it false.
		layerIndex = parcel.readInt();
	}
}
