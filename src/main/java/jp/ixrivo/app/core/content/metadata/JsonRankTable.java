/*
 * Indexes a list of JsonRank records by rank type and exposes the id lists of thirty-six fixed
 * ranking slots. These are four categories times nine pairs: T, M or F picks all, male or female,
 * and the final D, W or M picks day, week or month. The constructor fills the map and key list,
 * then resolves each slot once through getJsonRankFromMap, which tries the suffix variants of a
 * base key. Slot getters return the record's getIdList(). The getRankXX dispatchers pick a slot by
 * RankCategory, and both getRankList overloads route ListNo2 and ListNo3, or a SortOrder, onto
 * them. The static checkJsonRankData judges a raw list without building a table.
 */
package jp.ixrivo.app.core.content.metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

class JsonRankTable {

	/**
	 * These are base keys only: a matching record's mRankType may be this string plus one of the
	 * suffixes in RANK_OPTION_SUFFIX_LIST, and the slot lookup accepts any of them.
	 */
	public static final String FIELD_PUBLISHER_RANK_TM = "publisher_rank_tm";

	public static final String FIELD_PUBLISHER_RANK_TD = "publisher_rank_td";

	public static final String FIELD_PUBLISHER_RANK_TW = "publisher_rank_tw";

	public static final String FIELD_PUBLISHER_RANK_MM = "publisher_rank_mm";

	public static final String FIELD_PUBLISHER_RANK_MD = "publisher_rank_md";

	public static final String FIELD_PUBLISHER_RANK_MW = "publisher_rank_mw";

	public static final String FIELD_PUBLISHER_RANK_FM = "publisher_rank_fm";

	public static final String FIELD_PUBLISHER_RANK_FD = "publisher_rank_fd";

	public static final String FIELD_PUBLISHER_RANK_FW = "publisher_rank_fw";

	public static final String FIELD_MAGAZINE_RANK_TM = "magazine_rank_tm";

	public static final String FIELD_MAGAZINE_RANK_TD = "magazine_rank_td";

	public static final String FIELD_MAGAZINE_RANK_TW = "magazine_rank_tw";

	public static final String FIELD_MAGAZINE_RANK_MM = "magazine_rank_mm";

	public static final String FIELD_MAGAZINE_RANK_MD = "magazine_rank_md";

	public static final String FIELD_MAGAZINE_RANK_MW = "magazine_rank_mw";

	public static final String FIELD_MAGAZINE_RANK_FM = "magazine_rank_fm";

	public static final String FIELD_MAGAZINE_RANK_FD = "magazine_rank_fd";

	public static final String FIELD_MAGAZINE_RANK_FW = "magazine_rank_fw";

	public static final String FIELD_CONTENT_RANK_TM = "content_rank_tm";

	public static final String FIELD_CONTENT_RANK_TD = "content_rank_td";

	public static final String FIELD_CONTENT_RANK_TW = "content_rank_tw";

	public static final String FIELD_CONTENT_RANK_MM = "content_rank_mm";

	public static final String FIELD_CONTENT_RANK_MD = "content_rank_md";

	public static final String FIELD_CONTENT_RANK_MW = "content_rank_mw";

	public static final String FIELD_CONTENT_RANK_FM = "content_rank_fm";

	public static final String FIELD_CONTENT_RANK_FD = "content_rank_fd";

	public static final String FIELD_CONTENT_RANK_FW = "content_rank_fw";

	public static final String FIELD_ARTICLE_RANK_TM = "article_rank_tm";

	public static final String FIELD_ARTICLE_RANK_TD = "article_rank_td";

	public static final String FIELD_ARTICLE_RANK_TW = "article_rank_tw";

	public static final String FIELD_ARTICLE_RANK_MM = "article_rank_mm";

	public static final String FIELD_ARTICLE_RANK_MD = "article_rank_md";

	public static final String FIELD_ARTICLE_RANK_MW = "article_rank_mw";

	public static final String FIELD_ARTICLE_RANK_FM = "article_rank_fm";

	public static final String FIELD_ARTICLE_RANK_FD = "article_rank_fd";

	public static final String FIELD_ARTICLE_RANK_FW = "article_rank_fw";

	/**
	 * Sets the lookup priority for a slot: "-pu" first, then "-pv", then "-uu", and the bare key
	 * last because "" adds nothing; the first variant present wins. checkJsonRankData walks the
	 * same list, so a suffix added here is both resolved and validated.
	 */
	private static final List<String> RANK_OPTION_SUFFIX_LIST
	= Arrays.asList("-pu", "-pv", "-uu", "");

	/**
	 * Holds rank types in input order, one entry per input record. A type given twice appears
	 * twice here while mJsonRankMap keeps only the later record, and getJsonRankList hands out
	 * this same list, not a copy.
	 */
	protected List<String> mJsonRankList = new ArrayList<String>();

	/**
	 * Maps the exact mRankType to its record and is filled only in the constructor; the slot
	 * fields below are resolved from it once and do not follow later changes to the map.
	 */
	protected Map<String, JsonRank> mJsonRankMap;

	/**
	 * Slot fields are assigned once in the constructor and hold JsonRank.EMPTY when no variant of
	 * the key was present.
	 */
	protected JsonRank mPublisherRankTM;

	protected JsonRank mPublisherRankTD;

	protected JsonRank mPublisherRankTW;

	protected JsonRank mPublisherRankMM;

	protected JsonRank mPublisherRankMD;

	protected JsonRank mPublisherRankMW;

	protected JsonRank mPublisherRankFM;

	protected JsonRank mPublisherRankFD;

	protected JsonRank mPublisherRankFW;

	protected JsonRank mMagazineRankTM;

	protected JsonRank mMagazineRankTD;

	protected JsonRank mMagazineRankTW;

	protected JsonRank mMagazineRankMM;

	protected JsonRank mMagazineRankMD;

	protected JsonRank mMagazineRankMW;

	protected JsonRank mMagazineRankFM;

	protected JsonRank mMagazineRankFD;

	protected JsonRank mMagazineRankFW;

	protected JsonRank mContentRankTM;

	protected JsonRank mContentRankTD;

	protected JsonRank mContentRankTW;

	protected JsonRank mContentRankMM;

	protected JsonRank mContentRankMD;

	protected JsonRank mContentRankMW;

	protected JsonRank mContentRankFM;

	protected JsonRank mContentRankFD;

	protected JsonRank mContentRankFW;

	protected JsonRank mArticleRankTM;

	protected JsonRank mArticleRankTD;

	protected JsonRank mArticleRankTW;

	protected JsonRank mArticleRankMM;

	protected JsonRank mArticleRankMD;

	protected JsonRank mArticleRankMW;

	protected JsonRank mArticleRankFM;

	protected JsonRank mArticleRankFD;

	protected JsonRank mArticleRankFW;

	public JsonRankTable(List<JsonRank> jsonRankList) {
		// Map を作成
		mJsonRankMap = new HashMap<String, JsonRank>(jsonRankList.size() << 1);
		for (JsonRank jsonRank : jsonRankList) {
			// put overwrites on a repeated type, so the last record of that type wins.
			mJsonRankMap.put(jsonRank.mRankType, jsonRank);
			mJsonRankList.add(jsonRank.mRankType);
		}

		// 各ランクオブジェクトをセット
		mPublisherRankTM = getJsonRankFromMap(mJsonRankMap, FIELD_PUBLISHER_RANK_TM);
		mPublisherRankTD = getJsonRankFromMap(mJsonRankMap, FIELD_PUBLISHER_RANK_TD);
		mPublisherRankTW = getJsonRankFromMap(mJsonRankMap, FIELD_PUBLISHER_RANK_TW);
		mPublisherRankMM = getJsonRankFromMap(mJsonRankMap, FIELD_PUBLISHER_RANK_MM);
		mPublisherRankMD = getJsonRankFromMap(mJsonRankMap, FIELD_PUBLISHER_RANK_MD);
		mPublisherRankMW = getJsonRankFromMap(mJsonRankMap, FIELD_PUBLISHER_RANK_MW);
		mPublisherRankFM = getJsonRankFromMap(mJsonRankMap, FIELD_PUBLISHER_RANK_FM);
		mPublisherRankFD = getJsonRankFromMap(mJsonRankMap, FIELD_PUBLISHER_RANK_FD);
		mPublisherRankFW = getJsonRankFromMap(mJsonRankMap, FIELD_PUBLISHER_RANK_FW);
		mMagazineRankTM = getJsonRankFromMap(mJsonRankMap, FIELD_MAGAZINE_RANK_TM);
		mMagazineRankTD = getJsonRankFromMap(mJsonRankMap, FIELD_MAGAZINE_RANK_TD);
		mMagazineRankTW = getJsonRankFromMap(mJsonRankMap, FIELD_MAGAZINE_RANK_TW);
		mMagazineRankMM = getJsonRankFromMap(mJsonRankMap, FIELD_MAGAZINE_RANK_MM);
		mMagazineRankMD = getJsonRankFromMap(mJsonRankMap, FIELD_MAGAZINE_RANK_MD);
		mMagazineRankMW = getJsonRankFromMap(mJsonRankMap, FIELD_MAGAZINE_RANK_MW);
		mMagazineRankFM = getJsonRankFromMap(mJsonRankMap, FIELD_MAGAZINE_RANK_FM);
		mMagazineRankFD = getJsonRankFromMap(mJsonRankMap, FIELD_MAGAZINE_RANK_FD);
		mMagazineRankFW = getJsonRankFromMap(mJsonRankMap, FIELD_MAGAZINE_RANK_FW);
		mContentRankTM = getJsonRankFromMap(mJsonRankMap, FIELD_CONTENT_RANK_TM);
		mContentRankTD = getJsonRankFromMap(mJsonRankMap, FIELD_CONTENT_RANK_TD);
		mContentRankTW = getJsonRankFromMap(mJsonRankMap, FIELD_CONTENT_RANK_TW);
		mContentRankMM = getJsonRankFromMap(mJsonRankMap, FIELD_CONTENT_RANK_MM);
		mContentRankMD = getJsonRankFromMap(mJsonRankMap, FIELD_CONTENT_RANK_MD);
		mContentRankMW = getJsonRankFromMap(mJsonRankMap, FIELD_CONTENT_RANK_MW);
		mContentRankFM = getJsonRankFromMap(mJsonRankMap, FIELD_CONTENT_RANK_FM);
		mContentRankFD = getJsonRankFromMap(mJsonRankMap, FIELD_CONTENT_RANK_FD);
		mContentRankFW = getJsonRankFromMap(mJsonRankMap, FIELD_CONTENT_RANK_FW);
		mArticleRankTM = getJsonRankFromMap(mJsonRankMap, FIELD_ARTICLE_RANK_TM);
		mArticleRankTD = getJsonRankFromMap(mJsonRankMap, FIELD_ARTICLE_RANK_TD);
		mArticleRankTW = getJsonRankFromMap(mJsonRankMap, FIELD_ARTICLE_RANK_TW);
		mArticleRankMM = getJsonRankFromMap(mJsonRankMap, FIELD_ARTICLE_RANK_MM);
		mArticleRankMD = getJsonRankFromMap(mJsonRankMap, FIELD_ARTICLE_RANK_MD);
		mArticleRankMW = getJsonRankFromMap(mJsonRankMap, FIELD_ARTICLE_RANK_MW);
		mArticleRankFM = getJsonRankFromMap(mJsonRankMap, FIELD_ARTICLE_RANK_FM);
		mArticleRankFD = getJsonRankFromMap(mJsonRankMap, FIELD_ARTICLE_RANK_FD);
		mArticleRankFW = getJsonRankFromMap(mJsonRankMap, FIELD_ARTICLE_RANK_FW);
	}

	/**
	 * Returns the first record found for baseKey plus each suffix in order. It returns
	 * JsonRank.EMPTY when the map or key is null or empty, or when no variant exists. For example,
	 * with "content_rank_td-pv" and "content_rank_td" both present, baseKey "content_rank_td"
	 * finds no "-pu" entry, returns the "-pv" record and never reaches the bare key.
	 */
	private JsonRank getJsonRankFromMap(Map<String, JsonRank> jsonRankMap, String baseKey) {
		if (jsonRankMap == null || jsonRankMap.isEmpty() || baseKey == null || baseKey.isEmpty()) {
			return JsonRank.EMPTY;
		}

		for (String rankOptionSuffix: RANK_OPTION_SUFFIX_LIST) {
			String key = baseKey + rankOptionSuffix;
			JsonRank jrank = jsonRankMap.get(key);
			if (jrank != null) {
				return jrank;
			}
		}

		return JsonRank.EMPTY;
	}

	/**
	 * Looks up the exact key with no suffix fallback, so "content_rank_td" misses a record stored
	 * as "content_rank_td-pu". Unlike the slot lookup, it returns null, not JsonRank.EMPTY, on
	 * null or empty input, an empty map or a missing key.
	 */
	public JsonRank getJsonRank(String rankType) {
		if (mJsonRankMap == null || mJsonRankMap.isEmpty() || rankType == null || rankType.isEmpty()) {
			return null;
		}

		return mJsonRankMap.get(rankType);
	}

	public List<String> getJsonRankList() {
		return mJsonRankList;
	}

	/**
	 * Each slot getter delegates to the resolved record's getIdList(), so an unmatched slot yields
	 * whatever JsonRank.EMPTY returns there.
	 */
	public List<String> getPublisherRankTM() {
		return mPublisherRankTM.getIdList();
	}

	public List<String> getPublisherRankTW() {
		return mPublisherRankTW.getIdList();
	}

	public List<String> getPublisherRankTD() {
		return mPublisherRankTD.getIdList();
	}

	public List<String> getPublisherRankMM() {
		return mPublisherRankMM.getIdList();
	}

	public List<String> getPublisherRankMW() {
		return mPublisherRankMW.getIdList();
	}

	public List<String> getPublisherRankMD() {
		return mPublisherRankMD.getIdList();
	}

	public List<String> getPublisherRankFM() {
		return mPublisherRankFM.getIdList();
	}

	public List<String> getPublisherRankFW() {
		return mPublisherRankFW.getIdList();
	}

	public List<String> getPublisherRankFD() {
		return mPublisherRankFD.getIdList();
	}

	public List<String> getMagazineRankTM() {
		return mMagazineRankTM.getIdList();
	}

	public List<String> getMagazineRankTW() {
		return mMagazineRankTW.getIdList();
	}

	public List<String> getMagazineRankTD() {
		return mMagazineRankTD.getIdList();
	}

	public List<String> getMagazineRankMM() {
		return mMagazineRankMM.getIdList();
	}

	public List<String> getMagazineRankMW() {
		return mMagazineRankMW.getIdList();
	}

	public List<String> getMagazineRankMD() {
		return mMagazineRankMD.getIdList();
	}

	public List<String> getMagazineRankFM() {
		return mMagazineRankFM.getIdList();
	}

	public List<String> getMagazineRankFW() {
		return mMagazineRankFW.getIdList();
	}

	public List<String> getMagazineRankFD() {
		return mMagazineRankFD.getIdList();
	}

	public List<String> getContentRankTM() {
		return mContentRankTM.getIdList();
	}

	public List<String> getContentRankTW() {
		return mContentRankTW.getIdList();
	}

	public List<String> getContentRankTD() {
		return mContentRankTD.getIdList();
	}

	public List<String> getContentRankMM() {
		return mContentRankMM.getIdList();
	}

	public List<String> getContentRankMW() {
		return mContentRankMW.getIdList();
	}

	public List<String> getContentRankMD() {
		return mContentRankMD.getIdList();
	}

	public List<String> getContentRankFM() {
		return mContentRankFM.getIdList();
	}

	public List<String> getContentRankFW() {
		return mContentRankFW.getIdList();
	}

	public List<String> getContentRankFD() {
		return mContentRankFD.getIdList();
	}

	public List<String> getArticleRankTM() {
		return mArticleRankTM.getIdList();
	}

	public List<String> getArticleRankTW() {
		return mArticleRankTW.getIdList();
	}

	public List<String> getArticleRankTD() {
		return mArticleRankTD.getIdList();
	}

	public List<String> getArticleRankMM() {
		return mArticleRankMM.getIdList();
	}

	public List<String> getArticleRankMW() {
		return mArticleRankMW.getIdList();
	}

	public List<String> getArticleRankMD() {
		return mArticleRankMD.getIdList();
	}

	public List<String> getArticleRankFM() {
		return mArticleRankFM.getIdList();
	}

	public List<String> getArticleRankFW() {
		return mArticleRankFW.getIdList();
	}

	public List<String> getArticleRankFD() {
		return mArticleRankFD.getIdList();
	}

	//指定カテゴリ当日ランキング
	public List<String> getRankTD(RankCategory category) {
		// The dispatchers compare with ==, so a null category falls through with any other
		// unmatched value to a new empty ArrayList instead of throwing.
		if (category == RankCategory.PUBLISHER) {
			return getPublisherRankTD();

		} else if (category == RankCategory.MAGAZINE) {
			return getMagazineRankTD();

		} else if (category == RankCategory.CONTENT) {
			return getContentRankTD();

		} else if (category == RankCategory.ARTICLE) {
			return getArticleRankTD();

		} else {
			return new ArrayList<String>();
		}
	}

	//指定カテゴリ週間ランキング
	public List<String> getRankTW(RankCategory category) {
		if (category == RankCategory.PUBLISHER) {
			return getPublisherRankTW();

		} else if (category == RankCategory.MAGAZINE) {
			return getMagazineRankTW();

		} else if (category == RankCategory.CONTENT) {
			return getContentRankTW();

		} else if (category == RankCategory.ARTICLE) {
			return getArticleRankTW();

		} else {
			return new ArrayList<String>();
		}
	}

	//指定カテゴリ月間ランキング
	public List<String> getRankTM(RankCategory category) {
		if (category == RankCategory.PUBLISHER) {
			return getPublisherRankTM();

		} else if (category == RankCategory.MAGAZINE) {
			return getMagazineRankTM();

		} else if (category == RankCategory.CONTENT) {
			return getContentRankTM();

		} else if (category == RankCategory.ARTICLE) {
			return getArticleRankTM();

		} else {
			return new ArrayList<String>();
		}
	}

	//指定カテゴリ男性当日ランキング
	public List<String> getRankMD(RankCategory category) {
		if (category == RankCategory.PUBLISHER) {
			return getPublisherRankMD();

		} else if (category == RankCategory.MAGAZINE) {
			return getMagazineRankMD();

		} else if (category == RankCategory.CONTENT) {
			return getContentRankMD();

		} else if (category == RankCategory.ARTICLE) {
			return getArticleRankMD();

		} else {
			return new ArrayList<String>();
		}
	}

	//指定カテゴリ男性週間ランキング
	public List<String> getRankMW(RankCategory category) {
		if (category == RankCategory.PUBLISHER) {
			return getPublisherRankMW();

		} else if (category == RankCategory.MAGAZINE) {
			return getMagazineRankMW();

		} else if (category == RankCategory.CONTENT) {
			return getContentRankMW();

		} else if (category == RankCategory.ARTICLE) {
			return getArticleRankMW();

		} else {
			return new ArrayList<String>();
		}
	}

	//指定カテゴリ男性月間ランキング
	public List<String> getRankMM(RankCategory category) {
		if (category == RankCategory.PUBLISHER) {
			return getPublisherRankMM();

		} else if (category == RankCategory.MAGAZINE) {
			return getMagazineRankMM();

		} else if (category == RankCategory.CONTENT) {
			return getContentRankMM();

		} else if (category == RankCategory.ARTICLE) {
			return getArticleRankMM();

		} else {
			return new ArrayList<String>();
		}
	}

	//指定カテゴリ女性当日ランキング
	public List<String> getRankFD(RankCategory category) {
		if (category == RankCategory.PUBLISHER) {
			return getPublisherRankFD();

		} else if (category == RankCategory.MAGAZINE) {
			return getMagazineRankFD();

		} else if (category == RankCategory.CONTENT) {
			return getContentRankFD();

		} else if (category == RankCategory.ARTICLE) {
			return getArticleRankFD();

		} else {
			return new ArrayList<String>();
		}
	}

	//指定カテゴリ女性週間ランキング
	public List<String> getRankFW(RankCategory category) {
		if (category == RankCategory.PUBLISHER) {
			return getPublisherRankFW();

		} else if (category == RankCategory.MAGAZINE) {
			return getMagazineRankFW();

		} else if (category == RankCategory.CONTENT) {
			return getContentRankFW();

		} else if (category == RankCategory.ARTICLE) {
			return getArticleRankFW();

		} else {
			return new ArrayList<String>();
		}
	}

	//指定カテゴリ女性月間ランキング
	public List<String> getRankFM(RankCategory category) {
		if (category == RankCategory.PUBLISHER) {
			return getPublisherRankFM();

		} else if (category == RankCategory.MAGAZINE) {
			return getMagazineRankFM();

		} else if (category == RankCategory.CONTENT) {
			return getContentRankFM();

		} else if (category == RankCategory.ARTICLE) {
			return getArticleRankFM();

		} else {
			return new ArrayList<String>();
		}
	}

	//指定カテゴリランキング一覧（対象・期間指定）
	public List<String> getRankList(RankCategory category, ListNo2 listNo2, ListNo3 listNo3) {
		//全員
		if (listNo2 == ListNo2.ALL) {
			// ListNo2.ALL uses the T slots, MALE the M slots and FEMALE the F slots, while DAILY,
			// WEEKLY and MONTHLY choose D, W and M; FEMALE with WEEKLY, for example, calls
			// getRankFW. An unmatched ListNo3 leaves this block and falls through to the later
			// checks, which fail too.
			if (listNo3 == ListNo3.DAILY) {
				//日間
				return getRankTD(category);

			} else if (listNo3 == ListNo3.WEEKLY) {
				//週間
				return getRankTW(category);

			} else if (listNo3 == ListNo3.MONTHLY) {
				//月間
				return getRankTM(category);
			}
		}

		//男性
		if (listNo2 == ListNo2.MALE) {
			if (listNo3 == ListNo3.DAILY) {
				return getRankMD(category);

			} else if (listNo3 == ListNo3.WEEKLY) {
				return getRankMW(category);

			} else if (listNo3 == ListNo3.MONTHLY) {
				return getRankMM(category);
			}
		}

		//女性
		if (listNo2 == ListNo2.FEMALE) {
			if (listNo3 == ListNo3.DAILY) {
				return getRankFD(category);

			} else if (listNo3 == ListNo3.WEEKLY) {
				return getRankFW(category);

			} else if (listNo3 == ListNo3.MONTHLY) {
				return getRankFM(category);
			}
		}

		// Reached for a null or other ListNo2, or for a ListNo3 that is not DAILY, WEEKLY or
		// MONTHLY; the caller gets a fresh empty list each time.
		return new ArrayList<String>();
	}

	//指定カテゴリランキング一覧
	public List<String> getRankList(RankCategory category, SortOrder sortOrder) {
		// Only the nine RANK_*_ASC orders select a ranking, each mapped to the dispatcher with the
		// same two letters, so RANK_MW_ASC goes to getRankMW. The list comes back as stored, with
		// no reordering here.
		if (sortOrder == SortOrder.RANK_TD_ASC) {
			//全員人気日間ランキング
			return getRankTD(category);

		} else if (sortOrder == SortOrder.RANK_TW_ASC) {
			//全員人気週間ランキング
			return getRankTW(category);

		} else if (sortOrder == SortOrder.RANK_TM_ASC) {
			//全員人気月間ランキング
			return getRankTM(category);

		} else if (sortOrder == SortOrder.RANK_MD_ASC) {
			//対男子・日ランキング
			return getRankMD(category);

		} else if (sortOrder == SortOrder.RANK_MW_ASC) {
			//対男子・週ランキング
			return getRankMW(category);

		} else if (sortOrder == SortOrder.RANK_MM_ASC) {
			//対男子・月ランキング
			return getRankMM(category);

		} else if (sortOrder == SortOrder.RANK_FD_ASC) {
			//対女子・日ランキング
			return getRankFD(category);

		} else if (sortOrder == SortOrder.RANK_FW_ASC) {
			//対女子・週ランキング
			return getRankFW(category);

		} else if (sortOrder == SortOrder.RANK_FM_ASC) {
			//対女子・月ランキング
			return getRankFM(category);

		} else {
			// Any other sort order, null included, gives a new empty list.
			return new ArrayList<String>();
		}
	}

	/**
	 * Returns false for an empty list, or when some base rank type has every present suffix
	 * variant with an empty mIdList, and true otherwise. The list itself must be non-null, and
	 * each non-null record needs a non-null mRankType; null records are skipped.
	 */
	public static boolean checkJsonRankData(List<JsonRank> jsonRankList) {
		if (jsonRankList.isEmpty()) {
			return false;
		}

		// make hash set and map
		HashSet<String> rankTypeHashSet = new HashSet<String>();
		Map<String, JsonRank> jsonRankMap = new HashMap<String, JsonRank>(jsonRankList.size() << 1);

		for (JsonRank jsonRank: jsonRankList) {
			if (jsonRank != null) {
				jsonRankMap.put(jsonRank.mRankType, jsonRank);

				// The base type is the text before the first hyphen, so "magazine_rank_mw-pv"
				// gives "magazine_rank_mw". The base field names use only underscores, so the
				// hyphen marks the suffix, and several variants collapse into one set entry.
				if (jsonRank.mRankType.contains("-")) {
					String rankTypeTmp = jsonRank.mRankType.substring(0, jsonRank.mRankType.indexOf("-"));
					rankTypeHashSet.add(rankTypeTmp);
				}
				else {
					rankTypeHashSet.add(jsonRank.mRankType);
				}
			}
		}

		// Each base type is checked once, however many variants it had.
		for (String rankTypeTmp: rankTypeHashSet) {
			int jsonRankCount = 0;
			int jsonRankDataZeroCount = 0;

			// Counts how many of the four variants in RANK_OPTION_SUFFIX_LIST are present and how
			// many of those have an empty id list. For example, "article_rank_td-pu" with no ids
			// and "article_rank_td" with one id give 2 present and 1 empty, so the type passes.
			for (String rankOptionSuffix: RANK_OPTION_SUFFIX_LIST) {
				String key = rankTypeTmp + rankOptionSuffix;
				JsonRank jrank = jsonRankMap.get(key);
				if (jrank != null) {
					jsonRankCount++;

					if (jrank.mIdList.isEmpty())
					jsonRankDataZeroCount++;
				}
			}

			// すべてのjsonRankがjsonRankDataの長さ０である時だけfalse
			if (jsonRankCount == jsonRankDataZeroCount) {
				// One base type whose present variants are all empty is enough to reject the whole
				// list; two present variants that are both empty give 2 == 2 here.
				return false;
			}
		}

		// Reached only when every base type had at least one variant with a non-empty id list.
		return true;
	}

}
