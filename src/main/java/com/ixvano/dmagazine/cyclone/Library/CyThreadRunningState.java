/*
 * Liveness record for one worker loop: update refreshes the timestamp before each task, and cancel
 * is set when the loop exits.
 */
package com.ixvano.dmagazine.cyclone.Library;

public class CyThreadRunningState
{
	private long _time;
	private boolean _isCancel;

	public CyThreadRunningState()
	{
		_time = System.nanoTime();
		_isCancel = false;
	}

	public void update()
	{
		_time = System.nanoTime();
	}

	public long get()
	{
		return _time;
	}

	public void cancel()
	{
		_isCancel = true;
	}

	public boolean isCancel()
	{
		return _isCancel;
	}
}
