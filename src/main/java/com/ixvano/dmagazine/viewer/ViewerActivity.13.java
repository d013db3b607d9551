package com.ixvano.dmagazine.viewer;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.ixvano.dmagazine.databinding.ActivityViewerBinding;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.window.dialog.CommonProgressDialogFragment;
import jp.ixrivo.app.core.content.content.ContentEventListener;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.info.ArticleNoInfo;
import jp.ixrivo.app.core.content.info.CmsImprovedContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfoCache;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.content.info.ContentInfoUtility;
import jp.ixrivo.app.core.content.info.IndexInfo;
import jp.ixrivo.app.core.identity.applock.AppLockEventListener;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * ビューワ画面用Activity
 */
public class ViewerActivity extends BaseCompatActivity
        implements ViewerTitleFragment.ViewerTitleCallbacks
        , ViewerMenuFragment.ViewerCallbacks
        , ViewerFontSizeSettingFragment.OnFragmentInteractionListener
        , ViewerSettingMenuFragment.OnFragmentInteractionListener
        , ViewerIllustrationZoomView.Listener
        , ViewerMenuFragment.PageSeekBarTrackingListener
        , ViewerTextSearchView.OnFragmentInteractionListener
        , ViewerScalerFragment.OnFragmentInteractionListener
        , ViewerLeftScalerFragment.OnFragmentInteractionListener
        , ViewerContentsFragment.ViewerContentsCallbacks
        , ViewerBookmarkFragment.ViewerBookmarkCallbacks
        , MagazineIntroductionFragment.OnFragmentInteractionListener
        , BwPageView.BwPageViewCallbacks
        , ViewerStartingFragment.Listener
        , ContentEventListener
        , AppLockEventListener
        , ViewerThumbnailChangeFragment.ViewerThumbnailChangeCallBacks
{


    /**
     * プロダクト情報
     */
    Product mProduct = null;

    ServiceManager.EpubType mEpubType;
    /**
     * データ格納場所
     */
    StorageType mStorageType = StorageType.INTERNAL;

    ActivityViewerBinding mBinding;

    CmsImprovedContentInfo mImprovedContentInfo;

    private CommonProgressDialogFragment mCommonProgressDialogFragment;

    // サムネイル一覧のアダプタ(初回はnull)
    private volatile RecyclerAdapterThumbnail _thumbnailRecyclerAdapter;

    // サムネイル拡大縮小用のアニメーション
    private final MenuResizeAnime mResizeAnime = new MenuResizeAnime();

    // リサイズ後にフォーカスが当たるページ(-1は無し)
    private int mFocusThumbnailPage = -1;

    private LinearLayoutManager mLayoutManager;

    // 目次形式のサムネイル表示かどうか
    private boolean mIsShowToc = false;

    /**
     * サムネイルのスワイプ箇所
     */
    private enum SwipeCell {
        THUMBNAIL, HEADER_MARGIN, FOOTER_MARGIN
    }

    /**
     * サムネイルの拡大縮小(スワイプ or タップ)
     */
    private enum ThumbnailScaling {
        SWIPE, TAP
    }

    /**
     * メニュー内ListViewのタイプ
     */
    private enum CreateListMenuType {
        None, CreateHalfList, CreateNormalList
    }

    /**
     * サムネイルのリサイズ
     * @param animate trueの場合はアニメーションさせる
     * @param type {@link CreateListMenuType} 作成するメニューの種類
     * @param scaling {@link ThumbnailScaling} サムネイルの拡大縮小(スワイプ or タップ)
     */
    private void resizeMenu(boolean animate, final CreateListMenuType type, ThumbnailScaling scaling) {
        Timber.v("callResizeMenuWrapper(%s, %s, %s) start", animate, type, scaling);
        if (_thumbnailRecyclerAdapter == null) {
            return;
        }
        try {
            // The list stays disabled for the whole resize. On the animated path it is enabled
            // again only by the posted step after the last frame, or at once when no focus page is
            // found.
            mBinding.thumbnailView.setEnabled(false);
            setCurrentMenuItem();
            if (animate) {
                // アニメーションする場合はリサイズ後にフォーカスを当てるページを決める
                if (scaling == ThumbnailScaling.TAP) {
                    mFocusThumbnailPage = getTapPage();
                } else {
                    mFocusThumbnailPage = getSwipePage();
                }
                // A negative page means the tap or swipe position matched no thumbnail. Nothing
                // has been resized yet, so returning keeps the old height.
                if (mFocusThumbnailPage < 0) {
                    // フォーカスを当てるページがわからない場合は、リサイズ処理を行わない
                    mBinding.thumbnailView.setEnabled(true);
                    return;
                }
            }
            // The adapter gets the new cell height before the container height is computed, so
            // cells bound during the animation already use the target size.
            _thumbnailRecyclerAdapter.setThumbnailHeight(getThumbnailHeight(type));

            // Container height is the cell height plus the list's vertical margin.
            final int targetHeight = getThumbnailHeight(type) + getRecyclerViewerHeightMargin();
            // The animation starts from the current LayoutParams height, not from the old cell
            // height.
            if (animate) {
                // リサイズ中はサムネイルを非表示にする
                _thumbnailRecyclerAdapter.setThumbnailVisibility(false);
                // 現在の高さから、targetHeightに変更
                final ValueAnimator animator = ValueAnimator.ofInt(mBinding.thumbnailView.getLayoutParams().height, targetHeight);
                if (type.equals(CreateListMenuType.CreateHalfList)) {
                    _thumbnailRecyclerAdapter.setHalf(true);
                } else {
                    _thumbnailRecyclerAdapter.setHalf(false);
                }
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (mBinding == null) {
                            Timber.w("mBinding is null.");
                            return;
                        }
                        // アニメーションの値を取得する
                        final int i = (Integer) animation.getAnimatedValue();

                        // LayoutParamsを取得し、アニメーションの値を設定する
                        final ViewGroup.LayoutParams params = mBinding.thumbnailView.getLayoutParams();
                        params.height = i;
                        mBinding.thumbnailView.setLayoutParams(params);
                        // On a normal finish ValueAnimator delivers its end value on the last
                        // frame, so end-of-resize work hangs on this test. It runs on every frame
                        // whose value equals targetHeight.
                        if (i == targetHeight) {
                            Timber.v("callResizeMenuWrapper set menuViewAnimator height(%s)", params.height);
                            // アニメーション終了時にサムネイルとHeader/Footerを更新する

                            _thumbnailRecyclerAdapter.resizeThumbnailCurrentItem();

                            resizeMenuHeaderFooter();

                            // Header and footer widths changed in the previous call, so every item
                            // is rebound, not only the current one.
                            _thumbnailRecyclerAdapter.notifyDataSetChanged();

                            // Deferred so the scroll and restore steps run after this frame
                            // callback and the data-set change have returned.
                            MainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The restore steps run only while a focus page is still set,
                                    // and they clear it. A repeated end frame therefore does
                                    // nothing more.
                                    if (mBinding == null) {
                                        Timber.w("mBinding is null.");
                                        return;
                                    }
                                    // 拡大縮小時フォーカスが当たるページがある場合
                                    if (mFocusThumbnailPage != -1) {
                                        // 選択ページにフォーカスを当てる
                                        scrollThumbnailTo(new int[]{mFocusThumbnailPage}, false);
                                        mFocusThumbnailPage = -1;
                                        setCurrentMenuItem();
                                        // リサイズ前に非表示にしたサムネイルをここで表示に戻す
                                        _thumbnailRecyclerAdapter.setThumbnailVisibility(true);
                                        mResizeAnime.setRunning(false);
                                        mBinding.thumbnailView.setEnabled(true);
                                    }
                                }
                            });
                        }
                    }
                });
                // アニメーション実行中の場合は、タッチイベントの制御のため、trueにセットする
                mResizeAnime.setRunning(true);
                // The running flag is set only just before start, so the early return above never
                // leaves it on.
                animator.setDuration(300);
                // アニメーションを開始する
                animator.start();
            } else {
                // アニメ―ションを行わないときは即時に見た目を更新。
                final ViewGroup.LayoutParams params = mBinding.thumbnailView.getLayoutParams();
                params.height = targetHeight;
                mBinding.thumbnailView.setLayoutParams(params);

                _thumbnailRecyclerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Any failure drops back to the non-half state and clears the running flag and the
            // pending focus page, so the next resize starts from a known state.
            Timber.w("resizeMenu Exception : %s", e.getMessage());
            mResizeAnime.setRunning(false);
            mFocusThumbnailPage = -1;
            _thumbnailRecyclerAdapter.setHalf(false);
        }
    }

    /**
     * サムネイルを拡大する
     */
    private void enlargeImageTaped() {
        CreateListMenuType type = null;
        // This only acts when the list is not already half size, so tapping an enlarged list
        // changes nothing. The buttons are swapped before the resize starts.
        if (!_thumbnailRecyclerAdapter.isHalf()) {
            type = CreateListMenuType.CreateHalfList;
            Timber.v("CreateListMenuType is %s", type);
            mBinding.thumbnailEnlarge.setVisibility(View.INVISIBLE);
            mBinding.thumbnailReduce.setVisibility(View.VISIBLE);
        }

        if (type != null) {
            resizeMenu(true, type, ThumbnailScaling.TAP);
        }
    }

    /**
     * サムネイルを縮小する
     */
    private void reduceImageTaped() {
        CreateListMenuType type = null;
        // This only acts in half size. The buttons are swapped before the resize starts.
        if (_thumbnailRecyclerAdapter.isHalf()) {
            type = CreateListMenuType.CreateNormalList;
            Timber.v("CreateListMenuType is %s", type);
            mBinding.thumbnailEnlarge.setVisibility(View.VISIBLE);
            mBinding.thumbnailReduce.setVisibility(View.INVISIBLE);
        }

        if (type != null) {
            resizeMenu(true, type, ThumbnailScaling.TAP);
        }
    }

    /**
     * タップで拡大縮小する時のフォーカスページを取得。
     * 表示されている範囲の中央のページを返す
     *
     * @return ページ番号
     */
    private int getTapPage() {
        Timber.v("getTapPage() start");
        if (_thumbnailRecyclerAdapter == null) {
            Timber.v("getTapPage() -> %d (_thumbnailRecyclerAdapter == null)", -1);
            return -1;
        }
        final List<RecyclerAdapterThumbnail.CustomThumbnailViewHolder> holderList = _thumbnailRecyclerAdapter.getCurrentHolderList();
        // With at most one bound thumbnail the focus goes to position 1, the first page after the
        // header at position 0.
        if (holderList.size() <= 1) {
            return 1;
        }
        // 表示されている最初と最後の番号を取得
        final int first = _thumbnailRecyclerAdapter.mCurrentPosition.getFirstVisible();
        final int last = _thumbnailRecyclerAdapter.mCurrentPosition.getLastVisible();
        Timber.v("getTapPage():first=%s, last=%s", first, last);
        // This is the middle of the visible range, rounded toward first: first=3 and last=8 give 3
        // + 5/2 = 5.
        final int tapPageNum = first + ((last - first) / 2);
        return tapPageNum;
    }

    /**
     * スワイプ箇所のセルをチェックする。<br>
     *     header/footerの余白部分かサムネイルかを判定する
     *
     * @param first 表示されている最初の位置
     * @param last 表示されている最後の位置
     * @return {@link SwipeCell}
     */
    private SwipeCell checkSwipedCell(int first, int last) {
        Timber.d("checkSwipedCell() start. first=%s last=%s", first, last);
        SwipeCell swipeCell = SwipeCell.THUMBNAIL;
        final int itemCount = _thumbnailRecyclerAdapter.getItemCount();

        // Positions 0 and itemCount-1 are the header and footer, and 1 and itemCount-2 the first
        // and last thumbnails. A margin can be hit only while one end is on screen.
        if (first == 0 || last == itemCount - 1) {
            // 全体の最初と最後はheader or footer
            swipeCell = SwipeCell.THUMBNAIL;
            final float x = mResizeAnime.getSwipeX();
            // findViewHolderForAdapterPosition returns null for positions not laid out now. Every
            // use below checks for null first.
            RecyclerAdapterThumbnail.HeaderViewHolder headerVh0 = (RecyclerAdapterThumbnail.HeaderViewHolder)mBinding.thumbnailView.findViewHolderForAdapterPosition(0);
            RecyclerAdapterThumbnail.CustomThumbnailViewHolder headerVh1 = (RecyclerAdapterThumbnail.CustomThumbnailViewHolder)mBinding.thumbnailView.findViewHolderForAdapterPosition(1);
            RecyclerAdapterThumbnail.FooterViewHolder footerVh1 = (RecyclerAdapterThumbnail.FooterViewHolder)mBinding.thumbnailView.findViewHolderForAdapterPosition(itemCount - 1);
            RecyclerAdapterThumbnail.CustomThumbnailViewHolder footerVh0 = (RecyclerAdapterThumbnail.CustomThumbnailViewHolder)mBinding.thumbnailView.findViewHolderForAdapterPosition(itemCount - 2);
            // In reverse layout the header sits at the right end. A swipe at or right of the
            // header's left edge hits the header margin, and one left of the last thumbnail's left
            // edge hits the footer margin.
            if (mLayoutManager.getReverseLayout()) {
                if (first == 0 && headerVh0 != null && x >= headerVh0.getPositionOnScreen()[0]) {
                    Timber.d("checkSwipedCell() rtl header swipe");
                    // Header Resize
                    swipeCell = SwipeCell.HEADER_MARGIN;
                }
                // This runs after the header test, so when both ends are visible a footer hit
                // overrides a header hit.
                if (last != itemCount -1 || footerVh0 == null || x >= footerVh0.getPositionOnScreen()[0]) {
                } else {
                    Timber.d("checkSwipedCell() rtl footer swipe");
                    // Footer Resize
                    swipeCell = SwipeCell.FOOTER_MARGIN;
                }
            } else {
                // Left to right, a swipe left of the first thumbnail hits the header margin. One
                // at or right of the footer's left edge hits the footer margin.
                if (first == 0 && headerVh1 != null && x < headerVh1.getPositionOnScreen()[0]) {
                    Timber.d("checkSwipedCell() ltr header swipe");
                    // Header Resize
                    swipeCell = SwipeCell.HEADER_MARGIN;
                }
                if (last != itemCount - 1 || footerVh1 == null || x < footerVh1.getPositionOnScreen()[0]) {
                } else {
                    Timber.d("checkSwipedCell() ltr footer swipe");
                    // Footer Resize
                    swipeCell = SwipeCell.FOOTER_MARGIN;
                }
            }
        } else {
            Timber.d("checkSwipedCell() not header/footer swipe");
        }
        return swipeCell;
    }

    /**
     * スワイプで拡大縮小する時のフォーカスページを取得。<br/>
     * スワイプ位置又はheader/footer
     *
     * @return ページ番号
     */
    private int getSwipePage() {
        Timber.v("getSwipePage() start");
        if (_thumbnailRecyclerAdapter == null) {
            Timber.v("getSwipePage() -> %d (_thumbnailRecyclerAdapter == null)", -1);
            return -1;
        }

        final List<RecyclerAdapterThumbnail.CustomThumbnailViewHolder> holderList = _thumbnailRecyclerAdapter.getCurrentHolderList();
        if (holderList.size() <= 1) {
            return 1;
        }
        // 表示されている最初と最後の番号を取得
        final int first = _thumbnailRecyclerAdapter.mCurrentPosition.getFirstVisible();
        final int last = _thumbnailRecyclerAdapter.mCurrentPosition.getLastVisible();
        Timber.v("getSwipePage():first=%s, last=%s", first, last);
        final SwipeCell swipeCell = checkSwipedCell(first, last);
        if (swipeCell == SwipeCell.HEADER_MARGIN || swipeCell == SwipeCell.FOOTER_MARGIN) {
            // A margin swipe focuses the adjacent thumbnail: first+1 after the header, last-1
            // before the footer.
            Timber.d("getSwipePage() headerMargin or footerMargin is return(header/footer resize)");
            // header/footerの場合は隣のページを返す
            return (swipeCell == SwipeCell.HEADER_MARGIN) ? first + 1 : last - 1;
        }
        final float x = mResizeAnime.getSwipeX();

        if (mLayoutManager.getReverseLayout()) {
            // Each holder is paired with the next one, so the last holder is reached only as the
            // next of its predecessor.
            for (int index = 0; index < holderList.size() - 1; index++) {
                final RecyclerAdapterThumbnail.CustomThumbnailViewHolder holder = holderList.get(index);
                // _pageCount is compared directly with adapter positions, so it is taken to equal
                // the item's position in the list.
                final int holderPageCount = ((RecyclerAdapterThumbnail.ThumbnailItem)holder._item)._pageCount;
                // 表示範囲内のページのみ対象
                if (holderPageCount < first || holderPageCount > last) {
                    continue;
                }
                final RecyclerAdapterThumbnail.CustomThumbnailViewHolder rightHolder = holderList.get(index + 1);
                final RecyclerAdapterThumbnail.ThumbnailItem rightItem = (RecyclerAdapterThumbnail.ThumbnailItem)rightHolder._item;
                final int[] holderLpsXY = holder.getPositionOnScreen();
                final int[] rightHolderLpsXY = rightHolder.getPositionOnScreen();
                // In reverse layout the next holder lies to the left. x in [next left edge, this
                // left edge) picks the next page, and x at or right of this left edge picks this
                // page.
                if (x >= rightHolderLpsXY[0]) {
                    if (x >= rightHolderLpsXY[0] && x < holderLpsXY[0]) { // 次のサムネイル上
                        return rightItem._pageCount;
                    } else if (x >= holderLpsXY[0]) { // holderのサムネイル上
                        return holderPageCount;
                    }
                }
            }
        } else {
            for (int index = 0; index < holderList.size() - 1; index++) {
                final RecyclerAdapterThumbnail.CustomThumbnailViewHolder holder = holderList.get(index);
                final int holderPageCount = ((RecyclerAdapterThumbnail.ThumbnailItem)holder._item)._pageCount;
                // 表示範囲内のページのみ対象
                if (holderPageCount < first || holderPageCount > last) {
                    continue;
                }
                final RecyclerAdapterThumbnail.CustomThumbnailViewHolder rightHolder = holderList.get(index + 1);
                final int[] holderLpsXY = holder.getPositionOnScreen();
                final int[] rightHolderLpsXY = rightHolder.getPositionOnScreen();
                // Both ends are inclusive, so an x exactly on the next holder's left edge picks
                // the earlier page.
                if (x >= holderLpsXY[0] && x <= rightHolderLpsXY[0]) { // holderのサムネイル上
                    return holderPageCount;
                }
                // 最後のholderの場合のみ、そのページが表示範囲内なら返す
                if (index + 1 != holderList.size() -1) {
                    continue;
                }
                // This is reached only on the final pair after a miss. It falls back to the last
                // holder's page when that page is in the visible range, whatever x is.
                final RecyclerAdapterThumbnail.ThumbnailItem rightItem = (RecyclerAdapterThumbnail.ThumbnailItem)rightHolder._item;

                if (rightItem._pageCount < first || rightItem._pageCount > last) {
                    continue;
                }
                return rightItem._pageCount;
            }
        }
        // -1 makes resizeMenu skip the resize.
        return -1;
    }

    /**
     * サムネイルを中央に表示するためのHeader/Footerの幅を取得
     * (画面幅 - サムネイル1つ分の幅) / 2
     * @return 幅
     */
    int getThumbnailHeaderFooterSpace() {
        // This uses the current half state, so the spacing matches the size cells are drawn at
        // now.
        final CreateListMenuType type = (_thumbnailRecyclerAdapter != null && _thumbnailRecyclerAdapter.isHalf())
                ? CreateListMenuType.CreateHalfList : CreateListMenuType.CreateNormalList;
        // Example: cell height 200, aspect 0.7 and width margin 20 give a cell width of 160. On a
        // 1080-wide screen the space is (1080-160)/2 = 460. The cast truncates, and a cell wider
        // than the screen gives a negative value.
        int spaceWidth = (int)((getThumbnailHeight(type) * getAspect()) + getThumbnailWidthMargin());
        final int w = DeviceUtility.getDisplaySize().x;
        final int scrollOffset = (w - spaceWidth) / 2;
        Timber.v("getThumbnailHeaderFooterSpace(): (screenWidth=%d - cellW=%d)/2 = space=%d", w, spaceWidth, scrollOffset);
        return scrollOffset;
    }

    /**
     * サムネイルの選択状態とボーダーの再描画
     *
     * @param pages 選択されているページ
     */
    void drawThumbnailBorder(final int[] pages) {
        Timber.v("start drawThumbnailBorder(%s)", Arrays.toString(pages));

        // アダプタのList情報を取得
        final ArrayList<RecyclerAdapterThumbnail.Item> dataList = _thumbnailRecyclerAdapter.getDataList();
        // 目次表示かどうか。
        final boolean isToc = mIsShowToc;
        // The cache is looked up once, and only in table-of-contents mode.
        final ContentInfoCache contentInfoCache = (isToc) ? ContentInfoUtility.getContentInfoCache(mProduct) : null;

        // 先頭のHeaderと末尾のFooterを除く
        for (int i = 1, lastIndex = dataList.size() - 2; i <= lastIndex; i++) {
            // Every item between header and footer must be a ThumbnailItem or this cast throws.
            final RecyclerAdapterThumbnail.ThumbnailItem item = (RecyclerAdapterThumbnail.ThumbnailItem)dataList.get(i);
            // Table-of-contents items match by _pageCount, page thumbnails by _pageOrder.
            final SelectType selectType = (isToc) ? getSelectTypeForToc(mProduct, item._pageCount, pages, contentInfoCache) : getSelectType(item._pageOrder, pages);
            if (selectType != item._selectType) {
                Timber.d("drawThumbnailBorder(): [%d] update selectType=%s -> %s", i, item._selectType, selectType);
                item._selectType = selectType;
            }
        }

        // 選択状態を反映する
        mBinding.thumbnailView.getAdapter().notifyDataSetChanged();
        Timber.v("end drawThumbnailBorder()");
    }

    /**
     * 選択されたサムネイルにフォーカスを当てる。<br>
     * @param pages 選択されているページ
     * @param useToc 目次形式のサムネイル用かどうか。
     */
    void scrollThumbnailTo(final int[] pages, boolean useToc) {
        Timber.v("scrollThumbnailTo(%s)", Arrays.toString(pages));
        int scrollPage = -1;
        if (useToc) {
            // 目次版
            final ContentInfoCache contentInfoCache = ContentInfoUtility.getContentInfoCache(mProduct);
            // This falls back to position 1 when no entry matches. When several entries match, the
            // last one wins.
            scrollPage = 1;
            // アダプタのList情報を取得
            final ArrayList<RecyclerAdapterThumbnail.Item> dataList = _thumbnailRecyclerAdapter.getDataList();

            // 先頭のHeaderと末尾のFooterを除く
            for (int i = 1, lastIndex = dataList.size() - 2; i <= lastIndex; i++) {
                final RecyclerAdapterThumbnail.ThumbnailItem item = (RecyclerAdapterThumbnail.ThumbnailItem) dataList.get(i);
                if(isSelectForToc(mProduct, item._pageCount, pages, contentInfoCache)) {
                    scrollPage = i;
                }

            }
        } else {
            // For a two-page spread the second page is the scroll target. An empty array throws
            // here.
            scrollPage = (pages.length > 1) ? pages[1] : pages[0];
        }
        // スクロールのオフセット
        final int scrollOffset = getThumbnailHeaderFooterSpace();
        Timber.d("scrollThumbnailTo(): scrollOffset=%d", scrollOffset);
        // The offset equals the header width, which places the target cell in the middle of the
        // screen.
        mLayoutManager.scrollToPositionWithOffset(scrollPage, scrollOffset);
        Timber.v("end scrollThumbnailTo()");
    }

    private SelectType getSelectTypeForToc(final Product product, int pageOrder, int[] pageCounts, final ContentInfoCache contentInfoCache) {
        return isSelectForToc(product, pageOrder, pageCounts, contentInfoCache) ? SelectType.CENTER : SelectType.NONE;
    }

    private boolean isSelectForToc(final Product product, int pageOrder, int[] pageCounts, final ContentInfoCache contentInfoCache) {
        if (pageCounts == null) {
            return false;
        }
        // 該当目次のページ範囲を取得
        int pageCountStart;
        int pageCountEnd;
        if (ContentInfoManager.isExistContentInfoInCdb(product, mStorageType)) {
            // CmsImprovedContentInfoから目次の位置を取得
            List<IndexInfo> sortedIndexes = mImprovedContentInfo.getSortedIndexes();
            if (CollectionUtility.isEmpty(sortedIndexes)) {
                return false;
            }
            // pageOrder is 1-based here. Out-of-range values give false rather than an exception.
            if (sortedIndexes.size() <= pageOrder - 1) {
                return false;
            }
            final IndexInfo indexInfo = sortedIndexes.get(pageOrder - 1);
            if (indexInfo == null) {
                return false;
            }
            pageCountStart = indexInfo.getPoStart();
            pageCountEnd = indexInfo.getPoEnd();
            // Entries without a valid start or end page never count as selected.
            if (pageCountStart < 1 || pageCountEnd < 1) {
                return false;
            }
        } else {
            // ContentInfoから目次の位置を取得
            final ContentInfo contentInfo = ContentInfoManager.getContentInfo(product, true);
            if (contentInfo == null) {
                return false;
            }
            List<String> articleNoList = contentInfo.mArticleNo;
            if (articleNoList.size() <= pageOrder - 1) {
                return false;
            }
            final ArticleNoInfo articleNoInfo = ContentInfoManager.getArticleNoInfo(product, articleNoList.get(pageOrder - 1));
            if (articleNoInfo == null) {
                return false;
            }
            pageCountStart = articleNoInfo.mPoStart;
            pageCountEnd = articleNoInfo.mPoEnd;
        }

        // The page range is inclusive at both ends. Any one of the given pages inside it selects
        // the entry.
        for (int pageCount : pageCounts) {
            if (pageCountStart <= pageCount && pageCount <= pageCountEnd) {
                return true;
            }
        }
        return false;
    }

    /**
     * 選択状態の種類を取得。<br>
     * CENTER (中央ページ or 縦向き) or LEFT (左側ページ) or RIGHT (右側ページ)<br>
     * @param pageOrder ページオーダー
     * @param pageCounts ページカウント
     * @return SelectType
     */
    private SelectType getSelectType(int pageOrder, int[] pageCounts) {
        if (pageCounts == null) {
            return SelectType.NONE;
        }
        int orientation = getResources().getConfiguration().orientation;
        SelectType selectType = SelectType.NONE;
        for (int pageCount : pageCounts) {
            if (pageCount != pageOrder) {
                continue;
            }

            // In portrait any matching page is CENTER, however many pages are shown.
            if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                selectType = SelectType.CENTER;
                continue;
            }
            // 縦向き以外
            if (pageCounts.length == 1) {
                selectType = SelectType.CENTER;
            } else if (pageCounts.length == 2) {
                // 右開き= pageCounts[0]->右、pageCounts[1]->左、左開き=pageCounts[0]->左、pageCounts[1]->右
                switch (getCurrentPageProgressionDirection()) {
                    case TOP_TO_BOTTOM:
                        selectType = SelectType.CENTER;
                        break;
                    case LEFT_TO_RIGHT:
                        if (pageOrder == pageCounts[0]) {
                            selectType = SelectType.LEFT;
                        } else if (pageOrder == pageCounts[1]) {
                            selectType = SelectType.RIGHT;
                        }
                        break;
                    // Any direction other than the two above is handled as right-to-left.
                    default:
                        if (pageOrder == pageCounts[0]) {
                            selectType = SelectType.RIGHT;
                        } else if (pageOrder == pageCounts[1]) {
                            selectType = SelectType.LEFT;
                        }
                        break;
                }
            }
        }
        // With three or more pages outside portrait, the result stays NONE.
        return selectType;
    }

    /**
     * ローディング表示を開始する(REFLOW以外)<br>
     */
    private void startLoadingIndicator() {
        Timber.d("startLoadingIndicator()");
        // REFLOW never shows the indicator. stopLoadingIndicator has the same guard, so for that
        // type neither method touches the dialog field.
        if (mEpubType == ServiceManager.EpubType.REFLOW) {
            return;
        }
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Each call creates a new dialog and replaces the field, so only the latest one can be
        // stopped.
        mCommonProgressDialogFragment = CommonProgressDialogFragment.newInstance();
        // commitAllowingStateLoss lets this commit go through after the activity state has been
        // saved, instead of throwing.
        fragmentManager.beginTransaction().add(mCommonProgressDialogFragment, null)
                .commitAllowingStateLoss();
    }

    /**
     * Stop Loading Indicator<br>
     * @param shouldRemoveFragment true : Remove ProgressFragment, false : Hide ProgressFragment(Dialog Only)
     */
    public void stopLoadingIndicator(boolean shouldRemoveFragment) {
        Timber.d("stopLoadingIndicator(): removeFragment=%s", shouldRemoveFragment);
        if (mEpubType == ServiceManager.EpubType.REFLOW) {
            return;
        }
        // For non-REFLOW content this needs a prior startLoadingIndicator, because both branches
        // use the stored dialog.
        if (shouldRemoveFragment) {
            getSupportFragmentManager().beginTransaction().remove(mCommonProgressDialogFragment)
                    .commitAllowingStateLoss();
        } else {
            mCommonProgressDialogFragment.hideProgress();
        }
    }
}
