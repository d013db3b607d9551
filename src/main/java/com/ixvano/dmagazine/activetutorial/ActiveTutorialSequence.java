/*
 * Runs tutorial items one at a time from a queue of queues: the current group is drained in FIFO
 * order, then the next group is taken from mSequenceQueueOfQueue. Callers add items and close each
 * group with updateSequenceQueueItem before calling start. Each item's view and dialog are shown
 * together, and the sequence advances only when that view reports, through IDetachedListener, that
 * it was dismissed and detached. When nothing remains, the finish listener is told.
 */
package com.ixvano.dmagazine.activetutorial;

import androidx.fragment.app.FragmentActivity;

import java.util.LinkedList;
import java.util.Queue;

import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DeviceUtility;

import timber.log.Timber;

/*
 * 複数のチュートリアルが順番通りに開始・終了を制御する
 */
public class ActiveTutorialSequence implements IDetachedListener {

    /* メンバ変数 */
    /* 2次元のチュートリアルアイテムキュー(subキューは再生する時にメインキューに挿入) */
    private Queue<Queue<ActiveTutorialItem>> mSequenceQueueOfQueue;
    /* チュートリアルアイテムキュー */
    private Queue<ActiveTutorialItem> mSequenceQueue;
    /* チュートリアル終了を通知するためのリスナ */
    private SequenceFinishListener mListener;
    /* Activity */
    private FragmentActivity mActivity;

    /** コンストラクタ */
    ActiveTutorialSequence(FragmentActivity activity) {
        this.mActivity = activity;
        this.mSequenceQueue = new LinkedList<>();
        this.mSequenceQueueOfQueue = new LinkedList<>();
    }

    /*
     * チュートリアルアイテムを追加する
     *
     * @param item ActiveTutorialItem
     */
    void addSequenceItem(ActiveTutorialItem item) {
        Timber.d("called. item=%s", item);
        this.mSequenceQueue.add(item);
    }

    /*
     * 複数のチュートリアルをシーケンスキューを更新する.
     */
    void updateSequenceQueueItem() {

        // Only a non-empty current queue becomes a group, so calling this twice in a row, or
        // before any add, creates no empty group.
        if (!CollectionUtility.isEmpty(this.mSequenceQueue)) {
            this.mSequenceQueueOfQueue.add(this.mSequenceQueue);
            this.mSequenceQueue = new LinkedList<>();
        }
    }

    /* Sequenceの開始 */
    public void start() {
        Timber.d("called.");
        // With nothing queued, nothing is shown and the finish listener is not called.
        if (this.mSequenceQueue.isEmpty() && this.mSequenceQueueOfQueue.isEmpty()) {
            // 再生するアイテムがない場合、処理を中断
            return;
        }

        // スマートフォンの横向きの場合、キューを空にする
        if (DeviceUtility.isPhoneAndLandScape(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())) {
            // On a phone in landscape both queues are emptied, so the showNextItem call below
            // reports the sequence finished without showing anything.
            this.mSequenceQueue.clear();
            this.mSequenceQueueOfQueue.clear();
        }

        // チュートリアル実行
        showNextItem();
    }

    /*
     * FIFOによって次のチュートリアルを表示する.
     *
     */
    private void showNextItem() {

        Timber.d("called. mSequenceQueue.size=%d", this.mSequenceQueue.size());

        // A finishing activity stops the sequence here without calling the finish listener.
        if (mActivity.isFinishing()) {
            Timber.w("Activity finishing.");
            return;
        }

        if (this.mSequenceQueue.isEmpty()) {
            // When the current group is used up, the next group is taken; the finish listener is
            // called only once both queues are empty.
            if (this.mSequenceQueueOfQueue.isEmpty()) {
                if (this.mListener != null) {
                    this.mListener.onSequenceFinished();
                }
                return;

            } else {
                // 次のアクティブチュートリアル情報を取得
                this.mSequenceQueue = this.mSequenceQueueOfQueue.remove();
                // データなし場合、処理を中断
                if (this.mSequenceQueue.isEmpty()) {
                    if (this.mListener != null) {
                        this.mListener.onSequenceFinished();
                    }
                    return;
                }
            }
        }
        // 次のアイテムを取得
        ActiveTutorialItem item = mSequenceQueue.remove();
        /* チュートリアルアイテムを取得 */
        final ActiveTutorialView view = item.getView();
        // When the view is dismissed and detached, it calls onActiveTutorialDetached, which shows
        // the next item.
        view.setDetachedListener(this);
        final ActiveTutorialDialogFragment dialogFragment = item.getDialogFragment();
        dialogFragment.setListener(new ActiveTutorialDialogFragment.EventListener(){

            @Override
            public void onDismiss() {
                // Dismissing the dialog removes the overlay view, and that removal in turn
                // advances the sequence.
                view.hide();
            }

            @Override
            public void onSkip() {
                // Skip empties only the current group, so the next group still runs.
                mSequenceQueue.clear();
            }

            @Override
            public void onCancel() {
                // ダイアログ終われば全部終わる
                mSequenceQueue.clear();
                // Cancel also drops every later group, so the next showNextItem call reports the
                // sequence finished.
                mSequenceQueueOfQueue.clear();
            }
        });

        /* チュートリアルを描画 */
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                // The view and the dialog are added in one task posted to the lifecycle utility's
                // pausable handler, not synchronously.
                view.show(mActivity);
                dialogFragment.show(mActivity.getSupportFragmentManager(), "ActiveTutorialDialogFragment");
        });

    }

    @Override
    public void onActiveTutorialDetached(ActiveTutorialView chapter, boolean wasDismissed) {
        Timber.d("called. view=%s, wasDismissed=%s", chapter, wasDismissed);
        // The listener is cleared first so that a later detach of the same view cannot advance the
        // sequence a second time.
        chapter.setDetachedListener(null);
        showNextItem();
    }

    void setSequenceFinishListener(SequenceFinishListener listener) {
        this.mListener = listener;
    }

    public interface SequenceFinishListener {
        void onSequenceFinished();
    }
}
