package jp.welvimex.android.mars.core;

import java.util.List;

import jp.welvimex.android.mars.core.selection.QuadWithPage;
import jp.welvimex.android.mars.core.selection.SelectionBounds;
import jp.welvimex.android.mars.core.selection.SelectionBoundsFixBehavior;

/**
 * ビューアフィードバックリスナー
 */

public interface ViewerFeedbackListener {

    /**
     * JavaScriptメッセージ受信通知
     *
     * @param messageType メッセージタイプ<br>
     *                      {@link jp.welvimex.android.mars.core.MarsView#MESSAGE_TYPE_CONSOLE MESSAGE_TYPE_CONSOLE(1)}<br>
     *                      {@link jp.welvimex.android.mars.core.MarsView#MESSAGE_TYPE_ALERT MESSAGE_TYPE_ALERT(2)}<br>
     *                      {@link jp.welvimex.android.mars.core.MarsView#MESSAGE_TYPE_CONFIRM MESSAGE_TYPE_CONFIRM(3)}<br>
     *                      {@link jp.welvimex.android.mars.core.MarsView#MESSAGE_TYPE_PROMPT MESSAGE_TYPE_PROMPT(4)}
     * @param message JavaScriptメッセージ
     */
    void onReceiveJavaScriptMessage(int messageType, String message);

    /**
     * 無効なリンクを受け取った際の通知
     */
    void onIssuedInvalidLink();

    /**
     * 内部位置への遷移リクエスト通知
     */
    void onRequestInternalLocation(String cfi);

    /**
     * 外部URL遷移リクエスト通知
     *
     * @param linkUrl 外部リンクURL
     */
    void onRequestExternalLink(String linkUrl);

    /**
     * オーサリングツールからのアプリ遷移リクエスト通知
     *
     * @param linkUrl 外部リンクURL
     */
    void onRequestStandaloneViewing(String linkUrl);

    /**
     * マーカータップ通知
     *
     * @param content マーカー内容
     */
    void onMarkerClicked(String content);

    /**
     * MarsViewの左右端タップ通知
     */
    void onPropagateScreenTap(int tapPos, boolean isLeftEdge);

    /**
     * MarsViewの左右端長押し通知
     */
    void onPropagateScreenPress(int tapPos, boolean isLeftEdge);

    /**
     * {@link MarsView#jumpToPage}/{@link ObservationSpannable#jumpToPage}の完了通知
     */
    void onJumpToPageFinished(PageJumpListener listener, boolean result);

    /**
     * 選択範囲変更通知
     *
     * @param selectionBounds         選択範囲Bounds情報
     * @param selectionBoundsFixBehavior Bounds調整情報<br>
     *                                {@link jp.welvimex.android.mars.core.selection.SelectionBoundsFixBehavior#DEFAULT DEFAULT},<br>
     *                                {@link jp.welvimex.android.mars.core.selection.SelectionBoundsFixBehavior#ANCHOR_FOLLOWS_FOCUS ANCHOR_FOLLOWS_FOCUS},<br>
     *                                {@link jp.welvimex.android.mars.core.selection.SelectionBoundsFixBehavior#FOCUS_FOLLOWS_ANCHOR FOCUS_FOLLOWS_ANCHOR}
     */
    void onSelectionBoundsChanged(
            String fromCfi,
            SelectionBounds selectionBounds,
            List<QuadWithPage> quads,
            SelectionBoundsFixBehavior selectionBoundsFixBehavior);
}
