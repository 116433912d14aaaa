package com.obrara.imageframework.filter;

import java.util.LinkedList;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Runs queued filter jobs one at a time on its own worker thread, in the order they were added.
 * The queue can be paused with all its jobs cancelled, cleared and resumed, as the filter screens
 * do while they come and go.
 */
public class FilterProcessor
{
    /**
     * Result callback of a filter job, called on the main thread. index is the id the job was
     * started with (the filter id), tag the caller's object.
     */
    public interface Callback
    {
        void onFilteringFailed( int index, Object tag );

        void onFilteringComplete( Bitmap bitmap, String filterName, int index, Object tag );
    }

    /**
     * Listener of FilterManager.applyFilter: the same callbacks as FilteringListener.
     */
    public interface OnFilterListener extends FilterProcess.OnProcessListener
    {
    }

    private final Context context;
    private final LinkedList<FilterItem> queue = new LinkedList<FilterItem>();
    private FilterItem current = null;
    private boolean paused = false;
    private Thread worker = null;

    FilterProcessor( Context context )
    {
        this.context = context;
    }

    synchronized void add( FilterItem item )
    {
        this.queue.add( item );
        if( this.worker == null )
        {
            this.worker = new Thread( new Runnable()
            {
                @Override
                public void run()
                {
                    FilterItem item;
                    while( ( item = next() ) != null )
                    {
                        new FilterProcess( FilterProcessor.this.context, item ).run();
                    }
                }
            }, "FilterProcessor" );
            this.worker.setDaemon( true );
            this.worker.start();
        }
        notifyAll();
    }

    /**
     * Waits for a job while the queue is empty or paused. Returns null, ending the worker, once
     * the queue is empty and not paused after a second's wait.
     */
    private synchronized FilterItem next()
    {
        this.current = null;
        try
        {
            while( this.paused || this.queue.isEmpty() )
            {
                if( !this.paused )
                {
                    wait( 1000 );
                    if( this.queue.isEmpty() && !this.paused )
                    {
                        this.worker = null;
                        return null;
                    }
                }
                else
                {
                    wait();
                }
            }
        }
        catch( InterruptedException e )
        {
            this.worker = null;
            return null;
        }
        this.current = this.queue.removeFirst();
        return this.current;
    }

    /**
     * Pauses the queue and cancels every job in it and the one running, whose results are then
     * dropped.
     */
    synchronized void cancelAll()
    {
        this.paused = true;
        for( FilterItem item : this.queue )
        {
            item.cancelled = true;
        }
        if( this.current != null )
        {
            this.current.cancelled = true;
        }
    }

    /**
     * Drops every job still waiting in the queue.
     */
    synchronized void clear()
    {
        this.queue.clear();
    }

    synchronized void resume()
    {
        this.paused = false;
        notifyAll();
    }
}
