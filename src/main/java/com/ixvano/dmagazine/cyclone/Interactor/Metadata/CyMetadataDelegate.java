/*
 * Builds the content lists that screens show, from three sources: product lists fetched from the
 * repository by tag, an article index returned by the viewer, and content lists already held by a
 * metadata holder for bookshelf scenes. Several entry points first give the custom loader from the
 * app parts a chance to do the work, and run the default path only when it declines. Asynchronous
 * results reach the UI through callbacks, which run under the shared CY_SYNCHRO_GL lock only after
 * a cancel check. A creator tag dictionary lives for one main request and is replaced by
 * resetWhenMainRequest.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.Interactor.CyInteractorPartsForApp;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.HomeFavorite.CyContentArticleSpine;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.Implements.CyContentSortDic;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateFormatter;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.common.util.CyObjects;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.cyclone.core.CyProductRepository;
import com.ixvano.dmagazine.cyclone.core.product.CyArticleSpineProduct;
import com.ixvano.dmagazine.cyclone.core.product.CyProduct;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;
import com.ixvano.dmagazine.cyclone.core.specification.CyContentTypeSpecification;
import com.ixvano.dmagazine.cyclone.core.tag.implement.CyImmutableTagEntity;
import com.ixvano.dmagazine.cyclone.data.CyGenreInfo;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter;
import com.ixvano.dmagazine.cyclone.data.translator.implement.CyProductFilterOfVisible;
import com.ixvano.dmagazine.viewer.ViewerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.content.metadata.MetadataManager;

public class CyMetadataDelegate
{
	/**
	 * Receives a holder once its metadata or timeline has been filled, or left unchanged when
	 * there was nothing to add.
	 */
	public interface CyLoadMetadataCallback
	{
		void onFinished(CyMetadataHolder holder);
	}
	/**
	 * Receives the holder returned by requestContents once its contents have been set, unless the
	 * holder was cancelled first.
	 */
	public interface CyLoadContentsCallback
	{
		void onFinished(CyContentsHolder holder);
	}

	private final CyProductRepository mProductRepository;
	/**
	 * Compared against CY_APPTYPE_MAGAZINE when mapping product types to book types in
	 * createContentsListDefault.
	 */
	private byte mAppType;
	
	private CyInteractorPartsForApp mInteractorPartsForApp;
	private CyCustomMetadataLoader mCustomLoader;
	private CyCustomTagIdSpecification mCustomTagIdSpecification;
	private CyMetadataCalc _metaCalc;
	
	/**
	 * Fallback dictionary for getKeepCreatorTagDictionary, used when the custom loader has none.
	 * resetWhenMainRequest replaces it with a new map rather than clearing it, so any map handed
	 * out earlier keeps its entries.
	 */
	private HashMap<String, CyTagEx> _keepCreatorTagDictionary;

	public CyMetadataDelegate(CyMetadataCalc calc, CyInteractorPartsForApp parts)
	{
		mProductRepository = parts.getProductRepository();
		mAppType = parts.getAppType();
		_metaCalc = calc;
		
		mInteractorPartsForApp = parts;
		mCustomLoader = parts.createCustomScreenLoader();
		mCustomTagIdSpecification = parts.getTagIdSpecification();
		_keepCreatorTagDictionary = new HashMap<>();
	}
	/**
	 * Call at the start of each main request, so the creator tags of the previous request are
	 * dropped and the custom loader can reset its own state for the holder.
	 */
	public void resetWhenMainRequest(final CyMetadataHolder holder)
	{
		_keepCreatorTagDictionary = new HashMap<>();
		mCustomLoader.resetWhenMainRequest(holder);
	}
	/**
	 * Returns a holder at once; its contents are filled later by the repository callback. When the
	 * custom loader supplies a holder, that holder is returned and the default fetch is skipped.
	 * The caller keeps the returned holder so it can cancel it before the callback fires.
	 */
	public CyContentsHolder requestContents(final CyTag tag, final int segmentIndex, final CySceneIndexValue sceneIndexValue, List<CyContent> beforeContents, final CyLoadContentsCallback callback)
	{
		CyContentsHolder ret = mCustomLoader.requestDrumContentsIfNeeds(tag, segmentIndex, sceneIndexValue, beforeContents, callback);

		if(ret != null)
		{
			return ret;
		}

		final CyContentsHolder contentsHolder = new CyContentsHolder();
		ret = contentsHolder;

		List<CyProductFilter> filterList = new ArrayList<>();

		// The visibility filter applies only to magazine scenes outside my bookshelf that are also
		// home or search; every other scene fetches unfiltered.
		if(sceneIndexValue.isMagazineWithoutMyBookshelf() && (sceneIndexValue.isHome() || sceneIndexValue.isSearch())) {
			filterList.add(new CyProductFilterOfVisible());
		}

		// Sort 0 is the default order, and the segment index becomes the repository's segment
		// number. Contents are built before the cancel check, so a cancelled holder still gets its
		// contents but the callback is not called.
		getList(tag.getIDNotNull(), segmentIndex, (byte)0, filterList, products -> {
			contentsHolder.setContents(createContentsListDefault(products, tag, sceneIndexValue, beforeContents));

			synchronized(CyUIConfig.CY_SYNCHRO_GL) {
				if(contentsHolder.isCancel()) {
					return;
				}
				callback.onFinished(contentsHolder);
			}
		});

		return ret;
	}
	/**
	 * Returns without ever calling the callback when the holder has no recommend parts or no
	 * caller content, so a caller must not wait on the callback in those cases.
	 */
	public void requestTimeline(final CyMetadataHolder holder, final CyLoadMetadataCallback callback)
	{
		final CyMetadataHolderPartsForRecommend pfr = holder.getPartsForRecommend();
		if (pfr == null) return;

		final CyContent callerContent = pfr.getCallerContent();
		if (callerContent == null) return;

		final String articleProductID = callerContent.getProductIDNotNullFromID();
		final String indexNo = callerContent.getSegmentNo();
		
		// The viewer answers asynchronously with a dictionary, which may be null; setTimeLineMap
		// turns it into the timeline.
		ViewerManager.articleInfo(articleProductID, indexNo, new ViewerManager.IndexCallback() {
			public void onFinished(Map<String, Object> dic) {
				setTimeLineMap(holder, dic, callback);
			}
        });
	}
	/**
	 * Turns the viewer's article index into one tag and one list of spine contents for each index
	 * entry. A cancelled holder gets no callback at all. A null dictionary, or one without
	 * product_id or articles, calls back with the holder unchanged. The page direction is stored
	 * before that check, so it is kept even when no contents are built.
	 */
	@SuppressWarnings("unchecked")
	private void setTimeLineMap(final CyMetadataHolder holder, final Map<String, Object> dic, final CyLoadMetadataCallback callback)
	{
		if (holder.isHolderCancel()) return;
		if(dic == null) {
			callback.onFinished(holder);
			return;
		}
		final CyMetadataHolderPartsForRecommend pfr = holder.getPartsForRecommend();
		final CyContent callerContent = pfr.getCallerContent();

        String articleProductID = CyCollections.getStringFrom(dic, "product_id", null);
        final List<Map<String, Object>> articles = CyObjects.castToList(dic.get("articles"), null);
        pfr.setPageDirection(CyCollections.getStringFrom(dic, "direction", null));
		
		if (articleProductID == null || articles == null) {
			callback.onFinished(holder);
			return;
		}

		final String indexIDFromCall = callerContent.getIndexID();
		boolean findCallerIDFlag = (indexIDFromCall != null);	// 親のコンテントがインデックスコンテントだった場合のみ検索する
		for (final Map<String, Object> iItem : articles) {
			final String indexIDFromServer = CyCollections.getStringFrom(iItem, "index_id", null);
			if (indexIDFromServer == null) continue;
			final List<String> articleIDList = CyObjects.castToList(iItem.get("index_spines"));
			if (articleIDList == null) continue;
			// Joins the product ID and the index ID with a hyphen, for example "P1" and "7" give
			// "P1-7". This value is used both as the selected ID and as the index ID of every
			// spine item in this entry.
			final String productIndexID = articleProductID + "-" + indexIDFromServer;

            // 親のインデックスIDからの情報があればそのインクルードされているインデックスを選択インデックスにする
    		if (findCallerIDFlag) {
    			if (indexIDFromCall.equals(indexIDFromServer)) {
        			// Only the first entry whose index ID matches is selected, because the flag is
        			// cleared here.
        			holder.setSelectedID(productIndexID);
        			findCallerIDFlag = false;
    			}
    		}

            // アーティクル用のタグを作成して記事コンテントを生成する
            
            // インデックス番号の範囲があれば、その範囲だけ生成する
            final List<String> indexRange = CyObjects.castToList(iItem.get("index_range"));
            // Any failure to read the range leaves end at -1 and start at 0, so count becomes 0
            // and the entry is skipped. A missing range, a short list or a non-numeric value all
            // take this path. An entry whose end is below its start is skipped in the same way.
            int start = 0;
            int end = -1;
            try {
            	start = Integer.parseInt(indexRange.get(0));
            	end = Integer.parseInt(indexRange.get(1));
            }
            catch (final Exception e) {
            	start = 0;
            }
            // The range is inclusive: ["3","5"] gives 5 - 3 + 1 = 3. The count is then clipped to
            // the number of spine IDs, so a list of only 2 IDs yields 2 contents.
            int count = end - start + 1;
            if (count > articleIDList.size()) {
            	count = articleIDList.size();
            }
            if (count <= 0) continue;
           
            // 記事リスト用のタグIDとインデックス名からタグを作成する
            final CyTag tag = new CyTag(new CyImmutableTagEntity("b4e71510fc134073ed73112d1faf3d872f261d3191d7c6ff873c84c4715e50dd",
                    CyCollections.getStringFrom(iItem, "index_name", "")));

			final ArrayList<CyContent> contentList = new ArrayList<>();
            int indexCount = start;
            // Takes spine IDs from the start of the list while numbering them from the range
            // start. With start 3 and count 3, list positions 0, 1 and 2 become index numbers 3, 4
            // and 5, and each item also records the start.
            for (int ii = 0; ii < count; ii++) {
            	// スパインIDからそのスパインを表すアイテムを作成し、さらにコンテントに変換する
            	final String articleSpineID = articleIDList.get(ii);
                final CyArticleSpineProduct item = new CyArticleSpineProduct(productIndexID, articleProductID, indexCount, start, articleSpineID);
                final CyContent content = new CyContentArticleSpine(item, callerContent, tag);
                ++indexCount;
                contentList.add(content);

                // 各インデックスの最初の記事のコンテントに右上表示タイプを設定する
                if (ii == 0) {
                 content.setRightUpType(CyUIConfig.CY_RIGHTUPTYPE_BOOKMARK);
                }
            }
            
            // タグとコンテントリストからタイムラインを作成する
            if (contentList.size() > 0) {
                // Runs once for each index entry that produced contents, in the order of the
                // articles list.
                holder.setTag(tag);
                holder.setContents(contentList);
            }
		}
		callback.onFinished(holder);
	}
	/**
	 * Wraps each product in a content, reusing a content from beforeContents whose ID matches the
	 * product ID. A reused content keeps its existing book type; only new contents get one. A null
	 * product list gives an empty list.
	 */
	public ArrayList<CyContent> createContentsListDefault(final List<CyProduct> productList, final CyTag tag, final CySceneIndexValue sceneIndexValue, final List<CyContent> beforeContents)
	{
		final ArrayList<CyContent> contentList = new ArrayList<>();
		if (productList == null) return contentList;

		// Book type 100 means the type is decided per product below. It is chosen for magazine
		// recommend scenes outside my bookshelf, and whenever there is no tag; otherwise one type
		// from the tag applies to every new content.
		final byte bookType = ((sceneIndexValue.isRecommend() && sceneIndexValue.isMagazineWithoutMyBookshelf()) || tag == null)
								? (byte)100
								: CyContentTypeSpecification.getBookTypeFromTag(tag, sceneIndexValue);
		HashMap<String, CyContent> beforeDic = _metaCalc.createBeforeContentDictionary(beforeContents);
		
		for (final CyProduct product : productList) {
			CyContent content = null;
			
			if (beforeDic != null) {
				final String id = product.getId();
				if (id != null) {
					content = beforeDic.get(id);
				}
			}
			if (content == null) {
                content = new CyContentDefault(product, tag);
                
				// Per-product mapping, for example type "1" gives 3 in the magazine app and 1
				// otherwise, "2" gives 2 or 0, and "3" gives 4 in either app. A null or any other
				// type stays 100.
				if (bookType == 100) {
					final String type = product.getType();
					if (type == null) {
						content.setBookType((byte)100);
					}
					else if (type.equals("1")) {
						if (mAppType == CyUIConfig.CY_APPTYPE_MAGAZINE) {
							content.setBookType((byte)3);
						}
						else {
							content.setBookType((byte)1);
						}
					}
					else if (type.equals("2")) {
						if (mAppType == CyUIConfig.CY_APPTYPE_MAGAZINE) {
							content.setBookType((byte)2);
						}
						else {
							content.setBookType((byte)0);
						}
					}
					else if (type.equals("3")) {
						content.setBookType((byte)4);
					}
					else {
						content.setBookType((byte)100);
					}
				}
				else {
					content.setBookType(bookType);
				}
			}
			contentList.add(content);
		}
		return contentList;
	}
	/**
	 * Returns null for an empty query, for a null or empty genre list, or when no genre qualifies.
	 * Otherwise the list starts with an entry that has an empty ID, followed by each genre that
	 * has a non-empty ID and a contentsCount above zero.
	 */
	public ArrayList<CyGenreInfo> createGenreList(final String searchQuery)
	{
		if (CyString.isNullOrEmpty(searchQuery) == true) {
			return null;
		}
		final List<Map<String, Object>> genreList = MetadataManager.getInstance().getGenreList(searchQuery);
		if (genreList == null) return null;

		final int count = genreList.size();
		if (count <= 0) return null;

		final ArrayList<CyGenreInfo> ret = new ArrayList<>();
		ret.add(new CyGenreInfo("", "すべて"));

		for(int ii = 0; ii < count; ii++) {
			final Map<String, Object> genre = genreList.get(ii);
			
			final String id = CyCollections.getStringFrom(genre, "id", null);
			String name = CyCollections.getStringFrom(genre, "name", "");
			if (CyString.isNullOrEmpty(id)) continue;
			if (CyCollections.getIntFrom(genre, "contentsCount", 0) <= 0) continue;
			
			if (name == null) {
                name = "";
            }
			ret.add(new CyGenreInfo(id, name));
		}
		// The leading entry alone does not count, so a size of 1 means no genre passed the
		// filters.
		if (ret.size() > 1) return ret;
		
		return null;
	}
	/**
	 * Adds at most one sorted list to destContentList. The default my-book scene is handed to the
	 * custom loader before the cancel check. A blank scene adds an empty list so the destination
	 * still gets an entry. Every magazine-app scene uses the magazine routine whatever its scene.
	 * Scenes other than favorite and history add nothing.
	 */
	public void requestForMyBookshelf(final byte mybookshelfSort,
	                                  final CyMetadataHolder holder,
	                                  final List<CyTag> destTagList,
	                                  final ArrayList<ArrayList<CyContent>> destContentList,
	                                  final CyCancelCheck checkCancel)
	{
		int sceneIndex = holder.getSceneIndex();
		
		if(sceneIndex == CyUIConfig.CY_SCENE_MYBOOK_DEFAULT) {
			mCustomLoader.requestForMyBookshelf(mybookshelfSort, holder, destTagList, destContentList, checkCancel);
			return;
		}
		if (checkCancel.isCancel() == true) return;

		if (holder.getContentLoadType() == CyUIConfig.CY_CONTENTLOADTYPE_NONE) return;
		if(holder.isBlankScene() == true) {
			destContentList.add(new ArrayList<>());
			return;
		}
		if (holder.getAppType() == CyUIConfig.CY_APPTYPE_MAGAZINE) {
			setMyBookSort2024DMagazine(mybookshelfSort, holder, destContentList, checkCancel);
			return;
		}
		if (sceneIndex == CyUIConfig.CY_SCENE_MYBOOK_FAVORITE) {
			setMyBookSortFavorite(mybookshelfSort, holder, destContentList, checkCancel);
			return;
		}
		if (sceneIndex != CyUIConfig.CY_SCENE_MYBOOK_HISTORY) {
			return;
		}
		setMyBookSortHistory(mybookshelfSort, holder, destContentList, checkCancel);
	}
	/**
	 * Sort 13 uses the last save date and then the sale date, and breaks ties by tag ID. The other
	 * sorts break ties by content ID. They choose the date by sort: 14 uses the cached datetime,
	 * 11 and 12 the last save date, and 10 or any other value the latest view date.
	 */
	private void setMyBookSort2024DMagazine(final byte sort,
	                                final CyMetadataHolder holder,
	                                final ArrayList<ArrayList<CyContent>> destContentLists, final CyCancelCheck checkCancel) {
		final ArrayList<CyContentSortDic> sortDicList = new ArrayList<>();
		final CyInflexibleDateFormatter mDateFormatter = _metaCalc.createDateFormatter();

		if (sort == 13) {
			final ArrayList<CyContent> contentList = holder.getContentsList("e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab");
			final int count = contentList.size();

			for (int ii = 0; ii < count; ii++) {
				final CyContent content = contentList.get(ii);
				
				content.setBookType((byte)3);
				content.setDate(_metaCalc.objectToDate(content.getLastSaveDate(), mDateFormatter));

				// 発売日がなく情報取得済の場合、発売日を取得してソート条件とする
				CyInflexibleDateWithoutTimezone saledate = content.getSaleStartDate();
				// A missing sale date is read from the product info only when that info has been
				// loaded. A date found there is stored on the content, so later sorts skip this
				// lookup.
				if (saledate == null && content.isLoadedInfo() == true) {
					final CyProductInfo productInfo = content.getProductInfo();
					if (productInfo != null) {
						saledate = _metaCalc.objectToDate(productInfo.getSaleStartTime(), mDateFormatter);
						if (saledate != null) {
							content.setSaleStartDate(saledate);
						}
					}
				}

				final CyContentSortDic sortDic = new CyContentSortDic(content, content.getDate(), saledate, null, content.getTag().getIDNotNull());
				sortDicList.add(sortDic);
			}
			// Compares the primary dates first, then the sale dates, then the IDs. Each date
			// comparison is made from c1 against c0's date, and the ID comparison from c0 against
			// c1's ID.
			Collections.sort(sortDicList, new Comparator<CyContentSortDic>() {
				public int compare(CyContentSortDic c0, CyContentSortDic c1) {
					int ret = c1.isLateDate1(c0.getDate1());
					if(ret != 0) {
						return ret;
					}
					ret = c1.isLateDate2(c0.getDate2());
					if(ret != 0) {
						return ret;
					}
					return c0.isIDAcending(c1.getID());
				}});
		}
		else {
			ArrayList<CyContent> contentList = null;
			int bookType = 2;
			if (sort == 10) {
				contentList = holder.getContentsList("49a95858d5f0165563b82f4b3fabdd771bfaad640d7fe4d21dd3c1a667fc5562");
			}
			else if (sort == 11) {
				contentList = holder.getContentsList("89d2644194934de1cbf71cb8b3b4e3ba7f0663756072a745863970d08c4bb65f");
				bookType = 4;
			}
			else if (sort == 12) {
				contentList = holder.getContentsList("c3c458a030e89a1946f26feb76eaaccfc12ffc96b08e0d9b008dcc44fa9ba881");
				bookType = 2;
			}
			else {
				contentList = holder.getContentsList("9e143e2337e42bf0dfc06b5c901f98aaa22d6b96fd7276f481cd575c2fcade25");
				bookType = 100;
			}

			final int count = contentList.size();
			for (int ii = 0; ii < count; ii++) {
				final CyContent content = contentList.get(ii);
				// Sort 14 takes the last holder list, whose book type is 100, but this branch sets
				// only the date and leaves the content's book type as it was.
				if (sort == 14) {
					content.setDate(_metaCalc.objectToDate(content.getCachedDatetime(), mDateFormatter));
				}
				else if (sort == 12 || sort == 11) {
					content.setBookType((byte)bookType);
					content.setDate(_metaCalc.objectToDate(content.getLastSaveDate(), mDateFormatter));
				}
				else {
					content.setDate(_metaCalc.objectToDate(content.getLatestPvDate(), mDateFormatter));
					content.setBookType((byte)bookType);
				}
				final CyContentSortDic sortDic = new CyContentSortDic(content, content.getDate(), null, null, content.getIdNotNull());
				sortDicList.add(sortDic);
			}
			Collections.sort(sortDicList, new Comparator<CyContentSortDic>() {
				public int compare(CyContentSortDic c0, CyContentSortDic c1) {
					int ret = c1.isLateDate1(c0.getDate1());
					if(ret != 0) {
						return ret;
					}
					return c0.isIDAcending(c1.getID());
				}});
		}

		// Drops the sort keys and keeps the contents in sorted order as one list.
		final ArrayList<CyContent> allContentList = new ArrayList<>();
		final int size = sortDicList.size();
		for(int ii = 0; ii < size; ii++) {
			final CyContentSortDic sortDic = sortDicList.get(ii);
			allContentList.add(sortDic.getContent());
		}
		destContentLists.add(allContentList);
	}
	/**
	 * Sort 3 works like magazine sort 13 with book type 1, ordering by last save date, then sale
	 * date, then tag ID. Any other sort orders by last save date and content ID, with book type 0
	 * for sort 0 and 5 otherwise.
	 */
	private void setMyBookSortFavorite(final byte sort,
	                                final CyMetadataHolder holder,
	                                final ArrayList<ArrayList<CyContent>> destContentLists,
	                                final CyCancelCheck checkCancel) {
		final ArrayList<CyContentSortDic> sortDicList = new ArrayList<>();
		final CyInflexibleDateFormatter mDateFormatter = _metaCalc.createDateFormatter();

		if (sort == 3) {
			final ArrayList<CyContent> contentList = holder.getContentsList("57b9f6bc2c714351f6c4cfba45d8edfde59c021c3b28d87f26b7bb91bd3b8e4c");
			final int count = contentList.size();
			
			for (int ii = 0; ii < count; ii++) {
				final CyContent content = contentList.get(ii);
				
				content.setBookType((byte)1);
				content.setDate(_metaCalc.objectToDate(content.getLastSaveDate(), mDateFormatter));

				// 発売日がなく情報取得済の場合、発売日を取得してソート条件とする
				CyInflexibleDateWithoutTimezone saledate = content.getSaleStartDate();
				if (saledate == null && content.isLoadedInfo() == true) {
					final CyProductInfo productInfo = content.getProductInfo();
					if (productInfo != null) {
						saledate = _metaCalc.objectToDate(productInfo.getSaleStartTime(), mDateFormatter);
						if (saledate != null) {
							content.setSaleStartDate(saledate);
						}
					}
				}

				final CyContentSortDic sortDic = new CyContentSortDic(content, content.getDate(), saledate, null, content.getTag().getIDNotNull());
				sortDicList.add(sortDic);
			}
			Collections.sort(sortDicList, new Comparator<CyContentSortDic>() {
				public int compare(CyContentSortDic c0, CyContentSortDic c1) {
					int ret = c1.isLateDate1(c0.getDate1());
					if(ret != 0) {
						return ret;
					}
					ret = c1.isLateDate2(c0.getDate2());
					if(ret != 0) {
						return ret;
					}
					return c0.isIDAcending(c1.getID());
				}});
		}
		else {
			int bookType = 5;
			ArrayList<CyContent> contentList = null;
			
			if (sort == 0) {
				contentList = holder.getContentsList("d24553ef6373c56fc4f90700b9d0e44e742a73d1a053493c0852badd06e66a01");
				bookType = 0;
			}
			else {
				contentList = holder.getContentsList("f95493b1ddff0883db885b09f5b5c910a3451bb4b8537a645263e8bb5a98c2b4");
			}
			
			final int count = contentList.size();
			for (int ii = 0; ii < count; ii++) {
				final CyContent content = contentList.get(ii);
				content.setBookType((byte)bookType);
				content.setDate(_metaCalc.objectToDate(content.getLastSaveDate(), mDateFormatter));
				final CyContentSortDic sortDic = new CyContentSortDic(content, content.getDate(), null, null, content.getIdNotNull());
				sortDicList.add(sortDic);
			}
			Collections.sort(sortDicList, new Comparator<CyContentSortDic>() {
				public int compare(CyContentSortDic c0, CyContentSortDic c1) {
					int ret = c1.isLateDate1(c0.getDate1());
					if(ret != 0) {
						return ret;
					}
					return c0.isIDAcending(c1.getID());
				}});
		}
		final ArrayList<CyContent> allContentList = new ArrayList<>();
		final int size = sortDicList.size();
		for(int ii = 0; ii < size; ii++) {
			final CyContentSortDic sortDic = sortDicList.get(ii);
			allContentList.add(sortDic.getContent());
		}
		destContentLists.add(allContentList);
	}
	/**
	 * Sort 3 dates by last save and sort 4 by cached datetime; neither changes the book type. Any
	 * other sort dates by latest view and sets book type 0. Ties are broken by content ID in each
	 * case.
	 */
	public void setMyBookSortHistory(final byte sort,
	                                final CyMetadataHolder holder,
	                                final ArrayList<ArrayList<CyContent>> destContentLists,
	                                final CyCancelCheck checkCancel) {
		final ArrayList<CyContentSortDic> sortDicList = new ArrayList<>();
		final CyInflexibleDateFormatter mDateFormatter = _metaCalc.createDateFormatter();
		
		ArrayList<CyContent> contentList = null;
		int bookType = 100;
		if (sort == 3) {
			contentList = holder.getContentsList("3ed30cc485a491094d40278ead2ab6b2842ec8d2c338827562542c40ac4ae639");
		}
		else if (sort == 4) {
			contentList = holder.getContentsList("9e143e2337e42bf0dfc06b5c901f98aaa22d6b96fd7276f481cd575c2fcade25");
		}
		else {
			contentList = holder.getContentsList("f5a14b18253c58d50fbf995b334c394ab19f80e1ec3a420ade3482a08b33a31d");
			bookType = 0;
		}
		
		final int count = contentList.size();
		for (int ii = 0; ii < count; ii++) {
			final CyContent content = contentList.get(ii);
			if (sort == 4) {
				content.setDate(_metaCalc.objectToDate(content.getCachedDatetime(), mDateFormatter));
			}
			else if (sort == 3) {
				content.setDate(_metaCalc.objectToDate(content.getLastSaveDate(), mDateFormatter));
			}
			else {
				content.setDate(_metaCalc.objectToDate(content.getLatestPvDate(), mDateFormatter));
				content.setBookType((byte)bookType);
			}
			final CyContentSortDic sortDic = new CyContentSortDic(content, content.getDate(), null, null, content.getIdNotNull());
			sortDicList.add(sortDic);
		}
		Collections.sort(sortDicList, new Comparator<CyContentSortDic>() {
			public int compare(CyContentSortDic c0, CyContentSortDic c1) {
				int ret = c1.isLateDate1(c0.getDate1());
				if(ret != 0) {
					return ret;
				}
				return c0.isIDAcending(c1.getID());
			}});
		final ArrayList<CyContent> allContentList = new ArrayList<>();
		final int size = sortDicList.size();
		for(int ii = 0; ii < size; ii++) {
			final CyContentSortDic sortDic = sortDicList.get(ii);
			allContentList.add(sortDic.getContent());
		}
		destContentLists.add(allContentList);
		return;
	}
	/**
	 * Passes null as the fourth repository argument, and the filters as given; the callback
	 * receives the fetched products.
	 */
	public void getList(final String tagId, final int segmentNo, final byte sort,
	                    final List<CyProductFilter> filterList, final CyProductRepository.ProductListCallback callback)
	{
		mProductRepository.fetchListWithTagId(tagId, segmentNo, sort, null, filterList, callback);
	}

	/**
	 * Checks for cancel, finishes the holder, notifies the app parts and calls back, all under the
	 * shared lock. The app parts therefore see the finished holder before the callback does, and a
	 * cancelled load does none of the three.
	 */
	public void loadFinish(final CyMetadataHolder hiddenMetaHolder, final CyCancelCheck check, final CyLoadMetadataCallback callback)
	{
		synchronized(CyUIConfig.CY_SYNCHRO_GL) {
			if (check.isCancel() == true) return;
			hiddenMetaHolder.finish();
			mInteractorPartsForApp.loadMetadataFinish(hiddenMetaHolder);
			callback.onFinished(hiddenMetaHolder);
		}
	}
	public String[] getExHashList()
	{
		return mCustomTagIdSpecification.getExHashList();
	}
	/**
	 * The calls from here on forward to the custom loader, or return the tag ID specification
	 * obtained once in the constructor.
	 */
	public CyContent createBlankContent(final int blankType, final CyTag caller)
	{
		return mCustomLoader.createBlankContent(blankType, caller);
	}
	public Object getSyncKeepCreatorStatus()
	{
		return mCustomLoader.getSyncKeepCreatorStatus();
	}
	/**
	 * The custom loader's dictionary for the scene takes priority; this class's own per-request
	 * map is returned only when the loader returns null.
	 */
	public HashMap<String, CyTagEx> getKeepCreatorTagDictionary(final int sceneIndex)
	{
		final HashMap<String, CyTagEx> ret = mCustomLoader.getKeepCreatorTagDictionary(sceneIndex);
		if(ret != null) {
			return ret;
		}
		return _keepCreatorTagDictionary;
	}
	public boolean canCreateScene(final CyMetadataHolder holder)
	{
		return mCustomLoader.canCreateScene(holder);
	}
	public void setContentsFromID(final CyMetadataHolder holder, final CyTag holderTag)
	{
		mCustomLoader.setContentsFromID(holder, holderTag);
	}
	public void customRequestIfNeeds(final CyMetadataHolder holder)
	{
		mCustomLoader.customRequestIfNeeds(holder);
	}
	public CyCustomTagIdSpecification getTagIdSpecification()
	{
		return mCustomTagIdSpecification;
	}
	public void onFinal()
	{
		mCustomLoader.onFinal();
	}
}
