/*
 * Builds the favorites payload of one account for migration, and deletes that account's favorites
 * when asked. getFavoriteDataOfAccountId loads the favorite rows from the database and takes the
 * latest date among them. It then rewrites each row's magazine_id through a
 * DMContentIdConversionTools primed with product data, and wraps the rows with account, device and
 * format fields. The rows are changed in place, and the same list is stored under "magazines".
 */
package migration.main;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import migration.common.DMDatabaseManager;
import migration.util.DMContentIdConversionTools;
import migration.util.DMUtils;

public class DMFavoriteInformation
{
    private static final String LOGTAG = "DMFavoriteInformation : ";
    public static final String FAVORITE_JSON_FORMAT_VERSION = "1.1";
    
	static Map<String,Object> getFavoriteDataOfAccountId(Context context, String accountId, DMDatabaseManager dbManager){
		
		// The tool must be loaded with product data before convertContentIdToNewFormat calls
		// convertMagazineIdToNewFormat on it.
		DMContentIdConversionTools iresToMemory = new DMContentIdConversionTools();
		iresToMemory.initWithFetchProductToMemory(context, dbManager);
        
        Map<String,Object> favoriteInfoDatas = new HashMap<String, Object>();
        List<Map<String,Object>> favoriteItemList = dbManager.getFavoriteItemList(accountId);
        // An account with no favorite rows yields null instead of a map, so no payload is built
        // for it.
        if(favoriteItemList.size() <= 0){
            Log.e("DMagazineMigration : ", LOGTAG + "not to get favoriteItemList skip getFavoriteDataOfAccountId");
            return null;
        }

        //date 属性の最新の値を取得
        String latestLastUpdate = getLastUpdate(favoriteItemList);
        
        convertContentIdToNewFormat(favoriteItemList, iresToMemory);
        
        //json生成
        favoriteInfoDatas.put("account_id", accountId);
        favoriteInfoDatas.put("device_id", DMDevice.getDeviceId(context));
        favoriteInfoDatas.put("device_name",android.os.Build.MODEL);
        favoriteInfoDatas.put("format_version", FAVORITE_JSON_FORMAT_VERSION);
        favoriteInfoDatas.put("last_update", latestLastUpdate);
        favoriteInfoDatas.put("magazines", favoriteItemList);
		
		return favoriteInfoDatas;
	}
	
	//magazine_id を新形式に変換する
    private static void convertContentIdToNewFormat(List<Map<String, Object>> favoriteItemList, DMContentIdConversionTools iresToMemory)
    {
    	for (Map<String,Object> element : favoriteItemList) {
			element.put("magazine_id", iresToMemory.convertMagazineIdToNewFormat((String)element.get("magazine_id")));
		}
	}

	static boolean deleteFavoriteInfoOfAccountId(String accountId, DMDatabaseManager dbManager){
		
		return dbManager.deleteFavoriteInfoOfAccountId(accountId);
	}

    /**lastupdateを比べ最新のin取得する。*/
    private static String getLastUpdate(List<Map<String, Object>> favoriteItemList) {
        
        String latestLastUpdate = null;
        
        for (Map<String, Object> item : favoriteItemList) {
            
            if (null == latestLastUpdate) {
                latestLastUpdate = (String)item.get("date");
            }
            
            // Starting from the first row's date, a row's date replaces the current value when the
            // current one compares as -1, meaning earlier. For example, dates 2, then 5, then 3
            // leave 5. If no value is ever set, an empty string is returned.
            if ((DMUtils.convertToDateFromStr(latestLastUpdate)).
                    compareTo(DMUtils.convertToDateFromStr((String)(item.get("date")))) == -1) {
                
                latestLastUpdate = (String)item.get("date");
            }
        }
        if(null == latestLastUpdate){
            Log.e("DMagazineMigration : ", LOGTAG + "getLatestLastUpdate :: last_update of favorite Item List  = null");
            return "";
        }
        return latestLastUpdate;
    }
}
