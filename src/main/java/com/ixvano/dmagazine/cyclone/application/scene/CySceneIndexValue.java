/*
 * Wraps a scene enum value together with the category (home, recommended, ranking, search,
 * bookshelf) derived from it, and answers scene predicates from either one. Integers map to enum
 * values by ordinal, so create() and getSceneIndexAsInt() round-trip only while the enum order
 * stays fixed. An out-of-range int becomes NONE.
 */
package com.ixvano.dmagazine.cyclone.application.scene;

import timber.log.Timber;

/**
 * CySceneIndex拡張規格
 */
public class CySceneIndexValue {

    private final CySceneIndex mSceneIndex;
    /**
     * Computed once in the constructor, so the category predicates never switch again.
     */
    private final CySceneType mSceneType;

    /**
     * create(99) or create(-1) give NONE; create(10) gives NO_USE_10, whose category is NONE and
     * logs a warning.
     */
    public static CySceneIndexValue create(int sceneIndex) {
        CySceneIndex index = convertIntToIndex(sceneIndex);
        return new CySceneIndexValue(index);
    }

    private CySceneIndexValue(CySceneIndex sceneIndex) {
        mSceneIndex = sceneIndex;
        mSceneType = convertIndexToType(sceneIndex);
    }

    /**
     * Static form of isMyBookshelf() for raw ints. It uses the same conversion, so an unknown int
     * logs a warning and returns false.
     */
    public static boolean isMyBookshelf(int sceneIndex) {
        CySceneIndex index = convertIntToIndex(sceneIndex);
        CySceneType sceneType = convertIndexToType(index);

        return sceneType == CySceneType.MYBOOKSHELF;
    }

    /**
     * Equality and hashCode() depend only on the enum value, since the category follows from it.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (!(o instanceof CySceneIndexValue)) {
            return false;
        }

        return ((CySceneIndexValue) o).getSceneIndex() == mSceneIndex;
    }

    @Override
    public int hashCode() {
        return mSceneIndex.hashCode();
    }

    public CySceneIndex getSceneIndex() {
        return mSceneIndex;
    }

    /**
     * The ordinal is the inverse of convertIntToIndex(), which is why unused constants must stay
     * in the enum.
     */
    public int getSceneIndexAsInt() {
        return mSceneIndex.ordinal();
    }

    public boolean isHome() {
        return mSceneType == CySceneType.HOME;
    }

    public boolean isRecommend() {
        return mSceneType == CySceneType.RECOMMENDED;
    }

    public boolean isRanking() {
        return mSceneType == CySceneType.RANKING;
    }

    public boolean isSearch() {
        return mSceneType == CySceneType.SEARCH;
    }

    public boolean isMagazineHome() {
        return mSceneIndex == CySceneIndex.MAGAZINE_HOME;
    }

    /**
     * Checks the enum value directly, so unlike the category checks it tells comic scenes from
     * magazine scenes.
     */
    public boolean isComicWithoutMyBookshelf() {
        return mSceneIndex == CySceneIndex.COMIC_HOME
                || mSceneIndex == CySceneIndex.COMIC_RECOMMENDED
                || mSceneIndex == CySceneIndex.COMIC_RANKING
                || mSceneIndex == CySceneIndex.COMIC_SEARCH;

    }

    public boolean isMagazineWithoutMyBookshelf() {
        return mSceneIndex == CySceneIndex.MAGAZINE_HOME
                || mSceneIndex == CySceneIndex.MAGAZINE_RECOMMENDED
                || mSceneIndex == CySceneIndex.MAGAZINE_RANKING
                || mSceneIndex == CySceneIndex.MAGAZINE_SEARCH;

    }

    public boolean isMyBookshelf() {
        return mSceneType == CySceneType.MYBOOKSHELF;
    }

    public boolean isMyBookshelfOwned() {
        return mSceneIndex == CySceneIndex.MY_BOOKSHELF_DEFAULT;
    }

    public boolean isMyBookshelfFavorite() {
        return mSceneIndex == CySceneIndex.MY_BOOKSHELF_FAVORITE;
    }

    public boolean isMyBookshelfHistory() {
        return mSceneIndex == CySceneIndex.MY_BOOKSHELF_HISTORY;
    }

    /**
     * Pairs comic and magazine constants into one category; the unused constants and NONE reach
     * the default branch.
     */
    private static CySceneType convertIndexToType(CySceneIndex cySceneIndex) {
        switch (cySceneIndex) {
            case COMIC_HOME:
            case MAGAZINE_HOME:
                return CySceneType.HOME;

            case COMIC_RECOMMENDED:
            case MAGAZINE_RECOMMENDED:
                return CySceneType.RECOMMENDED;

            case COMIC_RANKING:
            case MAGAZINE_RANKING:
                return CySceneType.RANKING;

            case COMIC_SEARCH:
            case MAGAZINE_SEARCH:
                return CySceneType.SEARCH;

            case MY_BOOKSHELF_DEFAULT:
            case MY_BOOKSHELF_FAVORITE:
            case MY_BOOKSHELF_HISTORY:
            case MY_BOOKSHELF_LIST:
            case MY_BOOKSHELF_SIMPLE:
                return CySceneType.MYBOOKSHELF;

            default:
                Timber.w("no supported sceneIndex");
                return CySceneType.NONE;
        }
    }

    private static CySceneIndex convertIntToIndex(int sceneIndex) {
        CySceneIndex[] sceneIndexes = CySceneIndex.values();
        int length = sceneIndexes.length;

        // Guards both ends: negatives, and any int at or past the constant count, map to NONE
        // instead of throwing.
        if (sceneIndex < 0 || length <= sceneIndex) {
            return CySceneIndex.NONE;
        }

        return sceneIndexes[sceneIndex];
    }
}
