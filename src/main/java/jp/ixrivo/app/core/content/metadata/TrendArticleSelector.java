/*
 * Chooses which trend articles to show for the main account. It loads the candidates and drops any
 * with no id or with a hidden series tag. It then fills the result in three passes of falling
 * priority: genre and sex type together, then sex type only, then genre only, stopping once
 * TREND_LIST_MIN_SIZE is reached. The user's sex type and genre tag ids come from the stored
 * personalize selection.
 */
package jp.ixrivo.app.core.content.metadata;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.personalize.PersonalizeSelectedHolder;
import jp.ixrivo.app.common.personalize.model.PersonalizeSelectedGenre;
import jp.ixrivo.app.common.personalize.model.PersonalizeSelectedInfo;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

/**
 * Static-only helper; the private constructor blocks instances.
 */
public class TrendArticleSelector {

    private TrendArticleSelector() {
        // Nothing.
    }

    /**
     * A threshold for stopping, not a cap: the first pass returns all of its matches once it has
     * at least 20, so the result can exceed 20, and it can be shorter when the candidates run out.
     */
    private static final int TREND_LIST_MIN_SIZE = 20;

    /**
     * TextUtils.equals gives false for null against this fixed, non-null id, which is the same id
     * removeMemory clears.
     */
    public static boolean isTrendArticleTagId(String tagId) {
        return TextUtils.equals(tagId, "8b8d94198c8bd7840f1b08b9fd2cb150712748ceb27f85296f9b779800cdb50c");
    }

    public static List<JsonQualifiedInfoIds> getTrendArticleList() {
        List<JsonQualifiedInfoIds> list = selectTrendArticleList();
        Timber.d("list size=%d", list.size());
        return list;
    }

    /**
     * 残っているかもしれないメモリ情報を削除する
     */
    public static synchronized void removeMemory() {
        // Drops the cached last list result stored under the trend tag id that isTrendArticleTagId
        // tests.
        QualifiedInfoHolder.removeLastGetListResultByTagId("8b8d94198c8bd7840f1b08b9fd2cb150712748ceb27f85296f9b779800cdb50c");
    }

    /**
     * トレンド記事として表示する雑誌IDを選択する
     *
     * @return 雑誌のリスト
     */
    private static List<JsonQualifiedInfoIds> selectTrendArticleList() {
        List<JsonQualifiedInfoIds> matchGenreAndSexTypeList = new ArrayList<>();
        List<JsonQualifiedInfoIds> otherList = new ArrayList<>();
        @Nullable PersonalizeSelectedInfo personalizeSelectedInfo = PersonalizeSelectedHolder
                .getInstance(SessionManager
                        .getInstance().getAccountId(AccountType.MAIN)).get();

        // With no personalize info, sexType stays null and the genre set stays empty but non-null,
        // which sends the first pass to its sex-type-only fallback.
        String sexType = null;
        Set<String> personalizeGenreTagIds = new HashSet<>();
        if (personalizeSelectedInfo != null) {
            sexType = personalizeSelectedInfo.getSexType();
            personalizeGenreTagIds = fetchPersonalizeGenreTagIds(personalizeSelectedInfo);
        }

        // 非表示タグのID一覧を取得する
        Set<String> hiddenTagIdSet = HideManager.getAllTagIdSetFromDb();

        List<JsonQualifiedInfoIds> jsonQualifiedInfoList = MetadataWrapper.getQualifiedInfoTrendArticleList(ServiceSelect.SUB);

        // ジャンルと性別一致する記事をまず一覧に入れる
        for (JsonQualifiedInfoIds qualifiedInfoIds : jsonQualifiedInfoList) {
            // Entries with no id are added to neither list, so every pass skips them.
            if (qualifiedInfoIds.getId() == null) {
                Timber.d("qualified-info id is null.");
                continue;
            }

            // 非表示タグを含むものは除外する
            Product product = new Product(qualifiedInfoIds.getId(), qualifiedInfoIds.getSegmentNo());
            String seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
            // Hidden entries are skipped before classification, so they cannot reach the later
            // passes either.
            if (hiddenTagIdSet.contains(seriesTagId)) {
                Timber.d("getTrendArticleList: hide [seriesTagId=%s, id=%s]", seriesTagId, qualifiedInfoIds.getId());
                continue;
            }

            if (isPersonalizeGenreAndSexTypeMatch(qualifiedInfoIds, sexType, personalizeGenreTagIds)) {
                matchGenreAndSexTypeList.add(qualifiedInfoIds);

                Timber.d("getTrendArticleList: genre and sexType match [id=%s, genre=%s, sexType=%s]", qualifiedInfoIds.getId(), qualifiedInfoIds.getGenreIds(), qualifiedInfoIds.getSexType());
            } else {
                otherList.add(qualifiedInfoIds);
            }
        }

        // 件数を満たしている場合はそれを返却する
        if (matchGenreAndSexTypeList.size() >= TREND_LIST_MIN_SIZE) {
            return matchGenreAndSexTypeList;
        }

        // 件数を満たしていない場合は性別のみ一致するものを追加する
        Iterator<JsonQualifiedInfoIds> iterator = otherList.iterator();
        while (iterator.hasNext()) {
            JsonQualifiedInfoIds qualifiedInfoIds = iterator.next();
            if (isPersonalizeSexTypeMatch(sexType, qualifiedInfoIds.getSexType())) {
                matchGenreAndSexTypeList.add(qualifiedInfoIds);
                // Removing a sex-type match from otherList keeps the genre-only pass from adding
                // the same article twice.
                iterator.remove();

                Timber.d("getTrendArticleList: sexType match [id=%s, genre=%s, sexType=%s]", qualifiedInfoIds.getId(), qualifiedInfoIds.getGenreIds(), qualifiedInfoIds.getSexType());
            }
            // 件数を満たしている場合は返却する
            if (matchGenreAndSexTypeList.size() >= TREND_LIST_MIN_SIZE) {
                return matchGenreAndSexTypeList;
            }
        }

        // 件数を満たしていない場合はジャンルのみ一致するものを追加する
        for (JsonQualifiedInfoIds qualifiedInfoIds : otherList) {
            // Example: 5 first-pass matches plus 10 sex-type matches give 15, so this pass adds
            // genre matches from the remaining entries until the list holds exactly 20 or
            // otherList ends.
            if (isPersonalizeGenreMatch(personalizeGenreTagIds, qualifiedInfoIds)) {
                matchGenreAndSexTypeList.add(qualifiedInfoIds);

                Timber.d("getTrendArticleList: genre match [id=%s, genre=%s, sexType=%s]", qualifiedInfoIds.getId(), qualifiedInfoIds.getGenreIds(), qualifiedInfoIds.getSexType());
            }
            // 件数を満たしている場合は返却する
            if (matchGenreAndSexTypeList.size() >= TREND_LIST_MIN_SIZE) {
                return matchGenreAndSexTypeList;
            }
        }

        // Reached when every pass ends below 20; the list keeps pass order, and within each pass
        // the candidate order.
        return matchGenreAndSexTypeList;
    }

    @NonNull
    private static Set<String> fetchPersonalizeGenreTagIds(PersonalizeSelectedInfo personalizeSelectedInfo) {
        Set<String> personalizeGenreTagIds = new HashSet<>();

        // Null info or an empty id list gives an empty set, never null.
        if ((personalizeSelectedInfo == null) || (CollectionUtility.isEmpty(personalizeSelectedInfo.getIds()))) {
            return personalizeGenreTagIds;
        }

        for (PersonalizeSelectedGenre genre : personalizeSelectedInfo.getIds()) {
            // Only selected genres with this tag code are collected, and isPersonalizeGenreMatch
            // applies the same code to the article side, so both sides compare ids of one code.
            if (TextUtils.equals(genre.getTagCode(), "1A33")) {
                personalizeGenreTagIds.add(genre.getTagId());
            }
        }

        return personalizeGenreTagIds;
    }

    private static boolean isPersonalizeGenreAndSexTypeMatch(JsonQualifiedInfoIds qualifiedInfoIds, String personalizeSexTypeName, Set<String> personalizeGenreTagIds) {
        // In selectTrendArticleList the genre set is never null, so this fallback runs there only
        // when no sex type is stored; it ignores genre and accepts only articles whose sex type is
        // NOT_APPLICABLE or null.
        if ((personalizeSexTypeName == null) || (personalizeGenreTagIds == null)) {
            return isPersonalizeSexTypeMatch(JsonQualifiedInfoIds.SexType.NOT_APPLICABLE.toString(), qualifiedInfoIds.getSexType());
        }

        boolean isGenreMatch = isPersonalizeGenreMatch(personalizeGenreTagIds, qualifiedInfoIds);
        boolean isSexTypeMatch = isPersonalizeSexTypeMatch(personalizeSexTypeName, qualifiedInfoIds.getSexType());

        return ((isGenreMatch) && (isSexTypeMatch));
    }

    private static boolean isPersonalizeGenreMatch(Set<String> personalizeGenreTagIds, JsonQualifiedInfoIds qualifiedInfoIds) {
        // Articles with no genre ids never match, an empty user set never matches because contains
        // always fails, and one qualifying genre is enough.
        if (CollectionUtility.isEmpty(qualifiedInfoIds.getGenreIds())) {
            return false;
        }

        for (JsonQualifiedInfoMagazineGenreItem genre : qualifiedInfoIds.getGenreIds()) {
            if ((TextUtils.equals(genre.getTagCode(), "1A33")) && (personalizeGenreTagIds.contains(genre.getTagId()))) {
                return true;
            }
        }

        return false;
    }

    private static boolean isPersonalizeSexTypeMatch(String personalizeSexTypeName, JsonQualifiedInfoIds.SexType qualifiedInfoSexType) {
        JsonQualifiedInfoIds.SexType personalizeSexType = JsonQualifiedInfoIds.SexType.getSexType(personalizeSexTypeName);
        if (personalizeSexType == null) {
            personalizeSexType = JsonQualifiedInfoIds.SexType.NOT_APPLICABLE;
        }

        // A null article sex type is compared as NOT_APPLICABLE.
        String qualifiedInfoSexTypeName = Objects.requireNonNullElse(qualifiedInfoSexType, JsonQualifiedInfoIds.SexType.NOT_APPLICABLE).toString();

        // A MALE or FEMALE user matches articles whose sex type string equals the stored name, or
        // NOT_APPLICABLE ones, e.g. MALE accepts MALE and NOT_APPLICABLE but not FEMALE; UNKNOWN
        // and NOT_APPLICABLE users, or a name for which getSexType returns null, match only
        // NOT_APPLICABLE articles.
        switch (personalizeSexType) {
            case MALE:
            case FEMALE:
                return (TextUtils.equals(personalizeSexTypeName, qualifiedInfoSexTypeName))
                        || (TextUtils.equals(JsonQualifiedInfoIds.SexType.NOT_APPLICABLE.toString(), qualifiedInfoSexTypeName));
            case UNKNOWN:
            case NOT_APPLICABLE:
                return TextUtils.equals(JsonQualifiedInfoIds.SexType.NOT_APPLICABLE.toString(), qualifiedInfoSexTypeName);
        }

        // Reached only for a SexType constant not named in the switch.
        return false;
    }
}
