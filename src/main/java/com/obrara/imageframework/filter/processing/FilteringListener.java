package com.obrara.imageframework.filter.processing;

import com.obrara.imageframework.filter.FilterProcessor;

/**
 * Receives the result of an asynchronous filter run, on the main thread. The methods are declared
 * on FilterProcessor.Callback, which every filter job holds; FilterProcess.OnProcessListener,
 * FilterProcessor.OnFilterListener and FilterManager.FilterListener are this same listener.
 */
public interface FilteringListener extends FilterProcessor.Callback
{
}
