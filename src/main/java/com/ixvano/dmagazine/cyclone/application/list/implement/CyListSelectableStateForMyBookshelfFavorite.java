/*
 * Handles a My Bookshelf list in its favorite state, where the kind of deletion depends on the
 * sub-scene that _sceneIndexState.getInMyBook(14) reports at call time.
 * convertFromContentToParameters maps that scene to a translator type, and update maps it to an
 * updater type, each through its own switch table, so the two can land in different groups for the
 * same scene. Translators and updaters are built on first use and cached per type in two maps, so
 * each instance keeps at most one object per type. The pressed button is passed to the translator
 * but not used when updating.
 */
package com.ixvano.dmagazine.cyclone.application.list.implement;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CyUseStateDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.application.contentupdater.CyContentsUpdater;
import com.ixvano.dmagazine.cyclone.application.contentupdater.CyContentsUpdaterParameterTranslator;
import com.ixvano.dmagazine.cyclone.application.contentupdater.implement.CyContentsUpdaterForDeleteBookmark;
import com.ixvano.dmagazine.cyclone.application.contentupdater.implement.CyContentsUpdaterForDeleteContentData;
import com.ixvano.dmagazine.cyclone.application.contentupdater.implement.CyContentsUpdaterForDeleteFavorite;
import com.ixvano.dmagazine.cyclone.application.contentupdater.implement.CyContentsUpdaterForDeleteInterest;
import com.ixvano.dmagazine.cyclone.application.contentupdater.implement.CyContentsUpdaterForDeleteReadingInfo;
import com.ixvano.dmagazine.cyclone.application.contentupdater.implement.CyContentsUpdaterParTransForBookmark;
import com.ixvano.dmagazine.cyclone.application.contentupdater.implement.CyContentsUpdaterParTransForContentType;
import com.ixvano.dmagazine.cyclone.application.list.CyListSelectableState;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinished;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinishedWith;
import com.ixvano.dmagazine.cyclone.common.util.CyFixedValuePair;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MyBookshlef Listの「状態：お気に入り」での処理を行う.
 *
 */
public class CyListSelectableStateForMyBookshelfFavorite implements CyListSelectableState {
    /**
     * Retained only in source; it labels int values as translator types and adds no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface CyTranslatorType {}
    /**
     * 変換クラスタイプ：基本
     */
    private static final int TRANSLATOR_TYPE_BASIC = 0;

    /**
     * 変換クラスタイプ：しおり表示のもの（お気に入りリスト・しおりの状態）
     */
    private static final int TRANSLATOR_TYPE_BOOKMARK = 1;

    /**
     * 変換クラスタイプ：コンテンツ（しおり以外のお気に入りリストの状態）
     */
    private static final int TRANSLATOR_TYPE_CONTENT = 2;

    @Retention(RetentionPolicy.SOURCE)
    private @interface CyUpdaterType {}
    /**
     * 更新クラスタイプ：閲覧情報
     */
    private static final int UPDATER_TYPE_READING = 0;

    /**
     * 更新クラスタイプ：コンテンツ
     */
    private static final int UPDATER_TYPE_CONTENT = 1;

    /**
     * 更新クラスタイプ：興味・関心
     */
    private static final int UPDATER_TYPE_INTEREST = 2;

    /**
     * 更新クラスタイプ：お気に入り
     */
    private static final int UPDATER_TYPE_FAVORITE = 3;

    /**
     * 更新クラスタイプ：しおり
     */
    private static final int UPDATER_TYPE_BOOKMARK = 4;

    /**
     * ユースステートデリゲート
     */
    private final CyUseStateDelegate mUseState;
    /**
     * Supplies _sceneIndexState, which is read on every convert and update call to choose the
     * scene.
     */
    private final CyApplicationViewInteractor mApplicationViewInteractor;

    /**
     * 変換クラスのMap
     */
    private final Map<Integer, CyContentsUpdaterParameterTranslator> mTranslators;

    /**
     * 更新クラスのMap
     */
    private final Map<Integer, CyContentsUpdater> mUpdaters;

    /**
     * コンストラクタ.
     *
     * @param interactor Interactor
     * @param useState   UseStateDelegate
     */
    public CyListSelectableStateForMyBookshelfFavorite(final CyApplicationViewInteractor interactor, final CyUseStateDelegate useState) {
        mApplicationViewInteractor = interactor;
        mUseState = useState;
        // Both caches start empty and are filled lazily by the getOrCreate methods.
        mTranslators = new HashMap<>();
        mUpdaters = new HashMap<>();
    }

    @Override
    public CyFixedValuePair<List<Map<String, Object>>, List<CyContent>> convertFromContentToParameters(final List<CyContent> contents, final int pressedButton) {
        CyContentsUpdaterParameterTranslator translator = getOrCreateTranslator(mApplicationViewInteractor._sceneIndexState.getInMyBook(14));
        // A null translator yields a null parameter list instead of an exception.
        final List<Map<String, Object>> parameters = translator == null ? null : translator.translate(contents, pressedButton);
        // No filtered content list is produced in this state, so the second value is always null.
        return new CyFixedValuePair<>(
                parameters,
                null
        );
    }

    @Override
    public void update(final List<Map<String, Object>> parameters, final int pressedButton, final CyCallbackOnFinished callbackOnSuccess, final CyCallbackOnFinishedWith<Boolean> callbackOnFailure) {
        // The scene is read again here rather than reused from conversion, so it has to match the
        // scene used when the parameters were built for translator and updater to pair up.
        CyContentsUpdater updater = getOrCreateUpdater(mApplicationViewInteractor._sceneIndexState.getInMyBook(14));
        // With no updater for the scene, update returns without calling either callback.
        if (updater == null) {
            return;
        }
        updater.update(parameters, callbackOnFailure);
    }

    /**
     * Looks up the cache by translator type, not by scene, so scenes that map to the same type
     * share one instance. For example, scene 11 gives type 1: the first call builds a bookmark
     * translator and stores it, and later calls return that same object.
     */
    private CyContentsUpdaterParameterTranslator getOrCreateTranslator(final int scene) {
        final @CyTranslatorType int translatorType = convertToTranslatorType(scene);
        final CyContentsUpdaterParameterTranslator translatorCached = mTranslators.get(translatorType);
        if (translatorCached != null) {
            return translatorCached;
        }
        final CyContentsUpdaterParameterTranslator translator = createTranslator(translatorType);
        if (translator != null) {
            mTranslators.put(translatorType, translator);
        }
        return translator;
    }

    /**
     * Types 0 and 2, and any other value, all build a content-type translator, but types 0 and 2
     * are cached under different keys as separate instances.
     */
    private CyContentsUpdaterParameterTranslator createTranslator(final @CyTranslatorType int translatorType) {
        switch (translatorType) {
            case TRANSLATOR_TYPE_BASIC:
                return new CyContentsUpdaterParTransForContentType();
            case TRANSLATOR_TYPE_BOOKMARK:
                return new CyContentsUpdaterParTransForBookmark();
            case TRANSLATOR_TYPE_CONTENT:
                return new CyContentsUpdaterParTransForContentType();
            default:
                return new CyContentsUpdaterParTransForContentType();
        }
    }

    /**
     * Same lazy cache as getOrCreateTranslator, keyed by updater type; a null from createUpdater
     * is not stored, so creation would be tried again on the next call.
     */
    private CyContentsUpdater getOrCreateUpdater(final int scene) {
        final @CyUpdaterType int updaterType = convertToUpdaterType(scene);
        final CyContentsUpdater updaterCached = mUpdaters.get(updaterType);
        if (updaterCached != null) {
            return updaterCached;
        }
        final CyContentsUpdater updater = createUpdater(updaterType);
        if (updater != null) {
            mUpdaters.put(updaterType, updater);
        }
        return updater;
    }

    /**
     * The interest, favorite and bookmark updaters receive mUseState; the reading and content
     * updaters take no arguments.
     */
    private CyContentsUpdater createUpdater(final @CyUpdaterType int updaterType) {
        switch (updaterType) {
            case UPDATER_TYPE_READING:
                return new CyContentsUpdaterForDeleteReadingInfo();
            case UPDATER_TYPE_CONTENT:
                return new CyContentsUpdaterForDeleteContentData();
            case UPDATER_TYPE_INTEREST:
                return new CyContentsUpdaterForDeleteInterest(mUseState);
            case UPDATER_TYPE_FAVORITE:
                return new CyContentsUpdaterForDeleteFavorite(mUseState);
            case UPDATER_TYPE_BOOKMARK:
                return new CyContentsUpdaterForDeleteBookmark(mUseState);
            default:
                return null;
        }
    }

    /**
     * Scene 11 maps to the bookmark type and scene 10 to the content type; every other scene,
     * including 14, falls back to the basic type.
     */
    private @CyTranslatorType int convertToTranslatorType(final int scene) {
        switch (scene) {
            case 11:
                return TRANSLATOR_TYPE_BOOKMARK;
            case 10:
                return TRANSLATOR_TYPE_CONTENT;
            default:
                return TRANSLATOR_TYPE_BASIC;
        }
    }

    /**
     * For example, scene 13 gives UPDATER_TYPE_FAVORITE, so update deletes through a favorite
     * updater built with mUseState, while an unlisted scene such as 7 falls back to the interest
     * updater.
     */
    private @CyUpdaterType int convertToUpdaterType(final int scene) {
        switch (scene) {
            case 11:
                return UPDATER_TYPE_BOOKMARK;
            case 14:
                return UPDATER_TYPE_CONTENT;
            case 10:
                return UPDATER_TYPE_READING;
            case 3:
            case 5:
            case 13:
                return UPDATER_TYPE_FAVORITE;
            default:
                return UPDATER_TYPE_INTEREST;
        }
    }
}
