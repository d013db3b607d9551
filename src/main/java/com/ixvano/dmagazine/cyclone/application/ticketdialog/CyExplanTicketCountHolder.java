/*
 * Fetches the free-plan ticket count on a background thread and keeps the latest value for
 * display. request runs at most once per reservation: the constructor and reserveRequest arm it,
 * and each call cancels any earlier pending fetch so only the newest callback can store a result.
 * The callback runs under the shared CY_SYNCHRO_GL lock, normalises the count, and only when it
 * differs from the stored value saves it and notifies the presenter with event 4500 and a redraw.
 * onFinal cancels the pending fetch and drops the presenter.
 */
package com.ixvano.dmagazine.cyclone.application.ticketdialog;

import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.top.TopViewRelation;

/**
 * 無料プランのチケット枚数を取得して保持する
 */
public class CyExplanTicketCountHolder {
    /**
     * Armed by the constructor and reserveRequest, cleared by request so repeated calls fetch only
     * once.
     */
    private boolean mNeedsRequestFreePlanTicket;
    private CyViewPresenter mPresenter;
    /**
     * 無料プランのチケット枚数(未取得・取得失敗時はnull)
     */
    private Number mFreePlanTicketCount;
    private CyCancelCheck mFreePlanTicketCancelCheck;

    public CyExplanTicketCountHolder(CyViewPresenter owner) {
        mPresenter = owner;
        mNeedsRequestFreePlanTicket = true;
        mFreePlanTicketCount = null;
        mFreePlanTicketCancelCheck = null;
    }

    public void request() {
        if(!mNeedsRequestFreePlanTicket) {
            return;
        }
        mNeedsRequestFreePlanTicket = false;
        if(mFreePlanTicketCancelCheck != null) {
            mFreePlanTicketCancelCheck.cancel();
        }
        // A fresh token per request; the callback reads this local, not the field, so cancelling
        // the old token on a later request silences only the old callback.
        CyCancelCheck cancelCheck = new CyCancelCheck();
        mFreePlanTicketCancelCheck = cancelCheck;
        CyThreadManager.getInstance().addThreadSimple(new Runnable() {
            @Override
            public void run() {
                TopViewRelation.getTicketCount(new TopViewRelation.TicketCountCallback() {
                    @Override
                    public void onFinished(int count) {
                        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                            if(cancelCheck.isCancel()) {
                                return;
                            }
                            /*
                            99枚を上限とし、負の値は取得失敗としてnullにする
                             */
                            Integer tryCount = null;
                            // Examples: 150 becomes 99, 5 stays 5, -1 becomes null.
                            if(count >= 0) {
                                if(count >= 99) {
                                    count = 99;
                                }
                                tryCount = (Integer)count;
                            }
                            /*
                            ちがう場合を判定
                             */
                            boolean diffCount = false;
                            // A change is null to a value, a value to null, or a different value;
                            // null to null or equal values send no event.
                            if(mFreePlanTicketCount == null) {
                                if(tryCount != null) {
                                    diffCount = true;
                                }
                            }
                            else {
                                if(tryCount != null) {
                                    if(count != mFreePlanTicketCount.intValue()) {
                                        diffCount = true;
                                    }
                                }
                                else {
                                    diffCount = true;
                                }
                            }
                            if(diffCount) {
                                CyViewPresenter presenter = mPresenter;
                                // After onFinal the presenter is null, so a late result is dropped
                                // and the stored count stays as it was.
                                if(presenter != null) {
                                    mFreePlanTicketCount = tryCount;
                                    /*
                                    値の更新を全体通知しにいく
                                     */
                                    presenter.event(4500, null);
                                    presenter.setNeedsDraw();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * チケット枚数を取得
     * @return チケット枚数(未取得ならnull)
     */
    public Number getCount() {
        return mFreePlanTicketCount;
    }

    /**
     * 次回のrequestで再取得するように予約する
     */
    public void reserveRequest() {
        mNeedsRequestFreePlanTicket = true;
    }

    /**
     * Cancelling first stops any in-flight callback from using the presenter being released.
     */
    public void onFinal() {
        if(mFreePlanTicketCancelCheck != null) {
            mFreePlanTicketCancelCheck.cancel();
        }
        mPresenter = null;
    }
}
