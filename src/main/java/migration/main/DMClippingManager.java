/*
 * Static helpers that read clipping records for migration through a DMDatabaseManager supplied by
 * the caller. They list the accounts that own clippings, the clipping IDs of one account, the
 * files on disk behind one clipping, and the decrypted bytes of one such file. The results chain:
 * account IDs feed the clipping lookup, and account plus clipping ID feed the file and data
 * lookups. Each method that returns a list turns an empty result into null, so callers must test
 * for null rather than for size zero.
 */
package migration.main;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import migration.common.DMContentsManager;
import migration.common.DMDatabaseManager;
import migration.common.DMFileManager;
import migration.common.DMOCFPublisFileSystemContainer;
import migration.util.DMClippingUtils;

public class DMClippingManager
{

	/**
	 * Copies the account set into a list, so duplicates are already gone and the order follows
	 * HashSet iteration, which is unspecified.
	 */
	static List<String> getAccountIdsForClipping(Context context, DMDatabaseManager dbManager){
		HashSet<String> accounts = dbManager.getAccountIdFromClippingInfo();
		List<String> list = new ArrayList<String>();
		for(String account : accounts){
			list.add(account);
		}
		if(list != null && list.size() == 0){
			list = null;
		}
		return list;
	}
	
	static List<String> getClippingIdsByAccountId(Context context, String accountId, DMDatabaseManager dbManager){
		List<String> clippingIDs = dbManager.getClippingIds(accountId);
		if(clippingIDs != null && clippingIDs.size() == 0){
			clippingIDs = null;			
		}
		return clippingIDs;
	}
	
	
	/**
	 * Each copy-clipping record gives a folder built from its account, content ID, content version
	 * and selected page. Every search appends into the one shared list, so the paths from all
	 * records of the clipping end up together. If no folder holds a matching file, the result is
	 * null.
	 */
	static List<String> getClippingFilePaths(Context context, String accountId, String clippingId, DMDatabaseManager dbManager){
		List<DMClippingUtils.DMCopyClippingInfo> list = dbManager.getCopyClippingDataInfoList(accountId, clippingId);
		List<String> selectedClippingFileListResult = null;
		if(list != null && list.size() != 0){
			//ファイルリストの取得
			List<String> clippingImagePathData = new ArrayList<String>();
			for (DMClippingUtils.DMCopyClippingInfo clippingDataName : list)
			{
				String clippingImagePath = DMClippingUtils.getSaveClippingDataTargetPath(clippingDataName.mAccountId, clippingDataName.mContentId, clippingDataName.mContentVersion, clippingDataName.mSelectedPage);
				DMClippingUtils.DMClippingFileSearch clippingFileSearch = new DMClippingUtils.DMClippingFileSearch();
				clippingFileSearch.getListFilesExcludeContentData(clippingImagePathData, clippingImagePath);
			}
			selectedClippingFileListResult = clippingImagePathData;
			if(selectedClippingFileListResult != null && selectedClippingFileListResult.size() == 0){
				selectedClippingFileListResult = null;
			}

		}
		
		return selectedClippingFileListResult;
	}
	
	/**
	 * Only the first record's content ID is used to locate the container, together with the device
	 * ID in old format. getDeviceIdOldFormat can throw IllegalStateException when neither the
	 * telephony ID nor the serial is usable, and that exception is not caught here. An IOException
	 * while opening yields null.
	 */
	static byte[] getDecryptedClippingData(Context context, String accountId, String clippingId, String path, DMDatabaseManager dbManager){
		byte[] data = null;
		List<DMClippingUtils.DMCopyClippingInfo> list = dbManager.getCopyClippingDataInfoList(accountId, clippingId);
		if(list != null && list.size() != 0){
			String contentId = list.get(0).mContentId;
			String deviceId = DMDevice.getDeviceIdOldFormat(context);
			try{
				DMFileManager fileManager = new DMFileManager();
				DMContentsManager contentsManager = new DMContentsManager(dbManager, fileManager);
				DMOCFPublisFileSystemContainer container = new DMOCFPublisFileSystemContainer(contentsManager, fileManager, deviceId, accountId, contentId, clippingId);
				data = container.openContentForCache(DMFileManager.createFileToPath(path, false));
			}catch(IOException e){
				e.printStackTrace();
				data = null;
			}
		}
		return data;
	}


}
