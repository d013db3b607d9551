/*
 * Connects the GL-drawn app view with the Android views around it. Touches, notifications,
 * keyboard callbacks, dialogs and scene events pass through here to a view presenter. When a parts
 * controller is attached, events go to it instead, and app-specific parts are also notified. Most
 * state flags live in the shared update state, which this class mostly sets and reads: redraw,
 * frame update, footer-only modes, another view open, opening and edit mode. Work on Android views
 * is posted to the UI thread through the thread manager, and each posted runnable checks the
 * release flag first, since release can run before it. The view animation must be set through
 * setViewAnimation before any menu, tutorial, web view or release call, because those use it
 * unchecked.
 */
package com.ixvano.dmagazine.cyclone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CyMwViewDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.dialog.CyAlertDialogBuilder;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenterHolder;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyDialog;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyThumbnailLineUp;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyTouchCheck;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUpdateState;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyViewAnimation;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailShadowProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.Implements.CyThumbnailShadow;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.Implements.CyThumbnailShadowBlank;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialFacade;
import com.ixvano.dmagazine.cyclone.application.notification.CyNotification;
import com.ixvano.dmagazine.cyclone.application.notification.CyNotificationReceiver;
import com.ixvano.dmagazine.cyclone.application.ui.CyEditableTextField;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyContentMenuViewModel;
import com.ixvano.dmagazine.cyclone.common.util.CyColor;
import com.ixvano.dmagazine.top.TopActivity;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;

/**
 * Receives notifications through CyNotificationReceiver and forwards each one to the interactor,
 * the app parts or the presenter.
 */
public class CyApplicationViewController implements CyNotificationReceiver {
    private final CyEditableTextField mEditableTextField;
    /**
     * Set once by release and never cleared; runnables posted to the UI or GL thread check it so
     * they do nothing after teardown.
     */
    private boolean _isRelease;
    /**
     * True when a keyboard close has been asked for or the field has closed. openKeyboard clears
     * it, so isCloseKeyboardFlagOrReal can report a pending close while the field is still
     * opening.
     */
    private boolean mIsRequestCloseKeyboard;

    private final FragmentActivity mActivity;
    private final TopActivity mTopActivity;
    private final CyMwViewDelegate _mwView;
    private final CyApplicationViewInteractor _appViewInteractor;
    /**
     * Read once from the interactor at construction; it picks magazine or other behaviour for
     * menus, shadows and list button textures.
     */
    private byte mAppType;
    private final CyNodeContext mNodeContext;
    /**
     * Optional hit-test helper for the current scene; cleared on each scene change.
     */
    private CyTouchCheck _touchCheck;
    private final CyViewPresenter _presenter;
    private final CyViewPresenterHolder mPresenterHolder;
    private final CyUpdateState _updateState;

    private CyGraphicSystem _graphicSystem;
    public CyViewAnimation _viewAnimation;
    private final CyCancelCheck mTopCancelCheck;
    private CyDialog _dialog;

    /**
     * Lineups for default and article thumbnails; both are turned when the screen direction
     * changes.
     */
    private final CyThumbnailLineUp _thumbnailLineUpDefault;
    private final CyThumbnailLineUp _thumbnailLineUpArticle;
    /**
     * Pool of reusable shadows, filled by addRecycleThumbnailShadow up to 60 entries and drained
     * from the front.
     */
    protected List<CyThumbnailShadowProtocol> _thumbnailShadowList;
    public CyCanvasViewPort _canvasViewPort;
    /**
     * Null until the first setLockWithUnlockThread; runningForUpdateEnd runs and then drops it.
     */
    private List<Runnable> _unlockOtherViewList;
    private CyControllerPartsForApp mPartsForApp;
    /**
     * True from beforeCreateOtherViewParts until its GL-thread release step has run.
     */
    private boolean mIsWaitUnloadThumbnail;
    /**
     * When non-null, event routing sends every event to this controller instead of the presenter.
     */
    private CyPartsViewController mPartsController;
    /**
     * Transparent full-screen view, created lazily for footer-only drawing, that forwards its
     * touches to the GL view.
     */
    private View mTouchCheckViewCanNull;
    /**
     * One-shot flag that lets removeBackWhenPartsDrawEnd clear the white background once; it is
     * rearmed whenever a footer-only mode ends.
     */
    private boolean mIsRemoveBackWhenPartsDrawEnd;


    //---- public ---------------------------------------------------------------------------------

    public CyApplicationViewController(FragmentActivity activity, TopActivity topActivity,
                                       CyApplicationViewInteractor appViewInter, CyNodeContext nodeContext, CyUpdateState updateState,
                                       CyViewPresenter presenter, CyGraphicSystem graphicSystem,
                                       CyEditableTextField editableTextField) {
        mEditableTextField = editableTextField;
        mIsRequestCloseKeyboard = true;
        mActivity = activity;
        mTopActivity = topActivity;

        // The delegate and the presenter holder both wrap the same presenter passed in here.
        _mwView = new CyMwViewDelegate(activity, updateState, presenter);
        _appViewInteractor = appViewInter;
        mAppType = appViewInter.getAppType();
        mNodeContext = nodeContext;
        _touchCheck = null;
        _presenter = presenter;
        mPresenterHolder = new CyViewPresenterHolder(presenter);
        _updateState = updateState;
        _graphicSystem = graphicSystem;
        _isRelease = false;
        mTopCancelCheck = new CyCancelCheck();
        _dialog = new CyDialog(topActivity);
        // The second argument selects the article lineup; getThumbnailLineUp returns one of these
        // two by its flag.
        _thumbnailLineUpDefault = new CyThumbnailLineUp(nodeContext, false);
        _thumbnailLineUpArticle = new CyThumbnailLineUp(nodeContext, true);
        _thumbnailShadowList = new ArrayList<CyThumbnailShadowProtocol>();
        _canvasViewPort = new CyCanvasViewPort();
        _unlockOtherViewList = null;
        mPartsForApp = new CyControllerPartsForApp(activity, appViewInter, presenter, updateState);
        mIsWaitUnloadThumbnail = false;
        mPartsController = null;
        mTouchCheckViewCanNull = null;
        // Starts armed so the first removeBackWhenPartsDrawEnd can clear the background.
        mIsRemoveBackWhenPartsDrawEnd = true;
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    public TopActivity getTopActivity() {
        return mTopActivity;
    }

    public void setViewAnimation(CyViewAnimation viewAnimation) {
        _viewAnimation = viewAnimation;
    }

    public void setGraphicSystem(CyGraphicSystem graphicSystem) {
        _graphicSystem = graphicSystem;
    }

    public void setRecommendPartsController(CyPartsViewController partsController) {
        mPartsController = partsController;
    }

    /**
     * Returns false only when a touch check is set, the scene canvas exists and is not in its
     * more-list state, and the check reports a collision at the point; every other case returns
     * true.
     */
    public boolean hitTest(float x, float y) {
        CySceneCanvas sceneCanvas = getSceneCanvas();
        if (sceneCanvas == null) {
            return true;
        } else if (sceneCanvas.isMoreList()) {
            return true;
        } else if (_touchCheck != null) {
            return !_touchCheck.isCollisionWhenHitTest(x, y);
        } else {
            return true;
        }
    }

    public void setTouchCheck(CyTouchCheck touchCheck) {
        _touchCheck = touchCheck;
    }

    /**
     * Stores the new size, truncated to int, in the shared viewport, then refreshes the font
     * scale. Only when device info reports a change does it update the layout, resize the
     * background and touch-check views, turn both lineups and refresh the parts; the return value
     * says whether that happened.
     */
    public boolean onRefreshScreen(float width, float height) {
        _canvasViewPort._screenWidth = (int) width;
        _canvasViewPort._screenHeight = (int) height;
        refreshFontScaleIfNeeds();
        if (mNodeContext.mDeviceInfo.onRefreshScreen(width, height)) {
            mNodeContext.mLayoutStatus.onRefreshScreen(mNodeContext.mDeviceInfo);
            // View bounds are changed on the UI thread, and the runnable reads the viewport size
            // when it runs, so the latest refresh decides the size.
            CyThreadManager.getInstance().addUIThread(true, new Runnable() {
                @Override
                public void run() {
                    if (_isRelease)
                        return;
                    if (mTopActivity != null) {
                        CyFrameLayout rootLayout = mTopActivity.getFrameLayout();
                        View backView = rootLayout._backgroundBaseView;
                        backView.setRight(_canvasViewPort._screenWidth);
                        backView.setBottom(_canvasViewPort._screenHeight);
                        if (mTouchCheckViewCanNull != null) {
                            mTouchCheckViewCanNull.setRight(_canvasViewPort._screenWidth);
                            mTouchCheckViewCanNull.setBottom(_canvasViewPort._screenHeight);
                        }
                    }
                }
            });
            _thumbnailLineUpDefault.changeDirection();
            _thumbnailLineUpArticle.changeDirection();
            mPartsForApp.onRefreshScreen();
            return true;
        } else {
            return false;
        }
    }

    public void refreshFontScaleIfNeeds() {
        // The scene canvas and the parts are rebuilt only when the node context reports that the
        // font scale changed.
        if (mNodeContext.refreshFontScaleIfNeeds()) {
            _appViewInteractor.refreshSceneCanvas();
            mPartsForApp.refreshFontScale();
        }
    }

    public CySprite captureView(int width, int height) {
        return _graphicSystem.captureView(_presenter, width, height);
    }

    public void drawNodeForCapture(CyNode node, float dx, float dy) {
        // The viewport is shared with touch handling and screen refresh. This resets it and then
        // shifts it, so dx 10 and dy -5 leave x 10 higher and y 5 lower than the reset values, and
        // it stays that way after the draw.
        _canvasViewPort.reset();
        _canvasViewPort._x += dx;
        _canvasViewPort._y += dy;
        _graphicSystem.setViewPort(_canvasViewPort);
        node.draw(_graphicSystem, _canvasViewPort);
        _graphicSystem.renderToScreen();
    }

    public boolean touch(MotionEvent event, int type, CyTouch touch, boolean isIgnoreAction) {
        if (_presenter == null) {
            return false;
        }
        // Pinch state is captured before startWithPinch updates it, so the code below can detect
        // entering a pinch (scene touches cancelled) and leaving one (pinch cancel event).
        boolean isBeforePinch = touch._isPinch;
        boolean isAccept = touch.startWithPinch(_canvasViewPort, event, type);
        // In footer-only update mode, touches above the footer are swallowed. With a device top of
        // 0, safe height 2000 and footer height 150, any y below 1850 returns false, and a
        // non-down touch there also broadcasts a cancel so earlier presses are released.
        if (_updateState.isFooterOnlyUpdate()) {
            CyDeviceInfo di = mNodeContext.mDeviceInfo;
            if (touch.getDefaultY() < di._top + di._safeHeight - mNodeContext.mLayoutStatus.getFooterHeight()) {
                if (touch._type != CyTouch.CYTOUCH_DOWN)
                    event(CyUIConfig.CyEventTouchesCancelled, null);
                return false;
            }
        }
        setNeedsDraw();
        // Ignored actions cancel the touch and broadcast a cancel, but the touch still reaches the
        // presenter below if it was accepted.
        if (isIgnoreAction) {
            touch.touchesCancelled();
            event(CyUIConfig.CyEventTouchesCancelled, null);
        }
        if (!isBeforePinch && touch._isPinch) {
            eventForScene(CyUIConfig.CyEventTouchesCancelled, null);
        }
        setCanButtonTouch();
        // Rejected touches skip the presenter but still go through the pinch-cancel and
        // end-of-touch steps.
        if (!isAccept) {
        } else if (touch._isPinch) {
            _presenter.touchFromPinch(touch, _canvasViewPort);
            touch.setBeforeTouch();
        } else {
            _presenter.touch(touch, _canvasViewPort);
            touch.setBeforeTouch();
        }
        // The pinch cancel event fires on any release, or when a pinch has just ended while
        // fingers stay down.
        if ((touch._type == CyTouch.CYTOUCH_UP)
                || (type == CyTouch.CYTOUCH_UP)
                || (isBeforePinch && !touch._isPinch)) {
            event(CyUIConfig.CyEventPinchCancel, null);
        }
        // The touch object is reset only when the last pointer lifts, so lifting one finger of
        // several keeps the remaining touch state.
        if (type == CyTouch.CYTOUCH_UP && event.getPointerCount() <= 1)
            touch.touchesCancelled();
        _appViewInteractor.checkWhenTouchEnd();
        // Returns true for every touch that gets past the presenter and footer checks, whether or
        // not it was accepted.
        return true;
    }

    public void touchCancelled(CyTouch touch) {
        setNeedsDraw();
        touch.touchesCancelled();
        event(CyUIConfig.CyEventTouchesCancelled, null);
        // Restarts the touch as an UP at its original position, so the presenter sees a release
        // and can reset pressed controls.
        touch.start(_canvasViewPort, touch.getDefaultX(), touch.getDefaultY(), CyTouch.CYTOUCH_UP);
        setCanButtonTouch();
        if (_presenter != null) {
            _presenter.touch(touch, _canvasViewPort);
        }
        _appViewInteractor.checkWhenTouchEnd();
    }

    @Override
    public void onReceivedUpdateComp(CyNotification notification) {
        // Null notifications are ignored. Otherwise the interactor, the parts and the presenter
        // are told in that order, and a frame update is requested.
        if (notification != null) {
            _appViewInteractor.onReceivedUpdateComp(notification);
            mPartsForApp.updateComp(notification);
            event(CyUIConfig.CyEventUpdateComp, notification);
            setNeedsUpdateFrame();
        }
    }

    @Override
    public void onReceivedRefresh() {
        _appViewInteractor.onReceivedRefresh();
        event(CyUIConfig.CyEventReceivedRefreshReq, null);
    }

    @Override
    public void onReceivedStartBrowser() {
        requestWhenStartBrowser();
    }

    @Override
    public void onReceivedChangePointConfig() {
        requestReservedAccount();
    }

    @Override
    public void onReceivedEndWebView() {
        if (_presenter != null)
            _presenter.endWebViewFromNotification();
    }

    public void refreshWhenSceneChange() {
        endAllEditMode();
        // The touch check belongs to the previous scene, so hitTest accepts all touches until a
        // new check is set.
        _touchCheck = null;
    }

    public void processWhenUpdateEnd() {
        // Releases textures that were queued for release during the update, using the node
        // context's texture loader.
        mNodeContext.mReleaseBookingQueue.releaseAll(mNodeContext.mTextureLoader, _appViewInteractor);
    }

    public void setMenuWidth(float menuWidth) {
        if (_presenter != null) {
            _presenter.setMenuWidth(menuWidth);
        }
    }

    /**
     * Goes to the presenter when no parts controller is attached, otherwise only to the parts
     * controller's own view; with neither, the event is dropped.
     */
    public void event(int type, Object obj) {
        if (mPartsController == null) {
            if (_presenter != null) {
                _presenter.event(type, obj);
            }
        } else {
            mPartsController.eventOnlyThisView(type, obj);
        }
    }

    /**
     * Same routing as event, but uses the presenter's scene-only entry point.
     */
    public void eventForScene(int type, Object obj) {
        if (mPartsController == null) {
            if (_presenter != null) {
                _presenter.eventForScene(type, obj);
            }
        } else {
            mPartsController.eventOnlyThisView(type, obj);
        }
    }

    public void eventForAllSceneCanvas(int type, Object obj) {

        if (mPartsController == null) {
            if (_presenter != null) {
                CySceneCanvas sceneCanvas = _presenter.getSceneCanvas();
                // Walks from the top scene canvas down through its stacked canvases so every level
                // gets the event; the app parts get it afterwards.
                while (sceneCanvas != null) {
                    sceneCanvas.event(type, obj);
                    sceneCanvas = sceneCanvas.getStackedCanvas();
                }
            }
            mPartsForApp.eventForViewParts(type, obj);
        } else {
            mPartsController.eventOnlyThisView(type, obj);
        }
    }

    public void eventForViewParts(int type, Object obj) {
        mPartsForApp.eventForViewParts(type, obj);
    }

    public void contentMenuAnimation() {
        if (_presenter != null)
            _presenter.setContentMenuRate(_viewAnimation.getContentMenuRate());
    }

    public void contentMenuRefresh() {
        if (_presenter != null)
            _presenter.contentMenuRefresh();
    }

    public void checkPositionForNode(CyNode node) {
        if (_presenter != null) {
            _presenter.checkPositionForNode(node, 0, 0);
        }
    }

    public void checkTutorialPosition() {
        if (_presenter == null) {
            return;
        }
        boolean isBusy = false;
        // The tutorial is told it is busy while either menu is still closing or another view is
        // open.
        if (!_viewAnimation.isMenuCloseFinish()
                || !_viewAnimation.isContentMenuCloseFinish()
                || _updateState.isOpenOtherView()
        ) {
            isBusy = true;
        }
        CyActiveTutorialFacade.getInstance().updateFrame(isBusy, _presenter);
    }

    public long convertFromSecondToAbsolute(double second) {
        // Scales seconds by the time units per second and truncates toward zero in the cast to
        // long.
        return (long) (CyUIConfig.CY_ONESECOND_TIME * second);
    }

    public void setNeedsUpdateFrame() {
        _updateState.setNeedsUpdateFrame();
    }

    public void setNeedsDraw() {
        _updateState.setNeedsDraw();
    }

    public boolean needsUpdateFrameWithReset() {
        // The parts are notified only when the flag was set, so they update on the same frames as
        // the main view.
        if (_updateState.needsUpdateFrameWithReset()) {
            mPartsForApp.updateWhenNeedsUpdateFrameWithReset();
            return true;
        }
        return false;
    }

    public boolean needsDrawWithReset() {
        // As with frame updates, the parts are told only when a redraw was actually pending.
        if (_updateState.needsDrawWithReset()) {
            mPartsForApp.updateWhenNeedsDrawWithReset();
            return true;
        }
        return false;
    }

    public void setIsOpenOtherView(boolean isopen) {
        // Opening another view calls stopActivity, which stops the dialog and dismisses tutorial
        // dialogs, and then cancels any tutorial, unless already released or there is no top
        // activity.
        if (isopen) {
            if (!_isRelease) {
                if (mTopActivity != null) {
                    stopActivity();
                    CyActiveTutorialFacade.getInstance().cancelTutorial();
                }
            }
        } else if (_updateState.isOpenOtherView())
            _appViewInteractor.refreshTagDBIfProgressDay();
        // Stored last so the checks above see the previous state.
        _updateState.setIsOpenOtherView(isopen);
    }

    /**
     * フッターのみ入力可能かどうかの設定
     * その時々にあわせて更新加理
     *
     * @param isOnly
     */
    public void setIsFooterOnlyUpdate(boolean isOnly) {
        if (isOnly) {
            // Only a change of state does anything, so repeated calls with the same value post
            // nothing.
            if (!_updateState.isFooterOnlyUpdate()) {
                _updateState.setIsFooterOnlyUpdate(isOnly);
                // The background is whitened on the UI thread, and only if footer-only update is
                // still on when the runnable runs, since a later call with false may have cleared
                // it.
                CyThreadManager.getInstance().addUIThread(true, new Runnable() {
                    @Override
                    public void run() {
                        if (!_isRelease) {
                            if (mTopActivity != null) {
                                CyFrameLayout rootLayout = mTopActivity.getFrameLayout();
                                if (rootLayout == null) {
                                    return;
                                }
                                if (_updateState.isFooterOnlyUpdate()) {
                                    View backView = rootLayout._backgroundBaseView;
                                    backView.setBackgroundColor(Color.WHITE);
                                }
                            }
                        }
                    }
                });
            }
        } else {
            if (_updateState.isFooterOnlyUpdate()) {
                _updateState.setIsFooterOnlyUpdate(isOnly);
                // Rearms the one-shot background removal so the next removeBackWhenPartsDrawEnd
                // can restore transparency.
                mIsRemoveBackWhenPartsDrawEnd = true;
            }
        }
    }

    /**
     * フッター外のタッチ検知をするための透明Viewの表示
     *
     * @param mwWebView
     */
    public void startIsFooterOnlyDrawWithView(View mwWebView) {
        CyFrameLayout rootLayout = mTopActivity.getFrameLayout();
        if (rootLayout == null)
            return;
        // The touch-check view is created once and reused; on later calls it is detached first so
        // it can be added again above the new web view.
        if (mTouchCheckViewCanNull == null) {
            mTouchCheckViewCanNull = new View(mActivity);
            mTouchCheckViewCanNull.setRight(_canvasViewPort._screenWidth);
            mTouchCheckViewCanNull.setBottom(_canvasViewPort._screenHeight);
            mTouchCheckViewCanNull.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Forwarded touches are handled under the GL lock, and are dropped after
                    // release or when the app view is gone.
                    synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                        if (_isRelease)
                            return false;
                        if (mTopActivity != null) {
                            CyApplicationView glView = mTopActivity.getFrameLayout().getAppView();
                            if (glView == null) {
                                return false;
                            }
                            return glView.onTouchEvent(event);
                        }
                        return false;
                    }
                }
            });
        } else {
            rootLayout.removeView(mTouchCheckViewCanNull);
        }
        _updateState.setIsFooterOnlyDrawWithUpdate(true);
        View backView = mTopActivity.getFrameLayout()._backgroundBaseView;
        backView.setBackgroundColor(Color.WHITE);
        if (mwWebView != null) {
            rootLayout.addView(mwWebView);
        }
        // Added after the web view so it is the top child and gets touches outside the footer
        // first.
        rootLayout.addView(mTouchCheckViewCanNull);
        _updateState.setNeedsDraw();
    }

    public void cancelIsFooterOnlyDraw() {
        _updateState.setIsFooterOnlyDrawWithUpdate(false);
        mIsRemoveBackWhenPartsDrawEnd = true;
        CyThreadManager.getInstance().addUIThread(true, new Runnable() {
            @Override
            public void run() {
                if (!_isRelease) {
                    if (mTopActivity != null) {
                        CyFrameLayout rootLayout = mTopActivity.getFrameLayout();
                        if (rootLayout == null)
                            return;
                        // If footer-only drawing was started again before this runs, the
                        // touch-check view is left in place.
                        if (_updateState.isFooterOnlyDraw()) {
                            return;
                        }
                        if (mTouchCheckViewCanNull != null) {
                            rootLayout.removeView(mTouchCheckViewCanNull);
                        }
                    }
                }
            }
        });
    }

    public void removeBackWhenPartsDrawEnd() {
        // Runs at most once per arming, and the flag is cleared even when footer-only drawing
        // keeps the background white.
        if (!mIsRemoveBackWhenPartsDrawEnd) {
            return;
        }
        mIsRemoveBackWhenPartsDrawEnd = false;
        if (!_updateState.isFooterOnlyDraw()) {
            CyThreadManager.getInstance().addUIThread(true, new Runnable() {
                @Override
                public void run() {
                    if (!_isRelease) {
                        if (mTopActivity != null) {
                            CyFrameLayout rootLayout = mTopActivity.getFrameLayout();
                            if (rootLayout == null)
                                return;
                            // Footer-only update also needs the white background, so the
                            // background is kept when that mode is on at run time.
                            if (_updateState.isFooterOnlyUpdate()) {
                                return;
                            }
                            View backView = rootLayout._backgroundBaseView;
                            backView.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }
            });
        }
    }

    public boolean isFooterOnlyUpdate() {
        return _updateState.isFooterOnlyUpdate();
    }

    public boolean isFooterOnlyDraw() {
        return _updateState.isFooterOnlyDraw();
    }

    /**
     * Marks another view as open and queues the runnable; runningForUpdateEnd runs it at the end
     * of the update, so the unlock happens between updates.
     */
    public void setLockWithUnlockThread(Runnable runnable) {
        setIsOpenOtherView(true);

        if (_unlockOtherViewList == null) {
            _unlockOtherViewList = new ArrayList<Runnable>();
        }
        _unlockOtherViewList.add(runnable);
    }

    public void runningForUpdateEnd() {
        if (_unlockOtherViewList != null) {
            List<Runnable> otherViewList = _unlockOtherViewList;
            // The count is read before the loop, so only the runnables present at the start run,
            // in the order they were added; the list is then cleared and dropped.
            int num = otherViewList.size();
            for (int i = 0; i < num; i++) {
                Runnable runnable = otherViewList.get(i);
                runnable.run();
            }
            otherViewList.clear();
            _unlockOtherViewList = null;
        }
    }

    /**
     * A null message shows as empty. Another view is marked open before the dialog appears, and
     * the OK button clears that mark before calling the caller's listener, which may be null.
     */
    public void openDialog(final FragmentActivity activity, String msg, final DialogInterface.OnClickListener onClick) {
        if (msg == null) {
            msg = "";
        }
        final String msgFinally = msg;
        setIsOpenOtherView(true);
        CyThreadManager.getInstance().runUIThreadDirect(false, new Runnable() {
            @Override
            public void run() {
                CommonDialogBuilder.instance(activity)
                        .setMessage(msgFinally)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setIsOpenOtherView(false);
                                if (onClick != null) {
                                    onClick.onClick(dialog, which);
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Works like the short form, with an optional title and button text; a null button label
     * becomes OK.
     */
    public void openDialog(final FragmentActivity activity, final String title, String msg, String buttonTxt, final DialogInterface.OnClickListener onClick) {
        if (msg == null) {
            msg = "";
        }
        final String msgFinally = msg;
        if (buttonTxt == null) {
            buttonTxt = "OK";
        }
        final String buttonTxtFinally = buttonTxt;
        setIsOpenOtherView(true);
        CyThreadManager.getInstance().runUIThreadDirect(false, new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = CyAlertDialogBuilder.instance(activity);
                builder.setMessage(msgFinally)
                        .setPositiveButton(buttonTxtFinally,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setIsOpenOtherView(false);
                                        if (onClick != null) {
                                            onClick.onClick(dialog, which);
                                        }
                                    }
                                });
                if (title != null) {
                    builder.setTitle(title);
                }
                builder.show();
            }
        });
    }

    public void setCanButtonTouch(boolean can) {
        _updateState.setCanButtonTouch(can);
    }

    public void setCanFooterTouch(boolean can) {
        _updateState.setCanFooterTouch(can);
    }

    public void requestWhenStartBrowser() {
        if (_presenter != null) {
            _presenter.requestWhenStartBrowser();
        }
    }

    public void requestReservedAccount() {
        if (_presenter != null) {
            _presenter.requestReservedAccount();
        }
    }

    public void selectFooterWithFix(int menu) {
        if (_presenter != null) {
            _presenter.selectFooterWithFix(menu);
        }
    }

    public boolean isOpenOtherView() {
        return _updateState.isOpenOtherView();
    }

    public boolean canButtonTouch() {
        return _updateState.canButtonTouch();
    }

    public boolean canFooterTouch() {
        return _updateState.canFooterTouch();
    }

    public boolean isTutorial() {
        return CyActiveTutorialFacade.getInstance().isInProgress();
    }

    public boolean isMenuOpenFinish() {
        return _viewAnimation.isMenuOpenFinish();
    }

    public boolean isMenuCloseFinish() {
        return _viewAnimation.isMenuCloseFinish();
    }

    public boolean isRunningSceneWithOpeningFinish() {
        if (_presenter == null) {
            return false;
        }
        return _presenter.isRunningSceneWithOpeningFinish();
    }

    public void openContentMenu(CyThumbnail thumbnail, CyContent content, CyTag tagMaster, CySceneCanvas sceneCanvas, CyThumbnailLineStatus lineStatus) {
        if (_presenter != null) {
            // Starts the open animation and tells the views before the presenter builds the menu
            // from a view model of the given items.
            _viewAnimation.openContentMenu();
            event(CyUIConfig.CyEventContentMenuStartAction, null);
            _presenter.openContentMenu(new CyContentMenuViewModel(thumbnail, content, tagMaster, sceneCanvas, lineStatus));
            setNeedsDraw();
        }
    }

    /**
     * Opens the same content menu in list-sort mode, with only the scene canvas set in the view
     * model.
     */
    public void openListSortItemMenu(CySceneCanvas sceneCanvas) {
        if (_presenter != null) {
            _viewAnimation.openContentMenu();
            event(CyUIConfig.CyEventContentMenuStartAction, null);
            CyContentMenuViewModel contentMenuViewModel = new CyContentMenuViewModel(null, null, null, sceneCanvas, null);
            contentMenuViewModel.setType(CyContentMenuViewModel.CY_ITEMMENUTYPE_LISTSORT);
            _presenter.openContentMenu(contentMenuViewModel);
            setNeedsDraw();
        }
    }

    public void selectListTypeButton() {
        if (_presenter != null) {
            // Magazine apps choose the list type from a menu; other app types toggle it directly.
            if (mAppType == CyUIConfig.CY_APPTYPE_MAGAZINE) {
                _viewAnimation.openContentMenu();
                event(CyUIConfig.CyEventContentMenuStartAction, null);
                CyContentMenuViewModel contentMenuViewModel = new CyContentMenuViewModel(null, null, null, null, null);
                contentMenuViewModel.setType(CyContentMenuViewModel.CY_ITEMMENUTYPE_LISTTYPE);
                _presenter.openContentMenu(contentMenuViewModel);
                setNeedsDraw();
            } else {
                changeListType();
            }
        }
    }

    public void changeListType() {
        if (_presenter != null) {
            CySceneIndexState sceneIndexState = _appViewInteractor._sceneIndexState;
            // Toggles between simple and thumbnail lines; any value other than simple becomes
            // simple. Edit mode is then turned off.
            if (sceneIndexState.getListLineType() == CyUIConfig.CY_LISTLINETYPE_SIMPLE) {
                sceneIndexState.setListLineType(CyUIConfig.CY_LISTLINETYPE_THM);
            } else {
                sceneIndexState.setListLineType(CyUIConfig.CY_LISTLINETYPE_SIMPLE);
            }
            setIsEditMode(false);
        }
    }

    /**
     * The names are swapped between app types. For magazines, simple lines show cybutton_listline;
     * for other types they show cybutton_listspread. The other line type gets the opposite name.
     */
    public String getListLineTypeTextureName(byte listLineType) {
        if (mAppType == CyUIConfig.CY_APPTYPE_MAGAZINE) {
            if (listLineType == CyUIConfig.CY_LISTLINETYPE_SIMPLE) {
                return "cybutton_listline";
            } else {
                return "cybutton_listspread";
            }
        } else {
            if (listLineType == CyUIConfig.CY_LISTLINETYPE_SIMPLE) {
                return "cybutton_listspread";
            } else {
                return "cybutton_listline";
            }
        }
    }

    public void closeContentMenu() {
        _viewAnimation.closeContentMenu();
        setNeedsDraw();
    }

    public boolean isContentMenuOpenFinish() {
        return _viewAnimation.isContentMenuOpenFinish();
    }

    public boolean isContentMenuCloseFinish() {
        return _viewAnimation.isContentMenuCloseFinish();
    }

    public void addRecycleThumbnailShadow(CyThumbnailShadowProtocol shadow) {
        // Shadows beyond 60 are not pooled and are simply not kept.
        if (_thumbnailShadowList.size() < 60) {
            _thumbnailShadowList.add(shadow);
        }
    }

    public CyThumbnailShadowProtocol getRecycleThumbnailShadow(byte alpha) {
        // Reuses the oldest pooled shadow after resetting its alpha, vertices and reset state.
        // With an empty pool a new one is made, the blank kind for magazine apps.
        if (_thumbnailShadowList.size() > 0) {
            CyThumbnailShadowProtocol shadow = _thumbnailShadowList.get(0);
            shadow.setAlpha(alpha);
            shadow.resetVertex();
            shadow.setIsReset();
            _thumbnailShadowList.remove(0);
            return shadow;
        } else {
            if (mAppType == CyUIConfig.CY_APPTYPE_MAGAZINE) {
                return new CyThumbnailShadowBlank(alpha);
            } else {
                return new CyThumbnailShadow(alpha);
            }
        }
    }

    public CyViewAnimation getViewAnimation() {
        return _viewAnimation;
    }

    public void setIsOpening(boolean isOpening) {
        _updateState.setIsOpening(isOpening);
        // Opening always turns edit mode off, and the parts get the new state after that.
        if (isOpening) {
            setIsEditMode(false);
        }
        mPartsForApp.setIsOpening(isOpening);
    }

    public void setIsEditMode(boolean isEditMode) {
        // Turning edit mode on always stores it and fires the change event, even if it was already
        // on. Turning it off goes ahead only when it is currently on and not being kept. For
        // example, false with the mode on and no keep sets it off, while false with the mode
        // already off returns at once.
        if (isEditMode != _updateState.isEditMode()
                && !isEditModeShouldKeep()) {
            ;
        } else if (isEditMode) {
            ;
        } else {
            return;
        }
        _updateState.setIsEditMode(isEditMode);
        eventForScene(CyUIConfig.CyEventChangeIsEditMode, null);
    }

    public boolean isEditModeShouldKeep() {
        // Edit mode is kept only while the interactor's parts use the custom list manager type.
        if (_appViewInteractor.getPartsForApp().isCustomListManagerType()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isEditMode() {
        return _updateState.isEditMode();
    }

    public void endAllEditMode() {
        // Unlike setIsEditMode(false), this clears edit mode regardless of the keep rule and fires
        // the change event even if it was already off.
        _updateState.setIsEditMode(false);
        eventForScene(CyUIConfig.CyEventChangeIsEditMode, null);
    }

    public boolean isOpening() {
        return _updateState.isOpening();
    }

    public CyDialog getDialog() {
        return _dialog;
    }

    public void setCanButtonTouch() {
        if (_presenter != null) {
            _presenter.setCanButtonTouch();
        }
    }

    public boolean isSceneRunning() {
        if (_presenter == null) {
            // With no presenter, the scene is treated as running.
            return true;
        }
        return _presenter.isSceneRunning();
    }

    public boolean isActiveSceneCanvas(CySceneCanvas sceneCanvas) {
        // Without a presenter every canvas counts as active; with one, a null on either side
        // counts as inactive.
        if (_presenter == null) {
            return true;
        }
        CySceneCanvas canvas = _presenter.getSceneCanvas();
        if (canvas == null || sceneCanvas == null) {
            return false;
        }
        return canvas.equals(sceneCanvas);
    }

    public CySceneCanvas getSceneCanvas() {
        // Falls back to the parts controller's canvas when there is no presenter.
        if (_presenter == null) {
            if (mPartsController != null) {
                return mPartsController.getSceneCanvas();
            } else {
                return null;
            }
        }
        return _presenter.getSceneCanvas();
    }

    public void fadeAnimationForFooter(float alphaRate) {
        if (_presenter != null) {
            _presenter.fadeAnimationForFooter(alphaRate);
        }
    }

    public boolean isBuyDraw() {
        if (_presenter == null) {
            return false;
        }
        return _presenter.isBuyDraw();
    }

    public CyApplicationViewInteractor getAppViewInteractor() {
        return _appViewInteractor;
    }

    public CyThumbnailLineUp getThumbnailLineUp(boolean isArticle) {
        if (isArticle) {
            return _thumbnailLineUpArticle;
        } else {
            return _thumbnailLineUpDefault;
        }
    }

    public CyCancelCheck getSceneCancelCheck() {
        return _appViewInteractor.getSceneCancelCheck();
    }

    public byte getAppType() {
        return mAppType;
    }

    public void checkWhenAlways() {
        // Checks the dialog timer, then notifies the scene and the parts.
        if (_dialog != null) {
            _dialog.checkTimer();
        }
        eventForScene(CyUIConfig.CyEventCheckWhenAlways, null);
        mPartsForApp.checkWhenAlways();
    }

    public CyCancelCheck getTopCancelCheck() {
        return mTopCancelCheck;
    }

    public void updateWhenResume() {
        setNeedsDraw();
        mPartsForApp.updateWhenResume();
    }

    public boolean endWebViewReturnCancelOtherView() {
        setNeedsDraw();
        mPartsForApp.endWebView();
        // Only when another view was open are the interactor parts told, animation touches
        // cancelled and the open mark cleared; the return value tells the caller whether that
        // happened.
        if (isOpenOtherView()) {
            _appViewInteractor.getPartsForApp().endWebView();
            _viewAnimation.touchesCancelled();
            setIsOpenOtherView(false);
            return true;
        }
        return false;
    }

    public void stopActivity() {
        _dialog.stopActivity();
        CyActiveTutorialFacade.getInstance().dismissDialogOnMainThread();
    }

    public void openKeyboard() {
        // The close request is withdrawn before the open check, so a call while the field is
        // already open still cancels a pending close.
        mIsRequestCloseKeyboard = false;
        if (isOpenKeyboard()) {
            return;
        }
        mEditableTextField.open(mTopActivity.getFrameLayout(), new CyEditableTextField.EditableTextFieldOpenedCallback() {
            @Override
            public void onOpened() {
                // Each callback takes the GL lock and does nothing without a presenter, so text
                // events reach the scene in step with drawing.
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    if (_presenter != null) {
                        eventForScene(CyUIConfig.CyEventStartTextEdit, null);
                        setNeedsDraw();
                    }
                }
            }
        }, new CyEditableTextField.EditableTextFieldClosedCallback() {
            @Override
            public void onClose(String text) {
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    if (_presenter != null) {
                        // Marks the keyboard as closed for isCloseKeyboardFlagOrReal before the
                        // scene is told that editing ended.
                        mIsRequestCloseKeyboard = true;
                        eventForScene(CyUIConfig.CyEventEndTextEdit, null);
                        setNeedsDraw();
                    }
                }
            }
        }, new CyEditableTextField.EditableTextFieldInputtingTextCallback() {
            @Override
            public void onInputtingText(String text) {
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    if (_presenter != null) {
                        eventForScene(CyUIConfig.CyEventUpdateTextEdit, text);
                        // Text still being typed requests a frame update rather than only a
                        // redraw.
                        setNeedsUpdateFrame();
                    }
                }
            }
        }, new CyEditableTextField.EditableTextFieldInputtedTextCallback() {
            @Override
            public void onInputtedText(String text) {
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    if (_presenter != null) {
                        eventForScene(CyUIConfig.CyEventInputtedTextEdit, text);
                        setNeedsDraw();
                    }
                }
            }
        }, new CyEditableTextField.EditableTextFieldChangedKeyboardHeightCallback() {
            @Override
            public void onChangedKeyboardHeight(float height) {
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    if (_presenter != null) {
                        eventForScene(CyUIConfig.CyEventChangeKeyboardHeight, height);
                        setNeedsDraw();
                    }
                }
            }
        });
    }

    public void closeKeyboard() {
        // The flag is set even when the field is already closed, so a later
        // isCloseKeyboardFlagOrReal reports closed.
        mIsRequestCloseKeyboard = true;
        if (!isOpenKeyboard()) {
            return;
        }
        mEditableTextField.close();
        setNeedsDraw();
        // Cancels touches so no press stays active after the keyboard goes away.
        event(CyUIConfig.CyEventTouchesCancelled, null);
    }

    public boolean isOpenKeyboard() {
        if (mEditableTextField == null) {
            return false;
        }
        // Counts the field as open while it is still opening as well as once it is open.
        return mEditableTextField.isOpening() || mEditableTextField.isOpened();
    }

    public boolean isCloseKeyboardFlagOrReal() {
        // True once a close is wanted, even before the field has actually closed.
        return (!isOpenKeyboard() || mIsRequestCloseKeyboard);
    }

    public float getKeyboardHeight() {
        if (mEditableTextField == null) {
            return 0;
        }
        return mEditableTextField.getKeyboardHeight();
    }

    public String getEnteredTextOnKeyboard() {
        return mEditableTextField.getText();
    }

    public String getKeyboardTextForGL() {
        return mEditableTextField.getText();
    }

    public void setKeyboardText(String txt) {
        mEditableTextField.setText(txt);
    }

    public void setKeyboardText(String txt, int pos) {
        mEditableTextField.setText(txt);
        mEditableTextField.setTextSelection(pos);
    }

    public void setKeyboardPlaceHolderText(String txt) {
        mEditableTextField.setPlaceHolderText(txt);
    }

    public void setKeyboardLayout(int width, int height, int leftPos, int topPos, Typeface typeFace, float textSize) {
        mEditableTextField.setLayout(width, height, leftPos, topPos, typeFace, textSize);
    }

    public void setEditableTextFieldWidthIfNeeds(int width) {
        mEditableTextField.setWidthIfNeeds(width);
    }

    public int getEditableTextFieldWidth() {
        return mEditableTextField.getWidth();
    }

    public boolean closeKeyboradIfNeeds() {
        // The close is posted to the UI thread and skipped if release happens first; the return
        // value says whether a close was scheduled.
        if (isOpenKeyboard()) {
            CyThreadManager.getInstance().addUIThread(true, new Runnable() {
                @Override
                public void run() {
                    if (!_isRelease) {
                        closeKeyboard();
                    }
                }
            });
            return true;
        }
        return false;
    }

    public void setKeyboardTextColor(CyColor color) {
        mEditableTextField.setTextColor(color);
    }

    public void setKeyboardPlaceHolderTextColor(CyColor color) {
        mEditableTextField.setPlaceHolderTextColor(color);
    }

    public void setKeyboardBackgroundColor(CyColor color) {
        mEditableTextField.setBackgroundColor(color);
    }

    public CyControllerPartsForApp getPartsForApp() {
        return mPartsForApp;
    }

    public CyViewPresenterHolder getPresenterHolder() {
        return mPresenterHolder;
    }

    public CyMwViewDelegate getViewDelegate() {
        return _mwView;
    }

    public CyUpdateState getUpdateState() {
        return _updateState;
    }

    public CyNodeContext getNodeContext() {
        return mNodeContext;
    }

    public CyNode getPresenterForEvent() {
        // Returns the node that event routing targets: the presenter, or the parts controller's
        // node when one is attached.
        if (mPartsController == null) {
            return _presenter;
        } else {
            return mPartsController.getPresenterForEvent();
        }
    }

    public void beforeCreateOtherViewParts() {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if (_presenter == null) {
                return;
            }
            // Raised here and cleared only by the GL runnable below, so
            // isWaitUnloadThumbnailFromAny stays true until the textures are released.
            mIsWaitUnloadThumbnail = true;
            // Release queued textures on the GL thread before the other view is built
            mTopActivity.getFrameLayout().getAppView().queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                        // The queued runnable may run after release, so it checks again under
                        // the lock.
                        if (_presenter == null || _isRelease) {
                            return;
                        }
                        event(CyUIConfig.CyEventBeforeCreateOtherViewPartsForBase, null);
                        mNodeContext.mReleaseBookingQueue.releaseAll(mNodeContext.mTextureLoader, _appViewInteractor);
                        mNodeContext.mTextureLoader.refreshBlankCache();
                        mIsWaitUnloadThumbnail = false;
                        CyTopViewConnection.getInstance().finishRecommendBackView();
                    }
                }
            });
            // The parts are told right away, before the queued GL work has run.
            mPartsForApp.beforeCreateOtherViewParts();
        }
    }

    public boolean isWaitUnloadThumbnailFromAny() {
        // True while this controller or any app part is still waiting for thumbnails to unload.
        return mPartsForApp.isWaitUnloadThumbnailFromAny() || mIsWaitUnloadThumbnail;
    }

    public void release() {
        // Whether this is the first release with a top activity is decided before the flag is set,
        // so tutorial dismissal and keyboard closing happen only once.
        boolean isActive = false;
        if (!_isRelease) {
            if (mTopActivity != null) {
                isActive = true;
            }
        }
        if (isActive) {
            CyActiveTutorialFacade.getInstance().dismissActiveTutorial();
        }
        // Set early so any runnable already posted to the UI or GL thread sees it and returns.
        _isRelease = true;
        mIsWaitUnloadThumbnail = false;
        _mwView.onFinal();
        mPresenterHolder.onFinal();
        _viewAnimation.onFinal();
        if (_dialog != null) {
            _dialog.release();
            _dialog = null;
        }
        // Queued textures are released before the node context is finalized, because the release
        // goes through its texture loader.
        mNodeContext.mReleaseBookingQueue.releaseAll(mNodeContext.mTextureLoader, _appViewInteractor);
        mNodeContext.onFinal();
        // Pending unlock runnables are dropped without running.
        _unlockOtherViewList = null;
        mTopCancelCheck.cancel();
        if (isActive) {
            CyThreadManager.getInstance().runUIThreadDirect(true, new Runnable() {
                @Override
                public void run() {
                    mEditableTextField.close();
                }
            });
        }
        mPartsForApp.onFinal();
        mPartsController = null;
    }

}
