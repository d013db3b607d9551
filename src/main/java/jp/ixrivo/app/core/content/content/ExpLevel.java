/*
 * Helpers that judge content and list items by a level string, "x", "0" or "1", compared without
 * regard to case. Levels for IDs come from MetadataWrapper, with "0" when the ID is unknown.
 * createExcludedList filters a list by an exclusion level, and swapContentsWithExpLevelX replaces
 * content that is level x or outside its delivery period with the newest showable content of the
 * same magazine.
 */
package jp.ixrivo.app.core.content.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.content.metadata.JsonArticle;
import jp.ixrivo.app.core.content.metadata.JsonContent;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;

/**
 * 目安年齢のユーティリティ.
 */
public class ExpLevel {

    /**
     * 内部マップのキー.
     */
    private static final String MAP_KEY = "exp_level";

    private ExpLevel() {
        // NOP
    }

    /**
     * 引数リストより、指定レベルを除外したリストを作成し返す.
     *
     * @param target 除外対象リスト
     * @param exclude 除外対象レベル
     * @return 除外後リスト
     */
    public static <E> List<E> createExcludedList(List<E> target, Type exclude) {
        // Null or empty input gives a new empty list, not the input.
        if (target == null || target.isEmpty()) {
            return new ArrayList<>();
        }

        // NONE returns the same list instance unfiltered. The check is by identity, so
        // DEFAULT_JSON, which shares the value "0", goes on to filtering, keeps every item and
        // returns a new list.
        if (exclude == Type.NONE) {
            return target;
        }

        List<E> res = new ArrayList<>();
        Iterator<?> it = target.iterator();
        while (it.hasNext()) {
            Object json = it.next();
            // Items whose level can't be read, being neither ExpLevelJson nor a Map holding the
            // key, get null and are kept.
            String lvl = ExpLevel.getExpLevelFromObject(json);
            if (!ExpLevel.shouldBeExcluded(lvl, exclude.value())) {
                res.add((E) json);
            }
        }

        return res;
    }

    /**
     * 指定コンテンツIDのレベルを返す.
     *
     * @param contentId コンテンツID
     * @return レベル
     */
    public static String getExpLevelWithContentId(String contentId) {
        JsonContent jsonContent = MetadataWrapper.getContent(contentId);
        // An unknown ID yields "0", so isXWithContentId is false for it.
        return jsonContent != null ? jsonContent.getExpLevel() : Type.NONE.value();
    }

    /**
     * 指定記事IDのレベルを返す.
     *
     * @param articleId 記事ID
     * @return レベル
     */
    public static String getExpLevelWithArticleId(String articleId) {
        JsonArticle jsonArticle = MetadataWrapper.getArticle(articleId);
        return jsonArticle != null ? jsonArticle.getExpLevel() : Type.NONE.value();
    }

    /**
     * 引数のマップにあるコンテンツが表示不可（レベルがx、または配信期間外）の場合、同一雑誌（最新版優先）のコンテンツと交換する.
     *
     * 引数のマップすべてのコンテンツに対し、同様の処理を行う.
     *
     * ・交換する場合は、配信期間外を除き配信日の降順でレベルがxではないものへ.
     * ・交換できるものがない場合は、結果に含めない.
     *
     * @param contents コンテンツマップ
     * @return 同一雑誌のコンテンツ（差し替え済み）
     */
    public static Map<String, JsonContent> swapContentsWithExpLevelX(Map<String, JsonContent> contents) {
        // LinkedHashMap keeps the input key order in the result.
        Map<String, JsonContent> res = new LinkedHashMap<>();

        Iterator<Map.Entry<String, JsonContent>> it = contents.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, JsonContent> entry = it.next();
            JsonContent jsonContent = entry.getValue();
            if (ExpLevel.isAllowedDisplay(jsonContent)) {
                res.put(entry.getKey(), jsonContent);
                continue;
            }

            // 同一雑誌のコンテンツをソートして取得
            List<JsonContent> list = ExpLevel.createSortedContents(jsonContent.getMagazineId());

            // The first candidate, newest start date first, that is not level x and is in its
            // period takes the original key; if none qualifies, the key is left out.
            Iterator<JsonContent> itList = list.iterator();
            while (itList.hasNext()) {
                JsonContent json = itList.next();
                if (!ExpLevel.isAllowedDisplay(json)) {
                    continue;
                }
                res.put(entry.getKey(), json);
                break;
            }
        }
        return res;
    }

    /**
     * 指定コンテンツIDのレベルがxかの判定を行う.
     *
     * @param contentId コンテンツID
     * @return true 対象
     */
    public static boolean isXWithContentId(String contentId) {
        return isXWithExpLevel(getExpLevelWithContentId(contentId));
    }

    /**
     * レベルの取り出し.
     *
     * @param lvl ExpLevelJson またはマップ
     * @return レベル（取り出せない場合は null）
     */
    private static String getExpLevelFromObject(Object lvl) {
        String res = null;
        if (lvl instanceof ExpLevelJson) {
            res = ((ExpLevelJson) lvl).getExpLevel();

        } else if (lvl instanceof Map) {
            res = (String) ((Map<?, ?>) lvl).get(ExpLevel.MAP_KEY);
        }
        return res;
    }

    /**
     * 対象レベルが除外対象レベルかの判定を行う.
     *
     * @param target 対象レベル
     * @param exclude 除外レベル
     * @return true 対象
     */
    private static boolean shouldBeExcluded(String target, String exclude) {
        // An unknown level never excludes an item. With exclude "x" only "x" items go; with
        // exclude "1" both "1" and "x" items go; any other exclude level removes nothing.
        if (target == null) {
            return false;
        }

        // 除外レベルがxの場合は、対象と除外のレベルが同じなら true.
        if (isXWithExpLevel(exclude) && isEqual(target, exclude)) {
            return true;
        }

        // 除外レベルが1の場合は、レベルが同じならば true. 対象レベルがxの場合も true.
        if (isEqual(exclude, Type.NOT_NEW.value()) &&
            (isEqual(target, exclude) || isXWithExpLevel(target))) {
            return true;
        }
        return false;
    }

    /**
     * 表示可のコンテンツかの判定を行う.
     *
     * @param json コンテンツJSON
     * @return true 表示可
     */
    private static boolean isAllowedDisplay(JsonContent json) {
        // The level is looked up again by content ID through MetadataWrapper rather than read from
        // json.
        return (!isXWithContentId(json.getContentId()) &&
            isInDeliveryContent(json.getStartDateObject(), json.getStopDateObject()));
    }

    /**
     * 配信期間内かの判定を行う.
     *
     * @param startDate 配信開始日
     * @param stopDate 配信終了日
     * @return true 期間内
     */
    private static boolean isInDeliveryContent(Date startDate, Date stopDate) {
        return MetadataWrapper.isInDeliveryContent(startDate, stopDate);
    }

    /**
     * 同一雑誌のコンテンツを取得し、ソート後のリストを作成する.
     *
     * @param magazineid 雑誌ID
     * @return ソート後の同一雑誌コンテンツリスト
     */
    private static List<JsonContent> createSortedContents(String magazineid) {
        // Candidates depend on the current plan, so the same magazine can give different swaps per
        // plan.
        String currentPlan = BehaviorManager.getCurrentPlan();
        List<JsonContent> list = MetadataWrapper.getContentList(currentPlan, magazineid);

        // DESC
        Collections.sort(list, new Comparator<JsonContent>() {
            @Override
            public int compare(JsonContent o1, JsonContent o2) {
                // Arguments are reversed for descending order: content starting on day 5 sorts
                // before content starting on day 2. The list from MetadataWrapper is sorted in
                // place.
                int res = o2.getStartDateObject().compareTo(o1.getStartDateObject());
                return res;
            }
        });

        return list;
    }

    /**
     * 指定レベルがxかの判定を行う.
     *
     * @param lvl レベル
     * @return true 対象
     */
    private static boolean isXWithExpLevel(String lvl) {
        return isEqual(lvl, Type.X.value());
    }

    /**
     * 同一チェック.
     *
     * ignorecaseで比較.
     *
     * @param a 比較元
     * @param b 比較先
     * @return true 同一
     */
    private static boolean isEqual(String a, String b) {
        // a must be non-null; a null b just gives false.
        return (a.equalsIgnoreCase(b));
    }

    /**
     * レベルインターフェース.
     */
    public interface ExpLevelJson {

        /**
         * 目安年齢取得.
         *
         * @return レベル文字列
         */
        String getExpLevel();
    }

    /**
     * レベル列挙.
     */
    public enum Type {
        /**
         * DEFAULT_JSON and DEFAULT_DISPLAY are separate constants that share the values of NONE
         * and X; they match those by value() but not by identity.
         */
        X("x"),
        NONE("0"),
        NOT_NEW("1"),
        DEFAULT_JSON(NONE.value()),
        DEFAULT_DISPLAY(X.value());

        private final String mValue;

        /**
         * コンストラクタ.
         *
         * @param val 値
         */
        Type(String val) {
            mValue = val;
        }

        /**
         * 値の取得.
         *
         * @return 値
         */
        public String value() {
            return mValue;
        }
    }
}
