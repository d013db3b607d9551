package com.talbeza.android.nfbookreader;

import java.io.Serializable;

/**
 * 目次
 */
public class Index {

    // ページ番号
    public int mPageNo;

    // 任意の付加情報
    public Serializable mPageReference;

    // 目次のキャプション
    public String mCaption;

    // 目次のインデントレベル (0以上、数値が大きい程インデントが深くなる)
    public final int mNestLevel;


    /**
     * 目次項目を作成する。
     * @param pageNo 目次で示されるページのページ番号
     * @param reference アプリ固有の情報を保持するオブジェクト
     * @param caption 目次項目のタイトル
     * @param nestLevel 目次項目のインデントレベル(0から指定すること、0以上）
     */
    public Index(int pageNo, Serializable reference, String caption, int nestLevel) {
        // A negative nest level is rejected. Only mNestLevel is final; the other fields stay
        // public and mutable.
        if (nestLevel < 0) {
            throw new IllegalArgumentException();
        }
        mPageNo = pageNo;
        mPageReference = reference;
        mCaption = caption;
        mNestLevel = nestLevel;
    }

    /**
     * 目次項目を作成する。
     * このコンストラクタは、目次ツリーのインデントレベルが0の目次項目を作る場合に使う。
     * @param pageNo 目次で示されるページのページ番号
     * @param reference アプリ固有の情報を保持するオブジェクト
     * @param caption 目次項目のタイトル
     */
    public Index(int pageNo, Serializable reference, String caption) {
        // Top-level entry, with a nest level of 0.
        this(pageNo, reference, caption, 0);
    }

}
