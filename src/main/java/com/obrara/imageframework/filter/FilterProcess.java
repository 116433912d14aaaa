package com.obrara.imageframework.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.filter.processing.FilteringListener;
import com.obrara.imageframework.filter.renderscript.FilterRenderer;
import com.obrara.imageframework.filter.renderscript.PreviewFilterRenderer;
import com.obrara.imageframework.util.Logger;

/**
 * One filter run: applies a job's filter to its bitmap through the RenderScript renderer, on the
 * calling thread, and hands the result to the job's callback on the main thread. A cancelled job
 * is neither run nor reported.
 */
public class FilterProcess implements Runnable
{
    private static final String TAG = "FilterProcess";

    /**
     * Listener of FilterManager.runFilter: the same callbacks as FilteringListener.
     */
    public interface OnProcessListener extends FilteringListener
    {
    }

    private static final Handler mainHandler = new Handler( Looper.getMainLooper() );

    /**
     * One renderer with its own RenderScript context serves all still-image runs, so they never
     * change the live camera filter. Runs take turns on it.
     */
    private static FilterRenderer renderer;

    private final Context context;
    private final FilterItem item;

    FilterProcess( Context context, FilterItem item )
    {
        this.context = context;
        this.item = item;
    }

    private static synchronized FilterRenderer getRenderer( Context context )
    {
        if( renderer == null )
        {
            renderer = new PreviewFilterRenderer( RenderScript.create( context ), context );
        }
        return renderer;
    }

    @Override
    public void run()
    {
        if( this.item.cancelled )
        {
            return;
        }
        // A job without a filter, bitmap or Filter to apply fails.
        if( this.item.filter != null && this.item.filter.path != null && this.item.bitmap != null )
        {
            this.item.name = this.item.filter.name;
            try
            {
                this.item.result = apply( this.item.filter.path, this.item.bitmap );
            }
            catch( RuntimeException e )
            {
                Logger.error( TAG, "filter " + this.item.index + " failed", e );
            }
        }
        mainHandler.post( new Runnable()
        {
            @Override
            public void run()
            {
                deliver();
            }
        } );
    }

    /**
     * A new bitmap of the source's size holding the filtered image.
     */
    private Bitmap apply( Filter filter, Bitmap source )
    {
        Bitmap out = Bitmap.createBitmap( source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888 );
        FilterRenderer filterRenderer = getRenderer( this.context );
        synchronized( filterRenderer )
        {
            filterRenderer.prepareFilter( filter, source.getWidth(), source.getHeight(),
                    com.obrara.imageframework.filter.renderscript.FilterManager.FILTER_MODE_IMAGE );
            filterRenderer.filterBitmapInto( source, out );
        }
        return out;
    }

    private void deliver()
    {
        if( this.item.cancelled )
        {
            return;
        }
        if( this.item.result == null )
        {
            this.item.callback.onFilteringFailed( this.item.index, this.item.tag );
        }
        else
        {
            this.item.callback.onFilteringComplete( ( Bitmap )this.item.result, this.item.name, this.item.index, this.item.tag );
        }
    }
}
