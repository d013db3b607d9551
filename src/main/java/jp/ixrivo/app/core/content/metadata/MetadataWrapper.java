/*
 * Gives one static entry point for reading and maintaining content metadata, passing each call to
 * MetadataManager, QualifiedInfoHolder, QualifiedInfoSharedPreferences or MetadataNotification.
 * Lookups take a ServiceSelect. MAIN or SUB reach one holder directly, while several lookups query
 * the MAIN holder and then the SUB holder for ALL and join the results. Maintenance methods tie
 * metadata to accounts: BehaviorManager supplies an account's plans, and the per-plan holders and
 * stored preferences are loaded or cleared from that set. deleteExpiredCache calls loadMetadata
 * before it checks the SUB list and runs the cleanup managers.
 */
package jp.ixrivo.app.core.content.metadata;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.bookmark.BookmarkManager;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.history.ReadingHistoryManager;
import jp.ixrivo.app.common.interest.InterestManager;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.visiting.VisitingManager;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.applock.AppLockManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * Has no fields; every method is static, and the two nested types are enums.
 */
public class MetadataWrapper {

	//--------------------------------------------------------------------------------------------
	// delegate to MetadataManager

	/**
	 * コンテンツが配信期間内か判断する
	 *
	 * @param product         product
	 * @return true : 配信期間中／false : 配信期間外（配信停止中）
	 */
	public static boolean isInDeliveryContent(Product product) {
		// Delegates to the MetadataManager singleton, which applies the delivery-window rule.
		return MetadataManager.getInstance().isInDeliveryContent(product);
	}

	/**
	 * 配信開始日／配信終了日から配信期間内か判断する
	 *
	 * @param openingDate 配信開始日
	 * @param endDate     配信終了日
	 * @return true : 配信期間中／false : 配信期間外（配信停止中）
	 */
	public static boolean isInDeliveryContent(Date openingDate, Date endDate) {
		return MetadataManager.getInstance().isInDeliveryContent(openingDate, endDate);
	}


	//--------------------------------------------------------------------------------------------
	// delegate to QualifiedInfoHolder

	/**
	 * JsonContentQualifiedInfoを取得
	 *
	 * @param product       product
	 * @param serviceSelect サービス選択
	 * @return メタデータ
	 */
	public static JsonContentQualifiedInfo getQualifiedContent(Product product, ServiceSelect serviceSelect) {
		if (serviceSelect == ServiceSelect.ALL) {
			// まずMAINから取得し、無ければSUBから取得する
			JsonContentQualifiedInfo contentQualifiedInfo = QualifiedInfoHolder
					.forPlan(ServiceSelect.MAIN)
					.getContent(product, ServiceSelect.MAIN);
			// With ALL, a product found in both services yields the MAIN entry; SUB is asked only
			// when MAIN returns null.
			if (contentQualifiedInfo == null) {
				contentQualifiedInfo = QualifiedInfoHolder
						.forPlan(ServiceSelect.SUB)
						.getContent(product, ServiceSelect.SUB);
			}
			return contentQualifiedInfo;
		} else {
			return QualifiedInfoHolder
					.forPlan(serviceSelect)
					.getContent(product, serviceSelect);
		}
	}

	/**
	 * メタデータのコンテンツリストを取得
	 */
	public static List<JsonContentQualifiedInfo> getQualifiedList(ServiceSelect serviceSelect) {
		if (serviceSelect == ServiceSelect.ALL) {
			// ALL returns a new ArrayList with MAIN entries first, then SUB, and keeps any entries
			// present in both. MAIN or SUB pass the holder's own result through unchanged.
			List<JsonContentQualifiedInfo> list = new ArrayList<>();
			list.addAll(QualifiedInfoHolder.forPlan(ServiceSelect.MAIN).getContentList());
			list.addAll(QualifiedInfoHolder.forPlan(ServiceSelect.SUB).getContentList());
			return list;
		} else {
			return QualifiedInfoHolder.forPlan(serviceSelect).getContentList();
		}
	}

	/**
	 * get both tag and metadata JsonQualifiedInfo list
	 *
	 * @param serviceSelect サービス選択
	 * @return タグメタデータ
	 */
	public static List<JsonQualifiedInfo> getTagsMetadata(ServiceSelect serviceSelect) {
		if (serviceSelect == ServiceSelect.ALL) {
			// Built the same way as getQualifiedList: a new list with MAIN tags and metadata
			// first, then SUB, duplicates kept.
			List<JsonQualifiedInfo> list = new ArrayList<>();
			list.addAll(QualifiedInfoHolder.forPlan(ServiceSelect.MAIN).getTagsMetadata());
			list.addAll(QualifiedInfoHolder.forPlan(ServiceSelect.SUB).getTagsMetadata());
			return list;
		} else {
			return QualifiedInfoHolder.forPlan(serviceSelect).getTagsMetadata();
		}
	}

	/**
	 * tagId = JsonQualifiedInfo の Map
	 *
	 * @param planType プラン形態
	 * @return タグ マップ
	 */
	public static Map<String, JsonQualifiedInfo> getTagMapTagId(ServiceSelect planType) {
		if (planType == ServiceSelect.ALL) {
			// Both maps are merged with putAll, SUB after MAIN, so for a tagId in both the SUB
			// entry replaces the MAIN one. This is the opposite of getQualifiedContent, where MAIN
			// wins.
			Map<String, JsonQualifiedInfo> map = new HashMap<>();
			map.putAll(QualifiedInfoHolder.forPlan(ServiceSelect.MAIN).getTagMap("tagId"));
			map.putAll(QualifiedInfoHolder.forPlan(ServiceSelect.SUB).getTagMap("tagId"));
			return map;
		} else {
			return QualifiedInfoHolder.forPlan(planType).getTagMap("tagId");
		}
	}

	/**
	 * productId+segmentNo = JsonContentQualifiedInfo の Map
	 *
	 * @param serviceSelect サービス選択
	 * @return コンテンツ マップ
	 */
	public static Map<String, JsonContentQualifiedInfo> getProductIdAndSegmentNoKeyMap(ServiceSelect serviceSelect) {
		if (serviceSelect == ServiceSelect.ALL) {
			// Uses the same merge as getTagMapTagId, so SUB overwrites MAIN for a key in both.
			// Each holder is given its own ServiceSelect, never ALL.
			Map<String, JsonContentQualifiedInfo> map = new HashMap<>();
			map.putAll(QualifiedInfoHolder.forPlan(ServiceSelect.MAIN).getContentListMap("productIdAndSegmentNo", ServiceSelect.MAIN));
			map.putAll(QualifiedInfoHolder.forPlan(ServiceSelect.SUB).getContentListMap("productIdAndSegmentNo", ServiceSelect.SUB));
			return map;
		} else {
			return QualifiedInfoHolder.forPlan(serviceSelect).getContentListMap("productIdAndSegmentNo", serviceSelect);
		}
	}

	/**
	 * ジャンルを取得する
	 * ※常にサブを参照する
	 */
	public static JsonQualifiedInfoMagazineGenreItem getGenre(String genreId) {
		return QualifiedInfoHolder.forPlan(ServiceSelect.SUB).getGenreMap().get(genreId);
	}

	/**
	 * バナーIDが存在する場合はtrueを返す
	 *
	 * @param bannerId BannerID
	 * @return 存在する場合はtrue
	 */
	public static boolean hasBannerId(String bannerId) {
		// True if either service lists the ID; SUB is checked only when MAIN does not contain it.
		return QualifiedInfoHolder.forPlan(ServiceSelect.MAIN).getBannerIds().contains(bannerId)
				|| QualifiedInfoHolder.forPlan(ServiceSelect.SUB).getBannerIds().contains(bannerId);
	}

	public static void putSeriesLinkedIdForCover(String tagId, String linkedId) {
		// Series link records for covers are kept only in the MAIN holder, which
		// getSeriesLinkedIdsForCover and unnecessaryRemoveSeriesLinkedIds also read.
		QualifiedInfoHolder.forPlan(ServiceSelect.MAIN).putSeriesLinkedIdForCover(tagId, linkedId);
	}

	public static HashSet<String> getSeriesLinkedIdsForCover() {
		// Flattens the per-tag sets into one set, so an ID linked from two tags appears once. For
		// example, {T1:{a,b}, T2:{b,c}} gives {a,b,c}, and a null map gives an empty set.
		HashSet<String> ids = new HashSet<>();
		Map<String, HashSet<String>> map = QualifiedInfoHolder.forPlan(ServiceSelect.MAIN).getSeriesLinkedForCoverMap();
		if (map != null) {
			for (Map.Entry<String, HashSet<String>> m : map.entrySet()) {
				ids.addAll(m.getValue());
			}
		}
		return ids;
	}

	/**
	 * 保持しているシリーズの関連TagIDのうち、
	 * 最新のメタデータとお気に入りに存在しないものを削除する
	 */
	public static void unnecessaryRemoveSeriesLinkedIds() {
		Timber.d("start.");
		// 最新のメタデータからシリーズタグIDのマップを取得する
		Map<String, JsonContentQualifiedInfo> coverMap = getContentsMapSeriesTagId(ServiceSelect.MAIN);
		HashSet<String> seriesTagIds = new HashSet<>();

		// 各コンテンツのタグIDを追加する
		for (Map.Entry<String, JsonContentQualifiedInfo> m : coverMap.entrySet()) {
			seriesTagIds.add(m.getValue().getTag());
		}
		/**
		 * お気に入りにあるシリーズのタグIDも追加する
		 */
        seriesTagIds.addAll(FavoriteManager.getAllTagIdSetFromDb());

		// 表紙側の保持済みシリーズIDを取得する
		Map<String, HashSet<String>> seriesLinkedForCoverMap = QualifiedInfoHolder
				.forPlan(ServiceSelect.MAIN)
				.getSeriesLinkedForCoverMap();

		// 保持済みのうち、上記に存在しないIDを取得する
		HashSet<String> removeCoverIds = new HashSet<>();
		// A stored entry is dropped when its key is found in neither the metadata tags nor the
		// favorite tags. For example, stored keys {A, B, C} with metadata tags {A} and favorites
		// {C} give removeCoverIds {B}.
		for (Map.Entry<String, HashSet<String>> m : seriesLinkedForCoverMap.entrySet()) {
			if (!seriesTagIds.contains(m.getKey())) {
				removeCoverIds.add(m.getKey());
			}
		}

		// Returning early skips the holder call when no entry is stale.
		if (CollectionUtility.isEmpty(removeCoverIds)) {
			Timber.d("no remove ids.");
			return;
		}

		// 不要なIDを削除
		Timber.d("remove ids=%s.", removeCoverIds);
		QualifiedInfoHolder
				.forPlan(ServiceSelect.MAIN)
				.removeSeriesLinkedForCoverMap(removeCoverIds);
		Timber.d("end.");

		return;
	}

	/**
	 * @param planType 基本的にはServiceSelect#MAIN/SUBを指定する
	 * @param divType  必須
	 * @return メタデータマップ
	 */
	public static Map<String, JsonContentQualifiedInfo> getQualifiedMap(ServiceSelect planType, String divType) {
		// ALL merges MAIN and then SUB with putAll, so SUB wins on duplicate keys. divType is
		// passed to getContentListMap unchanged, and each helper below only fixes it to one
		// string.
		if (planType == ServiceSelect.ALL) {
			Map<String, JsonContentQualifiedInfo> map = new HashMap<>();
			map.putAll(QualifiedInfoHolder.forPlan(ServiceSelect.MAIN).getContentListMap(divType, ServiceSelect.MAIN));
			map.putAll(QualifiedInfoHolder.forPlan(ServiceSelect.SUB).getContentListMap(divType, ServiceSelect.SUB));
			return map;
		} else {
			return QualifiedInfoHolder.forPlan(planType).getContentListMap(divType, planType);
		}
	}

	/**
	 * productId+segmentNo = JsonContentQualifiedInfo の Map
	 */
	public static Map<String, JsonContentQualifiedInfo> getContentsMapProductId(ServiceSelect planType) {
		return getQualifiedMap(planType, "productIdAndSegmentNo");
	}

	/**
	 * magazineId = JsonContentQualifiedInfo の Map
	 */
	public static Map<String, JsonContentQualifiedInfo> getContentsMapMagazineId(ServiceSelect planType) {
		return getQualifiedMap(planType, "magazineId");
	}

	/**
	 * seriesTagId = JsonContentQualifiedInfo の Map
	 */
	public static Map<String, JsonContentQualifiedInfo> getContentsMapSeriesTagId(ServiceSelect planType) {
		return getQualifiedMap(planType, "seriesTagId");
	}

	/**
	 * お気に入りリカバリ用
	 */
	public static Map<String, JsonContentQualifiedInfo> getContentsMapForFavoriteRecovery(ServiceSelect planType) {
		return getQualifiedMap(planType, "for_favorite_recovery");
	}

	/**
	 * productId = JsonContentQualifiedInfo の Map
	 */
	public static Map<String, JsonContentQualifiedInfo> getProductIdMap(ServiceSelect planType) {
		// Differs from getContentsMapProductId only in the divType string it passes.
		return getQualifiedMap(planType, "productId");
	}




	/**************************************************************************************************
	 * To QualifiedInfoHolder
	 **************************************************************************************************/
	/** パーソナライズ設定情報リスト */
	public static List<JsonQualifiedInfoPersonalizeSetting> getPersonalizeSettingList(ServiceSelect select) {
		// Unlike the lookups above, these list getters have no MAIN/SUB merge; the ServiceSelect,
		// ALL included, goes straight to QualifiedInfoHolder.forPlan.
		return QualifiedInfoHolder.forPlan(select).getPersonalizeSettingList();
	}


	/** 雑誌ジャンル情報リスト */
	public static List<JsonQualifiedInfoMagazineGenre> getMagazineGenreList(ServiceSelect select) {
		return QualifiedInfoHolder.forPlan(select).getMagazineGenreList();
	}

	/**
	 * 注目記事情報リスト
	 */
	public static List<JsonQualifiedInfoIds> getQualifiedInfoTrendArticleList(ServiceSelect select) {
		return QualifiedInfoHolder.forPlan(select).getQualifiedInfoTrendArticleList();
	}

	/**
	 * 新規コンテンツ群
	 */
	public static List<JsonQualifiedInfoIds> getQualifiedInfoNewPickupList(ServiceSelect select) {
		return QualifiedInfoHolder.forPlan(select).getQualifiedInfoNewPickupList();
	}


	/**************************************************************************************************
	 * To MetadataManager
	 **************************************************************************************************/
	/**
	 * 期限切れデータを削除する
	 */
	public static void deleteExpiredCache() {
		Timber.d("start deleteExpiredCache()");
		// メタデータが無い場合は何も処理しない
		if (!hasQualifiedInfo()) {
			return;
		}
		if (AppLockManager.isAppLock()) {
			return;
		}
		// Loads MAIN and SUB metadata for every plan of both accounts, plus NO_PLAN, before the
		// checks and cleanup below.
		loadMetadata();
		// Cleanup needs a non-empty SUB content list after loading. With an empty list, none of
		// the managers below is called.
		if (!CollectionUtility.isEmpty(getQualifiedList(ServiceSelect.SUB))) {
			// メタデータに存在しないデータを各マネージャーから削除する
			FavoriteManager.deleteNotExistMetadata();

			ContentManager.updateCacheDbWithMetaData();

			BookmarkManager.deleteNotExistMetadata();

			VisitingManager.deleteNotExistMetadata();

			ReadingHistoryManager.deleteNotExistMetadata();

            InterestManager.deleteNotExistMetadata();

			HideManager.deleteNotExistMetadata();
		}
		Timber.d("end deleteExpiredCache()");
	}

	/**
	 * SharedPreferenceに保存したメタデータを、accountTypeに紐づいたものをすべて削除する
	 *
	 * @param accountType 削除対象のアカウントタイプ
	 */
	public static void removeMetadata(AccountType accountType) {
		Timber.d("start removeMetadata()");
		// 保持している該当するプランのメタデータをすべて削除する
		if (AccountType.BOTH == accountType) {
			removeMetadata(AccountType.MAIN, ServiceSelect.MAIN);
			removeMetadata(AccountType.SUB, ServiceSelect.SUB);
		} else if (AccountType.MAIN == accountType) {
			removeMetadata(AccountType.MAIN, ServiceSelect.MAIN);
		} else if (AccountType.SUB == accountType) {
			removeMetadata(AccountType.SUB, ServiceSelect.SUB);
		}
		Timber.d("end removeMetadata()");
	}

	/**
	 * accountTypeを引数にとり、accountTypeに関連しているplanTypeの保持しているQualifiedInfoをすべて削除する
	 *
	 * @param accountType 削除対象のアカウントタイプ
	 * @param serviceSelect サービス選択
	 */
	private static void removeMetadata(AccountType accountType, ServiceSelect serviceSelect) {
		// BehaviorManagerからアカウントに紐づいたplanTypeを取得し、
		// 該当するplanTypeを持つQualifiedInfoをすべて削除する
		for (Plan plan : BehaviorManager.getPlanCode(accountType).getPlanSet()) {
			// SharedPreferencesに保持しているデータを削除する
			QualifiedInfoSharedPreferences.forPlan(plan, serviceSelect).removeAll();

			// メモリに保持されているデータを削除する
			QualifiedInfoHolder.forPlan(plan, serviceSelect).removeAll();
		}
	}

	//--------------------------------------------------------------------------------------------
	/**
	 * MAIN/SUBのメタデータを読み込む
	 */
	public static void loadMetadata() {
		Timber.d("start loadMetadata()");
		// MAIN is loaded before SUB; each pass covers the account's plan set and then NO_PLAN.
		loadMetadata(AccountType.MAIN, ServiceSelect.MAIN);
		loadMetadata(AccountType.SUB, ServiceSelect.SUB);
		Timber.d("end loadMetadata()");
	}

	private static void loadMetadata(AccountType accountType, ServiceSelect serviceSelect) {
		// BehaviorManagerからアカウントに紐づいたplanTypeを取得し、
		// 該当するplanTypeを持つQualifiedInfoをすべてリフレッシュする
		for (Plan plan : BehaviorManager.getPlanCode(accountType).getPlanSet()) {
			QualifiedInfoHolder.forPlan(plan, serviceSelect).loadQualifiedInfo();
		}

		// NO_PLANのメタデータも読み込む
		QualifiedInfoHolder.forPlan(Plan.NO_PLAN, serviceSelect).loadQualifiedInfo();
	}

	//--------------------------------------------------------------------------------------------

	/**
	 * 引数で指定されたplanCodeのSUBのメタデータを読み込む
	 *
	 * @param planCode 読み込むplanCode
	 * @param refresh  リフレッシュするか
	 */
	public static void loadMetadata(Plan planCode, boolean refresh) {
		Timber.d("start loadMetadata(%s, %s)", planCode, refresh);

		// Only the SUB holder of the given plan is loaded; refresh is passed through to
		// loadQualifiedInfo as given.
		QualifiedInfoHolder.forPlan(planCode, ServiceSelect.SUB).loadQualifiedInfo(refresh);
		Timber.d("end loadMetadata()");
	}

	//--------------------------------------------------------------------------------------------

    /**
	 * 直前のgetListの結果をクリアする
	 */
    public static void clearLastGetListResults() {
        // Takes no plan or service, so it acts through the holder class as a whole rather than one
        // plan's holder.
        QualifiedInfoHolder.clearLastGetListResults();
    }

	/**
	 * 指定のプランのメタデータが保持されているかを判断する。
	 *
	 * @param planCode プラン
	 * @param serviceSelect サービス選択
	 * @return true：保持している false: 保持していない
	 */
	public static boolean hasQualifiedInfo(Plan planCode, ServiceSelect serviceSelect) {
		// Asks the stored preferences for the plan and service, not the in-memory holder.
		return QualifiedInfoSharedPreferences.forPlan(planCode, serviceSelect).hasQualifiedInfo();
	}

	/**
	 * 古いメタデータのプリファレンスを削除する
	 */
	public static void deleteOldQualifiedInfo() {
		// Deletes the preference stored under this fixed name; no plan or service is involved.
		QualifiedInfoSharedPreferences.deletePreference("qualified_info_DM_01");

	}

	/**
	 * プランに一致するメタデータを削除する
	 */
	public static void deleteQualifiedInfo(Plan planCode, ServiceSelect serviceSelect) {
		// Clears only the stored copy for that plan and service; this method leaves the in-memory
		// holder alone, unlike the private removeMetadata, which clears both.
		QualifiedInfoSharedPreferences.forPlan(planCode, serviceSelect).deleteQualifiedInfo();
	}

	/**
	 * 現在のPlanに対応したServiceSelectのメタデータを保持している場合はtrue、していない場合は false
	 */
	public static boolean hasQualifiedInfo() {
		// true（本棚）・・・本棚に関するメタデータを保持していれば true
		if (ServiceManager.getInstance().isAppTypeBook()) {
			// A book-type app answers from the MAIN account's current plan, and every other app
			// type uses SUB. For example, if only SUB metadata is stored and the app is book-type,
			// the result is false.
			Plan mainPlanCode = BehaviorManager.getCurrentPlan(AccountType.MAIN);
			return hasQualifiedInfo(mainPlanCode, ServiceSelect.MAIN);
		}

		// false（読物）・・・読物に関するメタデータを保持していれば true
		Plan subPlanCode = BehaviorManager.getCurrentPlan(AccountType.SUB);
		return hasQualifiedInfo(subPlanCode, ServiceSelect.SUB);
	}

	//--------------------------------------------------------------------------------------------


	/**
	 * メタデータの更新を検知した旨を通知
	 */
	public static void notifyMetaUpdateFound() {
		MetadataNotification.getInstance().notifyMetaUpdateFound();
	}

	/**
	 * 更新情報をトップ画面に反映するかチェックする
	 */
	public static void checkIsUpdateInfoToTop() {
		MetadataNotification.getInstance().checkIsUpdateInfoToTop();
	}

	public static void notifyMetaUpdateComp() {
		MetadataNotification.getInstance().notifyMetaUpdateComp();
	}

	public static void notifyMetaRefreshRequest() {
		MetadataNotification.getInstance().notifyMetaRefreshRequest();
	}

	/**
	 * Sends the same request as the no-argument form, carrying the Bundle through to
	 * MetadataNotification.
	 */
	public static void notifyMetaRefreshRequest(Bundle extras) {
		MetadataNotification.getInstance().notifyMetaRefreshRequest(extras);
	}

	/**
	 * Forwards the five flags to the matching MetadataNotification overload unchanged.
	 */
	@Deprecated
	public static void checkIsUpdateInfoToTop(boolean isEpubList, boolean isMagazineList, boolean isInfoList,
	                                          boolean isBblInfoList, boolean isArticleList) {
		MetadataNotification
			.getInstance()
			.checkIsUpdateInfoToTop(isEpubList, isMagazineList, isInfoList, isBblInfoList, isArticleList);
	}

	/**
	 * The five flags after isSimpleBook are passed as false, so callers of this form cannot set
	 * the cloud, online or archive-management flags.
	 */
	@Deprecated
	public static void checkIsUpdateInfoToTop(boolean isEpubList, boolean isMagazineList, boolean isInfoList,
	                                          boolean isBblInfoList, boolean isArticleList, boolean isSimpleBook) {
		MetadataNotification
			.getInstance()
			.checkIsUpdateInfoToTop(isEpubList, isMagazineList, isInfoList, isBblInfoList,
				isArticleList, isSimpleBook, false, false, false, false, false);
	}

	/**
	 * isForZenhaArchiveManagement is passed as false; the other ten flags go through as given.
	 */
	@Deprecated
	public static void checkIsUpdateInfoToTop(boolean isEpubList, boolean isMagazineList,
	                                          boolean isInfoList, boolean isBblInfoList, boolean isArticleList,
	                                          boolean isSimpleBook, boolean isCloudActiveArticles, boolean isCloudEpubArticles,
	                                          boolean isCloudOtherArticles, boolean isOnlineArticles) {
		MetadataNotification.getInstance()
			.checkIsUpdateInfoToTop(isEpubList, isMagazineList, isInfoList, isBblInfoList, isArticleList, isSimpleBook,
				isCloudActiveArticles, isCloudEpubArticles, isCloudOtherArticles, isOnlineArticles, false);
	}

	@Deprecated
	public static void checkIsUpdateInfoToTop(boolean isEpubList, boolean isMagazineList,
	                                          @Deprecated boolean isInfoList, boolean isBblInfoList, boolean isArticleList,
	                                          boolean isSimpleBook, boolean isCloudActiveArticles, boolean isCloudEpubArticles,
	                                          @Deprecated boolean isCloudOtherArticles, boolean isOnlineArticles,
	                                          boolean isForZenhaArchiveManagement) {
		// All eleven flags are forwarded in the same order they are received.
		MetadataNotification.getInstance().checkIsUpdateInfoToTop(isEpubList, isMagazineList,
			isInfoList, isBblInfoList, isArticleList, isSimpleBook, isCloudActiveArticles,
			isCloudEpubArticles, isCloudOtherArticles, isOnlineArticles, isForZenhaArchiveManagement);
	}

	public static void checkIsUpdateInfoToTop(UpdateCompKey updateCompKey) {
		// Wraps the key in an immutable one-element list and forwards it the same way the list
		// overload does.
		MetadataNotification.getInstance().checkIsUpdateInfoToTop(Collections.singletonList(updateCompKey));
	}

	public static void checkIsUpdateInfoToTop(List<UpdateCompKey> updateCompKeyList) {
		MetadataNotification.getInstance().checkIsUpdateInfoToTop(updateCompKeyList);
	}

	/**
	 * 更新完了通知のキー
	 */
	public enum UpdateCompKey {
		METADATA,                // メタ更新
		FAVORITE,                // お気に入り
		HIDE,                    // 非表示
		CLIPPING,                // クリッピング
		MAGAZINE_HISTORY,        // 雑誌閲覧履歴
		BOOK_HISTORY,            // 閲覧履歴
		DOWNLOAD,                // ダウンロード
		OWNED,                   // 所有情報
		BOOK_MARK,               // ブックマーク
		INTEREST,                // 関心
		THUMBNAIL,               // 表紙更新
		CART,                    // カート
		RECOMMEND_ARTICLE,        // 記事おすすめ
		TICKET,                    // チケット
		UPDATE_FIN,              // 完了通知
		PERSONALIZE              // パーソナライズ設定
	}

	/**
	 * 更新のアクション
	 */
	public enum UpdateAction {
		META_UPDATE,               // メタ更新
		HALF_MENU_MODAL_EXTRA_BUTTON   // ハーフメニューモーダルの追加ボタン
	}


	/**
	 * This method and the two that follow each forward to the MetadataNotification singleton with
	 * no argument.
	 */
	public static void notifySearch() {
		MetadataNotification.getInstance().notifySearch();
	}

	public static void notifySimpleBook() {
		MetadataNotification.getInstance().notifySimpleBook();
	}

	public static void notifyArchiveManagement() {
		MetadataNotification.getInstance().notifyArchiveManagement();
	}



	/**************************************************************************************************
	 *
	 * LastModifiedInfo情報を読み込む
	 *
	 * @return LastModifiedInfoオブジェクト
	 **************************************************************************************************/
	public static JsonLastModifiedInfo getLastModifiedInfo() {
		// SP Getter
		Plan subPlanCode = BehaviorManager.getCurrentPlan(AccountType.SUB);
		// Reads from the SUB preferences of the current SUB plan; neither this method nor the two
		// date methods below read MAIN.
		return QualifiedInfoSharedPreferences.forPlan(subPlanCode, ServiceSelect.SUB).loadLastModifiedInfo("");
	}
	/** LastModifiedInfoから最終更新日時を取得する */
	public static Date getLastModifiedInfoDate() {
		Plan subPlanCode = BehaviorManager.getCurrentPlan(AccountType.SUB);
		return QualifiedInfoSharedPreferences.forPlan(subPlanCode, ServiceSelect.SUB).getLastModifiedInfoDate();
	}
	/** 最終更新日時が更新されているかを判定する */
	public static boolean isUpdatedLastModified(Date saveConfigLastModifiedInfoDate) {
		Plan subPlanCode = BehaviorManager.getCurrentPlan(AccountType.SUB);
		// The comparison is done in QualifiedInfoSharedPreferences for the current SUB plan, so a
		// plan change between calls changes which stored info is compared.
		return QualifiedInfoSharedPreferences.forPlan(subPlanCode, ServiceSelect.SUB).isUpdatedLastModified(saveConfigLastModifiedInfoDate);
	}


}
