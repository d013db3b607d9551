/*
 * Loads the My Bookshelf tag pages on a worker thread. It picks a list of tag parameters (label,
 * bookshelf id, hashed tag id) from the app type and scene. For each tag it reuses the holder's
 * previous contents, runs the favorites path, or fetches products by tag id and converts them.
 * Every path ends in one shared counting block, and once the count completes without cancellation,
 * requestForMyBookSetTag builds the tag headers, settles the selected bookshelf and hands off to
 * the delegate to finish. A static lock serializes conversion into content lists across all
 * instances.
 */
package com.ixvano.dmagazine.cyclone.application.contentloader.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContentEx;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyLoadCount;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataCalc;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.application.contentloader.CyContentLoader;
import com.ixvano.dmagazine.cyclone.application.contentloader.CyTagItemParameter;
import com.ixvano.dmagazine.cyclone.core.CyProductRepository;
import com.ixvano.dmagazine.cyclone.core.product.CyProduct;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagEntity;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagInfo;
import com.ixvano.dmagazine.cyclone.core.tag.implement.CyNormalTagEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * マイ本棚のコンテンツ（タグ複数選択）向けローダー
 *
 */
public class CyContentLoaderMyBookshelfFavorite implements CyContentLoader {

    // コンテンツリスト生成時の排他用
    private static final Object mSynchronizedFavoriteHistory = new Object();

    /**
     * Fetches product lists by hashed tag id and answers asynchronously through
     * ProductListCallback.
     */
    private final CyProductRepository mProductRepository;
    /**
     * Supplies the tag-id specification that classifies tags, and performs the final
     * requestForMyBookshelf and loadFinish calls.
     */
    private final CyMetadataDelegate mMetadataDelegate;
    /**
     * Provides the blank tag entity and info, and builds lookups of previous contents keyed by
     * product id.
     */
    private final CyMetadataCalc mMetadataCalc;

    public CyContentLoaderMyBookshelfFavorite(CyProductRepository productRepository, CyMetadataDelegate metadataDelegate, CyMetadataCalc metadataCalc) {
        mProductRepository = productRepository;
        mMetadataDelegate = metadataDelegate;
        mMetadataCalc = metadataCalc;
    }

    @Override
    public boolean isWaiting() {
        return false;
    }

    /**
     * Returns at once, because all the work runs on a CyThreadManager thread. The callback is not
     * called here; it is passed on to loadFinish after every tag has been counted.
     */
    @Override
    public void load(CyMetadataHolder holder, CyMetadataDelegate.CyLoadMetadataCallback callback) {

        CyThreadManager.getInstance().addThreadSimple(new Runnable() {
            public void run() {
                //キャンセルチェック
                final CyCancelCheck cancelCheck = holder.getCancelCheck();

                CyTagEntity blankTag = mMetadataCalc.getBlankTag();
                CyTagInfo blankTagInfo = mMetadataCalc.getBlankTagInfo();

                // The same list is rebuilt in requestForMyBookSetTag from the same holder flags,
                // so the header pass walks the same tags unless those flags change in between.
                final List<CyTagItemParameter> tagItemParameters = createTagItemParameters(holder);
                int tagCount = tagItemParameters.size();

                // Sized to the tag count. Each loop iteration must lead to exactly one
                // loopEndBlock run (directly or from a fetch callback), or the final step never
                // happens; a cancelled path may skip it.
                final CyLoadCount tagLoadCount = new CyLoadCount(tagCount);

                List<String> requestHashList = holder.getRequestHashList();
                if (requestHashList == null) {
                    // nullのときはリクエストすべきTAGIDはないので空のリストを使う
                    requestHashList = new ArrayList<String>();
                }

                // 全タグの読み込みが終わったらタグを設定する
                final Runnable loopEndBlock = new Runnable() {
                    // Each tag's completion counts under a lock on the counter, so fetch callbacks
                    // arriving on different threads are each counted once. Only a call for which
                    // addLoadCount returns true, with no cancel, goes on, and it then runs the
                    // header step outside the lock on whichever thread finished last.
                    public void run() {
                        synchronized (tagLoadCount) {
                            if (tagLoadCount.addLoadCount() == false) {
                                return;
                            }

                            if (cancelCheck.isCancel()) {
                                return;
                            }
                        }

                        requestForMyBookSetTag(holder, cancelCheck, callback, mMetadataCalc, mMetadataDelegate);
                    }
                };

                for (final CyTagItemParameter param : tagItemParameters) {
                    final String targetHashedTagId = param.getHashedTagId();

                    CyTagEx myBookTag = new CyTagEx(blankTag, param.getMyBookshelfId(), targetHashedTagId);
                    myBookTag.setTagInfo(blankTagInfo);

                    final CyTagEx tagEx = myBookTag;

                    // For app type 1 main requests only the selected bookshelf's tag is loaded;
                    // the other tags are counted as done with no contents set.
                    if ((holder.getAppType() == 1) && (holder.isMainRequest())) {
                        if (holder.getInMyBook() != param.getMyBookshelfId()) {
                            loopEndBlock.run();
                            continue;
                        }
                    }

                    final ArrayList<CyContent> beforeContentList = holder.getBeforeContents(targetHashedTagId);

                    // Previous contents are reused without a fetch unless the tag id appears in
                    // the request list, which forces a refetch.
                    if (beforeContentList != null && !requestHashList.contains(targetHashedTagId)) {
                        holder.setContentsList(beforeContentList, targetHashedTagId);
                        loopEndBlock.run();
                        //お気に入りのタグの場合
                    } else if (mMetadataDelegate.getTagIdSpecification().isSatisfiedOfFavorites(targetHashedTagId)) {
                        // Tags that the specification classes as favorites go through
                        // requestSeriesIfNeeds, which rebuilds contents with fresh normal tag
                        // entities when save dates differ.
                        requestSeriesIfNeeds(targetHashedTagId, param.getMyBookshelfId(), holder.getRequestHashList(), holder, cancelCheck, loopEndBlock, mMetadataCalc);

                    } else {
                        // The fetch is limited by the holder's product limit and its custom
                        // product type for this bookshelf. Results arriving after a cancel are
                        // dropped without counting, since the whole load is abandoned anyway.
                        mProductRepository.fetchListWithTagId(targetHashedTagId, holder.getLimitForProductCreate(-1), holder.getCustomProductType(param.getMyBookshelfId()), null, null, new CyProductRepository.ProductListCallback() {
                            @Override
                            public void onFinished(List<CyProduct> products) {
                                if (cancelCheck.isCancel()) {
                                    return;
                                }

                                ArrayList<CyContent> contentList = createContentsList(products, tagEx, holder, cancelCheck, mMetadataCalc);
                                holder.setContentsList(contentList, targetHashedTagId);

                                loopEndBlock.run();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The tag order returned here is also the header order. App type 1 gives one to five tags: the
     * id 10 tag always, id 14 unless on the free plan, and ids 11, 12 and 13 unless the account is
     * a platform account. For example, a free-plan platform account gets only id 10. The favorite
     * scene gives ids 0, 3, 5, and every other case gives ids 0, 3, 4, so the list is never empty
     * and get(0) later always has an element.
     */
    private List<CyTagItemParameter> createTagItemParameters(CyMetadataHolder holder) {
        List<CyTagItemParameter> result;

        if (holder.getAppType() == 1) {
            final List<CyTagItemParameter> eventList = new ArrayList<>();

            eventList.add(new CyTagItemParameter("閲覧履歴", (byte) 10, "49a95858d5f0165563b82f4b3fabdd771bfaad640d7fe4d21dd3c1a667fc5562"));
            if (!holder.isFreePlan()) {
                // ダウンロード済みは 無料プランの時は表示しない。
                eventList.add(new CyTagItemParameter("ダウンロード済", (byte) 14, "9e143e2337e42bf0dfc06b5c901f98aaa22d6b96fd7276f481cd575c2fcade25"));
            }

            if (!holder.isPlatFormAccount()) {
                // プラットフォームのアカウントの場合は表示しない
                eventList.add(new CyTagItemParameter("しおり", (byte) 11, "89d2644194934de1cbf71cb8b3b4e3ba7f0663756072a745863970d08c4bb65f"));
                eventList.add(new CyTagItemParameter("あとで読む", (byte) 12, "c3c458a030e89a1946f26feb76eaaccfc12ffc96b08e0d9b008dcc44fa9ba881"));
                eventList.add(new CyTagItemParameter("お気に入り", (byte) 13, "e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab"));
            }

            result = eventList;

        } else if (holder.getSceneIndexValue().isMyBookshelfFavorite()) {
            // Fixed-size list; callers only read it.
            result = Arrays.asList(
            		new CyTagItemParameter("チェックした本", (byte) 0, "d24553ef6373c56fc4f90700b9d0e44e742a73d1a053493c0852badd06e66a01"),
            		new CyTagItemParameter("お気に入りの本", (byte) 3, "57b9f6bc2c714351f6c4cfba45d8edfde59c021c3b28d87f26b7bb91bd3b8e4c"),
            		new CyTagItemParameter("お気に入りの作者", (byte) 5, "f95493b1ddff0883db885b09f5b5c910a3451bb4b8537a645263e8bb5a98c2b4")
            );

        } else {
            final List<CyTagItemParameter> eventList = new ArrayList<>();

            eventList.add(new CyTagItemParameter("最近読んだ本", (byte) 0, "f5a14b18253c58d50fbf995b334c394ab19f80e1ec3a420ade3482a08b33a31d"));
            eventList.add(new CyTagItemParameter("訪問履歴", (byte) 3, "3ed30cc485a491094d40278ead2ab6b2842ec8d2c338827562542c40ac4ae639"));
            eventList.add(new CyTagItemParameter("ダウンロード済", (byte) 4, "9e143e2337e42bf0dfc06b5c901f98aaa22d6b96fd7276f481cd575c2fcade25"));

            result = Collections.unmodifiableList(eventList);
        }

        return result;
    }

    /**
     * タグに対応した本の一覧を取得する
     * @param targetTagId 取得対象のタグID
     * @param myBookshelfId 取得対象のマイ本棚ID
     */
    protected void requestSeriesIfNeeds(final String targetTagId, byte myBookshelfId, List<String> requestHashList, final CyMetadataHolder holder, final CyCancelCheck cancelCheck, final Runnable callback, final CyMetadataCalc metadataCalc) {
        if (cancelCheck.isCancel()) {
            return;
        }

        final ArrayList<CyContent> beforeContentList = holder.getBeforeContents(targetTagId);

        boolean hasContents = true;

        if (beforeContentList == null || requestHashList.contains(targetTagId)) {
            hasContents = false;
        }

        if (hasContents) {
            holder.setContentsList(beforeContentList, targetTagId);
            callback.run();
            return;
        }

        mProductRepository.fetchListWithTagId(targetTagId,
                holder.getLimitForProductCreate(-1),
                holder.getCustomProductType(myBookshelfId),
                null, null,
                new CyProductRepository.ProductListCallback() {
                    @Override
                    public void onFinished(List<CyProduct> products) {
                        if (cancelCheck.isCancel()) {
                            return;
                        }

                        ArrayList<CyContent> contentList = new ArrayList<>();
                        holder.setContentsList(contentList, targetTagId);

                        if (products == null) {
                            callback.run();
                            return;
                        }

                        // Previous contents are looked up by product id to decide which content
                        // objects can be kept.
                        HashMap<String, CyContent> beforeContentDictionary = metadataCalc.createBeforeContentDictionary(holder.getBeforeContents(targetTagId));

                        for (CyProduct product : products) {
                            String productId = product.getId();

                            if (productId == null) {
                                continue;
                            }

                            CyContent content = null;

                            if (beforeContentDictionary != null) {
                                content = beforeContentDictionary.get(productId);

                                if (content != null) {
                                    // 保存日時が違うならnullにして、新しくCyContentExを作らせる
                                    if (content.isEx() == false || content.getTag() == null) {
                                        content = null;
                                    }

                                    if (content != null) {
                                        Object contentLastSaveDate = content.getLastSaveDate();
                                        Object productLastSaveDate = product.getLastSaveDate();

                                        // Save dates match when they are equal or both null. For
                                        // example, a stored date that differs from the product's
                                        // date, or a null paired with a value, yields a new
                                        // CyContentEx.
                                        boolean sameSaveDate;
                                        if (contentLastSaveDate != null && productLastSaveDate != null) {
                                            sameSaveDate = contentLastSaveDate.equals(productLastSaveDate);
                                        } else {
                                            sameSaveDate = contentLastSaveDate == null && productLastSaveDate == null;
                                        }

                                        if (!sameSaveDate) {
                                            content = null;
                                        }
                                    }
                                }
                            }

                            if (content == null) {
                                // New contents carry a normal tag entity built from the product
                                // itself, with bookshelf id 0.
                                content = new CyContentEx(product, new CyTagEx(new CyNormalTagEntity(product), (byte) 0));
                            }

                            contentList.add(content);
                        }

                        callback.run();
                    }
                });
    }

    /**
     * Runs once, after all tags are counted. It first moves the selection to the first tag's
     * bookshelf if the current one is not in the list, then appends one header per tag to the
     * holder's own tag list.
     */
    private void requestForMyBookSetTag(CyMetadataHolder holder, CyCancelCheck cancelCheck, CyMetadataDelegate.CyLoadMetadataCallback callback, CyMetadataCalc metadataCalc, CyMetadataDelegate metadataDelegate) {
        List<CyTagItemParameter> tagItemParameters = createTagItemParameters(holder);
        List<CyTag> tagHeaders = holder.getTagList();

        boolean enabledInMyBook = false;
        for (CyTagItemParameter tagItemParameter : tagItemParameters) {
            if (tagItemParameter.getMyBookshelfId() == holder.getInMyBook()) {
                enabledInMyBook = true;
                break;
            }
        }

        if (!enabledInMyBook) {
            holder.setInMyBook(tagItemParameters.get(0).getMyBookshelfId());
        }

        CyTagEntity blankTag = metadataCalc.getBlankTag();

        boolean resetInMyBook = false;

        for (CyTagItemParameter tagItemParameter : tagItemParameters) {

            byte targetBookshelfId = tagItemParameter.getMyBookshelfId();
            String targetTagId = tagItemParameter.getHashedTagId();

            // Outside app type 1, tags with empty contents get no header; if the skipped tag is
            // the selected one, the selection is reset after the loop. App type 1 keeps headers
            // for empty tags too.
            if (holder.getContentsList(targetTagId).isEmpty()) {
                if (holder.getAppType() != 1) {
                    if (targetBookshelfId == holder.getInMyBook()) {
                        resetInMyBook = true;
                    }
                    continue;
                }
            }

            String tagName = tagItemParameter.getText();

            CyTagEx tag = new CyTagEx(blankTag, targetBookshelfId, targetTagId, tagName);
            tagHeaders.add(tag);

            if (targetBookshelfId == holder.getInMyBook()) {
                holder.setSelectedTag(tag);
            }
        }

        // Example: tags 0, 3, 4 with 3 selected and empty produce headers for 0 and 4, and the
        // selection moves to the first entry in the holder's tag list, which is bookshelf 0 if
        // that list started empty.
        if ((tagHeaders.size() > 0) && resetInMyBook) {
            // 選択中のマイ本棚が空なら先頭のタグに切り替える
            holder.setInMyBook(tagHeaders.get(0).getInMyBook());
        }

        // The headers were added to holder.getTagList() directly, so this call receives them.
        metadataDelegate.requestForMyBookshelf(holder.getInMyBook(), holder, holder.getTagList(), holder.getContentsList(), cancelCheck);

        metadataDelegate.loadFinish(holder, cancelCheck, callback);
    }

    /**
     * 取得した商品リストをCyContentのリストへ変換
     * @param products 取得した商品リスト
     * @param tag 対象のタグ
     * @param cancelCheck キャンセルチェック
     * @return 変換したコンテンツリスト
     */
    private ArrayList<CyContent> createContentsList(List<CyProduct> products, CyTag tag, CyMetadataHolder holder, CyCancelCheck cancelCheck, CyMetadataCalc metadataCalc) {
        ArrayList<CyContent> contentsList = new ArrayList<CyContent>();

        if (products == null) {
            return contentsList;
        }


        // しおり以外のタグ
        if (!tag.getIDNotNull().equals("89d2644194934de1cbf71cb8b3b4e3ba7f0663756072a745863970d08c4bb65f")) {

            HashMap<String, CyContent> beforeContentDictionary = metadataCalc.createBeforeContentDictionary(holder.getBeforeContents(tag.getIDNotNull()));

            synchronized (mSynchronizedFavoriteHistory) {
                if (cancelCheck.isCancel()) {
                    return contentsList;
                }


                for (CyProduct product : products) {
                    CyContent content = null;

                    if (beforeContentDictionary != null) {
                        // Outside the bookmark branch, a product with a null id is still kept, as
                        // a new content.
                        String productId = product.getId();

                        if (productId != null) {
                            content = beforeContentDictionary.get(productId);

                            // A reused content is refreshed from the product rather than replaced.
                            if (content != null) {
                                // コンテンツの差分チェック(更新日時が違っているなら更新する)
                                content.setUpdatedContentNeedsSync(product);
                            }
                        }
                    }

                    if (content == null) {
                        content = new CyContentEx(product, tag);
                    }

                    // 100 means no book type applies, so the content keeps whatever book type it
                    // already had.
                    byte bookType = calculateBookType(tag.getID(), product);

                    if (bookType != 100) {
                        content.setBookType(bookType);
                    }

                    contentsList.add(content);
                }
            }
        } else {
            HashMap<String, ArrayList<CyContent>> bookmarkDictionary = metadataCalc.createBeforeContentDictionaryForBookmark(holder.getBeforeContents(tag.getIDNotNull()));

            synchronized (mSynchronizedFavoriteHistory) {
                if (cancelCheck.isCancel()) {
                    return contentsList;
                }

                for (CyProduct product : products) {
                    CyContent content = null;

                    if (bookmarkDictionary != null) {
                        String productId = product.getId();

                        // With a bookmark lookup present, products without an id are dropped;
                        // without a lookup they are kept.
                        if (productId == null) {
                            continue;
                        }

                        ArrayList<CyContent> cyContents = bookmarkDictionary.get(productId);

                        if (cyContents != null) {
                            String pageNumber = product.getPageOrder();
                            String location = product.getLocationDetail();

                            for (CyContent cyContent : cyContents) {
                                String pageOrderSimple = cyContent.getPageOrderSimple();
                                boolean pageEqual = false;

                                // Page orders match when they are equal or both null; the first
                                // stored entry whose location detail also matches this way is
                                // reused.
                                if (pageNumber != null && pageOrderSimple != null) {
                                    if (pageNumber.equals(pageOrderSimple)) {
                                        pageEqual = true;
                                    }
                                } else if (pageNumber == null && pageOrderSimple == null) {
                                    pageEqual = true;
                                }

                                if (pageEqual) {
                                    boolean locationEqual = false;

                                    String targetLocation = cyContent.getLocationDetail();

                                    if (location != null && targetLocation != null) {
                                        if (location.equals(targetLocation)) {
                                            locationEqual = true;
                                        }
                                    } else if (location == null && targetLocation == null) {
                                        locationEqual = true;
                                    }

                                    if (locationEqual) {
                                        // コンテンツの差分チェック(更新日時が違っているなら更新する)
                                        content = cyContent;
                                        content.setUpdatedContentNeedsSync(product);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (content == null) {
                        content = new CyContentEx(product, tag);
                    }

                    byte bookType = calculateBookType(tag.getID(), product);

                    if (bookType != 100) {
                        content.setBookType(bookType);
                    }

                    contentsList.add(content);
                }
            }
        }

        return contentsList;
    }

    /**
     * For the visiting tag, product type "3" gives 4, and otherwise a sub product gives 2 and a
     * main product 0. For the downloaded tag, a sub product gives 2 and a main product 0. Any
     * other tag gives 100, which createContentsList treats as leave unchanged.
     */
    private byte calculateBookType(String tagId, CyProduct product) {
        byte result;

        if (mMetadataDelegate.getTagIdSpecification().isTagIdOfVisiting(tagId)) {
            if ("3".equals(product.getType())) {
                result = 4;
            } else {
                if (product.isSub() == false) {
                    result = 0;
                    // サブ本
                } else {
                    result = 2;
                }
            }
        } else if (mMetadataDelegate.getTagIdSpecification().isTagIdOfDownloaded(tagId)) {
            if (product.isSub()) {
                result = 2;
            } else {
                result = 0;
            }
        } else {
            result = 100;
        }

        return result;
    }
}
