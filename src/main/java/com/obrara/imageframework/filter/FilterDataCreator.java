/*
 * Package-private Parcelable creator for FilterData: createFromParcel and newArray forward to
 * typed helpers that build one FilterData from the parcel's contents or allocate an empty
 * FilterData array of the requested size.
 */
package com.obrara.imageframework.filter;

import android.os.Parcel;
import android.os.Parcelable;

final class FilterDataCreator implements Parcelable.Creator
{
    @Override
    public Object createFromParcel( Parcel source )
    {
        return this.readFilterData( source );
    }

    @Override
    public Object[] newArray( int size )
    {
        return this.newFilterDataArray( size );
    }

    public FilterData[] newFilterDataArray( int size )
    {
        return new FilterData[size];
    }

    public FilterData readFilterData( Parcel source )
    {
        return new FilterData( source );
    }
}
