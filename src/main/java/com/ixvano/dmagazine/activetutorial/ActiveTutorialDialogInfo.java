/*
 * Carries everything one tutorial dialog page needs: screen type, step key, page and total pages,
 * vertical position, and the custom offset used only with CUSTOM. The fragment serializes it into
 * its arguments and restores it when it creates the dialog, so every field must stay serializable;
 * enums serialize by name.
 */
package com.ixvano.dmagazine.activetutorial;

import java.io.Serializable;

/**
 * アクティブチュートリアルダイアログの表示に必要な情報クラス
 */
public class ActiveTutorialDialogInfo implements Serializable {
    /**
     * アクティブチュートリアルのスクリーン種類を表す値
     */
    private ActiveTutorialType mType;
    /**
     * チュートリアルの各ステップ解説を表す値
     */
    private ActiveTutorialDetailKey mDetailKey;
    /**
     * チュートリアルのページ番号を表す値
     */
    private int mPage;
    /**
     * チュートリアルのページ数(総ページ数)を表す値
     */
    private int mTotalPage;
    /**
     * ダイアログの表示位置
     */
    private ActiveTutorialDialogFragment.DialogPosition mDialogPosition;
    /**
     * カスタムで設定するY軸の位置
     */
    private float mCustomAdjustY;

    /**
     * Fallback used when the arguments cannot be read: type and key stay null, page and total are
     * 0, and the position is CENTER.
     */
    public ActiveTutorialDialogInfo() {
        this.mDialogPosition = ActiveTutorialDialogFragment.DialogPosition.CENTER;
    }

    public ActiveTutorialDialogInfo(ActiveTutorialType type, int page, int totalPage, ActiveTutorialDetailKey detailKey, ActiveTutorialDialogFragment.DialogPosition position, float adjustY) {
        // This CENTER default is overwritten by position a few lines later, so a null position
        // argument stays null.
        this.mDialogPosition = ActiveTutorialDialogFragment.DialogPosition.CENTER;
        this.mType = type;
        this.mPage = page;
        this.mTotalPage = totalPage;
        this.mDetailKey = detailKey;
        this.mDialogPosition = position;
        this.mCustomAdjustY = adjustY;
    }

    /**
     * ダイアログの表示位置を取得する
     * @return ダイアログの表示位置
     */
    public ActiveTutorialDialogFragment.DialogPosition getDialogPosition() {
        return mDialogPosition;
    }

    /**
     * ダイアログの表示位置を設定する
     * @param mDialogPosition ダイアログの表示位置
     */
    public void setDialogPosition(ActiveTutorialDialogFragment.DialogPosition mDialogPosition) {
        this.mDialogPosition = mDialogPosition;
    }
    /**
     * カスタムの表示位置を取得する
     * @return カスタムの表示位置
     */
    public float getCustomAdjustY() {
        // The fragment reads this value only when the position is CUSTOM, as a vertical-margin
        // fraction such as -0.1.
        return this.mCustomAdjustY;
    }

    /**
     * カスタムの表示位置を設定する
     * @param customAdjustY カスタムの表示位置
     */
    public void setCustomAdjustY(float customAdjustY) {
        this.mCustomAdjustY = customAdjustY;
    }

    public ActiveTutorialType getType() {
        return mType;
    }
    public void setType(ActiveTutorialType type) {
        this.mType = type;
    }
    public ActiveTutorialDetailKey getDetailKey() {
        return mDetailKey;
    }
    public void setDetailKey(ActiveTutorialDetailKey detailKey) {
        this.mDetailKey = detailKey;
    }
    public int getPage() {
        return mPage;
    }
    public void setPage(int page) {
        this.mPage = page;
    }
    public int getTotalPage() {
        return mTotalPage;
    }
    public void setTotalPage(int totalPage) {
        this.mTotalPage = totalPage;
    }
}
