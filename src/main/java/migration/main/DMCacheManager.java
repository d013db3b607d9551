/*
 * Static helpers for the logged-in account's downloaded contents: they choose which ones to carry
 * over as cache, list and decrypt their cached image and pdf files, and delete cache files or the
 * cache database. getContentIdsByAccountId runs the license and deliver-stop checks and fills the
 * shared static map sNewContentsIdMap (new-format id to stored id). getCacheFilePaths,
 * getDecryptedCacheData and the two remove-by-id methods only read that map, so until that call
 * has filled it they return null or true. Each account-scoped method first compares accountId with
 * the current login account id and bails out on a mismatch.
 */
package migration.main;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import migration.common.DMContentsManager;
import migration.common.DMDatabaseManager;
import migration.common.DMFileManager;
import migration.common.DMOCFPublisFileSystemContainer;
import migration.util.DMContentIdConversionTools;
import migration.util.DMUtils;

public class DMCacheManager {

	/**
	 * Whole-name match: 'P', three digits, '_', 'B', fifteen digits, '_', two digits; for example
	 * "P123_B123456789012345_01" matches, while "P12_B123456789012345_01" does not.
	 */
	private static final String REGEX_PATTERN_OF_CONTENT_ID = "^[P]\\d{3}[_][B]\\d{15}[_]\\d{2}$";

	//new content id to old content id
	private static Map<String, String> sNewContentsIdMap = new HashMap<String, String>();

	//account ids that have downloaded contents
	static List<String> getAccountIdsForCache(final Context context, final DMDatabaseManager dbMgr) {
		List<String> contentsIdList = null;
		contentsIdList = dbMgr.getContentsListFromDownloadList();

		// A null or empty download list gives null, not an empty list.
		if (contentsIdList == null || contentsIdList.size() == 0) {
			return null;
		}

		// The result holds only the current login account id, whichever accounts the downloaded
		// contents belong to.
		String userAccountString = new DMUtils().getCurrentLoginAccountId(context);
		List<String> userAccountIdsList = new ArrayList<String>();
		userAccountIdsList.add(userAccountString);

		return userAccountIdsList;
	}

	//new content ids of the downloaded contents that need migration
	static List<String> getContentIdsByAccountId(final Context context, final String accountId,
			final DMDatabaseManager dbMgr) {

		String userAccountId = new DMUtils().getCurrentLoginAccountId(context);
		if (!accountId.equals(userAccountId)) {
			return null;
		}

		// These are stored-format ids; each one that passes the checks below is converted before
		// it goes into the result.
		List<String> allContentsIdList = dbMgr.getContentsListFromDownloadList();
		String deviceId = DMDevice.getDeviceIdOldFormat(context);
		DMContentsManager contentsMgr = new DMContentsManager(dbMgr, new DMFileManager());
		DMContentIdConversionTools cidConversionTools = new DMContentIdConversionTools();
		cidConversionTools.initWithFetchProductToMemory(context, dbMgr);
		List<String> needMigrationDownloadContentsIdList = new ArrayList<String>();

		// Clearing first leaves the map with only this call's results, which the later lookup and
		// remove methods depend on.
		if (sNewContentsIdMap != null) {
			sNewContentsIdMap.clear();
		}

		// need migration is checked with the decrypted license data
		for (String elem : allContentsIdList) {
			DMContentsManager.DMLicense license = null;
			try {
				// A content whose license cannot be read is skipped, not treated as an error for
				// the whole call.
				license = contentsMgr.getDecryptedLicenseForCache(elem, deviceId);
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}

			if (license == null || !license.needMigration()) {
				continue;
			}

			// A missing deliver-stop value or one that convertToDateFromStr cannot parse skips the
			// content.
			String deliverStopDateString = dbMgr.getDeliverStopByContentId(elem);
			if (deliverStopDateString == null) {
				continue;
			}
			Date deliverStopDate = DMUtils.convertToDateFromStr(deliverStopDateString);

			if (deliverStopDate == null) {
				continue;
			} else {
				// Compared to the millisecond, so a stop date equal to now still counts; any
				// moment after it excludes the content.
				Date todayDate = new Date();
				//if today < deliver stop date cache move
				if (todayDate.compareTo(deliverStopDate) <= 0) {

					// The converted id goes into the result and is mapped back to the stored id
					// for the later lookups.
					String newContentId = cidConversionTools.convertContentIdToNewFormat(elem);
					needMigrationDownloadContentsIdList.add(newContentId);
					sNewContentsIdMap.put(newContentId, elem);
				} else {
					//deliver stop is old content so not cache
					continue;
				}
			}
		}

		//no point cache contents (zero list)
		if (needMigrationDownloadContentsIdList.size() == 0) {
			// No qualifying content gives null rather than an empty list.
			return null;
		}

		return needMigrationDownloadContentsIdList;
	}

	//for invoke cache return old contens id
	static List<String> getOldContentIdsByAccountId(final Context context, final String accountId,
			final DMDatabaseManager dbMgr) {

		// Applies the same filters as getContentIdsByAccountId but keeps the stored-format ids and
		// never touches sNewContentsIdMap.
		String userAccountId = new DMUtils().getCurrentLoginAccountId(context);
		if (!accountId.equals(userAccountId)) {
			return null;
		}

		List<String> allContentsIdList = dbMgr.getContentsListFromDownloadList();

		String deviceId = DMDevice.getDeviceIdOldFormat(context);
		DMContentsManager contentsMgr = new DMContentsManager(dbMgr, new DMFileManager());
		DMContentIdConversionTools cidConversionTools = new DMContentIdConversionTools();
		cidConversionTools.initWithFetchProductToMemory(context, dbMgr);

		// Filters the list returned by dbMgr in place through iterator.remove, so that list must
		// support removal.
		for (Iterator<String> iterator = allContentsIdList.iterator(); iterator.hasNext();) {
			String elem = iterator.next();

			DMContentsManager.DMLicense license = null;

			try {
				license = contentsMgr.getDecryptedLicenseForCache(elem, deviceId);
			} catch (IOException e) {
				iterator.remove();
				e.printStackTrace();
				continue;
			}

			if (license == null) {
				iterator.remove();
				continue;
			}

			if (!license.needMigration()) {
				iterator.remove();
				continue;
			}

			String deliverStopDateString = dbMgr.getDeliverStopByContentId(elem);
			if (deliverStopDateString == null) {
				iterator.remove();
				continue;
			}

			Date deliverStopDate = DMUtils.convertToDateFromStr(deliverStopDateString);
			if (deliverStopDate == null) {
				iterator.remove();
				continue;
			} else {
				Date todayDate = new Date();
				//check to delete if deliver stop date is over is today
				if (todayDate.compareTo(deliverStopDate) > 0) {
					// Removed only when now is strictly after the deliver-stop date, the same
					// boundary getContentIdsByAccountId uses.
					iterator.remove();
				} else {
					continue;
				}

			}
		}

		// Unlike getContentIdsByAccountId, this can return an empty list instead of null.
		return allContentsIdList;
	}

	//for using cover image and article image cache
	static List<String> getCacheFilePaths(final Context context, final String accountId, final String articleId) {

		String userAccountId = new DMUtils().getCurrentLoginAccountId(context);
		if (!accountId.equals(userAccountId)) {
			return null;
		}

		if (sNewContentsIdMap == null || sNewContentsIdMap.size() == 0) {
			return null;
		}
		// articleId is looked up among the map's keys, and the mapped value is the directory the
		// paths below are built from.
		String newContentId = sNewContentsIdMap.get(articleId);
		if (newContentId == null) {
			return null;
		}

		// Image paths come first, then pdf paths; if neither lookup finds anything, the result is
		// an empty list, not null.
		List<String> previewImagePathList = getFilePathList(newContentId, "image");
		List<String> articleImagePathList = getFilePathList(newContentId, "pdf");

		List<String> cacheFilePaths = new ArrayList<String>();
		if (previewImagePathList != null && previewImagePathList.size() > 0) {
			cacheFilePaths.addAll(previewImagePathList);
		}
		if (articleImagePathList != null && articleImagePathList.size() > 0) {
			cacheFilePaths.addAll(articleImagePathList);
		}
		return cacheFilePaths;
	}

	static byte[] getDecryptedCacheData(final Context context, final String accountId, final String articleId,
			final String path, final DMDatabaseManager dbMgr) {

		String userAccountId = new DMUtils().getCurrentLoginAccountId(context);
		if (!accountId.equals(userAccountId)) {
			return null;
		}

		if (sNewContentsIdMap == null || sNewContentsIdMap.size() == 0) {
			return null;
		}
		String newContentId = sNewContentsIdMap.get(articleId);
		if (newContentId == null) {
			return null;
		}

		DMFileManager fileMgr = new DMFileManager();
		DMContentsManager contentsMgr = new DMContentsManager(dbMgr, fileMgr);
		String deviceId = DMDevice.getDeviceIdOldFormat(context);

		String cacheFile = DMFileManager.createFileToPath(path, false);

		// Stays null if the container cannot be built or opening fails with IOException.
		byte[] data = null;
		try {
			DMOCFPublisFileSystemContainer mContainer = new DMOCFPublisFileSystemContainer(contentsMgr, fileMgr,
					deviceId, newContentId);
			data = mContainer.openContentForCache(cacheFile);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return data;
	}

	static boolean removeCacheFilesByContentId(final Context context, final String articleId, final String accountId) {

		String userAccountId = new DMUtils().getCurrentLoginAccountId(context);
		if (!accountId.equals(userAccountId)) {
			// For the remove methods, a wrong account or an unknown id counts as nothing to
			// remove, and they report success.
			return true;
		}

		if (sNewContentsIdMap == null || sNewContentsIdMap.size() == 0) {
			return true;
		}

		String newContentId = sNewContentsIdMap.get(articleId);
		if (newContentId == null) {
			return true;
		}

		return DMFileManager.removeFile(newContentId);
	}

	static boolean removeCacheFilesByAccountId(final Context context, final String accountId) {

		String userAccountId = new DMUtils().getCurrentLoginAccountId(context);
		if (!accountId.equals(userAccountId)) {
			return true;
		}

		if (sNewContentsIdMap == null || sNewContentsIdMap.size() == 0) {
			return true;
		}

		// Stops at the first failed removal; directories removed before it stay removed.
		for (String newContentId : sNewContentsIdMap.values()) {
			if (!DMFileManager.removeFile(newContentId)) {
				return false;
			}
		}

		return true;
	}

	static boolean removeAllCacheFiles() {

		//remove the "tmp" directory and the content id directories
		String androidDocRootPath = DMFileManager.createFileToPath("", true);
		File cacheFileRootDir = new File(androidDocRootPath);
		String target = "tmp";

		// Only the "tmp" entry and entries named like a content id are removed from the document
		// root, and the first failure ends the loop with false.
		for (String fileResName : cacheFileRootDir.list()) {

			boolean isCheckedContentsIdFolder = false;
			if (fileResName.equals(target)) {
				isCheckedContentsIdFolder = true;
			} else {
				isCheckedContentsIdFolder = isCheckdContentIdPattern(fileResName);
			}

			if (isCheckedContentsIdFolder) {
				if (!DMFileManager.removeFile(fileResName)) {
					return false;
				}
			}
		}
		return true;
	}

	static boolean removeAllCacheRecords(final Context context, final DMDatabaseManager dbMgr) {

		// The app-data flag is cleared only when the database file was actually deleted and the
		// flag is currently true.
		boolean isDeleted = context.deleteDatabase("publis_database.db");
		if (isDeleted) {
			if (dbMgr.getBooleanFromAppData("HAS_COPIED_INFORMATION_FROM_CLIPPING")) {
				dbMgr.removeAppData("HAS_COPIED_INFORMATION_FROM_CLIPPING");
			}
		}
		return isDeleted;
	}

	/* private method*/
	private static List<String> getFilePathList(final String filePath, final String extentionStr) {

		// For example, filePath "X" and extentionStr "pdf" give "X/item/pdf" with a '/' separator.
		String path = filePath + File.separatorChar + "item" + File.separatorChar + extentionStr;

		return DMUtils.getCacheFilePathList(path);
	}

	private static boolean isCheckdContentIdPattern(String contentsId) {

		// find() behaves as a full match here because the pattern is anchored with ^ and $.
		Pattern pattern = Pattern.compile(REGEX_PATTERN_OF_CONTENT_ID);
		Matcher matcher = pattern.matcher(contentsId);
		if (matcher.find()) {
			return true;
		}
		return false;
	}

}
