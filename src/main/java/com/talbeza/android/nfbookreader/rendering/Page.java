package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.concurrent.AbstractLockToken;
import com.talbeza.android.nfbookreader.concurrent.LockToken;
import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.util.epub.SpreadLayoutSpec;

/**
 * コンテンツを构成する单位となる「ページ」を表し、具体的な描画処理等を担当する。
 * コンテンツに存在する实际のページと一対一に対応する
 *
 * {@link #lockState()} を呼び出し 1 个の State を取得した上でそれを使う必要がある。
 * State が不要になったら {@link State#release()} を呼び出すこと。
 * {@link Sheet} とは異なり同じ実装の object は常に同じページを表す
 *
 * @see Sheet
 */
public abstract class Page {
    public interface State extends LockToken {
        /**
         * 指定されたCanvasに、このページの内容を描画する。
         * @param canvas
         * @param param
         * @param isPrePagination
         * @param isCurrent
         * @return
         */
        DrawResult render(Canvas canvas, RenderingParameter param, boolean isPrePagination, boolean isCurrent);

        /** ページコンテンツ内のテキスト選択を開始する */
        boolean startSelection(PointF viewPos);
        /** ページコンテンツ内のテキスト選択を終了する */
        void endSelection();

        /**
         * オーディオ再生を一時停止
         */
        void pauseAudio();

        /**
         * ページ番号を付け替えたMotionEventイベントを取り扱う
         * @param event
         */
        void handleRelocatedMotionEvent(RelocatedMotionEvent event);

        /**
         * テキスト選択に関するタッチイベントを取り扱う
         * @param event
         */
        void handleSelectionTouchEvent(SelectionMotionEvent event);

        void setSelectionListener(SelectionListener listener);

        void addHighlightFromCurrentSelection(String payload, int color);

        void setUserEventListener(UserEventListener listener);

        /**
         * ページスクロールON時の通知処理
         * @param state プログレスバーのスクロール状態
         */
        public void notifyOnPageScroll(PageView.ScrollState state);
    }

    /**
     * At most one unreleased state per page. Set by lockState and cleared by
     * AbstractState.release.
     */
    private boolean mIsLocked = false;

    /**
     * 指定されたイベントを処理するためにロックを取得して読み出しを行う
     * @return 成功時：状態読み出し用オブジェクト、失敗時：null
     * @throws IllegalStateException 既にロックされている場合
     */
    public final State lockState() {
        if (mIsLocked) {
            throw new IllegalStateException();
        }

        AbstractState state = createLockedState();
        // Only a non-null state marks the page locked. After a null result the page stays unlocked
        // and a later call can try again.
        mIsLocked = (state != null);
        return state;
    }

    /**
     * ページ番号を取得する
     * @return ページ番号
     */
    public abstract int getPageNo();

    /**
     * コンテンツページ番号を取得する
     * 原则ContentType ページ番号.
     * @return コンテンツページ番号
     */
    public int getContentPageNo() {
        // Defaults to the page number; subclasses override it where the two differ.
        return getPageNo();
    }

    /**
     * このページ内容を描画する时に使用する背景色を返す
     * @return
     */
    public abstract int getBaseBackgroundColor();

    /**
     * このページの最小の外接矩形仕様
     * @return 画像ページ&固定レイアウトページの場合non-null。リフロー・自炊・漫画にはnullを返す。
     */
    public abstract SizeF getSize();

    /**
     * このページの描画範囲を取得する
     * @return 描画範囲
     */
    public abstract RectF getDrawBounds();

    /**
     * @return 画像ページ&固定レイアウトページの場合non-null。リフロー・自炊・漫画にはnullを返す。
     */
    public abstract RectF getSrcBounds();

    /**
     * このページが制作された時点の画面の向きを取得する
     * @return 「ページが制作された時点の画面の向き」
     */
    public abstract int getPreferredOrientation();

    /**
     * スクロールタイプでページごとに同一判断したい場合、一意なIDを返す。
     * @return ページの一意ID、同一ページ判断不要な場合は直接的にnullを返す
     */
    public abstract Object getScrollPageID();

    /**
     * ページ縮小設定を取得します。
     * @return ページの縮小設定を表すScaleSetting
     */
    public abstract ScaleSetting getScaleSetting();

    /**
     * このページをカレントページに設定します。
     */
    public abstract void setCurrent();

    /**
     * 指定された座標付近の，このページの内容を表すテキストを取得する。
     * @param pagePos 座標
     * @return
     */
    public abstract TextAndIndex getTextAroundPoint(PointF pagePos);

    /**
     * 青空文庫形式テキストの指定された座標付近の，このページの内容を表すテキストのポジション情報を取得する
     * @param pointF
     * @return
     */
    public abstract int[] getAozoraTextPositionInfo(PointF pointF);

    /**
     * このページが开始位置を表す「永続的参照」情報を取得する。
     * @return
     */
    public abstract Index getPermanentReference();

    public abstract LinkTarget getImageURI(PointF pagePos);

    public abstract String getClassAttrOfSpan(PointF pagePos);

    /**
     * このページの验レンダラ情報を取得する。
     * SharedLinkLayoutPaginatedContentだと Page毎にRenditionLayoutが違うのでこれに相当するメソッド追加した。
     */
    public abstract SpreadLayoutSpec.RenditionLayout getChapterRenditionLayout();
    public abstract SpreadLayoutSpec.RenditionLayout getGlobalRenditionLayout();

    /**
     * 绑定されたコンテンツのレイアウトモードを取得する。
     * @return 自炊書籍のlayoutModeは{@link BookEPUB.LayoutMode#FIXED}とみなされる。
     */
    public abstract BookEPUB.LayoutMode getLayoutMode();

    /**
     * Returns a new state, or null when none can be made. Must not change the lock flag itself.
     */
    protected abstract AbstractState createLockedState();

    /**
     * Inner class so that release can clear the owning page's lock. Overrides of release must call
     * super.
     */
    public abstract class AbstractState extends AbstractLockToken implements State {
        protected AbstractState() {}

        @Override
        public void release() {
            super.release();
            mIsLocked = false;
        }
    }

    /**
     * 该当ページに存在するALinkの外接矩形Pathを一括返却する。
     * @return
     */
    public abstract Path [] getLinkEnclosingPath();

    /**
     * 指定された座標に該当するリンクを強調表示するためのPathを取得する。
     * @param pagePos
     * @return
     */
    public abstract Path getLinkHighlightPath(PointF pagePos);

    /**
     * 指定された座標に該当するリンク情報を取得する。
     * @param pagePos
     * @return
     */
    public abstract LinkTarget getLinkTarget(PointF pagePos);
}
