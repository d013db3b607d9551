/*
 * Base class for paginators that process a publication's chapters for a RenderingController. A
 * caller fills a Starter, whose start() picks a concrete subclass from the pagination parameter
 * and constructs it on the calling thread. It then posts that subclass's start() to the WebView
 * thread and returns straight away the TaskBroker typed for PaginatedContent. Subclasses share the
 * inputs copied from the Starter and can check isCancelled() against the optional canceller.
 */
package com.talbeza.android.nfbookreader.epub;

import android.os.Looper;

import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.PageProgressionDirection;

import java.io.Serializable;
import java.util.List;

abstract class Paginator {
    protected final RenderingController       mRenderingController;
    protected final EPUBPublication           mPublication;
    protected final List<Chapter>             mChapters;
    protected final PageProgressionDirection  mPreferredDirection;
    protected final PaginationParameter       mParameter;
    protected final int                       mMaxPageCount;
    protected final int                       mInterPageSpace;
    protected final Cache                     mCache;
    protected final int                       mBackgroundColor;
    protected final LoadingImage.Builder      mLoadingImageBuilder;
    protected final DropShadowSet             mDropShadowSet;
    /**
     * Captured when the constructor runs, which Starter.start() does on the caller's thread before
     * posting; it is null if that thread has no Looper.
     */
    protected final Looper mForegroundLooper = Looper.myLooper();
    private final TaskBroker<?, ?> mCanceller;
    /**
     * Created for each instance and handed out by Starter.start() before start() has run, so
     * callers hold it before any result exists.
     */
    protected final TaskBroker<?, PaginatedContent> mResultReturner = new TaskBroker<Void, PaginatedContent>(null);

    public static final class Starter {
        public TaskBroker<?,?> canceller;
        public RenderingController renderingController;
        public EPUBPublication publication;
        public List<Chapter> chapters;
        public PageProgressionDirection preferredDirection;
        public PaginationParameter parameter;
        public Serializable startReference;
        public int maxPageCount;
        public Cache cache;
        public int backgroundColor;
        public LoadingImage.Builder loadingImageBuilder;
        public DropShadowSet dropShadowSet;
        public int interPageSpace;

        /**
         * Construction, and with it the null checks, happens synchronously on the caller's thread.
         * A missing input therefore throws NullPointerException here rather than on the WebView
         * thread.
         */
        public TaskBroker<?, PaginatedContent> start() {
            final Paginator p = createPaginator();
            RenderingController.postOnWebViewThread(new Runnable() {
                @Override
                public void run() {
                    p.start();
                }
            });
            return p.mResultReturner;
        }

        /**
         * High-speed scrolling takes precedence over an OMF view type, and StandardPaginator is
         * used only when both are off.
         */
        private Paginator createPaginator() {
            if(this.parameter.isHighSpeedScrolling) {
                return new JSONAdvancedPaginator(this);
            } else if(this.parameter.omfPageViewType != null) {
                return new OMFAdvancedPaginator(this);
            } else {
                return new StandardPaginator(this);
            }
        }
    }

    /**
     * Rejects null for five inputs; publication, preferredDirection, loadingImageBuilder and
     * canceller are allowed to be null.
     */
    protected Paginator(Starter in) {
        if(in.renderingController == null) {
            throw new NullPointerException("rendering controller");
        } else if(in.chapters == null) {
            throw new NullPointerException("chapters");
        } else if(in.parameter == null) {
            throw new NullPointerException("parameter");
        } else if(in.cache == null) {
            throw new NullPointerException("cache");
        } else if(in.dropShadowSet == null) {
            throw new NullPointerException("dropShadowSet");
        }
        mCanceller           = in.canceller;
        mRenderingController = in.renderingController;
        mPublication         = in.publication;
        mChapters            = in.chapters;
        mPreferredDirection  = in.preferredDirection;
        mParameter           = in.parameter;
        mMaxPageCount        = in.maxPageCount;
        mCache               = in.cache;
        mBackgroundColor     = in.backgroundColor;
        mLoadingImageBuilder = in.loadingImageBuilder;
        mDropShadowSet       = in.dropShadowSet;
        mInterPageSpace      = in.interPageSpace;
    }

    /**
     * With a null canceller this always returns false, so the task can never be cancelled.
     */
    public boolean isCancelled() {
        TaskBroker<?, ?> canceller = mCanceller;
        return canceller != null && canceller.isCancelled();
    }

    protected abstract void start();
}
