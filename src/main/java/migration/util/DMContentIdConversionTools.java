/*
 * Converts old magazine, content and article ids into the new underscore-separated format, using
 * id maps loaded from the database. initWithFetchProductToMemory must run first: until then both
 * lookup lists are empty, so content and article conversions fall back to the dummy ids. Article
 * conversion looks up the article's content id and converts it, and content conversion looks up
 * the content's magazine id and converts that. Each level then adds its own suffix.
 */
package migration.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import migration.common.DMDatabaseManager;

public class DMContentIdConversionTools
{
	private List<Map<String,Object>> contentArray = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> articleArray = new ArrayList<Map<String,Object>>();

	private static final String LOGTAG = "DMContentIdConversionTools : ";
	private static final String DUMMY_MAGAZINEID = "9999_9999"; //マガジンバージョン
	private static final String DUMMY_CONTENTID = "9999_9999_99999999";//データバージョン_ハッシュ値4桁_Date8桁
	private static final String DUMMY_ARTICLEID = "9999_9999_99999999_9999999999"; //データバージョン_ハッシュ値4桁_Date8桁_index10桁
	private static final String HEAD_CHARACTER = "0"; //先頭に付ける文字
	private static final String SEPARATE = "_";

	/**
	 * Each map in articleArray is keyed by an old article id and holds its old content id. Each
	 * map in contentArray is keyed by an old content id and holds its old magazine id. The calls
	 * below rely on this.
	 */
	public void initWithFetchProductToMemory(Context context ,DMDatabaseManager dbManager){
		contentArray = dbManager.getContentList();
		articleArray = dbManager.getArticleList();
	}

	/**
	 * The result is "0", then characters 1–3, "_", then the four characters ending three before
	 * the end. For a 15-character id that is substring(1,4) and substring(8,12). Ids shorter than
	 * 7 characters make substring throw.
	 */
	public String convertMagazineIdToNewFormat(String oldMagazineId){

		String newMagazineId = null;

		if(oldMagazineId == null){
			Log.e("DMagazineMigration : ",LOGTAG+"convertMagazineIdToNewFormat::oldMagazineId is null");
			
			return DUMMY_MAGAZINEID;
		}
		
		int oldMagazineIdLength = oldMagazineId.length();

		newMagazineId = HEAD_CHARACTER
		+ oldMagazineId.substring(1, 4) //データバージョン 2~4文字目
		+ SEPARATE
		+ oldMagazineId.substring(oldMagazineIdLength - 7,
				oldMagazineIdLength - 3)//ハッシュ値
		;

		return newMagazineId;
	}

	public String convertContentIdToNewFormat(String oldContentId){
		String newConetntId = null;
		String newMagazineId = "";//データバージョン_ハッシュ値

		// A null id returns the dummy before any lookup. A content id missing from contentArray
		// also gets the dummy, so callers cannot tell the two cases apart.
		if(oldContentId == null) {
			Log.e("DMagazineMigration : ",LOGTAG+"convertContentIdToNewFormat::old Content is null");

			return DUMMY_CONTENTID;
		}
		Iterator<Map<String, Object>> iterator = contentArray.iterator();
		int hit = 0;
		String datePartOfContentId ="";//ContentIdの終端11文字目-4文字目
		int oldContentIdLength = oldContentId.length();

		while(iterator.hasNext()){
			Map<String, Object> map = iterator.next();

			if(map.containsKey(oldContentId)){
				String convertMagazineId = convertMagazineIdToNewFormat((String)map.get(oldContentId));
				newMagazineId = convertMagazineId;
				hit++;
				break;
			}

		}
		if(hit==0){

			Log.e("DMagazineMigration : ",LOGTAG+"convertArticleIdToNewFormat:not contentId contains. return dummyId ");

			newConetntId = DUMMY_CONTENTID;

		}else{

			// Takes the eight characters ending three before the end, which needs at least 11
			// characters. The result is appended after the converted magazine id.
			datePartOfContentId = oldContentId.substring(
					oldContentIdLength - 11, oldContentIdLength - 3);
			newConetntId = newMagazineId + SEPARATE + datePartOfContentId;
		}

		return newConetntId;
	}

	public String convertArticleIdToNewFormat(String oldArticleId){
		String newArticleId = null;

		String newContentId = "";//データバージョン_ハッシュ値_日付
		Iterator<Map<String, Object>> iterator = articleArray.iterator();
		int hit =0;
		while(iterator.hasNext()){
			Map<String, Object> map = iterator.next();

			if(map.containsKey(oldArticleId)){

				String convContentId = convertContentIdToNewFormat((String)map.get(oldArticleId));
				newContentId =convContentId;

				hit++;
				break;
			}
		}

		// When the article is found but its content id is not, the dummy content id still gets the
		// index appended. It does not become the dummy article id.
		if(hit == 0){

			Log.e("DMagazineMigration : ",LOGTAG+"convertArticleIdToNewFormat:not contentId contains. return dummyId ");

			newArticleId = DUMMY_ARTICLEID;
		}else{
			//ページのIndexを10桁に変更するためにフォーマットを整える
			int indexInt = Integer.parseInt(oldArticleId);
			// The old article id is parsed as a number and zero-padded to ten digits, so 42
			// becomes "0000000042". A non-numeric id throws NumberFormatException.
			String indexStr = String.format("%1$010d", indexInt);//0埋め10桁

			newArticleId = newContentId + SEPARATE + indexStr;
		}

		return newArticleId;
	}

	/**
	 * Skips every lookup and uses the caller's already-converted content id directly. Only the
	 * padded index is added.
	 */
	public String convertArticleIdToNewFormatForClipping(String oldArticleId,String newContentId){

		String newArticleId = null;

		int indexInt = Integer.parseInt(oldArticleId);
		String indexStr = String.format("%1$010d", indexInt);//0埋め10桁

		newArticleId = newContentId + SEPARATE + indexStr;

		return newArticleId;
	}

}
