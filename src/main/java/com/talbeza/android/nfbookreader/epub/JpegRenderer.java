/*
 * Shows a single JPEG as one unpaginated page whose content rect is WIDTH units wide, with link
 * hit-testing taken from an optional fallback XHTML document. The constructor first probes the
 * main and fallback URLs. If either is missing it reports an empty summary at once. Otherwise a
 * background thread, serialized across instances by a static lock, builds the fallback parser,
 * reads the file with retries, decodes it and hands the bitmap over under mBitmapLock. The summary
 * is posted to the handler created in the constructor, and drawing and link queries then scale
 * between bitmap or fallback coordinates and the WIDTH-wide content space.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.HighlightGestureListener;
import com.talbeza.android.nfbookreader.rendering.ImageQuality;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SingleTapHandler;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 *         JPEG file reader
 */
final class JpegRenderer extends Renderer {
    private static final int RETRY_COUNT = 3;    // Max number of JPEG file read retries.
    /**
     * Each content rect this renderer computes is this wide; the height is scaled to keep the
     * image's aspect ratio, and fallback link coordinates are scaled into this width.
     */
    public static final int WIDTH = 10800;       // Width of the rendered content
    /**
     * Static, so the decoding threads of all JpegRenderer instances run their work one after
     * another under this lock.
     */
    private static final Object sSingleton = new Object();

    /**
     * Used by readBitmap to open the image stream.
     */
    private Context          mContext;
    private final ContentResolver mContentResolver;
    private Bitmap           mJpegBitmap;
    private UserEventListener mUserEventListener;
    private final SingleTapHandler mSingleTapHandler = new SingleTapHandler();
    /**
     * Created lazily by addMissingFile; null means no file was found missing.
     */
    private Set<String>      mMissingFiles;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the renderer.
     */
    private Handler          mHandler;
    private Thread           mThread;
    /**
     * Base URI against which link targets from the fallback document are resolved.
     */
    private String           mContentURL;
    /**
     * Stays null when there is no fallback URL or it could not be opened; link queries then answer
     * null.
     */
    private FallbackXhtmlParser mFallbackXhtmlParser;
    /**
     * Guards the handoff of mJpegBitmap between the decoding thread and onShutDown, so a bitmap
     * decoded after shutdown is recycled instead of stored.
     */
    private final Object     mBitmapLock = new Object();
    /**
     * Volatile because onShutDown writes it while the decoding thread reads it, partly outside the
     * lock.
     */
    private volatile boolean mShutDown;


    public JpegRenderer(RenderingParameter param, Context context, int actionType, WebView.FileScrambleListener listener) {
        super(param);
        mContentURL = param.url;
        mContext = context;
        mHandler = new Handler();
        mContentResolver = context.getContentResolver();

        if (!isAvailable(param.url)) {
            addMissingFile(param.url);
        }
        if (param.fallbackUrl != null && !isAvailable(param.fallbackUrl)) {
            addMissingFile(param.fallbackUrl);
        }

        // With a missing file no decode is attempted; the empty rect gives a WIDTH x 0 content
        // rect, since 0/0 is NaN and Math.round(NaN) is 0.
        if (mMissingFiles != null && !mMissingFiles.isEmpty()) {
            // Stop job and return missingFiles if missing files exist.
            computeRenderingSummary(new Rect());
        } else {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Holding the static lock for the whole load and decode means several
                    // renderers never decode at the same time.
                    synchronized (sSingleton) {
                        startComputeRenderingSummary();
                    }
                }
            });
            mThread.start();
        }
    }

    /**
     * Opens and closes a stream only to test existence; a null URL and any IOException other than
     * FileNotFoundException both count as available.
     */
    private boolean isAvailable(String url) {
        if (url == null) {
            return true;
        }
        InputStream in;
        try {
            in = mContentResolver.openInputStream(Uri.parse(url));
            in.close();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            /* Ignore */
        }
        return true;
    }

    private void addMissingFile(String url) {
        if (mMissingFiles == null) {
            mMissingFiles = new HashSet<>();
        }
        mMissingFiles.add(url);
    }

    /**
     * Runs on the background thread; the early shutdown check avoids opening files for a renderer
     * already shut down.
     */
    private void startComputeRenderingSummary() {
        if (mShutDown) {
            return;
        }
        // The parser is built before the image is read, so it is in place before the summary is
        // posted.
        prepareFallbackXhtmlParser(param.fallbackUrl);
        byte[] bitmap = loadFile(Uri.parse(param.url));
        if (bitmap != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap decoded = null;
            try {
                // With default options decodeByteArray also fills outWidth and outHeight, which
                // size the summary below; an empty or undecodable array yields null.
                decoded = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length, options);
            } catch (OutOfMemoryError e) {
                // Leave the bitmap unset; the content becomes an empty rectangle.
            }
            // Shutdown is checked again under the lock because onShutDown may have run during the
            // decode, after which it would not see this bitmap.
            synchronized (mBitmapLock) {
                if (mShutDown) {
                    if (decoded != null) {
                        decoded.recycle();
                    }
                    return;
                }
                mJpegBitmap = decoded;
            }
            // Example: a 1200x1600 JPEG passes rect 1200x1600, which computeRenderingSummary turns
            // into a 10800x14400 content rect; a failed decode passes an empty rect.
            computeRenderingSummary(decoded != null ? new Rect(0, 0, options.outWidth, options.outHeight) : new Rect());
        } else {
            computeRenderingSummary(new Rect());
        }
    }

    private void computeRenderingSummary(Rect rect) {
        if (mShutDown) {
            return;
        }
        // Keeps the aspect ratio at the fixed width: 1600 / 1200 * 10800 = 14400.
        int newHeight = Math.round((float) rect.height() / rect.width() * WIDTH);
        Rect contentRect = new Rect(0, 0, WIDTH, newHeight);
        // Because the summary is posted even when called from the constructor, the finished state
        // is applied only after the constructor has returned.
        final RenderingSummary summary = new RenderingSummary(true, PaginationType.NONE, -1, contentRect, null);
        // Set rendering finished state via the handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setRenderingFinished(summary);
            }
        });
    }

    @Override
    protected void onShutDown() {
        // The flag and the recycle share the decoding thread's lock, so the bitmap is recycled
        // here or by that thread, depending on which takes the lock first.
        synchronized (mBitmapLock) {
            mShutDown = true;
            if (mJpegBitmap != null) {
                mJpegBitmap.recycle();
            }
        }
    }

    @Override
    public PaginationType getPaginationType() {
        return PaginationType.NONE;
    }

    @Override
    public Set<String> getFailedUrls() {
        // Null until the summary has been applied, then an unmodifiable view of the missing URLs,
        // or null when none were missing.
        if (!hasFinishedRendering()) {
            return null;
        }
        return mMissingFiles != null ? Collections.unmodifiableSet(mMissingFiles) : null;
    }

    @Override
    public DrawResult drawPage(Canvas canvas, float zoomScale, SearchState currentSearch, ImageQuality imageQuality) {
        // With missing files nothing is drawn and null is returned; otherwise the result is GOOD
        // even when no bitmap is present.
        if (mMissingFiles != null && !mMissingFiles.isEmpty()) {
            return null;
        }
        long start = System.currentTimeMillis();
        drawPageWithJpeg(canvas, zoomScale);
        long end = System.currentTimeMillis();
        Log.d("Performance log :Rendering time = " + (end - start) + "ms");
        return new DrawResult(ImageQuality.GOOD);
    }

    private void drawPageWithJpeg(Canvas canvas, float zoomScale) {
        // Draws nothing before the decode has stored a bitmap, after a failed decode, and after
        // shutdown has recycled it.
        if (mJpegBitmap != null && !mJpegBitmap.isRecycled()) {
            Paint p = new Paint();
            p.setFilterBitmap(true);
            // scale maps bitmap pixels so the image spans WIDTH * zoomScale: a 1200x1600 bitmap at
            // zoom 0.1 gives 1200 / 1080 ≈ 1.11 and a 1080x1440 target.
            final float scale = (float)(mJpegBitmap.getWidth()) / (WIDTH * zoomScale);
            // dst covers the whole bitmap and is passed as the source rectangle of drawBitmap.
            Rect dst = new Rect(0, 0, (int)mJpegBitmap.getWidth(), (int)mJpegBitmap.getHeight());
            RectF rect = new RectF(0f, 0f, (float)(mJpegBitmap.getWidth() / scale), (float)(mJpegBitmap.getHeight() / scale));
            canvas.drawBitmap(mJpegBitmap, dst, rect, p);
        }
    }

    private byte[] loadFile(Uri uri) {
        byte[] ret = null;
        // Up to RETRY_COUNT reads, stopping at the first non-empty result; on OutOfMemoryError it
        // requests a collection before the next try, and after three failures returns the last
        // result, null or empty.
        for (int i = 0; i < RETRY_COUNT; i++) {
            try {
                ret = readBitmap(uri);
                if (ret != null && ret.length != 0) {
                    // reading successfully
                    break;
                }
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }
        return ret;
    }

    /**
     * Reads the stream into memory in 1 KB chunks. A null stream returns null;
     * FileNotFoundException or a read error returns the bytes gathered so far, possibly an empty
     * array; OutOfMemoryError reaches loadFile.
     */
    private byte[] readBitmap(Uri uri) throws OutOfMemoryError {
        byte[] buffer = new byte[1024];
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        long start = System.currentTimeMillis();
        try {
            baos = new ByteArrayOutputStream();
            in = mContext.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
			}
            int len;
            while ((len = in.read(buffer)) >= 0) {
                baos.write(buffer, 0, len);
            }
        } catch (FileNotFoundException e) {
            // Return whatever has been read so far.
        } catch (IOException e) {
            // Return whatever has been read so far.
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {}
            }
        }
        if (baos != null) {
            byte[] bytes = baos.toByteArray();
            try {
                baos.close();
            } catch (IOException ignored) {}
            Log.d("JpegRenderer::readBitmap() measure: " + (System.currentTimeMillis() - start));
            return bytes;
        }
        return null;
    }

    @Override
    public void requestAnchorPosition(String anchor, Message listener) {
        // Replies at once with a null payload, so the caller's handler still receives a message.
        listener.obj = null;
        listener.sendToTarget();
    }

    @Override
    public ListenableFuture<Point> requestBookmarkPoint(int charIndex, int xhrId) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<WebView.BookmarkData> requestBookmarkData(Rect relativeContentRect) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Path[]> requestAllLinkEnclosingPath() {
        return Futures.immediateFuture(getAllLinkEnclosingPathFromFallbackXhtml());
    }

    /**
     * Scales each fallback link rect into content space: with fallback width 1080 the scale is 10,
     * so (10,20,110,70) becomes (100,200,1100,700). Returns null without a parser or size, for
     * zero width, or when there are no links.
     */
    private Path[] getAllLinkEnclosingPathFromFallbackXhtml() {
        if (mFallbackXhtmlParser == null) {
            return null;
        }

        Map<Rect, String> mapAllPath = mFallbackXhtmlParser.getLinkTargetMap();
        List<Path> listPath = new ArrayList<Path>();

        Rect r = mFallbackXhtmlParser.getContentSize();
        if (r == null) {
            return null;
        }

        int oriwidth = r.right - r.left;
        if (oriwidth == 0) {
            return null;
        }

        float scale = (float)WIDTH / oriwidth;
        for (Map.Entry<Rect, String> entry : mapAllPath.entrySet()) {
            Path path = new Path();
            Rect rect = entry.getKey();
            path.addRect(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale, Path.Direction.CW);
            listPath.add(path);
        }

        return listPath.isEmpty() ? null : listPath.toArray(new Path[0]);
    }

    /**
     * The stream is closed as soon as the parser constructor returns; a FileNotFoundException
     * leaves mFallbackXhtmlParser unchanged.
     */
    private void prepareFallbackXhtmlParser(String fallbackUrl) {
        if (fallbackUrl == null) {
            mFallbackXhtmlParser = null;
            return;
        }
        InputStream in = null;
        try {
            in = mContentResolver.openInputStream(Uri.parse(fallbackUrl));
            mFallbackXhtmlParser = new FallbackXhtmlParser(in);
        } catch (FileNotFoundException e) {
            /* Ignore */
        } finally {
            if (in != null) {
				try{ in.close(); } catch (IOException ignored){}
			}
        }
    }

    @Override
    public ListenableFuture<Path> requestLinkEnclosingPath(PointF point) {

        if (mFallbackXhtmlParser == null) {
            return Futures.immediateFuture(null);
        }
        Rect rt = mFallbackXhtmlParser.getContentSize();
        if (rt == null) {
            return Futures.immediateFuture(null);
        }
        // Maps the content-space point into fallback coordinates: fallback width 1080 gives scale
        // 10, so (500,300) becomes (50,30); the rect found there is scaled back and rounded.
        final float scale = (float)WIDTH / rt.width();
        PointF scaledPoint = new PointF(point.x / scale, point.y / scale);
        Rect linkRect = mFallbackXhtmlParser.getLinkEnclosingPath(scaledPoint);
        if (linkRect != null) {
            // A Region built from the rect yields its outline as a Path.
            Region reg = new Region(Math.round(linkRect.left * scale), Math.round(linkRect.top * scale),
                    Math.round(linkRect.right * scale), Math.round(linkRect.bottom * scale));
            Path pth = reg.getBoundaryPath();
            return Futures.immediateFuture(pth);
        }
        return Futures.immediateFuture(null);

    }

    @Override
    public ListenableFuture<String> requestLinkTarget(PointF point) {
        if (mFallbackXhtmlParser == null) {
            return Futures.immediateFuture(null);
        }
        Rect rt = mFallbackXhtmlParser.getContentSize();
        if (rt == null) {
            return Futures.immediateFuture(null);
        }
        // Same point scaling as requestLinkEnclosingPath, but the link's target string is looked
        // up instead of its rect.
        final float scale = (float)WIDTH / rt.width();
        PointF scaledPoint = new PointF(point.x / scale, point.y / scale);
        String linkTarget = mFallbackXhtmlParser.getLinkTargetPathMap(scaledPoint);
        if (linkTarget != null) {
            // Resolve the link in the fallback xhtml against the content URL.
            URI docBaseUI = URI.create(mContentURL);
            URI uriBase = URI.create(linkTarget);
            URI targetUri = docBaseUI.resolve(uriBase);
            return Futures.immediateFuture(targetUri.toString());
        }
        return Futures.immediateFuture(null);
    }

    @Override
    public void handleRelocatedMotionEvent(RelocatedMotionEvent event) {
        // Taps are ignored until a listener is set; after that only the default single-tap
        // handling applies.
        if (mUserEventListener == null) {
            return;
        }
        mSingleTapHandler.defaultSingleTapHandle(event, mUserEventListener);
    }

    @Override
    public ListenableFuture<String> requestImageURI(PointF point) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Rect> requestCFIPoint(String cfi) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Point> requestCharIndexPoint(String nodeIndexStep) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<String> requestClassAttrOfSpan(PointF point) {
        return Futures.immediateFuture(null);
    }

    @Override
    public void setUserEventListener(UserEventListener userEventListener) {
        mUserEventListener = userEventListener;
    }

    //
    // below functions do nothing.
    //
    @Override
    public void postMediaEnded(int type) {}

    @Override
    public void postContentMessage(ContentMessage contentMessage) {}

    @Override
    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener rtlVideoPlayer) {}

    @Override
    public void setContentMessageListener(ContentMessage.ContentMessageListener contentMessageListener) {}

    @Override
    public void pauseAudio() {}

    @Override
    public void setVideoSettingListener(VideoSettingCallback videoSettingCallback) {}

    @Override
    public void setUserEventListenerEnabled(boolean enabled) {}

    @Override
    public TextAndIndex requestTextAroundDocumentPoint(int offset, int bufferId, Rect bound) {
        return null;
    }


    @Override
    public void notifyOnPageScroll(final PageView.ScrollState scrollState) {}


    @Override
    public void addHighlights(JSONArray colorList) {}

    @Override
    public void addHighlightFromCurrentSelection(String styleClass, int selectionTextAreaWidth, String highlightInput) {}

    @Override
    public void removeHighlight(String key) {}


    @Override
    public void addExtraHighlight(ExtraHighlight extraHighlight) {}

    @Override
    public void clearExtraHighlights() {}

    @Override
    public void setHighlightGestureListener(HighlightGestureListener listener) {}

    @Override
    public boolean startSelection(Rect bodyRect, PointF pt) {
        return false;
    }

    @Override
    public void handleSelectionTouchEvent(SelectionMotionEvent event) {}

    @Override
    public void endSelection() {}

    @Override
    public void setSelectionHighlightColor(int color) {}

    @Override
    public Rect[] findAndGetAllMatchRects(String param1, String param2) {
        // An empty array rather than null, so a search simply finds no matches.
        return new Rect[0];
    }

    @Override
    public String getText(Rect bound) {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

}
