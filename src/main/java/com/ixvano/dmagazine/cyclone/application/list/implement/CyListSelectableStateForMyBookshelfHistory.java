/*
 * Handles a My Bookshelf list in its history state, choosing how to convert and delete the
 * selected items from the sub-scene that _sceneIndexState.getInMyBook(9) returns at call time.
 * Scene 3 selects the visiting translator and updater, and scene 4 selects the content-type
 * translator and content-data updater. Any other scene selects the basic translator and
 * reading-info updater. Objects are built on first use and cached per type, so
 * convertFromContentToParameters and update each reuse one instance per type for the life of this
 * state.
 */
package com.ixvano.dmagazine.cyclone.application.list.implement;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.application.contentupdater.CyContentsUpdater;
import com.ixvano.dmagazine.cyclone.application.contentupdater.CyContentsUpdaterParameterTranslator;
import com.ixvano.dmagazine.cyclone.application.contentupdater.implement.CyContentsUpdaterForDeleteContentData;
import com.ixvano.dmagazine.cyclone.application.contentupdater.implement.CyContentsUpdaterForDeleteReadingInfo;
import com.ixvano.dmagazine.cyclone.application.contentupdater.implement.CyContentsUpdaterForDeleteVisitingInfo;
import com.ixvano.dmagazine.cyclone.application.contentupdater.implement.CyContentsUpdaterParTransForBasic;
import com.ixvano.dmagazine.cyclone.application.contentupdater.implement.CyContentsUpdaterParTransForContentType;
import com.ixvano.dmagazine.cyclone.application.contentupdater.implement.CyContentsUpdaterParTransForVisitingType;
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
 * MyBookshlef Listの「状態：履歴」での処理を行う.
 *
 */
public class CyListSelectableStateForMyBookshelfHistory implements CyListSelectableState {
    /**
     * Source-only marker for int translator types; it performs no checking at compile or run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface CyTranslatorType {}
    /**
     * 変換クラスタイプ：基本
     */
    private static final int TRANSLATOR_TYPE_BASIC = 0;

    /**
     * 変換クラスタイプ：最終訪問日（新刊案内の状態）
     */
    private static final int TRANSLATOR_TYPE_VISITING = 1;

    /**
     * 変換クラスタイプ：コンテンツ
     */
    private static final int TRANSLATOR_TYPE_CONTENT = 2;

    @Retention(RetentionPolicy.SOURCE)
    private @interface CyUpdaterType {}
    /**
     * 更新クラスタイプ：閲覧情報
     */
    private static final int UPDATER_TYPE_READING = 0;

    /**
     * 更新クラスタイプ：最終訪問日
     */
    private static final int UPDATER_TYPE_VISITING = 1;

    /**
     * 更新クラスタイプ：コンテンツ
     */
    private static final int UPDATER_TYPE_CONTENT = 2;

    /**
     * Provides _sceneIndexState, which is consulted on every convert and update call.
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
     */
    public CyListSelectableStateForMyBookshelfHistory(CyApplicationViewInteractor interactor) {
        mApplicationViewInteractor = interactor;
        // The caches start empty and hold at most three entries each, one per type constant.
        mTranslators = new HashMap<>();
        mUpdaters = new HashMap<>();
    }

    @Override
    public CyFixedValuePair<List<Map<String, Object>>, List<CyContent>> convertFromContentToParameters(final List<CyContent> contents, final int pressedButton) {
        CyContentsUpdaterParameterTranslator translator = getOrCreateTranslator(mApplicationViewInteractor._sceneIndexState.getInMyBook(9));
        // A null translator gives a null parameter list rather than an exception.
        final List<Map<String, Object>> parameters = translator == null ? null : translator.translate(contents, pressedButton);
        // This state returns no filtered content list, so the second value is always null.
        return new CyFixedValuePair<>(
                parameters,
                null
        );
    }

    @Override
    public void update(final List<Map<String, Object>> parameters, final int pressedButton, final CyCallbackOnFinished callbackOnSuccess, final CyCallbackOnFinishedWith<Boolean> callbackOnFailure) {
        // The scene is read again here, so it should match the scene used when the parameters were
        // built.
        CyContentsUpdater updater = getOrCreateUpdater(mApplicationViewInteractor._sceneIndexState.getInMyBook(9));
        // Without an updater the call ends silently and neither callback runs.
        if (updater == null) {
            return;
        }
        // Only the failure callback is given to the updater, and pressedButton is not consulted.
        updater.update(parameters, callbackOnFailure);
    }

    /**
     * Caches by translator type. For example, scene 3 gives type 1: the first call builds a
     * visiting translator and stores it, and later calls for scene 3 return the same object.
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
     * Every type constant has a case, so the null default is reached only for values outside 0 to
     * 2.
     */
    private CyContentsUpdaterParameterTranslator createTranslator(final @CyTranslatorType int translatorType) {
        switch (translatorType) {
            case TRANSLATOR_TYPE_BASIC:
                return new CyContentsUpdaterParTransForBasic();
            case TRANSLATOR_TYPE_VISITING:
                return new CyContentsUpdaterParTransForVisitingType();
            case TRANSLATOR_TYPE_CONTENT:
                return new CyContentsUpdaterParTransForContentType();
            default:
                return null;
        }
    }

    /**
     * A null from createUpdater is returned but not stored, so a later call would try to create it
     * again.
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

    private CyContentsUpdater createUpdater(final @CyUpdaterType int updaterType) {
        switch (updaterType) {
            case UPDATER_TYPE_READING:
                return new CyContentsUpdaterForDeleteReadingInfo();
            case UPDATER_TYPE_VISITING:
                return new CyContentsUpdaterForDeleteVisitingInfo();
            case UPDATER_TYPE_CONTENT:
                return new CyContentsUpdaterForDeleteContentData();
            default:
                return null;
        }
    }

    /**
     * Scene 3 maps to the visiting type and scene 4 to the content type; any other scene, such as
     * 0, uses the basic translator.
     */
    private @CyTranslatorType int convertToTranslatorType(final int scene) {
        switch (scene) {
            case 3:
                return TRANSLATOR_TYPE_VISITING;
            case 4:
                return TRANSLATOR_TYPE_CONTENT;
            default:
                return TRANSLATOR_TYPE_BASIC;
        }
    }

    /**
     * Mirrors convertToTranslatorType: scene 3 picks the visiting updater, scene 4 content data,
     * and any other scene reading info, so convert and update stay paired.
     */
    private @CyUpdaterType int convertToUpdaterType(final int scene) {
        switch (scene) {
            case 3:
                return UPDATER_TYPE_VISITING;
            case 4:
                return UPDATER_TYPE_CONTENT;
            default:
                return UPDATER_TYPE_READING;
        }
    }
}
