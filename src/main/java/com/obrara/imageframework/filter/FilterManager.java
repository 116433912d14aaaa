package com.obrara.imageframework.filter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.obrara.imageframework.filter.processing.FilteringListener;
import com.obrara.imageframework.util.Logger;
import com.obrara.imageframework.util.key.TaskExecutor;

/**
 * The filter catalogue: filter packs loaded from assets, downloads and the store, lookups of
 * packs and filters, and asynchronous runs of a filter on a bitmap. The main instance holds the
 * app's packs; the store instance (also the alternate and downloaded one) holds the store's
 * try-on. It also keeps the picture the filter screens work on.
 */
public class FilterManager
{
    private static final String TAG = "FilterManager";
    protected static final String FILTER_PACK_LIST = "FilterPackList";

    private static FilterManager instance;
    private static FilterManager storeInstance;

    /**
     * Listener of filter runs: the same callbacks as FilteringListener.
     */
    public interface FilterListener extends FilterProcess.OnProcessListener
    {
    }

    /**
     * What the screens show of a pack.
     */
    public static class FilterPackInfo
    {
        public String packId;
        public String title;
    }

    private final Context context;
    private final ArrayList<FilterPack> filterPacks = new ArrayList<FilterPack>();
    private boolean loaded = false;
    private FilterProcessor processor;
    private Bitmap sourceImage;

    private FilterManager( Context context )
    {
        this.context = context.getApplicationContext();
        this.processor = new FilterProcessor( this.context );
    }

    public static synchronized FilterManager getInstance( Context context )
    {
        if( instance == null )
        {
            instance = new FilterManager( context );
        }
        return instance;
    }

    /**
     * The store's catalogue (getStoreInstance), whose thumbnails the store's filter try-on draws.
     */
    public static synchronized FilterManager getAlternateInstance( Context context )
    {
        return getStoreInstance( context );
    }

    /**
     * The store's catalogue (getStoreInstance), whose packs the store's filter try-on lists.
     */
    public static synchronized FilterManager getDownloadedInstance( Context context )
    {
        return getStoreInstance( context );
    }

    /**
     * The store's catalogue: the downloaded pack on trial in the store, apart from the app's packs
     * until it is installed.
     */
    public static synchronized FilterManager getStoreInstance( Context context )
    {
        if( storeInstance == null )
        {
            storeInstance = new FilterManager( context );
        }
        return storeInstance;
    }

    /**
     * The names listed under key in an asset holding one JSON object of string arrays, e.g.
     * {"black":["a","b"],"white":["c"]}. An unreadable asset or a missing key gives an empty list.
     */
    public static Collection<String> getFilterNames( Context context, String assetName, String key )
    {
        ArrayList<String> names = new ArrayList<String>();
        InputStream in = null;
        JsonParser jp = null;
        try
        {
            in = context.getAssets().open( assetName );
            jp = new JsonFactory().createJsonParser( in );
            jp.nextToken(); // START_OBJECT
            while( jp.nextToken() == JsonToken.FIELD_NAME )
            {
                String fieldName = jp.getCurrentName();
                jp.nextToken(); // to move to value
                if( key.equals( fieldName ) && jp.getCurrentToken() == JsonToken.START_ARRAY )
                {
                    while( jp.nextToken() != JsonToken.END_ARRAY )
                    {
                        names.add( jp.getText() );
                    }
                }
                else
                {
                    jp.skipChildren();
                }
            }
        }
        catch( IOException e )
        {
            Logger.error( TAG, "cannot read " + assetName, e );
        }
        finally
        {
            try
            {
                if( jp != null )
                {
                    jp.close();
                }
                if( in != null )
                {
                    in.close();
                }
            }
            catch( IOException e )
            {
            }
        }
        return names;
    }

    /**
     * Gets filter runs going again after cancelAllApplyFilter, before a screen starts using them.
     */
    public void initialize()
    {
        this.processor.resume();
    }

    public boolean isLoaded()
    {
        return this.loaded;
    }

    /**
     * Adds the packs of a filter asset ({"FilterPackList":[...]}).
     */
    public void loadFromAssets( String assetName ) throws IOException
    {
        InputStream in = this.context.getAssets().open( assetName );
        try
        {
            loadFilters( new JsonFactory().createJsonParser( in ) );
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Adds the packs of a filter JSON text ({"FilterPackList":[...]}).
     */
    public void loadFilters( String json ) throws IOException
    {
        loadFilters( new JsonFactory().createJsonParser( json ) );
    }

    private void loadFilters( JsonParser jp ) throws JsonParseException, IOException
    {
        try
        {
            jp.nextToken(); // START_OBJECT
            while( jp.nextToken() == JsonToken.FIELD_NAME )
            {
                String fieldName = jp.getCurrentName();
                jp.nextToken(); // to move to value
                if( FilterManager.FILTER_PACK_LIST.equals( fieldName ) )
                {
                    while( jp.nextToken() != JsonToken.END_ARRAY )
                    {
                        FilterPack pack = new FilterPack();
                        pack.parse( jp );
                        addFilterPack( pack );
                    }
                }
                else
                {
                    jp.skipChildren();
                }
            }
        }
        finally
        {
            jp.close();
        }
        this.loaded = true;
    }

    /**
     * Stops filter runs and forgets the packs and the working picture.
     */
    public synchronized void release()
    {
        this.processor.cancelAll();
        this.processor.clear();
        this.filterPacks.clear();
        this.loaded = false;
        this.sourceImage = null;
    }

    /**
     * Adds a pack, or replaces the pack with the same id. Its filters are sorted by primary, then
     * secondary, then tertiary order.
     */
    @SuppressWarnings( "unchecked" )
    public synchronized void addFilterPack( FilterPack pack )
    {
        // Stable sorts, least significant key first.
        Collections.sort( pack.filters, new FilterDataTertiaryOrderComparator( this ) );
        Collections.sort( pack.filters, new FilterDataSecondaryOrderComparator( this ) );
        Collections.sort( pack.filters, new FilterDataPrimaryOrderComparator( this ) );

        int index = getPackIndex( pack.packId );
        if( index >= 0 )
        {
            this.filterPacks.set( index, pack );
        }
        else
        {
            this.filterPacks.add( pack );
        }
    }

    public ArrayList<FilterPack> getFilterPacks()
    {
        return this.filterPacks;
    }

    /**
     * The pack with this id, or null.
     */
    public synchronized FilterPack getFilterPack( String packId )
    {
        int index = getPackIndex( packId );
        return index >= 0 ? this.filterPacks.get( index ) : null;
    }

    /**
     * Position of the pack with this id in getFilterPacks(), or -1.
     */
    public synchronized int getPackIndex( String packId )
    {
        for( int i = 0; i < this.filterPacks.size(); i++ )
        {
            if( this.filterPacks.get( i ).packId.equals( packId ) )
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Id and title of the pack with this id, or null.
     */
    public FilterPackInfo getFilterPackInfo( String packId )
    {
        FilterPack pack = getFilterPack( packId );
        if( pack == null )
        {
            return null;
        }
        FilterPackInfo info = new FilterPackInfo();
        info.packId = pack.packId;
        info.title = pack.packTitle;
        return info;
    }

    /**
     * The filter with this id in any pack, or null.
     */
    private synchronized FilterData findFilter( int filterId )
    {
        for( FilterPack pack : this.filterPacks )
        {
            for( FilterData filter : pack.filters )
            {
                if( filter.id == filterId )
                {
                    return filter;
                }
            }
        }
        return null;
    }

    /**
     * Queues a run of filter filterId on bitmap (a thumbnail, say). The listener gets the filtered
     * copy, or a failure, with filterId and tag on the main thread. Queued runs obey
     * cancelAllApplyFilter, clearApplyFilter and resumeApplyFilter.
     */
    public void applyFilter( Bitmap bitmap, int filterId, FilteringListener listener, Object tag )
    {
        FilterItem item = new FilterItem( findFilter( filterId ), listener, filterId, 1 );
        item.bitmap = bitmap;
        item.tag = tag;
        this.processor.add( item );
    }

    /**
     * Runs filter filterId on bitmap right away on the TaskExecutor thread, outside the queue.
     * The listener gets the filtered copy, or a failure, with filterId and tag on the main thread.
     */
    public void runFilter( Bitmap bitmap, int filterId, FilteringListener listener, View tag )
    {
        FilterItem item = new FilterItem( findFilter( filterId ), listener, filterId, 1 );
        item.bitmap = bitmap;
        item.tag = tag;
        TaskExecutor.getInstance().execute( new FilterProcess( this.context, item ) );
    }

    public void cancelAllApplyFilter()
    {
        this.processor.cancelAll();
    }

    public void clearApplyFilter()
    {
        this.processor.clear();
    }

    public void resumeApplyFilter()
    {
        this.processor.resume();
    }

    /**
     * Keeps the picture the filter screens work on: a camera preview frame, or the picture being
     * edited, whose file path is the key (null for a preview frame). Only the latest one is kept.
     */
    public synchronized void putBitmap( String key, Bitmap bitmap )
    {
        this.sourceImage = bitmap;
    }

    public synchronized Bitmap getBitmap()
    {
        return this.sourceImage;
    }
}
