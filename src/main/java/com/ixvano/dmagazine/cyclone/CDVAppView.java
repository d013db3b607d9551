/*
 * Hosts the app in a GL surface and drives it from three threads. The renderer draws only on
 * demand, while a pacing thread (this Runnable) wakes once per frame period to request a render or
 * to queue update work onto the GL thread. A handler thread forwards touch input to the director.
 * The renderer, these threads and the lifecycle callbacks synchronize on a shared GL lock object,
 * and texture work additionally takes the texture manager's main thread lock and then a texture
 * lock. The first surface change sets GL state and starts the pacing and touch threads through
 * begin; later size changes re-lay out the scene. Flags such as _drawFlag, _updateFlag, _request
 * and _startFix carry state between these threads.
 */
package com.ixvano.dmagazine.cyclone;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.ixvano.dmagazine.cyclone.Layer.CDLAppManager;
import com.ixvano.dmagazine.cyclone.Layer.CDLSceneManager;
import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CDVAppView extends GLSurfaceView implements Runnable {

    private class CDVGLRenderer implements GLSurfaceView.Renderer {

        public CDVGLRenderer() {
            super();
        }

        @Override
        public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
            return;
        }

        @Override
        public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
            synchronized (CDOAppConfig.CDL_SYNCHRO_GL) {
                if (null == _appMain) {
                    return;
                }
                if (null == _appManager) {
                    gl.glEnable(GL10.GL_BLEND);
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    gl.glEnable(GL10.GL_TEXTURE_2D);
                    gl.glFrontFace(GL10.GL_CCW);
                    gl.glEnable(GL10.GL_CULL_FACE);
                    gl.glCullFace(GL10.GL_BACK);
                    // From here on, frames are drawn only when requestRender is called by the
                    // renderer itself or by the pacing thread.
                    CDVAppView.this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    CDVAppView.this._remGl = gl;
                    CDVAppView.this._appMain.setFirstSize(width, height);
                    CDVAppView.this.setDeviceData(gl, width, height);
                    CDVAppView.this._appMain._layoutHelper.setFirst(CDVAppView.this._appMain._stateManager._serviceMode);
                    // Remembered so its priority can be raised while frames are chained and
                    // lowered again when the loop pauses.
                    CDVAppView.this._glThread = Thread.currentThread();
                    CDVAppView.this._touchEventThread = new HandlerThread("cycTouch");
                    CDVAppView.this._touchEventThread.start();
                    CDVAppView.this._touchEventHandler = new Handler(CDVAppView.this._touchEventThread.getLooper());
                    CDVAppView.this.begin(gl);
                } else {
                    final CDSDirector director = CDSDirector.getInstance();
                    CDSDeviceInfo deviceInfo = director._deviceInfo;
                    if ((width != (int) deviceInfo._screenWidth) || (height != (int) deviceInfo._screenHeight)) {
                        CDVAppView.this.setDeviceData(gl, width, height);
                        CDVAppView.this._appManager.checkDataReset(gl);
                        director._layerManager.refresh(gl);
                        CDVAppView.this._appManager.fixOrientation();
                        // Resets the time budget and marks a draw so that the next frame redraws
                        // with the new layout.
                        CDVAppView.this._limitTime = CDOAppConfig.CDL_ONEFRAME_HALF;
                        CDVAppView.this._startTime = System.nanoTime();
                        CDVAppView.this._appMain._runCheck.setDraw();
                        final CDLSceneManager scene = (CDLSceneManager) CDVAppView.this._appManager.find("sceneManager");
                        scene.changeObject();
                    }
                }
            }
            return;
        }

        @Override
        public void onDrawFrame(final GL10 gl) {
            CDVAppView.this._remGl = gl;
            if (CDVAppView.this._startFix) {
                CDVAppView.this._startTime = System.nanoTime();
                CDVAppView.this._startFix = false;
            }
            synchronized (CDOAppConfig.CDL_SYNCHRO_GL) {
                if (null == CDVAppView.this._appMain) {
                    return;
                }
                final CDOTextureManager textureManager = CDVAppView.this._appMain._textureManager;
                final CDORunCheck runCheck = CDVAppView.this._appMain._runCheck;
                // The matching mainThreadUnLock call is made in createTex, stamped with the budget
                // start time.
                textureManager.mainThreadLock();
                synchronized (CDOAppConfig.CDL_SYNCHRO_TEX) {
                    CDVAppView.this.update(gl);
                    final CDSDirector director = CDSDirector.getInstance();
                    gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
                    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
                    // When a draw is pending, an update is flagged for the next cycle.
                    CDVAppView.this._drawFlag = runCheck.checkDraw(true);
                    if (CDVAppView.this._drawFlag) {
                        runCheck.setUpdate();
                    }
                    CDSDeviceInfo deviceInfo = director._deviceInfo;
                    final float proportion = deviceInfo._screenHeight / deviceInfo._screenWidth;
                    gl.glMatrixMode(GL10.GL_PROJECTION);
                    gl.glLoadIdentity();
                    gl.glOrthof(-1.0f, 1.0f, -proportion, proportion, -1.0f, 1.0f);
                    gl.glMatrixMode(GL10.GL_MODELVIEW);
                    gl.glLoadIdentity();
                    gl.glDisable(GL10.GL_DEPTH_TEST);
                    director._layerManager.drawList(gl, CDVAppView.this._appManager);
                    director._primitiveCache.draw(gl);
                    CDVAppView.this.createTex(gl);
                }
                // Renders keep chaining while draws are pending and the surface is alive. The
                // first time through, the GL thread gets maximum priority; the pacing thread
                // lowers it again when the loop pauses.
                if (CDVAppView.this._drawFlag || runCheck.checkDraw(false)) {
                    CDVAppView.this._drawFlag = true;
                    if (runCheck.checkCyclone() && !CDVAppView.this._destroyed) {
                        CDVAppView.this.requestRender();
                    }
                    if (!CDVAppView.this._setPriority) {
                        CDVAppView.this._glThread.setPriority(Thread.MAX_PRIORITY);
                        CDVAppView.this._setPriority = true;
                    }
                }
                // Lets the next update call run the layers again.
                CDVAppView.this._updateFlag = true;
                return;
            }
        }

    }

    private CDVAppMain _appMain;
    /**
     * Last GL object seen on the GL thread; the queued loop runnable uses it, since queueEvent
     * runs that work on the GL thread.
     */
    private GL10 _remGl;
    /**
     * Pacing thread; its loop runs only while this field is non-null, so terminate ends it by
     * setting it to null.
     */
    private Thread _thread;
    private Thread _glThread;
    private HandlerThread _touchEventThread;
    private Handler _touchEventHandler;
    private boolean _drawFlag;
    private boolean _updateFlag;
    private boolean _destroyed;
    private boolean _setPriority;
    private CDLAppManager _appManager;
    private long _loopFrame;
    /**
     * Nanosecond budget for texture creation in one window; _startTime marks the start of that
     * window.
     */
    private long _limitTime;
    private long _startTime;
    /**
     * When true, the next frame or pacing tick restarts the budget window at the current time.
     */
    private boolean _startFix;
    /**
     * Whether createObject should be called again; cleared when object creation reports no more
     * work or when the menu is running.
     */
    private boolean _request;

    public CDVAppView(final Context context) {
        super(context);
        this._drawFlag = true;
        this._updateFlag = true;
        this._destroyed = false;
        this._setPriority = false;
        this._appManager = null;
        this._glThread = null;
        this._startTime = 0;
        this._startFix = true;
        this._request = true;
        // The context must be a FragmentActivity, or this cast fails.
        this._appMain = new CDVAppMain((FragmentActivity)context, this.getResources());
        this._loopFrame = CDOAppConfig.CDL_ONEFRAME_RATE;
        this.setRenderer(new CDVGLRenderer());
    }

    /**
     * Finds the child registered by the app main and starts the pacing thread only after the app
     * manager has begun.
     */
    private void begin(final GL10 gl) {
        this._appManager = (CDLAppManager) this._appMain.find("appManager");
        this._appManager.begin(gl);
        this._limitTime = CDOAppConfig.CDL_ONEFRAME_HALF;
        this._startTime = System.nanoTime();
        this._thread = new Thread(this);
        this._thread.start();
    }

    /**
     * When the elapsed time exceeds the budget, the window is restarted and back-dated by the
     * remainder, and object creation is requested again. For example, an 8 ms budget with 19 ms
     * elapsed gives a 3 ms remainder, so the start becomes now minus 3 ms. Returns whether the
     * budget was exceeded.
     */
    private boolean timeLimit(final long time) {
        if (this._limitTime < time) {
            final long pause = time % this._limitTime;
            this._startTime = System.nanoTime() - pause;
            this._request = true;
            return true;
        }
        return false;
    }

    /**
     * Updates the director's screen size first, then sets the viewport to the whole surface.
     */
    private void setDeviceData(final GL10 gl, final int width, final int height) {
        CDSDirector.getInstance().refresh(width, height);
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void run() {
        long lastSleepTime = System.nanoTime();
        final CDVAppMain root = this._appMain;
        if (null == root) {
            return;
        }
        final CDORunCheck runCheck = root._runCheck;
        // Queued onto the GL thread when no draw is pending. It runs an update and then either
        // requests a render if a draw became pending, or spends the remaining time creating
        // textures.
        final Runnable loop = new Runnable() {
            @Override
            public void run() {
                synchronized (CDOAppConfig.CDL_SYNCHRO_GL) {
                    if (null != CDVAppView.this._appMain) {
                        if (!CDVAppView.this._drawFlag && !CDVAppView.this._destroyed) {
                            CDVAppView.this._appMain._textureManager.mainThreadLock();
                            synchronized (CDOAppConfig.CDL_SYNCHRO_TEX) {
                                CDVAppView.this.update(CDVAppView.this._remGl);
                            }
                            if (CDVAppView.this._appMain._runCheck.checkDraw(false)) {
                                CDVAppView.this.requestRender();
                                CDVAppView.this._updateFlag = false;
                            } else {
                                CDVAppView.this.createTex(CDVAppView.this._remGl);
                                CDVAppView.this._updateFlag = true;
                                // While the menu is running, object creation requests stop.
                                if (CDVAppView.this._appManager.checkMenuRun()) {
                                    CDVAppView.this._request = false;
                                }
                            }
                        }
                    }
                }
            }
        };
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        // Exits only when terminate sets _thread to null.
        for (;null != this._thread;) {
            if (runCheck.checkCyclone() && !this._destroyed) {
                synchronized (CDOAppConfig.CDL_SYNCHRO_GL) {
                    // Checked again inside the lock, since surface destruction or terminate may
                    // have changed the state while waiting for it.
                    if (runCheck.checkCyclone() && !this._destroyed) {
                        if (this._startFix) {
                            this._startTime = System.nanoTime();
                            this._startFix = false;
                        }
                        if (runCheck.checkDraw(false) || this._drawFlag) {
                            this.requestRender();
                        } else {
                            if (runCheck.checkUpdate(false) || this._request) {
                                this.queueEvent(loop);
                            }
                        }
                    }
                }
                // Skips whole periods that were missed, so a late thread does not fire a burst of
                // ticks. With a 16 ms period and 40 ms elapsed, the start advances by 32 ms and
                // the thread sleeps until the 48 ms mark.
                while ((System.nanoTime() - lastSleepTime) > this._loopFrame) {
                    lastSleepTime += this._loopFrame;
                }
                final long nextSleepTime = lastSleepTime + this._loopFrame;
                if ((System.nanoTime() - lastSleepTime) <= this._loopFrame) {
                    try {
                        TimeUnit.NANOSECONDS.sleep(nextSleepTime - System.nanoTime());
                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                lastSleepTime = nextSleepTime;
            } else {
                // While paused, the GL thread priority is lowered and the thread sleeps in period
                // steps under the stop lock. It also leaves the wait when the app main is cleared.
                if (this._setPriority) {
                    this._glThread.setPriority(Thread.MIN_PRIORITY);
                    this._setPriority = false;
                }
                synchronized (CDOAppConfig.CDL_TEXLOOP_STOP) {
                    while (!runCheck.checkCyclone() || this._destroyed) {
                        if (null == this._appMain) {
                            break;
                        }
                        try {
                            TimeUnit.NANOSECONDS.sleep(this._loopFrame);
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Restarting from now keeps the catch-up loop from replaying the whole pause.
                    lastSleepTime = System.nanoTime();
                }
            }
        }
    }

    /**
     * A newer start time from the texture manager moves the budget window later. The layers run
     * only when _updateFlag is set, the loop is running and checkUpdate(true) reports pending
     * work; after a run, drawSet is called unless the menu is running, and object creation is
     * requested.
     */
    private void update(final GL10 gl) {
        final CDOTextureManager textureManager = this._appMain._textureManager;
        final long time = textureManager.getStartTime();
        if ((time != 0L) && (this._startTime < time)) {
            this._startTime = time;
        }
        if (this._updateFlag) {
            final CDORunCheck runCheck = this._appMain._runCheck;
            if (runCheck.checkCyclone()) {
                textureManager.setResponseTexture();
                if (runCheck.checkUpdate(true)) {
                    CDSDirector.getInstance()._layerManager.run(gl);
                    final CDLAppManager app = this._appManager;
                    if (!app.checkMenuRun()) {
                        app.drawSet();
                    }
                    this._request = true;
                }
            }
        }
    }

    /**
     * Objects are created only while the window is within budget, and createObject's result
     * decides whether more remain. If the budget has not run out, the texture lock is released,
     * image requests start and the window is marked for restart.
     */
    private void createTex(final GL10 gl) {
        if (this._appMain._runCheck.checkCyclone()) {
            if (this._request && (!this._appManager.checkMenuRun())) {
                if (this._limitTime >= (System.nanoTime() - this._startTime)) {
                    this._request = this._appManager.createObject(gl, this._startTime, this._limitTime);
                }
            }
            if (!this.timeLimit(System.nanoTime() - this._startTime)) {
                final CDOTextureManager textureManager = this._appMain._textureManager;
                textureManager.mainThreadUnLock(this._startTime);
                this._appMain._responseManager.startRequestImage(textureManager);
                this._startFix = true;
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (null != this._touchEventHandler) {
            final int action = event.getAction();
            final float x = event.getX();
            final float y = event.getY();
            this._touchEventHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        synchronized (CDOAppConfig.CDL_SYNCHRO_GL) {
                            if (null != CDVAppView.this._appMain) {
                                if (CDVAppView.this._appMain._runCheck.checkTouch()) {
                                    switch (action) {
                                    case MotionEvent.ACTION_DOWN:
                                        CDSDirector.getInstance().onTouchBegan(x, y);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        CDSDirector.getInstance().onTouchEnded(x, y);
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        CDSDirector.getInstance().onTouchMoved(x, y);
                                        break;
                                    case MotionEvent.ACTION_CANCEL:
                                        CDVAppView.this._appManager.touchesCancelled();
                                        CDSDirector.getInstance().onTouchCancelled(x, y);
                                        break;
                                    default:
                                        CDVAppView.this._appManager.touchesCancelled();
                                        CDSDirector.getInstance().onTouchReset();
                                        break;
                                    }
                                    // Lets touch input restart an expired budget window.
                                    if (CDVAppView.this._startFix) {
                                        CDVAppView.this.timeLimit(System.nanoTime() - CDVAppView.this._startTime);
                                    }
                                }
                            }
                        }
                    }
                }
                );
        }
        return true;
    }

    /**
     * Intents carrying the startBrowser or changePointConfig extra set the request flag before
     * being passed on; all intents are ignored until the app manager exists.
     */
    public void startActivity(Intent intent) {
        synchronized (CDOAppConfig.CDL_SYNCHRO_GL) {
            if (null != this._appManager) {
                if ((intent.getBooleanExtra("startBrowser", false)) || (intent.getBooleanExtra("changePointConfig", false))) {
                    this._appMain._runCheck.setRequestDPoint();
                }
                this._appManager.startActivity(intent);
            }
        }
    }

    @Override
    public void surfaceDestroyed(final android.view.SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        synchronized (CDOAppConfig.CDL_SYNCHRO_GL) {
            this._destroyed = true;
        }
    }

    @Override
    public void surfaceCreated(final android.view.SurfaceHolder holder) {
        super.surfaceCreated(holder);
        synchronized (CDOAppConfig.CDL_SYNCHRO_GL) {
            this._destroyed = false;
            if (null != this._appManager) {
                final CDORunCheck runCheck = this._appMain._runCheck;
                if (runCheck.checkCyclone()) {
                    this._appManager.touchesCancelled();
                    CDSDirector.getInstance().onTouchReset();
                }
                runCheck.setDraw();
                if (null != this._thread) {
                    this._thread.interrupt();
                } else {
                    this._thread = new Thread(this);
                    this._thread.start();
                }
            }
        }
    }
    public void endWebView() {
        synchronized (CDOAppConfig.CDL_SYNCHRO_GL) {
            if (null != this._appManager) {
                this._appManager.endWebView();
            }
        }
    }
    public void setRequestDPoint() {
        synchronized (CDOAppConfig.CDL_SYNCHRO_GL) {
            if (null != this._appMain) {
                this._appMain._runCheck.setRequestDPoint();
            }
        }
    }
    /**
     * Releases the director and drops the references that every thread checks, so queued work does
     * nothing. It then quits the touch thread and interrupts and clears the pacing thread so its
     * loop ends.
     */
    public void terminate() {
        synchronized (CDOAppConfig.CDL_SYNCHRO_GL) {
            CDSDirector.getInstance().release(null);
            this._appMain = null;
            this._appManager = null;
            this._remGl = null;
            this._destroyed = true;
            if (null != this._touchEventThread) {
                this._touchEventThread.quit();
                this._touchEventHandler = null;
                this._touchEventThread = null;
            }
            if (null != this._thread) {
                this._thread.interrupt();
                this._thread = null;
            }
        }
    }

}
