/*
 * Bundles a queued task with its progress check, cancel check and priority; the manager orders its
 * wait list by the priority and pops sets from the front.
 */
package com.ixvano.dmagazine.cyclone.Library;

public class CyThreadSet
{
	private CyThreadCheck _check;
	private CyCancelCheck _cancelCheck;
	private byte _priority;
	private Runnable _block;

	public CyThreadSet( CyThreadCheck check, CyCancelCheck cancelCheck, byte priority, Runnable block )
	{
		this._block = block;
		this._check = check;
		this._priority = priority;
		this._cancelCheck = cancelCheck;
	}

	public Runnable getThreadWithReset()
	{
		// Hands the block out once and then yields null, so a set cannot run its task twice.
		if ( this._block != null )
		{
			Runnable rcopy = this._block;
			this._block = null;
			return rcopy;
		}
		else
		{
			return null;
		}
	}

	public CyThreadCheck getCheck()
	{
		return _check;
	}

	public CyCancelCheck getCancelCheck()
	{
		return _cancelCheck;
	}

	public byte getPriority()
	{
		return _priority;
	}

}
