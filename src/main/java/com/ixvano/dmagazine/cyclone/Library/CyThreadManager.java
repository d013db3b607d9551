/*
 * Singleton scheduler for background and main-thread work. Background tasks wait in a
 * priority-ordered list of CyThreadSet and are drained by worker loops on a cached thread pool.
 * checkWhenUpdateEnd, meant to be called repeatedly, prunes stale bookkeeping, starts workers
 * within two limits and starts the main-thread queue. mSyncMutex guards the wait, check and
 * running-state lists, and CY_SYNCHRO_GL guards the UI list; the int counts are copies refreshed
 * under the mutex and read by workers without it.
 */
package com.ixvano.dmagazine.cyclone.Library;

import android.os.Handler;
import android.os.Looper;

import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class CyThreadManager
{

	public static final byte CY_THREAD_PRIORITY_NONE = 0;
	public static final byte CY_THREAD_PRIORITY_AHEAD = 1;
	public static final byte CY_THREAD_PRIORITY_MOREAHEAD = 20;
	public static final byte CY_THREAD_PRIORITY_MAX = 100;

	private static CyThreadManager sInstance;
	private static Handler sMainHandler;
	private final ExecutorService mExecutor;
	private int mThreadMax;
	private int mRunningMax;


	//threads
	private final List<CyThreadSet> mWaitThreadList;
	private int mWaitThreadCount;
	private final List<CyThreadCheck> mRunThreadCheckList;
	private int mRunThreadCheckCount;
	private final ReentrantLock mSyncMutex;
	private final List<CyThreadRunningState> mRunningStateList;
	private int mRunningStateCount;
	private final CyCancelCheck mSimpleCancelCheck;
	private final CyThreadCheck mSimpleThreadCheck;
	private final List<Runnable> mAloneThreadList;
	private final List<CyUIThreadObject> mUiThreadList;
	private boolean mIsUILoop;
	private Long mUiThreadTime;
	private Object mEqualsObject;

	public static CyThreadManager getInstance()
	{
		if ( sInstance == null )
		{
			createIfNeeds();
		}
		return sInstance;
	}

	public static void createIfNeeds()
	{
		if ( sMainHandler == null )
		{
			sMainHandler = new Handler( Looper.getMainLooper() );
		}
		if ( sInstance == null )
		{
			sInstance = new CyThreadManager();
		}
	}


	private CyThreadManager()
	{
		mExecutor = Executors.newCachedThreadPool();

		// The worker cap is the core count but at least 7, and the check cap is at least 10 and
		// never below it: 4 cores give 7 and 10, 12 cores give 12 and 12.
		mThreadMax = Runtime.getRuntime().availableProcessors();
		if ( mThreadMax < 7 )
		{
			mThreadMax = 7;
		}

		mRunningMax = mThreadMax;
		if ( mRunningMax < 10 )
		{
			mRunningMax = 10;
		}

		mWaitThreadList = new ArrayList<>();
		mWaitThreadCount = 0;
		mRunThreadCheckList = new ArrayList<>();
		mRunThreadCheckCount = 0;
		mSyncMutex = new ReentrantLock();
		mRunningStateList = new ArrayList<>();
		mRunningStateCount = 0;
		mSimpleCancelCheck = new CyCancelCheck();
		mSimpleThreadCheck = new CyThreadCheck();
		// Marked finished up front so threadLoop never adds this shared check to
		// mRunThreadCheckList, keeping simple and default tasks out of the mRunningMax limit.
		mSimpleThreadCheck.finish();
		mAloneThreadList = new ArrayList<>();
		mUiThreadList = new ArrayList<>();
		mIsUILoop = false;
		mUiThreadTime = System.nanoTime();
		mEqualsObject = null;

	}

	public void addThread( CyThreadSet block )
	{
		mSyncMutex.lock();
		addThreadInClass( block );
		mSyncMutex.unlock();
	}

	private void addThreadInClass( CyThreadSet block )
	{
		// Caller must hold mSyncMutex. A prioritized set goes before the first entry with strictly
		// lower priority, so equal priorities stay first-in first-out: adding 20 to [100, 20, 1,
		// 0] gives [100, 20, 20, 1, 0].
		byte priority = block.getPriority();
		if ( priority != CY_THREAD_PRIORITY_NONE )
		{
			int count = mWaitThreadList.size();
			boolean doesAdd = true;
			for ( int i = 0; i < count; i++ )
			{
				//less is rear
				CyThreadSet now = mWaitThreadList.get( i );
				if ( priority > now.getPriority() )
				{
					mWaitThreadList.add( i, block );
					doesAdd = false;
					break;
				}
			}
			if ( doesAdd )
			{
				mWaitThreadList.add( block );
			}
		}
		else
		{
			mWaitThreadList.add( block );
		}
		mWaitThreadCount = mWaitThreadList.size();
	}

	public void addThreadSimple( final Runnable block )
	{

		mSyncMutex.lock();

		// Below the worker cap the block starts at once on a new worker that then keeps draining
		// the wait list; otherwise it is queued at maximum priority.
		if ( mRunningStateList.size() < mThreadMax )
		{
			final CyThreadRunningState runningState = new CyThreadRunningState();
			mRunningStateList.add( runningState );
			mRunningStateCount = mRunningStateList.size();

			mExecutor.execute( new Runnable()
			{
				@Override
				public void run()
				{
					mSyncMutex.lock();
					// A state already cancelled when the pool task starts sends the block back to
					// the queue instead of running it.
					if ( runningState.isCancel() )
					{
						addThreadInClass( new CyThreadSet( mSimpleThreadCheck, mSimpleCancelCheck, CY_THREAD_PRIORITY_MAX, block ) );
						mSyncMutex.unlock();
						return;
					}
					mSyncMutex.unlock();

					block.run();
					threadLoop( runningState );
				}
			} );
			mSyncMutex.unlock();
		}
		else
		{
			mSyncMutex.unlock();
			addThread( new CyThreadSet( mSimpleThreadCheck, mSimpleCancelCheck, CY_THREAD_PRIORITY_MAX, block ) );
		}
	}

	public void addThreadDefault( Runnable block )
	{
		addThread( new CyThreadSet( mSimpleThreadCheck, mSimpleCancelCheck, CY_THREAD_PRIORITY_NONE, block ) );
	}

	public void checkWhenUpdateEnd()
	{

		// Deferred blocks each get their own Thread, outside the pool and both limits, started
		// before the mutex is taken.
		int count = mAloneThreadList.size();
		if ( count > 0 )
		{
			for ( int i = 0; i < count; i++ )
			{
				( new Thread( mAloneThreadList.get( i ) ) ).start();
			}
			mAloneThreadList.clear();
		}

		mSyncMutex.lock();

		count = mRunThreadCheckList.size();
		if ( count > 0 )
		{
			// Checks are appended as they start, so earlier unfinished ones are older. Finished
			// checks go; unfinished ones go while older than three CY_ONESECOND_TIME, and the
			// first younger one ends the age test: ages 4, 1 and 0.5 keep the last two.
			boolean isLongestCheck = true;
			for ( int i = 0; i < count; i++ )
			{
				CyThreadCheck check = mRunThreadCheckList.get( i );
				boolean isReset = check.isFinished();

				if ( isReset == false && isLongestCheck == true )
				{
					//long running check(3sec)
				    long diffTime = System.nanoTime() - check.getStartTime();
					if ( diffTime > ( CyUIConfig.CY_ONESECOND_TIME * 3 ) )
					{
						isReset = true;
					}
					else
					{
						isLongestCheck = false;
					}
				}

				if ( isReset )
				{
					mRunThreadCheckList.remove( check );
					--i;
                    count = mRunThreadCheckList.size();
				}
			}
		}
		mRunThreadCheckCount = mRunThreadCheckList.size();

		count = mWaitThreadList.size();
		mWaitThreadCount = count;

		int execMax = mRunningStateList.size();
		if ( execMax > 0 )
		{
			for ( int i = 0; i < execMax; i++ )
			{
				CyThreadRunningState check = mRunningStateList.get( i );
                long diffTime = System.nanoTime() - check.get();
                // A worker refreshes its state before each block, so one that is cancelled or has
                // gone ten CY_ONESECOND_TIME without a refresh stops counting against mThreadMax.
                boolean isReset = ( check.isCancel() || diffTime > ( CyUIConfig.CY_ONESECOND_TIME * 10 ) );
				if ( isReset )
				{
					mRunningStateList.remove( check );
					--i;
                    execMax = mRunningStateList.size();
                }
			}
		}
		execMax = mRunningStateList.size();
		mRunningStateCount = execMax;

		if ( count > 0 )
		{

			// New workers are limited by waiting sets, free worker slots and free check slots: 5
			// waiting, 4 of 7 workers and 8 of 10 checks give min(5, 3, 2) = 2; a negative slot
			// count launches none.
			execMax = Math.min( Math.min( count, mThreadMax - execMax ), mRunningMax - mRunThreadCheckCount );
			if ( execMax > 0 )
			{
				for ( int i = 0; i < execMax; i++ )
				{
					if ( mWaitThreadList.isEmpty() )
					{
						continue;
					}
					final CyThreadRunningState runningState = new CyThreadRunningState();
					mRunningStateList.add( runningState );
					mExecutor.execute( new Runnable()
					{
						@Override
						public void run()
						{
							threadLoop( runningState );
						}
					} );
				}

				mRunThreadCheckCount = mRunThreadCheckList.size();
				mRunningStateCount = mRunningStateList.size();
			}
		}

		checkWhenUpdateEndGL();

		mSyncMutex.unlock();
	}

	public void checkWhenUpdateEndGL()
	{
		if ( mUiThreadList.isEmpty() )
		{
			return;
		}
		// A loop is started when none is active or the last one showed no progress for five
		// CY_ONESECOND_TIME; the new token in mEqualsObject makes any older loop return on its
		// next pass.
		if ( mIsUILoop == false || ( System.nanoTime() - mUiThreadTime ) > ( CyUIConfig.CY_ONESECOND_TIME * 5 ) )
		{
			mIsUILoop = true;
			mUiThreadTime = System.nanoTime();
			final Object equalsObject = new Object();
			mEqualsObject = equalsObject;
			sMainHandler.post( new Runnable()
			{
				@Override
				public void run()
				{
					//stop when a newer loop has been started
					while ( true )
					{
						CyUIThreadObject uiObj;
						synchronized (CyUIConfig.CY_SYNCHRO_GL)
						{
							// A loop continues while the token is null or its own, taking tasks
							// from the head until the list is empty, so one posted message also
							// runs tasks queued meanwhile.
							if ( mEqualsObject == null || equalsObject.equals( mEqualsObject ) )
							{
								if ( mUiThreadList.isEmpty() )
								{
									mIsUILoop = false;
									mEqualsObject = null;
									return;
								}
								uiObj = mUiThreadList.get( 0 );
								mUiThreadList.remove( uiObj );
								mUiThreadTime = System.nanoTime();

								// GL-synced tasks run inside the CY_SYNCHRO_GL block; the rest run
								// after it is released, so enqueuing is not held up by them.
								if ( uiObj._needsGLSync )
								{
									uiObj.run();
								}
							}
							else
							{
								return;
							}
						}
						if ( uiObj._needsGLSync == false )
						{
							uiObj.run();
						}
					}
				}
			} );
		}
	}

	public void addUIThread( boolean needsGLSync, Runnable run )
	{
		synchronized(CyUIConfig.CY_SYNCHRO_GL)
		{
			mUiThreadList.add( new CyUIThreadObject( needsGLSync, run ) );
		}
	}

	public void runUIThreadDirect( final boolean needsGLSync, final Runnable run )
	{
		synchronized(CyUIConfig.CY_SYNCHRO_GL)
		{
			// Bypasses the queue: the task is posted to the main looper at once, holding
			// CY_SYNCHRO_GL only when needsGLSync is set.
			sMainHandler.post( new Runnable()
			{
				@Override
				public void run()
				{
					if ( needsGLSync )
					{
						synchronized (CyUIConfig.CY_SYNCHRO_GL)
						{
							run.run();
						}
					}
					else
					{
						run.run();
					}
				}
			} );
		}
	}

	public boolean isMainThread()
	{
		return false;
	}

	//for Async
	private void threadLoop( CyThreadRunningState state )
	{
		// Workers exit, marking their state cancelled, when nothing waits or the tracked checks
		// have reached mRunningMax; both counts are read without the mutex.
		if ( mWaitThreadCount <= 0 || mRunThreadCheckCount >= mRunningMax )
		{
			state.cancel();
			return;
		}

		while ( state.isCancel() == false )
		{

			if ( mWaitThreadCount <= 0 || mRunThreadCheckCount >= mRunningMax )
			{
				state.cancel();
				break;
			}

			//find next waiting block
			Runnable findBlock = null;
			CyThreadCheck findCheck = null;
			mSyncMutex.lock();
			// Pops sets from the head until one yields a block; sets with a null or cancelled
			// cancel check are dropped unrun, yet startFlag is still set on their check. A check
			// is tracked with a fresh start time only if not yet finished.
			while ( findBlock == null && mWaitThreadList.isEmpty() == false )
			{
				CyThreadSet set = mWaitThreadList.get( 0 );
				CyThreadCheck check = set.getCheck();
				check.startFlag();
				CyCancelCheck cancelCheck = set.getCancelCheck();

				if ( cancelCheck != null && cancelCheck.isCancel() == false )
				{
					if ( check.isFinished() == false )
					{
						check.start();
						mRunThreadCheckList.add( check );
						mRunThreadCheckCount = mRunThreadCheckList.size();
					}
					findBlock = set.getThreadWithReset();
				}
				mWaitThreadList.remove( set );
				if ( findBlock != null )
				{
					// Finished once the block has run.
					findCheck = check;
				}

			}
			mWaitThreadCount = mWaitThreadList.size();
			mSyncMutex.unlock();

			//exec
			if ( findBlock != null )
			{
				state.update();
				findBlock.run();
				findCheck.finish();
			}
		}

	}

	public void removeAllWait()
	{
		mSyncMutex.lock();
		// Drops only queued sets; running blocks and tracked checks stay, and workers exit on
		// seeing the zero count.
		mWaitThreadList.clear();
		mWaitThreadCount = mWaitThreadList.size();
		mSyncMutex.unlock();
	}

	public void aloneThreadWhenUpdateEnd( Runnable block )
	{
		mAloneThreadList.add( block );
	}
}
