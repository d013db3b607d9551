/*
 * Turns stored clipping rows into lists of maps for migration, and deletes clipping files and
 * records. getClippingDataOfAccountId copies one account's copied-clipping rows under fixed keys.
 * getAllClippingData reads every clipping row, converts content and article ids to the new format,
 * and takes article start and end positions from the decrypted license sections. The public
 * getters set the instance fields mContext and mDmdMgr, which the private helpers then read, so
 * those helpers rely on a getter having run first. The static remove methods work only through
 * DMFileManager, DMClippingUtils and the database names they pass.
 */
package migration.main;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import migration.common.DMContentsManager;
import migration.common.DMDatabaseManager;
import migration.common.DMFileManager;
import migration.util.DMClippingUtils;
import migration.util.DMContentIdConversionTools;

public class DMClippingInformation {

	private static final String LOGTAG = "DMClippingInformation : ";
	private static final String CLIPPING_FOLDER_NAME = "CLIPPING";

	private DMContentIdConversionTools mCidConversionTools;
	private Context mContext;
	DMDatabaseManager mDmdMgr;

	/**
	 * Returns null for a null context, a null accountId or no rows, so callers never get an empty
	 * list from this method.
	 */
	List<Map<String, Object>> getClippingDataOfAccountId(final Context context, final String accountId,
			final DMDatabaseManager dbMgr) {

		mContext = context;
		if (mContext == null) {
			Log.e("DMagazineMigration : ", LOGTAG + "fetchClippingDataByAccountId null return");
			return null;
		}

		if (accountId == null) {
			Log.e("DMagazineMigration : ", LOGTAG + "fetchClippingDataByAccountId null return");
			return null;
		}

		// Stored before any lookup, because the database reads and the private helpers use this
		// field.
		mDmdMgr = dbMgr;
		//get array list object
		List<Map<String, Object>> resultArray = new ArrayList<Map<String, Object>>();
		List<DMClippingUtils.DMCopyClippingInfo> clippingInfoList = mDmdMgr.getCopyClippingDataInfoList(accountId, null);

		if (clippingInfoList.size() <= 0) {
			Log.e("DMagazineMigration : ", LOGTAG
					+ "not to get clippingInfoListFromDB skip getClippingDataOfAccountId");
			return null;
		} else {
			List<Map<String, Object>> clippingListData = new ArrayList<Map<String, Object>>();
			createClippingListData(clippingInfoList, clippingListData, accountId);
			resultArray = clippingListData;
		}

		return resultArray;
	}

	List<Map<String, Object>> getAllClippingData(final Context context, final DMDatabaseManager dbMgr) {

		mContext = context;
		mDmdMgr = dbMgr;

		//get array list object
		List<Map<String, Object>> resultArray = new ArrayList<Map<String, Object>>();
		List<DMClippingUtils.DMClippingInfo> clippingInfoList = mDmdMgr.getAllClippingDataInfoList();

		if (clippingInfoList.size() <= 0) {
			Log.e("DMagazineMigration : ", LOGTAG
					+ "not to get clippingInfoListFromDB skip getClippingDataOfAccountId");
			return null;
		} else {
			List<Map<String, Object>> clippingListData = new ArrayList<Map<String, Object>>();
			createClippingListData(clippingInfoList, clippingListData);
			resultArray = clippingListData;
		}

		return resultArray;
	}

	private void createClippingListData(List<DMClippingUtils.DMCopyClippingInfo> list,
			List<Map<String, Object>> listStore, String accountId) {

		for (DMClippingUtils.DMCopyClippingInfo clippingEle : list) {

			Map<String, Object> elemData = new HashMap<String, Object>();
			// These rows already carry new-format ids, so the new content and article ids go under
			// the plain "content_id" and "article_id" keys.
			elemData.put("clipping_id", clippingEle.mClippingId);
			elemData.put("account_id", clippingEle.mAccountId);
			elemData.put("content_id", clippingEle.mNewContentId);
			elemData.put("article_id", clippingEle.mNewArticleId);
			elemData.put("content_version", clippingEle.mContentVersion);
			elemData.put("content_title", clippingEle.mContentTitle);
			elemData.put("article_title", clippingEle.mArticleTitle);
			elemData.put("selected_page", clippingEle.mSelectedPage);
			elemData.put("total_page", clippingEle.mTotalPage);
			elemData.put("clipping_date", clippingEle.mClippingDate);
			elemData.put("actual_size_width", clippingEle.mActualSizeWidth);
			elemData.put("actual_size_height", clippingEle.mActualSizeHeight);

			//add start pos endpos
			elemData.put("article_start_position", clippingEle.mArticleStartPos);
			elemData.put("article_end_position", clippingEle.mArticleEndPos);

			listStore.add(elemData);
		}
	}

	private void createClippingListData(List<DMClippingUtils.DMClippingInfo> list,
			List<Map<String, Object>> listStore) {

		for (DMClippingUtils.DMClippingInfo clippingEle : list) {
			
			// Each clipping gets a freshly created and initialized conversion tool.
			mCidConversionTools = new DMContentIdConversionTools();
			mCidConversionTools.initWithFetchProductToMemory(mContext, mDmdMgr);

			//make new contents id and article id
			String clipingIdStr = String.valueOf(clippingEle.mClippingId);
			// The clipping id, as a string, is passed as the archive id when the license is
			// decrypted.
			Map<String, Integer> retMap = getArticlePosition(mContext, clippingEle.mContentId, clipingIdStr,
					clippingEle.mArticleId);
			// A missing license gives -1 for both positions; a license without the section also
			// gives -1, from getArticlePosition.
			int start = retMap != null ? retMap.get("article_start_position") : -1;
			int end = retMap != null ? retMap.get("article_end_position") : -1;

			String newContentsIdStr = mCidConversionTools.convertContentIdToNewFormat(clippingEle.mContentId);
			// Converting the article id needs the new content id, so this must follow the content
			// id conversion.
			String newArticleIdStr = mCidConversionTools.convertArticleIdToNewFormatForClipping(clippingEle.mArticleId,
					newContentsIdStr);

			Map<String, Object> elemData = new HashMap<String, Object>();
			elemData.put("clipping_id", clippingEle.mClippingId);
			elemData.put("account_id", clippingEle.mAccountId);
			// Old ids stay under "content_id" and "article_id", while the converted ids go under
			// the "new_" keys.
			elemData.put("content_id", clippingEle.mContentId);
			elemData.put("article_id", clippingEle.mArticleId);
			elemData.put("new_content_id", newContentsIdStr);
			elemData.put("new_article_id", newArticleIdStr);
			elemData.put("content_version", clippingEle.mContentVersion);
			elemData.put("content_title", clippingEle.mContentTitle);
			elemData.put("article_title", clippingEle.mArticleTitle);
			elemData.put("selected_page", clippingEle.mSelectedPage);
			elemData.put("total_page", clippingEle.mTotalPage);
			elemData.put("clipping_date", clippingEle.mClippingDate);
			elemData.put("actual_size_width", clippingEle.mActualSizeWidth);

			elemData.put("actual_size_height", clippingEle.mActualSizeHeight);

			//add start pos endpos
			elemData.put("article_start_position", start);
			elemData.put("article_end_position", end);

			listStore.add(elemData);
		}
	}

	/**
	 * The device id comes from the mContext field, and the license is decrypted with the content
	 * id, archive id and that device id.
	 */
	private Map<String, Integer> getArticlePosition(final Context context, final String contentId, final String archiveId, final String articleId) {

		//load license sectionsItem list
		String deviceId = DMDevice.getDeviceIdOldFormat(mContext);
		DMContentsManager contentsMgr = new DMContentsManager(mDmdMgr, new DMFileManager());
		DMContentsManager.DMLicense license = null;

		try {
			license = contentsMgr.getDecryptedLicense(contentId, archiveId, deviceId);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (license == null) {
			return null;
		}

		//search section and get start pos end pos
		int start = -1;
		int end = -1;
		List<DMContentsManager.DMSectionsItem> sectionsItemList = null;
		sectionsItemList = license.getSectionsItem();
		// Takes the first section whose id equals articleId; with no match, both positions stay -1
		// in the returned map.
		for (DMContentsManager.DMSectionsItem sectionItem : sectionsItemList) {
			if (sectionItem.getSectionId().equals(articleId)) {
				start = sectionItem.getStartPos();
				end = sectionItem.getEndPos();
				break;
			}
		}

		Map<String, Integer> retMap = new HashMap<String, Integer>();
		retMap.put("article_start_position", start);
		retMap.put("article_end_position", end);
		return retMap;
	}

	static boolean removeClippingFilesByClippingId(final String accountId, final String clippingId,
			final DMDatabaseManager dbMgr) {

		List<DMClippingUtils.DMCopyClippingInfo> clippingInfoList = dbMgr.getCopyClippingDataInfoList(accountId,
				clippingId);

		// No matching row counts as success, since there is nothing to delete.
		if (clippingInfoList == null || clippingInfoList.size() <= 0) {
			return true;
		}

		// Only the first matching row is used to build the page path from account, content id,
		// version and selected page.
		DMClippingUtils.DMCopyClippingInfo clippingInfo = clippingInfoList.get(0);

		String clippingFilePath = DMClippingUtils.getClippingPagePath(accountId, clippingInfo.mContentId,
				clippingInfo.mContentVersion, clippingInfo.mSelectedPage);

		if (clippingFilePath != null) {
			if (!DMFileManager.removeFile(clippingFilePath)) {
				return false;
			}
		}

		return true;
	}

	static boolean removeClippingFilesByAccountId(final String accountId, final DMDatabaseManager dbMgr) {

		String clippingFolderPath = DMClippingUtils.getClippingDirFromAccountId(accountId);

		// A failed folder removal returns false before the database rows are touched.
		if (!DMFileManager.removeFile(clippingFolderPath)) {
			return false;
		}

		// Deletion of the account's rows is attempted only when clipping_database.db exists; the
		// result of that deletion is returned.
		boolean isExist = DMFileManager.isExistDatabase(dbMgr, "clipping_database.db");
		if (!isExist) {
			return true;
		}
		return dbMgr.deleteClippingOfAccountId(accountId);
	}

	static boolean removeAllClippingFiles() {

		String clippingFolderPath = CLIPPING_FOLDER_NAME;
		// Passes the bare "CLIPPING" folder name to removeFile, which handles it like the other
		// paths.
		return DMFileManager.removeFile(clippingFolderPath);
	}

	static boolean removeAllClippingRecords(final Context context, final DMDatabaseManager dbMgr) {

		// The clipping flag is removed only when the clipping database was deleted and
		// publis_database.db no longer exists; in that case the flag removal's result is returned.
		boolean isSucceeded = context.deleteDatabase("clipping_database.db");
		if (isSucceeded && !DMFileManager.isExistDatabase(dbMgr, "publis_database.db")) {
			return dbMgr.removeAppData("HAS_COPIED_INFORMATION_FROM_CLIPPING");
		}
		return isSucceeded;
	}
}
