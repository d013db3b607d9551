/*
 * Drives a search screen made of a text-input header above a list area whose single current view
 * is one of four: the genre selector, the search history list, the suggestion list or the
 * search-result root. Outside callers only request a change (show result, suggestions or genre
 * selector) and each updateFrame applies the pending requests in a fixed order. Swapping lists
 * goes through changeListView, which queues the old view for detaching and the new one for
 * attaching; both queues are drained later in the same frame. Keyboard height, header height and
 * this node's own height together decide how tall the suggestion and history lists may be.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUIPartsNode;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyViewAnimation;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListColumnNode;
import com.ixvano.dmagazine.cyclone.application.nativesearch.interactor.CyGenreCollection;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.common.CyListViewItem;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.common.CyVerticalListView;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.history.CyNativeSearchHistoryView;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.result.CyNativeSearchResultViewFactory;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.suggest.CyNativeSearchSuggestListItem;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchMetadataParameter;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyMath;
import com.ixvano.dmagazine.cyclone.common.util.CyRequestedObjectHolder;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class CyNativeSearchView extends CyUIPartsNode {

    // 各ViewとUpdateFrame時のマネージ

    // 既知のView
    private final CyNativeSearchResultViewFactory mSearchResultViewFactory;
    /**
     * Reused across visits: when it is detached its items are cleared rather than the view being
     * released.
     */
    private final CyVerticalListView mSuggestListView;
    private final CyNativeSearchHistoryView mSearchHistoryListView;
    private final CyNativeSearchViewGenreParts mGenreViewParts;

    // 既知のオブジェクト
    private final CyPrimitive mBackground;
    /**
     * Strip drawn over the top edge of the genre list only. Its two vertex alphas are set
     * differently, so its transparency is not uniform.
     */
    private final CyPrimitive mTransparentListTop;
    private CyNativeSearchTextInputHeader mSearchHeader;
    private CyNativeSearchSuggestTextReceiver mSuggestTextReceiver;

    // 未知のView
    private CyPositioningNode mResultHeader;
    /**
     * Created lazily on the first transition to results, then kept and reused. It is rebuilt when
     * the list line type changes.
     */
    private CyListColumnNode mResultView;

    // コンテンツを表示するView
    private final CyNode mListViewRoot;
    /**
     * The view currently chosen for the list area. It can be chosen before it is actually attached
     * to mListViewRoot.
     */
    private CyPositioningNode mCurrentListView;
    /**
     * At most one view waits to be attached, so a second switch in the same frame replaces the
     * first.
     */
    private CyPositioningNode mAddingListView;
    /**
     * Views waiting to be detached from mListViewRoot. changeListView keeps it free of duplicates
     * and free of the current view.
     */
    private final List<CyPositioningNode> mRemovingListView;

    // 検索結果表示用のルート
    private final CyPositioningNode mResultRoot;

    // ヘッダーを表示中かのフラグ
    private boolean mIsShowTopHeader;

    // キーボードの高さ
    private float mKeyboardHeight;

    // 画面の高さ
    private float mHeight;

    // インタラクター
    private CyApplicationViewInteractor mApplicationViewInteractor;
    /**
     * Set to null in onFinal, so any method that uses it must not run after finalisation.
     */
    private CyApplicationViewController mApplicationViewController;

    // リスト表示種類
    private byte mListLineType;

    // サジェスト用
    private String mInputtedText;
    /**
     * Suggestions handed over by requestShowSuggest and consumed by showSuggestIfNeeds on a later
     * frame.
     */
    private final CyRequestedObjectHolder<Collection<String>> mWaitingSuggestion;
    /**
     * Together with mInputtedText, this records a pending transition to results that
     * showResultIfNeeds carries out.
     */
    private boolean mWaitingTransitToResult;

    // Analytics用
    private boolean mCanSendTopScreenAnalytics;
    /**
     * Cleared once the result screen has been reported, and set again by showGenreSelector so the
     * next visit to results is reported too.
     */
    private boolean mCanSendResultScreenAnalytics;

    public CyNativeSearchView(CyNodeContext context,
                              CyApplicationViewController applicationViewController,
                              CyNativeSearchResultViewFactory searchResultViewFactory,
                              long containerId) {
        // The controller must be non-null: its interactor, list line type and keyboard state are
        // read here and throughout.
        super(context);
        mApplicationViewController = applicationViewController;
        mApplicationViewInteractor = applicationViewController.getAppViewInteractor();
        mHeight = 0.0f;
        mSearchHeader = new CyNativeSearchTextInputHeader(context, applicationViewController);
        mSearchResultViewFactory = searchResultViewFactory;
        mRemovingListView = new LinkedList<CyPositioningNode>();
        mGenreViewParts = new CyNativeSearchViewGenreParts(context, applicationViewController, containerId);
        mSearchHistoryListView = new CyNativeSearchHistoryView(context, applicationViewController, containerId);
        mSuggestListView = new CyVerticalListView(context, containerId);
        mBackground = new CyPrimitive();
        // Every channel byte is -1, which is 0xFF read as unsigned.
        mBackground.setColor((byte)-1, (byte)-1, (byte)-1, (byte)-1);
        mTransparentListTop = new CyPrimitive();
        mTransparentListTop.setColor((byte)-1, (byte)-1, (byte)-1, (byte)-1);
        mTransparentListTop.setAlphaBlendOne(0, (byte)-1);
        mTransparentListTop.setAlphaBlendOne(1, (byte)0);
        mListViewRoot = new CyNode();
        mResultRoot = new CyPositioningNode(context);
        // Recorded so that refreshCanvasIfListLineChange can spot a later change.
        mListLineType = mApplicationViewInteractor.getSceneIndexState().getListLineType();
        mIsShowTopHeader = true;
        mInputtedText = null;
        mWaitingSuggestion = new CyRequestedObjectHolder<Collection<String>>();
        mWaitingTransitToResult = false;
        mCanSendTopScreenAnalytics = true;
        mCanSendResultScreenAnalytics = true;

        // The list root is added before the search header, so the header comes later in child
        // order.
        addChild(mListViewRoot);
        addChild(mSearchHeader);
    }

    // フレーム単位の更新処理-----------------------------------------------------------------------
    public void updateFrame() {
        // ジャンル表示毎に、リストに差し込む View を変える
        if (mGenreViewParts.showGenreSelectorIfNeeds()) {
            // Runs before the suggestion step, so a suggestion still pending in this frame would
            // replace the genre view again. requestShowGenreSelector prevents this by clearing it.
            showGenreSelector();
        }

        // 1. ジャンル表示用の現在のコンテンツが変更されたことを表示するリストに通知
        if (mGenreViewParts.shouldChangedContentWithReset()) {
            // Each step below may call changeListView, so detaching and attaching the queued views
            // has to come after all of them.
            onChangedContent();
        }
        // 2. 検索結果表示へ遷移
        showResultIfNeeds();

        // 3. サジェスト表示
        showSuggestIfNeeds();

        // 3. 表示用リストに差し込まれた古い View を削除
        removeScheduledViewsIfNeeds();
        // 4. 表示用リストに 新しい View を差し込む
        addScheduledViewsIfNeeds();
        // リスト表示種類が変更された時に検索結果Viewを作り直す
        refreshCanvasIfListLineChange();


        // ジャンルリストのアニメーション
        if(isShowingGenreList()){
            // The animation only runs while the genre list is the current list view.
            mGenreViewParts.animationListView();
        }

        // 5. Analytics
        if (mCanSendTopScreenAnalytics && isShowingGenreList() && ! mApplicationViewController.isOpening()) {
            // Nothing in this class sets this flag back to true, so the top screen is reported at
            // most once per instance. The report also waits until the controller is no longer
            // opening.
            mCanSendTopScreenAnalytics = false;
            mApplicationViewInteractor.sendScreenWithString("SearchTop Screen");
        }
        if (mCanSendResultScreenAnalytics && isShowingResult() && ! mApplicationViewController.isOpening()) {
            mCanSendResultScreenAnalytics = false;
            mApplicationViewInteractor.sendScreenWithString("SearchResults Screen");
            // The result header exists whenever results are showing after showResult, but it is
            // null-checked because it is created lazily.
            if (null != mResultHeader) {
                mResultHeader.event(CyUIConfig.CyEventSendSearchResultsScreen, null);
                mApplicationViewController.setNeedsUpdateFrame();
            }
        }

        // Children are updated only after this frame's list swaps and result-view rebuild are
        // done.
        super.updateFrame();
    }

    /**
     * Left empty on purpose, so the base class does no immediate update for this node.
     */
    @Override
    protected void updateImmediately() {
        // nop
    }

    /**
     * Only the background is drawn here; the children are drawn by the base draw.
     */
    @Override
    public void onDraw(CyGraphicSystem graphicSystem) {
        mBackground.draw(graphicSystem);
    }

    @Override
    public void draw(CyGraphicSystem g, CyCanvasViewPort viewPort) {
        // The transparent strip is drawn after the children, so it covers the top of the genre
        // list.
        super.draw(g, viewPort);
        // ジャンルリスト上端の透過表示
        if(isShowingGenreList()){
            g.draw(mTransparentListTop);
        }
    }

    /**
     * The search header's height can change when the screen is refreshed, so the result header is
     * moved back to sit directly below it.
     */
    public void refreshScreen() {
        super.refreshScreen();
        if(null != mResultHeader){
            mResultHeader.setNodeY(mSearchHeader.getHeight());
        }
    }

    public void event(int eventType, Object param) {
        // This keeps the detached result root, together with its cached result view and header,
        // receiving the same events as the attached tree.
        if (null != mResultRoot && !containsNodeWithoutChild(mResultRoot)) { // 子として含まれていない場合は直接イベントを渡す
            mResultRoot.event(eventType, param);
        }
        super.event(eventType, param);
    }

    /**
     * CyEventResetVertex also reaches every newly chosen list view through changeListView.
     */
    @Override
    public boolean onEvent(int eventType, Object param) {
        switch (eventType) {
            case CyUIConfig.CyEventResetVertex:
                resetVertexSprite();
                break;
            case CyUIConfig.CyEventEndWebViewFooterOnly:
                mGenreViewParts.removeMagazineViewIfNeeds();
                break;
            default:
                break;
        }

        return super.onEvent(eventType, param);
    }

    /**
     * Pending work is cleared first. Then changeListView(null) queues the current view so that the
     * following call can detach it before the views are released.
     */
    @Override
    public void onFinal() {
        // Drops any suggestions still waiting to be shown.
        mWaitingSuggestion.reset();
        mSuggestTextReceiver = null;
        changeListView(null);
        removeScheduledViewsIfNeeds(); // mRemovingListViewに関連
        mAddingListView = null;
        mSearchHistoryListView.release();
        mSuggestListView.release();
        mResultRoot.release();
        mSearchResultViewFactory.onFinal();
        mSearchHeader = null;
        mApplicationViewController = null;
        mApplicationViewInteractor = null;
        mGenreViewParts.onFinal();
        super.onFinal();
    }

    /**
     * 検索BOXのテキスト入力や、キーボードを閉じるといった機能に必要なレシーバー
     * 本画面を生成した側がセットする
     */
    public void setHeaderEventReceiver(CyNativeSearchTextInputEventReceiver receiver) {
        // Must be called before onFinal sets mSearchHeader to null.
        mSearchHeader.setEventReceiver(receiver);
    }

    /**
     * Only cells built after this call get the new receiver, because setSuggest hands the receiver
     * to each cell as it creates it.
     */
    public void setSuggestTextReceiver(CyNativeSearchSuggestTextReceiver receiver) {
        mSuggestTextReceiver = receiver;
    }

    public void setHistoryTextReceiver(CyNativeSearchHistoryTextReceiver receiver) {
        mSearchHistoryListView.setReceiver(receiver);
    }

    public void setGenreReceiver(CyNativeSearchGenreReceiver receiver) {
        mGenreViewParts.setGenreReceiver(receiver);
    }

    /**
     * Places this node below the visible part of the top header and makes it fill the space down
     * to the footer. Example: header 100, rate 0.5 and safeHeight 1000 with footer 80 give top 50
     * and height 870.
     */
    public void resetPositionAndSize() {
        float safeWidth = mContext.mDeviceInfo._safeWidth;
        float safeHeight = mContext.mDeviceInfo._safeHeight;
        float rate = mApplicationViewController.getViewAnimation().getArrivalHeaderRate();
        float top = mContext.mLayoutStatus.getHeaderHeight() * rate;
        float height = safeHeight - top - mContext.mLayoutStatus.getFooterHeight();
        setNodePosition(0.0f, top);
        setSize(safeWidth, height);
    }

    /**
     * Sums the search header with the list-change and search-count sub headers taken from the
     * layout status.
     */
    public float getHeaderHeight() {
        CyLayoutStatus status = mContext.mLayoutStatus;
        float height = mSearchHeader.getHeight()
                + status.getListChangeHeaderHeight()
                + status.getSearchesNumberHeaderHeight();
        return height;
    }

    /**
     * height is the whole node height including the search header. It is kept in mHeight, and the
     * area below the header gets height minus the header.
     */
    public void setSize(float width, float height) {
        mHeight = height;
        mSearchHeader.setNodePosition(0, 0);
        mSearchHeader.setWidth(width);
        // Every list and the background start just below the search header.
        float headerHeight = mSearchHeader.getHeight();
        height = height - headerHeight;
        mBackground.setRect(0, headerHeight, width, height);
        mGenreViewParts.setSize(width, headerHeight, height);
        // The strip is 0.35 of one list button tall. For example, a button height of 40 gives 14.
        mTransparentListTop.setRect(0, headerHeight, width,
                mContext.mLayoutStatus.getListButtonHeight() * 0.35f);
        // History and suggestion lists start with zero height; the keyboard-based height is
        // applied right after by changeViewHeightByKeyboardHeight.
        mSearchHistoryListView.setRect(0.0f, headerHeight, width, 0.0f);
        setSuggestViewSize();
        mSuggestListView.setRect(0.0f, headerHeight, width, 0.0f);
        mSuggestListView.setAddDrawHeight(mContext.mLayoutStatus.getFooterHeight());
        // Returns at once if no list view is chosen yet; in that case showSuggest or
        // showSearchHistory set the height later.
        changeViewHeightByKeyboardHeight(mApplicationViewController.getKeyboardHeight());
        onChangedContent(); // リストで使用しているデバイス情報を更新

        resetVertexSprite();
    }

    /**
     * The background vertices are rebuilt after every screen refresh.
     */
    @Override
    public void onRefreshScreen() {
        super.onRefreshScreen();
        resetVertexSprite();
    }

    private void resetVertexSprite() {
        mBackground.resetVertex();
    }

    /**
     * mGenreViewParts decides whether the shown genre changed and gets the current list view to
     * compare against.
     */
    public void setGenre(CyGenreCollection collection) {
        if (mGenreViewParts.setGenre(collection, mCurrentListView)) { // 表示中のジャンルが変わった場合
            onChangedContent();
        }
    }

    /**
     * Replaces all suggestion cells. Each string gets its own cell that carries the current
     * suggestion receiver.
     */
    private void setSuggest(Collection<String> suggest) {
        mSuggestListView.clearAllItem();

        // A duplicate string produces a duplicate cell, and an empty collection leaves the list
        // empty.
        for (String suggestText : suggest) {
            CyNativeSearchSuggestListItem cell = new CyNativeSearchSuggestListItem(mContext);
            cell.setSuggestText(suggestText);
            cell.setReceiver(mSuggestTextReceiver);
            mSuggestListView.addListItem(cell);
        }

        setSuggestViewSize();
    }

    /**
     * Sizes cells from the header scale. Example: scale 1.0 gives a font of 11.8 and a cell height
     * of 3.2 × 11.8 = 37.76. The width and position are passed as 0.
     */
    private void setSuggestViewSize() {
        float scale = mContext.mLayoutStatus.getHeaderAreaScale();
        float fontSize = scale * 11.8f;
        float viewHeight = 3.2f * fontSize;

        for (CyListViewItem viewItem : mSuggestListView.getItems()) {
            // The cast holds because setSuggest is the only place shown that adds items, and it
            // always adds CyNativeSearchSuggestListItem.
            CyNativeSearchSuggestListItem item = (CyNativeSearchSuggestListItem) viewItem;
            item.setFontSize(fontSize);
            item.setItemRect(0, 0, 0, viewHeight);
        }
    }

    // --- 外部から呼ばれるview遷移トリガー となるメソッド
    public void requestShowResult(String text) {
        // Once results are showing or a transition is already pending, only the text is replaced.
        // showResultIfNeeds then applies it as the new keyword.
        if (isShowingResult() || mWaitingTransitToResult) {
            // テキストの更新のみ行う
        } else {
            // An empty or null keyword starts a transition only if the search parameter allows
            // keyword-less requests.
            if (CyString.isNullOrEmpty(text) &&
                    !mApplicationViewInteractor.getSearchMetadataParameter().isEnableKeywordRequestWithoutKeyword()) {
                return;
            }
            // The transition itself happens in the next updateFrame; setNeedsDraw asks for that
            // frame.
            mInputtedText = text;
            mWaitingTransitToResult = true;
            mApplicationViewController.setNeedsDraw();
            return;
        }

        mInputtedText = text;
    }

    /*
     * ジャンルセレクター表示を行います。
     */
    public void requestShowGenreSelector() {
        // The pending suggestion is dropped so that showSuggestIfNeeds, which runs after the genre
        // step in updateFrame, cannot replace the genre selector.
        mWaitingSuggestion.reset();
        mGenreViewParts.requestShowGenreSelector();
    }

    /**
     * Applied from updateFrame when the genre parts report that the selector should be shown.
     */
    private void showGenreSelector() {
        if (mApplicationViewController.isOpenKeyboard()) {
            mApplicationViewController.closeKeyboard();
        }
        if(mSearchHeader !=null){
            mSearchHeader.hideBackButton();
        }
        CyPositioningNode backupListView = mCurrentListView;
        // backupListView tells a switch away from another list apart from the very first list
        // being set.
        boolean isChangeList = changeListView(mGenreViewParts.getView());
        // 他のリストから切り替わった場合は検索リクエストを取り消す
        if (isChangeList && backupListView != null) {
            // Requests on the search parameter are cancelled only when the user leaves another
            // list for the genre selector, not when the screen first opens.
            cancelRequestOfSearchMetadataParameter();
        }
        changeTopHeaderVisibility(true);
        // A cached result view is kept but reset, so its old contents do not show on the next
        // search.
        if(null != mResultView) {
            mResultView.resetContentsWhenSearch();
        }
        mApplicationViewController.closeKeyboradIfNeeds();
        onChangedContent();
        mCanSendResultScreenAnalytics = true;   // 結果から検索画面に戻ったら、次の結果遷移でタグを送信
    }

    /**
     * 検索履歴を表示します。
     */
    public void showSearchHistory(Collection<String> historyList) {
        // Ignored when the controller reports the keyboard as closed or closing.
        if (mApplicationViewController.isCloseKeyboardFlagOrReal()) {
            return;
        }

        // Pending genre and suggestion requests are dropped so that the next updateFrame does not
        // switch away from the history list.
        mGenreViewParts.resetWaiting();
        mWaitingSuggestion.reset();

        if(mSearchHeader !=null){
            mSearchHeader.hideBackButton();
        }

        changeListView(mSearchHistoryListView);
        changeTopHeaderVisibility(false);

        mSearchHistoryListView.setHistory(historyList);
        setSearchHistoryHeight(mApplicationViewController.getKeyboardHeight());
    }

    // サジェストは次のフレーム更新時に表示する
    public void requestShowSuggest(Collection<String> suggest) {
        // Like showSearchHistory, this does nothing when the keyboard is closed or closing.
        if (mApplicationViewController.isCloseKeyboardFlagOrReal()) {
            return;
        }
        // The holder is reset before it is filled, so only the newest suggestion list survives
        // until the next frame.
        mGenreViewParts.resetWaiting();
        mWaitingSuggestion.reset();
        mWaitingSuggestion.startWaitingForReceive();
        mWaitingSuggestion.set(suggest);
        onChangedContent();
    }

    /**
     * Runs after the result step in updateFrame, so suggestions received in the same frame as a
     * transition to results take over the list area.
     */
    private void showSuggestIfNeeds() {
        if (!mWaitingSuggestion.isReceived()) {
            return;
        }

        // The holder is emptied once its suggestions are taken, so each list is shown only once.
        Collection<String> suggest = mWaitingSuggestion.get();
        mWaitingSuggestion.reset();

        showSuggest(suggest);
    }

    /**
     * The list is swapped before it is filled; the old suggestion view's items are cleared only
     * when it is detached while not current.
     */
    private void showSuggest(Collection<String> suggest) {
        if (null != mSearchHeader) {
            mSearchHeader.hideBackButton();
        }
        changeListView(mSuggestListView);
        changeTopHeaderVisibility(false);

        setSuggest(suggest);
        onChangedContent();
        // Uses the controller's raw keyboard height, without the footer clamp applied in
        // changeViewHeightByKeyboardHeight.
        setSuggestHeight(mApplicationViewController.getKeyboardHeight());
        mApplicationViewController.setNeedsDraw();
    }

    /**
     * Carries out a transition requested by requestShowResult, once the scene canvas exists.
     */
    private void showResultIfNeeds() {
        if (!mWaitingTransitToResult) {
            return;
        }
        // Without a scene canvas the request stays pending and is tried again on the next frame.
        if (null == mApplicationViewController.getSceneCanvas()) {
            return;
        }
        // The pending text is consumed here, so a later requestShowResult starts fresh.
        mWaitingTransitToResult = false;
        String text = mInputtedText;
        mInputtedText = null;

        CySearchMetadataParameter parameter = mApplicationViewInteractor.getSearchMetadataParameter();
        // The keyword is stored even when results are already showing; this is how a text update
        // reaches the current search.
        parameter.setKeyword(text);

        // Already on the result screen, the keyword update is all that is needed.
        if (isShowingResult()) {
            return;
        }

        if (CyString.isNullOrEmpty(text) &&
                !parameter.isEnableKeywordRequestWithoutKeyword()) {
            return;
        }

        showResult(text);
    }

    // 検索結果ページへ遷移
    private void showResult(String searchKeyword) {

        // Pending genre and suggestion requests are dropped so the result list is not replaced in
        // a later step of this frame.
        mGenreViewParts.resetWaiting();

        mWaitingSuggestion.reset();
        if (mApplicationViewController.isOpenKeyboard()) {
            mApplicationViewController.closeKeyboard();
        }
        // Hiding the top header changes the space above this node, so position and size are
        // recomputed from the new header rate.
        if (mIsShowTopHeader) {
            changeTopHeaderVisibility(false);
            resetPositionAndSize();
        }
        if (null != mSearchHeader) {
            mSearchHeader.showBackButton();
            mSearchHeader.setFieldText(searchKeyword);
        }
        // Records whether an existing result view was reused rather than created here.
        boolean isReusedView = false;

        // create or reload mResult*
        if (null == mResultView) {
            // The list line type is recorded when the view is created, so
            // refreshCanvasIfListLineChange compares against the type this view was built with.
            mListLineType = mApplicationViewInteractor.getSceneIndexState().getListLineType();
            mResultView = mSearchResultViewFactory.createResultView(mContext, null);
            mResultView.refreshScreen();
            mResultRoot.addChild(mResultView);
        } else {
            mResultView.updateWhenCloseSearchBox();
            isReusedView = true;
        }

        // 結果Viewとヘッダーを両方新規作成した場合は再描画しない
        boolean shouldRefresh = true;
        // The header is added after the result view, so it comes later in the result root's child
        // order.
        if (null == mResultHeader) {
            mResultHeader = mSearchResultViewFactory.createResultHeader(mContext);
            mResultHeader.setNodeY(mSearchHeader.getHeight());
            mResultHeader.refreshScreen();
            mResultRoot.addChild(mResultHeader);
            // shouldRefresh is false only when both the view and the header were just created, and
            // so were already refreshed. Example: reused view plus new header gives true; both new
            // gives false.
            shouldRefresh = isReusedView;
        }

        // The refresh happens only when the result root actually becomes the current list, not
        // when it already is.
        if (changeListView(mResultRoot) && shouldRefresh) {
            mResultRoot.refreshScreen();
        }

        // キーボード表示の検索結果ページの場合、閉じる
        mApplicationViewController.closeKeyboradIfNeeds();
    }

    // リスト表示種類が変わった場合、検索結果Viewを作り直す
    private void refreshCanvasIfListLineChange(){

        // There is nothing to rebuild until showResult has created a result view.
        if(mResultView == null){

            return;
        }
        //以前のflagメンバ変数に現在のmlistLineTypeがちがうかを判定させる
        if(mListLineType != mApplicationViewInteractor.getSceneIndexState().getListLineType()){

            // The current contents are carried into the new view so its list is not refetched.
            mListLineType = mApplicationViewInteractor.getSceneIndexState().getListLineType();
            ArrayList<CyContent> list = mResultView.getContents();

            // The old view is handed to the release queue instead of being released on the spot.
            mContext.mReleaseBookingQueue.setNode(mResultView);
            mResultView.savePosition();
            mResultRoot.removeChild(mResultView);
            mResultView = mSearchResultViewFactory.createResultView(mContext,list);
            // Index 0 keeps the new view ahead of the result header in child order, as when
            // showResult created it.
            mResultRoot.insertChild(mResultView,0);


        }
    }

    // 検索結果が現在のリストとして表示されているか
    private boolean isShowingResult() {
        // False before any list is chosen and after onFinal clears the current view.
        if (null == mCurrentListView || null == mResultRoot) {
            return false;
        }
        return mCurrentListView.equals(mResultRoot);
    }

    // ジャンルリストが現在のリストとして表示されているか
    public boolean isShowingGenreList() {
        // False while either node is null, for example after onFinal or when the genre parts have
        // no view.
        CyPositioningNode currentNode = mCurrentListView;
        CyPositioningNode genreNode = mGenreViewParts.getView();
        if (null == currentNode || null == genreNode) {
            return false;
        }
        return currentNode.equals(genreNode);
    }

    /**
     * Does nothing until a list view is chosen. Otherwise it resizes both the suggestion and
     * history lists, even when neither is showing.
     */
    public void changeViewHeightByKeyboardHeight(float keyboardHeight) {
        if (null == mCurrentListView) {
            return;
        }

        // キーボード Open のタイミングで、footerHeightより小さい数の場合、画面をおおい切れない
        if (keyboardHeight < mContext.mLayoutStatus.getFooterHeight()) {
            // Example: with footer 80, a keyboard height of 0 is treated as 80, so the lists never
            // extend under the footer.
            keyboardHeight = mContext.mLayoutStatus.getFooterHeight();
        }

        // actionbar下から 画面下までの間に、サジェストがかぶるように
        mKeyboardHeight = keyboardHeight;
        // The stored height is the clamped value, not the raw argument.
        setSuggestHeight(mKeyboardHeight);
        setSearchHistoryHeight(mKeyboardHeight);
        mApplicationViewController.setNeedsDraw();
    }

    private void setSearchHistoryHeight(float keyboardHeight) {
        // bottom is the gap between this node's bottom edge and the usable bottom of the screen.
        // The list gets the node height, minus the search header, minus the part of the keyboard
        // that rises above that gap. Example: screen 1000, _bottom 0, mHeight 800 and _nodeY 100
        // give bottom 100; a header of 60 and a keyboard of 300 then leave 800 − 60 − 200 = 540.
        float bottom = mContext.mDeviceInfo._screenHeight - mContext.mDeviceInfo._bottom - mHeight - _nodeY;
        // The result is clamped at 0 when the keyboard covers everything below the header.
        float height = CyMath.maxF(0.0f, mHeight - mSearchHeader.getHeight() - (keyboardHeight - bottom));

        mSearchHistoryListView.setHeight(height);
    }

    /**
     * Uses the same height formula as setSearchHistoryHeight. It keeps the list's position and
     * sets its width to the safe width.
     */
    private void setSuggestHeight(float keyboardHeight) {
        float bottom = mContext.mDeviceInfo._screenHeight - mContext.mDeviceInfo._bottom - mHeight - _nodeY;
        float height = CyMath.maxF(0.0f, mHeight - mSearchHeader.getHeight() - (keyboardHeight - bottom));

        // The extra draw height equals the footer height, matching setSize.
        mSuggestListView.setRect(mSuggestListView.getNodeX(), mSuggestListView.getNodeY(), mContext.mDeviceInfo._safeWidth, height);
        mSuggestListView.setAddDrawHeight(mContext.mLayoutStatus.getFooterHeight());
    }

    /**
     * Resets every pending request on the shared search parameter.
     */
    private void cancelRequestOfSearchMetadataParameter() {
        mApplicationViewInteractor.getSearchMetadataParameter().resetAllRequest();
    }

    /**
     * Hides or shows the app's top header at once, with no animation. The sub header is always
     * left shown.
     */
    private void changeTopHeaderVisibility(boolean isShow) {
        // Repeated calls with the same value do nothing, so the animation is not reset again.
        if (mIsShowTopHeader == isShow) {
            return;
        }
        mIsShowTopHeader = isShow;
        CyViewAnimation animation = mApplicationViewController.getViewAnimation();
        // Finishing the animation right away means resetPositionAndSize, which reads the arrival
        // rate, sees the final position.
        animation.setShouldHeaderHideIfNeeds(! mIsShowTopHeader);
        animation.finishHeaderAnimation();
        // The sub header is made visible on every change, whichever way the top header goes.
        animation.setShouldSubHeaderHideIfNeeds(false);
        animation.finishSubHeaderAnimation();
    }

    /**
     * Only chooses the new list and schedules attaching and detaching. The node tree is changed
     * later by removeScheduledViewsIfNeeds and addScheduledViewsIfNeeds. Returns false, changing
     * nothing, when targetNode is already current; null clears the current list.
     */
    private boolean changeListView(CyPositioningNode targetNode) {
        // 同じNodeは差し替えない
        if (mCurrentListView == targetNode) {
            return false;
        }

        // 古いリストの削除予約
        if (null != mCurrentListView && !mRemovingListView.contains(mCurrentListView)) {
            // The contains check keeps a view that is switched away from twice in one frame from
            // being queued twice.
            mRemovingListView.add(mCurrentListView);
        }

        // 新しいリストの登録
        mCurrentListView = targetNode;

        // 新しいリストの追加予約、削除予約からのキャンセル
        if (null != mCurrentListView) {
            mRemovingListView.remove(mCurrentListView); // 再度追加される場合は削除予約してはいけない
            mAddingListView = mCurrentListView;
            mAddingListView.event(CyUIConfig.CyEventResetVertex, null); // addChild前に行う
        }

        // Notifies the list of the change even when targetNode is null.
        onChangedContent();

        // Callers use the true result to run work that only makes sense on a real switch, such as
        // cancelling requests or refreshing the result root.
        return true;
    }

    // 表示リストに新しいViewを差し込みます
    private void addScheduledViewsIfNeeds() {
        // Runs after removeScheduledViewsIfNeeds in updateFrame.
        if (null == mAddingListView) {
            return;
        }
        // The pending slot is cleared, so the view is attached only once.
        mListViewRoot.addChild(mAddingListView);
        mAddingListView = null;
    }

    // 表示リストから消す予定の古いViewを削除します
    private void removeScheduledViewsIfNeeds() {
        // Empty between frames in normal use, since it is drained here every frame.
        if (mRemovingListView.isEmpty()) {
            return;
        }
        // Every queued view is detached, whether or not it was actually attached.
        for (CyPositioningNode node : mRemovingListView) {
            mListViewRoot.removeChild(node);
            // Items are cleared only for views that are not current. The history list gets an
            // empty list instead of being cleared, and the suggestion list is touched only when it
            // has items.
            if (null == mCurrentListView || !mCurrentListView.equals(node)) { // 表示中でない場合
                if (node.equals(mSuggestListView) && 0 < mSuggestListView.getItemCount()) { // サジェストを使いまわすため、単にアイテムを削除して、次の表示準備
                    mSuggestListView.clearAllItem();
                }
                if (node.equals(mSearchHistoryListView)) { // 検索履歴も使いまわすため 単にアイテムを削除して、次の表示準備
                    mSearchHistoryListView.setHistory(new ArrayList<String>());
                }
            }
        }
        // The queue is emptied after the loop, so nothing is removed from it during the for-each.
        mRemovingListView.clear();
    }
}
