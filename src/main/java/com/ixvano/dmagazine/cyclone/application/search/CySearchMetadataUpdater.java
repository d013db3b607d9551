/*
 * Drives two search metadata parts, one built with book type 2 and one with book type 4. Most
 * calls go to the type 4 part when the parameter's current book type is 4 and to the type 2 part
 * otherwise; overloads that take a bookType route on that argument instead. Each frame with
 * keyword requests enabled, the shown part sets its lack flag from the scroll position and
 * requests, given the other part's loading state. The hidden part clears its flag and is stopped.
 * With requests disabled, both parts stop. Reset, reload and final calls go to both parts.
 */
package com.ixvano.dmagazine.cyclone.application.search;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchMetadataParameter;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;

import java.util.ArrayList;

// 検索メタデータの状況に応じたメタデータのリクエスト更新・キャンセルを制御するクラス
public class CySearchMetadataUpdater
{

    private CySearchMetadataParameter mMetadataParameter;     // 現在の検索キーワード、タイプ

    private CySearchMetadataUpdaterPart mContentPart;         // 雑誌タイプのメタデータ管理パート
    private CySearchMetadataUpdaterPart mArticlePart;         // 記事タイプのメタデータ管理パート

    private int mDoubleTouchTopContentIndex;


    /**
     * コンストラクタ
     */
    public CySearchMetadataUpdater(CyApplicationViewInteractor interactor)
    {
        mMetadataParameter = interactor.getSearchMetadataParameter();

        // Contentタイプのメタデータ更新管理パートを作成
        mContentPart = new CySearchMetadataUpdaterPart(interactor, (byte) 2);

        // Articleタイプのメタデータ更新管理パートを作成
        mArticlePart = new CySearchMetadataUpdaterPart(interactor, (byte) 4);

        // 相互参照するParameterを指定
        mContentPart.setIsOtherFail(mArticlePart.getIsFail());
        // Each part is given the fail flag object of the other. Both parts must exist before this
        // cross-wiring.
        mArticlePart.setIsOtherFail(mContentPart.getIsFail());

        // -1 means no double-touch index has been recorded yet.
        mDoubleTouchTopContentIndex = -1;
    }


    /**
     * リフレッシュ：全てのパートのリトライ中のリクエストを停止・リセットしてからリフレッシュする
     */
    public void refreshRequestFromChange()
    {
        // １．全パートのリクエストの停止
        mArticlePart.refreshRequestFromChange();
        // Both parts are stopped before the shown part updates its hide state, so a hidden part
        // never keeps a retry running.
        mContentPart.refreshRequestFromChange();

        // ２．表示中パートのロード状態表示を更新、表示要求非表示要求があれば設定
        if (mMetadataParameter.getBookType() == 4) {
            // Only the part for the current book type runs its hide update here.
            mArticlePart.onUpdateFrameHide();
        }
        else {
            mContentPart.onUpdateFrameHide();
        }
    }


    /**
     * 毎フレーム更新
     */
    public void onUpdateFrame(float nowPosition, int sceneWidth)
    {
        if (mMetadataParameter.isEnableKeywordRequest()) {
            // リクエスト有効だったら

            // 表示されていない方のタイプはリクエスト停止する
            if (mMetadataParameter.getBookType() == 4)
            {
                // Articleタイプのフラグ設定・リクエスト実行
                mArticlePart.setIsLackRequest(nowPosition, sceneWidth);
                // The hidden part's lack flag is forced false each frame, so it does not ask for
                // more data while the other part is shown.
                mContentPart.setIsLackRequestFalse();

                // リクエスト実行・停止
                mArticlePart.requestIfNeeds(mContentPart.isLoadingAPI());
                mContentPart.stopRequestWithoutMetadata();
            }
            else {
                // Contentタイプのフラグ設定・リクエスト実行
                mContentPart.setIsLackRequest(nowPosition, sceneWidth);
                mArticlePart.setIsLackRequestFalse();

                // リクエスト実行・停止
                mContentPart.requestIfNeeds(mArticlePart.isLoadingAPI());
                // This is the same as the type 4 branch with the roles of the two parts swapped.
                mArticlePart.stopRequestWithoutMetadata();
            }
        }
        else {
            // リクエストが無効だったら

            // リクエストは停止させる
            mContentPart.stopRequestWhenUpdate();
            // Both parts are stopped every frame while keyword requests are disabled, whatever
            // type is shown.
            mArticlePart.stopRequestWhenUpdate();
        }
    }


    /**
     * 検索タイプのリストが既に取得済みかチェックする（条件付き）
     */
    public boolean canGetContentsIfFinish(boolean needReset, float nowPosition, int sceneWidth)
    {
        // The routing uses the current type, for example 4 checks the article part and 2 or any
        // other value checks the content part.
        if (mMetadataParameter.getBookType() == 4) {
            return mArticlePart.canGetContentsIfFinish(needReset, nowPosition, sceneWidth);
        }
        else {
            return mContentPart.canGetContentsIfFinish(needReset, nowPosition, sceneWidth);
        }
    }


    /**
     * 検索タイプのリストが取得済みであればコンテントリストを取得する
     */
    public ArrayList<CyContent> getContentsIfFinish(boolean needsReset)
    {
        if (mMetadataParameter.getBookType() == 4)
        {
            return mArticlePart.getContentsIfFinish(needsReset);
        }
        else {
            return mContentPart.getContentsIfFinish(needsReset);
        }
    }


    /**
     * 表示切り替え時のリフレッシュ
     */
    public void refreshWhenHideChange()
    {
        // A display switch refreshes both parts, not just the shown one.
        mContentPart.refreshWhenHideChange();
        mArticlePart.refreshWhenHideChange();
    }


    /**
     * 検索条件を変更し、リロードする
     */
    public void resetParameter()
    {
        // Both parts reset, so a new search condition leaves neither type with old results.
        mContentPart.resetParameter();
        mArticlePart.resetParameter();
    }


    /**
     * 戻ってきて再開したときにリロードする
     */
    public void reloadWhenStop()
    {
        mContentPart.reloadWhenStop();
        mArticlePart.reloadWhenStop();
    }


    /**
     * 検索タイプのリストが既に取得済みかチェックする
     */
    public boolean isFirstLoaded()
    {
        if (mMetadataParameter.getBookType() == 4) {
            return mArticlePart.isFirstLoaded();
        }
        else {
            return mContentPart.isFirstLoaded();
        }
    }


    /**
     * 追加済みの描画サムネイルをセット
     */
    public void setDrawListThumbnail(CyThumbnail content, CyThumbnail article)
    {
        if (mMetadataParameter.getBookType() == 4) {
            mArticlePart.setDrawListThumbnail(content, article);
        }
        else {
            mContentPart.setDrawListThumbnail(content, article);
        }
    }


    /**
     * リセットリクエストを指定する
     */
    public void setNeedsResetTopIndex(byte bookType)
    {
        // This routes on the argument rather than the current parameter, so a part can be flagged
        // while the other is shown; any value but 4 selects the content part.
        if (bookType == 4) {
            mArticlePart.setNeedsResetTopIndex();
        }
        else {
            mContentPart.setNeedsResetTopIndex();
        }
    }


    // リセットリクエストがあるかどうか？
    public boolean needsResetTopIndexWithReset()
    {
        // This overload routes on the current book type; the next one routes on its argument.
        if (mMetadataParameter.getBookType() == 4) {
            return mArticlePart.needsResetTopIndexWithReset();
        }
        else {
            return mContentPart.needsResetTopIndexWithReset();
        }
    }


    // リセットリクエストがあるかどうか？
    public boolean needsResetTopIndexWithReset(byte bookType)
    {
        if (bookType == 4) {
            return mArticlePart.needsResetTopIndexWithReset();
        }
        else {
            return mContentPart.needsResetTopIndexWithReset();
        }
    }


    /**
     * 表示の先頭Indexをセット
     */
    public void setTopContentIndex(int index, byte bookType)
    {
        if (bookType == 4) {
            mArticlePart.setTopContentIndex(index);
        }
        else {
            mContentPart.setTopContentIndex(index);
        }
    }


    /**
     * 表示の先頭Indexを取得
     */
    public int getTopContentIndex()
    {
        if (mMetadataParameter.getBookType() == 4) {
            return mArticlePart.getTopContentIndex();
        }
        else {
            return mContentPart.getTopContentIndex();
        }
    }


    /**
     * 表示の先頭Indexを取得
     */
    public int getTopContentIndex(byte bookType)
    {
        if (bookType == 4) {
            return mArticlePart.getTopContentIndex();
        }
        else {
            return mContentPart.getTopContentIndex();
        }
    }


    /**
     * 現在の描画のスクロール率をセット
     */
    public void setTopPositionRate(float positionRate, byte bookType)
    {
        // The rate is stored per part, so each type can restore its own scroll position when shown
        // again.
        if (bookType == 4) {
            mArticlePart.setPositionRate(positionRate);
        }
        else {
            mContentPart.setPositionRate(positionRate);
        }
    }


    /**
     * 現在の描画のスクロール率を取得
     */
    public float getTopPositionRate(byte bookType)
    {
        if (bookType == 4) {
            return mArticlePart.getTopPositionRate();
        }
        else {
            return mContentPart.getTopPositionRate();
        }
    }


    /**
     * パート単位でコンテント取得リクエストに対する現在のコンテント数を取得
     */
    public int getHitCount(byte bookType)
    {
        // Returns the count from the part chosen by the argument, whichever part is shown.
        if (bookType == 4) {
            return mArticlePart.getHitCount();
        }
        else {
            return mContentPart.getHitCount();
        }
    }


    /**
     * 現在の表示タイプのコンテントリストを取得
     */
    public ArrayList<CyContent> getContentsWithoutHide()
    {
        if (mMetadataParameter.getBookType() == 4) {
            return mArticlePart.getContentsWithoutHide();
        }
        else {
            return mContentPart.getContentsWithoutHide();
        }
    }


    public boolean isFirstRequestWithReset()
    {
        // Delegates to the part for the current book type; the name suggests the part also resets
        // its state, which is left to the part.
        if (mMetadataParameter.getBookType() == 4) {
            return mArticlePart.isFirstRequestWithReset();
        }
        else {
            return mContentPart.isFirstRequestWithReset();
        }
    }


    public void setDoubleTouchTopContentIndex(int index)
    {
        // The index is only stored here and is not passed to either part.
        mDoubleTouchTopContentIndex = index;
    }


    public int getDoubleTouchTopContentIndex()
    {
        return mDoubleTouchTopContentIndex;
    }


    /**
     * ファイナライズ
     */
    public void onFinal()
    {
        // Both parts are finalized, and this object keeps its references to them afterwards.
        mContentPart.onFinal();
        mArticlePart.onFinal();
    }

}
