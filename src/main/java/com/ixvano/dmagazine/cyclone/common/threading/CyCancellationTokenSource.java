/*
 * Owns a volatile cancellation flag and hands out a token that reads it. cancel sets the flag. The
 * token holds the source only weakly, so once the source is garbage collected, the token reports
 * cancellation.
 */
package com.ixvano.dmagazine.cyclone.common.threading;

import java.lang.ref.WeakReference;

public class CyCancellationTokenSource
{
	public CyCancellationTokenSource()
	{
		// One token is created per source, and getToken returns that same instance every time.
		mToken		= new CyCancellationTokenInner(this);
	}

	public void			cancel()
	{
		mIsCancellationRequested = true;
	}

	public boolean		isCancellationRequested()
	{
		return mIsCancellationRequested;
	}

	public CyCancellationToken	getToken()
	{
		return mToken;
	}

	private static class CyCancellationTokenInner implements CyCancellationToken
	{
		private final WeakReference<CyCancellationTokenSource> mSource;

		public CyCancellationTokenInner(CyCancellationTokenSource source)
		{
			// The weak reference keeps the token from holding the source alive.
			mSource = new WeakReference<CyCancellationTokenSource>(source);
		}

		public boolean		isCancellationRequested()
		{
			final CyCancellationTokenSource source = mSource.get();

			// CancellationTokenSourceの参照が外されたら、実質
			// 外部から止める事は出来なくなったのでキャンセルした状態となる。
			if (source == null)
				return true;

			return source.isCancellationRequested();
		}
	}

	private final	CyCancellationToken	mToken;
	/**
	 * Volatile, so a cancel made on one thread is seen by tokens polled on other threads.
	 */
	private volatile	boolean				mIsCancellationRequested = false;
}
