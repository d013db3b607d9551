/*
 * Read-only view of a cancellation flag that running work polls.
 */
package com.ixvano.dmagazine.cyclone.common.threading;

public interface CyCancellationToken
{
	boolean	isCancellationRequested();
}
