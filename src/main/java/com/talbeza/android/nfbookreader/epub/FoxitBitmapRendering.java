package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.foxit.DIBitmap;
import com.talbeza.android.foxit.FoxitException;
import com.talbeza.android.nfbookreader.FoxitThread;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.concurrent.SuccessCallback;
import com.talbeza.android.nfbookreader.concurrent.ThreadUtils;
import com.talbeza.guava.util.concurrent.AbstractFuture;
import com.talbeza.guava.util.concurrent.FutureFallback;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.talbeza.guava.util.concurrent.SettableFuture;

import java.util.WeakHashMap;

/**
 * Represents a bitmap image rendering task, which is (maybe being) executed in the background, or which has been completed
 * and whose result bitmap image is kept for later reuse.
 */
// Rendering tasks are serialized to the FoxitThread.
final class FoxitBitmapRendering {

  /** The rendered region of the PDF page in output pixel coordinates, prior to device pixel ratio scaling. */
  public final Rect bounds;

  /** The device pixel ratio this FoxitBitmapRendering is designed for. */
  public final float scale;

  /** The task that will (and must) render the bitmap.  May be already completed or being executed in the background. */
  private final FoxitProxy.BitmapRenderingTask mTask;

  /** The result bitmap. */
  private final ListenableFuture<DIBitmap> mBitmapFuture;

  /** The outstanding futures handed out by obtainFuture().  The task is canceled once all of them are gone. */
  private final WeakHashMap<ListenableFuture<DIBitmap>, Void> mChildFutures = new WeakHashMap<ListenableFuture<DIBitmap>, Void>();

  /**
   * Set once by close(). After that, getUnchecked() returns null even if mBitmapFuture holds a
   * bitmap, because close() hands that bitmap to DIBitmap.close().
   */
  private boolean mIsClosed = false;

  public FoxitBitmapRendering(FoxitProxy.BitmapRenderingTask task) {
    bounds = task.bounds;
    scale = task.scale;

    mTask = task;
    // Rendering is queued as soon as this object is constructed, before any caller has obtained a
    // future.
    mBitmapFuture = startRenderingInBackground(task);
  }

  private static ListenableFuture<DIBitmap> startRenderingInBackground(FoxitProxy.BitmapRenderingTask task) {
    ListenableFuture<DIBitmap> bitmapFuture = FoxitThread.post(task);
    // Any failure is logged and replaced by a future that never completes. Child futures then
    // never see an exception, and isDone() stays false.
    return Futures.withFallback(bitmapFuture, new FutureFallback<DIBitmap>() {
      @Override
      public ListenableFuture<DIBitmap> create(Throwable exception) {
        if (exception instanceof FoxitException) {
          Log.e("Cannot draw PDF file", exception);
        } else if (exception instanceof OutOfMemoryError) {
          Log.e("Foxit needs more memory", exception);
        } else {
          Log.e("Unexpected error", exception);
        }
        // A future that never completes
        return new AbstractFuture<DIBitmap>(){};
      }
    }, LooperExecutor.currentLooperExecutor());
  }

  /** Returns true if this task is already complete. */
  public boolean isDone() {
    return mBitmapFuture.isDone();
  }

  /** Obtains a ListenableFuture whose result is equivalent to the result of this task.  The returned ListenableFuture
   * must be registered as an observer. */
  public ListenableFuture<?> obtainFuture() {
    SettableFuture<DIBitmap> childFuture = SettableFuture.create();
    // The result of mBitmapFuture is forwarded to the child.  The child is removed again once it completes or is canceled.
    ThreadUtils.forward(mBitmapFuture, childFuture);
    // Weak keys let the GC drop children whose observers are gone. No listener fires for those, so
    // cancelTask() runs only when the last remaining child completes or is canceled.
    mChildFutures.put(childFuture, null);  // null: place holder
    childFuture.addListener(new Runnable() {
      @Override
      public void run() {
        // This also runs when a child completes normally. An empty set then cancels a task that
        // has already run, which only sets its flag.
        mChildFutures.remove(childFuture);
        if (mChildFutures.isEmpty()) {
          cancelTask();
        }
      }
    }, LooperExecutor.currentLooperExecutor());
    return childFuture;
  }

  /** Retrieve the result bitmap, or null if this FoxitBitmapRendering has been closed.  This FoxitBitmapRendering must
   * have been completed. */
  public DIBitmap getUnchecked() {
    if (mIsClosed) {
      return null;
    }
    // Callers check isDone() first. On an unfinished future this call would wait.
    return Futures.getUnchecked(mBitmapFuture);
  }

  /** Finish using this FoxitBitmapRendering. */
  public void close() {
    if (mIsClosed) {
      return;
    }
    mIsClosed = true;
    // Canceling first lets a task still queued on the FoxitThread return null without allocating a
    // bitmap.
    cancelTask();
    // The bitmap is freed once rendering finishes. A null result comes from a canceled or failed
    // render and needs no cleanup.
    Futures.addCallback(mBitmapFuture, new SuccessCallback<DIBitmap>() {
      @Override
      public void onSuccess(DIBitmap bitmap) {
        if (bitmap == null) {
          return;
        }
        try {
          bitmap.close();
        } catch (FoxitException e){
          Log.e("Error while destroying native bitmap", e);
        }
      }
    }, LooperExecutor.currentLooperExecutor());
  }

  private void cancelTask() {
    mTask.cancel();
  }
}
