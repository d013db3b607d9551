/*
 * Holds one page of a search metadata request: its page number, the response map and the parsed
 * content list. A page counts as finished once a non-null content list is set. A separate flag
 * tracks a hide request: it starts as finished, setNeedsHideRequest marks it pending, and
 * finishHideRequest marks it done again.
 */
package com.ixvano.dmagazine.cyclone.application.search;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;

import java.util.ArrayList;
import java.util.Map;

// メタデータ取得リクエストの詳細情報
public class CySearchMetadataLoaderPage
{
    //----- private member

    private int mPageOrder;             // ページ番号

    private Map<String, Object> mResultDic;    // レスポンス辞書

    private ArrayList<CyContent> mContents;    // パースしたコンテントリスト

    private boolean mIsFinishHideRequest;


    /**
     * コンストラクタ
     */
    public CySearchMetadataLoaderPage(int pageOrder)
    {
        mPageOrder = pageOrder;
        mResultDic = null;
        mContents = null;

        // A new page needs no hide request until setNeedsHideRequest is called.
        mIsFinishHideRequest = true;
    }


    /**
     * レスポンス情報を設定
     */
    public void setResultDic(Map<String,Object> resultDic)
    {
        // Only the first non-empty map is kept. A null or empty map leaves the field null, so a
        // later call can still set it.
        if (mResultDic == null) {
            if (resultDic != null && resultDic.size() > 0) {
                mResultDic = resultDic;
            }
        }
    }


    /**
     * ページ番号を取得する
     */
    public int getPageOrder()
    {
        return mPageOrder;
    }


    /**
     * レスポンス辞書を取得する
     */
    public Map<String,Object> getResultDic()
    {
        return mResultDic;
    }


    /**
     * パースしたコンテントリストをセット
     */
    public void setContents(ArrayList<CyContent> contents)
    {
        // A null list is ignored, so a page that is already finished never goes back to
        // unfinished.
        if (contents != null) {
            mContents = contents;
        }
    }


    /**
     * パースしたコンテントリスト取得
     */
    public ArrayList<CyContent> getContents()
    {
        return mContents;
    }


    /**
     * パースまで完了しているかどうか？
     */
    public boolean isFinish()
    {
        return mContents != null;
    }


    // 非表示リクエストが必要だとマークする
    public void setNeedsHideRequest()
    {
        mIsFinishHideRequest = false;
    }


    // 非表示リクエストが終了したと伝える
    public void finishHideRequest()
    {
        mIsFinishHideRequest = true;
    }


    // 非表示リクエストが完了しているかどうか？
    public boolean isFinishHideRequest()
    {
        return mIsFinishHideRequest;
    }
}
