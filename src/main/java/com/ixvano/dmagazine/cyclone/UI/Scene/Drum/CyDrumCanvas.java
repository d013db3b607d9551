/*
 * Shows a scene as either a placeholder node, for blank scenes, or a column node: a my-book column
 * on magazine home and a drum column elsewhere, both built from the metadata holder.
 * requestMetadataEachClassIfNeeds runs at update end and sends a request whose callback only
 * finishes the holder and asks for a redraw. The swap itself happens in onUpdateFrame, once the
 * pending request reports an adapted holder and any column agrees to change. It then either
 * refreshes rows in place, rebuilds the drum column, or asks the interactor to recreate the whole
 * canvas. A more-list request object is ticked each frame, cancelled on a before-change event and
 * finalized in onFinal.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Drum;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyDialog;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyDummyNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneColumnProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.MyBook.CyMyBookColumnNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.Parts.Implements.CySceneAnalyticsOnceFreeSend;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySceneHeaderView;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialFacade;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneMoreListRequest;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneMoreListTarget;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.core.specification.CyCustomHomeHashedTagIdSpecification;

import java.util.ArrayList;
import java.util.List;

/** ドラムスクロールを使ったキャンバスのクラス */
public class CyDrumCanvas extends CySceneCanvas {

    /**
     * Set only when the holder is a blank scene and null otherwise, so every use checks for null.
     */
    private CyDummyNode mBlankSceneScreen;
    /**
     * Created here, ticked in updateFrame, cancelled on CyEventMoreListBeforeChange and set to
     * null in onFinal.
     */
    private CySceneMoreListRequest mMoreListRequest;

    public CyDrumCanvas(CyNodeContext context,
                        CyApplicationViewController controller, CyApplicationViewInteractor interactor,
                        CyMetadataHolder holder, CyDialog dialog, CySceneHeaderView parent) {
        super(context, controller, interactor, holder, null, dialog, parent, null);

        // Only the non-blank branch below assigns a column, so a blank scene leaves the canvas
        // with no column at all.
        _columnNode = null;

        mMoreListRequest = new CySceneMoreListRequest(_appViewInteractor, this);
        // Exactly one of the placeholder or the column becomes a child of this canvas.
        if (holder.isBlankScene()) {
            mBlankSceneScreen = new CyDummyNode(mContext, controller, interactor, this);
            addChild(mBlankSceneScreen);
        } else {
            mBlankSceneScreen = null;

            CySceneColumnProtocol column;
            // Magazine home gives the my-book column only the holder's tag and content lists,
            // while other scenes hand the whole holder to a drum column.
            if (_sceneIndex.isMagazineHome()) {
                column = new CyMyBookColumnNode(mContext, _appViewController, _appViewInteractor, this,
                        holder.getTagList(), holder.getContentsList());
            } else {
                column = new CyDrumColumnNode(mContext, _appViewController, _appViewInteractor, this, holder);
            }
            _columnNode = column;
            addChild((CyNode) column);
        }
        // Runs once, after the child exists.
        onRefreshScreen();
    }

    // アプリ種別が1の場合は専用の解析クラスを利用
    @Override
    protected void createAnalytics() {
        if (_appViewController.getAppType() == 1) {
            _sceneAnalytics = new CySceneAnalyticsOnceFreeSend(_appViewInteractor, _sceneIndex.getSceneIndexAsInt(),
                    null, null);
        } else {
            super.createAnalytics();
        }
    }

    @Override
    public void checkWhenUpdateEnd() {
        // The metadata request is issued before the superclass end-of-update handling and before
        // subRequest.
        requestMetadataEachClassIfNeeds();
        super.checkWhenUpdateEnd();

        subRequest(this);
    }

    @Override
    public void updateFrame() {
        super.updateFrame();
        // Ticks the more-list request after the base frame update.
        mMoreListRequest.onUpdateFrame();
    }

    // シーンの内容ごとにオーバーライド
    @Override
    public void onUpdateFrame() {
        super.onUpdateFrame();

        // The tutorial check runs every frame, before the content swap check.
        startActiveTutorialIfNeeds();

        //更新開始タイミング
        boolean isChange = false;
        // While the controller reports opening, no swap happens and the new holder stays pending
        // for a later frame.
        if (!_appViewController.isOpening()) {
            isChange = mMetadataRequest.isAdaptationScreenHolder();
            if (isChange && _columnNode != null) {
                // An existing column can veto the swap even when a new holder is ready.
                isChange = _columnNode.shouldChangeContent();
            }
        }

        if (isChange) {
            // If the scene is not running, the pending holder is left unconsumed and the check
            // repeats next frame.
            if (_appViewController.isSceneRunning()) {
                final CyMetadataHolder nextHolder = mMetadataRequest.getNextScreenHolder();
                _metadataHolder = nextHolder;
                // The new holder becomes current and the request is closed before the canvas
                // adapts to it.
                mMetadataRequest.finishRequest();

                // 既にある画面と互換性を確認、ない場合はキャンバス自体を作り直す
                if (nextHolder.isBlankScene()) {
                    // 消すだけ
                    if (_columnNode != null) {
                        // A blank holder with a column recreates the whole canvas; a blank holder
                        // while already blank needs nothing.
                        _appViewInteractor.refreshSceneCanvas();
                    }
                } else {
                    if (_columnNode == null) {
                        // A non-blank holder while the placeholder is showing also needs a new
                        // canvas.
                        _appViewInteractor.refreshSceneCanvas();
                    } else {
                        // ドラム型の場合、タグが一致しているかで更新の仕方を変える
                        List<CyTag> nextTagList = _metadataHolder.getTagList();

                        if (_columnNode instanceof CyDrumColumnNode) {
                            // Same tags refresh rows in place; different tags replace the old drum
                            // node with one derived from it and reset with the new holder.
                            if (((CyDrumColumnNode) _columnNode).isEqualsTagList(nextTagList)) {
                                _columnNode.refreshRowCanvas(
                                        nextTagList,
                                        _metadataHolder.getContentsList());
                            } else {
                                final CyDrumColumnNode oldDrumNode = (CyDrumColumnNode) _columnNode;

                                // The old node is detached before its replacement is added, so
                                // only one column is ever a child.
                                removeChild(oldDrumNode);
                                _columnNode = oldDrumNode.createBasedOnMyselfWithReset(this, _metadataHolder);
                                addChild((CyNode) _columnNode);
                            }
                        } else if (_columnNode instanceof CyMyBookColumnNode) {
                            // The my-book column always refreshes in place, whatever the tags.
                            _columnNode.refreshRowCanvas(
                                    nextTagList,
                                    _metadataHolder.getContentsList());
                        }
                    }
                }
                // Every completed swap, including one that recreates the canvas, ends by
                // restarting the more-list request if needed and finishing creation from metadata.
                mMoreListRequest.restartRequestIfNeeds();
                finishCreateFromMetadata();
            }
        }
    }

    @Override
    public boolean onCheckPositionForType(int type, float x, float y) {
        // The tutorial facade sees every position check, and returning false means the check never
        // claims the position.
        CyActiveTutorialFacade tutorial = CyActiveTutorialFacade.getInstance();
        tutorial.processOn(this, x, y);
        return false;    // ただのチェック用
    }

    private void startActiveTutorialIfNeeds() {
        CyActiveTutorialFacade tutorial = CyActiveTutorialFacade.getInstance();
        // At most one tutorial starts per frame and none while one runs; type 1 needs no column,
        // while types 0 then 2 wait until the column is ready.
        if (tutorial.isInProgress()) {
            return;
        }

        if (tutorial.needsTutorial(1)) {
            tutorial.start(1);
            return;
        }

        if (_columnNode == null) return;
        if (!_columnNode.isReadyForTutorial()) return;

        for (int type : new int[]{
                0,
                2,
        }) {
            if (tutorial.needsTutorial(type)) {
                tutorial.start(type);
                return;
            }
        }
    }

    public boolean isFreePlan() {
        return _appViewInteractor.isFreePlan();
    }

    public boolean isReadyForTutorialForHome() {
        if (_columnNode != null) {
            return _columnNode.isReadyForTutorial();
        }
        return false;
    }

    @Override
    public boolean onEvent(int type, Object msg) {
        // A pending more-list load is cancelled before the superclass handles the event.
        if (type == CyUIConfig.CyEventMoreListBeforeChange) {
            mMoreListRequest.cancel();
        }
        return super.onEvent(type, msg);
    }

    @Override
    public void fadeAnimation(float fadeRate) {
        // The fade reaches whichever child exists.
        if (_columnNode != null) {
            _columnNode.fadeAnimation(fadeRate);
        }
        if (mBlankSceneScreen != null) {
            mBlankSceneScreen.fadeAnimation(fadeRate);
        }
    }

    // 独自処理
    @Override
    public boolean canSkipTutorial() {
        if (_columnNode != null) {
            // Without a column this returns false.
            return _columnNode.canDrawTutorial();
        }
        return false;
    }

    @Override
    public boolean canVisitAnalytics() {
        return false;
    }

    // 他クラスの連動系
    @Override
    public void requestMetadataEachClassIfNeeds() {
        // Stops when the base class says no request is due, or when a custom metadata request took
        // over.
        if (!canRequestMetadataEachClassWithReset()) return;

        if (requestCustomMetadata()) return;

        if (_metadataHolder != null) {
            // The current holder's request is cancelled before a new one is sent.
            _metadataHolder.metaRequestCancel();
        }
        // A fresh holder is filled by setHolderDataWhenBeforeRequest before it goes to the
        // interactor.
        CyMetadataHolder metaHolder = mMetadataRequest.createRequestHolderWithSet();
        setHolderDataWhenBeforeRequest(metaHolder);
        _appViewInteractor.requestMetadata(
                metaHolder,
                new CyMetadataDelegate.CyLoadMetadataCallback() {
                    @Override
                    public void onFinished(CyMetadataHolder holder) {
                        // Ignored after release, and when the holder was cancelled, as the cancel
                        // above does when a later request replaces it.
                        if (isRelease()) return;
                        // キャンセルされた情報を受け取った場合
                        if (holder.isHolderCancel()) {
                            return;
                        }

                        // Only marks the content change and asks for a redraw; the actual screen
                        // swap waits for onUpdateFrame.
                        holder.finishForContentsChange();
                        _appViewController.setNeedsDraw();
                    }
                });
    }

    @Override
    public void setHolderDataWhenBeforeRequest(CyMetadataHolder holder) {
        if (_sceneIndex.isMagazineHome()) {
            // Magazine home asks for every custom-home tab id.
            mMetadataRequest.setRequestTargetList(
                    CyCustomHomeHashedTagIdSpecification.getAllTabIdStrings());
        }
        // 表示内容のリクエストでは前値を送る
        if (_columnNode != null && holder.getContentLoadType() == 4) {
            _columnNode.setBeforeContentsForHolder(holder);
        }
    }

    public ArrayList<CyContent> startMoreListRequest(CySceneMoreListTarget target) {
        return mMoreListRequest.startRequest(target);
    }

    // 破棄時の処理
    @Override
    public void savePosition() {
        // Nothing is saved when the interactor is absent.
        if (_appViewInteractor == null) return;

        if (_columnNode == null) {
            // リストデータなし時
            int scene = _sceneIndex.getSceneIndexAsInt();
            // Without a column the scene position is saved as 0 and 0.0f; otherwise the column
            // saves its own position.
            _appViewInteractor._sceneIndexState.savePosition(scene, 0, 0.0f);
        } else {
            _columnNode.savePosition();
        }
    }

    @Override
    public void onFinal() {
        // The placeholder and more-list request are released before the superclass teardown.
        if (mBlankSceneScreen != null) {
            mBlankSceneScreen.release();
            mBlankSceneScreen = null;
        }
        mMoreListRequest.onFinal();
        mMoreListRequest = null;

        super.onFinal();
    }
}
