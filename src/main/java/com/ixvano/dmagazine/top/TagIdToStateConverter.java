/*
 * Converts opaque tag IDs into "TabID=xx-yy" state strings (some with a Bookshelf suffix) by
 * scanning the enum constants for a matching tag ID. convertTagIdToPossibleState is the filtering
 * entry point: it first suppresses two specific tag IDs based on the main and sub account's login
 * and business status from ServiceManager, then delegates to convertTagIdToState.
 * convertAppTypeStateForGrandTab separately rewrites a state's "TabID=10-" or "TabID=20-" prefix
 * to the family that matches the current app type.
 */
package com.ixvano.dmagazine.top;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * タグIDを状態(TabID=xx-yy)に変換する列挙型。
 *
 */
public enum TagIdToStateConverter {

    /**
     * Each constant pairs a tag ID with the state it converts to; lookup returns the first match
     * in declaration order, so a duplicated tag ID would leave later constants unreachable.
     */
    BOOKSHELF_2024MAGAZINE_HISTORY(
            "49a95858d5f0165563b82f4b3fabdd771bfaad640d7fe4d21dd3c1a667fc5562",
            "TabID=00-03Bookshelf=10"),
    BOOKSHELF_2024MAGAZINE_ARTICLE(
            "89d2644194934de1cbf71cb8b3b4e3ba7f0663756072a745863970d08c4bb65f",
            "TabID=00-03Bookshelf=11"),
    BOOKSHELF_2024MAGAZINE_INTEREST(
            "c3c458a030e89a1946f26feb76eaaccfc12ffc96b08e0d9b008dcc44fa9ba881",
            "TabID=00-03Bookshelf=12"),
    BOOKSHELF_2024MAGAZINE_FAVORITE(
            "e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab",
            "TabID=00-03Bookshelf=13"),
    BOOKSHELF_2024MAGAZINE_DOWNLOAD(
            "9e143e2337e42bf0dfc06b5c901f98aaa22d6b96fd7276f481cd575c2fcade25",
            "TabID=00-03Bookshelf=14"),
    MAGAZINE_HOME("07a760246f64be67d4a35072b29ebdac8266e9c81468d4d92371bbda995ab154",
            "TabID=10-00"),
    MAGAZINE_RECOMMENDED("eda22a3c8ac0fd1318709efad41e423c9befba63c8da0bc4ffbc5af28410efa9",
            "TabID=10-01"),
    MAGAZINE_SEARCH("aea143e1144c3d7f3e6ab27b2ad986bcbd0a73470c4a903fe8d71fd5c0883c56",
            "TabID=10-03"),
    MAGAZINE_MY_SHELF("b3c672890047e7b12a2f5501ed2a3b9be70c343304794ba3a77e20cacd37afbc",
            "TabID=00-00"),
    ;

    // タグID
    private String mTagId;
    // 状態
    private String mState;

    private TagIdToStateConverter(String tagId, String state) {
        mTagId = tagId;
        mState = state;
    }

    /**
     * タグIDをTabID=xx-yyに変換する。
     * @param aTagId   タグID
     * @return TabID=xx-yy
     */
    @Nullable
    public static String convertTagIdToPossibleState(@NonNull final String aTagId) {
        final ServiceManager serviceManager = ServiceManager.getInstance();
        // このタグは、未ログインまたはメインが法人アカウントの場合は変換しない。
        if (TextUtils.equals(aTagId, "8b8d94198c8bd7840f1b08b9fd2cb150712748ceb27f85296f9b779800cdb50c") &&
                (serviceManager.isNotLoggedIn(AccountType.MAIN) ||
                        serviceManager.isBizAccount(serviceManager.getServiceId(AccountType.MAIN)))) {
            return null;
        }
        // このタグは、サブが法人アカウントの場合は変換しない。
        if (TextUtils.equals(aTagId, "eda22a3c8ac0fd1318709efad41e423c9befba63c8da0bc4ffbc5af28410efa9") &&
                serviceManager.isBizAccount(serviceManager.getServiceId(AccountType.SUB))) {
            return null;
        }
        return convertTagIdToState(aTagId);
    }

    /**
     * タグIDをTabID=xx-yyに変換する。
     * @param aTagId   タグID
     * @return TabID=xx-yy
     */
    @Nullable
    public static String convertTagIdToState(@NonNull final String aTagId) {
        // For an enum class, getEnumConstants returns the constants in declaration order; the null
        // branch only logs and returns null.
        final TagIdToStateConverter[] enumConstants = TagIdToStateConverter.class.getEnumConstants();
        if (enumConstants == null) {
            Timber.e("enumConstants is null.");
            return null;
        }
        // Linear scan; for example, a tag equal to MAGAZINE_SEARCH's ID yields "TabID=10-03", and
        // an unmatched tag falls through to null.
        for (final TagIdToStateConverter item : enumConstants) {
            if (TextUtils.equals(item.mTagId, aTagId)) {
                return item.mState;
            }
        }
        return null;
    }

    /**
     * 現行のアプリ種別の大タブに対応する形で、同じ種別の状態に変換する。
     * @param aState    変換対象の状態
     * @return  変換後の状態
     */
    public static String convertAppTypeStateForGrandTab(final @Nullable String aState) {
        // Null and "" are returned unchanged, so callers can pass an absent state straight
        // through.
        if (TextUtils.isEmpty(aState)) {
            return aState;
        }

        // The magazine check wins if both app types report true; String.replace rewrites every
        // occurrence, e.g. "TabID=20-01" becomes "TabID=10-01" here and the reverse in the book
        // branch, while states such as "TabID=00-03Bookshelf=10" contain neither prefix and pass
        // through untouched.
        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            return aState.replace("TabID=20-", "TabID=10-");
        }
        else if (ServiceManager.getInstance().isAppTypeBook()) {
            return aState.replace("TabID=10-", "TabID=20-");
        }
        else {
            return aState;
        }
    }
}
