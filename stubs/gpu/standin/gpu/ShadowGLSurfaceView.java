/*
 * Stand-in for the GPU behind android.opengl.GLSurfaceView, as a Robolectric shadow (registered
 * in src/test/resources/robolectric.properties): there is no EGL and no GL thread here. The
 * Renderer given to setRenderer is driven on the main looper, in the order a device's GL thread
 * keeps: queued events first, then onSurfaceCreated for a new context, onSurfaceChanged for a new
 * or resized surface, and onDrawFrame when a frame is asked for (requestRender, onResume, a
 * surface change, or each frame interval in RENDERMODE_CONTINUOUSLY). The GL it hands over is a
 * StandInGL: it takes every call and shows nothing. The surface exists while the view is attached
 * and laid out with a size; the SurfaceHolder callbacks (the view's own surfaceCreated,
 * surfaceChanged, surfaceDestroyed among them) hear of it as on a device. Robolectric draws no
 * view tree, so the draw pass that on a device calls the view's computeScroll (scroll and fling
 * animations) is stood in for by a call at each frame interval of the main looper's clock while
 * the view is attached. Touch events are not handled here: they go through the normal View
 * dispatch.
 */
package standin.gpu;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

    /** Frame interval of RENDERMODE_CONTINUOUSLY, in milliseconds of the main looper's clock. */
    private static final long FRAME_INTERVAL_MS = 16;

    /** The most queued events one step runs; more go to the next step. */
    private static final int MAX_EVENTS_PER_STEP = 1000;

    @RealObject
    private GLSurfaceView realView;

    private final Object lock = new Object();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable step = this::step;
    private final ArrayDeque<Runnable> eventQueue = new ArrayDeque<>();

    // All below are guarded by lock.
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean paused;
    private boolean hasSurface;
    private int width;
    private int height;
    private boolean sizeChanged;
    private boolean renderRequested;
    /** The current context, or null when there is none (not yet made, or lost on pause or detach). */
    private GL10 gl;
    private boolean haveEglSurface;
    private boolean stepPosted;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        synchronized (lock) {
            if (this.renderer != null) {
                throw new IllegalStateException("setRenderer has already been called for this instance.");
            }
            this.renderer = renderer;
        }
        SurfaceTracker tracker = new SurfaceTracker();
        realView.addOnAttachStateChangeListener(tracker);
        realView.addOnLayoutChangeListener(tracker);
        schedule();
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        if (renderMode < GLSurfaceView.RENDERMODE_WHEN_DIRTY || renderMode > GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            throw new IllegalArgumentException("renderMode");
        }
        synchronized (lock) {
            this.renderMode = renderMode;
        }
        schedule();
    }

    @Implementation
    protected int getRenderMode() {
        synchronized (lock) {
            return renderMode;
        }
    }

    @Implementation
    protected void requestRender() {
        synchronized (lock) {
            renderRequested = true;
        }
        schedule();
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("r must not be null");
        }
        synchronized (lock) {
            eventQueue.add(r);
        }
        schedule();
    }

    @Implementation
    protected void onPause() {
        synchronized (lock) {
            paused = true;
            haveEglSurface = false;
            // Without setPreserveEGLContextOnPause(true) a device releases the context, and the
            // next frame after onResume starts with onSurfaceCreated.
            if (!preservesContextOnPause()) {
                gl = null;
            }
        }
    }

    @Implementation
    protected void onResume() {
        synchronized (lock) {
            paused = false;
            renderRequested = true;
        }
        schedule();
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
        synchronized (lock) {
            hasSurface = true;
        }
        schedule();
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        synchronized (lock) {
            width = w;
            height = h;
            sizeChanged = true;
            renderRequested = true;
        }
        schedule();
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (lock) {
            hasSurface = false;
            haveEglSurface = false;
        }
    }

    private boolean preservesContextOnPause() {
        try {
            Field field = GLSurfaceView.class.getDeclaredField("mPreserveEGLContextOnPause");
            field.setAccessible(true);
            return field.getBoolean(realView);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** Posts one step to the main looper unless one is already waiting. Any thread may call it. */
    private void schedule() {
        synchronized (lock) {
            if (stepPosted) {
                return;
            }
            stepPosted = true;
        }
        mainHandler.post(step);
    }

    /** One turn of a device's GL thread loop, on the main looper thread. */
    private void step() {
        synchronized (lock) {
            stepPosted = false;
        }
        // Queued events run first, whether or not there is a surface, as on a device.
        for (int i = 0; i < MAX_EVENTS_PER_STEP; i++) {
            Runnable event;
            synchronized (lock) {
                event = eventQueue.poll();
            }
            if (event == null) {
                break;
            }
            event.run();
        }

        GLSurfaceView.Renderer r;
        GL10 frameGl;
        boolean createContext = false;
        boolean changeSize = false;
        int w;
        int h;
        synchronized (lock) {
            boolean readyToDraw = renderer != null && !paused && hasSurface && width > 0 && height > 0
                    && (renderRequested || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            if (!readyToDraw) {
                if (!eventQueue.isEmpty()) {
                    postStepLocked(0);
                }
                return;
            }
            if (gl == null) {
                gl = StandInGL.newContext();
                createContext = true;
            }
            if (!haveEglSurface) {
                haveEglSurface = true;
                sizeChanged = true;
            }
            if (sizeChanged) {
                sizeChanged = false;
                changeSize = true;
            }
            renderRequested = false;
            r = renderer;
            frameGl = gl;
            w = width;
            h = height;
        }
        // The renderer runs outside the lock: it may take its own locks, which other threads
        // hold while they call requestRender or queueEvent.
        if (createContext) {
            r.onSurfaceCreated(frameGl, new EGLConfig() { });
        }
        if (changeSize) {
            r.onSurfaceChanged(frameGl, w, h);
        }
        r.onDrawFrame(frameGl);

        synchronized (lock) {
            if (!eventQueue.isEmpty() || renderRequested) {
                postStepLocked(0);
            } else if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                postStepLocked(FRAME_INTERVAL_MS);
            }
        }
    }

    private void postStepLocked(long delayMillis) {
        if (!stepPosted) {
            stepPosted = true;
            mainHandler.postDelayed(step, delayMillis);
        }
    }

    /**
     * Gives the view a surface of its laid-out size while it is attached, and takes it away on
     * detach, telling the holder's callbacks as a device's SurfaceView does; calls computeScroll
     * where a device's draw pass would.
     */
    private class SurfaceTracker implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener,
            Runnable {
        private boolean attached;
        private boolean detached;
        private boolean created;
        private int surfaceWidth;
        private int surfaceHeight;

        @Override
        public void onViewAttachedToWindow(View v) {
            attached = true;
            mainHandler.removeCallbacks(this);
            mainHandler.postDelayed(this, FRAME_INTERVAL_MS);
            if (detached) {
                synchronized (lock) {
                    // A device starts a new GL thread on re-attach; it starts unpaused.
                    paused = false;
                }
            }
            update();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            attached = false;
            detached = true;
            mainHandler.removeCallbacks(this);
            update();
            synchronized (lock) {
                // The GL thread exits with its context and the events it had not run.
                gl = null;
                haveEglSurface = false;
                eventQueue.clear();
            }
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            update();
        }

        /** One frame of the view tree's drawing: a device's draw pass calls this from the parent's drawChild. */
        @Override
        public void run() {
            if (attached) {
                realView.computeScroll();
                mainHandler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }

        private void update() {
            int w = realView.getWidth();
            int h = realView.getHeight();
            boolean wanted = attached && w > 0 && h > 0;
            SurfaceHolder holder = realView.getHolder();
            if (wanted && !created) {
                created = true;
                for (SurfaceHolder.Callback callback : callbacks()) {
                    callback.surfaceCreated(holder);
                }
            }
            if (wanted && (w != surfaceWidth || h != surfaceHeight)) {
                surfaceWidth = w;
                surfaceHeight = h;
                int format = getFakeSurfaceHolder().getRequestedFormat();
                for (SurfaceHolder.Callback callback : callbacks()) {
                    callback.surfaceChanged(holder, format == 0 ? PixelFormat.RGB_565 : format, w, h);
                }
            }
            if (!wanted && created) {
                created = false;
                surfaceWidth = 0;
                surfaceHeight = 0;
                for (SurfaceHolder.Callback callback : callbacks()) {
                    callback.surfaceDestroyed(holder);
                }
            }
        }

        private ArrayList<SurfaceHolder.Callback> callbacks() {
            return new ArrayList<>(getFakeSurfaceHolder().getCallbacks());
        }
    }
}
