/*
 * Runs texture-loading tasks in small steps within a time budget, split between a background
 * HandlerThread and runnables queued on the CyRunnableView. pushTask puts each task in one of two
 * lists by isWaitMainThread, and each proceedLoadingAsyncIfNeeds call sets a nanoTime deadline and
 * schedules passes, at most two pending per side. A pass calls executeOneStep on tasks until the
 * deadline, drops finished ones and raises the flag read by needsUpdate, and moves tasks whose
 * isWaitMainThread answer changed to the other list. Both lists are shared across threads and
 * guarded by _syncObject; release stops intake and releases task data.
 */
package com.ixvano.dmagazine.cyclone.Library.Loader;

import android.os.Handler;
import android.os.HandlerThread;

import com.ixvano.dmagazine.cyclone.Library.CyRunnableView;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Loader.Task.CyTextureLoaderTask;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;

import java.util.ArrayList;

public class CyTextureLoader {
	
	/**
	 * Cap on passes pending at once for each side, checked against _queueCount and
	 * _mainQueueCount.
	 */
	private static final int CYLOADER_THREADE_MAX = 2;
	
	private boolean _isRunnable;
	// Androidテクスチャ読み込み実行スレッドデリゲート
	private Runnable _otherThreadRunnable;

    private final Object _syncObject = new Object();
    /**
     * Background passes posted but not finished; raised before posting and lowered at the end of
     * each pass.
     */
    private int _queueCount;
    private int _mainQueueCount;
	/**
	 * nanoTime deadline; passes stop taking tasks once System.nanoTime reaches it.
	 */
	private long _usableTime;
	private ArrayList<CyTextureLoaderTask> _proceedingTasks;
	private HandlerThread _handlerThread;
    private Handler _handler;

    // Androidテクスチャ読み込み実行スレッドデリゲート(UIスレッド上実行)
    private Runnable _mainThreadRunnable;
    private CyGraphicSystem _graphicSystem;
    private CyRunnableView _runnableView;
    private ArrayList<CyTextureLoaderTask> _mainThreadTasks;

	private boolean _needsUpdate;

	// <summary>
	// ctor
	// </summary>
	public CyTextureLoader(CyGraphicSystem graphicSystem, CyRunnableView runnableView) {
		_graphicSystem = graphicSystem;
        _runnableView = runnableView;
		_handlerThread = new HandlerThread("CyTextureLoader");
        _handlerThread.start();
        _handler = new Handler(_handlerThread.getLooper());
		_proceedingTasks = new ArrayList<CyTextureLoaderTask>();
        _mainThreadTasks = new ArrayList<CyTextureLoaderTask>();
        _queueCount = 0;
        _mainQueueCount = 0;
        _usableTime = 0L;
		_needsUpdate = false;
		_isRunnable = true;

        _mainThreadRunnable = new Runnable() {
        	public void run() {
                // The pass holds CY_SYNCHRO_GL and rechecks _isRunnable, so one queued before
                // release runs no tasks after it.
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    if (_isRunnable) {
                        proceedMainThreadTasks();
                    }
                }

        	}
        };
        _otherThreadRunnable = new Runnable() {
        	public void run() {
        		proceedOtherThreadTasks();

                // After a background pass, a main-side pass is queued if none is pending and time
                // remains, so tasks just moved over need not wait for the next
                // proceedLoadingAsyncIfNeeds call.
                if (_mainQueueCount == 0 && _usableTime > System.nanoTime()) {
                    if(needsMainThreadCountWithRetain()) {
                        _runnableView.queueEvent(_mainThreadRunnable);
                    }
                }
                synchronized (_syncObject) {
                    _queueCount--;
				}
        	}
        };
	}

	// <summary>
	// 設定
	// </summary>
	public void pushTask(CyTextureLoaderTask value) {
        synchronized (_syncObject) {
			if(_isRunnable) {
				if (value.isWaitMainThread()) {
                    _mainThreadTasks.add(value);
                } else {
                    _proceedingTasks.add(value);
                }
			} else {
				// After release the task is not queued; its data is released at once.
				value.releaseData();
			}
		}
    }

	// <summary>
	// 更新
	// </summary>
	public void proceedLoadingAsyncIfNeeds(long value, boolean forceProcessMainThread) {
		_usableTime = value;

        // forceProcessMainThread runs the main-side pass on the calling thread instead of queueing
        // it; the reserved slot is handed back at the end of proceedMainThreadTasks.
        if (needsMainThreadCountWithRetain()) {
            if (forceProcessMainThread) {
                proceedMainThreadTasks();
            } else {
                _runnableView.queueEvent(_mainThreadRunnable);

            }
        }
        // Example: with one background pass pending and time left, a second is posted; at two,
        // calls post nothing until a pass finishes.
        if (_proceedingTasks.size() > 0
                && _queueCount < CYLOADER_THREADE_MAX
                && _usableTime > System.nanoTime()) {
            synchronized (_syncObject) {
                _queueCount++;
            }
			_handler.post(_otherThreadRunnable);
        }

	}

	// <summary>
	// タスクの取消
	// </summary>
	public void cancelTask(CyTexture holder) {
		if (holder != null) {
			ArrayList<CyTextureLoaderTask> tasks = _proceedingTasks;
            synchronized (_syncObject) {
				// Round 0 searches _proceedingTasks, round 1 _mainThreadTasks; only the first
				// matching task not yet canceled is canceled.
				for (int i = 0; i < CYLOADER_THREADE_MAX; i++) {
					for (int j = 0; j < tasks.size(); j++) {
						CyTextureLoaderTask task = tasks.get(j);
						if (task.equalsHolder(holder)) {
							if (task.isCanceledTask() == false) {
								task.cancel();
								return;
							}
						}
					}
					if (i == 0) tasks = _mainThreadTasks;
				}
			}
		}
	}

	// <summary>
	// グラフィックスの処理
	// </summary>
	private void proceedOtherThreadTasks() {
 		// Deadline read once so the whole pass keeps one budget.
 		long usableTime = _usableTime;

        for (int i = 0; i < _proceedingTasks.size(); i++) {
            CyTextureLoaderTask task;
            synchronized (_syncObject) {
                // Size and deadline are checked again under the lock because the other side may
                // have changed the list.
                if (i >= _proceedingTasks.size()) break;
                if (usableTime <= System.nanoTime()) break;
                task = _proceedingTasks.get(i);
            }


            // ステップ使用
			if (task.isWaitMainThread() == false) task.executeOneStep(_graphicSystem);

            if (task.isCompleteTask()) {
                synchronized (_syncObject) {
					if (_isRunnable) {
						_proceedingTasks.remove(i);
					}
                }
                // Step back because removal shifted the next task into index i.
                i--;
                _needsUpdate = true;
            }
            else if (task.isWaitMainThread()) {
                synchronized (_syncObject) {
					if (_isRunnable) {
						_mainThreadTasks.add(task);
						_proceedingTasks.remove(i);
					}
                }
                i--;
            }
        }

	}

    /**
     * Returning true reserves a main-side slot; the caller must then run or queue
     * proceedMainThreadTasks, which gives it back.
     */
    private boolean needsMainThreadCountWithRetain() {
        if (_mainThreadTasks.size() > 0
                && _mainQueueCount < CYLOADER_THREADE_MAX
                && _usableTime > System.nanoTime()) {
            synchronized (_syncObject) {
                _mainQueueCount++;
                return true;
            }
        }
        return false;
    }
    private void proceedMainThreadTasks() {
		if (_isRunnable == false) return;
        if (_runnableView.needsQueueRunnable()) {
            long usableTime = _usableTime;
            for (int i = 0; i < _mainThreadTasks.size(); i++) {
                CyTextureLoaderTask task;
                synchronized (_syncObject) {
                    if (i < _mainThreadTasks.size() == false) break;
                    if (usableTime > System.nanoTime() == false) break;
                    task = _mainThreadTasks.get(i);
                }

                task.executeOneStep(_graphicSystem);

                if (task.isCompleteTask()) {
                    synchronized (_syncObject) {
						if (_isRunnable) {
							_mainThreadTasks.remove(i);
						}
                    }
                    i--;
                    _needsUpdate = true;
                }
                else if (task.isWaitMainThread() == false) {

                    synchronized (_syncObject) {
						if (_isRunnable) {
							_mainThreadTasks.remove(i);
							_proceedingTasks.add(task);
						}
						i--;
                    }

                }

            }
        }

        synchronized (_syncObject) {
            _mainQueueCount--;
        }

    }

	/**
	 * Read-and-reset: true once after one or more completions, then false until another task
	 * completes.
	 */
	public boolean needsUpdate() {
		if (_needsUpdate) {
			_needsUpdate = false;
			return true;
		}
		return false;
	}

    public void release() {
		if (_isRunnable == false) return;
		_isRunnable = false;

        // Background tasks are released on the handler thread after passes already posted there,
        // and the thread quits afterwards.
        _handler.post(new Runnable() {
			public void run() {
				synchronized (_syncObject) {
					int size = _proceedingTasks.size();
					for (int i = 0; i < size; i++) {
						_proceedingTasks.get(i).releaseData();
					}
					_proceedingTasks.clear();
				}
				_handlerThread.quit();
			}
		});

		// Main-side tasks are released on the calling thread straight away.
		synchronized (_syncObject) {
			int size = _mainThreadTasks.size();
			for (int i = 0; i < size; i++) {
				_mainThreadTasks.get(i).releaseData();
			}
			_mainThreadTasks.clear();
		}
    }
}
