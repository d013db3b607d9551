/*
 * Carries what a content item menu needs. The thumbnail, content, tag, calling scene canvas and
 * line status are fixed at construction, while the menu type starts as the default and can be
 * changed with setType. The two text getters choose their source by thumbnail kind: drum
 * thumbnails supply their own texts and other thumbnails use the content's main and sub texts.
 * They return null only when the thumbnail or content is missing.
 */
package com.ixvano.dmagazine.cyclone.application.ui.menu;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;

/**
 * メニュービューモデル。
 */
public class CyContentMenuViewModel {
    /**
     * メニュー種別（なし）
     */
    public static byte CY_ITEMMENUTYPE_NONE = 0x00;
    /**
     * メニュー種別（デフォルト）
     */
    public static byte CY_ITEMMENUTYPE_DEFAULT = 0x01;
    /**
     * メニュー種別（ソート条件選択）
     */
    public static byte CY_ITEMMENUTYPE_LISTSORT = 0x02;
    /**
     * メニュー種別（一覧形式選択）
     */
    public static byte CY_ITEMMENUTYPE_LISTTYPE = 0x03;

    //<editor-fold desc="private field">
    /**
     * メニュー種別。
     */
    private byte mType;
    /**
     * サムネイルオブジェクト。
     */
    private final CyThumbnail mThumbnail;
    /**
     * コンテンツオブジェクト。
     */
    private final CyContent mContent;
    /**
     * タグオブジェクト。
     */
    private final CyTag mTag;
    /**
     * 呼び出し元のシーンキャンバス。
     */
    private final CySceneCanvas mSceneCanvas;
    /**
     * 段状態
     */
    private final CyThumbnailLineStatus mLineStatus;
    //</editor-fold>

    //<editor-fold desc="public override method">

    /**
     * コンストラクタ。
     *
     * @param thumbnail   サムネイルオブジェクト
     * @param content     コンテンツオブジェクト
     * @param tag         タグオブジェクト
     * @param callerScene シーンキャンバス
     * @param lineStatus  段状態
     */
    public CyContentMenuViewModel(CyThumbnail thumbnail, CyContent content, CyTag tag, CySceneCanvas callerScene, CyThumbnailLineStatus lineStatus) {
        mThumbnail = thumbnail;
        mContent = content;
        mTag = tag;
        mSceneCanvas = callerScene;
        mLineStatus = lineStatus;

        // Every new model starts with CY_ITEMMENUTYPE_DEFAULT (0x01); only setType changes it
        // afterwards.
        mType = CY_ITEMMENUTYPE_DEFAULT;
    }

    /**
     * メニュー種別を設定する。
     *
     * @param menuType メニュー種別
     */
    public void setType(byte menuType) {
        // The value is not checked against the CY_ITEMMENUTYPE constants, so any byte is stored.
        mType = menuType;
    }

    /**
     * メニュー種別を取得する。
     *
     * @return メニュー種別
     */
    public byte getType() {
        return mType;
    }

    /**
     * メニュー１行目テキストを取得する。
     *
     * @return メニュー１行目テキスト
     */
    public String getText1() {
        // Null, rather than an empty string, marks a missing thumbnail or content, so callers can
        // tell that case apart from an item that has no text.
        if (mThumbnail == null || mContent == null) {
            return null;
        }

        String lineName1;
        if (this.mThumbnail.isDrumThumbnail()) {
            lineName1 = this.mThumbnail.getText1();
        } else {
            lineName1 = mContent.getTextMain();
        }
        // A missing text becomes an empty string; for example, a content whose main text is null
        // gives "" rather than null.
        return lineName1 == null ? "" : lineName1;
    }

    /**
     * メニュー２行目テキストを取得する。
     *
     * @return メニュー２行目テキスト
     */
    public String getText2() {
        if (mThumbnail == null || mContent == null) {
            return null;
        }

        String lineName2;
        // Drum thumbnails supply their own second line; other thumbnails fall back to the
        // content's sub text.
        if (this.mThumbnail.isDrumThumbnail()) {
            lineName2 = this.mThumbnail.getText2();
        } else {
            lineName2 = mContent.getTextSub();
        }
        return lineName2 == null ? "" : lineName2;
    }

    /**
     * コンテンツオブジェクトを取得する。
     *
     * @return コンテンツオブジェクト
     */
    public CyContent getContent() {
        return mContent;
    }

    /**
     * サムネイルオブジェクトを取得する。
     *
     * @return サムネイルオブジェクト
     */
    public CyThumbnail getThumbnail() {
        return mThumbnail;
    }

    /**
     * 呼び出し元のシーンが存在するか否かを取得する。
     *
     * @return true:存在する、false:存在しない
     */
    public boolean existsCaller() {
        // A null scene canvas means there is no caller, and getCaller then returns null.
        return mSceneCanvas != null;
    }

    /**
     * 呼び出し元のシーンを取得する。
     *
     * @return 呼び出し元のシーンキャンバス
     */
    public CySceneCanvas getCaller() {
        return mSceneCanvas;
    }

    /**
     * タグオブジェクトを取得する。
     *
     * @return タグオブジェクト
     */
    public CyTag getTag() {
        return mTag;
    }

    /**
     * 段状態を取得する。
     *
     * @return 段状態オブジェクト
     */
    public CyThumbnailLineStatus getLineStatus() {
        return mLineStatus;
    }

    /**
     * シーン状態を取得する。
     *
     * @return シーン状態オブジェクト
     */
    public CySceneStatus getSceneStatus() {
        // Unlike the text getters, this has no null guard, so it needs a model constructed with a
        // non-null line status.
        return mLineStatus.getSceneStatus();
    }

    //</editor-fold>
}
