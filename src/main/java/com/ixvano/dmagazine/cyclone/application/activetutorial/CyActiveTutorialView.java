/*
 * Drives the tutorial overlay: a background sprite whose texture cuts a spotlight around a focus
 * rectangle, plus one modal dialog. openIfNeeds installs a new sprite, builds the spotlight
 * texture and starts a low-priority background loop. The loop polls the controller and activity
 * state under the shared CY_SYNCHRO_GL lock, and it schedules dialog creation or the removal of
 * stray dialogs on the UI thread. The loop ends when the sprite is cleared (prepareForOpening or
 * dismiss), when the sprite is replaced, or when the top cancel check fires; it cancels the whole
 * tutorial if another view opens or the activity goes inactive. mBackSprite and mDialog are shared
 * between the loop, the UI thread and the per-frame draw call.
 */
package com.ixvano.dmagazine.cyclone.application.activetutorial;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixvano.dmagazine.activetutorial.ActiveTutorialManager;
import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Tutorial.CyActiveTutorialDialogFragment;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.top.TopActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.ixrivo.app.common.util.BaseDialogFragment;

/**
 * @file	CyActiveTutorialView.java
 * @class	CyActiveTutorialView
 * @brief	アクティブチュートリアルコントローラ
 */
public class CyActiveTutorialView {

    //変数

    /** @brief Node共通コンテキスト */
    private final CyNodeContext mNodeContext;
    /** @brief アプリケーションビューコントローラ */
    private final CyApplicationViewController mApplicationViewController;
    /** @brief キャンセル判定 */
    private final CyCancelCheck mTopCancelCheck;
    /** @brief 背景スプライト */
    private CySprite mBackSprite;
    /** @brief フォーカス生成状態 */
    private boolean mCreatedFocus;
    /** @brief ダイアログ */
    private CyActiveTutorialDialogFragment mDialog;
    /**
     * @brief ダイアログ生成位置
     * x -> centerX
     * y -> centerY
     */
    private PointF mDialogCenter;
    /** @brief フォーカス矩形 */
    private RectF mFocusRect;


    //メンバー関数

    /**
     * @brief コンストラクタ
     *
     * @param refNodeContext Node共通コンテキスト
     * @param refApplicationViewController アプリケーションビューコントローラ
     */
    public CyActiveTutorialView(
            final CyNodeContext refNodeContext,
            final CyApplicationViewController refApplicationViewController
    ) {

        // Stores the node context and controller that later calls use; the dialog centre starts at
        // the middle of the screen.
        mNodeContext = refNodeContext;
        mApplicationViewController = refApplicationViewController;

        //キャンセル判定取得
        mTopCancelCheck = mApplicationViewController.getTopCancelCheck();

        //ダイアログセンター位置を画面中央にする
        mDialogCenter = new PointF(
                0.5f * mNodeContext.mDeviceInfo._screenWidth,
                0.5f * mNodeContext.mDeviceInfo._screenHeight
        );
        //マスク矩形位置
        mFocusRect = null;

    }//CyActiveTutorialView()

    /** @brief オープン前準備 */
    public void prepareForOpening() {
        // Clearing the sprite queues its texture for release, and it makes any running loop exit
        // on its next pass. It also lets the next openIfNeeds call proceed, since that method does
        // nothing while a sprite exists.
        setBackSprite(null);
    }//prepareForOpening()

    /**
     * @brief チュートリアルのオープン判定
     *
     * @param refFocusRect フォーカス矩形
     */
    public void openIfNeeds(
            final RectF refFocusRect
    ) {
        // A non-null sprite means a tutorial is already open, so repeated calls do nothing until
        // the sprite is cleared.
        if (mBackSprite != null) {
            return;
        }
        // The sprite must exist before makeSpotlight, which returns false without one. It must
        // also exist before runLoop, which captures it as the sprite that loop serves.
        setBackSprite(new CySprite());
        makeSpotlight(refFocusRect);
        runLoop();//ループ始動
    }//openIfNeeds()

    /**
     * @brief ダイアログ表示
     *
     * @param refBack 背景スプライト
     */
    public void createDialog(
            final CySprite refBack
    ) {
        TopActivity dMainThreadTopActivity = mApplicationViewController.getTopActivity();
        // Bails out if the tutorial was cancelled, the sprite was cleared, the activity is
        // inactive, the opening scene is not finished, another view is open, or tutorial mode is
        // off. It also bails if refBack is no longer the current sprite, which happens when a loop
        // scheduled the request for an earlier sprite.
        if (mTopCancelCheck.isCancel() ||
                mBackSprite == null ||
                !dMainThreadTopActivity._isActive ||
                !mApplicationViewController.isRunningSceneWithOpeningFinish() ||
                mApplicationViewController.isOpenOtherView() ||
                !mApplicationViewController.isTutorial() ||
                !mBackSprite.equals(refBack)) {
            return;
        }
        // Keeps at most one dialog per tutorial; the loop may post several creation requests
        // before the first one runs.
        if (mDialog != null) {
            return;
        }
        // mDialog is assigned before show, so the loop and the draw call see the dialog as soon as
        // this returns.
        mDialog = CyActiveTutorialDialogFragment.newInstance(mApplicationViewController);
        //モーダル化
        mDialog.show(
                dMainThreadTopActivity.getSupportFragmentManager(),
                "CyActiveTutorialDialogFragment"
        );

    }//createDialog()

    /** @brief 毎フレーム描画処理 */
    public void draw(
            final CyGraphicSystem refGraphicSystem
    ) {
        // The spotlight sprite is drawn only while a dialog exists, so nothing is drawn between
        // opening and dialog creation.
        if (mBackSprite != null && mDialog != null) {
            refGraphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
            refGraphicSystem.draw(mBackSprite);
        }

    }//draw()

    /** @brief ダイアログ設定更新 */
    public void refreshDialog() {
        if (mDialog == null) {
            return;
        }
        mDialog.setWindowParams();
    }//refreshDialog()

    /**
     * @brief ダイアログタイトルテキスト設定
     *
     * @param refTitleText タイトルテキスト
     */
    public void setDialogTitleText(
            final String refTitleText
    ) {
        if (mDialog == null) {
            return;
        }
        mDialog.setTitleText(refTitleText);
    }

    /**
     * @brief ダイアログ説明文設定
     *
     * @param refExplainText 説明文
     */
    public void setDialogExplainText(
            final String refExplainText
    ) {
        if (mDialog == null) {
            return;
        }
        mDialog.setExplainText(refExplainText);
    }

    /**
     * @brief ダイアログページ設定
     *
     * @param aCurrentPageIndex 現在のページindex
     * @param aTotalPageCount 全ページ数
     */
    public void setDialogPageText(
            final int aCurrentPageIndex,
            final int aTotalPageCount
    ) {
        if (mDialog == null) {
            return;
        }
        // Converts the zero-based index to the one-based page number shown; for example, index 0
        // of 3 pages displays as 1 and 3.
        mDialog.setPageText(
                aCurrentPageIndex + 1,
                aTotalPageCount
        );
    }//setDialogPageText()

    /** @brief ダイアログセンターX位置の確保 */
    public float getDialogCenterX() {
        return mDialogCenter.x;
    }

    /** @brief ダイアログセンターY位置の確保 */
    public float getDialogCenterY() {
        return mDialogCenter.y;
    }

    /** @brief ダイアログ中央位置の確保 */
    public PointF getDialogCenter() {
        return mDialogCenter;
    }

    /**
     * @brief ダイアログ中央位置の等価判定
     * @param refCenter 中央位置
     */
    public boolean equalsDialogCenter(
            final PointF refCenter
    ) {
        // refCenter must not be null, because equals is called on it.
        return refCenter.equals(mDialogCenter);
    }

    /**
     * @brief ダイアログ中央位置の設定
     * @param refCenter 中央位置
     */
    public void setDialogCenter(
            final PointF refCenter
    ) {
        // The given point is stored by reference, so later changes to that object move the stored
        // centre as well.
        mDialogCenter = refCenter;
        if (mDialog == null) {
            return;
        }
        //ダイアログ再配置作業
        CyThreadManager.getInstance().addUIThread(
                true,
                new Runnable() {
                    @Override
                    public void run() {
                        // The runnable runs later on the UI thread, so it rechecks cancellation,
                        // tutorial mode, the sprite and the dialog before repositioning.
                        if (mTopCancelCheck.isCancel()) {
                            return;
                        }

                        if (mApplicationViewController.isTutorial() &&
                                mBackSprite != null &&
                                mDialog != null) {

                            //ダイアログ設定更新
                            mDialog.setWindowParams();

                        }

                    }//run()
                }
        );
    }//setDialogCenter()

    /**
     * @brief 背景矩形マスク設定
     *
     * @param refFocusRect フォーカス矩形
     */
    public boolean makeSpotlight(
            final RectF refFocusRect
    ) {
        // Skips rebuilding when a texture already exists for an equal rectangle. mCreatedFocus is
        // reset whenever the sprite is replaced, so a new sprite always gets a fresh texture.
        if (mCreatedFocus && mFocusRect != null &&
                mFocusRect.equals(refFocusRect)) {
            return false;//既に生成済み
        }
        // The rectangle is recorded even when no sprite exists yet, but nothing is built until a
        // sprite is present.
        mFocusRect = refFocusRect;
        if (mBackSprite == null || refFocusRect == null) {
            return false;
        }
        //端末サイズ
        CyDeviceInfo dDeviceInfo = mNodeContext.mDeviceInfo;
        float dDeviceWidth = dDeviceInfo._screenWidth;
        float dDeviceHeight = dDeviceInfo._screenHeight;
        //ボーダーサイズ
        float dBorderSize = getBorderSize();
        //背景用（ボーダー分のフレームが加わった）フォーカス矩形
        float dFocusLeft = (refFocusRect.left - dBorderSize);
        float dFocusTop = (refFocusRect.top - dBorderSize);
        float dFocusWidth = (refFocusRect.right + (dBorderSize * 2.0f));
        float dFocusHeight = (refFocusRect.bottom + (dBorderSize * 2.0f));
        // Clipping at the left edge shrinks the width by the overhang; for example, a left of -6
        // with width 116 becomes left 0 with width 110.
        if (dFocusLeft < 0.0f) {
            float dDiff = (0.0f - dFocusLeft);
            dFocusWidth -= dDiff;
            dFocusLeft = 0.0f;
        }
        if (dFocusTop < 0.0f) {
            float dDiff = (0.0f - dFocusTop);
            dFocusHeight -= dDiff;
            dFocusTop = 0.0f;
        }
        // Clipping at the right edge trims only the width; for example, on a 1080-wide screen,
        // left 1000 with width 116 becomes width 80.
        if ((dFocusLeft + dFocusWidth) > dDeviceWidth) {
            float dDiff = ((dFocusLeft + dFocusWidth) - dDeviceWidth);
            dFocusWidth -= dDiff;
        }
        if ((dFocusTop + dFocusHeight) > dDeviceHeight) {
            float dDiff = ((dFocusTop + dFocusHeight) - dDeviceHeight);
            dFocusHeight -= dDiff;
        }
        /*
        * UV矩形算出補助
        * */
        RectF dUV = new RectF(
                dFocusLeft / 1.0f,
                dFocusTop / 1.0f,
                dFocusWidth / 1.0f,
                dFocusHeight / 1.0f
        );
        CyTexture dCreateBackTexture = null;
        // The old texture is captured before the swap so it can be queued for release once the new
        // one is in place.
        CyTexture dOldTexture = mBackSprite.getTexture();
        // The do-while(false) body runs exactly once.
        do {
            //デバイスサイズをテクスチャサイズとする
            dCreateBackTexture =
                    mNodeContext.mTextureLoader.loadTextureFromTutorial(
                            dDeviceWidth,
                            dDeviceHeight,
                            dUV
                    );
        } while (false);
        mBackSprite.changeTextureWithUV(dCreateBackTexture);
        // The sprite always covers the whole screen; only the texture's UV area marks the
        // spotlight.
        mBackSprite.setSize(dDeviceWidth, dDeviceHeight);
        //旧テクスチャ -> 解放予約
        if (dOldTexture != null) {
            // The old texture is handed to the release queue rather than freed here.
            mNodeContext.mReleaseBookingQueue.setTexture(dOldTexture);
        }
        mCreatedFocus = true;
        return true;

    }//makeSpotlight()

    /**
     * @brief 制御しているタスクダイアログ判定
     *
     * @param refDialog 判定対象ダイアログ
     */
    public boolean isControlledDialog(
            final CyActiveTutorialDialogFragment refDialog
    ) {
        // Returns false when no dialog is tracked, so a dismissed or replaced dialog is never
        // treated as the controlled one.
        if (mDialog == null) {
            return false;
        }
        return mDialog.equals(refDialog);
    }

    /** @brief ダイアログ強制キャンセル */
    public void dismiss() {

        // The sprite is cleared first so the loop exits and drawing stops, even when no dialog
        // exists.
        setBackSprite(null);
        if (mDialog == null) {
            return;//既にキャンセル済み
        }
        // The dialog is detached and marked for release before its dismissal is posted, so a later
        // createDialog can make a new one at once.
        final CyActiveTutorialDialogFragment dCancelDialog = mDialog;
        mDialog = null;
        dCancelDialog.setIsRelease();
        CyThreadManager.getInstance().addUIThread(
                true,
                new Runnable() {
                    @Override
                    public void run() {

                        dCancelDialog.dismissDialog();

                    }//run()
                }
        );

    }//dismiss()

    /** @brief ダイアログをUIスレッドで解放 */
    public void dismissDialogAtUIThread() {
        // Unlike dismiss, this keeps the sprite, skips setIsRelease and uses runUIThreadDirect, so
        // the loop keeps running and may create a new dialog.
        if (mDialog == null) {
            return;//既にキャンセル済み
        }
        final CyActiveTutorialDialogFragment dCancelDialog = mDialog;
        mDialog = null;
        CyThreadManager.getInstance().runUIThreadDirect(
                false,
                new Runnable() {
                    @Override
                    public void run() {

                        dCancelDialog.dismissDialog();

                    }//run()
                }
        );

    }//dismissDialogAtUIThread()

    /** @brief ボーダーサイズの確保 */
    public float getBorderSize() {
        // The border is twice the spotlight frame width, and getBorderSizeDouble gives four times
        // that width.
        return ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH * 2.0f;
    }
    /** @brief ボーダーサイズの2倍の確保 */
    public float getBorderSizeDouble() {
        return getBorderSize() * 2.0f;
    }

    /** @brief ダイアログの幅半分の確保 */
    public float getDialogHalfWidth() {
        // Returns 0 when no dialog exists, so the collision check then measures only the
        // border-padded point.
        if (mDialog != null) {
            return mDialog.getWidth() * 0.5f;
        }
        return 0.0f;
    }

    /** @brief ダイアログの高半分の確保 */
    public float getDialogHalfHeight() {
        if (mDialog != null) {
            return mDialog.getHeight() * 0.5f;
        }
        return 0.0f;
    }

    /**
     * @brief 設定上限エリアの確保
     * @return 上限エリア
     */
    public float getLimitArea() {
        // Scales 16 by the screen scale; for example, a scale of 2 gives 32.
        return 16.0f * mNodeContext.mDeviceInfo._screenScale;
    }

    /**
     * @brief ダイアログ衝突判定
     *
     * @param refFocusRect フォーカス矩形
     * @param refPos 位置
     */
    public boolean isCollisionDialog(
            final RectF refFocusRect,
            final PointF refPos
    ) {
        // Pads the dialog's half-size around refPos by the border and checks overlap with the
        // focus rectangle, read as left, top, width and height. Each axis must overlap, and any
        // break means no collision. For example, with rect top 100 and height 50, centre y 200,
        // half-height 30 and border 8, the box top is 162; the rect bottom of 150 is less than
        // 162, so there is no collision.
        float dHitSize = getBorderSize();
        do {
            float dHitHeight = getDialogHalfHeight();
            float dGuessTop = (refPos.y - dHitHeight) - dHitSize;
            float dGuessBottom = (refPos.y + dHitHeight) + dHitSize;
            // If the box starts above the rect, they overlap only if the box bottom reaches the
            // rect top; otherwise the rect bottom must reach the box top.
            if (dGuessTop < refFocusRect.top) {
                if (!(dGuessBottom >= refFocusRect.top)) {
                    break;//非衝突
                }
            } else {
                float dRectBottom = refFocusRect.top + refFocusRect.bottom;
                if (!(dRectBottom >= dGuessTop)) {
                    break;//非衝突
                }
            }
            float dHitWidth = getDialogHalfWidth();
            float dGuessLeft = (refPos.x - dHitWidth) - dHitSize;
            float dGuessRight = (refPos.x + dHitWidth) + dHitSize;
            if (dGuessLeft < refFocusRect.left) {
                if (!(dGuessRight >= refFocusRect.left)) {
                    break;//非衝突
                }
            } else {
                float dRectRight = refFocusRect.left + refFocusRect.right;
                if (!(dRectRight >= dGuessLeft)) {
                    break;//非衝突
                }
            }
            return true;

        } while (false);
        return false;

    }//isCollisionDialog()

    /** @brief チュートリアル実行ループ */
    private void runLoop() {
        //TopActivity保持
        final TopActivity dTopActivity = mApplicationViewController.getTopActivity();
        //スプライト保持
        final CySprite dRunningSprite = mBackSprite;
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        // The loop polls every thirtieth of CY_ONESECOND_TIME while a dialog is
                        // shown and every tenth without one; both are compared with
                        // System.nanoTime.
                        final long dTutorialInterval = CyUIConfig.CY_ONESECOND_TIME / 30L;
                        final long dWatchInterval = CyUIConfig.CY_ONESECOND_TIME / 10L;
                        long dBaseTime = System.nanoTime();
                        // Minimum priority keeps this polling from competing with rendering and UI
                        // work.
                        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                        while (true) {
                            //排他
                            synchronized (CyUIConfig.CY_SYNCHRO_GL) {

                                // Snapshots the sprite under the lock; scheduled runnables use
                                // this snapshot so createDialog can reject stale requests.
                                CySprite dCheck = mBackSprite;
                                //有効性判定
                                if (mTopCancelCheck.isCancel() || dCheck == null) {
                                    return;//終了
                                }
                                //取り消し判定
                                if (mApplicationViewController.isOpenOtherView() ||
                                        !mApplicationViewController.isTutorial() ||
                                        !dTopActivity._isActive) {
                                    //チュートリアル取り消し
                                    CyActiveTutorialFacade.getInstance().cancelTutorial();
                                    return;//終了
                                }
                                //終了判定
                                if (dRunningSprite != null && !dRunningSprite.equals(dCheck)) {
                                    return;//終了
                                }
                                List<Fragment> dFragments = null;
                                FragmentManager dFragmentManager = dTopActivity.getSupportFragmentManager();
                                if (dFragmentManager != null) {
                                    dFragments = dFragmentManager.getFragments();
                                    if (dFragments != null) {
                                        // An empty fragment list is handled the same as having no
                                        // fragment manager or no list.
                                        if (dFragments.size() <= 0) {
                                            dFragments = null;//無しとして扱う
                                        }
                                    }
                                }
                                if (dFragments == null) {
                                    //フラグメント存在無し -> ダイアログ作成
                                    if (mDialog == null && dRunningSprite != null) {
                                        CyThreadManager.getInstance().addUIThread(
                                                true,
                                                new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        //ダイアログを作成
                                                        createDialog(dCheck);

                                                    }//run()
                                                }
                                        );
                                    }
                                } else {
                                    //生成対象判定
                                    final List<Fragment> dFinalFragments = dFragments;
                                    final boolean dNeedCreated = true;
                                    // When fragments exist, the UI thread sorts out which dialog
                                    // should remain. The flag starts true and is cleared if any
                                    // other dialog fragment is showing.
                                    CyThreadManager.getInstance().addUIThread(
                                            false,
                                            new Runnable() {
                                                @Override
                                                public void run() {

                                                    boolean dCreatedFlag = dNeedCreated;
                                                    CyActiveTutorialDialogFragment dFinalDialog = mDialog;
                                                    Fragment dInFragment;

                                                    for (int dIndex = 0; dIndex < dFinalFragments.size(); ++dIndex) {

                                                        dInFragment = dFinalFragments.get(dIndex);
                                                        // Only BaseDialogFragment instances are considered;
                                                        // other fragments neither block nor trigger dialog
                                                        // creation.
                                                        if (dInFragment == null || !(dInFragment instanceof BaseDialogFragment))
                                                            continue;//自身が作成したもの以外
                                                        if (dInFragment instanceof CyActiveTutorialDialogFragment) {
                                                            // With no tracked dialog, every tutorial dialog
                                                            // found is an orphan and is dismissed; otherwise
                                                            // every tutorial dialog except the tracked one is
                                                            // dismissed.
                                                            if (dFinalDialog == null) {
                                                                //排他
                                                                synchronized (CyUIConfig.CY_SYNCHRO_GL) {

                                                                    //優先解放
                                                                    ((CyActiveTutorialDialogFragment)dInFragment).dismissDialog();

                                                                }//synchronized
                                                            } else {
                                                                //最初に解放の後で作成がいつになるか分からないので、ここで選択作業も行う
                                                                if (!dInFragment.equals(dFinalDialog)) {
                                                                    //選択
                                                                    //排他
                                                                    synchronized (CyUIConfig.CY_SYNCHRO_GL) {

                                                                        //未選択なので解放
                                                                        ((CyActiveTutorialDialogFragment)dInFragment).dismissDialog();

                                                                    }//synchronized
                                                                }
                                                            }

                                                        } else {
                                                            // Any other dialog fragment takes priority: the
                                                            // tutorial dialog is dismissed and cleared, and
                                                            // creation is skipped for this pass. A later pass
                                                            // recreates it once the other dialog is gone.
                                                            if (mDialog != null) {
                                                                //排他
                                                                synchronized (CyUIConfig.CY_SYNCHRO_GL)
                                                                {
                                                                    if( mDialog != null )
                                                                    {
                                                                        //作成済みなので、解放
                                                                        mDialog.dismissDialog();
                                                                        mDialog = null;

                                                                    }//if

                                                                }//synchronized
                                                            }//if

                                                            //Fragmentが残っているので作成はなし
                                                            dCreatedFlag = false;

                                                        }
                                                    }//for

                                                    // A dialog is created only when no other dialog
                                                    // fragment was found and none is tracked.
                                                    if (dCreatedFlag && mDialog == null) {
                                                        //ダイアログ作成
                                                        //排他
                                                        synchronized (CyUIConfig.CY_SYNCHRO_GL)
                                                        {
                                                            createDialog(dCheck);

                                                        }// synchronized
                                                    }
                                                }
                                            }
                                    );
                                }

                            }// synchronized

                            long dTime = 0;
                            if (mDialog == null) {
                                //マスク -> 1/10秒
                                while ((System.nanoTime() - dBaseTime) > dWatchInterval) {
                                    dBaseTime += dWatchInterval;
                                }
                                dTime = dBaseTime + dWatchInterval;
                                long dLimit = System.nanoTime() - dBaseTime;
                                if (dLimit <= dWatchInterval) {
                                    try {
                                        // If that deadline has already passed, TimeUnit.sleep
                                        // returns at once for a non-positive duration.
                                        TimeUnit.NANOSECONDS.sleep(dTime - System.nanoTime());
                                    } catch (InterruptedException dException) {
                                        dException.printStackTrace();
                                    }
                                }

                            } else {
                                //ダイアログ -> 1/30秒
                                while ((System.nanoTime() - dBaseTime) > dTutorialInterval) {
                                    dBaseTime += dTutorialInterval;
                                }
                                dTime = dBaseTime + dTutorialInterval;
                                long dLimit = System.nanoTime() - dBaseTime;
                                if (dLimit <= dTutorialInterval) {
                                    try {
                                        TimeUnit.NANOSECONDS.sleep(dTime - System.nanoTime());
                                    } catch (InterruptedException dException) {
                                        dException.printStackTrace();
                                    }
                                }

                            }
                            // The next cycle measures from the planned wake time rather than the
                            // actual one, which keeps the ticks aligned.
                            dBaseTime = dTime;

                        }//while

                    }//run()
                }
        ).start();

    }//runLoop()

    /**
     * @brief 背景スプライト設定処理
     *
     * @param refBack 背景スプライト
     */
    private void setBackSprite(
            final CySprite refBack
    ) {
        // The old sprite's texture is queued for release, and mCreatedFocus is reset so the next
        // makeSpotlight rebuilds even for an equal rectangle.
        CySprite dOldBack = mBackSprite;
        mBackSprite = refBack;

        if (dOldBack != null) {
            //旧テクスチャ -> 解放予約
            mNodeContext.mReleaseBookingQueue.setTexture(dOldBack.getTexture());
            mCreatedFocus = false;
        }

    }//setBackSprite()

}
