/*
 * Holds a nanoTime stamp, taken at construction and refreshed by update, for measuring elapsed
 * time.
 */
package com.ixvano.dmagazine.cyclone.Library;

public class CyTimeObject
{

    private long _time;

    public CyTimeObject()
    {
        _time = System.nanoTime();
    }

    public void update()
    {
        _time = System.nanoTime();
    }

    public long get()
    {
        return _time;
    }
}
