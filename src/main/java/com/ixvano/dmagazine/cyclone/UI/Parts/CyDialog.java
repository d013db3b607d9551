/*
 * A reference-counted loading dialog. Calls to start and stop adjust a count. The first start
 * launches a low-priority thread that polls about sixty times a second and asks the UI thread to
 * show a CyLoadProgressDialog. The last stop asks the UI thread to dismiss it and interrupt the
 * thread. A show is refused while the active tutorial is in progress, while the activity is
 * inactive, or while a BaseDialogFragment is present. While no dialog exists the poller keeps
 * retrying the show; once one is shown, it keeps checking those same conditions and dismisses the
 * dialog when they hold. startTimer holds one count until checkTimer sees its interval pass.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialFacade;
import com.ixvano.dmagazine.top.TopActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.ixrivo.app.common.util.BaseDialogFragment;

public class CyDialog implements Runnable {
    private TopActivity _activity;       // アクティビティ
    private Thread _thread;      // タイマー用スレッド

    /**
     * The dialog is wanted while this is above zero. Example: start, start, stop leaves 1, so the
     * dialog stays up.
     */
    private int _count;          // 表示カウント

    /**
     * While true, the timer holds one count of its own.
     */
    private boolean _timerMove;       // タイマーで動いてるか
    private long _timerTime;         // 最後のタイマーの時刻
    private long _timerInterval;     // タイマーの間隔
    private CyLoadProgressDialog _dialog; // ダイヤログ

    /**
     * Set while a UI-thread fragment check is queued, so the poller does not queue another.
     */
    private boolean _checkStop;       // ダイアログのチェク
    /**
     * Set while a show request is queued, so repeated polls do not stack requests.
     */
    private boolean _runStartProgress;//ダイアログ表示の予約

    public CyDialog(TopActivity activity) {
        _count = 0;
        _timerMove = false;
        _timerTime = System.nanoTime();
        _timerInterval = 0;
        _dialog = null;

        _activity = activity;
        _thread = null;
        _checkStop = false;

        _runStartProgress = false;
    }

    public void start() {
        ++_count;
        // Only the move from 0 to 1 starts the thread and requests a show; nested starts just
        // count.
        if (_count == 1) {        // カウントが1
            if (_thread == null) {
                _thread = new Thread(this);
                _thread.start();
            }
            startProgress();
        }
    }

    private void startProgress() {
        if (_runStartProgress) return;
        _runStartProgress = true;

        CyThreadManager.getInstance().addUIThread(true, new Runnable() {
            @Override
            public void run() {
                // Cleared first, so later polls can queue a new request even if this one returns
                // early.
                _runStartProgress = false;
                // If the count fell to zero before this ran, any dialog that exists is dismissed
                // instead.
                if (_activity != null && _count > 0) {
                    if (_dialog == null) {
                        // アクティブチュートリアルが終わってなかったら表示しない
                        if (CyActiveTutorialFacade.getInstance().isInProgress()) {
                            // No dialog is created here, but while _dialog stays null the poller
                            // calls startProgress again on its next tick.
                            return;
                        }
                        if (!_activity._isActive) {
                            return;
                        }

                        final FragmentManager manager = _activity.getSupportFragmentManager();
                        if (manager != null) {
                            final List<Fragment> fragments = manager.getFragments();
                            boolean existDialog = false;
                            if (fragments != null) {
                                for (int i = 0; i < fragments.size(); i++) {
                                    final Fragment fragment = fragments.get(i);
                                    if (fragment != null && fragment instanceof BaseDialogFragment) {
                                        existDialog = true;
                                        break;
                                    }
                                }
                            }
                            if (existDialog) {
                                return;
                            }

                            _dialog = new CyLoadProgressDialog(_activity);
                            _dialog.show();
                        }
                    }
                } else {
                    if (_dialog != null) {
                        _dialog.dismiss();
                        _dialog = null;
                    }
                }
            }
        });
    }

    @Override
    public void run() {
        long sleepTime = 0;
        long baseTime = System.nanoTime();
        // One tick is 1,000,000,000 / 60 = 16,666,666 ns.
        long nanotime = TimeUnit.SECONDS.toNanos(1) / 60;

        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        while (true) {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                // releaseDialog nulls _thread, which ends this loop. A zero count or a released
                // activity ends it too.
                if (_thread == null) {
                    break;
                }
                if (_activity == null || _count <= 0) {
                    break;
                }
                if (_dialog != null) {
                    if (!_checkStop) {
                        // アクティブチュートリアルが終わってなかったら削除する
                        if (CyActiveTutorialFacade.getInstance().isInProgress()) {
                            if (_dialog != null) {
                                _dialog.dismiss();
                                _dialog = null;
                            }
                            // This skips the pacing at the bottom of the loop. The next pass finds
                            // no dialog and goes to startProgress.
                            continue;
                        }

                        final FragmentManager manager = _activity.getSupportFragmentManager();
                        if (manager != null) {
                            final List<Fragment> fragments = manager.getFragments();
                            if (fragments != null && fragments.size() > 0) {
                                _checkStop = true;
                                // The fragment list read on this thread is scanned on the UI
                                // thread.
                                CyThreadManager.getInstance().addUIThread(false, new Runnable() {
                                    @Override
                                    public void run() {
                                        _checkStop = false;
                                        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                            if (_activity == null) {
                                                return;
                                            }
                                            // An inactive activity dismisses the dialog without
                                            // scanning fragments.
                                            if (!_activity._isActive) {
                                                if (_dialog != null) {
                                                    _dialog.dismiss();
                                                    _dialog = null;
                                                }
                                                return;
                                            }
                                        }

                                        boolean existDialog = false;
                                        for (int i = 0; i < fragments.size(); i++) {
                                            final Fragment fragment = fragments.get(i);
                                            if (fragment != null && fragment instanceof BaseDialogFragment) {
                                                existDialog = true;
                                                break;
                                            }
                                        }
                                        if (existDialog) {
                                            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                                if (_dialog != null) {
                                                    _dialog.dismiss();
                                                    _dialog = null;
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // No dialog exists yet, so a show is retried every tick. _runStartProgress
                    // keeps this to one queued request.
                    startProgress();

                }
            }
            // Whole missed ticks are skipped. Example: with 40 ms elapsed, two 16.67 ms ticks are
            // added, leaving 6.67 ms. One more tick puts baseTime 10 ms ahead, so sleepTime is
            // about 6.67 ms and the thread sleeps about 10 ms.
            while (System.nanoTime() - baseTime > nanotime) {
                baseTime += nanotime;
            }

            baseTime += nanotime;
            sleepTime = System.nanoTime() - baseTime + nanotime;

            if (sleepTime > nanotime) {
                // 処理が遅れている場合は待たずに次へ
                continue;
            }

            try {
                // releaseDialog's interrupt lands here. The trace is printed and the loop goes on
                // to its exit checks.
                TimeUnit.NANOSECONDS.sleep(baseTime - System.nanoTime());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses the dialog but leaves the count unchanged.
     */
    public void stopActivity() {
        if (_dialog != null) {
            CyThreadManager.getInstance().runUIThreadDirect(true, new Runnable() {
                @Override
                public void run() {
                    if (_dialog != null) {
                        _dialog.dismiss();
                        _dialog = null;
                    }
                }
            });
        }
    }

    /**
     * With a count of 1 this goes 1, 0, 1, so a release is queued before the new show request.
     */
    public void restart() {
        stopTimer();
        stop();
        start();
    }

    public void stop() {
        if (_count > 0) {
            --_count;
            if (_count == 0) {
                CyThreadManager.getInstance().addUIThread(true, new Runnable() {
                    @Override
                    public void run() {
                        releaseDialog();
                    }
                });
            }
        }
    }

    /**
     * Any running timer releases its count first, so only one timer count is ever held. The
     * interval is compared with System.nanoTime differences, so it is in nanoseconds.
     */
    public void startTimer(long inteval) {
        stopTimer();
        _timerMove = true;
        _timerInterval = inteval;
        start();
        _timerTime = System.nanoTime();
    }

    /**
     * This must be called repeatedly. Once more than the interval has passed since startTimer, it
     * releases the timer's count.
     */
    public void checkTimer() {
        if (_timerMove) {
            if (System.nanoTime() - _timerTime > _timerInterval) {
                stopTimer();
            }
        }
    }

    public void stopTimer() {
        if (_timerMove) {
            _timerMove = false;
            stop();
        }
    }

    public boolean isShown() {
        return _count > 0;
    }

    /**
     * This runs on the UI thread from stop or release.
     */
    private void releaseDialog() {
        if (_dialog != null) {
            _dialog.dismiss();
            _dialog = null;
        }

        if (_thread != null) {
            _thread.interrupt();
            _thread = null;
        }
    }

    /**
     * The count and activity are cleared right away on the calling thread, which makes the poller
     * exit. Stopping the timer and dismissing the dialog are handed to the UI thread.
     */
    public void release() {
        CyThreadManager.getInstance().runUIThreadDirect(true, new Runnable() {
            @Override
            public void run() {
                stopTimer();
                releaseDialog();
            }
        });
        _activity = null;
        _count = 0;
    }


}
