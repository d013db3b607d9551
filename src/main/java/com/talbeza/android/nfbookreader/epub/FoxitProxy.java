package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.MemoryFile;

import com.talbeza.android.foxit.DIBitmap;
import com.talbeza.android.foxit.Document;
import com.talbeza.android.foxit.FileAccessException;
import com.talbeza.android.foxit.Foxit;
import com.talbeza.android.foxit.FoxitException;
import com.talbeza.android.foxit.Page;
import com.talbeza.android.nfbookreader.FoxitThread;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.MemoryFileOutputStream;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.ImageQuality;
import com.talbeza.android.nfbookreader.rendering.ScalingMethod;
import com.talbeza.guava.base.Preconditions;
import com.talbeza.guava.io.ByteStreams;
import com.talbeza.guava.io.InputSupplier;
import com.talbeza.guava.io.OutputSupplier;
import com.talbeza.guava.util.concurrent.ListenableFuture;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CancellationException;

/**
 * A class providing an Android-interface wrapper functionality over a PDF file processed by the native layer, whose interface
 * is represented by the {@link Foxit} (and related classes) API.
 */
final class FoxitProxy {

  /**
   * Applied before every render in BitmapRenderingTask.run().
   */
  private static final int HALFTONE_LIMIT_PIXELS = 0x800000;  // halftone limit passed to Foxit

  /** A marker for the target PDF file of a FoxitProxy object. */
  public static interface PdfFile extends InputSupplier<InputStream> {
    @Override
    boolean equals(Object obj);
  }

  private final PdfFile mFile;
  /**
   * -1 means not yet computed. computeFileSize() sets it once, clamped to Integer.MAX_VALUE.
   */
  private int mFileSize = -1;  // constant, once computed

  private Document mDocument;  // constant, once created
  /**
   * mDocument and mPage are created and closed only from tasks running on the FoxitThread.
   */
  private Page mPage;  // constant, once created

  /** Bounds of the first page, scaled to a fixed width. */
  private final ListenableFuture<Rect> mPageBounds;

  /** Prepares to display the specified PdfFile object using an Android interface. */
  public FoxitProxy(PdfFile file, String licenseKey) {
    mFile = Preconditions.checkNotNull(file);
    // The native library is loaded before any task that uses Foxit is queued.
    Foxit.loadLibrary(licenseKey);
    // Loading the page is part of computing its bounds, so rendering code can use mPage after
    // FoxitThread.get(mPageBounds) returns.
    mPageBounds = FoxitThread.runOrPostLazily(new FoxitThread.FoxitTask<Rect>() {
      @Override
      public Rect run(Foxit foxit) throws FoxitException {
        loadPage(foxit);
        // Fixed width of 10800; the height follows the page's aspect ratio.
        int boundsHeight = Math.round(10800 * mPage.getAspectRatio());
        return new Rect(0, 0, 10800, boundsHeight);
      }
    });
  }

  /** Returns a ListenableFuture representing the page bounds of the document. */
  public ListenableFuture<Rect> getPageBoundsFuture() {
    return mPageBounds;
  }

  public DrawResult draw(Canvas canvas, float scale) {
    return mBitmapRenderingController.draw(canvas, scale);
  }

  private final BitmapRenderingController mBitmapRenderingController = new BitmapRenderingController();

  private final class BitmapRenderingController {

    /** The latest bitmap rendering requested on the FoxitThread, covering the clip bounds at the time of the request.
     * null if there is none or this BitmapRenderingController has been closed. */
    private FoxitBitmapRendering mRendering;

    public DrawResult draw(Canvas canvas, float scale) {
      Rect clipBounds = canvas.getClipBounds();
      // No rendering is requested and no future is returned.
      if (clipBounds.isEmpty()) {  // nothing to draw
        return new DrawResult();
      }
      if (mRendering != null) {
        // While a rendering is pending, each draw adds another child future to it instead of
        // starting a new one, which keeps that task from being canceled.
        if (!mRendering.isDone()) {
          return new DrawResult(mRendering.obtainFuture(), ImageQuality.POOR, ScalingMethod.TILED);
        }
        DIBitmap bitmap = mRendering.getUnchecked();
        // A bitmap made for another scale is not drawn. A null bitmap means the rendering was
        // closed, canceled or ran out of memory.
        if (bitmap != null && almostEquals(mRendering.scale, scale)) {
          Rect bounds = mRendering.bounds;
          // The bitmap is drawn even when it covers only part of the clip. The new rendering
          // started below replaces it on a later draw.
          bitmap.draw(canvas, bounds.left, bounds.top);
          if (bounds.contains(clipBounds)) {  // we can reuse mRendering if its bounds contains current clip
            return new DrawResult(ScalingMethod.TILED);
          }
        }
      }
      // The old rendering and its bitmap are released before a new one covering exactly the
      // current clip is started.
      close();
      mRendering = new FoxitBitmapRendering(new BitmapRenderingTask(clipBounds, scale));
      return new DrawResult(mRendering.obtainFuture(), ImageQuality.POOR, ScalingMethod.TILED);
    }

    public void close() {
      if (mRendering != null) {
        mRendering.close();
        mRendering = null;
      }
    }

    private boolean almostEquals(final float a, final float b) {
      // A b of 0 gives infinity or NaN, and both are rejected. For example, 2.0 against 2.000001
      // gives about 0.9999995, which counts as equal.
      final double ratio = a / b;
      return 0.999999 <= ratio && ratio <= 1.000001;
    }
  }

  /** The Foxit's internal bitmap rendering task.  Runs asynchronously on the FoxitThread. */
  final class BitmapRenderingTask implements FoxitThread.FoxitTask<DIBitmap> {

    /** The rendered region of the PDF page in output pixel coordinates, prior to device pixel ratio scaling. */
    public final Rect bounds;

    public final float scale;

    /**
     * Written by cancel() from the caller's looper, read by run() on the FoxitThread.
     */
    private volatile boolean mIsCanceled = false;

    public BitmapRenderingTask(Rect bounds, float scale) {
      this.bounds = bounds;
      this.scale = scale;
    }

    @Override
    public DIBitmap run(Foxit foxit) throws FoxitException {
      // Checked only before allocating. A cancel that arrives during rendering is not seen here.
      if (mIsCanceled) {
        return null;
      }
      foxit.setHalftoneLimit(HALFTONE_LIMIT_PIXELS);
      DIBitmap bitmap = foxit.createBitmap(bounds.width(), bounds.height());
      boolean renderSucceeded = false;
      try {
        bitmap.fillColor(Color.WHITE);
        drawPageToNativeBitmap(bounds, scale, bitmap);
        renderSucceeded = true;
      } catch (CancellationException e) {
        // rendering was canceled; ignore
      } catch (OutOfMemoryError e) {
        // Caught in order to prevent BookReader from crashing.
        Log.e("Foxit needs more memory", e);
      } finally {
        // On cancellation or OutOfMemoryError the native bitmap is freed and null is returned. A
        // FoxitException also frees it, then propagates to the fallback in FoxitBitmapRendering.
        if (!renderSucceeded) {
          bitmap.close();  // clean up this incomplete bitmap object
          bitmap = null;
        }
      }
      return bitmap;
    }

    /** Requests cancellation of this task. */
    public void cancel() {
      mIsCanceled = true;
    }

    /** Returns true if this task was canceled. */
    public boolean isCancelled() {
      return mIsCanceled;
    }
  }

  /** Creates (if not yet) a new Document object for mFile and loads mPage. */
  private void loadPage(Foxit foxit) throws FoxitException {
    if (mPage != null) {
      return;
    }
    // Must come first: createMemoryFile() sizes the MemoryFile from mFileSize, which is still -1
    // until computed.
    computeFileSize();
    openDocument(foxit);
    mPage = mDocument.loadPage(0);
  }

  /** Ensures that a new Document object has been created for mFile. */
  private void openDocument(Foxit foxit) throws FoxitException, OutOfMemoryError {
    if (mDocument != null) {
      return;
    }
    final MemoryFile memoryFile = createMemoryFile();
    try {
      mDocument = foxit.loadDocument(memoryFile);
    } finally {
      // mDocument is still null only if loadDocument() threw, so the MemoryFile would otherwise
      // stay open.
      if (mDocument == null) {
        memoryFile.close();  // if loading fails, memoryFile is not held by any Document object
      }
    }
  }

  /** Calculates the PDF file's size as an argument for {@link MemoryFile#MemoryFile(String, int)}. */
  private void computeFileSize() throws FoxitException {
    if (mFileSize >= 0) {
      return;
    }
    try {
      // Lengths above Integer.MAX_VALUE are clamped, because MemoryFile takes an int size.
      mFileSize = (int)Math.min(Integer.MAX_VALUE, ByteStreams.length(mFile));
    } catch (IOException e) {
      throw new FileAccessException(e);
    }
  }

  /** Reads the whole bytes from the mFile to a MemoryFile object. */
  private MemoryFile createMemoryFile() throws FoxitException, OutOfMemoryError {
    try {
      final MemoryFile memoryFile = new MemoryFile(null, mFileSize);
      try {
        ByteStreams.copy(mFile, new OutputSupplier<OutputStream>() {
          @Override
          public OutputStream getOutput() { return new MemoryFileOutputStream(memoryFile); }
        });
      } catch (IOException e) {
        memoryFile.close();
        throw e;
      }
      return memoryFile;
    } catch (IOException e) {
      throw new FileAccessException(e);
    }
  }

  /** Renders mPage using a given native bitmap object.  The size of <code>bitmap</code> must be equal to the <code>bounds</code>.
   * Returns the result of {@link Page#startRender}.  Must be called on the FoxitThread. */
  private boolean drawPageToNativeBitmap(Rect bounds, float scale, DIBitmap bitmap) throws CancellationException, FoxitException, OutOfMemoryError {
    // Convert mPageBounds to physical pixels.  Use round() to minimize error.
    Rect pageBounds = new Rect(FoxitThread.get(mPageBounds));
    // Scale, then shift so bounds' top-left becomes the bitmap origin. For example, at scale 2 the
    // page (0,0,10800,15000) becomes (0,0,21600,30000), and with bounds at (100,200) it becomes
    // (-100,-200,21500,29800).
    pageBounds.left   = Math.round(pageBounds.left   * scale);
    pageBounds.top    = Math.round(pageBounds.top    * scale);
    pageBounds.right  = Math.round(pageBounds.right  * scale);
    pageBounds.bottom = Math.round(pageBounds.bottom * scale);
    pageBounds.offset(-bounds.left, -bounds.top);
    boolean completed = mPage.startRender(bitmap, pageBounds);
    return completed;
  }

  public void close() {
    // Pending bounds and renderings are canceled here. The native page and document are released
    // by a task on the FoxitThread, where they were created.
    mPageBounds.cancel(false);
    mBitmapRenderingController.close();
    FoxitThread.postDirectly(new Runnable() {
      // Called from the FoxitThread.
      @Override
      public void run() {
        try {
          if (mPage != null) {
            // The page is closed before the Document it was loaded from.
            mPage.close();
            mPage = null;
          }
          if (mDocument != null) {
            mDocument.close();
            mDocument = null;
          }
        } catch (FoxitException e) {
          Log.e("Unexpected failure while closing PDF file", e);
        }
      }
    });
  }

  @Override
  protected void finalize() throws Throwable {
    // Non-null fields mean close() has not yet released the native objects.
    if (mPage != null || mDocument != null) {
      Log.e("An active FoxitProxy is being garbage-collected!");
      close();
    }
    super.finalize();
  }
}
