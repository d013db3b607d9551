/*
 * Builds and drives a genre picker inside a vertical list: a magazine-list button, a caption, then
 * for each genre a main-genre row directly followed by its sub-genre row. requestShowGenreSelector
 * starts a wait, setGenre parks the arriving collection in a holder, and showGenreSelectorIfNeeds
 * turns it into list items once it has arrived and no open animation is running. Clicking a main
 * row opens it accordion-style, closing any other, while animationListView, called repeatedly,
 * scrolls the list in step with the growing sub row. setSize lays out the rows and keeps the
 * scroll anchor across size changes, and the button shows a native magazine list view that
 * removeMagazineViewIfNeeds or onFinal takes down.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.CyFrameLayout;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUpdateState;
import com.ixvano.dmagazine.cyclone.application.nativesearch.interactor.CyGenreCollection;
import com.ixvano.dmagazine.cyclone.application.nativesearch.interactor.CyMainGenre;
import com.ixvano.dmagazine.cyclone.application.nativesearch.interactor.CySubGenre;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.common.CyListViewItem;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.common.CyVerticalListView;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.genre.CyNativeSearchGenreCaptionView;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.genre.CyNativeSearchMagazineListButtonView;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.genre.CyNativeSearchMainGenreView;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.genre.CyNativeSearchSubGenreView;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyRequestedObjectHolder;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.top.MagazineMookListTabView;
import com.ixvano.dmagazine.top.TopActivity;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import timber.log.Timber;

/**
 * ジャンル選択領域クラス
 */
public class CyNativeSearchViewGenreParts implements CyNativeSearchSubGenreView.CyNativeSearchSubGenreViewOnSelectedGenreCallback
{
    /**
     * Supplies the layout status and device info that every size calculation here reads.
     */
    private CyNodeContext mContext;
    private CyApplicationViewController mApplicationViewController;
    private CyNativeSearchGenreReceiver mGenreReceiver;
    private final CyVerticalListView mGenreListView;
    /**
     * One entry per main/sub row pair, filled by setGenreRelations and searched by
     * getSubGenreViewBy; cleared whenever the rows are rebuilt or released.
     */
    private final List<CyNativeSearchGenreViewRelation> mGenreNodeRelations;
    /**
     * The single main row currently open, or null; opening another row replaces it.
     */
    private CyNativeSearchMainGenreView mOpenedGenre;
    /**
     * Animation state: the sub row being animated, the total scroll distance, and progress from 0
     * to 1; a null node or a rate of 1 means idle, which is what resetAnimation restores.
     */
    private CyNativeSearchSubGenreView mAnimationSubGenreNode;
    private float mAnimationHeight;
    private float mAnimationRate;
    /**
     * Visible height of the list area, computed in setSize and used by openGenre to decide how far
     * to scroll.
     */
    private float mAreaHeight;
    /**
     * Set when an open animation ends so that the next idle animationListView call lets the list
     * spring back if it is out of range.
     */
    private boolean mNeedsCheckSpring;
    /**
     * Last arguments and screen size seen by setSize; starting at -1 makes the first setSize call
     * always lay out.
     */
    private float mKeepListTop;
    private float mKeepListViewHeight;
    private float mKeepScreenWidth;
    private float mKeepScreenHeight;
    private float mWidth;
    /**
     * The shown native magazine list view; non-null means it is on screen and blocks a second
     * open.
     */
    private View mMagazinesView;
    private CyRequestedObjectHolder<CyGenreCollection> mWaitingGenreCollection;
    /**
     * Dirty flag raised on rebuild or resize and read-and-cleared by
     * shouldChangedContentWithReset.
     */
    private boolean mShouldChangedContent;

    public CyNativeSearchViewGenreParts( final CyNodeContext context, final CyApplicationViewController controller, long templateId)
    {
        mContext = context;
        mApplicationViewController = controller;
        mGenreNodeRelations = new ArrayList<>();
        mOpenedGenre = null;
        mAnimationSubGenreNode = null;
        // Sets the rate to 1 so no animation is in progress at start.
        resetAnimation();
        mNeedsCheckSpring = false;
        mKeepListTop = -1.0f;
        mKeepListViewHeight = -1.0f;
        mKeepScreenWidth = -1.0f;
        mKeepScreenHeight = -1.0f;
        mMagazinesView = null;
        mWaitingGenreCollection = new CyRequestedObjectHolder<>();
        mGenreListView = new CyVerticalListView( context, templateId);
        mShouldChangedContent = false;
    }

    /**
     * リストのアニメーション
     */
    public void animationListView()
    {
        // Works only while an open animation is running; auto-scroll is locked so the list's own
        // scrolling does not fight the scripted scroll.
        if (mAnimationRate < 1.0f && mAnimationSubGenreNode != null) {
            mGenreListView.setIsLockFromAutoScroll(true);

            // Progress follows the sub row's own height rate, clamped to 1.
            float rate = mAnimationSubGenreNode.getHeightRate();
            if (rate > 1.0f) {
                rate = 1.0f;
            }
            // Scrolls only by the growth since the last frame, so the steps add up to
            // mAnimationHeight; e.g. height 120, previous rate 0.25, new rate 0.5 scrolls 30.
            final float change = rate - mAnimationRate;
            mGenreListView.setAutoScrollY(mAnimationHeight * change);
            mApplicationViewController.setNeedsDraw();
            mAnimationRate = rate;
            // Ends when fully open, when the row's easing was cancelled, or when the row is no
            // longer in the list because it was rebuilt.
            if (mAnimationRate == 1.0f || mAnimationSubGenreNode.isCancelEasing() || !mGenreListView.getItems().contains(mAnimationSubGenreNode)) {
                mNeedsCheckSpring = true;
                resetAnimation();
            }
        } else {
            // Idle path: unlocks auto-scroll and, once after an animation, starts the out-of-range
            // spring, redrawing only if one started.
            mGenreListView.setIsLockFromAutoScroll(false);
            if (mNeedsCheckSpring) {
                mNeedsCheckSpring = false;
                if(mGenreListView.startOutSideRangeIfNeeds()) {
                    mApplicationViewController.setNeedsDraw();
                }
            }
        }
    }

    public void setGenreReceiver(final CyNativeSearchGenreReceiver receiver)
    {
        mGenreReceiver = receiver;
    }

    /**
     * ジャンル選択領域の表示
     * @param collection ジャンルコレクション
     */
    private void setGenreView(final CyGenreCollection collection)
    {
        // Rebuilds from scratch; the magazine-list button is always the first item, even when
        // there are no genres.
        mGenreListView.clearAllItem();
        final CyNativeSearchMagazineListButtonView magazinesButton = new CyNativeSearchMagazineListButtonView(mContext, mApplicationViewController,
            () -> {
            openMagazineList();
        });
        mGenreListView.addListItem( magazinesButton);

        Collection<CyMainGenre> genres = null;
        // Genre rows are added only for a non-null, non-empty collection; otherwise the list holds
        // just the button.
        boolean isExistGenre = false;
        if (collection != null) {
            genres = collection.getGenres();
            if (genres != null && genres.size() > 0) {
                isExistGenre = true;
            }
        }
        boolean findOpenGenre = false;
        // Remembers which genre was open so the same id can be reopened after the rebuild;
        // closeGenre also clears mOpenedGenre.
        final CyNativeSearchMainGenreView previousOpenGenre = mOpenedGenre;
        String needSelectGenreId = null;
        if (previousOpenGenre != null) {
            closeGenre( previousOpenGenre);
            needSelectGenreId = previousOpenGenre.getGenreId();
        }
        // Old relations refer to discarded views, so they are dropped before the new pairs are
        // added.
        mGenreNodeRelations.clear();
        if (isExistGenre) {
            final CyNativeSearchGenreCaptionView caption = new CyNativeSearchGenreCaptionView(mContext);
            mGenreListView.addListItem( caption);

            int gCnt = 0;
            for (CyMainGenre genre : genres) {
                // Main row and sub row are added back to back, so each sub row sits directly below
                // its main row; setSize relies on this order.
                final CyNativeSearchMainGenreView mainGenre = new CyNativeSearchMainGenreView(mContext, mApplicationViewController);
                mainGenre.setGenre(genre);
                mGenreListView.addListItemNotSetUpdate(mainGenre);

                // Gets 0.3 seconds converted by the controller, plus gCnt, the genre's position
                // counting from 0.
                final CyNativeSearchSubGenreView subGenre = new CyNativeSearchSubGenreView(mContext, mApplicationViewController.convertFromSecondToAbsolute(0.3f), gCnt);
                subGenre.setGenre(genre);
                mainGenre.setSubGenreView( subGenre);
                mGenreListView.addListItemNotSetUpdate(subGenre);

                setGenreRelations(mainGenre, subGenre);

                // Reopens the previously open genre without animation and shows its sub row at
                // full height at once.
                if (needSelectGenreId != null && CyString.equalsString(needSelectGenreId, genre.getId())) {
                    findOpenGenre = true;
                    needSelectGenreId = null;
                    openGenre(mainGenre, false);
                    subGenre.openImmediately();
                    // If an animation is tracking a sub row, it is moved to the new row, since the
                    // old one is gone.
                    if (mAnimationSubGenreNode != null) {
                        mAnimationSubGenreNode = subGenre;
                    }
                }
                gCnt++;
            }
        }
        // The previously open genre is not in the new data, so nothing stays open.
        if (!findOpenGenre) {
            mOpenedGenre = null;
            mAnimationSubGenreNode = null;
        }
        // Notifies the list, redraws, sizes the new rows and marks the content changed.
        mGenreListView.onChanged();
        mApplicationViewController.setNeedsDraw();
        setGenreViewSize();
        mShouldChangedContent = true;
    }

    /**
     * サブジャンル選択
     * @param subGenre サブジャンル
     * @param mainGenre メインジャンル
     */
    @Override
    public void onSelectedSubGenre(final CySubGenre subGenre, final CyMainGenre mainGenre)
    {
        // Forwards the choice to the receiver; it is dropped if none is set, as after onFinal.
        final CyNativeSearchGenreReceiver receiver = mGenreReceiver;
        if (receiver == null) {
            return;
        }
        receiver.onSelectedSubGenre( subGenre, mainGenre);
    }

    /**
     * すべてのサブジャンルが選択された
     * @param mainGenre メインジャンル
     */
    @Override
    public void onSelectedSubGenreAll(final CyMainGenre mainGenre)
    {
        // Same forwarding as onSelectedSubGenre, for the "all sub-genres" choice.
        final CyNativeSearchGenreReceiver receiver = mGenreReceiver;
        if (receiver == null) {
            return;
        }
        receiver.onSelectedSubGenreAll( mainGenre);
    }

    /**
     * ジャンルを設定
     * @param collection ジャンルコレクション
     * @param node テンプレートノード
     * @return 更新したら true
     */
    boolean setGenre(final CyGenreCollection collection, final CyPositioningNode node)
    {
        // When no wait is pending and a node is given, data is accepted only for this list view;
        // while waiting, or with a null node, it is always stored and true is returned.
        if (!mWaitingGenreCollection.isWaitingForReceiving() && node != null) {
            if (mGenreListView == null) {
                return false;
            } else if (!node.equals( mGenreListView)) {
                return false;
            }
        }
        mWaitingGenreCollection.set( collection);
        return true;
    }

    /**
     * ジャンル領域ののサイズを設定
     */
    private void setGenreViewSize()
    {
        // Every size derives from the header scale; at scale 1 the font is 11.8, the button and
        // caption are 11.8 × 2.345 ≈ 27.67 high, main rows 11.8 × 4.15 ≈ 48.97 and sub rows get
        // 11.8 × 1.2 ≈ 14.16.
        final float fontSize = mContext.mLayoutStatus.getHeaderAreaScale() * 11.8f;
        final float height = fontSize * 2.345f;
        final List<CyListViewItem> items = mGenreListView.getItems();
        for (CyListViewItem item : items) {
            if (item instanceof CyNativeSearchMagazineListButtonView) {
                CyNativeSearchMagazineListButtonView magazineListView = (CyNativeSearchMagazineListButtonView)item;
                magazineListView.setHeight(height);
                magazineListView.setFontSize(fontSize);
            } else if (item instanceof CyNativeSearchGenreCaptionView) {
                CyNativeSearchGenreCaptionView caption = (CyNativeSearchGenreCaptionView)item;
                caption.setHeight(height);
                caption.setFontSize(fontSize);
            } else if (item instanceof CyNativeSearchMainGenreView) {
                CyNativeSearchMainGenreView mainGenreView = (CyNativeSearchMainGenreView)item;
                mainGenreView.setFontSize(fontSize);
                mainGenreView.setSize(mWidth, fontSize * 4.15f);
            } else if (item instanceof CyNativeSearchSubGenreView) {
                CyNativeSearchSubGenreView subGenreView = (CyNativeSearchSubGenreView)item;
                subGenreView.setFontSize(fontSize);
                subGenreView.setSize(mWidth, fontSize * 1.2f);
            }
            // Each item recomputes its frame after resizing, including items of types not matched
            // above.
            item.updateFrame();
        }
        mShouldChangedContent = true;
    }

    /**
     * 最上部のジャンル選択の「メインジャンル」と「サブジャンル」の関係を設定する
     * @param mainView   メインジャンルViewオブジェクト
     * @param subView    サブジャンルViewオブジェクト
     */
    private void setGenreRelations(final CyNativeSearchMainGenreView mainView, final CyNativeSearchSubGenreView subView)
    {
        // A pair with a missing view is logged and left out of the relations.
        if (mainView == null || subView == null) {
            Timber.d("[CyGenreAreaNode] main or sub is null");
            return;
        }
        // Main-row clicks go to onClickMainGenreNode and sub-row selections to this class's
        // callbacks; both rows start closed.
        mainView.setOnClickCallback( this::onClickMainGenreNode);
        subView.setCallback( this);
        mainView.close();
        subView.closeImmediately();
        mGenreNodeRelations.add(new CyNativeSearchGenreViewRelation(mainView, subView));
    }

    /**
     * ジャンルを開く
     * @param open    開くジャンル
     * @param animate アニメーションの状態
     */
    private void openGenre(final CyNativeSearchMainGenreView open, final boolean animate)
    {
        if (open == null) {
            return;
        }
        final CyNativeSearchMainGenreView openedGenre = mOpenedGenre;
        // Opening the already open row does nothing.
        if (openedGenre == open) {
            return;
        }

        float closeHeight = 0;
        int closeNodeIndex = -1;
        // Only when animating are the closing sub row's height and index captured and the old
        // genre closed here; the non-animated caller, setGenreView, has already closed it.
        if (openedGenre != null) {
            if (animate) {
                final CyNativeSearchSubGenreView closeNode = getSubGenreViewBy( openedGenre);
                closeHeight = closeNode.getHeight();
                closeNodeIndex = closeNode.getIndex();
                closeGenre( mOpenedGenre);
            }
        }

        final CyNativeSearchSubGenreView openNode = getSubGenreViewBy( open);
        mOpenedGenre = open;
        open.open();
        if (openNode != null) {
            openNode.open();
        }
        if (animate) {
            if (openNode == null) {
                resetAnimation();
            } else {
                mAnimationHeight = 0;
                // 開くジャンルより前（上方向）で閉じるジャンルが開いている場合のみタイミングを合わせる
                if (closeNodeIndex >= 0 && closeNodeIndex <= openNode.getIndex()) {
                    // The closing sub row sits above the opening one, so its collapse would shift
                    // the content; the scroll compensates by the closing height.
                    mAnimationHeight += closeHeight;
                }
                final float openBottom = open.getY() + open.getHeight();
                final float subLineHeight = openNode.getOneLineHeight();
                if (openBottom > mAreaHeight -subLineHeight) {
                    mAnimationHeight -= openBottom - (mAreaHeight - subLineHeight);
                }
                // Scroll positions are 0 or negative here, so a positive move is trimmed to stop
                // at the top; e.g. position -50 and height 80 trims the height to 50.
                if (mAnimationHeight > 0) {
                    final float scrollOffset = mGenreListView.getScrollPosition();
                    if (scrollOffset + mAnimationHeight > 0) {
                        mAnimationHeight -= scrollOffset + mAnimationHeight;
                    }
                }
                // Nothing to scroll, so no animation runs.
                if (mAnimationHeight == 0) {
                    resetAnimation();
                } else {
                    mAnimationRate = 0.0f;
                    mAnimationSubGenreNode = openNode;
                }
            }
            // Auto-scroll stays locked only while there is distance to animate.
            mGenreListView.setIsLockFromAutoScroll( mAnimationHeight != 0.0f);
        }
    }

    /**
     * アニメーションをリセット
     */
    private void resetAnimation()
    {
        // Rate 1 with no node is the idle state checked by animationListView, onClickMainGenreNode
        // and showGenreSelectorIfNeeds.
        mAnimationHeight = 0.0f;
        mAnimationRate = 1.0f;
        mAnimationSubGenreNode = null;
    }

    /**
     * ジャンルを閉じる
     * @param closeNode メインノード
     */
    private void closeGenre(final CyNativeSearchMainGenreView closeNode)
    {
        if (closeNode == null) {
            return;
        }
        final CyNativeSearchSubGenreView subGenreNode = getSubGenreViewBy(closeNode);
        // mOpenedGenre is cleared whichever row is passed.
        mOpenedGenre = null;
        closeNode.close();
        if (subGenreNode != null) {
            subGenreNode.close();
        }
    }

    /**
     * メインジャンル選択時の処理
     * @param main 選択されたメインジャンル
     */
    private void onClickMainGenreNode(final CyNativeSearchMainGenreView main)
    {
        // Clicks are ignored while an open animation runs; otherwise a click on the open row
        // closes it and any other click opens that row with animation.
        if (mAnimationRate >= 1.0f || mAnimationSubGenreNode == null) {
            if (mOpenedGenre == main) {
                closeGenre(main);
            } else {
                openGenre(main, true);
            }
        }
    }

    /**
     * ジャンル選択の表示準備ができていればすぐに作成
     * @return 表示したらtrue
     */
    boolean showGenreSelectorIfNeeds()
    {
        // Builds only when data has arrived and no animation runs; the holder is emptied before
        // building so each collection is used once.
        if (!mWaitingGenreCollection.isReceived()) {
            return false;
        }
        if (mAnimationRate < 1.0f && mAnimationSubGenreNode != null) {
            return false;
        }
        final CyGenreCollection genre = mWaitingGenreCollection.get();
        mWaitingGenreCollection.reset();
        setGenreView(genre);
        return true;
    }

    /**
     * 雑誌リストの表示
     */
    private void openMagazineList() {
        // Footer-only updating is switched on first and switched back off on the paths where no
        // view can be shown.
        mApplicationViewController.setIsFooterOnlyUpdate(true);

        CyThreadManager.getInstance().runUIThreadDirect(false, new Runnable() {
            @Override
            public void run() {
                MagazineMookListTabView magazinesView;
                TopActivity topActivity;
                // Shared state is read under the GL lock, the view is requested outside it, and
                // the state is checked again afterwards because onFinal or another open may have
                // run in between.
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    if (mApplicationViewController == null) {
                        return;
                    }
                    if (mMagazinesView != null) {
                        return;
                    }
                    topActivity = mApplicationViewController.getTopActivity();
                    if (topActivity == null) {
                        mApplicationViewController.setIsFooterOnlyUpdate(false);
                        return;
                    }
                }
                magazinesView = TopViewRelation.requestMagazinesSegmentView(topActivity);
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    if (mApplicationViewController == null) {
                        return;
                    }
                    if (mMagazinesView != null) {
                        return;
                    }
                    if (magazinesView == null) {
                        mApplicationViewController.setIsFooterOnlyUpdate(false);
                        return;
                    }
                    // Records the view before drawing starts so later opens return early.
                    mMagazinesView = magazinesView;
                    mApplicationViewController.startIsFooterOnlyDrawWithView(magazinesView);
                    setMagazineListViewSizeInUIThread();
                }
            }
        });
    }

    /**
     * 雑誌リスト表示のViewサイズを設定する
     */
    private void setMagazineListViewSizeInUIThread()
    {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if (mApplicationViewController == null || mMagazinesView == null) {
                return;
            }
            final CyDeviceInfo info = mContext.mDeviceInfo;
                // The view covers the screen width and the screen height less the footer, clipped
                // to the same size; e.g. 1080×1920 with a 150 footer gives 1080×1770.
                final int width = (int) info._screenWidth;
                final int height = (int)(info._screenHeight - mContext.mLayoutStatus.getFooterHeight());
            final FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(width, height);
            mMagazinesView.setLayoutParams(layout);
            final Rect clip = new Rect(0, 0, width, height);
            mMagazinesView.setClipBounds(clip);
        }
    }

    /**
     * 雑誌リスト表示のViewを閉じる
     */
    void removeMagazineViewIfNeeds()
    {
        final CyApplicationViewController controller = mApplicationViewController;
        if (controller == null) {
            return;
        }
        // Nothing is done without a shown view, an activity and a root layout.
        final View magazineList = mMagazinesView;
        final TopActivity activity = controller.getTopActivity();
        if (magazineList == null || activity == null) {
            return;
        }

        final CyFrameLayout root = activity.getFrameLayout();
        if (root == null) {
                return;
        }
        // The field is cleared at once so a new open can proceed, while the removal itself is
        // posted to the UI thread and skipped if the root layout was already released.
        mMagazinesView = null;
        final CyUpdateState updateState = mApplicationViewController.getUpdateState();
        CyThreadManager.getInstance().runUIThreadDirect(true, new Runnable() {
            @Override
            public void run() {
                if(!root.isRelease()) {
                    root.removeView(magazineList);
                    updateState.setNeedsDraw();
                }
            }
        });
        // Leaves footer-only drawing and redraws the whole screen.
        mApplicationViewController.cancelIsFooterOnlyDraw();
        mApplicationViewController.setNeedsDraw();
    }
    /**
     * Linear search by identity; null for a row that is not in the current relations.
     */
    private CyNativeSearchSubGenreView getSubGenreViewBy(final CyNativeSearchMainGenreView mainGenreView)
    {
        for (CyNativeSearchGenreViewRelation info : mGenreNodeRelations) {
            if (info.containsMainView( mainGenreView)) {
                return info.getSubView();
            }
        }
        return null;
    }

    void setSize(final float width, final float topArea, final float listViewHeight)
    {
        // The vertex reset is sent on every call; the layout below runs only when the area, list
        // height, screen size or width changed.
        mGenreListView.event(CyUIConfig.CyEventResetVertex, null);
        if (mKeepListTop != topArea || mKeepListViewHeight != listViewHeight ||
                mKeepScreenWidth != mContext.mDeviceInfo._screenWidth ||
                mKeepScreenHeight != mContext.mDeviceInfo._screenHeight ||
                mWidth != width) {
            int targetNo = -1;
            float targetNoHeightRate = 0.0f;
            // Scroll distance from the top, positive when scrolled down; when it is negative or
            // there is at most one item, no anchor is kept.
            float scroll = -mGenreListView.getScrollPosition();
            if (scroll >= 0) {
                final List<CyListViewItem> items = mGenreListView.getItems();
                if (items.size() > 1) {
                    int index = 0;
                    float targetNoTop = 0.0f;
                    for (CyListViewItem item : items) {
                        float height = item.getHeight();
                        float targetNoEnd = targetNoTop + height;
                        // Finds the first item whose bottom reaches the scroll distance; a main
                        // row is anchored at its top, a sub row anchors its main row above it, and
                        // other rows keep the fraction scrolled, e.g. rows 30 and 30 with scroll
                        // 45 give row 1 at 0.5.
                        if (targetNoEnd >= scroll) {
                            targetNo = index;
                            if (item instanceof CyNativeSearchMainGenreView) {
                                break;
                            } else if (item instanceof CyNativeSearchSubGenreView) {
                                targetNo--;
                                break;
                            }
                            targetNoHeightRate = (scroll - targetNoTop) / height;
                            break;
                        }
                        targetNoTop = targetNoEnd;
                        index++;
                    }
                    // Scrolled past all items, so the anchor is the end of the last item.
                    if (targetNo < 0) {
                        targetNo = items.size() - 1;
                        targetNoHeightRate = 1.0f;
                    }
                }
            }
            if (mOpenedGenre != null) {
                final CyNativeSearchSubGenreView subNode = getSubGenreViewBy(mOpenedGenre);
                if (subNode != null) {
                    // The open sub row is set to full height at once so its size matches the new
                    // layout instead of a partial animation.
                    subNode.openImmediately();
                    subNode.updateFrame();
                }
            }
            mKeepListTop = topArea;
            mKeepListViewHeight = listViewHeight;
            mKeepScreenWidth = mContext.mDeviceInfo._screenWidth;
            mKeepScreenHeight = mContext.mDeviceInfo._screenHeight;
            mWidth = width;

            setGenreViewSize();
            mGenreListView.setRect(0, mKeepListTop, mWidth, mKeepListViewHeight);

            // Visible area: safe height less the list top, the header and the footer.
            mAreaHeight = mContext.mDeviceInfo._safeHeight - mKeepListTop - mContext.mLayoutStatus.getHeaderHeight() - mContext.mLayoutStatus.getFooterHeight();
            mGenreListView.setAddDrawHeight( mContext.mLayoutStatus.getFooterHeight());
            mGenreListView.onRefreshScreen();
            // Any open animation is dropped because its distances were measured against the old
            // layout.
            resetAnimation();

            // Restores the anchor with the new heights: preceding heights plus the fraction, at
            // least 1; e.g. rows 40 and 40, anchor 1 at 0.5 gives scroll -60, then clamped into
            // range.
            if (targetNo >= 0) {
                mGenreListView.updateFrame();
                final List<CyListViewItem> items = mGenreListView.getItems();
                float addTop = 0.0f;
                int cnt = 0;
                for (CyListViewItem item : items) {
                    float height = item.getHeight();
                    if (cnt == targetNo) {
                        float offset = height * targetNoHeightRate;
                        if (offset < 1.0f) {
                            offset = 1.0f;
                        }
                        mGenreListView.setScrollPosition(-(addTop + offset));
                        mGenreListView.fixOverRange();
                        mGenreListView.updateFrame();
                        break;
                    }
                    addTop += height;
                    cnt++;
                }
            }
            // The magazine view's size is updated on the UI thread to match the new screen.
            CyThreadManager.getInstance().addUIThread(true, new Runnable() {
                @Override
                public void run() {
                    setMagazineListViewSizeInUIThread();
                }
            });
        }
    }

    /**
     * 再描画が必要かチェックしてフラグをクリア
     * @return 更新が必要ならtrue
     */
    boolean shouldChangedContentWithReset()
    {
        // Reports a change only once per raise of the flag.
        if (mShouldChangedContent) {
            mShouldChangedContent = false;
            return true;
        }
        return false;
    }

    /**
     * データの受信待ちをキャンセル
     */
    void resetWaiting()
    {
        // Drops any pending or received data so nothing is built from it.
        mWaitingGenreCollection.reset();
    }

    /**
     * ジャンル選択の表示リクエスト
     */
    void requestShowGenreSelector()
    {
        // Starts a fresh wait, during which setGenre accepts data for any node.
        mWaitingGenreCollection.reset();
        mWaitingGenreCollection.startWaitingForReceive();
    }

    /**
     * ジャンルリストViewの取得
     * @return ジャンルリストView
     */
    CyVerticalListView getView()
    {
        return mGenreListView;
    }

    /**
     * 終了処理
     */
    void onFinal()
    {
        // Removes the magazine view while the controller is still set, since removal needs it;
        // nulling the controller afterwards makes pending UI-thread work stop.
        removeMagazineViewIfNeeds();
        mWaitingGenreCollection.reset();
        mGenreNodeRelations.clear();
        mGenreListView.release();

        mApplicationViewController = null;
        mGenreReceiver = null;
    }

    /**
     * Pairs a main row with the sub row shown below it.
     */
    private static class CyNativeSearchGenreViewRelation {
        private final CyNativeSearchMainGenreView mMainView;
        private final CyNativeSearchSubGenreView mSubView;

        public CyNativeSearchGenreViewRelation(CyNativeSearchMainGenreView mainView, CyNativeSearchSubGenreView subView)
        {
            mMainView = mainView;
            mSubView = subView;
        }

        public CyNativeSearchSubGenreView getSubView()
        {
            return mSubView;
        }
        public boolean containsMainView(final CyNativeSearchMainGenreView mainGenre)
        {
            // Compares by identity, not equality.
            if (mMainView == mainGenre) {
                return true;
            }
            return false;
        }
    }
}
