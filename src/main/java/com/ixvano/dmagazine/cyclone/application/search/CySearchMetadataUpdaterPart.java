/*
 * Keeps a bounded slice of loaded search results for drawing. Fetching goes to a loader and
 * hidden-content refreshes go to a hide request, while the class tracks the drawn range and a top
 * item to restore, stored per book type in a shared parameter object. A caller sets the drawn
 * range through setDrawListThumbnail and flags prefetching with setIsLackRequest. It then calls
 * canGetContentsIfFinish and, when that is true, getContentsIfFinish to rebuild the slice. A top
 * content index of -1 means the next rebuild starts from index 0.
 */
package com.ixvano.dmagazine.cyclone.application.search;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.CyBoolean;
import com.ixvano.dmagazine.cyclone.application.scene.CyExtendRequestContentHide;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchMetadataParameter;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;

import java.util.ArrayList;

/**
 * 検索結果をロードして保存するモジュール
 */
public class CySearchMetadataUpdaterPart {
    private final byte mBookType;

    /**
     * Null once the constructor finishes, because setDrawListThumbnail(null, null) clears it;
     * getContentsIfFinish fills it, and every reader checks for null first.
     */
    private ArrayList<CyContent> mResultContentsGet;               // Draw可能コンテンツ
    /**
     * Zero-based positions within the drawn range; both are -1 when no range is set, which turns
     * off both near-edge checks.
     */
    private int mDrawListStartIndex;
    private int mDrawListEndIndex;
    /**
     * Set by setNeedsResetTopIndex and cleared on the first call to needsResetTopIndexWithReset.
     */
    private boolean mNeedsResetTopIndex;
    /**
     * Compared against getIndexIfNeeds values, not list positions; -1 asks for a restart at index
     * 0.
     */
    private int mTopContentIndex;
    private float mTopPositionRate;

    private CySearchMetadataParameter mMetadataParameter;
    private CySearchMetadataLoader mLoader;
    private CyExtendRequestContentHide mHideRequest;

    private boolean mIsFirstRequest;    // 初回の時
    /**
     * Set by refreshRequestFromChange; the next getContentsIfFinish consumes it and restarts from
     * index 0.
     */
    private boolean mIsResetKeyword;    // キーワード変更時


    /**
     * コンストラクタ
     *
     * @param activity Activity
     * @param type     取得対象booktype
     */
    public CySearchMetadataUpdaterPart(CyApplicationViewInteractor activity, byte type) {
        mMetadataParameter = activity.getSearchMetadataParameter();
        mBookType = type;

        mResultContentsGet = new ArrayList<>();
        mDrawListStartIndex = 0;
        mDrawListEndIndex = 0;
        // Overrides the zeros above: both indices become -1 and the result list becomes null.
        setDrawListThumbnail(null, null);

        mNeedsResetTopIndex = false;
        // The saved top position for this book type is restored, and the loader is built with the
        // same index.
        mTopContentIndex = mMetadataParameter.getTopContentIndex(mBookType);
        mTopPositionRate = mMetadataParameter.getTopPositionRate(mBookType);

        mLoader = new CySearchMetadataLoader(activity, mTopContentIndex, mBookType);
        mHideRequest = new CyExtendRequestContentHide(activity);

        mIsFirstRequest = true;
        mIsResetKeyword = false;
    }

    /**
     * 他の通信に失敗したことを示すフラグをセット
     *
     * @param booleanFail BooleanContainer
     */
    void setIsOtherFail(CyBoolean booleanFail) {
        mLoader.setIsOtherFail(booleanFail);
    }

    CyBoolean getIsFail() {
        return mLoader.getIsFail();
    }

    /**
     * リクエスト状況をリフレッシュ
     */
    void refreshRequestFromChange() {
        // Acts only when the shared parameter reports a reset for this book type; setShouldSet at
        // the end makes the next canGetContentsIfFinish return true.
        if (mMetadataParameter.needsRequestWithReset(mBookType)) {
            mLoader.resetAllRequest();
            setNeedsResetTopIndex();

            // 隠しコンテンツもリセット
            mHideRequest.resetRequest(null);
            mIsResetKeyword = true;
            mMetadataParameter.setShouldSet(mBookType);
        }
    }

    /**
     * 不足リクエストが必要か否かをセット
     *
     * @param velocity   速度
     * @param drawCenter 表示下部
     */
    void setIsLackRequest(float velocity, int drawCenter) {
        mLoader.setIsLackUnderRequest(isNearUnder(velocity, drawCenter));
        mLoader.setIsLackOverRequest(isNearOver(velocity));
    }

    /**
     * 不足リクエストをfalseにする
     */
    void setIsLackRequestFalse() {
        mLoader.setIsLackUnderRequest(false);
        mLoader.setIsLackOverRequest(false);
    }

    /**
     * 大きさの変わってしまうHiddenコンテンツの有無リフレッシュ
     */
    void onUpdateFrameHide() {
        mHideRequest.onUpdateFrame();
    }

    /**
     * リクエストが必要なときに呼び出す
     *
     * @param visible 描画上必要な状態か否か
     */
    void requestIfNeeds(boolean visible) {
        mLoader.requestIfNeeds(visible);
    }

    /**
     * 非表示コンテンツリクエストの停止
     */
    void stopRequestWithoutMetadata() {
        mHideRequest.stopRequest();
    }

    /**
     * 描画範囲の下端が末尾に近いか否か
     *
     * @param velocity 速度
     * @param under    表示下部
     * @return true: 下端が近い
     */
    private boolean isNearUnder(float velocity, int under) {
        if (mDrawListEndIndex < 0) {
            return false;
        }

        // The threshold is wider when velocity is positive. Example: under 100 and end index 60
        // give 40, which is true at velocity 1 (40 <= 45) but false at velocity 0 (40 > 30).
        return (under - mDrawListEndIndex) <= (velocity > 0 ? 45 : 30);
    }

    /**
     * 描画範囲の上端が先頭に近いか否か
     *
     * @param velocity 速度
     * @return true: 上端が近い
     */
    private boolean isNearOver(float velocity) {

        // Both indices are set to -1 together, so checking the end index alone detects an unset
        // range.
        if (mDrawListEndIndex < 0) {
            return false;
        }

        // Example: start 20 is near in either direction; start 40 counts only while velocity is
        // negative.
        return mDrawListStartIndex <= (velocity < 0 ? 45 : 30);
    }

    /**
     * 取得できるコンテンツがある場合のみtrueを返す
     *
     * @param isVisible     画面が表示されstateがNormalサブ状態の時のみtrue
     * @param drawEndIndex  表示下部
     * @param velocityX     速度
     * @return true: コンテンツがある
     */
    public boolean canGetContentsIfFinish(boolean isVisible, float velocityX, int drawEndIndex) {

        if (!mLoader.isFirstLoaded()) {
            // 初回ロードがまだのとき
            return false;
        }

        // Read here without resetting; getContentsIfFinish reads it with shouldSetWithReset.
        final boolean shouldSet = mMetadataParameter.shouldSet();
        boolean shouldRefresh;

        if (shouldSet || isVisible == true) {
            shouldRefresh = true;
        } else {
            shouldRefresh = false;
        }

        // isNeer
        if (this.isNearUnder(velocityX, drawEndIndex) == true) {
            int startIndex;

            // 開始位置検出
            if ((mResultContentsGet != null) && (mResultContentsGet.size() > 0)) {
                // The last cached item's content index, or -1 for an empty cache, is passed so the
                // loader can report whether anything past it has loaded. If so, shouldSet is
                // raised to force a rebuild.
                startIndex = mResultContentsGet.get(mResultContentsGet.size() - 1).getIndexIfNeeds();
            } else {
                startIndex = -1;
            }

            if (mLoader.isUnderDirBeyondIndexLoaded(startIndex) == true) {
                mMetadataParameter.setShouldSet(mBookType);
            }
        }

        // isNeer
        if (shouldRefresh == false) {
            if (this.isNearOver(velocityX) == true) {
                int endIndex;

                if ((mResultContentsGet != null) && (mResultContentsGet.size() > 0)) {
                    endIndex = mResultContentsGet.get(0).getIndexIfNeeds();
                } else {
                    endIndex = -1;
                }

                if (mLoader.isOverDirBeyondIndexLoaded(endIndex) == true) {
                    mMetadataParameter.setShouldSet(mBookType);
                }
            }
        }

        // True when the hide request needs a refresh, a refresh is forced, or one of the edge
        // checks above raised shouldSet.
        if ((mHideRequest.needsRefreshWithReset() == false) &&
                (shouldRefresh == false) &&
                (mMetadataParameter.shouldSet() == false)) {
            return false;
        }

        return true;
    }

    /**
     * 取得できるコンテンツを取得
     *
     * @param isVisible 取得が必要な時に再度取得する
     * @return nullの時は取得できなかった
     */
    public ArrayList<CyContent> getContentsIfFinish(boolean isVisible) {

        final boolean shouldSet = mMetadataParameter.shouldSetWithReset();
        boolean shouldRefresh;

        if (shouldSet || isVisible == true) {
            shouldRefresh = true;
        } else {
            shouldRefresh = false;
        }

        mLoader.setAllContents();
        mMetadataParameter.shouldSetWithReset();

        // ここで隠しコンテンツの再取得も行う
        if (mHideRequest.isAnyRefreshIfNeeds() == true) {
            mLoader.refreshContentsWithoutHide();
        }
        ArrayList<CyContent> contentsAllHidden = mLoader.getContentsWithoutHide();

        int allSize = contentsAllHidden.size();
        // With nothing loaded, null means "wait, the loader can still request"; an empty stored
        // list means there are no results.
        if (allSize <= 0) {
            if (mLoader.canRequest() == true) {
                return null;
            } else {
                mResultContentsGet = new ArrayList<>();
                return mResultContentsGet;
            }
        }

        ArrayList<CyContent> contentsForDraw = new ArrayList<>();

        if ((mTopContentIndex < 0) || (mIsResetKeyword == true)) {
            mTopContentIndex = 0;
            mTopPositionRate = 1;
            mIsResetKeyword = false;
        }

        // キャッシュ生成
        int top = -1;
        // Full rebuild around the first item whose index is at least mTopContentIndex, or the last
        // item if none is. It takes up to 380 items before that item and 400 from it. Example:
        // 1000 items and top 500 give items 120 to 899; top 100 gives items 0 to 499.
        if ((shouldRefresh == true) || (mResultContentsGet == null) || (mResultContentsGet.size() <= 0)) {
            top = -1;

            for (int i = 0; i < allSize; i++) {
                if (contentsAllHidden.get(i).getIndexIfNeeds() >= mTopContentIndex) {
                    top = i;
                    break;
                }
            }

            if (top < 0) {
                top = allSize - 1;
            }

            // 先に上
            int start;
            if ((top - 380) >= 0) {
                start = top - 380;
            } else {
                start = 0;
            }
            for (int i = start; i < top; i++) {
                contentsForDraw.add(contentsAllHidden.get(i));
            }

            // DrawListを大きめに
            int end = top + 400;
            if (end > allSize) {
                end = allSize;
            }
            for (int i = top; i < end; i++) {
                contentsForDraw.add(contentsAllHidden.get(i));
            }
        }
        // Runs exactly when the branch above did not. It re-anchors on the first cached item's
        // content index and takes up to 780 items from there, so the new slice has no items above
        // the old one.
        if ((shouldRefresh == false) && (mResultContentsGet != null) && (mResultContentsGet.size() > 0)) {

            // リストのリフレッシュではキャッシュを使い回す
            int loaderTopIndex = mResultContentsGet.get(0).getIndexIfNeeds();

            top = -1;

            for (int i = 0; i < allSize; i++) {
                if (contentsAllHidden.get(i).getIndexIfNeeds() >= loaderTopIndex) {
                    top = i;
                    break;
                }
            }

            if (top < 0) {
                top = allSize - 1;
            }

            // DrawListを大きめに
            int end = top + 780;
            if (end > allSize) {
                end = allSize;
            }
            for (int i = top; i < end; i++) {
                contentsForDraw.add(contentsAllHidden.get(i));
            }
        }
        // The drawn-range indices are not changed here; the caller resets them through
        // setDrawListThumbnail.
        mResultContentsGet = contentsForDraw;
        return mResultContentsGet;
    }

    /**
     * リクエストを止める
     */
    public void stopRequestWhenUpdate() {
        // Prefetch flags are cleared before both requests stop, and the top index is then marked
        // for reset.
        this.setIsLackRequestFalse();
        mLoader.stopRequest();
        mHideRequest.stopRequest();

        // TopIndexはリセットしておく
        setNeedsResetTopIndex();
    }

    /**
     * 停止時に反映されていないものを再ロード
     */
    public void reloadWhenStop() {
        mLoader.reloadWhenStop();
    }

    /**
     * リクエストを止めてパラメータをリセット
     */
    public void resetParameter() {
        mLoader.stopRequest();
        mHideRequest.resetRequest(null);

        setNeedsResetTopIndex();
    }

    /**
     * 初回ロード済みか否かを返す
     *
     * @return true: 取得済み
     */
    public boolean isFirstLoaded() {
        return mLoader.isFirstLoaded();
    }

    /**
     * 非表示設定の変更時にリフレッシュする
     */
    public void refreshWhenHideChange() {
        mLoader.refreshWhenHideChange();
        // 非表示判定用のページ状態一覧で隠しコンテンツのリクエストをリセット
        mHideRequest.resetRequest(mLoader.getPageStatusListForHideWithReset());
    }

    /**
     * 敢えて次回Requestにリセットさせるのに使う
     */
    public void setNeedsResetTopIndex() {
        mNeedsResetTopIndex = true;
        // -1 makes the next getContentsIfFinish start from content index 0.
        mTopContentIndex = -1;
        mTopPositionRate = 1;
    }

    /**
     * @return NeedsResetTopIndex True.Topリセットを消化する
     */
    public boolean needsResetTopIndexWithReset() {
        if (mNeedsResetTopIndex == true) {
            mNeedsResetTopIndex = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param index mTopContentIndexに保存する値を設定
     */
    public void setTopContentIndex(int index) {
        mTopContentIndex = index;
    }

    /**
     * @return mTopContentIndex　取得
     */
    public int getTopContentIndex() {
        return mTopContentIndex;
    }

    /**
     * @param per mTopPositionRateに保存する値を設定
     */
    public void setPositionRate(float per) {
        mTopPositionRate = per;
    }

    /**
     * @return mTopPositionRate　取得
     */
    public float getTopPositionRate() {
        return mTopPositionRate;
    }

    /**
     * @return mLoader HITコンテンツ数
     */
    public int getHitCount() {
        return mLoader.getHitCount();
    }

    /**
     * コンテンツを取得
     *
     * @return mLoader WithoutHideコンテンツ
     */
    ArrayList<CyContent> getContentsWithoutHide() {
        return mLoader.getContentsWithoutHide();
    }

    /**
     * @return mLoaderがAPI呼び出し中か否かを返す
     */
    public boolean isLoadingAPI() {
        // Reports not loading whenever the parameter asks for a new request, whatever the loader's
        // state.
        if (mMetadataParameter.needsRequest(mBookType) == true) {
            return false;
        }
        return mLoader.isLoadingAPI();
    }

    /**
     *
     * @return mLoaderか隠しコンテンツがAPI呼び出し中か否か
     */
    public boolean isAnyLoading() {
        if (mMetadataParameter.needsRequest(mBookType) == true) {
            return false;
        }

        if (mLoader.isLoadingAPI() || mHideRequest.isRequesting()) {
            return true;
        }

        return false;
    }

    /**
     * @return true : 初回リクエストの消化即返す
     */
    public boolean isFirstRequestWithReset() {
        // Returns true only on the first call.
        if (mIsFirstRequest == true) {
            mIsFirstRequest = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 描画範囲のサムネイルをセット
     *
     * @param startIndex 開始
     * @param endIndex   終了
     */
    public void setDrawListThumbnail(CyThumbnail startIndex, CyThumbnail endIndex) {
        if (startIndex == null) {
            mDrawListStartIndex = -1;
            mDrawListEndIndex = -1;
            // A null cache makes the next getContentsIfFinish do a full rebuild.
            mResultContentsGet = null;
        } else {
            // Thumbnail indices are shifted down by one; for example, thumbnails 1 and 20 give the
            // range 0 to 19.
            mDrawListStartIndex = startIndex.getIndex() - 1;
            mDrawListEndIndex = endIndex.getIndex() - 1;
        }
    }

    public void onFinal() {
        // Requests stop before the loader is released; afterwards mLoader and mMetadataParameter
        // are null, so the methods that use them must not be called.
        this.resetParameter();

        if (mLoader != null) {
            mLoader.onFinal();
            mLoader = null;
        }
        mMetadataParameter = null;
    }
}
