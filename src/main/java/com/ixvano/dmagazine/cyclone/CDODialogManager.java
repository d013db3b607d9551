/*
 * Keeps a count of callers that want a loading progress dialog and shows the dialog while that
 * count is above zero. start raises the count; on the first caller it launches a low-priority
 * polling thread and posts a show request to the main looper. stop lowers the count, and at zero
 * it posts a release that dismisses the dialog and clears the thread. The polling thread posts
 * show requests while no dialog exists, and hides the dialog once a BaseDialogFragment is
 * attached. start, stop and the posted tasks take the CDOAppConfig.CDL_SYNCHRO_GL lock before
 * touching the counter, dialog or thread; startTimer adds one extra count that a Timer drops after
 * 10000 ms.
 */
package com.ixvano.dmagazine.cyclone;

import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jp.ixrivo.app.common.util.BaseDialogFragment;

/**
 * ダイアログ管理をするオブジェクトクラス
 */
public class CDODialogManager implements Runnable
{
	/** カウンタ */
	private int _count;
	/** ダイアログタイマー状態 */
	private boolean _timerMove;
	/** ダイアログ用タイマーオブジェクト */
	private Timer _timer;
	/** ダイアログクラスオブジェクト */
	private CDOLoadProgressDialog _dialog;
	/** メインアクティビティオブジェクト */
	private FragmentActivity _activity;
	/** ダイアログ表示（および非表示）専用スレッド */
	private Thread _thread;
	/** フラグメント確認処理の重複防止フラグ */
	private boolean _checkStop;
	/** ダイアログを操作するためのハンドラ */
	private static Handler _handler;

	/**
	 * コンストラクタ
	 * @param acti メインアクティビティ
	 */
	public CDODialogManager(FragmentActivity acti)
	{
		_count = 0;
		_timerMove = false;
		_timer = null;
		_dialog = null;
		_activity = acti;
		_thread = null;
		// The handler is static, so creating a new manager replaces the handler every instance
		// posts to. It targets the main looper because Android dialogs are shown and dismissed on
		// the UI thread.
		_handler = new Handler(Looper.getMainLooper());
		_checkStop = false;
	}

	/**
	 * ダイアログ操作を開始するメソッド
	 */
	public void start()
	{
		synchronized(CDOAppConfig.CDL_SYNCHRO_GL)
		{
		++_count;
		// Only the step from 0 to 1 creates the thread and shows the dialog; nested calls just
		// raise the count. For example, start, start, stop leaves the count at 1 and the dialog
		// up.
		if(_count == 1)
			{
				//ダイアログ表示および非表示を行うスレッドの作成
				if(_thread == null)
					{
						_thread = new Thread(this);
						_thread.start();
					}
				startProgress();
			}
		}
	}

	/**
	 * プログレスダイアログを表示する。
	 */
	private void startProgress()
	{
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(CDOAppConfig.CDL_SYNCHRO_GL)
				{
					// The count is read again on the UI thread because stop may have run between
					// the post and this task; if it has dropped to zero, any dialog is dismissed
					// instead of shown.
					if(_activity != null && _count > 0)
					{
						if (_dialog == null)
                        {
                            List<Fragment> fragments = _activity.getSupportFragmentManager().getFragments();
                            if (fragments != null)
                            {
                                for (int i = 0; i < fragments.size(); i++)
                                {
                                    // While a BaseDialogFragment is attached, no progress dialog
                                    // is created; the polling thread posts another attempt on its
                                    // next frame.
                                    if (fragments.get(i) instanceof BaseDialogFragment)
                                    {
                                        return;
                                    }
                                }
                            }

                            _dialog = new CDOLoadProgressDialog(_activity);
							_dialog.show();
						}
					}
					else
						{
							if(_dialog != null)
								{
									_dialog.dismiss();
									_dialog = null;
								}
						}
				}
			}
		});
	}

	/**
	 * ダイアログ表示（および非表示）フレーム毎処理
	 */
	@Override
	public void run()
	{
		//60FPSで処理を行う。
		long next = System.nanoTime();
		// One frame is 1,000,000,000 / 60 = 16,666,666 ns.
		long nanoCount = TimeUnit.SECONDS.toNanos(1) / 60;
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		while(true)
			{
				synchronized(CDOAppConfig.CDL_SYNCHRO_GL)
				{
					// This is the loop's exit: releaseDialog nulling _thread, or the count falling
					// to zero.
					if(_thread == null || _count <= 0)
					{
						return;
					}

					if(_dialog != null)
					{
						// _checkStop keeps at most one fragment check queued from this loop; the
						// posted task clears it first, so the next frame may queue another.
						if (_checkStop == false)
						{
							final List fragments = _activity.getSupportFragmentManager().getFragments();
							if (fragments != null && fragments.size() > 0)
							{
								// ダイアログフラグメント表示中ならプログレスダイアログを閉じる
								_checkStop = true;
								_handler.post(
									new Runnable()
									{
										@Override
										public void run()
										{
											_checkStop = false;
											for (int i = 0; i < fragments.size(); i++)
											{
												if (fragments.get(i) instanceof BaseDialogFragment)
												{
													synchronized (CDOAppConfig.CDL_SYNCHRO_GL)
													{
														// The dialog is checked again under the lock because
														// a posted release may already have dismissed it.
														if (_dialog != null)
														{
															_dialog.dismiss();
															_dialog = null;
														}
													}
													break;
												}
											}
										}
									}
								);
							}
						}
					}
					else
					{
						// While the count is positive and no dialog exists, a show request is
						// posted every frame, so the dialog appears once blocking fragments are
						// gone.
						startProgress();
					}
				}

				// If the loop fell behind, next jumps ahead in whole frames, so missed frames are
				// dropped. For example, with next at 0 and now at 40 ms, next moves to 33.3 ms,
				// target becomes 50 ms, and the thread sleeps about 10 ms.
				while(System.nanoTime() - next > nanoCount)
					{
						next += nanoCount;
					}
				long target = next + nanoCount;
				if(System.nanoTime() - next <= nanoCount)
					{
						try
						{
							//処理が終わるまで待機
							TimeUnit.NANOSECONDS.sleep(target - System.nanoTime());
						}
						catch (InterruptedException e)
						{
							// An interrupt, such as the one from releaseDialog, only cuts the
							// sleep short; the next pass sees _thread null and returns.
							e.printStackTrace();
						}
					}
				next = target;
			}
	}

	/**
	 * ダイアログ一度リセットし、再度開始するメソッド
	 */
	public void restart()
	{
		// stopTimer first gives back any count held by the timer, so the stop/start pair acts on
		// the caller's own count.
		stopTimer();
		stop();
		start();
	}

	/**
	 * ダイアログ操作を終了するメソッド
	 */
	public void stop()
	{
		synchronized(CDOAppConfig.CDL_SYNCHRO_GL)
		{
		if(_count > 0)
			{
				--_count;
				if(_count == 0)
					{
						_handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								synchronized(CDOAppConfig.CDL_SYNCHRO_GL)
								{
									releaseDialog();
								}
							}
						});
					}
			}
		}
	}

	/**
	 * ダイアログ操作中のタイマー動作開始するメソッド
	 */
	public void startTimer()
	{
		// Any running timer and its count are dropped first, so the timer holds at most one count
		// at a time; start then takes the new one.
		stopTimer();
		_timerMove = true;
		start();
		_timer = new Timer();
		_timer.schedule
		(
			new TimerTask()
			{
				@Override
				public void run()
				{
					// The captured timer is compared with the field, so only the timer that is
					// still current after 10000 ms gives back the count.
					final Timer timer = _timer;
					if(timer != null)
						{
							synchronized(CDOAppConfig.CDL_SYNCHRO_GL)
							{
								if(_timer != null && _timer.equals(timer))
									{
										stopTimer();
									}
							}
						}
				}
			}
			,10000L
		);
	}

	/**
	 * ダイアログ操作中のタイマー動作を（時間）再設定するメソッド
	 */
	public void restartTimer()
	{
		// Only the running timer's count is released and taken again; the caller's own count stays.
		stopTimer();
		startTimer();
	}

	/**
	 * ダイアログ操作中のタイマー動作を終了するメソッド
	 */
	public void stopTimer()
	{
		if(_timer != null)
			{
				_timer.cancel();
				_timer.purge();
				_timer = null;
			}
		// _timerMove makes sure the timer's count is returned once, even when stopTimer runs again
		// after the timer has fired.
		if(_timerMove)
			{
				_timerMove = false;
				stop();
			}
	}

	/**
	 * ロック中カウンタ参照用メソッド
	 */
	public int check()
	{
		// The value includes the extra count held by a running timer.
		return _count;
	}

	/**
	 * ダイアログ管理のタイマー状態メソッド
	 * @return ダイアログ管理のタイマーが走っていればtrue
	 */
	public boolean checkTimer()
	{
		// True from startTimer until the timer fires or stopTimer runs.
		return(_timer != null) ? true:false;
	}

	/**
	 * ダイアログオブジェクトを解放・スレッド終了
	 */
	private void releaseDialog()
	{
		if(_dialog != null)
			{
				_dialog.dismiss();
				_dialog = null;
			}
		if(_thread != null)
			{
				// The interrupt wakes the polling thread from its frame sleep so it can exit at
				// once.
				_thread.interrupt();
				_thread = null;
			}
	}

	/**
	 * ダイアログ管理オブジェクトを破棄
	 */
	public void release()
	{
		stopTimer();
		releaseDialog();
		_activity = null;
		// With the static handler cleared, no later start or stop can post work, so release is the
		// last call on the manager.
		_handler = null;
	}
}
