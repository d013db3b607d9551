/*
 * Runs one-time data migrations whenever the installed app version differs from the version last
 * stored in Configuration. updateCheck compares the two versions. When no version is stored it
 * seeds defaults. Otherwise it turns the old version into an integer and passes it to a fixed
 * sequence of nested Update classes, each of which acts only when that integer lies below its own
 * threshold, so an install several versions behind gets every applicable step in order.
 * Magazine-type apps run one chain and other apps another, and several steps call helpers of other
 * nested classes. Afterwards it records the new version, raises the updated flag read through
 * isAppUpdated, and refreshes the license, service-item and metadata version markers from
 * resources.
 */
package com.ixvano.dmagazine.custom;

import android.database.SQLException;
import android.text.TextUtils;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.dmagazineservice.DMagazineServiceManager;
import com.ixvano.dmagazine.custom.utilities.CustomAppData;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.biggenre.BigGenreManager;
import jp.ixrivo.app.common.favorite.FavoriteDownloadManager;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.history.ReadingHistoryManager;
import jp.ixrivo.app.common.interest.InterestManager;
import jp.ixrivo.app.common.owned.OwnedManager;
import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.util.ApplicationUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.FileUtility;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.CachesV3;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.FavoritesV2;
import jp.ixrivo.app.common.util.database.FavoritesV2_Table;
import jp.ixrivo.app.common.util.database.OrsInfos;
import jp.ixrivo.app.common.util.database.OrsInfos_DB;
import jp.ixrivo.app.common.util.database.OrsInfos_DB_Table;
import jp.ixrivo.app.common.util.database.OrsInfos_Table;
import jp.ixrivo.app.common.util.database.ReadingHistoriesV2;
import jp.ixrivo.app.common.util.storage.ExternalCacheDir;
import jp.ixrivo.app.common.util.storage.ExternalFilesDir;
import jp.ixrivo.app.common.util.storage.MwFile;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.util.storage.StorageUseCase;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.core.content.content.ContentId;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentSharedPreferences;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.identity.applock.AppLockManager;
import jp.ixrivo.app.core.identity.applock.AppLockType;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.behavior.ServiceItemsSharedPreferences;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.ConfigurationUtility;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.configuration.MigrationConfiguration;
import jp.ixrivo.app.core.identity.device.DeviceUtility;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.session.SessionManager;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

import static jp.ixrivo.app.core.identity.configuration.ConfigurationKey.*;

/**
 * Every member is static. The only state held here is the cached updated flag; all other state
 * lives in Configuration, shared preferences, files and the databases the steps touch.
 */
public class UpdateAppManager {
    /**
     * Cache of IS_APP_UPDATED. Null means it has not yet been read from Configuration, so the
     * first isAppUpdated call loads it and later calls reuse it without reading storage again.
     */
    private static Boolean sIsAppUpdated;

    public static boolean isAppUpdated() {
        // Lazy load: a missing stored value becomes false, so after this block the field is
        // non-null and unboxing it on return cannot fail.
        if (sIsAppUpdated == null) {
            sIsAppUpdated = Configuration.get(IS_APP_UPDATED);
            if (sIsAppUpdated == null) {
                sIsAppUpdated = false;
            }
        }
        Timber.d("isAppUpdated() -> %s", sIsAppUpdated);
        return sIsAppUpdated;
    }

    /**
     * Updates the cache and the persisted value together, so later isAppUpdated calls in this
     * process and after a restart both see the same value.
     */
    public static void setAppUpdated(boolean appUpdated) {
        Timber.d("setAppUpdated(): %s -> %s", sIsAppUpdated, appUpdated);
        sIsAppUpdated = appUpdated;
        Configuration.put(IS_APP_UPDATED, appUpdated);
    }

    public static void updateCheck() {
        Timber.d("start updateCheck()");
        // Registers false as the default for IS_APP_UPDATED before anything below reads or writes
        // that key.
        ConfigurationUtility.registerDefaultSetting(IS_APP_UPDATED, false);
        String appVer = ApplicationUtility.getInstance().getAppVersion();
        Timber.d("updateCheck(): appVer = %s", appVer);
        String oldAppVer = Configuration.get(APP_VERSION);
        // Everything below runs only when the stored version differs from the current one,
        // including when nothing is stored. A launch with an unchanged version does nothing but
        // log.
        if (!appVer.equals(oldAppVer)) {
            Timber.d("updateCheck(): app version changed: %s -> %s", oldAppVer, appVer);
            // No stored version is treated as a first run. No migration step runs; instead the
            // license agreement is reset, the last access date is seeded only when the MAIN
            // session has none, and genre data is initialised.
            if (TextUtils.isEmpty(oldAppVer)) {
                CustomAppData.setLicenseAgreement(false);
                if (TextUtils.isEmpty(SessionManager.getInstance().getLastAccessDate(AccountType.MAIN))) {
                    SessionUtility.initializeLastAccessDate();
                }
                BigGenreManager.initData();
            } else {
                try {
                    // The old version is normalised by getFixedLengthAppVersion and parsed for
                    // threshold comparisons. If parsing fails, the NumberFormatException skips
                    // every migration step, yet the code after the try still marks the app updated
                    // and stores the new version, so the steps are not attempted on the next
                    // launch.
                    int intAppVersion = Integer.parseInt(DeviceUtility.getFixedLengthAppVersion(oldAppVer) );
                    ServiceManager serviceManager = ServiceManager.getInstance();
                    // Example: a magazine app whose old version parses to 20300 runs the MEM_LIMIT
                    // block if no limit is stored, the SUB business-login block if SUB is
                    // temporary, and the download-setting block if SUB is neither preview nor
                    // none. It then reaches Update20410 and every later step, since 20300 is below
                    // each of their thresholds.
                    if (serviceManager.isAppTypeMagazine()) {
                        Timber.d("For Magazine.");
                        // Applies only to versions up to and including 20304, and only when no
                        // MEM_LIMIT exists, so an already stored limit is kept.
                        if (intAppVersion <= 20304 && (Configuration.get(MEM_LIMIT) == null)) {
                            // total internal space in MB
                            long totalSpace = StorageUtility.getTotalSpace(StorageType.INTERNAL) >> 20;
                            // Example: 32 GiB of internal space is 34359738368 bytes, which
                            // shifted right by 20 gives 32768, and that value is passed to
                            // getOldDefaultMemLimit.
                            Configuration.put(MEM_LIMIT, StorageUseCase.getOldDefaultMemLimit(totalSpace));
                        }
                        if (intAppVersion < 20400 && serviceManager.getServiceType(AccountType.SUB) == ServiceType.TEMPORARY) {
                            serviceManager.setBizLogin(AccountType.SUB, true);
                        }
                        if (intAppVersion < 20408
                                && !serviceManager.isPreview(AccountType.SUB)
                                && !serviceManager.isNone(AccountType.SUB)) {
                            // The stored value may be absent, a Boolean, or already an integer.
                            // The instanceof check treats only a Boolean true as on, and that is
                            // replaced by the integer 2. Any other value becomes 0, and the dialog
                            // flag is set to whether the SUB plan id equals DM111-0001.
                            Object isDlAlreadyOn = Configuration.get(BACKGROUND_DOWNLOAD_SETTING);
                            if (isDlAlreadyOn instanceof Boolean && (boolean) isDlAlreadyOn) {
                                Configuration.put(BACKGROUND_DOWNLOAD_SETTING, 2);
                            } else {
                                Timber.d("updateCheck(): NEED_SHOW_DOWNLOAD_SETTING_DIALOG set true.");
                                final String servicePlanId = serviceManager.getServicePlanId(AccountType.SUB);
                                final boolean needShow = "DM111-0001".equals(servicePlanId);
                                Configuration.put(NEED_SHOW_DOWNLOAD_SETTING_DIALOG, needShow);
                                Configuration.put(BACKGROUND_DOWNLOAD_SETTING, 0);
                            }
                        }
                        // Steps are called in ascending threshold order, and each checks
                        // intAppVersion itself. For example, an install at 30110 skips Update20410
                        // through Update30104 and runs from Update30112 onward.
                        Update20410.update(intAppVersion);
                        Update30000.update(intAppVersion);
                        Update30000v2.update(intAppVersion);
                        Update30000v3.update(intAppVersion);
                        Update30000v4.update(intAppVersion);
                        Update30000v5.update(intAppVersion);
                        Update30104.update(intAppVersion);
                        Update30112.update(intAppVersion);
                        Update30122.update(intAppVersion);
                        Update30200.update(intAppVersion);
                        Update40000.update(intAppVersion);
                    } else {
                        Timber.d("For Book.");
                        // Book chain, using the same pattern. For example, an old version of 10205
                        // skips Update10006, Update10102 and Update10200, and runs Update10206
                        // through Update10220.
                        Update10006.update(intAppVersion);
                        Update10102.update(intAppVersion);
                        Update10200.update(intAppVersion);
                        Update10206.update(intAppVersion);
                        Update10208.update(intAppVersion);
                        Update10210.update(intAppVersion);
                        Update10214.update(intAppVersion);
                        Update10216.update(intAppVersion);
                        Update10220.update(intAppVersion);
                    }
                } catch (NumberFormatException e) {
                    Timber.d(e, "updateCheck(): intAppVersion parseInt error");
                }
            }

            // Set regardless of which branch ran or whether parsing failed, so isAppUpdated
            // returns true afterwards until setAppUpdated is called again.
            setAppUpdated(true);
            Configuration.put(APP_VERSION, appVer);

            // When the resource license version is higher than the stored one, the stored
            // agreement is set to false and the new version is recorded. An equal or lower
            // resource value leaves both untouched.
            int oldLicenseVer = Configuration.get(LICENSE_VERSION);
            int newLicenseVer = ContextUtility.getContext().getResources().getInteger(R.integer.LicenseVersion);
            Timber.d("updateCheck(): oldLicenseVer=%d, newLicenseVer=%d", oldLicenseVer, newLicenseVer);
            if (oldLicenseVer < newLicenseVer) {
                Configuration.put(IS_LICENSE_AGREEMENT, false);
                Configuration.put(LICENSE_VERSION, newLicenseVer);
            }

            // Same pattern for the default service items: a higher resource version reloads the
            // defaults once and stores that version, so the reload does not repeat on later
            // version changes.
            int oldServiceItemsVer = Configuration.get(SERVICE_ITEMS_DEF_VERSION);
            int newServiceItemsVer = ContextUtility.getContext().getResources().getInteger(R.integer.service_items_version);
            Timber.d("updateCheck(): oldServiceItemsVer=%d, newServiceItemsVer=%d", oldServiceItemsVer, newServiceItemsVer);
            if (oldServiceItemsVer < newServiceItemsVer) {
                ServiceItemsSharedPreferences.updateDefaultServiceItems();
                Configuration.put(SERVICE_ITEMS_DEF_VERSION, newServiceItemsVer);
            }

            // A resource value of -1 disables this check. Example: with 1 stored and 2 in
            // resources, qualified metadata for the current MAIN plan is deleted and 2 is stored;
            // a later launch with the resource still at 2 skips the deletion.
            final int newMainMajorNoVer = ContextUtility.getContext().getResources().getInteger(R.integer.main_major_no_version);
            if (newMainMajorNoVer != -1) {
                int oldMainMajorNoVer = Configuration.get(MAIN_MAJOR_NO_VERSION);
                Timber.d("oldMainMajorNoVer=%d, newMainMajorNoVer=%d", oldMainMajorNoVer, newMainMajorNoVer);
                if (oldMainMajorNoVer < newMainMajorNoVer) {
                    MetadataWrapper.deleteQualifiedInfo(BehaviorManager.getCurrentPlan(AccountType.MAIN), ServiceSelect.MAIN);
                    Configuration.put(MAIN_MAJOR_NO_VERSION, newMainMajorNoVer);
                }
            }

            // Same check for the SUB side, with its own resource value and configuration key, so
            // MAIN and SUB metadata can be reset independently.
            final int newSubMajorNoVer = ContextUtility.getContext().getResources().getInteger(R.integer.sub_major_no_version);
            if (newSubMajorNoVer != -1) {
                int oldSubMajorNoVer = Configuration.get(SUB_MAJOR_NO_VERSION);
                Timber.d("oldSubMajorNoVer=%d, newSubMajorNoVer=%d", oldSubMajorNoVer, newSubMajorNoVer);
                if (oldSubMajorNoVer < newSubMajorNoVer) {
                    MetadataWrapper.deleteQualifiedInfo(BehaviorManager.getCurrentPlan(AccountType.SUB), ServiceSelect.SUB);
                    Configuration.put(SUB_MAJOR_NO_VERSION, newSubMajorNoVer);
                }
            }
        }
        Timber.d("end updateCheck()");
    }

    /**
     * Each Update class holds a threshold and an update method that runs its steps only for older
     * installs. This one compares with <=, so 10004 and below run while 10005 does not.
     */
    private static class Update10006 {
        private static final int VERSION = 10004;

        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);

            if (intAppVersion <= VERSION) {
                ContentManager.deletePreviewCache();
            }
        }
    }

    private static class Update10102 {
        private static final int VERSION = 10102;

        /**
         * Below 10102, both interest migrations run: the database one first, then the shard one.
         */
        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);

            if (intAppVersion < VERSION) {
                InterestManager.migrateInterestDbForKeyString();
                InterestManager.migrateInterestShardForKeyString();
            }
        }
    }

    /**
     * Book step below 10200. The same calls appear in Update30000v4 for the magazine chain, so
     * changing one does not change the other.
     */
    private static class Update10200 {
        private static final int VERSION = 10200;

        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);

            if (intAppVersion < VERSION) {
                MetadataWrapper.deleteOldQualifiedInfo();

                DownloadUtility.migrateDownloadInfosV2();

                FileUtility.cacheDirectoryRenameToFile();

                // The owned products table is dropped and ARCHIVED_PRODUCTS removed before genre
                // data is reinitialised and migrationWithShared runs.
                OwnedManager.dropOwnedProductsTable();
                Configuration.remove(ARCHIVED_PRODUCTS);
                BigGenreManager.initData();
                RichOwnedManagerV2.getInstance().migrationWithShared();

                ContentManager.migrateDeleteProductIds();
            }
        }
    }

    private static class Update10206 {
        private static final int VERSION = 10206;

        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);

            if (intAppVersion < VERSION) {
                RichOwnedManagerV2.getInstance().removeAllContentLastModified();
                ReadingHistoryManager.deleteInfoOfPreview();
            }
        }
    }

    private static class Update10208 {
        private static final int VERSION = 10208;

        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);

            if (intAppVersion < VERSION) {
                Configuration.remove(IS_SERVICE_OVERVIEW_DISPLAYED);
            }
        }
    }

    private static class Update10210 {
        private static final int VERSION = 10210;

        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);

            // Borrows Update30104's tag-code rewrite, so the Book chain also rewrites favorites
            // tagged 2A30. Edits to that helper affect both chains.
            if (intAppVersion < VERSION) {
                RichOwnedManagerV2.getInstance().removeAllContentLastModified();
                Configuration.put(IS_SEND_ALL_FAVORITE_INFO, true);
                Update30104.updateTagCode2A30To1A20();
            }
        }
    }

    private static class Update10214 {
        private static final int VERSION = 10214;

        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);

            // Calls three of Update30112's helpers but not cleanIfIllegalBiz, which only the
            // magazine chain runs.
            if (intAppVersion < VERSION) {
                Update30112.updateOrsCdnDomain();
                Update30112.deleteDuplicationReadingHistory();
                Update30112.validateServicePlanId();
            }
        }
    }

    private static class Update10216 {
        private static final int VERSION = 10216;

        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);

            if (intAppVersion < VERSION) {
                RichOwnedManagerV2.getInstance().removeAllArchiveLastModified();
            }
        }
    }

    private static class Update10220 {
        private static final int VERSION = 10220;

        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);

            // Order: account-scoped keys move first, then the sub-data check decides
            // NEED_DELETE_SUB_DATA, and then cache rows are re-flagged in the background.
            if (intAppVersion < VERSION) {
                migrateConfiguration();
                if (checkExistSubData()) {
                    Configuration.put(NEED_DELETE_SUB_DATA, true);
                }
                updateIsSubForCaches();
            }
        }

        /**
         * Runs only when the MAIN and SUB account ids differ; TextUtils.equals treats two nulls as
         * equal, so two missing ids skip it. For each account-scoped key, the value is put into
         * Configuration before it is removed from MigrationConfiguration. Keys that are not
         * account-scoped are left where they are.
         */
        private static void migrateConfiguration() {
            if (!TextUtils.equals(SessionManager.getInstance().getAccountId(AccountType.MAIN),
                    SessionManager.getInstance().getAccountId(AccountType.SUB))) {
                for (ConfigurationKey key : ConfigurationKey.values()) {
                    if (key.isAccount()) {
                        Configuration.put(key, MigrationConfiguration.get(key));
                        MigrationConfiguration.remove(key);
                    }
                }
            }
        }

        /**
         * The || chain stops at the first true. The result is true when SUB cache data, SUB
         * favorites or favorite downloads exist, or when SUB is logged in.
         */
        private static boolean checkExistSubData() {
            return ContentManager.hasSubCacheData() ||
                    FavoriteManager.hasSubFavoriteData() ||
                    FavoriteDownloadManager.hasData() ||
                    !ServiceManager.getInstance().isNotLoggedIn(AccountType.SUB);
        }

        /**
         * The work runs on a new single-thread executor. shutdown lets the queued task finish but
         * does not wait for it, so this method, and updateCheck, can return and log "end." before
         * any row is updated.
         */
        private static void updateIsSubForCaches() {
            Timber.v("start.");
            final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
            // Holds the CachesV3 lock through transactWithLocks while every row is read. For each
            // row, isSub is recomputed from its product id, content type and segment number, then
            // saved. Null rows are skipped. An exception ends the loop and is logged, so rows
            // after the failing one keep their old flag.
            singleThreadExecutor.execute(() -> DatabaseUtility.transactWithLocks(Collections.singletonList(CachesV3.class), () -> {
                try {
                    for (CachesV3 caches : new Select().from(CachesV3.class).queryList()) {
                        if (caches == null) {
                            continue;
                        }
                        caches.isSub = ProductsManager.isSubCheckProductInfo(new Product(caches.productId, caches.contentType, caches.segmentNo));
                        caches.save();
                    }
                } catch (Exception e) {
                    Timber.e(e, "sql error.");
                }
            }));
            singleThreadExecutor.shutdown();
            Timber.v("end.");
        }
    }

    private static class Update20410 {
        private static final int VERSION = 20410;

        private static void update(int intAppVersion) {
            Timber.d("Update20410#update(%s)", intAppVersion);

            // Early-return form of the same rule the other steps use: only versions strictly below
            // 20410 continue.
            if (VERSION <= intAppVersion) {
                return;
            }

            // Order: legacy content folders and cover directories first, then per-plan metadata
            // keys, then the active viewer and list id, and finally the last-modified preferences.
            deleteMwContentFolder();

            deleteCoverDir();

            deleteMetadata();

            migrateActiveViewer();
            migrateListId();

            migrateLastModified();
        }

        /**
         * For each legacy content root, every product id found there is wrapped in a Product and
         * their caches are deleted before the directory is passed to directoryRenameToTmp.
         * Update30000 reuses this method.
         */
        private static void deleteMwContentFolder() {
            for (MwFile lagacyDir : ContentUtility.getLegacyContentRootDirList()) {
                List<String> productIdList = ContentId.getAllProductIdInDir(lagacyDir);
                List<Product> productList = new ArrayList<>();
                for (String productId : productIdList) {
                    productList.add(new Product(productId));
                }

                ContentManager.deleteCaches(productList);
                FileUtility.directoryRenameToTmp(lagacyDir);
            }
        }

        private static void deleteCoverDir() {
            for (MwFile coversDir : ContentUtility.getCoversRootDirList()) {
                FileUtility.directoryRenameToTmp(coversDir);
            }
        }

        /**
         * Example: a SUB plan whose toString is P yields the key metadata_P, which is passed to
         * ConfigurationUtility.removeAll.
         */
        private static void deleteMetadata() {
            for (Plan plan : BehaviorManager.getPlanCode(AccountType.SUB).getPlanSet()) {
                String metadataKey = String.format("metadata_%s", plan.toString());
                ConfigurationUtility.removeAll(metadataKey);
            }
        }

        private static void migrateActiveViewer() {
            String oldProductId = Configuration.get(ACTIVE_VIEWER_PRODUCT);
            // The stored active viewer id is parsed as a ContentId and stored again in its
            // product-id form.
            String productId = new ContentId(oldProductId).getProductId();
            Configuration.putActiveViewer(new Product(productId));
        }

        private static void migrateListId() {
            String oldState = Configuration.get(LIST_ID);
            Timber.d("migrateListId() oldState: " + oldState);
            // A missing or empty old list id is not migrated. The LIST_ID key itself is not
            // removed here.
            if (!TextUtils.isEmpty(oldState)) {
                BehaviorManager.setListId(oldState);
            }
        }

        private static void migrateLastModified() {
            Map<String, ?> allContentSp = ContentSharedPreferences.getAll();
            Timber.d("migrateLastModified() all: " + allContentSp);
            if (CollectionUtility.isEmpty(allContentSp)) {
                return;
            }
            // Each key is read as an 18-character content id, followed by a character at index 18
            // that is skipped, with everything from index 19 on taken as the path. Keys whose id
            // is invalid are left in place.
            for (Map.Entry<String, ?> entry : allContentSp.entrySet()) {
                Timber.d("migrateLastModified() entry.getKey(): " + entry.getKey());
                ContentId contentId = new ContentId(entry.getKey().substring(0, 18));
                if (!contentId.isValid()) {
                    Timber.d("migrateLastModified(): not need to migrate");
                    continue;
                }
                String oldProductId = contentId.getContentId();
                String newProductId = contentId.getProductId();
                String path = entry.getKey().substring(19);
                Timber.d("migrateLastModified() contentId: %s, productId: %s, path: %s", oldProductId, newProductId, path);
                JsonLastModifiedInfo jsonLastModifiedInfo = ContentSharedPreferences.loadLastModifiedInfo(oldProductId, path);

                // Info is copied to the new product id only when loading it returned non-null, but
                // the old key is deleted in either case.
                if (jsonLastModifiedInfo != null) {
                    ContentSharedPreferences.saveLastModifiedInfo(newProductId, path, jsonLastModifiedInfo);
                }

                ContentSharedPreferences.deleteLastModifiedInfoFromKey(oldProductId, path);
            }
            Timber.d("migrateLastModified() end");
        }
    }

    private static class Update30000 {
        private static final int VERSION = 30000;

        private static void update(int intAppVersion) {
            Timber.d("Update30000#update(%s)", intAppVersion);

            // Largest magazine step, for versions below 30000. It clears legacy and
            // removable-storage caches, drops SUB qualified metadata, converts single-account
            // settings into per-account maps, filters reading histories, removes obsolete keys and
            // adjusts the app locks.
            if (VERSION <= intAppVersion) {
                return;
            }

            deleteMwContentFolder();

            deleteCoverDirOnRemovableStorage();


            deleteRankDirOnRemovableStorage();

            MetadataWrapper.deleteQualifiedInfo(BehaviorManager.getCurrentPlan(AccountType.SUB), ServiceSelect.SUB);

            migrateServiceCode();

            updateServiceIdWhenMigration();

            migrateLastAccessTime();
            migrateExpireDate();
            migrateAccountInfo();
            migratePlanCode();
            migrateIsSafeMode();
            migrateDeviceFingerprint();
            migrateReadingHistories();

            Configuration.remove(LAST_PAGE_INFO);
            Configuration.remove(LATEST_MAGAZINE_TAG_NO);
            Configuration.remove(LATEST_ARTICLE_TAG_NO);
            Configuration.remove(LATEST_PICK_UP_TAG_NO);
            Configuration.remove(LATEST_RANKING_TAG_NO);
            Configuration.remove(LATEST_MY_PAGE_CATEGORY);

            final String serviceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);
            final boolean isDAccountSubscriptionContract = ServiceManager.getInstance().isDAccountSubscriptionContract(serviceId);
            // The bookshelf is locked when isDAccountSubscriptionContract reports true for the
            // MAIN service id. The ACCOUNT_VALIDATE app lock is released in every case.
            if (isDAccountSubscriptionContract) {
                BehaviorManager.setBookshelfLocked(true);
            }
            AppLockManager.unlockApp(AppLockType.ACCOUNT_VALIDATE);
        }

        private static void deleteMwContentFolder() {
            Update20410.deleteMwContentFolder();
        }

        private static void deleteCoverDirOnRemovableStorage() {
            // ofRemovable can return null, and in that case nothing is renamed.
            ExternalCacheDir ext = ExternalCacheDir.ofRemovable();
            if (ext != null) {
                FileUtility.directoryRenameToTmp(ext.getCoversRoot());
            }
        }

        private static void deleteRankDirOnRemovableStorage() {
            ExternalFilesDir ext = ExternalFilesDir.ofRemovable();
            if (ext != null) {
                FileUtility.directoryRenameToTmp(ext.getChild("rank"));
            }
        }

        /**
         * Converts one stored string into a map holding the same value under MAIN and SUB. A null
         * stored value leaves the key untouched. The migrate methods that follow use instanceof
         * instead, so they also skip a value that is already a map.
         */
        private static void migrateServiceCode() {
            final String serviceCode = Configuration.get(SERVICE_CODE);
            if (serviceCode == null) {
                return;
            }
            Map<AccountType, String> newServiceCode = new ConcurrentHashMap<>();
            newServiceCode.put(AccountType.MAIN, serviceCode);
            newServiceCode.put(AccountType.SUB, serviceCode);
            Timber.d("migrateServiceCode: %s -> %s", serviceCode, newServiceCode);
            Configuration.put(SERVICE_CODE, newServiceCode);
        }

        /**
         * When the MAIN service id equals DM111 or DM991, serviceIdSelector picks the QUALIFIED id
         * for MAIN. The log then shows the id before and after.
         */
        private static void updateServiceIdWhenMigration() {
            final String serviceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);
            if (serviceId == null) {
                return;
            }
            if (TextUtils.equals(serviceId, "DM111") || TextUtils.equals(serviceId, "DM991")) {
                DMagazineServiceManager.getInstance().serviceIdSelector(ServiceType.QUALIFIED, AccountType.MAIN);
            }
            Timber.d("updateServiceIdWhenMigration: %s -> %s", serviceId, ServiceManager.getInstance().getServiceId(AccountType.MAIN));
        }



        private static void migrateLastAccessTime() {
            final Object orgData = Configuration.get(LAST_ACCESS_TIME);
            if (!(orgData instanceof String)) {
                return;
            }
            final String serviceCode = (String) orgData;

            Map<AccountType, String> newLastAccessTime = new ConcurrentHashMap<>();
            newLastAccessTime.put(AccountType.MAIN, serviceCode);
            newLastAccessTime.put(AccountType.SUB, serviceCode);
            Timber.d("migrateLastAccessTime: %s -> %s", serviceCode, newLastAccessTime);
            Configuration.put(LAST_ACCESS_TIME, newLastAccessTime);
        }

        private static void migrateExpireDate() {
            final Object orgData = Configuration.get(EXPIRE_DATE);
            if (!(orgData instanceof String)) {
                return;
            }
            final String serviceCode = (String) orgData;
            Map<AccountType, String> newExpireDate = new ConcurrentHashMap<>();
            newExpireDate.put(AccountType.MAIN, serviceCode);
            newExpireDate.put(AccountType.SUB, serviceCode);
            Timber.d("migrateExpireDate: %s -> %s", serviceCode, newExpireDate);
            Configuration.put(EXPIRE_DATE, newExpireDate);
        }

        /**
         * Unlike the others this checks only for null, and MAIN and SUB end up sharing the same
         * inner map instance.
         */
        private static void migrateAccountInfo() {
            final Map<String, ?> orgData = Configuration.get(ACCOUNT_INFO);
            if (orgData == null) {
                return;
            }
            Map<AccountType, Map<String, ?>> newAccountInfoMap = new ConcurrentHashMap<>();
            newAccountInfoMap.put(AccountType.MAIN, orgData);
            newAccountInfoMap.put(AccountType.SUB, orgData);
            Timber.d("migrateAccountInfo: %s -> %s", orgData, newAccountInfoMap);
            Configuration.put(ACCOUNT_INFO, newAccountInfoMap);
        }

        private static void migratePlanCode() {
            final Object orgData = Configuration.get(PLAN_CODE);
            if (!(orgData instanceof String)) {
                return;
            }
            final String planCode = (String) orgData;
            Map<AccountType, String> newPlanCode = new ConcurrentHashMap<>();
            newPlanCode.put(AccountType.MAIN, planCode);
            newPlanCode.put(AccountType.SUB, planCode);
            Timber.d("migratePlanCode: %s -> %s", planCode, newPlanCode);
            Configuration.put(PLAN_CODE, newPlanCode);
        }

        private static void migrateIsSafeMode() {
            final Object orgData = Configuration.get(IS_SAFE_MODE);
            if (!(orgData instanceof Boolean)) {
                return;
            }
            final boolean isSafeMode = (Boolean) orgData;
            Map<AccountType, Boolean> newSafeMode = new ConcurrentHashMap<>();
            newSafeMode.put(AccountType.MAIN, isSafeMode);
            newSafeMode.put(AccountType.SUB, isSafeMode);
            Timber.d("migrateIsSafeMode: %s -> %s", isSafeMode, newSafeMode);
            Configuration.put(IS_SAFE_MODE, newSafeMode);
        }

        private static void migrateDeviceFingerprint() {
            final Object orgData = Configuration.get(DEVICE_FINGERPRINT);
            if (!(orgData instanceof String)) {
                return;
            }
            final String fingerprint = (String) orgData;
            Map<AccountType, String> newFingerprint = new ConcurrentHashMap<>();
            newFingerprint.put(AccountType.MAIN, fingerprint);
            newFingerprint.put(AccountType.SUB, fingerprint);
            Timber.d("migrateDeviceFingerprint: %s -> %s", fingerprint, newFingerprint);
            Configuration.put(DEVICE_FINGERPRINT, newFingerprint);
        }

        /**
         * Example: a segment id A-B whose second part is three characters long gives a history
         * that is deleted. Ids without a dash, or whose second part has exactly 64 characters, are
         * kept, and null or empty ids are skipped.
         */
        private static void migrateReadingHistories() {
            for (ReadingHistoriesV2 history : (new Select()).from(ReadingHistoriesV2.class).queryList()) {
                String segId = history.productSegmentId;

                if (StringUtility.isNullOrEmpty(segId)) {
                    continue;
                }
                final String[] backSegId = segId.split("-");

                if (2 <= backSegId.length && 64 != backSegId[1].length()) {
                    history.delete();
                }
            }
        }
    }

    /**
     * The same cleanup as Update10006, but for the magazine chain and with a strict below-30000
     * test.
     */
    private static class Update30000v2 {
        private static final int VERSION = 30000;

        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);

            if (intAppVersion < VERSION) {
                ContentManager.deletePreviewCache();
            }
        }
    }

    private static class Update30000v3 {
        private static final int VERSION = 30000;

        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);

            if (intAppVersion < VERSION) {
                InterestManager.migrateInterestDbForKeyString();
                InterestManager.migrateInterestShardForKeyString();
            }
        }
    }

    private static class Update30000v4 {
        private static final int VERSION = 30000;

        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);

            if (intAppVersion < VERSION) {
                MetadataWrapper.deleteOldQualifiedInfo();

                DownloadUtility.migrateDownloadInfosV2();

                FileUtility.cacheDirectoryRenameToFile();

                OwnedManager.dropOwnedProductsTable();
                Configuration.remove(ARCHIVED_PRODUCTS);
                BigGenreManager.initData();
                RichOwnedManagerV2.getInstance().migrationWithShared();

                ContentManager.migrateDeleteProductIds();
            }
        }
    }

    private static class Update30000v5 {
        private static final int VERSION = 30000;

        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);

            // The same steps as Update10206, followed by ReadingHistoryManager.initSync.
            if (intAppVersion < VERSION) {
                RichOwnedManagerV2.getInstance().removeAllContentLastModified();
                ReadingHistoryManager.deleteInfoOfPreview();
                ReadingHistoryManager.initSync();
            }
        }
    }

    private static class Update30104 {
        private static final int VERSION = 30104;

        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);

            if (intAppVersion < VERSION) {
                RichOwnedManagerV2.getInstance().removeAllContentLastModified();
                Configuration.put(IS_SEND_ALL_FAVORITE_INFO, true);
                updateTagCode2A30To1A20();
            }
        }

        /**
         * Rewrites every favorite tagged 2A30 to 1A20 in one UPDATE while holding the FavoritesV2
         * write lock. The finally block releases the lock even when the query throws. Only
         * SQLException is caught; other exceptions propagate after the unlock.
         */
        private static void updateTagCode2A30To1A20() {
            FavoritesV2.writeLock.lock();
            try {
                (new Update<>(FavoritesV2.class)).set(FavoritesV2_Table.tagCode.is("1A20")).where(FavoritesV2_Table.tagCode.eq("2A30")).query();
            } catch (SQLException e) {
                Timber.e(e, "Failed to update.");
            } finally {
                FavoritesV2.writeLock.unlock();
            }
        }
    }

    private static class Update30112 {
        private static final int VERSION = 30112;

        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);

            if (intAppVersion < VERSION) {
                updateOrsCdnDomain();
                deleteDuplicationReadingHistory();
                validateServicePlanId();
                cleanIfIllegalBiz();
            }
        }

        private static void updateOrsCdnDomain() {
            OrsInfos.writeLock.lock();
            try {
                // For each CDN index from 0 to getCdnCycle() minus one, rows with that cdnIndex
                // receive getCdnDomain of that index. For example, a cycle of 3 issues updates for
                // indexes 0, 1 and 2, and rows with any other index are untouched.
                for (int loopCount = 0; loopCount < ServerManager.getInstance().getCdnCycle(); loopCount++) {
                    (new Update<>(OrsInfos.class))
                            .set(OrsInfos_Table.cdnDomain.is(ServerManager.getInstance().getCdnDomain(loopCount)))
                            .where(OrsInfos_Table.cdnIndex.eq(loopCount))
                            .query();
                }
            } catch (SQLException e) {
                Timber.e(e, "Failed to update.");
            } finally {
                OrsInfos.writeLock.unlock();
            }
            // The same rewrite for OrsInfos_DB under its own lock and try block, so a failure on
            // the first table does not stop this one.
            OrsInfos_DB.writeLock.lock();
            try {
                for (int loopCount = 0; loopCount < ServerManager.getInstance().getCdnCycle(); loopCount++) {
                    (new Update<>(OrsInfos_DB.class))
                            .set(OrsInfos_DB_Table.cdnDomain.is(ServerManager.getInstance().getCdnDomain(loopCount)))
                            .where(OrsInfos_DB_Table.cdnIndex.eq(loopCount))
                            .query();
                }
            } catch (SQLException e) {
                Timber.e(e, "Failed to update.");
            } finally {
                OrsInfos_DB.writeLock.unlock();
            }
        }

        private static void deleteDuplicationReadingHistory() {
            ReadingHistoriesV2.writeLock.lock();
            // Keeps one row per accountId, keyIdString, contentType and segmentNo. SQLite takes
            // the bare `no` column from the row holding MAX(latestPvDate), so the most recently
            // viewed row survives and the rest are deleted. Because this is raw SQL, the
            // ReadingHistoriesV2 write lock is taken by hand.
            try {
                ((AndroidDatabase) FlowManager.getDatabase("MwDatabase").getWritableDatabase()).getDatabase()
                        .execSQL("DELETE FROM `ReadingHistoriesV2` WHERE `no` NOT IN(" +
                        "   SELECT `no` FROM (" +
                        "     SELECT `no`, MAX(`latestPvDate`) FROM `ReadingHistoriesV2` GROUP BY accountId, keyIdString, contentType, segmentNo" +
                        "   )" +
                        " );");
            } catch (SQLException e) {
                Timber.e(e, "Failed to update.");
            } finally {
                ReadingHistoriesV2.writeLock.unlock();
            }
        }

        private static void validateServicePlanId() {
            // Clears SUB-only account data when the SUB plan id equals DM000-1000.
            if (TextUtils.equals("DM000-1000", ServiceManager.getInstance().getServicePlanId(AccountType.SUB))) {
                CustomConfig.clearAccountDataForOnlySub();
            }
        }

        private static void cleanIfIllegalBiz() {
            final String mainServicePlanId = ServiceManager.getInstance().getServicePlanId(AccountType.MAIN);
            final String subServicePlanId = ServiceManager.getInstance().getServicePlanId(AccountType.SUB);
            // Acts only when MAIN is DM221-0001 and SUB is DM000-0001 at the same time. Both
            // accounts are then set to PREVIEW before non-session info is cleaned.
            if (TextUtils.equals("DM221-0001", mainServicePlanId) &&
                    TextUtils.equals("DM000-0001", subServicePlanId)) {
                ServiceManager.getInstance().setServiceType(AccountType.BOTH, ServiceType.PREVIEW);
                CustomConfig.cleanNotSessionInfo();
            }
        }
    }

    private static class Update30122 {
        private static final int VERSION = 30122;

        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);

            // Reuses Update10220's configuration move and cache re-flagging but not its sub-data
            // check. The cache update is asynchronous here as well.
            if (intAppVersion < VERSION) {
                Update10220.migrateConfiguration();
                Update10220.updateIsSubForCaches();
            }
        }
    }

    private static class Update30200 {
        private static final int MAGAZINE_VERSION = 30200;
        private static final int KINDLE_VERSION = 31200;

        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);
        }
    }

    private static class Update40000 {
        private static final int MAGAZINE_VERSION = 40000;
        private static final int KINDLE_VERSION = 41000;

        private static void update(int intAppVersion) {
            Timber.d("intAppVersion=%d", intAppVersion);
            // Only MAGAZINE_VERSION is consulted. Below 40000, IS_FIRST_VIEWER_LAUNCH is removed.
            // If the license was already agreed, the onboarding and notification permission flags
            // are set to true.
            if (intAppVersion < MAGAZINE_VERSION) {
                Configuration.remove(ConfigurationKey.IS_FIRST_VIEWER_LAUNCH);
                if (CustomAppData.isLicenseAgreement()) {
                    CustomAppData.setViewOnboarding(true);
                    CustomAppData.setNotificationPermission(true);
                }
            }
        }
    }
}
