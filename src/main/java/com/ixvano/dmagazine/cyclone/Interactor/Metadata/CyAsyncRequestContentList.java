/*
 * Keeps a backlog of contents and a list of contents to request now, plus a one-shot flag that
 * gates requests. The getters return the live lists, so callers fill the backlog directly.
 * setNowRequestList drains the backlog from its front into the now list. shouldRequestWithReset
 * hands out a single permission that stays used until setShouldRequest re-arms it.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import java.util.ArrayList;

public class CyAsyncRequestContentList {

    private ArrayList<CyContent> mNowRequestArray;
    private ArrayList<CyContent> mAllArray;
    private boolean mShouldRequest;

    public CyAsyncRequestContentList(){
        mNowRequestArray = new ArrayList<>();
        mAllArray = new ArrayList<>();
        mShouldRequest = true;
    }

    public ArrayList<CyContent> getNowRequestArray(){
        return mNowRequestArray;
    }

    public ArrayList<CyContent> getAllArray(){
        return mAllArray;
    }

    /**
     * リクエストすべき状態にする。
     */
    public void setShouldRequest(){
        mShouldRequest = true;
    }

    /**
     * リクエストするかどうかを検査するのみ。
     * @return リクエストすべきかどうか
     */
    public boolean shouldRequest(){
        return mShouldRequest;
    }

    /**
     * リクエストして良いかどうかを調べる。リクエストする場合、その後すぐrequesting状態になり連続してリクエストはできなくなる。
     * @return リクエストして良いかどうか
     */
    public boolean shouldRequestWithReset(){
        // The flag is used up on the first true result, so a second call returns false until
        // setShouldRequest runs.
        if(mShouldRequest){
            mShouldRequest = false;
            return true;
        }
        return false;
    }

    /**
     * 全体リストの先頭から未取得のものを、現在リクエストすべきリストが指定数に達するまで移す。
     * @param limit 現在リクエストすべきリストの目標件数
     */
    public void setNowRequestList(int limit){
        // Example: limit 3, now list holds 1, backlog [a (info received), b, c, d]. a is dropped,
        // b and c are queued, and the loop stops with d left in the backlog.
        ArrayList<CyContent> nowRequest = mNowRequestArray;
        if(nowRequest.size() < limit) {
            ArrayList<CyContent> all = mAllArray;
            int allCount = all.size();
            while (allCount > 0) {
                CyContent content = all.get(0);
                if (!content.isLoadedInfo()) {
                    nowRequest.add(content);
                }
                // Each head item leaves the backlog whether or not it was queued, so already
                // received items are discarded rather than kept.
                all.remove(content);
                allCount = all.size();

                if (nowRequest.size() >= limit) {
                    break;
                }
            }
        }
    }
}
