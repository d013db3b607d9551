/*
 * Tracks which thumbnail a touch is on and which touch view type it hit. On touch down, each
 * thumbnail is passed in list order to the calculator, and the first type other than
 * CY_TOUCHVIEWTYPE_NON is stored with that thumbnail's index. Later events re-run the calculator
 * on just that thumbnail with the stored type and accept the result only if it matches. A separate
 * wait window, started with a duration in nanoseconds, keeps isInWaitingTimeForStartView true.
 * Once the window has run out, each onUpdateFrameAlways call given a context asks it for another
 * frame.
 */
package com.ixvano.dmagazine.cyclone.application.ui;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;

import java.util.List;

/**
 * サムネイルのタッチ状態を保持するためのクラス
 */
public class CyThumbnailTouchingStatus<Thumbnail extends CyThumbnail, Status extends CySceneStatus> {

    /** タッチしたサムネイル番号 */
    private int mThumbnailNumber;
    /** タッチしたサムネイルのビュータイプ */
    private int mTouchViewType;
    /** サムネイルがタッチされている判定になるまで待機するか */
    private boolean mIsWaitingStartView;

    // タッチビュータイプ判断用インターフェース
    private final CyTouchViewTypeCalculator mTouchViewTypeCalculator;
    /**
     * When true, reset returns early while the view type is CY_TOUCHVIEWTYPE_NON, leaving the
     * thumbnail number and the wait flag as they are.
     */
    private final boolean mIsResetWithCondition;

    /**
     * Both are in System.nanoTime units and are set together by startWaitToStartView.
     */
    private long mNanoSecondOfWaitingTerm;
    private long mStartNanoSecondsOfWaitingStartView;

    /**
     * コンストラクタ
     * @param touchViewTypeCalculator タッチするビュータイプを計算するインターフェース
     */
    public CyThumbnailTouchingStatus(boolean isResetWithCondition, CyTouchViewTypeCalculator touchViewTypeCalculator) {
        this.mTouchViewTypeCalculator = touchViewTypeCalculator;
        this.mIsResetWithCondition = isResetWithCondition;
        // -1 means no thumbnail; isTouching needs a number above 0.
        mThumbnailNumber = -1;
        mTouchViewType = CySceneConfig.CY_TOUCHVIEWTYPE_NON;
        mIsWaitingStartView = false;
    }

    /**
     * 初期化処理
     */
    public void reset() {
        if (mIsResetWithCondition) {
            // ビュータイプ未設定のときは解除しない
            if (mTouchViewType == CySceneConfig.CY_TOUCHVIEWTYPE_NON) {
                return;
            }
        }
        mThumbnailNumber = -1;
        mTouchViewType = CySceneConfig.CY_TOUCHVIEWTYPE_NON;
        mIsWaitingStartView = false;
    }

    /**
     * フレーム更新
     * @param context コンテキスト
     */
    public void onUpdateFrameAlways(CyNodeContext context) {
        if (!mIsWaitingStartView) {
            return;
        }

        // 待機時間を過ぎていればフレーム更新を要求する
        if (!isInWaitingTimeForStartView()) {
            if (context != null) {
                context.setNeedsUpdateFrame();
            }
        }
    }

    /**
     * タッチ中のサムネイルを取得
     * @param thumbnails サムネイルリスト
     * @return タッチ中のサムネイル
     */
    public Thumbnail getTouchingThumbnail(List<Thumbnail> thumbnails) {
        if (CyCollections.isNullOrEmpty(thumbnails)) {
            return null;
        }
        // Thumbnail numbers are one-based: number 1 is list position 0. The stored -1 gives index
        // -2, so null is returned.
        int thumbnailIndex = mThumbnailNumber - 1;
        if (0 <= thumbnailIndex && thumbnailIndex < thumbnails.size()) {
            return thumbnails.get(thumbnailIndex);
        }
        return null;
    }

    /**
     * タッチ中のサムネイルのタッチビュータイプを取得
     * @return タッチ中のサムネイルのタッチビュータイプ
     */
    public int getTouchViewType() {
        return mTouchViewType;
    }

    public boolean isTouchingThumbnail(int thumbnailNumber) {
        return mThumbnailNumber == thumbnailNumber;
    }

    public boolean isTouching() {
        // Zero also counts as not touching, in line with the one-based lookup above.
        return mThumbnailNumber > 0;
    }

    /**
     * 指定したサムネイルをタッチし始めるか判定する
     * @param touched タッチイベントオブジェクト
     * @param touchBeganX タッチ始点X
     * @param touchBeganY タッチ始点Y
     * @param thumbnails サムネイルリスト
     * @param lineStatus シーン状態オブジェクト
     * @param lineScale 希望するスケール
     * @param needsDoubleHeight 二重線か判定
     * @return タッチしたビュータイプ。取得できない場合0
     */
    public int calculateTouchViewTypeOnTouchDown(
            CyTouch touched,
            float touchBeganX,
            float touchBeganY,
            List<Thumbnail> thumbnails,
            CyThumbnailLineStatus lineStatus,
            float lineScale,
            boolean needsDoubleHeight,
            float clipHeight) {
        if (mTouchViewTypeCalculator == null) {
            return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
        }
        if (CyCollections.isNullOrEmpty(thumbnails)) {
            return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
        }

        int type;
        // The calculator is initialised once per call with the start point, line status, scale and
        // double-height flag, before any calculate call.
        mTouchViewTypeCalculator.initialize(touched, touchBeganX, touchBeganY, lineStatus, lineScale, needsDoubleHeight);
        for (Thumbnail thm : thumbnails) {
            // The first thumbnail in list order with a match wins; later ones are not checked.
            type = mTouchViewTypeCalculator.calculate(touchBeganX, touchBeganY, lineStatus, thm, clipHeight, CySceneConfig.CY_TOUCHVIEWTYPE_NON);

            if (type != CySceneConfig.CY_TOUCHVIEWTYPE_NON) {
                // Stores the thumbnail's own index, not its position in the list.
                setState(type, thm.getIndex());
                return type;
            }
        }
        // With no match, the stored state is left as it was.
        return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
    }

    /**
     * タッチ中のサムネイルのビュータイプを取得する
     * @param thumbnails サムネイルリスト
     * @return タッチ中のサムネイルのビュータイプ。一致しない場合0
     */
    public int calculateTouchViewTypeOfTouchingThumbnail(
            CyTouch touched,
            float touchBeganX,
            float touchBeganY,
            List<Thumbnail> thumbnails,
            CyThumbnailLineStatus lineStatus,
            float lineScale,
            boolean needsDoubleHeight,
            float clipHeight) {

        if (mTouchViewTypeCalculator == null) {
            return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
        }

        // タッチ中のサムネイル
        Thumbnail thumbnail = getTouchingThumbnail(thumbnails);
        if (thumbnail == null) {
            return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
        }

        // タッチ中のビュータイプを再計算する
        mTouchViewTypeCalculator.initialize(touched, touchBeganX, touchBeganY, lineStatus, lineScale, needsDoubleHeight);
        // Only the touching thumbnail is tested, with the stored type passed as the previous type.
        int touchViewType = mTouchViewTypeCalculator.calculate(
                touchBeganX, touchBeganY, lineStatus, thumbnail, clipHeight, mTouchViewType);
        // For example, if the stored type is A, a result of A returns A and any other result
        // returns CY_TOUCHVIEWTYPE_NON. The stored state does not change either way.
        if (touchViewType == mTouchViewType) {
            return mTouchViewType;
        }

        return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
    }

    public void setState(int touchViewType, int thumbnailNumber) {
        // Any number is accepted; getTouchingThumbnail returns null for numbers outside the list.
        mThumbnailNumber = thumbnailNumber;
        setTouchViewType(touchViewType);
    }

    public void setTouchViewType(int touchViewType) {
        mTouchViewType = touchViewType;
    }

    public boolean isWaitingStartView() {
        return mIsWaitingStartView;
    }

    /**
     * 指定した時間だけタッチできない時間内か
     *
     * @return 待機時間内の場合true
     */
    public boolean isInWaitingTimeForStartView() {
        if (!mIsWaitingStartView) {
            return false;
        }
        // The end is inclusive: with a term of 500,000,000 ns, exactly that much elapsed still
        // counts as waiting, and one nanosecond more does not.
        return mNanoSecondOfWaitingTerm >= (System.nanoTime() - mStartNanoSecondsOfWaitingStartView);
    }

    /**
     * 指定した時間だけタッチ不可とし、その状態にする
     *
     * @param nanoSecondOfWaitingTerm 指定した時間
     */
    public void startWaitToStartView(long nanoSecondOfWaitingTerm) {
        mIsWaitingStartView = true;
        mNanoSecondOfWaitingTerm = nanoSecondOfWaitingTerm;
        // A new call overwrites both the term and the start, so the window runs from the latest
        // call.
        mStartNanoSecondsOfWaitingStartView = System.nanoTime();
    }
}
