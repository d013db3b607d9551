package com.ixvano.dmagazine.cyclone.application.activetutorial;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvano.dmagazine.cyclone.UI.Footer.CyFooterView;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumRowCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListColumnNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListTabCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyMyBookListCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.MyBook.CyMyBookRowCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySingleSubHeaderView;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Parts.CyMyBookSceneTypeButton;

import jp.ixrivo.app.common.analytics.AnalyticsScreenName;

/**
 * チュートリアルの処理仕様を表します。<br/>
 * <p>
 * このクラスは以下の内容を保持します。
 * <ul>
 * <li>表示要素を定義します。</li>
 * <li>目的のビューとその処理対象範囲を識別<sup>※</sup>する処理を保持します。<br/>
 * この処理はビューごとの処理インターフェースとしてビューから提供されます。<br/>
 * ひとつのタスクにたいし、ビューの種類ごとにひとつの識別処理を設定可能です。</li>
 * </ul>
 * <sup>※目的のビューとその処理対象範囲を識別する処理は、ビューごとに異なるものとします。<br/>
 * 同じビューを複数に対し生成することは想定せず、また対応もしません。</sup>
 */
public class CyActiveTutorialTask {

    /**
     * Display text and tracking data are fixed at construction; only the process fields below
     * change afterwards.
     */
    private final String mTitle;
    private final String mExplainText;
    private final boolean mIsExplainTextFromResource;
    /**
     * Both ids are 0 when explain text is given directly, and they are only read when
     * mIsExplainTextFromResource is true.
     */
    private final int mResourceId;
    private final int mResourceIdR;
    private final AnalyticsScreenName mScreenName;

    /**
     * Each view type has at most one hit-test process. Each stays null until its setter is called,
     * and a null process makes the matching processOn return false.
     */
    private CyActiveTutorialProcessOfCyDrumCanvas mProcessOfCyDrumCanvas;
    private CyActiveTutorialProcessOfCyDrumRowCanvas mProcessOfCyDrumRowCanvas;
    private CyActiveTutorialProcessOfCyMyBookRowCanvas mProcessOfCyMyBookRowCanvas;
    private CyActiveTutorialProcessOfCyFooterView mProcessOfCyFooterView;
    private CyActiveTutorialProcessOfCyListColumnNode mProcessOfCyListColumnNode;
    private CyActiveTutorialProcessOfCyListTabCanvas mProcessOfCyListTabCanvas;
    private CyActiveTutorialProcessOfCySingleSubHeaderView mProcessOfCySingleSubHeaderView;
    private CyActiveTutorialProcessOfCyMyBookSceneTypeButton mProcessOfCyMyBookSceneTypeButton;
    private CyActiveTutorialProcessOfCyMyBookListCanvas mProcessOfCyMyBookListCanvas;

    /**
     * コンストラクタ
     *
     * @param title チュートリアルのタイトルテキスト
     * @param explainText チュートリアルの説明（のテンプレート）テキスト
     * @param screenName トラッキング用画面名
     */
    public CyActiveTutorialTask(@NonNull String title, @NonNull String explainText, @Nullable AnalyticsScreenName screenName) {
        // With direct text, the resource ids are set to 0 and never read, because the resource
        // flag is false.
        this(title, explainText, false, 0, 0, screenName);
    }

    /**
     * コンストラクタ
     *
     * @param title チュートリアルのタイトルテキスト
     * @param resourceId 説明テンプレートを取得するためのリソースID
     * @param resourceIdR 説明テンプレートを取得するためのリソースID（R）
     * @param screenName トラッキング用画面名
     */
    public CyActiveTutorialTask(@NonNull String title, int resourceId, int resourceIdR, @Nullable AnalyticsScreenName screenName) {
        // With resource text, the empty explain text is never returned, because the flag makes
        // getExplainText ask the context instead.
        this(title, "", true, resourceId, resourceIdR, screenName);
    }

    /**
     * コンストラクタ
     *
     * @param title チュートリアルのタイトルテキスト
     * @param explainText チュートリアルの説明（のテンプレート）テキスト
     * @param isExplainTextFromResource explainText がリソースからの取得なら true
     * @param resourceId 説明テンプレートを取得するためのリソースID
     * @param resourceIdR 説明テンプレートを取得するためのリソースID（R）
     * @param screenName トラッキング用画面名
     */
    private CyActiveTutorialTask(@NonNull String title, @NonNull String explainText, boolean isExplainTextFromResource, int resourceId, int resourceIdR, @Nullable AnalyticsScreenName screenName) {
        // Only the title gets an empty-string fallback. explainText is stored as passed, and a
        // null screenName is kept as null.
        mTitle = title != null ? title : "";
        mExplainText = explainText;
        mIsExplainTextFromResource = isExplainTextFromResource;
        mResourceId = resourceId;
        mResourceIdR = resourceIdR;
        // A null screen name turns sendCurrentAnalytics into a no-op for this task.
        mScreenName = screenName;
    }

    /**
     * 表示中のダイアログ群へテキストを反映します。
     */
    public void updateDisplayedText(CyActiveTutorialContext context) {
        // The title is applied before the explain text. This method does not refresh the dialog
        // itself; the caller must do that.
        context.setDialogTitleText(mTitle);
        // Resource text is looked up again on every call rather than cached, so it follows
        // whatever the context returns at that moment.
        context.setDialogExplainText(getExplainText(context));
    }

    /**
     * 保持するスクリーン情報をトラッキングします。
     */
    public void sendCurrentAnalytics(CyActiveTutorialContext context) {
        // No fallback screen is tracked; the call is skipped entirely.
        if (mScreenName == null) {
            return;
        }
        context.sendScreenAnalytics(mScreenName);
    }

    private String getExplainText(CyActiveTutorialContext context) {
        // Both ids are handed over, and the context decides which one yields the text.
        return mIsExplainTextFromResource
                ? context.getStringFromResource(mResourceId, mResourceIdR)
                : mExplainText;
    }

    /** {@link com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumCanvas} 上のチュートリアル対象が指定座標上に存在するかの処理を保持するインターフェースです。 */
    public interface CyActiveTutorialProcessOfCyDrumCanvas {
        /**
         * 指定座標上にチュートリアル対象が存在するか判定します。
         *
         * @param context 判定に必要な情報を保持したコンテキストです。
         * @param canvas 判定対象のビューです。
         * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
         * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
         * @return 指定座標上にチュートリアル対象が存在すれば true
         */
        boolean onProcess(CyActiveTutorialContext context, CyDrumCanvas canvas, float positionX, float positionY);
    }

    /** {@link com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumRowCanvas} 上のチュートリアル対象が指定座標上に存在するかの処理を保持するインターフェースです。 */
    public interface CyActiveTutorialProcessOfCyDrumRowCanvas {
        /**
         * 指定座標上にチュートリアル対象が存在するか判定します。
         *
         * @param context 判定に必要な情報を保持したコンテキストです。
         * @param canvas 判定対象のビューです。
         * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
         * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
         * @return 指定座標上にチュートリアル対象が存在すれば true
         */
        boolean onProcess(CyActiveTutorialContext context, CyDrumRowCanvas canvas, float positionX, float positionY);
    }

    /**
     * {@link CyMyBookRowCanvas} 上のチュートリアル対象が指定座標上に存在するかの処理を保持するインターフェースです。
     */
    public interface CyActiveTutorialProcessOfCyMyBookRowCanvas {
        /**
         * 指定座標上にチュートリアル対象が存在するか判定します。
         *
         * @param context 判定に必要な情報を保持したコンテキストです。
         * @param canvas 判定対象のビューです。
         * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
         * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
         * @return 指定座標上にチュートリアル対象が存在すれば true
         */
        boolean onProcess(CyActiveTutorialContext context, CyMyBookRowCanvas canvas, float positionX, float positionY);
    }

    /** {@link com.ixvano.dmagazine.cyclone.UI.Footer.CyFooterView} 上のチュートリアル対象が指定座標上に存在するかの処理を保持するインターフェースです。 */
    public interface CyActiveTutorialProcessOfCyFooterView {
        /**
         * 指定座標上にチュートリアル対象が存在するか判定します。
         *
         * @param context 判定に必要な情報を保持したコンテキストです。
         * @param view 判定対象のビューです。
         * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
         * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
         * @return 指定座標上にチュートリアル対象が存在すれば true
         */
        boolean onProcess(CyActiveTutorialContext context, CyFooterView view, float positionX, float positionY);
    }

    /** {@link CyListColumnNode} 上のチュートリアル対象が指定座標上に存在するかの処理を保持するインターフェースです。 */
    public interface CyActiveTutorialProcessOfCyListColumnNode {
        /**
         * 指定座標上にチュートリアル対象が存在するか判定します。
         *
         * @param context 判定に必要な情報を保持したコンテキストです。
         * @param node 判定対象のビューです。
         * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
         * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
         * @return 指定座標上にチュートリアル対象が存在すれば true
         */
        boolean onProcess(CyActiveTutorialContext context, CyListColumnNode node, float positionX, float positionY);
    }

    /** {@link CyListTabCanvas} 上のチュートリアル対象が指定座標上に存在するかの処理を保持するインターフェースです。 */
    public interface CyActiveTutorialProcessOfCyListTabCanvas {
        /**
         * 指定座標上にチュートリアル対象が存在するか判定します。
         *
         * @param context 判定に必要な情報を保持したコンテキストです。
         * @param canvas 判定対象のビューです。
         * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
         * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
         * @return 指定座標上にチュートリアル対象が存在すれば true
         */
        boolean onProcess(CyActiveTutorialContext context, CyListTabCanvas canvas, float positionX, float positionY);
    }

    /** {@link CySingleSubHeaderView} 上のチュートリアル対象が指定座標上に存在するかの処理を保持するインターフェースです。 */
    public interface  CyActiveTutorialProcessOfCySingleSubHeaderView {
        /**
         * 指定座標上にチュートリアル対象が存在するか判定します。
         *
         * @param context 判定に必要な情報を保持したコンテキストです。
         * @param view 判定対象のビューです。
         * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
         * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
         * @return 指定座標上にチュートリアル対象が存在すれば true
         */
        boolean onProcess(CyActiveTutorialContext context, CySingleSubHeaderView view, float positionX, float positionY);
    }

    /** {@link CyMyBookSceneTypeButton} 上のチュートリアル対象が指定座標上に存在するかの処理を保持するインターフェースです。 */
    public interface  CyActiveTutorialProcessOfCyMyBookSceneTypeButton {
        /**
         * 指定座標上にチュートリアル対象が存在するか判定します。
         *
         * @param context 判定に必要な情報を保持したコンテキストです。
         * @param button 判定対象のビューです。
         * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
         * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
         * @return 指定座標上にチュートリアル対象が存在すれば true
         */
        boolean onProcess(CyActiveTutorialContext context, CyMyBookSceneTypeButton button, float positionX, float positionY);
    }

    /** {@link CyMyBookListCanvas} 上のチュートリアル対象が指定座標上に存在するかの処理を保持するインターフェースです。 */
    public interface  CyActiveTutorialProcessOfCyMyBookListCanvas {
        /**
         * 指定座標上にチュートリアル対象が存在するか判定します。
         *
         * @param context 判定に必要な情報を保持したコンテキストです。
         * @param canvas 判定対象のビューです。
         * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
         * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
         * @return 指定座標上にチュートリアル対象が存在すれば true
         */
        boolean onProcess(CyActiveTutorialContext context, CyMyBookListCanvas canvas, float positionX, float positionY);
    }

    /**
     * {@link CyDrumCanvas} 上のチュートリアル対象の範囲が存在するか判定する処理を設定します。
     *
     * @param processOfCyDrumCanvas {@link CyActiveTutorialTask} へ提供される処理
     */
    public void setProcessOfCyDrumCanvas(CyActiveTutorialProcessOfCyDrumCanvas processOfCyDrumCanvas) {
        // Replaces any earlier process for this view type. Passing null turns hit testing on
        // CyDrumCanvas off for this task.
        mProcessOfCyDrumCanvas = processOfCyDrumCanvas;
    }

    /**
     * {@link CyDrumRowCanvas} 上のチュートリアル対象の範囲が存在するか判定する処理を設定します。
     *
     * @param processOfCyDrumRowCanvas {@link CyActiveTutorialTask} へ提供される処理
     */
    public void setProcessOfCyDrumRowCanvas(CyActiveTutorialProcessOfCyDrumRowCanvas processOfCyDrumRowCanvas) {
        // Overwrites the previous CyDrumRowCanvas process; null disables it.
        mProcessOfCyDrumRowCanvas = processOfCyDrumRowCanvas;
    }

    /**
     * {@link CyMyBookRowCanvas} 上のチュートリアル対象の範囲が存在するか判定する処理を設定します。
     *
     * @param processOfCyMyBookRowCanvas {@link CyActiveTutorialTask} へ提供される処理
     */
    public void setProcessOfCyMyBookRowCanvas(CyActiveTutorialProcessOfCyMyBookRowCanvas processOfCyMyBookRowCanvas) {
        // Overwrites the previous CyMyBookRowCanvas process; null disables it.
        mProcessOfCyMyBookRowCanvas = processOfCyMyBookRowCanvas;
    }

    /**
     * {@link CyFooterView} 上のチュートリアル対象の範囲が存在するか判定する処理を設定します。
     *
     * @param processOfCyFooterView {@link CyActiveTutorialTask} へ提供される処理
     */
    public void setProcessOfCyFooterView(CyActiveTutorialProcessOfCyFooterView processOfCyFooterView) {
        // Overwrites the previous CyFooterView process; null disables it.
        mProcessOfCyFooterView = processOfCyFooterView;
    }

    /**
     * {@link CyListColumnNode} 上のチュートリアル対象の範囲が存在するか判定する処理を設定します。
     *
     * @param processOfCyListColumnNode {@link CyActiveTutorialTask} へ提供される処理
     */
    public void setProcessOfCyListColumnNode(CyActiveTutorialProcessOfCyListColumnNode processOfCyListColumnNode) {
        // Overwrites the previous CyListColumnNode process; null disables it.
        mProcessOfCyListColumnNode = processOfCyListColumnNode;
    }

    /**
     * {@link CyListTabCanvas} 上のチュートリアル対象の範囲が存在するか判定する処理を設定します。
     *
     * @param processOfCyListTabCanvas {@link CyActiveTutorialTask} へ提供される処理
     */
    public void setProcessOfCyListTabCanvas(
            CyActiveTutorialProcessOfCyListTabCanvas processOfCyListTabCanvas) {
        // Overwrites the previous CyListTabCanvas process; null disables it.
        mProcessOfCyListTabCanvas = processOfCyListTabCanvas;
    }

    /**
     * {@link CySingleSubHeaderView} 上のチュートリアル対象の範囲が存在するか判定する処理を設定します。
     *
     * @param processOfCySingleSubHeaderView {@link CyActiveTutorialTask} へ提供される処理
     */
    public void setProcessOfCySingleSubHeaderView(
            CyActiveTutorialProcessOfCySingleSubHeaderView processOfCySingleSubHeaderView) {
        // Overwrites the previous CySingleSubHeaderView process; null disables it.
        mProcessOfCySingleSubHeaderView = processOfCySingleSubHeaderView;
    }

    /**
     * {@link CyMyBookSceneTypeButton} 上のチュートリアル対象の範囲が存在するか判定する処理を設定します。
     *
     * @param processOfCyMyBookSceneTypeButton {@link CyActiveTutorialTask} へ提供される処理
     */
    public void setProcessOfCyMyBookSceneTypeButton(
            CyActiveTutorialProcessOfCyMyBookSceneTypeButton processOfCyMyBookSceneTypeButton) {
        // Overwrites the previous CyMyBookSceneTypeButton process; null disables it.
        mProcessOfCyMyBookSceneTypeButton = processOfCyMyBookSceneTypeButton;
    }

    /**
     * {@link CyMyBookListCanvas} 上のチュートリアル対象の範囲が存在するか判定する処理を設定します。
     *
     * @param processOfCyMyBookListCanvas {@link CyActiveTutorialTask} へ提供される処理
     */
    public void setProcessOfCyMyBookListCanvas(
            CyActiveTutorialProcessOfCyMyBookListCanvas processOfCyMyBookListCanvas) {
        // Overwrites the previous CyMyBookListCanvas process; null disables it.
        mProcessOfCyMyBookListCanvas = processOfCyMyBookListCanvas;
    }

    /**
     * 指定座標上にチュートリアル対象が存在するか判定します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param canvas 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。処理が未設定なら false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CyDrumCanvas canvas, float positionX, float positionY) {
        // An unset process means this task has no target on this view, so any touch there is
        // reported as a miss rather than an error.
        if (mProcessOfCyDrumCanvas == null) {
            return false;
        }
        // The result is whatever the process returns; this class adds no check of its own on the
        // coordinates.
        return mProcessOfCyDrumCanvas.onProcess(context, canvas, positionX, positionY);
    }

    /**
     * 指定座標上にチュートリアル対象が存在するか判定します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param canvas 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。処理が未設定なら false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CyDrumRowCanvas canvas, float positionX, float positionY) {
        // With no CyDrumRowCanvas process set, this reports no target.
        if (mProcessOfCyDrumRowCanvas == null) {
            return false;
        }
        return mProcessOfCyDrumRowCanvas.onProcess(context, canvas, positionX, positionY);
    }

    /**
     * 指定座標上にチュートリアル対象が存在するか判定します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param canvas 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。処理が未設定なら false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CyMyBookRowCanvas canvas, float positionX, float positionY) {
        // With no CyMyBookRowCanvas process set, this reports no target.
        if (mProcessOfCyMyBookRowCanvas == null) {
            return false;
        }
        return mProcessOfCyMyBookRowCanvas.onProcess(context, canvas, positionX, positionY);
    }

    /**
     * 指定座標上にチュートリアル対象が存在するか判定します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param view 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。処理が未設定なら false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CyFooterView view, float positionX, float positionY) {
        // With no CyFooterView process set, this reports no target.
        if (mProcessOfCyFooterView == null) {
            return false;
        }
        return mProcessOfCyFooterView.onProcess(context, view, positionX, positionY);
    }

    /**
     * 指定座標上にチュートリアル対象が存在するか判定します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param node 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。処理が未設定なら false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CyListColumnNode node, float positionX, float positionY) {
        // With no CyListColumnNode process set, this reports no target.
        if (mProcessOfCyListColumnNode == null) {
            return false;
        }
        return mProcessOfCyListColumnNode.onProcess(context, node, positionX, positionY);
    }

    /**
     * 指定座標上にチュートリアル対象が存在するか判定します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param canvas 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。処理が未設定なら false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CyListTabCanvas canvas, float positionX, float positionY) {
        // With no CyListTabCanvas process set, this reports no target.
        if (mProcessOfCyListTabCanvas == null) {
            return false;
        }
        return mProcessOfCyListTabCanvas.onProcess(context, canvas, positionX, positionY);
    }

    /**
     * 指定座標上にチュートリアル対象が存在するか判定します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param view 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。処理が未設定なら false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CySingleSubHeaderView view, float positionX, float positionY) {
        // With no CySingleSubHeaderView process set, this reports no target.
        if (mProcessOfCySingleSubHeaderView == null) {
            return false;
        }
        return mProcessOfCySingleSubHeaderView.onProcess(context, view, positionX, positionY);
    }

    /**
     * 指定座標上にチュートリアル対象が存在するか判定します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param button 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。処理が未設定なら false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CyMyBookSceneTypeButton button, float positionX, float positionY) {
        // With no CyMyBookSceneTypeButton process set, this reports no target.
        if (mProcessOfCyMyBookSceneTypeButton == null) {
            return false;
        }
        return mProcessOfCyMyBookSceneTypeButton.onProcess(context, button, positionX, positionY);
    }

    /**
     * 指定座標上にチュートリアル対象が存在するか判定します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param canvas 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。処理が未設定なら false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CyMyBookListCanvas canvas, float positionX, float positionY) {
        // With no CyMyBookListCanvas process set, this reports no target.
        if (mProcessOfCyMyBookListCanvas == null) {
            return false;
        }
        return mProcessOfCyMyBookListCanvas.onProcess(context, canvas, positionX, positionY);
    }
}
