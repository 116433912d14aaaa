package com.obrara.imageframework.filter;

import android.graphics.Bitmap;

/**
 * One filter job holds its filter, source bitmap, callback and result. The constructor leaves name
 * and outputPath null.
 */
class FilterItem
{
    public FilterProcessor.Callback callback = null;
    public FilterData filter = null;
    public Bitmap bitmap = null;
    public Object result = null;
    public int index = -1;
    public int size = 0;
    public boolean cancelled = false;
    public String name;
    public String outputPath;
    /** The caller's object, handed back with the result. */
    public Object tag = null;

    /**
     * @param filter
     * @param callback
     * @param index
     * @param size
     */
    public FilterItem( FilterData filter, FilterProcessor.Callback callback, int index, int size )
    {
        this.filter = filter;
        this.callback = callback;
        this.index = index;
        this.size = size;
    }

}
