/*
 * Abstract base for a book's content split into pages and sheets. Subclasses supply page-number
 * management, lookup of Sheets by page number or scroll position, index and chapter lists, mapping
 * a stored reference to a page number, the page progression direction and search. One
 * ContentListener can be attached at a time and serves as the channel for page-count, sheet,
 * custom-view and highlight-tap notifications. close is a no-op here that subclasses may override.
 */
package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.DynamicAdvertisementManager;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.epub.Chapter;

import java.io.Serializable;
import java.util.List;

public abstract class PaginatedContent {

    /**
     * PaginatedContentインスタンスの状態変化を监视するリスナ。
     *
     */
    public interface ContentListener {

        /** PaginatedContentの总ページ数が计算されたとき */
        public void pageCountFixed(PaginatedContent content);

        /**
         * PaginatedContent内にて新たなSheetが追加されたことを通知する。
         *
         * 调用の目的はRendererに対してPvを更新要求を出すことであると考えられる。
         */
        public void newSheetAdded(PaginatedContent content, Sheet s);
        /**
         * ある1つのSheetに続く「空白」のSheetが挿入されたことを通知する。
         *
         * 调用の目的はRendererに対してPvを更新要求を出すことであると考えられる。
         */
        public void sheetContentChanged(PaginatedContent content, Sheet s1);

        /**
         * 指定されたURLに従って动画する图片等のシステム標準ではない独自Viewを出し、それを全面に表示したい旨を通知する。通知の受け取り先はLocalViewerRendererが想定される。
         *
         * @param customViewContainer 表示する情報を含むインスタンス
         * @see  LocalViewerRenderer
         */
        public void showCustomView(CustomViewListener.CustomViewContainer customViewContainer);

        /**
         * showCustomViewで設定されたViewを非表示にしたい旨を通知する。通知の受け取り先はLocalViewerRenderer及びVideoWebViewが想定される。
         */
        public void hideCustomView();

        /**
         * 渡された PayloadからHighlightタッチイベントを処理する
         * @param payload
         */
        public void highlightTapped(PaginatedContent content, String payload);
    }

    /**
     * This is a single listener slot: setting a new listener replaces the old one, and passing
     * null leaves no listener.
     */
    private ContentListener mContentListener;

    /**
     * @see #setContentListener(ContentListener)
     */
    public final ContentListener getContentListener() {
        // Returns null until setContentListener has been called with a listener.
        return mContentListener;
    }

    /**
     * PaginatedContentに新規にListenerを设定する。
     *
     * PaginatedContentインスタンスの変化を知りたい利用者は、このメソッドを用いて自らのインスタンスを设定する必要がある。
     * @param contentListener
     */
    public final void setContentListener(ContentListener contentListener) {
        mContentListener = contentListener;
    }

    /**
     * Does nothing by default, so calling it on a subclass that does not override it is harmless.
     */
    public void close() {}

    public abstract void updateDynamicAdvertisement(DynamicAdvertisementManager dynamicAdManager);

    /**
     * ページ番号を管理するPageNoManagerを取得する。
     *
     * @see ContentListener#pageCountFixed(PaginatedContent)
     */
    public abstract PageNoManager getPageNoManager();

    /**
     * 指定されたSheetIDを含んだSheetを返す
     */
    public abstract Sheet getSheetForScrollOffset(ComicContentOperatorProxy.ScrollParam param);

    /**
     * {@see #getSheetForScrollOffset()} の逆に、指定されのスクロール上の位置に相当するSheetPairを返すメソッド
     * @return
     */
    public abstract Sheet[] getSheetsForScrollOffset(ComicContentOperatorProxy.ScrollParam param);

    /**
     * 指定したインデックスのSheetを返す
     * @param pageNo
     * @return
     */
    public abstract Sheet getSheetForPageNo(int pageNo);

    /**
     * Highlightが付けられるコンテンツ向けに目次を取得する
     * @param broker
     * @return
     */
    public abstract List<Index> getIndexList(TaskBroker<?, ?> broker);

    public abstract List<Chapter> getChapters();

    /**
     * 指定CFIが属しているページ番号を返却する。
     * @param cfi
     * @return
     */
    public abstract int getPageNoForReference(Serializable cfi);

    /**
     * このコンテンツで使われているページめくり向きを取得する。
     */
    public abstract PageProgressionDirection getPageProgressionDirection();

    /**
     * SearchPositionからコンテンツを検索する。
     * @return セットされたSearchManager. 見つからない時はnull
     */
    public abstract SearchManager getSearchManager();
}
