/*
 * Loads the tag and product data behind the normal screen's center area into a metadata holder,
 * then reports completion through the delegate's loadFinish. load runs the work only when the
 * delegate can create the scene, and otherwise marks the request as waiting. loadBody may size the
 * recommend buttons on the UI thread and then move to a worker thread. loadBodyInClass either
 * fetches the tab's tag list or reuses existing contents. updateWhenFinishFetch fetches the home
 * slider tags and waits on a shared counter, after which requestContentListForTag chooses a start
 * index and count that requestContentsList walks one tag at a time through repository callbacks.
 */
package com.ixvano.dmagazine.cyclone.application.contentloader.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyLoadCount;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataDelegate.CyLoadMetadataCallback;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolderPartsForRecommend;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.contentloader.CyContentLoader;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.core.CyProductRepository;
import com.ixvano.dmagazine.cyclone.core.CyProductRepository.ProductListCallback;
import com.ixvano.dmagazine.cyclone.core.CyProductRepository.TagIdListCallback;
import com.ixvano.dmagazine.cyclone.core.product.CyProduct;
import com.ixvano.dmagazine.cyclone.core.specification.CyCustomHomeHashedTagIdSpecification;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagEntity;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter;
import com.ixvano.dmagazine.cyclone.data.translator.implement.CyProductFilterOfVisible;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DeviceUtility;

/** 通常画面用のセンターエリアのobjectのデータ取得に対する処理 */
public class CyContentLoaderNormal implements CyContentLoader {

    //** MEMBER VARIABLES **//

    private boolean mIsWaitingRequest; // 画面描画ができない状態のため、要求を保留中か否か。

    // アプリケーション間共通のデータアクセスクラスAPI。

    private final CyProductRepository mProductRepository;
    /**
     * Decides whether a scene can be created, builds contents lists from products or tag IDs, and
     * ends every successful load through loadFinish.
     */
    private final CyMetadataDelegate mMetadataDelegate;
    /**
     * When null, loadBodyInClass fetches nothing for the tab and continues with the holder's
     * existing base tag list.
     */
    private final String mTargetTabId; // 通信要求で取得するTabId。

    //** INITIALIZE **//

    /**
     * コンストラクタ。
     * @param repository データアクセスクラスAPI
     * @param delegate Metadata用データアクセスクラスAPI
     * @param tabId 通信要求で取得するTabId
     */
    public CyContentLoaderNormal(final CyProductRepository repository, final CyMetadataDelegate delegate, final String tabId) {
        this.mProductRepository = repository;
        this.mMetadataDelegate = delegate;
        this.mTargetTabId = tabId;

        this.mIsWaitingRequest = false;
    }

    //** ACCESSOR **//

    @Override
    public boolean isWaiting() {
        // True only after a load call that found the scene not creatable for a holder that was not
        // yet cancelled; the next load that can proceed clears it.
        return this.mIsWaitingRequest;
    }

    /**
     * A held request loads nothing and does not call the callback, so the holder's data stays as
     * it was until load is called again.
     */
    @Override
    public void load(final CyMetadataHolder holder, final CyLoadMetadataCallback callback) {
        // 画面描画できる状態かチェック。できなければ要求を保留。

        if (this.mMetadataDelegate.canCreateScene(holder)) {
            this.mIsWaitingRequest = false;

            this.loadBody(holder, callback);
        } else {
            this.mIsWaitingRequest = true;

            // The cancel check runs under the shared CY_SYNCHRO_GL lock, the same lock the search
            // loader holds when it checks cancellation and calls loadFinish.
            synchronized(CyUIConfig.CY_SYNCHRO_GL) {
                // 既に中断されていれば保留を解除。

                if (holder.isHolderCancel()) {
                    this.mIsWaitingRequest = false;

                    return;
                }
            }
        }
    }

    //** PRIVATE METHOD **//

    /**
     * 画面グラフィック作成要領を行う。
     * @param holder 画面構成データ保持クラス
     * @param callback 完了通知Callback
     */
    private void loadBody(final CyMetadataHolder holder, final CyLoadMetadataCallback callback) {
        // 周辺要素UIの初期データ作成要求

        final CyMetadataHolderPartsForRecommend partsForRecommend = holder.getPartsForRecommend();

        // Without recommend parts, or for any request that is not the main one, the load runs
        // straight away on the calling thread.
        if ((partsForRecommend == null) || !holder.isMainRequest()) {
            this.loadBodyInClass(holder, callback); // 画面オブジェクト作成実行。
        } else {
            // These rates are dp values: 48 on phones and 55 elsewhere, converted to pixels on the
            // UI thread below.
            if (holder.getNodeContext().mDeviceInfo._isPhone) {
                partsForRecommend.setIntroductionButtonSizeRate(48f);
            } else {
                partsForRecommend.setIntroductionButtonSizeRate(55f);
            }

            // The dp-to-pixel conversion is posted to the UI thread first, and only afterwards is
            // loadBodyInClass posted to a worker thread, so the button sizes are set before any
            // contents are built.
            CyThreadManager.getInstance().runUIThreadDirect(false, new Runnable() {

                @Override
                public void run() {
                    // 実行中断チェック

                    if (holder.isHolderCancel()) {
                        return;
                    }

                    // 操作ボタン部サイズ調整

                    partsForRecommend.setIntroductionButtonSize(DeviceUtility.convertDp2Px(partsForRecommend.getIntroductionButtonSizeRate(), ContextUtility.getContext()));

                    // The offset rate is not set in this class, so whatever value the holder's
                    // parts already carry is converted.
                    partsForRecommend.setIntroductionOffsetSize(DeviceUtility.convertDp2Px(partsForRecommend.getIntroductionOffsetSizeRate(), ContextUtility.getContext()));

                    // 画面オブジェクト作成処理を実行。

                    CyThreadManager.getInstance().addThreadSimple(new Runnable() {

                        @Override
                        public void run() {
                            // 実行中断チェック

                            if (holder.isHolderCancel()) {
                                // The holder is checked again after each thread hop, because it
                                // may have been cancelled while the task was queued.
                                return;
                            }

                            loadBodyInClass(holder, callback);
                        }
                    });
                }
            });
        }
    }

    /**
     * 画面グラフィックの作成を行うcoreクラス本体処理。
     * @param holder 画面構成データ保持クラス
     * @param callback 完了通知Callback
     */
    private void loadBodyInClass(final CyMetadataHolder holder, final CyLoadMetadataCallback callback) {
        // 取得対象のTabIdが指定されていない場合は、既存のTag一覧のまま処理を進める。

        if (this.mTargetTabId == null) {
            this.updateWhenFinishFetch(holder, callback);
            return;
        }

        // おすすめ記事で作成予定のデータの取得が完了済みか否か判別し、必要なら処理完了。

        final CyMetadataHolderPartsForRecommend partsForRecommend = holder.getPartsForRecommend();

        // Once the recommend data no longer needs a request, nothing is fetched and processing
        // jumps to the slider and tag-list stage.
        if ((partsForRecommend != null) && !partsForRecommend.needsRequestRecommendScene()) {
            this.updateWhenFinishFetch(holder, callback);
            return;
        }

        // Main requests and load type 4 re-fetch the tab's tag list; every other load type
        // rebuilds from data the holder already has.
        if (holder.isMainRequest() || (holder.getContentLoadType() == 4)) {
            // TabIdに属するTag一覧を取得する。

            this.mProductRepository.fetchTagIdListWithTabId(this.mTargetTabId, null,
                    new TagIdListCallback() {

                        @Override
                        public void onFinished(final List<CyTagEntity> tagList) {
                            // This runs on whatever thread the repository delivers on, and
                            // receiveAllTagList repeats the cancel check there.
                            receiveAllTagList(holder, tagList, callback);
                        }
                    });
        } else { // 2回目以降の通信要求
            // 既に存在している製品一覧等のデータのみを利用して残りのデータを作成する。

            for (final CyTag baseTag : holder.getBaseTagList()) {
                final String hash = baseTag.getIDNotNull();

                // Tags whose hash is in the request set are rebuilt by the delegate; custom-home
                // hashed tags outside it reuse their previous contents only if non-empty; all
                // other tags are left unchanged.
                if (holder.containsRequestHash(hash)) {
                    this.mMetadataDelegate.setContentsFromID(holder, baseTag);
                } else if (CyCustomHomeHashedTagIdSpecification.isSatisfied(hash)) {
                    final ArrayList<CyContent> contentsList = holder.getBeforeContents(hash);

                    if (!CyCollections.isNullOrEmpty(contentsList)) {
                        holder.setContentsList(contentsList, hash);
                    }
                }
            }

            // Reused data needs no network call, so this branch goes on synchronously.
            this.updateWhenFinishFetch(holder, callback);
        }
    }

    /**
     * 一覧取得要求完了時の処理。
     * @param holder 画面構成データ保持クラス
     * @param tagList 作成された製品一覧Tagリスト
     * @param callback 完了通知Callback
     */
    private void receiveAllTagList(final CyMetadataHolder holder, final List<CyTagEntity> tagList, final CyLoadMetadataCallback callback) {
        // 実行中断確認

        if (holder.isHolderCancel()) {
            return;
        }

        // 親カテゴリーに各子カテゴリーのTagID情報を設定。

        final ArrayList<CyTag> tagArray = new ArrayList<>();
        // The empty list is stored on the holder first and filled afterwards, so the holder ends
        // up with the same instance that the loop populates.
        holder.setBaseTagList(tagArray); // 取得したTag一覧を親カテゴリーに設定する。

        // 各子カテゴリーの初期表示用データを設定。

        CyTag tag;

        for (final CyTagEntity tagItem : tagList) {
            if (tagItem == null) {
                // Null entries from the repository are skipped and do not become tags.
                continue;
            }

            tag = new CyTag(tagItem); // 子カテゴリー要素を作成。
            tagArray.add(tag); // 親カテゴリーのTag一覧に追加。

            // Contents are set while the loop runs, so each tag has data before
            // updateWhenFinishFetch reads the list.
            this.mMetadataDelegate.setContentsFromID(holder, tag); // 子カテゴリーに製品データを設定。
        }

        // 処理完了

        this.updateWhenFinishFetch(holder, callback);
    }

    /**
     * 各ページデータ取得が完了したときの処理。
     * @param holder 画面構成データ保持クラス
     * @param callback 完了通知Callback
     */
    private void updateWhenFinishFetch(final CyMetadataHolder holder, final CyLoadMetadataCallback callback) {
        // 実行中断確認

        if (holder.isHolderCancel()) {
            return;
        }

        // チェック処理

        final List<CyTag> baseTagList = holder.getBaseTagList();

        // With no base tag list, the chain ends here and the callback is not called.
        if (baseTagList == null) {
            return;
        }

        // おすすめ記事のスライダー部用の記事一覧Tagを抽出。

        final int oldTagCount = baseTagList.size();

        // Only the magazine home with at least one base tag fetches the slider tags; every other
        // case goes straight on to the per-tag request.
        if (holder.getSceneIndexValue().isMagazineHome()) {
            if (oldTagCount > 0) {
                // おすすめ記事スライダー部の記事取得要求呼び出し終了確認。

                final CyLoadCount tagLoadCount = new CyLoadCount(oldTagCount);

                // ループ処理のブロック

                final Runnable loopEndBlock = new Runnable() {

                    // Each tag in the loop below runs this block exactly once, whether it is
                    // skipped or fetched, so the counter built from oldTagCount sees one call per
                    // tag. The next step runs only on the call where addLoadCount returns true.
                    @Override
                    public void run() {
                        // Fetch callbacks and skipped tags can reach the counter from different
                        // threads, so the count and the cancel check happen under its own lock.
                        synchronized(tagLoadCount) {
                            if (!tagLoadCount.addLoadCount()) {
                                return;
                            }

                            // 実行中断

                            if (holder.isHolderCancel()) {
                                return;
                            }
                        }

                        // 次の処理に移行。

                        requestContentListForTag(holder, callback); // すべてのリクエストが終了したときの処理を実行。
                    }
                };

                // おすすめ記事スライダー部のTagのみを対象にループを実行。

                for (final CyTag tag : baseTagList) {
                    // 記事グリッド部のTagの場合は処理スキップ。

                    final String tagId = tag.getIDNotNull();

                    // Grid tags count as finished at once, and only recommend-slider tags are
                    // fetched.
                    if (!CyCustomHomeHashedTagIdSpecification.isTagIdOfRecommendArticleTagsForHome(tagId)) {
                        loopEndBlock.run();
                        continue;
                    }

                    // ロード種別が0で、要求対象に含まれないTagは取得しない。

                    if ((holder.getContentLoadType() == 0) && !holder.containsRequestHash(tagId)) {
                        // With load type 0, only tags whose ID is in the holder's request set are
                        // fetched.
                        loopEndBlock.run();
                        continue;
                    }

                    // 対象となるTag Idのデータ取得を行う。

                    this.mProductRepository.fetchListWithTagId(tagId, holder.getLimitForProductCreate(-1),
                            holder.getCustomProductType(holder.getInMyBook()), null,
                            this.createProductFilters(holder.getSceneIndex()),
                            new ProductListCallback() {

                                @Override
                                public void onFinished(final List<CyProduct> productList) {
                                    // The tag's previous contents are passed to the delegate, and
                                    // an empty result leaves the stored list unchanged.
                                    final ArrayList<CyContent> contentsList = mMetadataDelegate.createContentsListDefault(productList, tag, holder.getSceneIndexValue(), holder.getBeforeContents(tagId));

                                    if (!CyCollections.isNullOrEmpty(contentsList)) {
                                        holder.setContentsList(contentsList, tagId);
                                    }

                                    // The block runs even when nothing was stored, so a fetch that
                                    // returns empty still counts towards completion.
                                    loopEndBlock.run();
                                }
                            });
                }

                // Returning here means requestContentListForTag runs only from loopEndBlock, after
                // all tags have reported.
                return;
            }
        }

        this.requestContentListForTag(holder, callback); // すべてのリクエストが終了したときの処理を実行。
    }

    /**
     * Tag配列を作成するサブルーチン。
     * @param holder 画面構成データ保持クラス
     */
    private void setTagListFromBase(final CyMetadataHolder holder) {
        // Appends the usable base tags to the list the holder returns, without clearing that list
        // first.
        final List<CyTag> baseTagList = holder.getBaseTagList();

        if (baseTagList == null) {
            return;
        }

        final List<CyTag> tagList = holder.getTagList();

        for (final CyTag tag : baseTagList) {
            // 記事データ取得が失敗した場合に対応。

            final String hash = tag.getIDNotNull();

            // A custom-home hashed tag is kept only on the magazine home and only if its contents
            // are non-empty, so failed slider fetches drop out; every other tag is always kept.
            if (CyCustomHomeHashedTagIdSpecification.isSatisfied(hash)) {
                // 「ホーム」で、おすすめ記事が作成できた場合のみが対象。

                if (holder.getSceneIndexValue().isMagazineHome()) {
                    final List<CyContent> contentsList = holder.getContentsList(hash);

                    if (!CyCollections.isNullOrEmpty(contentsList)) {
                        tagList.add(tag);
                    }
                }
            } else {
                tagList.add(tag);
            }
        }
    }

    /**
     * 各タグ配下の製品一覧を取得するサブルーチン。
     * @param holder 画面構成データ保持クラス
     * @param callback 完了通知Callback
     */
    private void requestContentListForTag(final CyMetadataHolder holder, final CyLoadMetadataCallback callback) {
        // 実行中断確認

        if (holder.isHolderCancel()) {
            return;
        }

        // 対象タグをセット。

        this.setTagListFromBase(holder);

        final List<CyTag> tagList = holder.getTagList();
        // Counted after setTagListFromBase, so it includes only the tags kept above.
        int tagCount = tagList.size();

        int fetchTabIndex = 0; // 取得開始するタグのIndex。

        // Load type 0 or an empty tag list skips all fetches: loadMax 0 is met at once by any
        // non-negative contents count.
        if ((holder.getContentLoadType() != 0) && (tagCount > 0)) {
            // Type 2 loads up to 5 tags, starting 3 before the selected one. Example: 20 tags with
            // selected index 10 gives start 7 and count 5, which is tags 7 to 11. With selected
            // index 1 the start is -2, so loading begins at 0.
            if (holder.getContentLoadType() == 2) {
                // 選択中のタグを中心に読み込みTagを設定

                final String selectedID = holder.getSelectedID();

                if (selectedID != null) { // 引数指定のTag Idが存在する場合
                    int findIndex = 0;

                    for (final CyTag item : tagList) {
                        // This match uses getIDNotNull, unlike the main-request search below, and
                        // an ID that is not found leaves the holder's selected index unchanged.
                        if (item.getIDNotNull().equals(selectedID)) {
                            holder.setSelectedIndex(findIndex);
                            break;
                        }

                        findIndex++;
                    }
                }

                // 開始タグindexの補正。

                final int startIndex = holder.getSelectedIndex() - 3;

                if (startIndex >= 0) {
                    // A start past the end is clamped to tagCount, which makes bookCount 0 so
                    // nothing new is fetched.
                    if (startIndex > tagCount) {
                        fetchTabIndex = tagCount;
                    } else {
                        fetchTabIndex = startIndex;
                    }
                }

                // 上限を越えていないか確認チェック。

                final int bookCount;

                // Example: 3 tags with start 1 gives 1 + 5 > 3, so bookCount is 2.
                if ((fetchTabIndex + 5) > tagCount) {
                    bookCount = tagCount - fetchTabIndex;
                } else {
                    bookCount = 5;
                }

                this.requestContentsList(holder, fetchTabIndex, bookCount, callback);
                return;
            }

            // 開始チェック処理

            int selectedIndex = 0; // 選択中のタグのIndex。

            // Only a main request resolves the selected tag from its ID; in every other case
            // selectedIndex stays 0.
            if (holder.isMainRequest()) {
                final String selectedID = holder.getSelectedID();
                CyTag selectedTag = null;
                int findIndex = 0;

                if (selectedID != null) { // 引数指定のTag Idが存在する場合
                    for (int i = 0; i < tagCount; i++) {
                        final CyTag item = tagList.get(i);

                        if (selectedID.equals(item.getID())) {
                            selectedTag = item;
                            holder.setSelectedTag(selectedTag);
                            break;
                        }

                        findIndex++;
                    }
                }

                if (selectedTag != null) {
                    selectedIndex = findIndex;
                }
            }

            // Type 1 starts one tag before the selected one, so the window covers the previous,
            // current and next tags.
            if (holder.getContentLoadType() == 1) {
                // 選択中のタグの1つ前から取得。

                fetchTabIndex = selectedIndex - 1;
            }

            if (fetchTabIndex < 0) {
                // A negative start wraps to the end. Example: 6 tags with selected index 0 gives
                // -1 + 6 = 5.
                fetchTabIndex += tagCount; // 最後にあるものを取得。
            }

            // ロード方法別の要求分岐。

            if (holder.getContentLoadType() == 3) {
                // 対象の1タブのみ取得。
                this.requestContentsList(holder, fetchTabIndex, 1, callback);
            } else if ((holder.getContentLoadType() == 1) && (tagCount > 2)) {
                // Three tags from the wrapped start. Example: start 5 of 6 requests indexes 5,
                // then 6, which requestContentsList wraps to 0, then 1.
                this.requestContentsList(holder, fetchTabIndex, 3, callback);
            } else { // 通常時
                // Every kept tag is requested, starting from fetchTabIndex and wrapping once at
                // the end.
                this.requestContentsList(holder, fetchTabIndex, tagCount, callback);
            }

            return;
        }

        // 新規の通信要求を行わずに完了。
        this.requestContentsList(holder, 0, 0, callback);
    }

    /**
     * 製品一覧Metadataを各タグごとに製品一覧を取得するサブルーチン。
     * @param holder 画面構成データ保持クラス
     * @param index リクエスト要求するTagリストのIndex
     * @param loadMax 取得する製品一覧の数
     * @param callback 完了通知Callback
     */
    private void requestContentsList(final CyMetadataHolder holder, final int index, final int loadMax, final CyLoadMetadataCallback callback) {
        // 実行中断確認

        if (holder.getContentsCount() >= loadMax) { // 最大データ数確認
            // loadMax is compared with the holder's contents count, not with the number of tags
            // visited, so the recursion stops as soon as that count reaches the limit.
            this.mMetadataDelegate.loadFinish(holder, holder.getCancelCheck(), callback);
            return;
        } else if (holder.isHolderCancel()) { // canceled check
            return;
        }

        // リクエストデータ取得

        int tagIndex = index;

        if (tagIndex >= holder.getTagCount()) { // ループ動作の処理完了チェック。
            // The index is wrapped by a single subtraction. Example: with 6 tags, index 6 becomes
            // 0.
            tagIndex = tagIndex - holder.getTagCount(); // 最後までいったら、最初からの取得に補正。
        }

        // coreクラスにデータ取得要求

        final CyTag tag = holder.getTag(tagIndex);
        final String hash = tag.getIDNotNull();

        if (CyCustomHomeHashedTagIdSpecification.isSatisfied(hash)) {
            // A custom-home hashed tag that already has a non-null list reuses it without a fetch,
            // and the recursion goes on synchronously.
            final ArrayList<CyContent> contentsList = holder.getContentsListWithNull(hash);

            if (contentsList != null) {
                // 値を流用してcreate完了。

                holder.setContents(contentsList);

                // 再帰処理
                this.requestContentsList(holder, tagIndex + 1, loadMax, callback);

                return;
            }
        }

        // A final copy, so the callback can request the next index.
        final int loopTagIndex = tagIndex;

        this.mProductRepository.fetchListWithTagId(hash, holder.getLimitForProductCreate(-1),
                holder.getCustomProductType(holder.getInMyBook()), null,
                this.createProductFilters(holder.getSceneIndex()),
                new ProductListCallback() {

                    @Override
                    public void onFinished(final List<CyProduct> productList) {
                        // The result is stored even when empty, and the recursion then moves on to
                        // the next tag.
                        holder.setContents(mMetadataDelegate.createContentsListDefault(productList, tag, holder.getSceneIndexValue(), holder.getBeforeContents(tag.getIDNotNull())));

                        // 再帰処理
                        requestContentsList(holder, loopTagIndex + 1, loadMax, callback);
                    }
                });
    }

    /**
     * 製品一覧データ取得時、フィルタリングが必要か否かで利用する情報の作成を行う。
     * @param sceneIndex 表示Scene種類。
     * @return フィルタリング用のインターフェースリスト。必要ない場合はnull。
     */
    private List<CyProductFilter> createProductFilters(final int sceneIndex) {
        // Scene indexes 5 and 8 get a visibility filter; every other scene passes null, which the
        // doc comment describes as no filtering.
        List<CyProductFilter> filterList = null;

        if ((sceneIndex == 5) || (sceneIndex == 8)) {
            filterList = new ArrayList<>();
            filterList.add(new CyProductFilterOfVisible());
        }

        return filterList;
    }
}
