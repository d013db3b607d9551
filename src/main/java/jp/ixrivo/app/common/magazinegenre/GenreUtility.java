/*
 * Builds the top-screen genre list as plain maps. getGenreListForTop first calls
 * countQualifiedContentsByGenre to get per-genre content counts from tab "10-00" tag metadata,
 * skipping products whose series is hidden. It then walks the magazine genre list and converts its
 * entries with toGenreMapForTop and toSubGenreMapForTop. With no genre id, the result nests each
 * genre's children under child_genres; with an id, it is a flat list of that genre's children.
 * Each child map gets a contentsCount from the counts keyed by its parent genre's tag id,
 * defaulting to 0.
 */
package jp.ixrivo.app.common.magazinegenre;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfo;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoIds;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoMagazineGenre;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoMagazineGenreItem;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;

import timber.log.Timber;

/**
 * ジャンル操作ユーティリティクラス<br>
 */
public class GenreUtility {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private GenreUtility() {
        // Do nothing.
    }

    /**
     * ジャンルリストを取得するメソッド(呼出APIとして使用用のメソッド)
     *
     * @param genreId ジャンルID
     * @return 指定されたジャンルのリスト
     */
    public static List<Map<String, Object>> getGenreListForTop(String genreId) {
        Timber.d("start genreId=%s", genreId);

        // コンテンツ数カウント後のリストを作成
        Map<String, Map<String, Integer>> contentsCountAfterList = countQualifiedContentsByGenre(
                genreId, "10-00");

        // ジャンルリストを取得する
        List<JsonQualifiedInfoMagazineGenre> genreList = MetadataWrapper.getMagazineGenreList(
                ServiceSelect.SUB);

        // Output maps follow the order of the genre list. The counts above cover only tab 10-00
        // tag entries chosen by the same genreId rule.
        List<Map<String, Object>> genreMapList = new ArrayList<>();
        for (JsonQualifiedInfoMagazineGenre genre : genreList) {
            // This is null when no tag entry with this genre's tag id was counted;
            // toSubGenreMapForTop then reports 0 for each child.
            Map<String, Integer> contentsCountList = contentsCountAfterList.get(genre.getTagId());

            // TextUtils.isEmpty treats null and "" alike. Both take this nested branch, where
            // every genre appears, even one whose child_genres list is empty.
            if (TextUtils.isEmpty(genreId)) {
                // ジャンルIDが未指定の場合、子供を加えたFULLでリストを作成する
                List<Map<String, Object>> childrenList = new ArrayList<>();
                if (!CollectionUtility.isEmpty(genre.getChildIds())) {
                    for (JsonQualifiedInfoMagazineGenreItem genreChild : genre.getChildIds()) {
                        childrenList.add(toSubGenreMapForTop(genreChild, contentsCountList));
                    }
                }
                genreMapList.add(toGenreMapForTop(genre, childrenList));
            } else if (TextUtils.equals(genre.getTagId(), genreId)) {
                // ジャンルIDが指定された場合
                // ジャンルIDが一致するものに対して処理を行う
                if (!CollectionUtility.isEmpty(genre.getChildIds())) {
                    // Only the matching genre's children are added, not the parent itself. No
                    // match gives an empty list, and several genres sharing the id would all add
                    // children.
                    for (JsonQualifiedInfoMagazineGenreItem genreChild : genre.getChildIds()) {
                        genreMapList.add(toSubGenreMapForTop(genreChild, contentsCountList));
                    }
                }
            }
        }

        Timber.d("result genreMapList=%s", genreMapList);
        return genreMapList;
    }

    // ====================================================================================================
    //
    // マガジンジャンル一覧の利用可能コンテンツ数カウント
    //
    // ====================================================================================================

    /**
     * 利用可能コンテンツ数をカウントするため、コンテンツリストのコレクションから、ジャンルIDを検索キーにした検索用マップを作成する。
     *
     * @param genreId ジャンルID
     * @param tabId タブID
     * @return Map&lt; ジャンルID, 検索用マップ (&lt; ジャンルID, コンテンツ総数 &gt;) &gt;
     */
    private static Map<String, Map<String, Integer>> countQualifiedContentsByGenre(
            String genreId, String tabId) {
        // The outer key is the tag entry's tag id; the inner map counts products per genre tag id.
        Map<String, Map<String, Integer>> allQualifiedContentsByGenreId = new HashMap<>();

        // Read once per call and used below to skip products whose series tag id is in this set.
        Set<String> hiddenProductSet = HideManager.getAllTagIdSetFromDb();

        // マガジンジャンル一覧のキャッシュからタグリストを取得し、一部のみ使用したいため、ループで処理する
        for (JsonQualifiedInfo wk : MetadataWrapper.getTagsMetadata(ServiceSelect.SUB)) {
            // 指定されたタブに関する情報のみ取得
            if (TextUtils.equals(wk.getTabId(), tabId)) {
                // 指定されたジャンルIDと一致するデータ、もしくは、全件取得の場合はジャンルコードが一致するデータのみを取得
                if (TextUtils.isEmpty(genreId)) {
                    // Without a genre id, only tag entries whose tag code is "1A33" are counted.
                    if (!TextUtils.equals(wk.getTagCode(), "1A33")) {
                        continue;
                    }
                } else {
                    // With a genre id, only tag entries whose tag id equals it are counted.
                    if (!TextUtils.equals(genreId, wk.getTagId())) {
                        continue;
                    }
                }

                // Entries with no ids get no map entry, which the caller sees as null and turns
                // into counts of 0.
                if (CollectionUtility.isEmpty(wk.getIds())) {
                    continue;
                }

                Map<String, Integer> contentsByGenreId = new HashMap<>();

                for (JsonQualifiedInfoIds qualifiedInfoIds : wk.getIds()) {
                    if (CollectionUtility.isEmpty(qualifiedInfoIds.getGenreIds())) {
                        continue;
                    }

                    // SeriesTagIdが非表示リストになければ処理
                    Product product = new Product(qualifiedInfoIds.getId(),
                            qualifiedInfoIds.getSegmentNo());
                    // Maps product id and segment number to a series tag id so that products in
                    // hidden series add nothing to the counts.
                    String productSeriesId = MetadataManager.getInstance()
                            .convertProductIdToSeriesTagId(product);
                    if (hiddenProductSet.contains(productSeriesId)) {
                        continue;
                    }

                    // Each genre listed on a product adds one. For example, product A with g1 and
                    // g2 plus product B with g1 give {g1=2, g2=1}, and a genre repeated on one
                    // product counts twice.
                    for (JsonQualifiedInfoMagazineGenreItem genre : qualifiedInfoIds.getGenreIds()) {
                        Integer contentsCount = contentsByGenreId.get(genre.getTagId());
                        if (contentsCount == null) {
                            // 初出のジャンルは1から数える
                            contentsByGenreId.put(genre.getTagId(), 1);
                        } else {
                            // 既存のカウントに加算する
                            contentsByGenreId.put(genre.getTagId(), contentsCount + 1);
                        }
                    }
                }

                // A later tag entry with the same tag id replaces the counts stored for an earlier
                // one.
                allQualifiedContentsByGenreId.put(wk.getTagId(), contentsByGenreId);
            }
        }

        return allQualifiedContentsByGenreId;
    }

    /**
     * マガジンジャンルの情報をTop用のジャンル一覧のレスポンス用Mapに変換する。
     *
     * @param genre マガジンジャンル情報
     * @param childGenres 子孫ジャンル情報
     * @return genreMap
     */
    private static Map<String, Object> toGenreMapForTop(JsonQualifiedInfoMagazineGenre genre,
                                                        List<Map<String, Object>> childGenres) {
        // Holds the keys id, name and child_genres; the child list is stored by reference.
        Map<String, Object> genreMap = new HashMap<>();

        genreMap.put("id", genre.getTagId());
        genreMap.put("name", genre.getName());
        genreMap.put("child_genres", childGenres);

        return genreMap;
    }

    /**
     * 子孫ジャンルの情報をTop用のジャンル一覧のレスポンス用Mapに変換する。
     *
     * @param subGenre 子孫ジャンル情報
     * @param contentsCountMap 子孫ジャンルIDをキーにしたコンテンツカウント数のデータマップ
     * @return genreMap
     */
    private static Map<String, Object> toSubGenreMapForTop(
            JsonQualifiedInfoMagazineGenreItem subGenre, Map<String, Integer> contentsCountMap) {
        Map<String, Object> genreMap = new HashMap<>();

        genreMap.put("id", subGenre.getTagId());
        genreMap.put("name", subGenre.getName());
        // A null count map or a missing child id both give 0 through Objects.requireNonNullElse.
        Integer contentsCount = contentsCountMap != null ? contentsCountMap.get(subGenre.getTagId())
                : null;
        genreMap.put("contentsCount", Objects.requireNonNullElse(contentsCount, 0));

        return genreMap;
    }
}
