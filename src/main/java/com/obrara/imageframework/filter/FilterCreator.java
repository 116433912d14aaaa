/*
 * Rebuilds Filter objects from an Android Parcel: the untyped Parcelable.Creator entry points,
 * createFromParcel and newArray, forward to typed helpers that construct a Filter from the parcel
 * or allocate a Filter array.
 */
package com.obrara.imageframework.filter;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterCreator implements Parcelable.Creator
{
    /* (non-Javadoc)
     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    @Override
    public Object createFromParcel( Parcel source )
    {
        return this.readFilter( source );
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    @Override
    public Object[] newArray( int size )
    {
        return this.newFilterArray( size );
    }

    public Filter[] newFilterArray( int size )
    {
        // Every element of the returned array is null until filled.
        return new Filter[size];
    }

    public Filter readFilter( Parcel source )
    {
        return new Filter( source );
    }

}
