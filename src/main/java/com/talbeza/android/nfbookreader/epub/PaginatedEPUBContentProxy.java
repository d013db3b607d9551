/*
 * Exposes a PaginatedEPUBContent to other threads by routing page, reference, search,
 * advertisement and close requests through a Handler on the content Looper, and by forwarding the
 * content's callbacks through a Handler on the main Looper. Query methods wrap their argument in a
 * TaskBroker, post it to ContentHandler and block in awaitResult until the broker is completed on
 * the content thread. Search calls and close only post a message and return at once.
 * ListenerHandler is registered with the content as both its content listener and its search
 * result receiver, and it re-posts each callback to the main Looper with this proxy substituted as
 * the content. A mirrored PageNoManager is refreshed from the content before sheet-added and
 * page-count-fixed notifications are posted, so main-thread readers see the state those
 * notifications describe.
 */
package com.talbeza.android.nfbookreader.epub;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talbeza.android.nfbookreader.DynamicAdvertisementManager;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.SearchParameter;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.ComicContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.util.epub.EPUBPublication;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

final class PaginatedEPUBContentProxy extends PaginatedContent implements SearchManager
{
    private final PaginatedEPUBContent  mContent;
    /**
     * Read by callers through getPageNoManager without a round trip to the content thread; it only
     * changes when mirror() is called in the constructor or in the two ListenerHandler callbacks
     * that refresh it.
     */
    private final PageNoManager.MirroringPageNoManager mPageNoManager;
    private final ContentHandler        mContentHandler;     // mContent専用のHandler，mContentに対する操作はこのHandlerを通して行う
    private final EPUBPublication       mPublication;    // 目次情報を取得する時に使用する
    // setResultReceiver()以外での書き込みは行わない
    private SearchManager.ResultReceiver mSearchResultReceiver = null;
    
    // mContentHandlerが処理するメッセージの種類
    private final static int MSG_SHEET_FOR_NO = 1;
    private final static int MSG_PAGE_NO_FOR_REFERENCE = 2;
    private final static int MSG_SEARCH_START = 3;
    private final static int MSG_SEARCH_NEXT = 4;
    private final static int MSG_SEARCH_PREVIOUS = 5;
    private final static int MSG_SEARCH_END = 6;
    private final static int MSG_CLOSE = 7;
    private final static int MSG_SHEET_FOR_SCROLL_OFFSET = 8;
    private final static int MSG_SHEETS_FOR_SCROLL_OFFSET = 9;
    private final static int MSG_UPDATE_DYNAMIC_ADVERTISEMENT = 10;
    
    /**
     * contentLooper must drive the thread that runs mContent's operations, and mainLooper the
     * thread that receives callbacks. The mirror is primed here so getPageNoManager has state
     * before the first callback arrives.
     */
    public PaginatedEPUBContentProxy(PaginatedEPUBContent  content, EPUBPublication publication, Looper mainLooper, Looper contentLooper) {
        mContentHandler = new ContentHandler(contentLooper);
        mContent = content;
        mPageNoManager = new PageNoManager.MirroringPageNoManager();
        mPublication = publication;
        
        mPageNoManager.mirror(mContent.getPageNoManager());
        
        ListenerHandler lh = new ListenerHandler(mainLooper);
        // A single ListenerHandler serves as both content listener and search receiver, so both
        // kinds of callback are queued on mainLooper in the order they were posted.
        mContent.setContentListener(lh);
        
        SearchManager searchManager = mContent.getSearchManager();
        searchManager.setResultReceiver(lh);
    }

    @Override
    public Sheet getSheetForPageNo(int pageNo) {
        // Blocks the caller until ContentHandler has run mContent.getSheetForPageNo. Calling this
        // from the contentLooper thread would wait on a message that the same thread can never
        // reach.
        TaskBroker<Integer, Sheet> t = new TaskBroker<Integer, Sheet>(Integer.valueOf(pageNo));
        mContentHandler.sendMessage(MSG_SHEET_FOR_NO, t);
        return awaitResult(t);
    }
    
    @Override
    public Sheet[] getSheetsForScrollOffset(ComicContentOperatorProxy.ScrollParam scrollParam) {
        // Uses the same blocking round trip as getSheetForPageNo and returns whatever array
        // mContent.getSheetsForScrollOffset produces for the ScrollParam.
        TaskBroker<ComicContentOperatorProxy.ScrollParam, Sheet[]> broker = new TaskBroker<ComicContentOperatorProxy.ScrollParam, Sheet[]>(scrollParam);
        mContentHandler.sendMessage(MSG_SHEETS_FOR_SCROLL_OFFSET, broker);
        return awaitResult(broker);
    }
    
    @Override
    public Sheet getSheetForScrollOffset(ComicContentOperatorProxy.ScrollParam scrollParam) {
        TaskBroker<ComicContentOperatorProxy.ScrollParam, Sheet> broker = new TaskBroker<ComicContentOperatorProxy.ScrollParam, Sheet>(scrollParam);
        mContentHandler.sendMessage(MSG_SHEET_FOR_SCROLL_OFFSET, broker);
        return awaitResult(broker);
    }

    @Override
    public int getPageNoForReference(Serializable reference) {
        // A null reference resolves to Integer.MIN_VALUE without touching the content thread. This
        // is the same value returned when URI conversion fails.
        if (reference == null) {
            return Integer.MIN_VALUE;
        }
        // Integer以外はURIに変換してから問い合わせる
        if (!(reference instanceof Integer)) {
            // For example, "epubcfi(/6/4)" becomes "#epubcfi(/6/4)" before conversion. Any other
            // non-Integer value, such as a path that already has a fragment, goes to Utils.toURI
            // unchanged.
            if (reference.toString().startsWith("epubcfi") || reference.toString().startsWith("char-index")) {
                // 先頭に#を付加すれば、#fragment指定のURIとして解釈可能になる
                reference = "#" + reference;
            }
            reference = Utils.toURI(reference);
            if (reference == null) {
                return Integer.MIN_VALUE;
            }
        }
        // referenceがIntegerまたはURIのとき
        TaskBroker<Serializable, Integer> t = new TaskBroker<Serializable, Integer>(reference);
        // ContentHandler does not set the result for this message itself; it passes the broker to
        // mContent.requestPageNoForReference. This wait therefore ends only when that call path
        // completes the broker.
        mContentHandler.sendMessage(MSG_PAGE_NO_FOR_REFERENCE, t);
        return awaitResult(t);
    }

    @Override
    public List<Chapter> getChapters()
    {
        // Chapters, like the page progression direction, are read from mContent directly on the
        // caller's thread rather than through ContentHandler.
        if (mContent == null) {
            return null;
        }
        return mContent.getChapters();
    }
    
    @Override
    public PageNoManager getPageNoManager() {
        // ProxyにはcontentのMirroringPageNoManagerを返す
        return mPageNoManager;
    }
    
    @Override
    public PageProgressionDirection getPageProgressionDirection() {
        return mContent.getPageProgressionDirection();
    }

    @Override
    public List<Index> getIndexList(TaskBroker<?, ?> cancelBroker) {
        // Without a publication, the table of contents is an empty immutable list rather than
        // null.
        if (mPublication == null) {
            return Collections.emptyList();
        }
        
        // "toc"のナビゲーションリストがなければNavPointsを使う
        EPUBPublication.NavigationItem[] navigationItems;
        EPUBPublication.NavigationList navigationList = mPublication.getNavigationList("toc");
        // A "toc" navigation list takes precedence whenever it exists, even if it has no items;
        // the NavPoints are used only when getNavigationList returns null.
        navigationItems = (navigationList != null) ? navigationList.getItems() : mPublication.getNavPoints();

        List<Index> indexList = new ArrayList<Index>(navigationItems.length);
        for (EPUBPublication.NavigationItem navigationItem : navigationItems) {
            // hidden属性を持つ目次は非表示にする
            if (!navigationItem.isHidden()) {
                URI reference = navigationItem.getURI();
                String label = navigationItem.getCaption();
                int nestLevel = navigationItem.getNestLevel();
                // Page numbers are not resolved here: each entry carries Integer.MIN_VALUE, and
                // its URI can later be passed to getPageNoForReference.
                indexList.add(new Index(Integer.MIN_VALUE, reference, label, nestLevel));
            }
        }

        return indexList;
    }

    // 非同期メソッドの終了を待ち，結果を返す
    // このクラス内でgetResultの呼び出しはこのメソッドを必ず経由させること
    private static <T> T awaitResult(TaskBroker<?, T> t) {
        try {
            // Every synchronous method goes through here, so ExecutionException is converted to
            // AssertionError in one place instead of being declared by each caller.
            return t.getUninterruptibly();
        } catch (ExecutionException ee) {
            // ここには絶対に到達しない
            throw new AssertionError(ee);
        }
    }
    
    @Override
    public void updateDynamicAdvertisement(DynamicAdvertisementManager dynamicAdvertisementManager) {
        TaskBroker<DynamicAdvertisementManager, Void> t = new TaskBroker<DynamicAdvertisementManager, Void>(dynamicAdvertisementManager);
        // The broker carries no value. Waiting for ContentHandler's setResult(null) makes this
        // call return only after the advertisement update has run on the content thread.
        mContentHandler.sendMessage(MSG_UPDATE_DYNAMIC_ADVERTISEMENT, t);
        awaitResult(t);
    }

    @Override
    public ResultReceiver getResultReceiver() {
        return mSearchResultReceiver;
    }

    @Override
    public void setResultReceiver(ResultReceiver searchResultReceiver) {
        // The receiver is consulted only when a MSG_SEARCH_FINISHED message is handled on the main
        // Looper. A result that is still queued therefore goes to whichever receiver is set at
        // that moment.
        mSearchResultReceiver = searchResultReceiver;
    }

    @Override
    public void startSearch(String keyword, int startPageNo, Set<SearchManager.Option> options) {
        // Returns immediately. The content's search manager reports back through
        // ListenerHandler.onSearchFinished, which relays the result to mSearchResultReceiver on
        // the main Looper.
        SearchParameter sp = new SearchParameter(keyword, startPageNo, options);
        mContentHandler.sendMessage(MSG_SEARCH_START, sp);
    }

    @Override
    public void searchNext() {
        // ContentHandler handles messages in posting order, so next, previous and end requests are
        // applied after any start request already queued.
        mContentHandler.sendEmptyMessage(MSG_SEARCH_NEXT);
    }

    @Override
    public void searchPrevious() {
        mContentHandler.sendEmptyMessage(MSG_SEARCH_PREVIOUS);
    }

    @Override
    public void endSearch() {
        mContentHandler.sendEmptyMessage(MSG_SEARCH_END);
    }
    
    @Override
    public void close() {
        // close is posted like any other request, so lookups already queued on the content thread
        // run before mContent.close(). The caller does not wait for the close to finish.
        mContentHandler.sendEmptyMessage(MSG_CLOSE);
    }

    @Override
    public PaginatedEPUBContentProxy getSearchManager() {
        return this;
    }

    // 以下mContent側から呼ばれるコールバック群
    private final class ListenerHandler extends Handler implements ContentListener, SearchManager.ResultReceiver
    {
        /**
         * These codes share values with the outer class's MSG_ constants but cannot collide,
         * because they are only sent to and handled by this Handler.
         */
        private final static int MSG_NEW_SHEET_ADDED = 1;
        private final static int MSG_PAGE_COUNT_FIXED = 2;
        private final static int MSG_SHEET_CONTENT_CHANGED = 3;
        private final static int MSG_SEARCH_FINISHED = 4;
        private final static int MSG_HIGHLIGHT_TAPPED = 5;
        private final static int MSG_SHOW_CUSTOM_VIEW = 6;
        private final static int MSG_HIDE_CUSTOM_VIEW = 7;

        public ListenerHandler(Looper looper) {
            super(looper);
        }

        // 以下ContentListenerのコールバック．mContentから呼ばれる．
        @Override
        public void newSheetAdded(PaginatedContent content, Sheet sheet) {
            // PageNoManagerの状態を更新してから，Mainスレッドに通知する
            mPageNoManager.mirror(mContent.getPageNoManager());
            // The Sheet travels in msg.obj and is handed to the listener on the main Looper.
            obtainMessage(MSG_NEW_SHEET_ADDED, sheet).sendToTarget();
        }

        @Override
        public void pageCountFixed(PaginatedContent content) { // contentは常にmContentである． 
            // PageNoManagerの状態を更新してから，Mainスレッドに通知する
            mPageNoManager.mirror(mContent.getPageNoManager());
            sendEmptyMessage(MSG_PAGE_COUNT_FIXED);
        }

        @Override
        public void sheetContentChanged(PaginatedContent content, Sheet sheet) {
            // Unlike the two callbacks above, this one leaves the mirrored PageNoManager
            // untouched.
            obtainMessage(MSG_SHEET_CONTENT_CHANGED, sheet).sendToTarget();
        }
        
        @Override
        public void onSearchFinished(SearchManager.Result result, int hitsOnReceiverSide) {
            // hitsOnReceiverSide is carried in arg1 and the Result in obj; arg2 is unused.
            obtainMessage(MSG_SEARCH_FINISHED, hitsOnReceiverSide, 0, result).sendToTarget();
        }

        @Override
        public void highlightTapped(PaginatedContent content, String html) {
            obtainMessage(MSG_HIGHLIGHT_TAPPED, html).sendToTarget();
        }

        @Override
        public void showCustomView(CustomViewListener.CustomViewContainer customViewContainer) {
            obtainMessage(MSG_SHOW_CUSTOM_VIEW, customViewContainer).sendToTarget();
        }

        @Override
        public void hideCustomView() {
            obtainMessage(MSG_HIDE_CUSTOM_VIEW).sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            // When no content listener is registered, every message is dropped. This includes
            // search results, even though those go to mSearchResultReceiver rather than to the
            // listener.
            ContentListener listener = getContentListener();
            if (listener == null) {
                return;
            }
            // Listeners receive the proxy, not mContent, so any call they make back on the content
            // is again routed through ContentHandler.
            PaginatedContent content = PaginatedEPUBContentProxy.this; // content: mContentのプロキシ
            switch (msg.what) {
            case MSG_PAGE_COUNT_FIXED:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_PAGE_COUNT_FIXED)");
                listener.pageCountFixed(content);
                break;
            case MSG_NEW_SHEET_ADDED:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_NEW_SHEET_ADDED)");
                listener.newSheetAdded(content, (Sheet) msg.obj);
                break;
            case MSG_SHEET_CONTENT_CHANGED:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SHEET_CONTENT_CHANGED)");
                listener.sheetContentChanged(content, (Sheet) msg.obj);
                break;
            case MSG_SEARCH_FINISHED:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SEARCH_FINISHED)");
                mSearchResultReceiver.onSearchFinished((SearchManager.Result) msg.obj, msg.arg1);
                break;
            case MSG_HIGHLIGHT_TAPPED:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_HIGHLIGHT_TAPPED)");
                listener.highlightTapped(content, (String)msg.obj);
                break;
            case MSG_SHOW_CUSTOM_VIEW:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SHOW_CUSTOM_VIEW)");
                listener.showCustomView((CustomViewListener.CustomViewContainer) msg.obj);
                break;
            case MSG_HIDE_CUSTOM_VIEW:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_HIDE_CUSTOM_VIEW)");
                listener.hideCustomView();
                break;
            }
        }
    }

    // 以下mContentに対する非同期メソッドのHandler
    private final class ContentHandler extends Handler
    {
        public ContentHandler(Looper looper) {
            super(looper);
        }
        
        public void sendMessage(int what, Object obj) {
            obtainMessage(what, obj).sendToTarget(); // mContent用のHandlerにメッセージを送信
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Runs on contentLooper, where mContent's sheet, search, advertisement and close
            // operations are invoked. Each broker case must complete its broker, either directly
            // or through mContent, or the posting thread stays blocked in awaitResult.
            switch (msg.what) {
            case MSG_SHEET_FOR_NO: {
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SHEET_FOR_NO)");
                @SuppressWarnings("unchecked") // messageの型はgetSheetForPageNo()で送ったTaskBroker<Integer, Sheet>
                TaskBroker<Integer, Sheet> t = (TaskBroker<Integer, Sheet>) msg.obj;
                Integer pageNo = t.getParameter();
                Sheet sheet = mContent.getSheetForPageNo(pageNo);
                t.setResult(sheet);
                break;
            }
            case MSG_SHEETS_FOR_SCROLL_OFFSET: {
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SHEETS_FOR_SCROLL_OFFSET)");
                @SuppressWarnings("unchecked")
                TaskBroker<ComicContentOperatorProxy.ScrollParam, Sheet[]> t = (TaskBroker<ComicContentOperatorProxy.ScrollParam, Sheet[]>) msg.obj;
                ComicContentOperatorProxy.ScrollParam scrollParam = t.getParameter();
                Sheet[] sheets = mContent.getSheetsForScrollOffset(scrollParam);
                t.setResult(sheets);
                break;
            }
            case MSG_SHEET_FOR_SCROLL_OFFSET: {
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SHEET_FOR_SCROLL_OFFSET)");
                @SuppressWarnings("unchecked")
                TaskBroker<ComicContentOperatorProxy.ScrollParam, Sheet> t = (TaskBroker<ComicContentOperatorProxy.ScrollParam, Sheet>) msg.obj;
                ComicContentOperatorProxy.ScrollParam scrollParam = t.getParameter();
                Sheet sheet = mContent.getSheetForScrollOffset(scrollParam);
                t.setResult(sheet);
                break;
            }
            case MSG_PAGE_NO_FOR_REFERENCE: {
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_PAGE_NO_FOR_REFERENCE)");
                @SuppressWarnings("unchecked")
                TaskBroker<Serializable, Integer> t = (TaskBroker<Serializable, Integer>) msg.obj;
                mContent.requestPageNoForReference(t);
                break;
            }
            case MSG_SEARCH_START: {
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SEARCH_START)");
                SearchParameter sp = (SearchParameter) msg.obj;
                SearchManager searchManager = mContent.getSearchManager();
                // The start page travels as sp.pageNo inside SearchParameter, because a Message
                // carries only one object here.
                searchManager.startSearch(sp.keyword, sp.pageNo, sp.options);
                break;
            }
            case MSG_SEARCH_NEXT:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SEARCH_NEXT)");
                mContent.getSearchManager().searchNext();
                break;
            case MSG_SEARCH_PREVIOUS:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SEARCH_PREVIOUS)");
                mContent.getSearchManager().searchPrevious();
                break;
            case MSG_SEARCH_END:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SEARCH_END)");
                mContent.getSearchManager().endSearch();
                break;
            case MSG_CLOSE:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_CLOSE)");
                mContent.close();
                break;
            case MSG_UPDATE_DYNAMIC_ADVERTISEMENT: {
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_UPDATE_DYNAMIC_ADVERTISEMENT)");
                @SuppressWarnings("unchecked")
                TaskBroker<DynamicAdvertisementManager, Void> t = (TaskBroker<DynamicAdvertisementManager, Void>) msg.obj;
                DynamicAdvertisementManager param = t.getParameter();
                mContent.updateDynamicAdvertisement(param);
                t.setResult(null);
                break;
            }
            }
        }
    }
}
