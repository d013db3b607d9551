/*
 * Collects pending "something changed" flags for many content categories and turns them into one
 * "updateComp" broadcast plus a MetadataNotificationEventHandler event. Database and
 * personalization listeners registered in initialize() only set flags under the shared LOCK, and
 * the checkIsUpdateInfoToTop overloads add flags too. The check runs on the single-thread
 * executor, or synchronously through notifyMetaUpdateComp. doCheckIsUpdateInfoToTop builds the key
 * list and a Bundle of 0/1 values, sends both, then clears every flag. All broadcasts go through
 * notifyMetaUpdate, which tags the Bundle with its notification name and posts sendBroadcastSync
 * through MainHandler. dispose() removes the listeners that initialize() added.
 */
package jp.ixrivo.app.core.content.metadata;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.clipping.ClippingEventHandler;
import jp.ixrivo.app.common.favorite.FavoriteEventHandler;
import jp.ixrivo.app.common.hide.HideEventHandler;
import jp.ixrivo.app.common.history.ReadingHistoryEventHandler;
import jp.ixrivo.app.common.interest.InterestEventHandler;
import jp.ixrivo.app.common.personalize.PersonalizeEventHandler;
import jp.ixrivo.app.common.personalize.PersonalizeEventListener;
import jp.ixrivo.app.common.recommend.RecommendArticleEventHandler;
import jp.ixrivo.app.common.util.BroadcastUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DatabaseEvent;
import jp.ixrivo.app.common.util.DatabaseEventListener;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper.UpdateCompKey;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;

import timber.log.Timber;

/**
 * メタデータ更新通知クラス
 */
class MetadataNotification extends BroadcastUtility {
    /**
     * Static monitor that guards every flag field. Listener callbacks, the executor thread and
     * direct callers all read and write the flags only while holding it. Java monitors are
     * reentrant, so nested synchronized blocks on it, as in notifyMetaUpdateComp calling
     * doCheckIsUpdateInfoToTop, do not deadlock.
     */
    private static final Object LOCK = new Object();
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static MetadataNotification sInstance = new MetadataNotification();

    // メタデータ更新・更新情報一覧取得に関する通知用名前の定数
    /** 通知名 updateFound */
    private static final String NOTIFY_VALUE_UPDATE_FOUND = "updateFound";
    /** 通知名 updateComp */
    private static final String NOTIFY_VALUE_UPDATE_COMP = "updateComp";
    /** 通知名 refreshReq */
    private static final String NOTIFY_VALUE_REFRESH_REQ = "refreshReq";
    /** 通知名称 */
    private static final String NOTIFY_NAME = "notificationName";
    /** 通知項目 アクションサーチの未読新着フラグ */
    private static final String NOTIFY_RESULT_KEY_ACTION_SEARCH = "action_search";
    /** 通知項目 アーカイブ管理の未読新着フラグ */
    private static final String NOTIFY_RESULT_KEY_ARCHIVE_MANAGEMENT = "archive_management";
    /** 通知項目 マイラックのブックマークの未読新着フラグ */
    private static final String NOTIFY_RESULT_KEY_BOOKMARK = "bookmark";
    /** 通知項目 お気に入り一覧の未読新着フラグ */
    private static final String NOTIFY_RESULT_KEY_FAVORITE = "favorite";
    /** 通知項目 非表示一覧の未読新着フラグ */
    private static final String NOTIFY_RESULT_KEY_HIDE = "hide";
    /** 通知項目 クリップ一覧の未読新着フラグ */
    private static final String NOTIFY_RESULT_KEY_CLIPPING = "clipping";
    /** 通知項目 雑誌履歴一覧の未読新着フラグ */
    private static final String NOTIFY_RESULT_KEY_HISTORY_MAGAZINE = "history_magazine";
    /** 通知項目 書籍履歴一覧の未読新着フラグ */
    private static final String NOTIFY_RESULT_KEY_HISTORY_BOOK = "history_book";
    /** 通知項目 更新要否フラグ */
    private static final String NOTIFY_RESULT_KEY_UPDATE_REQ = "update_req";
    /** 通知項目 ダウンロード更新フラグ */
    private static final String NOTIFY_RESULT_KEY_DOWNLOAD = "download";
    /** 通知項目 所有更新フラグ */
    private static final String NOTIFY_RESULT_KEY_OWNED = "owned";
    /** 通知項目 気になる更新フラグ */
    private static final String NOTIFY_RESULT_KEY_INTEREST = "interest";
    /** 通知項目 サムネイル更新フラグ */
    private static final String NOTIFY_RESULT_KEY_THUMBNAIL = "thumbnail";
    /** 通知項目 カート情報更新フラグ */
    private static final String NOTIFY_RESULT_KEY_CART = "cart";
    /** 通知項目 最終こんな記事もオススメしますが再取得されたことを示す通知項目 */
    private static final String NOTIFY_RESULT_KEY_RECOMMEND_ARTICLE = "recommend_article";
    /**
     * Set to 1 only by notifySimpleBook; doCheckIsUpdateInfoToTop never writes this key.
     */
    private static final String NOTIFY_RESULT_KEY_SIMPLE_BOOK = "simple_book";
    /** 通知項目 チケット更新フラグ */
    private static final String NOTIFY_RESULT_KEY_TICKET = "ticket";
    /** 通知項目 更新完了通知 */
    private static final String NOTIFY_RESULT_KEY_UPDATE_FIN = "update_fin";
    /** 通知項目 あなたにオススメが再取得されたことを示す更新フラグ */
    private static final String NOTIFY_RESULT_KEY_PERSONALIZE = "personalize_setting";
    /**
     * Unlike the flags below it (other than bookmark), this one is not touched by
     * setAllSettingsUpdated. It is cleared only at the end of doCheckIsUpdateInfoToTop.
     */
    private boolean mIsMetadataUpdated = false;
    private boolean mIsFavoriteUpdated = false;
    private boolean mIsHideUpdated = false;
    private boolean mIsClippingUpdated = false;
    private boolean mIsMagazineHistoryUpdated = false;
    private boolean mIsBookHistoryUpdated = false;
    private boolean mIsDownloadUpdated = false;
    private boolean mIsOwnedUpdated = false;
    /**
     * Like mIsMetadataUpdated, this flag is left out of setAllSettingsUpdated and is cleared only
     * at the end of each check.
     */
    private boolean mIsBookmarkUpdated = false;
    private boolean mIsInterestUpdated = false;
    private boolean mIsThumbnailUpdated = false;
    private boolean mIsCartUpdated = false;
    private boolean mIsRecommendArticleUpdated = false;
    private boolean mIsTicketUpdated = false;
    private boolean mIsPersonalizeUpdated = false;
    private boolean mIsUpdateFin = false;
    /**
     * A single worker thread, so checks queued by checkIsUpdateInfoToTop() run one after another
     * and never overlap each other.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private MetadataNotification() {
        super("MetaUpdate");
    }

    public static MetadataNotification getInstance() {
        return sInstance;
    }

    /**
     * Resets the pending flags before listening, so changes recorded before this call are not
     * reported. Metadata and bookmark flags are not reset here.
     */
    void initialize() {
        Timber.d("initialize()");

        setAllSettingsUpdated(false);

        // From here on, each listener only raises its flag. Nothing is broadcast until a
        // checkIsUpdateInfoToTop variant or notifyMetaUpdateComp runs the check.
        FavoriteEventHandler.getInstance().registerListener(mFavoriteListener);
        HideEventHandler.getInstance().registerListener(mHideListener);
        ClippingEventHandler.getInstance().registerListener(mClippingListener);
        ReadingHistoryEventHandler.getInstance().registerListener(mHistoryListener);
        InterestEventHandler.getInstance().registerListener(mInterestListener);

        RecommendArticleEventHandler.getInstance().registerListener(mRecommendArticleListener);
        PersonalizeEventHandler.getInstance().registerListener(mPersonalizeEventListener);
    }

    void dispose() {
        Timber.d("dispose()");

        // Unregisters exactly the seven listeners registered in initialize(); flags already set
        // stay set.
        FavoriteEventHandler.getInstance().unregisterListener(mFavoriteListener);
        HideEventHandler.getInstance().unregisterListener(mHideListener);
        ClippingEventHandler.getInstance().unregisterListener(mClippingListener);
        ReadingHistoryEventHandler.getInstance().unregisterListener(mHistoryListener);
        InterestEventHandler.getInstance().unregisterListener(mInterestListener);

        RecommendArticleEventHandler.getInstance().unregisterListener(mRecommendArticleListener);
        PersonalizeEventHandler.getInstance().unregisterListener(mPersonalizeEventListener);
    }

    private DatabaseEventListener mFavoriteListener = new DatabaseEventListener() {

        @Override
        public void onDataChanged(DatabaseEvent event) {
            // Any favorite change, whatever its operation, marks favorites as updated.
            synchronized (LOCK) {
                mIsFavoriteUpdated = true;
            }
        }
    };

    private DatabaseEventListener mHideListener = new DatabaseEventListener() {

        @Override
        public void onDataChanged(DatabaseEvent event) {
            synchronized (LOCK) {
                mIsHideUpdated = true;
            }
        }
    };

    private DatabaseEventListener mClippingListener = new DatabaseEventListener() {

        @Override
        public void onDataChanged(DatabaseEvent event) {
            synchronized (LOCK) {
                mIsClippingUpdated = true;
            }
        }
    };

    // 削除時、または記事以外の履歴の変更時に雑誌／書籍の履歴更新を記録する
    private DatabaseEventListener mHistoryListener = new DatabaseEventListener() {

        // Deletes always mark a history list, chosen by isSub. Other operations count only for
        // non-article entries. For example, an article insert sets nothing, while an article
        // delete with isSub true sets the magazine flag.
        @Override
        public void onDataChanged(DatabaseEvent event) {
            synchronized (LOCK) {
                if (event.operation == DatabaseEvent.Operation.DELETE) {
                    if (event.isSub) {
                        mIsMagazineHistoryUpdated = true;
                    } else {
                        mIsBookHistoryUpdated = true;
                    }
                } else if (!event.isArticle) {
                    if (event.isSub) {
                        mIsMagazineHistoryUpdated = true;
                    } else {
                        mIsBookHistoryUpdated = true;
                    }

                }
            }

        }
    };

    /**
     * Same as the listeners above, but written as a lambda.
     */
    private DatabaseEventListener mInterestListener = event -> {
        synchronized (LOCK) {
            mIsInterestUpdated = true;
        }
    };

    /**
     * 最終こんな記事もオススメしますが再取得された際に通知をするリスナーのインスタンス。
     */
    private DatabaseEventListener mRecommendArticleListener = event -> {
        synchronized (LOCK) {
            mIsRecommendArticleUpdated = true;
        }
    };

    /**
     * あなたにオススメが再取得された際に通知をするリスナーのインスタンス。
     */
    private PersonalizeEventListener mPersonalizeEventListener = () -> {
        synchronized (LOCK) {
            mIsPersonalizeUpdated = true;
        }
    };

    /**
     * 全ての更新設定状態を設定する。
     *
     * @param isUpdated 更新されたか。
     */
    private void setAllSettingsUpdated(boolean isUpdated) {
        // Covers 14 flags but leaves mIsMetadataUpdated and mIsBookmarkUpdated alone. Passing
        // true, as the expiry path in doCheckIsUpdateInfoToTop does, marks those 14 categories for
        // the broadcast.
        synchronized (LOCK) {
            mIsFavoriteUpdated = isUpdated;
            mIsHideUpdated = isUpdated;
            mIsClippingUpdated = isUpdated;
            mIsMagazineHistoryUpdated = isUpdated;
            mIsBookHistoryUpdated = isUpdated;
            mIsDownloadUpdated = isUpdated;
            mIsOwnedUpdated = isUpdated;
            mIsInterestUpdated = isUpdated;
            mIsThumbnailUpdated = isUpdated;
            mIsCartUpdated = isUpdated;
            mIsRecommendArticleUpdated = isUpdated;
            mIsTicketUpdated = isUpdated;
            mIsUpdateFin = isUpdated;
            mIsPersonalizeUpdated = isUpdated;
        }
    }

    /**
     * Sends "updateFound" with no extra data; this name skips the plan-change handling in
     * notifyMetaUpdate.
     */
    void notifyMetaUpdateFound() {
        Timber.d("notifyMetaUpdateFound()");
        notifyMetaUpdate(NOTIFY_VALUE_UPDATE_FOUND, null);
    }

    void notifyMetaRefreshRequest() {
        // Same as the Bundle overload with no extra data; notifyMetaUpdate then creates an empty
        // Bundle.
        notifyMetaRefreshRequest(null);
    }

    void notifyMetaRefreshRequest(Bundle bundle) {
        Timber.d("notifyMetaRefreshRequest(%s)", bundle);
        // A non-null bundle is changed in place: it receives the notificationName entry.
        notifyMetaUpdate(NOTIFY_VALUE_REFRESH_REQ, bundle);
    }

    /**
     * メタデータ更新完了通知メッセージ
     */
    void notifyMetaUpdateComp() {
        // Runs the check on the caller's thread, unlike checkIsUpdateInfoToTop(), which queues it
        // on the executor. METADATA is set first, so this call always produces an updateComp
        // broadcast.
        synchronized (LOCK) {
            Timber.d("notifyMetaUpdateComp()");
            mIsMetadataUpdated = true;
            doCheckIsUpdateInfoToTop();
        }
    }

    /**
     * 各更新通知のメッセージ
     *
     * @param notifyName 通知名（updateFound / updateComp / refreshReq を指定）
     * @param bundle     通知に付加するデータ
     */
    private void notifyMetaUpdate(final String notifyName, Bundle bundle) {
        Timber.d("notifyMetaUpdate(%s)", notifyName);

        // For every name except updateFound, the plan-changed flag is reset after use. For
        // updateComp with the flag set, a refreshReq is sent first. That nested call also resets
        // the flag, then queues its post before the updateComp post below.
        if (!NOTIFY_VALUE_UPDATE_FOUND.equals(notifyName)) {
            if (NOTIFY_VALUE_UPDATE_COMP.equals(notifyName)) {
                if (BehaviorManager.getIsChangedPlan()) {
                    notifyMetaRefreshRequest();
                }
            }
            BehaviorManager.setIsChangedPlan(false);
        }

        // Callers such as notifyMetaRefreshRequest() pass null, so an empty Bundle is made to
        // carry the notification name.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(NOTIFY_NAME, notifyName);

        // The lambda needs an effectively final reference, and the bundle parameter may have been
        // reassigned above.
        final Bundle broadcastBundle = bundle;
        // The send is done later through MainHandler.post, not within this call. Callers,
        // including doCheckIsUpdateInfoToTop while holding LOCK, are not blocked by the broadcast
        // itself.
        MainHandler.post(() -> sendBroadcastSync(broadcastBundle));
    }

    /**
     * アプリに最新の更新情報を伝える（更新が評価と発見済であれば通知する）
     */
    void checkIsUpdateInfoToTop() {
        // Returns at once; the check runs later on the executor thread, and its boolean result is
        // dropped.
        mExecutorService.execute(
                () -> doCheckIsUpdateInfoToTop()
        );
    }

    /**
     * アプリに最新の更新情報を伝える（更新が評価と発見済であれば通知する）
     *
     * @param isFavorite         お気に入り更新フラグ
     * @param isClipping         クリップ更新フラグ
     * @param isHide             非表示更新フラグ
     * @param isMagazineHistory  雑誌履歴更新フラグ
     * @param isBookHistory      書籍履歴更新フラグ
     */
    @Deprecated
    void checkIsUpdateInfoToTop(
            boolean isFavorite,
            boolean isClipping,
            @Deprecated boolean isHide,
            boolean isMagazineHistory,
            boolean isBookHistory) {
        // Delegates to the 11-argument form with the six newer flags false.
        checkIsUpdateInfoToTop(isFavorite, isClipping, isHide, isMagazineHistory, isBookHistory,
                false, false, false, false, false, false);
    }

    /**
     * アプリに最新の更新情報を伝える（更新が評価と発見済であれば通知する）
     *
     * @param isFavorite         お気に入り更新フラグ
     * @param isClipping         クリップ更新フラグ
     * @param isHide             非表示更新フラグ
     * @param isMagazineHistory  雑誌履歴更新フラグ
     * @param isBookHistory      書籍履歴更新フラグ
     * @param isDownload         ダウンロード更新フラグ
     * @param isOwned            所有更新フラグ
     * @param isInterest         気になる更新フラグ
     * @param isBookmark         ブックマーク更新フラグ
     * @param isThumbnail        サムネイル更新フラグ
     * @param isCart             カート更新フラグ
     */
    @Deprecated
    void checkIsUpdateInfoToTop(
            boolean isFavorite,
            boolean isClipping,
            @Deprecated boolean isHide,
            boolean isMagazineHistory,
            boolean isBookHistory,
            boolean isDownload,
            boolean isOwned,
            boolean isInterest,
            @Deprecated boolean isBookmark,
            boolean isThumbnail,
            boolean isCart) {

        // Only raises flags and never clears them. A false argument leaves a flag already set by a
        // listener untouched.
        synchronized (LOCK) {
            if (isFavorite) {
                mIsFavoriteUpdated = true;
            }
            if (isClipping) {
                mIsClippingUpdated = true;
            }
            if (isMagazineHistory) {
                mIsMagazineHistoryUpdated = true;
            }
            if (isBookHistory) {
                mIsBookHistoryUpdated = true;
            }
            if (isDownload) {
                mIsDownloadUpdated = true;
            }
            if (isOwned) {
                mIsOwnedUpdated = true;
            }
            if (isInterest) {
                mIsInterestUpdated = true;
            }
            if (isThumbnail) {
                mIsThumbnailUpdated = true;
            }
            if (isCart) {
                mIsCartUpdated = true;
            }
        }
        // Queues the check after the lock is released; the executor thread takes LOCK again inside
        // doCheckIsUpdateInfoToTop.
        checkIsUpdateInfoToTop();
    }

    /**
     * どんな更新があったか。
     */
    void checkIsUpdateInfoToTop(List<UpdateCompKey> updateCompKeyList) {
        // Duplicate keys are harmless because each key only sets a boolean; null entries are
        // logged and skipped. For example, [FAVORITE, null, FAVORITE] sets the favorite flag once
        // and logs one error.
        synchronized (LOCK) {
            for (UpdateCompKey updateCompKey : updateCompKeyList) {
                if (updateCompKey == null) {
                    Timber.e("updateComp key is null.");
                    continue;
                }

                switch (updateCompKey) {
                    case METADATA:
                        mIsMetadataUpdated = true;
                        break;
                    case FAVORITE:
                        mIsFavoriteUpdated = true;
                        break;
                    case HIDE:
                        mIsHideUpdated = true;
                        break;
                    case CLIPPING:
                        mIsClippingUpdated = true;
                        break;
                    case MAGAZINE_HISTORY:
                        mIsMagazineHistoryUpdated = true;
                        break;
                    case BOOK_HISTORY:
                        mIsBookHistoryUpdated = true;
                        break;
                    case DOWNLOAD:
                        mIsDownloadUpdated = true;
                        break;
                    case OWNED:
                        mIsOwnedUpdated = true;
                        break;
                    case INTEREST:
                        mIsInterestUpdated = true;
                        break;
                    case BOOK_MARK:
                        mIsBookmarkUpdated = true;
                        break;
                    case THUMBNAIL:
                        mIsThumbnailUpdated = true;
                        break;
                    case CART:
                        mIsCartUpdated = true;
                        break;
                    case RECOMMEND_ARTICLE:
                        mIsRecommendArticleUpdated = true;
                        break;
                    case TICKET:
                        mIsTicketUpdated = true;
                        break;
                    case UPDATE_FIN:
                        mIsUpdateFin = true;
                        break;
                    case PERSONALIZE:
                        mIsPersonalizeUpdated = true;
                        break;
                    default:
                        break;
                }
            }
        }
        checkIsUpdateInfoToTop();
    }

    /**
     * アプリに最新の更新情報を伝える（更新が評価と発見済であれば通知する）
     */
    private boolean doCheckIsUpdateInfoToTop() {
        // The whole check runs under LOCK. Flags raised by listeners during a run wait on the lock
        // and land after the reset at the end, so they are kept for the next check.
        boolean hasUpdate = false;

        List<UpdateCompKey> updateList = new ArrayList<>();
        synchronized (LOCK) {
            boolean needsResetNewPickup = false;
            if (mIsHideUpdated) {
                // A pending hide change resets the hide-loaded state in QualifiedInfoHolder before
                // anything is reported.
                QualifiedInfoHolder.resetIsHideLoaded();
            }

            // Cached new-pickup data depends on hides, personalization and favorites. For example,
            // only a favorite change clears the new-pickup cache but keeps the trend cache.
            if (mIsHideUpdated || mIsPersonalizeUpdated || mIsFavoriteUpdated) {
                needsResetNewPickup = true;
            }

            if (needsResetNewPickup) {
                NewPickupSelector.removeMemoryAndSharedPreferences();
            }

            // The trend cache is cleared only for hide or personalization changes, not for
            // favorites.
            if (mIsHideUpdated || mIsPersonalizeUpdated) {
                TrendArticleSelector.removeMemory();
            }

            // Every set flag goes into updateList, in this order. For example, favorite and
            // clipping both pending give [FAVORITE, CLIPPING]. The Bundle below carries every flag.
            if (mIsMetadataUpdated) {
                updateList.add(UpdateCompKey.METADATA);
                hasUpdate = true;
            }
            if (mIsFavoriteUpdated) {
                updateList.add(UpdateCompKey.FAVORITE);
                hasUpdate = true;
            }
            if (mIsHideUpdated) {
                updateList.add(UpdateCompKey.HIDE);
                hasUpdate = true;
            }
            if (mIsClippingUpdated) {
                updateList.add(UpdateCompKey.CLIPPING);
                hasUpdate = true;
            }
            if (mIsMagazineHistoryUpdated) {
                updateList.add(UpdateCompKey.MAGAZINE_HISTORY);
                hasUpdate = true;
            }
            if (mIsBookHistoryUpdated) {
                updateList.add(UpdateCompKey.BOOK_HISTORY);
                hasUpdate = true;
            }
            if(mIsDownloadUpdated) {
                updateList.add(UpdateCompKey.DOWNLOAD);
                hasUpdate = true;
            }
            if (mIsOwnedUpdated) {
                updateList.add(UpdateCompKey.OWNED);
                hasUpdate = true;
            }
            if (mIsBookmarkUpdated) {
                updateList.add(UpdateCompKey.BOOK_MARK);
                hasUpdate = true;
            }
            if(mIsInterestUpdated) {
                updateList.add(UpdateCompKey.INTEREST);
                hasUpdate = true;
            }
            if (mIsThumbnailUpdated) {
                updateList.add(UpdateCompKey.THUMBNAIL);
                hasUpdate = true;
            }
            if (mIsCartUpdated) {
                updateList.add(UpdateCompKey.CART);
                hasUpdate = true;
            }
            if (mIsRecommendArticleUpdated) {
                updateList.add(UpdateCompKey.RECOMMEND_ARTICLE);
                hasUpdate = true;
            }
            if (mIsTicketUpdated) {
                updateList.add(UpdateCompKey.TICKET);
                hasUpdate = true;
            }
            if (mIsPersonalizeUpdated) {
                updateList.add(UpdateCompKey.PERSONALIZE);
                hasUpdate = true;
            }
            if (mIsUpdateFin) {
                updateList.add(UpdateCompKey.UPDATE_FIN);
                hasUpdate = true;
            }
            // Runs only when no flag is pending, because && short-circuits. If the stored list
            // results have expired, it marks the 14 reset flags as updated. A broadcast is then
            // sent while updateList stays empty, so event listeners receive an empty list.
            if (!hasUpdate && QualifiedInfoHolder.clearLastGetListResultsIfExpired()) {
                setAllSettingsUpdated(true);
                hasUpdate = true;
            }

            if (!CollectionUtility.isEmpty(updateList)) {
                hasUpdate = true;
            }

            if (hasUpdate) {
                // 8 is only an initial capacity. The Bundle ends up with 16 int entries plus the
                // notificationName that notifyMetaUpdate adds.
                Bundle bundle = new Bundle(8);
                bundle.putInt(NOTIFY_RESULT_KEY_FAVORITE, mIsFavoriteUpdated ? 1 : 0);
                bundle.putInt(NOTIFY_RESULT_KEY_HIDE, mIsHideUpdated ? 1 : 0);
                bundle.putInt(NOTIFY_RESULT_KEY_CLIPPING, mIsClippingUpdated ? 1 : 0);
                bundle.putInt(NOTIFY_RESULT_KEY_HISTORY_MAGAZINE, mIsMagazineHistoryUpdated ? 1 : 0);
                bundle.putInt(NOTIFY_RESULT_KEY_HISTORY_BOOK, mIsBookHistoryUpdated ? 1 : 0);
                // The metadata flag is reported under the "update_req" key.
                bundle.putInt(NOTIFY_RESULT_KEY_UPDATE_REQ, mIsMetadataUpdated ? 1 : 0);
                bundle.putInt(NOTIFY_RESULT_KEY_DOWNLOAD, mIsDownloadUpdated ? 1 : 0);
                bundle.putInt(NOTIFY_RESULT_KEY_OWNED, mIsOwnedUpdated ? 1 : 0);
                bundle.putInt(NOTIFY_RESULT_KEY_INTEREST, mIsInterestUpdated ? 1 : 0);
                bundle.putInt(NOTIFY_RESULT_KEY_BOOKMARK, mIsBookmarkUpdated ? 1 : 0);
                bundle.putInt(NOTIFY_RESULT_KEY_THUMBNAIL, mIsThumbnailUpdated ? 1 : 0);
                bundle.putInt(NOTIFY_RESULT_KEY_CART, mIsCartUpdated ? 1 : 0);
                bundle.putInt(NOTIFY_RESULT_KEY_RECOMMEND_ARTICLE, mIsRecommendArticleUpdated ? 1 : 0);
                bundle.putInt(NOTIFY_RESULT_KEY_TICKET, mIsTicketUpdated ? 1 : 0);
                bundle.putInt(NOTIFY_RESULT_KEY_UPDATE_FIN, mIsUpdateFin ? 1 : 0);
                bundle.putInt(NOTIFY_RESULT_KEY_PERSONALIZE, mIsPersonalizeUpdated ? 1 : 0);

                Timber.d("doCheckIsUpdateInfoToTop result=%s", bundle);
                // Goes through notifyMetaUpdate, so a pending plan change first triggers a
                // refreshReq broadcast.
                notifyMetaUpdate(NOTIFY_VALUE_UPDATE_COMP, bundle);
                // Each call gets its own new updateList, and listeners get it in the order built
                // above.
                MetadataNotificationEventHandler.getInstance().notifyEvent(listener -> listener.onMetadataNotify(updateList));
            }
            // Every flag is cleared whether or not anything was sent, including the two that
            // setAllSettingsUpdated skips.
            mIsMetadataUpdated = false;
            mIsBookmarkUpdated = false;
            setAllSettingsUpdated(false);
        }
        Timber.v("end doCheckIsUpdateInfoToTop() -> %s", hasUpdate);
        return hasUpdate;
    }

    void notifySearch() {
        Timber.v("start.");
        // Sends an updateComp whose only result key is action_search=1. No flags are read or
        // cleared, but the plan-change handling in notifyMetaUpdate still applies.
        Bundle bundle = new Bundle(8);
        bundle.putInt(NOTIFY_RESULT_KEY_ACTION_SEARCH, 1);
        notifyMetaUpdate(NOTIFY_VALUE_UPDATE_COMP, bundle);
    }

    void notifySimpleBook() {
        Timber.v("start.");
        // Same pattern as notifySearch, with only simple_book=1.
        Bundle bundle = new Bundle(8);
        bundle.putInt(NOTIFY_RESULT_KEY_SIMPLE_BOOK, 1);
        notifyMetaUpdate(NOTIFY_VALUE_UPDATE_COMP, bundle);
    }

    void notifyArchiveManagement() {
        Timber.v("start.");
        // Same pattern as notifySearch, with only archive_management=1.
        Bundle bundle = new Bundle(8);
        bundle.putInt(NOTIFY_RESULT_KEY_ARCHIVE_MANAGEMENT, 1);
        notifyMetaUpdate(NOTIFY_VALUE_UPDATE_COMP, bundle);
    }

}
