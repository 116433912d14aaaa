/*
 * Orders FilterData objects ascending by secondaryOrder; compare casts both arguments to
 * FilterData, so any other type throws ClassCastException, then returns the difference of the two
 * values.
 */
package com.obrara.imageframework.filter;

import java.util.Comparator;

class FilterDataSecondaryOrderComparator implements Comparator
{
    /**
     * Constructor.
     *
     * @param manager owning filter manager
     */
    FilterDataSecondaryOrderComparator( final FilterManager manager )
    {
        this.owner = manager;
    }

    final FilterManager owner;

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare( Object o1, Object o2 )
    {
        return this.compareSecondaryOrder( ( FilterData )o1, ( FilterData )o2 );
    }

    public int compareSecondaryOrder( FilterData f1, FilterData f2 )
    {
        // For example, values 3 and 7 give -4, so f1 sorts first.
        return f1.secondaryOrder - f2.secondaryOrder;
    }

}
