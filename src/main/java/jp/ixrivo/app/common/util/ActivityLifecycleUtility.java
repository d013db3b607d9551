/*
 * Tracks every Activity in the app as a single process-wide instance that receives the platform's
 * lifecycle callbacks. Each callback updates counters, a creation-ordered stack, a set of
 * available activities and the current top activity, then passes the event to every registered
 * AppStatusListener. The number of started-but-not-stopped activities decides the foreground and
 * background transitions, and resume and pause toggle a shared pausable post handler.
 * finishAllActivity sets a finishing flag, so each activity that reaches resume finishes itself;
 * when the stack empties, listeners may get a restart notice and then the process is killed. State
 * only changes when these callbacks arrive, so the instance must be registered with the
 * Application.
 */
package jp.ixrivo.app.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

import jp.ixrivo.app.common.util.network.BgDataUnblockedChecker;
import jp.ixrivo.app.core.content.download.DownloadUtility;

import timber.log.Timber;

/**
 * Activityのライフサイクルコールバックをハンドリングするクラス.
 *
 */
public class ActivityLifecycleUtility implements Application.ActivityLifecycleCallbacks {

    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static ActivityLifecycleUtility sInstance = null;

    /**
     * Cumulative counters that only ever grow; visibility and foreground are read by comparing
     * pairs, e.g. 3 starts against 2 stops means an activity is still visible.
     */
    private int mStarted;
    private int mStopped;
    private int mResumed;
    private int mPaused;
    /**
     * Started-but-not-stopped count: going from 0 to 1 marks the app foreground, and going from 1
     * to 0 marks it background.
     */
    private int mRunning = 0;
    /**
     * Last foreground state reported to listeners; changeAppForeground only notifies when this
     * value flips.
     */
    private boolean mAppForeground = false;
    /**
     * Keyed by the ID from registerAppStatusListener. ConcurrentHashMap iteration tolerates
     * removal during a callback loop, e.g. finishActivity's listener unregistering itself inside
     * onActivityDestroyed.
     */
    private Map<Integer, AppStatusListener> mListenerMap = new ConcurrentHashMap<>();
    /**
     * Set by changeAppForeground and changeForegroundActivity; finishAllActivity(boolean) uses it
     * as the activity that starts the shutdown.
     */
    private Activity mTopActivity = null;
    /** 強制終了処理中かを保持するフラグ */
    private boolean mIsFinishing = false;
    /** 強制終了後に再起動するかを保持するフラグ */
    private boolean mIsRestarting = false;
    /** 構築されたActivityのスタック */
    private Deque<Activity> mActivityStack = new LinkedBlockingDeque<>();
    /** 有効なActivity（作成・開始・再開時に追加し、一時停止・停止・破棄時に除外する） */
    private Set<Activity> mAvailableActivities = new HashSet<>();
    /**
     * Set when the app becomes foreground, so only the first resume after that starts the
     * background data check.
     */
    private boolean mIsFirstResume = false;
    /** Activityが停止中でも後で実行できるPost Handler. */
    private final PausablePostHandler mPausablePostHandler = new PausablePostHandler();

    /**
     * このクラスはSingletonにつき、外部から呼び出されることを防ぐ。
     */
    private ActivityLifecycleUtility() {
    }

    /**
     * シングルトンインスタンスを返す.
     * 
     * @return インスタンス
     */
    public synchronized static ActivityLifecycleUtility getInstance() {
        // The method is synchronized, so concurrent first calls cannot create two instances.
        if (sInstance == null) {
            sInstance = new ActivityLifecycleUtility();
        }
        return sInstance;
    }

    /**
     * アプリのステータス変化を取得するリスナを登録する.
     *
     * @param listener リスナ
     * @return リスナID
     */
    public synchronized int registerAppStatusListener(AppStatusListener listener) {
        // A null listener gets -1, which no registered entry uses.
        if (listener == null) {
            /*
             * error case
             */
            return -1;
        }
        int listenerId;
        // Picks the lowest free ID starting from 0, so freed IDs are reused; e.g. with 0, 1 and 3
        // taken, the new ID is 2.
        for (listenerId = 0; mListenerMap.containsKey(listenerId); listenerId++);
        mListenerMap.put(listenerId, listener);
        Timber.d("registerAppStatusListener(%s) -> %d, size=%d", listener, listenerId, mListenerMap.size());
        return listenerId;
    }

    /**
     * アプリのステータス変化を取得するリスナを解除する.
     *
     * @param listenerId リスナID
     */
    public synchronized void unregisterAppStatusListener(int listenerId) {
        Timber.d("unregisterAppStatusListener(%d)", listenerId);
        // Unknown IDs are only logged.
        if (!mListenerMap.containsKey(listenerId)) {
            Timber.d("unregisterAppStatusListener(%d): Listener not registered.", listenerId);
            return;
        }
        mListenerMap.remove(listenerId);
    }

    /**
     * アプリのステータス変化を取得するリスナを解除する.
     *
     * @param listener リスナ
     */
    public synchronized void unregisterAppStatusListener(AppStatusListener listener) {
        Timber.d("unregisterAppStatusListener(%s)", listener);
        // containsValue compares with equals while the loop below compares identity, so a listener
        // that is equal to, but not the same object as, a registered one ends at the -1 check.
        if (!mListenerMap.containsValue(listener)) {
            Timber.d("unregisterAppStatusListener(%s): Listener not registered.", listener);
            return;
        }

        // リスナーIDを特定する
        int listenerId = -1;
        // Only the first matching entry is removed, so a listener registered twice under two IDs
        // needs two calls.
        for (Map.Entry<Integer,AppStatusListener> entry : mListenerMap.entrySet()) {
            if (entry.getValue() == listener) {
                listenerId = entry.getKey();
                break;
            }
        }

        if (listenerId == -1) {
            Timber.d("unregisterAppStatusListener(%s): Listener not registered.", listener);
            return;
        }

        // 改めてリスナを解除
        mListenerMap.remove(listenerId);
        Timber.d("unregisterAppStatusListener(): listenerId=%d removed. size=%d", listenerId, mListenerMap.size());
        return;
    }

    /**
     * アプリ全てのActivityを終了する.
     *
     * @param isRestart 再起動が必要な場合はtrue
     */
    public synchronized void finishAllActivity(boolean isRestart)
    {
        // 最上位のActivityのハンドリングで全て終了処理を行うのでどれでもいい
        Activity topActivity = mTopActivity;
        // Before any activity has started there is no top activity and nothing is finished.
        if (topActivity == null) {
            return;
        }
        finishAllActivity(isRestart, false, topActivity);
    }

    /**
     * アプリ全てのActivityを終了する.
     * 
     * @param isRestart 再起動が必要な場合はtrue
     * @param silentFinish effect is only using with isRestart.when isRestart == true, same as false applied "silentFinish"
     * @param targetActivity 終了処理の起点となるActivity
     */
    public synchronized void finishAllActivity(boolean isRestart, boolean silentFinish, Activity targetActivity) {
        // A second call while a shutdown is running is ignored.
        if (mIsFinishing) {
            return;
        }
        Timber.d("Start finishAllActivity. isRestart=%b", isRestart);
        // A restart without silentFinish does not finish anything or set the flag; it only gives
        // listeners onApplicationRestart. Any other combination enters finishing mode.
        if (isRestart && !silentFinish) {
            for (Entry<Integer, AppStatusListener> entry : mListenerMap.entrySet()) {
                AppStatusListener listener = entry.getValue();
                if (listener == null) {
                    continue;
                }
                listener.onApplicationRestart(targetActivity);
            }
        } else {
            // This flag makes onActivityResumed finish each activity that comes back to the front,
            // and makes onActivityDestroyed kill the process once the stack is empty.
            mIsFinishing = true;
            // Kept so that onActivityDestroyed sends the restart notice just before killing the
            // process.
            mIsRestarting = isRestart;
            // Lock Taskモードの場合は解除してから終了する
            stopLockTask(targetActivity);
            Timber.d("Finish activity: %s", targetActivity);
            // Only the target is finished here; the others are finished as each one is resumed
            // while the flag is set.
            targetActivity.finish();
        }
    }

    /**
     * Activityが停止中でも後で実行できるPost Handlerを返す.
     * @return PausablePostHandler。
     */
    public PausablePostHandler getPausablePostHandler() {
        // One handler is shared by all activities; lifecycle callbacks pause and resume it.
        return mPausablePostHandler;
    }

    /**
     * Lock Taskモードの場合は解除する.
     *
     * @param activity 対象Activity
     */
    public void stopLockTask(Activity activity) {
        // stopLockTask is only called when the system reports lock task mode.
        if (isInLockTaskMode()) {
            Timber.d("Stop lock task.");
            activity.stopLockTask();
        }
    }

    /**
     * 現在Lock Taskモードかどうかを取得する.
     *
     * @return Lock Taskモードの場合はtrue
     */
    public boolean isInLockTaskMode() {
        // Asks ActivityManager through the app context on every call; nothing is cached.
        boolean inLockTaskMode = ((ActivityManager)ContextUtility.getContext().getSystemService(Context.ACTIVITY_SERVICE)).isInLockTaskMode();
        Timber.d("isInLockTaskMode: %s", inLockTaskMode);
        return inLockTaskMode;
    }

    /**
     * Delivered when an activity is created, but before any activity state is restored.
     *
     * @param activity Activity
     * @param bundle the Bundle containing the activity's previously frozen state, if there was one.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Timber.d("%s, savedInstanceState=%s", activity, bundle);
        // 履歴に追加
        mActivityStack.push(activity);
        mAvailableActivities.add(activity);
        Timber.d("mActivityStack: (size=%d) %s", mActivityStack.size(), mActivityStack);
        for (Entry<Integer, AppStatusListener> entry : mListenerMap.entrySet()) {
            AppStatusListener listener = entry.getValue();
            if (listener == null) {
                continue;
            }
            // Listeners get the finishing flag, so they can tell that a newly created activity
            // belongs to a shutdown.
            listener.onActivityCreated(mIsFinishing, activity, bundle);
        }
    }

    /**
     * Delivered when the activity is started.
     *
     * @param activity Activity
     */
    @Override
    public void onActivityStarted(Activity activity) {
        Timber.d("%s", activity);
        mStarted++;
        mAvailableActivities.add(activity);
        Timber.d("application is visible: %s", mStarted > mStopped);
        for (Entry<Integer, AppStatusListener> entry : mListenerMap.entrySet()) {
            AppStatusListener listener = entry.getValue();
            if (listener == null) {
                continue;
            }
            listener.onActivityStarted(activity);
        }
        // The first start while nothing runs means foreground; later starts only move the top
        // activity, e.g. A running and B starting gives onChangeTopActivity(A, B).
        if (++mRunning == 1) {
            // changeAppForeground stores this activity as top first, so the
            // changeForegroundActivity call on its resume sees no change.
            changeAppForeground(true, activity);
            mIsFirstResume = true;
        } else if (mRunning > 1) {
            changeForegroundActivity(activity);
        }
    }

    /**
     * Delivered when the activity is resumed.
     *
     * @param activity Activity
     */
    @Override
    public void onActivityResumed(Activity activity) {
        Timber.d("%s", activity);
        mResumed++;
        mPausablePostHandler.resume();
        mAvailableActivities.add(activity);
        Timber.d("application is in foreground: %s", mResumed > mPaused);

        // While finishing, each activity that reaches resume is finished instead of being
        // reported, which walks down the back stack until onActivityDestroyed finds it empty.
        if (mIsFinishing) {
            Timber.d("Finish activity: %s", activity);
            activity.finish();

        } else {
            for (Entry<Integer, AppStatusListener> entry : mListenerMap.entrySet()) {
                AppStatusListener listener = entry.getValue();
                if (listener == null) {
                    continue;
                }
                listener.onActivityResumed(activity);
            }
        }

        // The top activity is updated even while finishing.
        changeForegroundActivity(activity);

        if (mIsFirstResume) {
            mIsFirstResume = false;
            // Resume後にBG通信チェックを開始
            BgDataUnblockedChecker.startCheckBgDataUnblocked(() -> {
                Timber.d("start.");
                MainHandler.post(()-> {
                    // このタイミングでアプリがフォアグランドでない場合は
                    // コールバック処理を行わない
                    if (!mAppForeground) {
                        return;
                    }

                    for (Entry<Integer, AppStatusListener> entry : mListenerMap.entrySet()) {
                        AppStatusListener listener = entry.getValue();
                        if (listener == null) {
                            continue;
                        }
                        // Passes the activity captured at this resume, which need not still be the
                        // top one.
                        listener.onActivityResumedFully(activity);
                    }
                });

                // ダウンロードのネットワーク状況確認を行う
                DownloadUtility.checkNetworkStatus();
            });
        }
    }

    /**
     * Delivered if the activity is no longer resumed.
     *
     * @param activity Activity
     */
    @Override
    public void onActivityPaused(Activity activity) {
        Timber.d("%s", activity);
        mPaused++;
        mPausablePostHandler.pause();
        // A paused activity is no longer counted as available, even though it may still be
        // visible.
        mAvailableActivities.remove(activity);
        Timber.d("application is in foreground: %s", mResumed > mPaused);
        for (Entry<Integer, AppStatusListener> entry : mListenerMap.entrySet()) {
            AppStatusListener listener = entry.getValue();
            if (listener == null) {
                continue;
            }
            listener.onActivityPaused(activity);
        }
    }

    /**
     * Delivered if the activity is no longer started.
     *
     * @param activity Activity
     */
    @Override
    public void onActivityStopped(Activity activity) {
        Timber.d("%s", activity);
        mStopped++;
        mAvailableActivities.remove(activity);
        Timber.d("application is visible: %s", mStarted > mStopped);
        for (Entry<Integer, AppStatusListener> entry : mListenerMap.entrySet()) {
            AppStatusListener listener = entry.getValue();
            if (listener == null) {
                continue;
            }
            listener.onActivityStopped(activity);
        }
        // The last stop marks the app background and cancels the check started after the first
        // resume.
        if (--mRunning == 0) {
            changeAppForeground(false, activity);
            // Stop時にBG通信チェックを停止
            BgDataUnblockedChecker.cancelCheckBgDataUnblocked();
        }
    }

    /**
     * Delivered if the activity has a opportunity to save its state.
     *
     * @param activity Activity
     * @param bundle the Bundle in which the activity's state is saved.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Timber.d("%s", activity);
        // 何もしない
    }

    /**
     * Delivered if the activity is destroyed.
     *
     * @param activity Activity
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        Timber.d("%s", activity);
        mAvailableActivities.remove(activity);
        // 履歴から削除
        if (!mActivityStack.remove(activity)) {
            Timber.w("activity not found in stack: %s", activity);
        }
        Timber.d("mActivityStack: (size=%d) %s", mActivityStack.size(), mActivityStack);
        for (Entry<Integer, AppStatusListener> entry : mListenerMap.entrySet()) {
            AppStatusListener listener = entry.getValue();
            if (listener == null) {
                continue;
            }
            listener.onActivityDestroyed(activity);
        }

        /*
         * 最後のActivityとなるのでアプリを終了させる。
         */
        if (mIsFinishing && mActivityStack.isEmpty()) {
            Timber.d("All activity was finished onActivityDestroyed.");
            mIsFinishing = false;
            if (mIsRestarting) {
                mIsRestarting = false;
                // 再起動
                for (Entry<Integer, AppStatusListener> entry : mListenerMap.entrySet()) {
                    AppStatusListener listener = entry.getValue();
                    if (listener == null) {
                        continue;
                    }
                    listener.onApplicationRestart(activity);
                }

            }
            // 現在のアプリプロセス終了
            Timber.d("kill app process.");
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * アプリが表示されているかを取得する.
     *
     * @return アプリが表示されている場合 true
     */
    public boolean isApplicationVisible() {
        // Uses a strict comparison of the cumulative counters; equal counts mean nothing is
        // visible.
        return mStarted > mStopped;
    }

    /**
     * アプリがフォアグランドかを取得する.
     *
     * @return アプリがフォアグランドの場合は true
     */
    public boolean isApplicationInForeground() {
        return mAppForeground;
    }

    /**
     * アプリ起動済みを取得する.
     * 
     * @return アプリが既に起動済みの場合は <code>true</code>。アプリが初回起動時の場合は <code>false</code>。
     */
    public boolean isAppAlreadyLaunched() {
        Timber.v("application is already launched: %s", mActivityStack.size() > 1);
        // More than one activity on the stack counts as already launched; a launching activity
        // alone gives false.
        return mActivityStack.size() > 1;
    }

    /**
     * Activityのスタックを取得する.
     *
     * @return Activityのスタック
     */
    public List<Activity> getActivityStack() {
        Timber.v("-> %s", mActivityStack);
        // Returns a copy, so callers can iterate while callbacks change the stack; the order is
        // newest first.
        return new ArrayList<Activity>(mActivityStack);
    }

    /**
     * 現在の先頭Activityを取得する.
     * 但し、FragmentActivityであることが保証される。
     *
     * @return 現在の先頭FragmentActivity。無ければnull。
     */
    public FragmentActivity getCurrentTopActivity() {
        // 最上位のActivityがFragmentActivityならそれを返す
        Activity topActivity = mTopActivity;
        if (topActivity != null && topActivity instanceof FragmentActivity) {
            return (FragmentActivity) topActivity;
        }

        // 最上位のActivityが無い、またはFragmentActivityでない場合は
        // スタックの先頭側からFragmentActivityを探す
        return getCurrentTopAvailableActivity();
    }

    /**
     * Activityスタック上の先頭側にあるFragmentActivityを取得する
     * @return FragmentActivity。無ければnull。
     */
    private FragmentActivity getCurrentTopAvailableActivity() {
        for (Activity activity : getActivityStack()) {
            if (activity instanceof FragmentActivity) {
                return (FragmentActivity) activity;
            }
        }
        return null;
    }

    /**
     * 強制終了処理中かを取得する.
     * 
     * @return 既に強制終了処理中の場合は <code>true</code>
     */
    public boolean isFinishing() {
        Timber.v("-> %s", mIsFinishing);
        return mIsFinishing;
    }

    /**
     * Activityが有効かを取得する.
     * 作成・開始・再開後で、一時停止・停止・破棄されていないActivityの場合 true を返す。
     * @param activity 対象Activity
     * @return 状態有効な場合はtrue
     */
    public boolean isActivityAvailable(Activity activity) {
        Timber.d("activity=%s, mAvailableActivities=%s", activity, mAvailableActivities);
        return mAvailableActivities.contains(activity);
    }

    /**
     * finishActivity()メソッドの終了処理のコールバックインタフェース.
     *
     */
    public interface FinishCallback {
        /** 処理終了時に呼び出されるメソッド。(finish()が完了した時点で呼ばれる） */
        public void onFinished();
    }

    /**
     * 指定したClassのActivityを終了させる。
     * @param activityClass Class<? extends Activity>：指定Activityのクラス
     * @param callback FinishCallback：完了時に実行されるコールバック
     */
    public void finishActivity(final Class<? extends Activity> activityClass, final FinishCallback callback) {
        // A null activityClass throws here, before anything is posted.
        Timber.d("%s" , activityClass.getSimpleName());

        // The stack snapshot, the finish calls and the listener registration all run inside
        // MainHandler's posted task.
        MainHandler.post(new Runnable() {

            @Override
            public void run() {
                // 対象Activityを特定して終了
                final Set<Activity> targetActivityList = new HashSet<>();
                // イテレートに伴う同時更新例外を避けるため、コピーを作成してイテレートする
                for (Activity activity : new ArrayList<>(mActivityStack)) {
                    // isInstance also matches subclasses of the given class.
                    if (activityClass.isInstance(activity)) {
                        targetActivityList.add(activity);
                        activity.finish();
                    }
                }

                // With no targets and no callback, the else branch still registers a listener; it
                // removes itself at the next destroyed activity because its set is already empty.
                if (targetActivityList.isEmpty() && callback != null) {
                    // 対象Activityが無い場合はすぐに戻す
                    Timber.d("finishActivity(%s): Target activity not exist.", activityClass.getSimpleName());
                    callback.onFinished();
                    return;
                } else {
                    // 対象Activityが終了するのを待つ
                    Timber.d("finishActivity(): Target activities found: %s", targetActivityList);
                    // finish() above only requests destruction, so completion is awaited through
                    // onActivityDestroyed.
                    registerAppStatusListener(new AppStatusAdapter() {

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            if (targetActivityList.remove(activity)) {
                                Timber.d("finishActivity(): Target activity finished: %s", activity);
                            }
                            // The callback fires once, when the last target is destroyed;
                            // unregistering here, during the callback loop, is tolerated by the
                            // concurrent map.
                            if (targetActivityList.isEmpty()) {
                                Timber.d("finishActivity(%s): All target activities finished.", activityClass);
                                unregisterAppStatusListener(this);
                                if (callback != null) {
                                    callback.onFinished();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * アプリケーションのステータス変更を取得するリスナ。
     *
     */
    public static interface AppStatusListener {

        /** アプリ再起動 */
        void onApplicationRestart(Activity activity);

        /** Activityが作成された時 */
        void onActivityCreated(boolean isFinishing, Activity activity, Bundle savedInstanceState);
        /** Activityが表示された時 */
        void onActivityStarted(Activity activity);
        /** Activityが非表示になった時 */
        void onActivityStopped(Activity activity);
        /** Activityが破棄された時 */
        void onActivityDestroyed(Activity activity);

        /** Activityが表示され実行状態になった時 */
        void onActivityResumed(Activity activity);
        /** Activityの初回の実行状態の完全な遷移後 */
        void onActivityResumedFully(Activity activity);
        /** Activityが表示はされているが、実行状態ではなくなった時 */
        void onActivityPaused(Activity activity);
        /** アプリのフォアグランド状態への変化を通知 */
        void onAppForeground(Activity activity);
        /** アプリのバックグランド状態への変化を通知 */
        void onAppBackground(Activity activity);

        /** 表示状態Activityの変化を通知 */
        void onChangeTopActivity(Activity oldTopActivity, Activity newTopActivity);
    }

    /**
     * アプリケーションのステータス変更を取得するアダプタークラス。 AppStatusListenerを簡便に実装するために用意されているので、
     * 必要なメソッドのみをオーバーライドして使用する。
     */
    public static class AppStatusAdapter implements AppStatusListener {

        @Override
        public void onApplicationRestart(Activity activity) {
            // NOP
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // NOP
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // NOP
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // NOP
        }

        @Override
        public void onActivityCreated(boolean isFinishing, Activity activity, Bundle savedInstanceState) {
            // NOP
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // NOP
        }

        @Override
        public void onActivityResumedFully(Activity activity) {
            // NOP
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // NOP
        }

        @Override
        public void onAppForeground(Activity activity) {
            // NOP
        }

        @Override
        public void onAppBackground(Activity activity) {
            // NOP
        }

        @Override
        public void onChangeTopActivity(Activity oldTopActivity, Activity newTopActivity) {
            // NOP
        }
    }

    /**
     * アプリのFG・BG状態の変化を判定し、リスナに通知する
     * @param isForeground フォアグランドになった場合はtrue
     * @param activity 対象Activity
     *            (Foregroundの場合は最上位Activityとして保持する)
     */
    private void changeAppForeground(boolean isForeground, Activity activity) {
        // The activity becomes top whenever foreground is reported, even if the state does not
        // change.
        if (isForeground) {
            this.mTopActivity = activity;
        }
        if (mAppForeground == isForeground) {
            // 状態変化なし
            return;
        }
        mAppForeground = isForeground;
        for(Entry<Integer, AppStatusListener> entry : mListenerMap.entrySet()) {
            AppStatusListener listener = entry.getValue();
            if (listener == null) {
                continue;
            }
            if (mAppForeground) {
                listener.onAppForeground(activity);
            } else {
                listener.onAppBackground(activity);
            }
        }
    }

    /**
     * active状態のActivityが変わったかチェックし、変わった場合はリスナに通知する。
     * 
     * @param activity 新しいtopActivity
     */
    private void changeForegroundActivity(Activity activity) {
        // Compares identity; the same activity resuming again sends no notification.
        Activity oldTopActivity = mTopActivity;
        if (oldTopActivity == activity) {
            return;
        }
        mTopActivity = activity;
        Timber.d("changed top activity: %s", mTopActivity);
        for(Entry<Integer, AppStatusListener> entry : mListenerMap.entrySet()) {
            AppStatusListener listener = entry.getValue();
            if (listener == null) {
                continue;
            }
            listener.onChangeTopActivity(oldTopActivity, mTopActivity);
        }
    }

    /**
     * アクティビティがResume状態かを取得する。
     * @param activity Activity：対象アクティビティ
     * @return BaseActivityの場合のみ判定し、他は常にfalseを返す
     */
    public static boolean isActivityResumed(Activity activity) {
        // Activities that are not BaseActivity always give false.
        boolean result = (activity instanceof BaseActivity) && ((BaseActivity)activity).isActivityResumed();
        Timber.v("### isActivityResumed(%s) -> %s", activity, result);
        return result;
    }

    /**
     * アクティブフラグメント（Visible）の取得を行う。
     * @param activity FragmentActivity：対象FragmentActivity
     * @return Fragment：アクティブフラグメント。無い場合はnull。
     */
    public static Fragment getActiveFragment(FragmentActivity activity) {
        // Returns the first visible fragment in the FragmentManager's list order; null entries are
        // skipped.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * - Activityが停止中でも後で実行できるPost Handlerを利用する.
     * - 終了して再開しないことが確定するActivityの終了処理などは対象としない.
     * @param r The Runnable that will be executed.
     */
    public static void postToPausableHandler(Runnable r) {
        // Goes through the singleton, so posts share the one handler that lifecycle callbacks
        // pause and resume.
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(r);
    }
}
