/*
 * Runs the app's main screen as a translucent OpenGL surface that draws only when asked. The GL
 * renderer thread draws the presenter, and a low-priority frame thread started by this class
 * decides on each tick whether to request a render, queue an update onto the GL thread, or give
 * the texture loader spare time. Both threads, the touch path and the activity lifecycle calls all
 * share the flags below under the CyUIConfig.CY_SYNCHRO_GL lock. The first surface size change
 * builds the graphics system, loader, presenter, interactor and controller and then starts the
 * frame loop. release() tears them down, after which every entry point does nothing.
 */
package com.ixvano.dmagazine.cyclone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyRunnableView;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicSystemOpenGL;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUpdateState;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialFacade;
import com.ixvano.dmagazine.cyclone.application.activetutorial.implement.CyActiveTutorialStateRepositoryForRelease;
import com.ixvano.dmagazine.cyclone.application.analytics.implement.CyAnalyticsForRelease;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchParameterFactory;
import com.ixvano.dmagazine.cyclone.application.ui.CyEditableTextField;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;
import com.ixvano.dmagazine.cyclone.core.CyApplicationType;
import com.ixvano.dmagazine.cyclone.core.CyServiceType;
import com.ixvano.dmagazine.cyclone.core.CyTopViewRelationState;
import com.ixvano.dmagazine.cyclone.core.CyTopViewRelationStateRepository;
import com.ixvano.dmagazine.cyclone.data.CyTopViewRelationStateRepositoryImplement;
import com.ixvano.dmagazine.cyclone.os.CyEditableTextFieldFromOperation;
import com.ixvano.dmagazine.cyclone.os.notification.CyNotificationProcessorImplement;
import com.ixvano.dmagazine.top.TopActivity;
import com.ixvano.dmagazine.window.webview.WebSearchView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;

/**
 * The Runnable implementation is the frame loop, run on _frameThread rather than on the GL thread.
 */
public class CyApplicationView extends CyRunnableView implements Runnable {
    private CyGraphicSystem _graphicSystem;
    private CyTextureLoaderForApplication _textureLoader;
    private CyEditableTextField _editableTextField;
    /**
     * A System.nanoTime deadline passed to the texture loader as the time it may spend loading,
     * moved forward by one frame interval on each frame loop tick.
     */
    private long _usableLoadingTime;
    /**
     * Set from the controller after each draw, and kept true while any draw is still pending so
     * the frame loop keeps requesting renders instead of queueing updates.
     */
    private boolean _needsAdditionalDraw = true;
    /**
     * Tells onDrawFrame to run updateFrame itself; cleared only when the queued update block has
     * just updated and requested a render, so that frame is not updated twice.
     */
    private boolean _needsUpdateWhenDraw = true;
    private CyViewPresenter _presenter = null;
    private CyApplicationViewController _appViewController;
    private CyApplicationViewInteractor _appViewInteractor;
    /**
     * Static, so it is shared by every view instance; resetAllThread uses it to tell a first
     * initialisation from a later one.
     */
    private static CyThreadManager mThreadManager;
    /**
     * The thread currently allowed to run the frame loop; a loop whose own thread no longer
     * matches this field exits, which is how a thread is replaced or stopped.
     */
    private Thread _frameThread = null;
    /**
     * Gate that stops the frame loop from queueing another update block until the GL thread has
     * run an update or the surface changes.
     */
    private boolean _canSetUpdateQueue = true;
    private CyUpdateState _updateState = new CyUpdateState();
    private CyDeviceInfo mDeviceInfo;

    private CyTouch _touch = new CyTouch();

    /**
     * Created with no receiver; initWithGL injects the controller once it exists.
     */
    private CyNotificationProcessorImplement _notificationProcessor = new CyNotificationProcessorImplement(null);

    public CyApplicationView(Context context) {
        super(context);
        Activity activity = (Activity) context;
        // Kept only until initWithGL hands it to the controller and clears the field.
        _editableTextField = new CyEditableTextFieldFromOperation(activity, 100);

        // Requests 8-bit red, green, blue and alpha with no depth or stencil buffer, which
        // together with the on-top Z order and the translucent format lets content behind the
        // surface show through.
        this.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        this.setZOrderOnTop(true);
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        CyThreadManager.createIfNeeds();

        mDeviceInfo = new CyDeviceInfo();
        mDeviceInfo.setFirstConfig(activity);
        // Setting the renderer starts the GL thread, so every field the renderer reads must be
        // assigned before this call.
        setRenderer(new CDVGLRenderer());
    }

    /**
     * GL-thread callbacks; each one takes the shared lock before touching any view state.
     */
    private class CDVGLRenderer implements Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                // While the view is not runnable the size change is ignored, apart from reopening
                // the update gate below.
                if (_isRunnable) {
                    if(_presenter == null) {
                        // Switches to on-demand rendering, so frames are drawn only through
                        // requestRender from the frame loop or the draw path.
                        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                        initWithGL(gl, width, height);
                    }else{
                        onRefreshScreen(gl, width, height);
                    }
                }
                // Reopened unconditionally in case an update block queued before the surface
                // change is never run.
                _canSetUpdateQueue = true;
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                // Nothing can be drawn until initWithGL has built the presenter.
                if(_presenter == null) {
                    return;
                }
                setGL(gl);

                // When the surface is gone, the draw flag stays set so the next live frame
                // redraws.
                if (_isDestroyed) {
                    _updateState.setNeedsDraw();
                    return;
                }
                if (_needsUpdateWhenDraw) {
                    updateFrame();
                }
                boolean lIsDrawForTexture = false;
                // Reading resets the controller's flag, so its value is kept here for the
                // repeat-render decision below.
                _needsAdditionalDraw = _appViewController.needsDrawWithReset();
                _updateState.setNeedsUpdateFrame();
                // renderStart returns false when nothing can be drawn this time; the draw steps
                // are then skipped and the draw flag is set again below.
                lIsDrawForTexture = _graphicSystem.renderStart(0, 0, 0, 0);
                if (lIsDrawForTexture) {
                    CyCanvasViewPort lViewPort = _appViewController._canvasViewPort;
                    lViewPort.reset();
                    _graphicSystem.setViewPort(lViewPort);
                    _presenter.draw(_graphicSystem, lViewPort);
                    lIsDrawForTexture = _graphicSystem.renderToScreen();
                    _appViewController.removeBackWhenPartsDrawEnd();
                }
                if (!lIsDrawForTexture) { // 描画できなかったので次回も描画する
                    _updateState.setNeedsDraw();
                }
                // A pending draw keeps rendering in a chain of requestRender calls, but not while
                // another view is open or the surface is destroyed.
                if (_needsAdditionalDraw || _updateState.needsDraw()) {
                    _needsAdditionalDraw = true;
                    if ((!_updateState.isOpenOtherView()) && !_isDestroyed) {
                        requestRender();
                    }
                }
                _needsUpdateWhenDraw = true;
                _appViewController.runningForUpdateEnd();
                // Hands the remaining frame time, up to the _usableLoadingTime deadline, to
                // asynchronous texture loading.
                _textureLoader.proceedLoadingAsyncIfNeeds(_usableLoadingTime, true);
            }
        }

    }

    /**
     * Called only on the GL thread with the lock held, from onDrawFrame or the queued update
     * block; accumulated notifications are delivered first so that any change they make is seen by
     * the presenter update in the same pass.
     */
    private void updateFrame() {
        if ((!_updateState.isOpenOtherView()) && (!_isDestroyed)) {
            if (_notificationProcessor.notifyReceiverOfAccumulatedNotifications()) {
                _updateState.setNeedsDraw();
            }
            // The controller's flag is reset when read, so the presenter is updated once per
            // request.
            if (_appViewController.needsUpdateFrameWithReset()) {
                _presenter.updateFrame();
            }
        }
        // Reopening the gate here lets the frame loop queue the next update block.
        _canSetUpdateQueue = true;
    }

    /**
     * Delivers accumulated notifications outside the frame loop, doing nothing until the presenter
     * exists.
     */
    public void runNotificationProcessor() {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if ((_presenter != null) && _notificationProcessor.notifyReceiverOfAccumulatedNotifications()) {
                _updateState.setNeedsDraw();
            }
        }
    }

    @Override
    public void run() {
        // Snapshots are taken because release() clears these fields; a null here means
        // initialisation has not finished, so the thread ends at once.
        CyUpdateState updateState = this._updateState;
        CyTextureLoaderForApplication textureLoader = this._textureLoader;
        if (updateState == null || textureLoader == null) {
            return;
        }

        // Both values are compared with System.nanoTime and slept as nanoseconds, so msec is a
        // thirtieth and interval a sixtieth of one second in that unit.
        final long msec = CyUIConfig.CY_ONESECOND_TIME / 30;
        final long interval = CyUIConfig.CY_ONESECOND_TIME / 60;
        long runAt = System.nanoTime();
        // GLスレッドで実行されるフレーム更新処理
        Runnable updateBlock = new Runnable() {
            // Queued onto the GL thread through queueEvent when only an update is needed. It runs
            // updateFrame only when no draw is already pending, and requests a render only if the
            // update produced one.
            public void run() {
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    if (_isDestroyed) {
                        updateState.setNeedsDraw();
                        _needsUpdateWhenDraw = true;
                        return;
                    }
                    if (_presenter != null && !_needsAdditionalDraw &&
                            !_isDestroyed &&
                            !updateState.needsDraw()) {
                        updateFrame();
                        if (updateState.needsDraw()) {
                            requestRender();
                            // The render requested here follows an update that has just run, so
                            // onDrawFrame is told to skip its own update.
                            _needsUpdateWhenDraw = false;
                        } else {
                            _textureLoader.proceedLoadingAsyncIfNeeds(_usableLoadingTime, true);
                            _needsUpdateWhenDraw = true;
                        }
                    }
                    _canSetUpdateQueue = true;
                }
            }
        };
        // Low priority keeps this polling loop from competing with the UI and GL threads.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        while (!_isDestroyed) {
            Thread frameThread = _frameThread;
            if (frameThread == null) {
                break;
            }
            // A newer thread started by surfaceCreated or endWebView replaces this one, and the
            // old loop ends here.
            if (!Thread.currentThread().equals(frameThread)) {
                break;
            }
            // While another view covers this one, nothing is rendered; only the periodic checks
            // run, once per interval, until the view closes, the surface is destroyed or the
            // thread is stopped.
            if (updateState.isOpenOtherView()) {
                // 他のViewが開いている間は描画せず、最低限のチェックのみ行う
                while (!_isDestroyed && updateState.isOpenOtherView() && _frameThread != null) {
                    synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                        if (_presenter != null) {
                            if (!_isDestroyed) {
                                _appViewController.checkWhenAlways();
                                _appViewController.runningForUpdateEnd();
                                _appViewInteractor.checkProgressDayFromRunLoop();
                            }
                            // Called whenever the presenter exists, even after the surface is
                            // destroyed.
                            CyThreadManager.getInstance().checkWhenUpdateEndGL();
                        }
                    }
                    try {
                        TimeUnit.NANOSECONDS.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }
            long scheduledAt = 0;
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                if (_presenter != null) {

                    if (!_isDestroyed) {
                        _appViewInteractor.checkWhenEveryFrame();
                        _appViewController.checkWhenAlways();
                        _appViewController.runningForUpdateEnd();
                        _appViewInteractor.checkProgressDayFromRunLoop();
                    }
                    if (!updateState.isOpenOtherView() && !_isDestroyed) {
                        if (_appViewInteractor.needsUpdate()) {
                            updateState.setNeedsUpdateFrame();
                        }
                        if (textureLoader.needsUpdate()) {
                            updateState.setNeedsDraw();
                        }
                        long now = System.nanoTime();
                        // scheduledAt starts as the previous loading deadline and is the value the
                        // loader receives after a render request or a queued update.
                        scheduledAt = _usableLoadingTime;
                        if (now > scheduledAt) {
                            // A passed deadline keeps its offset within the interval. With
                            // interval I, now = 10I+3 and an old deadline of 9I+5, the new
                            // deadline is 5 + 10I+3 + I = 11I+8.
                            _usableLoadingTime = scheduledAt % interval + now + interval;
                        } else {
                            _usableLoadingTime = now + interval;
                        }
                        _appViewInteractor.checkWhenBeforeRun();
                        // Priority order: a pending draw requests a render; otherwise a pending
                        // update is queued once on the GL thread; otherwise the tick is idle and
                        // the loader gets a deadline one thirtieth of a second later.
                        if (updateState.needsDraw() || _needsAdditionalDraw) {
                            requestRender();
                        } else if (updateState.needsUpdateFrame() && _canSetUpdateQueue) {
                            _canSetUpdateQueue = false;
                            queueEvent(updateBlock);
                        } else {
                            scheduledAt = _usableLoadingTime + msec;
                        }
                        _textureLoader.checkWhenAlways();
                        CyThreadManager.getInstance().checkWhenUpdateEnd();
                    } else {
                        // Zero skips the loading call below while another view is open or the
                        // surface is destroyed.
                        scheduledAt = 0;
                    }
                    if (scheduledAt > 0) {
                        _textureLoader.proceedLoadingAsyncIfNeeds(scheduledAt, false);
                    }
                    _appViewController.getTopActivity().endWaitBackIfNeeds();
                }
            }

            // 次のフレーム時刻まで待機する
            runAt += interval;
            long now = System.nanoTime();
            // If the target has drifted more than one interval into the future, it is pulled back
            // to within one interval of now.
            if (runAt > now + interval) {
                runAt = runAt % interval + now;
            }
            // When the loop is late, it does not sleep and shortens the next target. With interval
            // 16, now 100 and runAt 70, runAt becomes 100 + 30%16 - 16 = 98, and the next pass
            // aims at 114.
            if (runAt < now) {
                runAt = now + (now - runAt) % interval - interval;
                continue;
            }
            try {
                TimeUnit.NANOSECONDS.sleep(runAt - System.nanoTime());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs once, on the GL thread under the lock, at the first size change. It builds the graphics
     * system, the texture loader and release queue, the node context, the state repositories, the
     * presenter, interactor and controller, and wires them to one another. The frame thread starts
     * last because run() returns at once while the texture loader is still null.
     */
    private void initWithGL(GL10 gl, int width, int height) {
        Context context = getContext();
        CyTopViewConnection.getInstance().setParameter(this);
        // On a repeat initialisation the shared thread manager's pending waits are dropped rather
        // than the manager being fetched again.
        resetAllThread();
        _graphicSystem = new CyGraphicSystemOpenGL(gl, CyGraphicDefine.CY_DRAWBUFFER_MAX, context);
        setGL(gl);
        // The same release queue goes to the texture loader and the node context.
        CyReleaseBookingQueue queue = new CyReleaseBookingQueue();
        _textureLoader = new CyTextureLoaderForApplication(_graphicSystem, queue, CyThreadManager.getInstance(), this);
        byte applicationType = CyApplicationType.getApplicationTypeByte();
        // Only the magazine application type selects the magazine search mode; every other type
        // uses manga mode, and the tutorial facade below gets true for non-magazine types.
        boolean isMagazine = (applicationType == CyUIConfig.CY_APPTYPE_MAGAZINE);
        CyNodeContext lNodeContext = new CyNodeContext(
                (FragmentActivity) context,
                applicationType,
                _updateState,
                mDeviceInfo,
                _textureLoader,
                queue, null);
        CySearchParameterFactory lSearchParameterFactory = new CySearchParameterFactory(isMagazine ? WebSearchView.SearchMode.MAGAZINE : WebSearchView.SearchMode.MANGA);
        CyTopViewRelationStateRepository lTopViewRelationStateRepository = new CyTopViewRelationStateRepositoryImplement(lSearchParameterFactory.getDefaultSearchMode());
        ServiceManager lServiceManager = ServiceManager.getInstance();
        Map<AccountType, ServiceType> lServiceTypeMap = lServiceManager.getServiceTypeMap();
        CyServiceType lCyServiceType = new CyServiceType(lServiceTypeMap);

        CyAnalyticsForRelease lAnalytics = new CyAnalyticsForRelease(applicationType);
        // A scene index state kept by TopActivity takes priority; in that case no pending top-view
        // relation state is restored.
        CySceneIndexState lSceneIndexState = TopActivity.getAndResetKeepSceneIndexState();
        CyTopViewRelationState state = null;
        if (lSceneIndexState == null) {
            state = lTopViewRelationStateRepository.getState();
            // A stored relation state is kept only when it has a search value; otherwise it is
            // dropped to null.
            if ((state != null) && state.existsSearchValue()) {
                // nop
            } else {
                state = null;
            }
            lSceneIndexState = new CySceneIndexState(applicationType, lCyServiceType.isPlatformAccount(), lCyServiceType.isFreePlan(), lTopViewRelationStateRepository);
        }
        this._presenter = new CyViewPresenter(lNodeContext);
        this._appViewInteractor = new CyApplicationViewInteractor();
        this._appViewInteractor.refreshWhenAfterCreate((TopActivity) context, this._presenter, this._updateState, lSearchParameterFactory, lSceneIndexState, lTopViewRelationStateRepository, lCyServiceType, lAnalytics);
        this._appViewController = new CyApplicationViewController((FragmentActivity) context, (TopActivity) context, this._appViewInteractor, lNodeContext,
                this._updateState, this._presenter, this._graphicSystem, this._editableTextField);
        // The controller now owns the text field, so the view drops its reference.
        this._editableTextField = null;

        _graphicSystem.onRefreshScreen(width, height);
        _presenter.createWithController(this._appViewController, this._appViewInteractor);
        this._notificationProcessor.inject(this._appViewController);

        CyActiveTutorialStateRepositoryForRelease lActiveTutorialStateRepository = new CyActiveTutorialStateRepositoryForRelease();
        CyActiveTutorialFacade.getInstance()
                .inject(lActiveTutorialStateRepository, lCyServiceType, lNodeContext, this._presenter, this._appViewController, lAnalytics, this._updateState, isMagazine == false);

        onRefreshScreen(gl, width, height);

        // Processed after the first screen refresh, so a restored search state is applied to a
        // screen that already has its size.
        _appViewInteractor.processPendingTopViewRelationState(state);

        _frameThread = new Thread(this);
        _frameThread.start();
    }

    /**
     * The controller decides whether the new size needs a full refresh of the graphics system and
     * presenter; a redraw is requested either way.
     */
    private void onRefreshScreen(GL10 gl, int width, int height) {
        this.setGL(gl);
        if (_appViewController.onRefreshScreen(width, height)) {
            this._graphicSystem.onRefreshScreen(width, height);
            this._presenter.refreshScreen();
            _needsUpdateWhenDraw = true;
        }
        _updateState.setNeedsDraw();
    }
    /**
     * Null-safe because the graphics system exists only between initWithGL and release.
     */
    private void setGL(GL10 gl) {
        final CyGraphicSystem graphicSystem = this._graphicSystem;
        if (graphicSystem != null) {
            graphicSystem.setGL(gl);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so multi-touch actions match the plain action
        // constants.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Returning true while uninitialised, covered by another view, or during an active
        // tutorial consumes the gesture without acting on it.
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if (this._presenter == null) {
                return true;
            }
            if (this._updateState.isOpenOtherView()) {
                return true;
            }
            if (CyActiveTutorialFacade.getInstance().isInProgress()) {
                return true;
            }
            // A press that misses the controller's hit area cancels any touch in progress and
            // returns false; for an Android view, refusing ACTION_DOWN means the rest of that
            // gesture is not delivered here.
            if ((action == MotionEvent.ACTION_DOWN) && (!_appViewController.hitTest(event.getX(), event.getY()))) {
                _appViewController.event(CyUIConfig.CyEventTouchesCancelled, null);
                return false;
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    return touchEvent(event, CyTouch.CYTOUCH_DOWN, false);
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    return touchEvent(event, CyTouch.CYTOUCH_UP, false);
                // Cancel and any unknown action both end the touch as an invalid release.
                case MotionEvent.ACTION_CANCEL:
                    return touchEvent(event, CyTouch.CYTOUCH_UP, true);
                case MotionEvent.ACTION_MOVE:
                // A second finger going down is handled as a drag of the current touch, not as a
                // new press.
                case MotionEvent.ACTION_POINTER_DOWN:
                    return touchEvent(event, CyTouch.CYTOUCH_DRAG, false);
                default:
                    return touchEvent(event, CyTouch.CYTOUCH_UP, true);
            }
        }
    }

    /**
     * Called with the lock held. It returns true when the parts refuse touches from another view
     * or the controller handles the event, and false only when the controller does not handle it.
     */
    private boolean touchEvent(MotionEvent event, int eventType, boolean isInvalide) {
        if (this._presenter == null) {
            return true;
        }

        if (!_appViewController.getPartsForApp().canTouchFromOtherView()) {
            return true;
        }

        if (this._appViewController.touch(event, eventType, _touch, isInvalide)) {
            if (this._updateState.isOpenOtherView()) {
                this.requestRender();
            }
            this._appViewController.runningForUpdateEnd();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Takes an incoming intent as a notification to be delivered on the next update, and forces a
     * redraw; it does nothing until initialised and runnable.
     */
    public void startActivity(Intent intent) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if (_isRunnable && this._presenter != null) {
                _notificationProcessor.receiveNotification(intent);
                // WebViewを閉じる指定がある場合
                if (_appViewController.isFooterOnlyUpdate()) {
                    if (intent != null) {
                        Boolean isClose = intent.getBooleanExtra("closeMagazineView", false);
                        if (isClose) {
                            _presenter.event(CyUIConfig.CyEventEndWebViewFooterOnly, null);
                            _appViewController.cancelIsFooterOnlyDraw();
                        }
                    }
                }
                this._updateState.setNeedsDraw();
            }
        }
    }

    /**
     * The resume steps run only while runnable, but the keyboard is closed whenever the presenter
     * exists.
     */
    public void updateWhenHomeReceiver() {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if (this._presenter != null) {
                if (_isRunnable) {
                    this._presenter.event(CyUIConfig.CyEventEditTextRemove, null);
                    this._presenter.updateWhenResume();
                    _appViewController.updateWhenResume();
                    _appViewInteractor.updateWhenResume();
                }
                _appViewController.closeKeyboradIfNeeds();
            }
        }
    }

    /**
     * Stops the frame loop by interrupting its sleep and clearing _frameThread, which the loop
     * checks on each pass.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if (this._presenter != null) {
                CyActiveTutorialFacade.getInstance().cancelTutorial();
                // A deadline of zero is passed to the texture loader here, before the surface goes
                // away.
                _textureLoader.proceedLoadingAsyncIfNeeds(0, false);
            }
            if (_frameThread != null) {
                _frameThread.interrupt();
                _frameThread = null;
            }
        }
    }

    /**
     * Clears the destroyed flag, cancels any touch in progress, forces both a draw and an update,
     * and replaces the frame thread.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            this._isDestroyed = false;
            if (this._presenter != null) {
                if (!this._updateState.isOpenOtherView()) {
                    _appViewController.touchCancelled(_touch);  // タッチを無効化
                    // The open-view state is read again after cancelling the touch, in case the
                    // cancel changed it.
                    if (this._updateState.isOpenOtherView()) {
                        this.requestRender();
                    }
                }
                this._updateState.setNeedsDraw();
                _needsUpdateWhenDraw = true;
                _canSetUpdateQueue = true;
                Thread frameThread = _frameThread;
                // The field is cleared before the interrupt so the old loop exits on its thread
                // check instead of running alongside the new one.
                _frameThread = null;
                if (frameThread != null) {
                    frameThread.interrupt();
                }

                _frameThread = new Thread(this);
                _frameThread.start();
            }
        }
    }

    public void onShowToast() {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if (this._presenter != null) {
                this._presenter.event(CyUIConfig.CyEventTouchesCancelled, null);
            }
        }
    }

    /**
     * Closes any other view and releases the parts view before the presenter gets its start event.
     */
    public void onStart() {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if (this._presenter != null) {
                CyTopViewConnection.getInstance().closeOtherView();
                _appViewController.getPartsForApp().releasePartsView();
                this._presenter.event(CyUIConfig.CyEventOnStart, null);
            }
        }
    }

    public void closeKeyboradIfNeeds() {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if (this._presenter != null) {
                _appViewController.closeKeyboradIfNeeds();
            }
        }
    }

    /**
     * Restarts the frame loop only if it was stopped while the surface is still alive, then tells
     * the presenter the web view has ended.
     */
    public void endWebView() {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if (this._presenter != null) {
                this._presenter.event(CyUIConfig.CyEventEditTextRemove, null);
                if (_frameThread == null && !_isDestroyed) {
                    _frameThread = new Thread(this);
                    _frameThread.start();
                }
                this._presenter.event(CyUIConfig.CyEventEndWebView, null);
            }
        }
    }

    /**
     * Returns false when the back press was used to close the keyboard, otherwise the presenter's
     * answer, and true before initialisation.
     */
    public boolean isBackPressedWithToast(boolean flag) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if (this._presenter != null) {
                if (_appViewController.closeKeyboradIfNeeds()) {
                    return false;
                }
                return this._presenter.isBackPressedWithToast(flag);
            }
            return true;
        }
    }

    public void stopActivity() {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if (this._presenter != null) {
                _appViewController.stopActivity();
            }
        }
    }

    /**
     * Releases each component and clears its field under the lock; because every other entry point
     * checks _presenter for null, they all do nothing afterwards.
     */
    @Override
    public void release() {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            super.release();
            if (this._presenter != null) {
                CyTopViewConnection.getInstance().releaseView(this);
                // The GL reference is cleared while the graphics system still exists, since setGL
                // only forwards to a non-null one.
                setGL(null);
                this._presenter.release();
                this._presenter = null;
                this._graphicSystem.release();
                this._graphicSystem = null;
                this._textureLoader.release();
                this._textureLoader = null;
                this._appViewInteractor.release();
                this._appViewInteractor = null;
                _appViewController.release();
                _appViewController = null;
                CyThreadManager.getInstance().checkWhenUpdateEndGL();
                _notificationProcessor = null;
            }

            if (_frameThread != null) {
                _frameThread.interrupt();
                _frameThread = null;
            }
            _touch = null;
        }
    }

    /**
     * Called from initWithGL with the lock held.
     */
    private void resetAllThread() {
        if(mThreadManager == null){
            mThreadManager = CyThreadManager.getInstance();
        }else {
            mThreadManager.removeAllWait();
        }
    }

    public CyApplicationViewController getAppViewController() {
        return _appViewController;
    }

    public CyApplicationViewInteractor getAppViewInteractor() {
        return this._appViewInteractor;
    }
}
