package com.obrara.imageframework.filter;

import java.util.ArrayList;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrara.imageframework.filter.info.FilterInfo;

/**
 * One filter setting for the renderer: the named filter with its parameters (info), an effect
 * image laid over it (paramName at paramValue, or else effectName at effectValue; a drawable name,
 * "none" for no image), the outfocus switch (isMirror) and whether faces are detected.
 */
public class Filter implements Parcelable, Cloneable
{
    public static final Parcelable.Creator CREATOR = new FilterCreator();

    public FilterInfo info = new FilterInfo();
    public boolean isMirror = false;
    public String paramName;
    public int paramValue;
    public String effectName;
    public int effectValue;
    public boolean faceDetectionEnabled = false;

    public Filter()
    {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Filter( Parcel in )
    {
        this.info.name = in.readString();
        in.readStringList( this.info.params );
        this.isMirror = in.readInt() != 0;
        this.paramName = in.readString();
        this.paramValue = in.readInt();
        this.effectName = in.readString();
        this.effectValue = in.readInt();
        this.faceDetectionEnabled = in.readInt() != 0;
    }

    /**
     * True when applying it changes nothing: no filter named, no effect image and outfocus off.
     */
    public boolean isNone()
    {
        String effect = this.paramName != null ? this.paramName : this.effectName;
        return ( this.info.name == null || this.info.name.length() == 0 || "none".equals( this.info.name ) )
                && ( effect == null || "none".equals( effect ) ) && !this.isMirror;
    }

    /**
     * The copy has its own info, so changing one's parameters leaves the other as it is.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        Filter filter = ( Filter )super.clone();
        filter.info = new FilterInfo();
        filter.info.name = this.info.name;
        filter.info.params = new ArrayList<String>( this.info.params );
        return filter;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( this.info.name );
        dest.writeStringList( this.info.params );
        dest.writeInt( this.isMirror ? 1 : 0 );
        dest.writeString( this.paramName );
        dest.writeInt( this.paramValue );
        dest.writeString( this.effectName );
        dest.writeInt( this.effectValue );
        dest.writeInt( this.faceDetectionEnabled ? 1 : 0 );
    }
}
