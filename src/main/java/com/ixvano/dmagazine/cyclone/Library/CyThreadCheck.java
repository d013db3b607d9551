/*
 * Per-task progress marker used by CyThreadManager: start stamps the nanoTime, startFlag and
 * finish set one-way flags, and the manager stops tracking a check once it is finished or its
 * start time is old enough.
 */
package com.ixvano.dmagazine.cyclone.Library;

public class CyThreadCheck
{

    private long _startTime = 0;
    private boolean _isFinished = false;
    private boolean _isStarted = false;

    public CyThreadCheck()
    {

    }

    public void start()
    {
        _startTime = System.nanoTime();
    }

    public void startFlag()
    {
        _isStarted = true;
    }

    public void finish()
    {
        _isFinished = true;
    }

    public boolean isStarted()
    {
        return _isStarted;
    }

    public boolean isFinished()
    {
        return _isFinished;
    }

    public long getStartTime()
    {
        return _startTime;
    }
}
