/*
 * Runs at most one timeline "more" list request at a time for a scene canvas. startRequest cancels
 * any earlier request, builds a new metadata holder that carries the canvas holder's scene index
 * and in-my-book value, binds a fresh cancel check to it, and starts the timeline request on a
 * worker thread. When the request finishes, the callback builds the draw list under the GL lock.
 * onUpdateFrame polls each frame and, once the holder is finished, hands valid lists to the
 * interactor, ends the request and sends the two cancel events.
 */
package com.ixvano.dmagazine.cyclone.application.scene;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;

import java.util.ArrayList;
import java.util.List;

/**
 * --------- タイムライン 「もっと見る」リクエスト ----------
 *
 */
public class CySceneTimelineMoreListRequest
{
    //----- private member

    // アプリケーションインタラクタ
    private CyApplicationViewInteractor mInteractor;

    // SceneCanvas
    private CySceneCanvas mSceneCanvas;

    // キャンセルチェック
    private CyCancelCheck mCancelCheck;

    // メタデータ保持者
    private CyMetadataHolder mMetadataHolder;


    /**
     * コンストラクタ
     */
    public CySceneTimelineMoreListRequest(CyApplicationViewInteractor interactor, CySceneCanvas sceneCanvas)
    {
        mInteractor = interactor;
        mSceneCanvas = sceneCanvas;
        mCancelCheck = null;
        mMetadataHolder = null;
    }


    /**
     * 「もっと見る」リストをリクエスト開始
     */
    public void startRequest(final CyContent content, final CyTag tag)
    {
        // キャンセル
        cancel();

        // A null content still ends any running request, because cancel() has already run above.
        if (content == null) {
            return;
        }

        // MetadataHolder生成
        final CyMetadataHolder sceneCanvasHolder = mSceneCanvas.getMetadataHolder();
        // The new holder takes its scene index and in-my-book value from the canvas holder, so the
        // list belongs to the same scene as the canvas.
        final CyMetadataHolder newHolder = mInteractor.getPartsForApp().createMetadataHolder("", (byte) 4,
                sceneCanvasHolder.getSceneIndex(), sceneCanvasHolder.getInMyBook(), (byte) 0, false);
        // The caller content is read back in restartRequestIfNeeds to decide whether this request
        // is still relevant.
        newHolder.getPartsForRecommend().setCallerContent(content);
        mMetadataHolder = newHolder;

        // CancelCheckを作成、holderと結びつける
        mCancelCheck = new CyCancelCheck();
        newHolder.setCancelCheck(mCancelCheck);

        // リスト取得リクエストを別スレッドで開始
        final CyCancelCheck cancelcheck = mCancelCheck;
        // These locals pin the cancel check this request started with, so a later cancel() that
        // nulls the fields still reaches the worker through its own check.
        final CyApplicationViewInteractor interactor = mInteractor;
        CyThreadManager.getInstance().addThreadSimple(new Runnable() {
            @Override
            public void run() {
                // タイムラインデータリクエスト開始
                if (cancelcheck.isCancel()) {
                    // The request may be cancelled before the worker thread runs; in that case the
                    // timeline request is never sent.
                    return;
                }

                interactor.requestTimeline(newHolder, new CyMetadataDelegate.CyLoadMetadataCallback() {
                    @Override
                    public void onFinished(CyMetadataHolder metadataHolder) {
                        // 同期
                        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                            // クローズチェック
                            if (cancelcheck.isCancel()) {
                                // A request cancelled while loading is dropped here, under the
                                // same lock as drawing, so its list is never built.
                                return;
                            }

                            // 描画用リスト作成
                            metadataHolder.finish();

                            // 強制描画
                            mInteractor.setNeedsDraw();
                        }
                    }
                });
            }
        });
    }


    /**
     * リクエストが開始されていれば、リトライチェック
     */
    public void restartRequestIfNeeds(List<CyContent> list)
    {
        // isRunningRequest may itself cancel a holder that was cancelled elsewhere.
        if (!isRunningRequest()) {
            return;
        }

        // リクエストのコンテントがリストに存在しなければキャンセル
        CyContent callerContent = mMetadataHolder.getPartsForRecommend().getCallerContent();
        // A null list or a missing caller content counts as stale, and the request is cancelled.
        if (list == null || callerContent == null) {
            cancel();
        }
        else if (!list.contains(callerContent)) {
            cancel();
        }
    }


    /**
     * リクエストが実行中かどうか？
     */
    private boolean isRunningRequest()
    {
        if (mMetadataHolder == null || mCancelCheck == null) {
            return false;
        }

        // Holderがキャンセルされていればキャンセル実行
        if (mMetadataHolder.isHolderCancel() || mCancelCheck.isCancel()) {
            // The fields are cleared here so later frames see no request at all.
            cancel();
            return false;
        }

        return true;
    }


    /**
     * 毎フレーム呼び出さる
     */
    public void onUpdateFrame()
    {
        if (!isRunningRequest()) {
            return;
        }

        if (!mMetadataHolder.isFinished()) {
            return;
        }

        ArrayList<ArrayList<CyContent>> contentsList = mMetadataHolder.getContentsList();
        List<CyTag> tagList = mMetadataHolder.getTagList();

        if (contentsList != null && tagList != null) {
            // Lists are drawn only when they pair up one to one, for example 3 content lists with
            // 3 tags; 0 lists or 3 lists with 2 tags draws nothing.
            if (contentsList.size() > 0 && contentsList.size() == tagList.size()) {
                // リストデータ取得・セット
                mInteractor.startListDraw(mMetadataHolder);
            }
        }

        // キャンセル（処理終了）
        cancel();

        mInteractor.event(CyUIConfig.CyEventTouchesCancelled, null);
        mInteractor.event(CyUIConfig.CyEventCancelMoreListRequest, null);
    }


    /**
     * キャンセル実行
     */
    public void cancel()
    {
        // キャンセルチェック破棄
        if (mCancelCheck != null) {
            // Both fields are nulled after cancelling, so a second call does nothing.
            mCancelCheck.cancel();
            mCancelCheck = null;
        }

        if (mMetadataHolder != null) {
            mMetadataHolder.metaRequestCancel();
            mMetadataHolder = null;
        }
    }


    /**
     * ファイナライズ
     */
    public void onFinal()
    {
        // The request is cancelled before the interactor and canvas references are released.
        cancel();

        mInteractor = null;
        mSceneCanvas = null;
    }

}
