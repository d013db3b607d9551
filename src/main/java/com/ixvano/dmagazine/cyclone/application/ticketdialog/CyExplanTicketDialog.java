/*
 * Keeps a ticket explanation dialog on screen through a self-rescheduling loop on the UI thread.
 * The constructor creates the fragment, records the start time and starts the loop; each pass
 * checks under CY_SYNCHRO_GL that the presenter is alive and the top activity not paused, replaces
 * the previous pass's cancel token, then on the UI thread reconciles the shown fragments, lets the
 * dialog run one loop step, and posts the next pass. A failed check dismisses the dialog and
 * schedules no further pass. onResumeTopActivity restarts the loop, and onFinal stops it and
 * releases the presenter and activity.
 */
package com.ixvano.dmagazine.cyclone.application.ticketdialog;

import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Tutorial.CyActiveTutorialDialogFragment;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;

import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.ixrivo.app.common.util.BaseDialogFragment;

public class CyExplanTicketDialog {
    /**
     * Token of the current pass chain; cancelling it ends the chain at its next check.
     */
    private CyCancelCheck mThreadCancelCheck;
    private CyExplanTicketDialogFragment mDialogFragment;
    private FragmentActivity mActivity;
    private CyViewPresenter mPresenter;
    /**
     * nanoTime base used by canOtherTouchFromStartTime.
     */
    private long mStartTime;
    /**
     * 画面復帰時にダイアログへ通知するためのフラグ
     * ダイアログのインスタンスがまだない可能性もあるので、次回のループで通知する
     */
    private boolean mRefreshWhenResume;

    public CyExplanTicketDialog(CyViewPresenter uiPresenter) {
        mPresenter = uiPresenter;
        mActivity = uiPresenter.getActivity();
        mDialogFragment = new CyExplanTicketDialogFragment(uiPresenter);
        mStartTime = System.nanoTime();
        mRefreshWhenResume = false;
        this.startThread();
    }

    public void onRefreshScreen() {
        if(mDialogFragment != null) {
            mDialogFragment.onRefreshScreen();
        }
    }

    public void onResumeTopActivity() {
        mRefreshWhenResume = true;
        // Restarting cancels the chain already scheduled, so only one loop runs at a time.
        this.startThread();
    }

    public void startThread() {
        // Created before the lock so the posted runnables can capture it.
        CyCancelCheck cancelCheck = new CyCancelCheck();
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if(mPresenter == null) {
                this.closeDialogWhenReturn();
                return;
            }
            if(mPresenter.isRelease()) {
                this.closeDialogWhenReturn();
                return;
            }
            // While paused the dialog is dismissed and the loop stops; after resume
            // dialogCheckWhenRunLoop recreates the fragment because mDialogFragment is null.
            if(mPresenter.getAppViewController().getTopActivity().mIsPause) {
                this.closeDialogWhenReturn();
                return;
            }
            /*
            スレッドが生きていたら終了させる
             */
            if(mThreadCancelCheck != null) {
                mThreadCancelCheck.cancel();
                mThreadCancelCheck = null;
            }
            /*
            新しいキャンセルチェックを保存しておく
             */
            mThreadCancelCheck = cancelCheck;
        }

        CyThreadManager.getInstance().runUIThreadDirect(true, new Runnable() {
            @Override
            public void run() {
                if(mPresenter == null) {
                    closeDialogWhenReturn();
                    return;
                }
                // Checked before and again inside the lock, so a cancelled pass exits without
                // waiting for the lock.
                if(cancelCheck.isCancel()) {
                    return;
                }
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    if(mPresenter == null) {
                        closeDialogWhenReturn();
                        return;
                    }
                    if(cancelCheck.isCancel()) {
                        return;
                    }
                    /*
                    ダイアログチェック
                     */
                    dialogCheckWhenRunLoop();
                    /*
                    ダイアログ処理
                    返り値を使って次回の処理間隔を決める
                     */
                    int drawFps = 10;
                    if(mDialogFragment != null) {

                        if(mRefreshWhenResume) {
                            mRefreshWhenResume = false;
                            mDialogFragment.onResumeTopActivity();
                        }

                        // A true return asks for faster passes: the delay becomes 1000/60 = 16 ms
                        // instead of 1000/10 = 100 ms.
                        if(mDialogFragment.runLoop()) {
                            drawFps = 60;
                        }
                    }
                    /*
                    fpsに応じた間隔で再度スレッド処理を起動する
                    */
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A cancelled token ends the chain here instead of starting another
                            // pass.
                            if(cancelCheck.isCancel()) {
                                return;
                            }
                            startThread();
                        }
                    }, 1000 / drawFps);
                }
            }
        });
    }

    /**
     * Dismissal runs on the UI thread, and nulling the fragment lets a later pass create a fresh
     * one.
     */
    public void closeDialogWhenReturn() {
        if(mDialogFragment == null) {
            return;
        }
        CyThreadManager.getInstance().runUIThreadDirect(true, new Runnable() {
            @Override
            public void run() {
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    if(mDialogFragment != null) {
                        mDialogFragment.dismiss();
                        mDialogFragment = null;
                    }
                }
            }
        });
    }

    private void dialogCheckWhenRunLoop() {
        /*
        フラグメントマネージャーのフラグメントを探し、
        必要であればチケットダイアログを作り直して表示する
         */
        boolean mNeedsCreateTicketDialog = true;
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        List<Fragment> fragmentList = null;
        if(fragmentManager != null) {
            fragmentList = fragmentManager.getFragments();
            // An empty list is treated the same as no list.
            if(fragmentList != null && fragmentList.size() <= 0) {
                fragmentList = null;
            }
        }
        // With no fragments attached, only a fragment whose binding is lost is replaced; a null
        // one is created at the end of the method.
        if(fragmentList == null) {
            CyExplanTicketDialogFragment dialogFragment = mDialogFragment;
            if(dialogFragment != null && dialogFragment.isUnbindFromCode()) {
                //アクティビティがバインドされてないならフラグメントを捨てて作り直す
                if(mDialogFragment != null) {
                    mDialogFragment.dismiss();
                    mDialogFragment = null;
                }
                mDialogFragment = new CyExplanTicketDialogFragment(mPresenter);
                mDialogFragment.show();
                return;
            }
        }
        else {
            CyExplanTicketDialogFragment dialogFragment = mDialogFragment;
            for(int i=0;i<fragmentList.size();i++) {
                Fragment f = fragmentList.get(i);
                if(f == null) {
                    continue;
                }
                // Non-dialog fragments and tutorial dialogs do not block the ticket dialog.
                if(!(f instanceof BaseDialogFragment) || f instanceof CyActiveTutorialDialogFragment) {
                    continue;
                }
                if(f instanceof CyExplanTicketDialogFragment) {
                    CyExplanTicketDialogFragment ticketDlg = (CyExplanTicketDialogFragment)f;
                    if(dialogFragment == null) {
                        //mDialogFragmentがnullの場合は見つかったチケットダイアログを捨てる
                        ticketDlg.dismiss();
                    }
                    else if(!f.equals(dialogFragment) || ticketDlg.isUnbindFromCode()) {
                        //自分のものでない、またはバインドが切れているダイアログは捨てる
                        ticketDlg.dismiss();
                    }
                }
                else {
                    //他のダイアログが表示されている場合はチケットダイアログを閉じ、作り直さない
                    if(mDialogFragment != null) {
                        mDialogFragment.dismiss();
                        mDialogFragment = null;
                    }
                    // Any other dialog suppresses creation for this pass; the ticket dialog comes
                    // back on a later pass once that dialog is gone.
                    mNeedsCreateTicketDialog = false;
                }
            }
        }

        // Reached with a null fragment after a dismissal or close, or when none existed.
        if(mNeedsCreateTicketDialog && mDialogFragment == null) {
            mDialogFragment = new CyExplanTicketDialogFragment(mPresenter);
            mDialogFragment.show();
        }
    }

    public void stopThread() {
        if(mThreadCancelCheck != null) {
            mThreadCancelCheck.cancel();
            mThreadCancelCheck = null;
        }
    }

    public void show() {
        if(mDialogFragment != null) {
            mDialogFragment.show();
        }
    }

    /**
     * 開始から3秒を超えていれば他のタップ処理を行えるとしてtrueを返す
     * @return 開始から3秒を超えていればtrue
     */
    public boolean canOtherTouchFromStartTime() {
        long nowNano = System.nanoTime();
        long startNano = mStartTime;
        long secondStartNano = TimeUnit.SECONDS.toNanos(1);
        // 3 × 1,000,000,000 = 3,000,000,000 ns.
        long canOtherTouchTimeNano = secondStartNano * 3;
        long subTime = nowNano - startNano;
        if(subTime > canOtherTouchTimeNano) {
            return true;
        }
        return false;
    }

    public void onFinal() {
        // Cancelling first keeps a pending pass from reopening the dialog; a pass already past its
        // check finds the presenter null and closes the dialog.
        if(mThreadCancelCheck != null) {
            mThreadCancelCheck.cancel();
            mThreadCancelCheck = null;
        }
        if(mDialogFragment != null) {
            mDialogFragment.onFinal();
        }
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if(mPresenter != null) {
                /*
                他のビューのダイアログを閉じる
                 */
                mPresenter.closeOtherViewDialog();
                mPresenter = null;
            }
        }
        mActivity = null;
    }
}
