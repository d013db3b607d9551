/*
 * Moves a signed-in user's data from the old app into the current app's stores: the device-id
 * link, clippings, shelf favorites, reading history and content caches. init must succeed first.
 * It reads the acid and the account id, creates and initializes the DMMigrationManager that every
 * step reads old data through, and passes it to CacheMigrationManager. It returns false when
 * nothing is left to migrate. migrationFirst then runs five steps in a fixed order and reports 1
 * to 5 after each one. Each data step stops at the new store's limit, skips entries that already
 * exist, and clears the old data set only when no entry failed.
 */
package com.ixvano.dmagazine.migration;

import android.content.Context;

import com.ixvano.dmagazine.custom.daccount.DAccountManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.ixrivo.app.common.clipping.ClippingInfo;
import jp.ixrivo.app.common.clipping.ClippingManager;
import jp.ixrivo.app.common.clipping.ClippingUtility;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.favorite.FavoriteUtility;
import jp.ixrivo.app.common.favorite.FavoritesInfo;
import jp.ixrivo.app.common.history.ReadingHistoryInfo;
import jp.ixrivo.app.common.history.ReadingHistoryManager;
import jp.ixrivo.app.common.history.ReadingHistoryUtility;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DebugTool;
import jp.ixrivo.app.common.util.FileUtility;
import jp.ixrivo.app.common.util.StorageUtility;
import jp.ixrivo.app.common.util.WebApiException;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.core.identity.key.KeyUtility;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.session.SessionManager;

import migration.main.DMMigrationManager;
import migration.util.DMUtils;

import org.apache.commons.codec.DecoderException;

import timber.log.Timber;

/**
 * 旧dマガジンアプリの過去データ（クリッピングデータ、本棚お気に入り、読書履歴）
 * をデータ移行するAPIクラス
 */
public class MigrationManager {

    /** デバッグフラグ */
    private static boolean DEBUG = false;

    /** 容量チェック用サイズ定数 */
    public static final long CLIPPING_CAPACITY_SIZE = 1000 * 1024;

    /** 移行フェーズで移行する処理の数 */
    public static final int DATA_MIGRATION_COUNT = 5;

    /** コンテンツ鍵取得用の鍵文字列 */
    private static final String CONTENT_KEY = "CONTENT_KEY_PLACEHOLDER";

    /** Context */
    private Context mContext;

    /** 旧アプリ移行管理コンポーネント */
    private DMMigrationManager mMigrationManager;

    /** 移行ヘルパー */
    private MigrationHelper helper;

    /** acid */
    private String acid;

    /** アカウントID */
    private String accountId;

    /**
     * コンストラクタ
     */
    public MigrationManager() {
        // Account data is not read here. init must be called before migrationFirst, because the
        // steps use mMigrationManager, acid and accountId, and only init sets them.
        mContext = ContextUtility.getContext();
        helper = new MigrationHelper();
    }

    /**
     * 初期化処理
     *
     * @return 初期化成功の場合は真を返す.
     */
    public boolean init() {
        Timber.d("init: called.");

        // The acid selects the old-app records in every DMMigrationManager lookup, and accountId
        // is written into every new record, so both are needed before anything else runs.
        acid = DAccountManager.getInstance().acid();
        accountId = SessionManager.getInstance().getAccountId();
        Timber.d("init: acid = %s", acid);
        Timber.d("init: accountId = %s", accountId);

        // If either id is missing, init returns false before the old-app manager is created, so
        // mMigrationManager stays unset.
        if (acid == null || accountId == null) {
            Timber.d("init: acid or accountId is null.");
            return false;
        }

        boolean result = false;

        // Any exception from creating or initializing the old-app manager is logged as a
        // low-priority error and reported as false, so callers only see a boolean.
        try {
            mMigrationManager = new DMMigrationManager(mContext);
            result = mMigrationManager.init();

        } catch (Exception e) {
            Timber.w(e, "init: Error.");
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0111,
                    "1,%s", new Object[]{e});
            return false;
        }

        if (result) {
            // The cache singleton gets the same old-app manager and ids, so migrationCacheAll
            // later works on this account's caches.
            CacheMigrationManager cacheMigrationManager = CacheMigrationManager.getInstance();
            cacheMigrationManager.setup(mMigrationManager, acid, accountId);

            // Migration counts as unnecessary only when all four sources are empty: favorites,
            // viewed history, clipping ids and cached content ids. For example, a single remaining
            // clipping id keeps result true.
            if (helper.isEmptyMap(mMigrationManager.fetchFavoriteInfoByAccountId(acid))
                    && helper.isEmptyMap(mMigrationManager.fetchViewedHistoryByAccountId(acid))
                    && helper.isEmpty(mMigrationManager.getClippingIdsByAccountId(acid))
                    && helper.isEmpty(cacheMigrationManager.getContentIdListOrCleanCache())) {
                Timber.d("init: Already migrated or no migration data.");
                result = false;
            }
        }

        Timber.d("init: -> %s", result);
        return result;
    }

    /**
     * 旧アプリからの過去データを移行する
     *
     * @param listener 進捗用リスナ
     * @throws MigrationException データ移行失敗例外
     */
    public void migrationFirst(MigrationListener listener)
            throws MigrationException {
        Timber.d("migrationFirst: start");

        // Device linking runs first and can throw. In that case no later step runs and the
        // listener gets no progress call.
        migrationDeviceId();
        if (listener != null) {
            listener.onProgress(1);
        }

        // migrationClipping also throws when storage runs short, which stops the later steps. The
        // favorite and history steps catch failures per entry and never throw.
        migrationClipping();
        if (listener != null) {
            listener.onProgress(2);
        }

        migrationFavorite();
        if (listener != null) {
            listener.onProgress(3);
        }

        migrationReadingHistory();
        if (listener != null) {
            listener.onProgress(4);
        }

        // The cache step only starts a background download, so progress 5 is reported before
        // caching has finished.
        migrationCacheAll();
        if (listener != null) {
            listener.onProgress(5);
        }

        Timber.d("migrationFirst: end");
    }

    /**
     * 移行対象のキャッシュを全て取得する
     */
    private void migrationCacheAll() throws MigrationException {
        Timber.d("migrationCacheAll: called.");

        final CacheMigrationManager cacheMigrationManager = CacheMigrationManager.getInstance();

        // Preparing the content id list runs on the caller's thread. Only requestAllCache runs on
        // a new thread, and migrationFirst does not wait for it or see its errors.
        final List<String> contentIdList = cacheMigrationManager.prepareMigrationCache();
        Timber.d("migrationCacheAll: contentIdList = %s", contentIdList);

        if (contentIdList != null && !contentIdList.isEmpty()) {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 全キャッシュ（非同期）
                    cacheMigrationManager.requestAllCache(contentIdList);
                }
            });
            th.start();
        }
    }

    /**
     * デバイスIDの連携を行う
     *
     * @throws MigrationException データ移行失敗例外
     */
    private void migrationDeviceId() throws MigrationException {
        Timber.d("migrationDeviceId: called.");

        // 連携済みかどうか
        Boolean isMigrationDeviceId
                = (Boolean) Configuration.get(ConfigurationKey.MIGRATION_DEVICE_ID);
        // The Configuration flag makes linking happen once: null or false means not linked yet.
        // The flag is written only after relatedDeviceRegistration returns, so a failed link is
        // tried again on the next run.
        if (isMigrationDeviceId != null && isMigrationDeviceId) {
            return;
        }

        String deviceId = mMigrationManager.fetchDeviceId();
        Timber.d("migrationDeviceId: device-id=%s", deviceId);

        // A missing or empty old device id is fatal, with error code -1. No registration is
        // attempted.
        if (deviceId == null || deviceId.isEmpty()) {
            throw new MigrationException("DeviceId is null.", -1);
        }

        try {
            DeviceManager deviceManager = DeviceManager.getInstance();
            deviceManager.relatedDeviceRegistration(deviceId);

        } catch (WebApiException wae) {
            // A Web API failure carries code 2 plus the server's result. IO and argument errors
            // are wrapped with their cause and have no code.
            throw new MigrationException("relatedDeviceRegistration failed.",
                    2, wae.getResult());

        } catch (IOException | IllegalArgumentException e) {
            Timber.e(e, "error");
            throw new MigrationException("relatedDeviceRegistration failed.", e);
        }

        Configuration.put(ConfigurationKey.MIGRATION_DEVICE_ID, Boolean.valueOf(true));
    }

    /**
     * クリッピング情報の移行を行う
     *
     * @throws MigrationException データ移行失敗例外
     */
    private void migrationClipping() throws MigrationException {
        Timber.d("migrationClipping: called.");

        List<Map<String, Object>> clippingDataList
                = mMigrationManager.fetchClippingDataByAccountId(acid);

        if (DEBUG) {
            Timber.d("migrationClipping: clippingDataList");
            DebugTool.dumpObject(clippingDataList);
        }

        // A null list means there is no old clipping data. Nothing is migrated and no old files
        // are removed.
        if (clippingDataList == null) {
            return;
        }

        boolean isAddedAllOfTargets = true;

        // The current count is checked against the maximum before each entry. Only entries that
        // were actually registered raise it. For example, with 98 of 100 stored, two successful
        // registrations fill the store and the loop breaks, while skipped duplicates use no quota.
        int clippingCount = ClippingManager.getClippingCount();
        int maxClipping = ClippingManager.getMaxNumOfCache();

        // 旧アプリからのクリッピングインスタンスをループ
        for (Map<String, Object> clippingData : clippingDataList) {
            Timber.d("migrationClipping: count = %d, %d", clippingCount, maxClipping);

            if (clippingCount >= maxClipping) {
                break;
            }

            // A MigrationException, such as a storage shortage, is rethrown to stop the whole
            // migration. Any other exception marks the batch incomplete and the loop moves on to
            // the next clipping.
            try {
                boolean isRegistered = addClipping(clippingData);
                if (isRegistered) {
                    clippingCount++;
                }

            } catch (MigrationException me) {
                throw me;

            } catch (Exception e) {
                Timber.w(e, "migrationClipping addClipping failed.");
                isAddedAllOfTargets = false;
            }
        }

        // Old clipping files for the account are removed as a whole only when no entry failed.
        // Breaking at the limit does not clear the flag.
        if (isAddedAllOfTargets) {
            boolean result = mMigrationManager.removeClippingFilesByAccountId(acid);
            Timber.d("migrationClipping: removeClippingFilesByAccountId = %s", result);
        }
    }

    /**
     * クリッピングの追加処理
     *
     * @param clippingData クリッピングデータ
     * @return true:登録あり, false:登録なし
     * @throws IOException IO例外
     * @throws DecoderException Decoder例外
     */
    private boolean addClipping(Map<String, Object> clippingData)
            throws IOException, DecoderException, MigrationException {

        // Key presence is checked before anything is read. The casts below still expect Integer
        // for the page and size fields and String for the text fields. A ClassCastException counts
        // as a failed entry in migrationClipping.
        helper.checkNull(clippingData, "clipping_id", "selected_page", "total_page",
                "clipping_date", "article_id", "content_id", "article_title", "content_title",
                "actual_size_width", "actual_size_height", "content_version");

        //
        // 1. クリッピングID移行
        //

        String clippingId = clippingData.get("clipping_id").toString();
        Timber.d("addClipping: clippingId=%s", clippingId);

        // クリッピングに関するファイルパス（絶対）リスト取得
        List<String> fileList = mMigrationManager.getClippingFilePaths(acid, clippingId);
        // Without an old file list the clipping is skipped before any directory is created, and
        // its old files are left in place.
        if (fileList == null) {
            Timber.d("addClipping: fileList is null. %s", clippingId);
            return false;
        }

        // 容量チェック
        long capacity = StorageUtility.getUsableSpace();
        // Usable space is checked once per clipping against 1000 * 1024, before a new directory is
        // created. A shortage in the middle of the run keeps the clippings already migrated.
        if (capacity < CLIPPING_CAPACITY_SIZE) {
            throw new MigrationException("Capacity shortage." + capacity,
                    1);
        }

        // クリッピング情報O/P
        ClippingInfo clippingInfo = new ClippingInfo();
        clippingInfo.setAccountId(accountId);
        clippingInfo.setTotalPage((Integer) clippingData.get("total_page"));
        clippingInfo.setSaveDate(DMUtils.convertToDateFromStr((String) clippingData.get("clipping_date")));
        clippingInfo.setArticleId((String) clippingData.get("article_id"));
        String contentId = (String) clippingData.get("content_id");
        clippingInfo.setContentId(contentId);
        clippingInfo.setDesc1((String) clippingData.get("article_title"));
        clippingInfo.setDesc2((String) clippingData.get("content_title"));
        clippingInfo.setActualSizeW((Integer) clippingData.get("actual_size_width"));
        clippingInfo.setActualSizeH((Integer) clippingData.get("actual_size_height"));
        clippingInfo.setRevision((String) clippingData.get("content_version"));
        // Every migrated clipping is recorded as a PDF epub type under the authorized service,
        // whatever its old fields hold.
        clippingInfo.setEpubType(ServiceManager.EpubType.PDF.getValue());
        clippingInfo.setServiceType(String.valueOf(ServiceType.AUTHORIZED.toInt()));

        // クリッピングID（作成したディレクトリ名）
        String cdir = ClippingUtility.createClippingDirectory();
        // The new clipping id is the last path segment of the directory just created; for a
        // directory ending in "/abc123", the id is "abc123". The key string is the account id
        // followed by this id.
        String[] str = cdir.split("/");
        String newClippingId = str[str.length - 1];
        clippingInfo.setClippingId(newClippingId);

        // 鍵文字列
        clippingInfo.setKeyString(clippingInfo.getAccountId() + newClippingId);

        //
        // ファイル操作
        //

        // 旧ファイルのmigration
        migrationClippingFile(cdir, fileList, clippingId, newClippingId);

        // Image files exist only after migrationClippingFile has decrypted the old files into
        // cdir. If there are none, the clipping is not registered.
        File imageDir = new File(cdir, "item/image");
        String[] images = imageDir.list();
        if (images == null || images.length == 0) {
            Timber.d("addClipping: image is nothing. %s", imageDir);
            return false;
        }

        // opf取得
        File opfFile = new File(cdir, "item/standard.p1.opf");

        // pictureからIdを抽出
        String[] pageIds = new String[images.length];
        // Page ids are image names with ".jpg" cut off. For old-format clippings, meaning no
        // standard.p1.opf, the "i-" prefix is also removed, so "i-0012" becomes "0012".
        for (int i = 0; i < pageIds.length; i++) {
            String tmp = helper.cutString(images[i], ".jpg");

            if (!opfFile.exists()) {
                tmp = tmp.replace("i-", "");
            }

            pageIds[i] = tmp;
        }

        // 総ページ数
        clippingInfo.setPageSum(String.format(Locale.US, "%d", images.length));

        // container.xml / standard.opf 操作
        if (!opfFile.exists()) {
            // standard.p1.opfが存在しない場合は旧形式のOPFを出力

            // associationの差し替え
            String containerData = helper.createContainerXml(cdir, "META-INF/container.xml", "item/standard.opf");
            // Old format: container.xml is pointed at item/standard.opf, and that OPF is rebuilt
            // with createOpf2 from the page ids.
            helper.renameAndCreateFile(cdir, "META-INF/container.xml", containerData);

            // associationの中身差し替え
            String opfData = helper.createOpf2(cdir, "item/standard.opf", pageIds);
            helper.renameAndCreateFile(cdir, "item/standard.opf", opfData);

        } else {
            // associationの差し替え
            String containerData = helper.createContainerXml(cdir, "META-INF/container.xml", "item/standard.p1.opf");
            // New format: container.xml is pointed at item/standard.p1.opf, and that OPF is
            // rebuilt with createOpf. The helper's property map is read right after this.
            helper.renameAndCreateFile(cdir, "META-INF/container.xml", containerData);

            // associationの中身差し替え
            String opfData = helper.createOpf(cdir, "item/standard.p1.opf", pageIds);
            helper.renameAndCreateFile(cdir, "item/standard.p1.opf", opfData);
        }

        // pageMap is fetched from the helper after the OPF rewrite, and the code below looks up
        // each page id in it for page numbers and spread properties.
        Map<String, MigrationHelper.OpfPageInfo> pageMap = helper.getPropertiesMap();
        Timber.d("addClipping: pageMap = %s", pageMap);

        // ページ番号順になるよう入れ替えを行う
        if (pageIds.length >= 2 && pageMap.get(pageIds[0]).pageNo > pageMap.get(pageIds[1]).pageNo) {
            // Only the first two entries are compared. If the first has the higher page number,
            // pageIds and images are both swapped, so index 0 is the lower page. For example,
            // pages 13 and 12 become 12 and 13, and the cover is joined in the same order.
            String tmp = pageIds[0];
            pageIds[0] = pageIds[1];
            pageIds[1] = tmp;

            String tmp2 = images[0];
            images[0] = images[1];
            images[1] = tmp2;
        }
        Timber.d("addClipping: pageIds = %s", Arrays.toString(pageIds));


        // サムネイル作成の際も使用
        String focusPageId = pageIds[0];

        // クリッピング情報に追加設定
        clippingInfo.setPageNo(focusPageId);

        // The spread value comes from the focus page's OPF properties after normalization by the
        // helper. The same value later controls how the two cover images are combined.
        String spread = pageMap.get(focusPageId).properties;
        spread = helper.getSpread(spread);
        clippingInfo.setPageSpread(spread);

        int pageOrder = (Integer) clippingData.get("selected_page");

        // 見開きの場合は若い方が選択ページ番号と紐づく
        if (pageIds.length >= 2 && pageMap.get(pageIds[1]).pageNo == pageOrder) {
            // In a two-page spread the lower page stands for the clipping. If the old selected
            // page equals the second page, the order drops by one; for example, pages 12 and 13
            // with selected page 13 give pageOrder 12.
            pageOrder--;
        }
        clippingInfo.setPageOrder(pageOrder);


        // サムネイル(cover.jpg)作成
        File coverFile = new File(cdir, "thumbnail/cover.jpg");

        // Exactly two images are joined into one cover. With one image, or more than two, the
        // first image is copied as the cover.
        if (images.length == 2) {
            // 画像の2枚結合
            File file1 = new File(imageDir, images[0]);
            File file2 = new File(imageDir, images[1]);
            helper.combineImages(file1, file2, coverFile, spread);

        } else {
            File firstCoverImage = new File(imageDir, images[0]);
            ClippingUtility.copyTransfer(firstCoverImage, coverFile);
        }


        // クリッピングされたページ番号リスト
        List<String> result = helper.list(fileList, "/item/image/");
        Timber.d("addClipping: list = %s", result);

        // The duplicate search uses the content id and the clipped pages. Two old image files give
        // pageOrder and pageOrder + 1, so pageOrder 12 searches [12, 13]; otherwise only pageOrder
        // is searched.
        ArrayList<Integer> pageList = new ArrayList<>();
        if (result.size() == 2) {
            pageList.add(pageOrder);
            pageList.add(pageOrder + 1);
        } else {
            pageList.add(pageOrder);
        }

        // For an existing clipping, the newly built directory and this clipping's old files are
        // both deleted. False is returned so the entry uses no quota and does not count as a
        // failure.
        boolean isRegistered = ClippingManager.searchClippingResult(contentId, pageList);
        if (isRegistered) {
            Timber.d("addClipping: Already exists. %s", contentId);

            // 1. クリッピングファイルの削除（作成した不要な一式の削除）
            File tmpCdir = new File(cdir);
            FileUtility.delete(tmpCdir);

            // 2. 旧クリッピングファイルの削除
            mMigrationManager.removeClippingFilesByClippingId(acid, clippingId);

            return false;
        }

        // DB格納
        if (!ClippingUtility.addClippingInfoNoLogGenerate(clippingInfo)) {
            // A failed database insert becomes an IOException. migrationClipping catches it, marks
            // the batch incomplete, and this clipping's old files are not removed.
            throw new IOException("addClippingInfo failed. " + clippingInfo);
        }

        // 3. 旧クリッピングデータの削除
        boolean isRemove = mMigrationManager.removeClippingFilesByClippingId(acid, clippingId);
        // Old files for this clipping are deleted only after the database insert has succeeded.
        Timber.d("addClipping: removeClippingFilesByClippingId = %s", isRemove);

        return true;
    }

    /**
     * クリッピングファイルの移行処理
     *
     * @param cdir 作成先ディレクトリパス
     * @param fileList 旧ファイルリスト
     * @param clippingId 旧クリッピングID
     * @param newClippingId 新クリッピングID
     * @throws IOException IO例外
     * @throws DecoderException Decoder例外
     */
    private void migrationClippingFile(String cdir, List<String> fileList,
            String clippingId, String newClippingId) throws IOException, DecoderException {

        // 対象ファイル数分ループ
        for (String path : fileList) {
            Timber.d("migrationClippingFile: path = %s", path);

            // 「_dat」パスはスキップ
            if (path.endsWith("_dat")) {
                // Paths ending in "_dat" are not copied into the new clipping.
                continue;
            }

            // The "/item/pdf/" test must come before "/item/", because every PDF path also
            // contains "/item/" and would otherwise be written out decrypted.
            if (path.indexOf("/item/pdf/") >= 0) {

                // item/pdflist/item/pdf/xxx-xxx-xxx-xxxx.pdf.enc/xxx-xxx-xxx-xxxx.pdf.ckey.enc
                // -> item/pdf/xxx-xxx-xxx-xxxx.pdf.ckey.enc
                String filename = helper.getAfterString(path, "/item/pdf/");
                // The PDF name is the text after "/item/pdf/", cut at ".enc", with ".ckey.enc"
                // appended, following the path example above.
                filename = helper.cutString(filename, ".enc");
                filename += ".ckey.enc";
                File file = new File(cdir, "item/pdf/" + filename);

                // 復号化済み取得
                byte[] decrypted = mMigrationManager.getDecryptedClippingData(acid, clippingId, path);

                // コンテンツ鍵取得
                byte[] key = KeyUtility.getContentKey(CONTENT_KEY, cdir);

                // 再暗号化（ckey.enc）
                if (decrypted != null) {
                    // The decrypted PDF data is encrypted again with the content key that
                    // KeyUtility derives from CONTENT_KEY and the new directory. When decryption
                    // returns null, no file is written.
                    byte[] encrypted = jp.ixrivo.app.core.identity.security.SecurityManager.encrypt(decrypted, key);
                    helper.createFile(file, encrypted);
                }

            } else if (path.indexOf("/item/") >= 0) {

                // item/pdflist/item/image/i-xxxx.jpg.enc/i-xxxx.jpg.enc
                // -> item/image/i-xxxx.jpg
                String filename = helper.getAfterString(path, "/item/");
                // Other item files (images, OPF) are written decrypted under item/, keeping the
                // subpath after "/item/" minus ".enc".
                filename = helper.cutString(filename, ".enc");
                File file = new File(cdir, "item/" + filename);

                // 復号化
                byte[] decrypted = mMigrationManager.getDecryptedClippingData(acid, clippingId, path);

                if (decrypted != null) {
                    helper.createFile(file, decrypted);
                }

            } else if (path.indexOf("/META-INF/") >= 0) {

                // item/pdflist/META-INF/XXXXX.enc/XXXXX.enc
                // -> META-INF/XXXXX
                String filename = helper.getAfterString(path, "/META-INF/");
                // META-INF files keep their name minus ".enc" and are written decrypted. The
                // container.xml written here is replaced later in addClipping.
                filename = helper.cutString(filename, ".enc");
                File file = new File(cdir, "META-INF/" + filename);

                // 復号化
                byte[] decrypted = mMigrationManager.getDecryptedClippingData(acid, clippingId, path);

                if (decrypted != null) {
                    helper.createFile(file, decrypted);
                }

            } else if (path.indexOf("/mimetype.enc") >= 0) {

                // item/pdflist/mimetype.enc/mimetype.enc
                // -> mimetype
                File file = new File(cdir, "mimetype");

                // 復号化
                byte[] decrypted = mMigrationManager.getDecryptedClippingData(acid, clippingId, path);

                // The mimetype is written decrypted at the root of the clipping directory. Null
                // data leaves it out.
                if (decrypted != null) {
                    helper.createFile(file, decrypted);
                }
            }
        }
    }

    //
    // 本棚お気に入り移行
    //

    /**
     * 本棚お気に入りの移行処理
     */
    private void migrationFavorite() {
        Timber.d("migrationFavorite: called.");

        Map<String, Object> fav = mMigrationManager.fetchFavoriteInfoByAccountId(acid);

        if (DEBUG) {
            Timber.d("migrationFavorite: favoriteInfo");
            DebugTool.dumpObject(fav);
        }

        // A null favorite record means there is nothing to migrate, and the old favorite info is
        // not deleted.
        if (fav == null) {
            return;
        }

        boolean isAddedAllOfTargets = true;

        // As with clippings, only successful inserts raise the count, and the loop stops once the
        // favorite limit is reached.
        int favoriteCount = FavoriteUtility.getFavoriteCount();
        int maxFavorite = FavoriteManager.getMaxNumOfFavorite();

        List<Map<String, Object>> list = (List<Map<String, Object>>) fav.get("magazines");

        // 旧アプリからの本棚アイテムインスタンスをループ
        for (Map<String, Object> magazine : list) {

            if (favoriteCount >= maxFavorite) {
                break;
            }

            // Any exception, including a failed insert or a cast error, marks the batch incomplete
            // and moves on to the next magazine.
            try {
                boolean isRegistered = addFavorite(magazine);
                if (isRegistered) {
                    favoriteCount++;
                }

            } catch (Exception e) {
                Timber.w(e, "migrationFavorite addFavorite failed.");
                isAddedAllOfTargets = false;
            }
        }

        // Old favorite info for the account is deleted only when no magazine failed.
        if (isAddedAllOfTargets) {
            boolean result = mMigrationManager.deleteFavoriteInfoOfAccountId(acid);
            Timber.d("migrationFavorite: deleteFavoriteInfoOfAccountId = %s", result);
        }
    }

    /**
     * お気に入りの追加処理
     *
     * @param favMagazine お気に入りマガジンデータ
     * @return true:登録あり, false:登録なし
     * @throws IOException IO例外
     */
    private boolean addFavorite(Map<String, Object> favMagazine) throws IOException {

        helper.checkNull(favMagazine, "magazine_id", "notification", "auto_download", "date");

        String magazineId = (String) favMagazine.get("magazine_id");
        Timber.d("addFavorite: called.%s", magazineId);

        // 本棚重複登録チェック
        int count = FavoriteManager.getFavoriteSetting(magazineId);
        // A setting count of 1 counts as already on the shelf, so the magazine is skipped without
        // error.
        if (count == 1) {
            Timber.d("addFavorite: Already exists. %s", magazineId);
            return false;
        }

        // 本棚情報をO/P
        FavoritesInfo fi = new FavoritesInfo();
        fi.setAccountId(accountId);
        fi.setMagazineId(magazineId);
        fi.setNotification((Integer) favMagazine.get("notification"));
        fi.setAutoDl((Integer) favMagazine.get("auto_download"));
        // Every migrated favorite is made visible, whatever the old data held.
        fi.setDisplay(1);
        fi.setLastSaveDate(DMUtils.convertToDateFromStr((String) favMagazine.get("date")));

        // インサート
        boolean result = FavoriteManager.insertFavorite(fi);

        // 成功時はログ出力、失敗時は例外
        if (result) {
            // The favorite log records notification and auto-download as booleans, each true only
            // when the old value is 1.
            LogGenerate.addFavoriteLog(magazineId, false, fi.getNotification() == 1, fi.getAutoDl() == 1);

        } else {
            // A failed insert throws, so migrationFavorite treats this magazine as failed and
            // keeps the old data.
            throw new IOException("insertFavorite failed. " + fi);
        }

        return true;
    }

    //
    // 読書履歴移行
    //

    /**
     * 本読書履歴の移行処理
     */
    private void migrationReadingHistory() {
        Timber.d("migrationReadingHistory: called.");

        Map<String, Object> vist = mMigrationManager.fetchViewedHistoryByAccountId(acid);

        if (DEBUG) {
            Timber.d("migrationReadingHistory: viewedHistory");
            DebugTool.dumpObject(vist);
        }

        // A null history record means there is nothing to migrate, and no old history is deleted.
        if (vist == null) {
            return;
        }

        // Articles and other contents share one counter and one limit, and articles go first. For
        // example, with max 100 and 95 stored, five registered articles fill the store and the
        // content loop breaks at once.
        int readingHistoryCount = ReadingHistoryUtility.getReadingHistoryCount();
        int maxReadingHistory = ReadingHistoryManager.getMaxNumOfReadingHistory();

        boolean isAddedAllOfTargets = true;

        // 記事読書履歴
        List<Map<String, Object>> articles = (List<Map<String, Object>>) vist.get("article");

        if (articles != null) {
            // 旧アプリからの読書履歴インスタンスをループ
            for (Map<String, Object> article : articles) {

                if (readingHistoryCount >= maxReadingHistory) {
                    break;
                }

                try {
                    boolean isRegistered = addReadingHistoryFromArticle(article);
                    if (isRegistered) {
                        readingHistoryCount++;
                    }

                } catch (Exception e) {
                    Timber.w(e, "migrationReadingHistory addReadingHistoryFromArticle failed.");
                    isAddedAllOfTargets = false;
                }
            }
        }

        // その他の読書履歴
        List<Map<String, Object>> contents = (List<Map<String, Object>>) vist.get("content");

        if (contents != null) {
            // 旧アプリからの読書履歴インスタンスをループ
            for (Map<String, Object> content : contents) {

                if (readingHistoryCount >= maxReadingHistory) {
                    break;
                }

                try {
                    boolean isRegistered = addReadingHistoryFromContent(content);
                    if (isRegistered) {
                        readingHistoryCount++;
                    }

                } catch (Exception e) {
                    Timber.w(e, "migrationReadingHistory addReadingHistoryFromContent failed.");
                    isAddedAllOfTargets = false;
                }
            }
        }

        // Old viewed history is deleted only when neither loop had a failure. Stopping at the
        // limit does not count as a failure.
        if (isAddedAllOfTargets) {
            boolean result = mMigrationManager.deleteViewedHistoryInfo(acid);
            Timber.d("migrationReadingHistory: deleteViewedHistoryInfo = %s", result);
        }
    }

    /**
     * 読書履歴の追加処理（記事）
     *
     * @param history 読書履歴データ
     * @return true:登録あり, false:登録なし
     */
    private boolean addReadingHistoryFromArticle(Map<String, Object> history) throws Exception {
        // content_version and content_deliver_stop_date are not in the checked keys, so revision
        // and end date may be set to null.
        helper.checkNull(history, "id", "content_id", "title", "content_title",
                "content_delivered_date", "viewed_date");

        String articleId = (String) history.get("id");
        Timber.d("addReadingHistoryFromArticle: called.%s", articleId);

        // 読書履歴重複登録チェック
        boolean isRegistered = ReadingHistoryUtility.existReadingHistory(articleId);
        // Duplicates are detected by article id, which is also stored as the key id string below.
        if (isRegistered) {
            Timber.d("addReadingHistoryFromArticle: Already exists. %s", articleId);
            return false;
        }

        // 読書履歴情報をO/P
        ReadingHistoryInfo ri = new ReadingHistoryInfo();
        ri.setAccountId(accountId);
        ri.setIsArticle(true);
        ri.setContentId((String) history.get("content_id"));
        ri.setArticleId((String) history.get("id"));
        ri.setRevision((String) history.get("content_version"));
        ri.setDesc1((String) history.get("title"));
        ri.setDesc2((String) history.get("content_title"));
        ri.setStartDate((String) history.get("content_delivered_date"));
        ri.setEndDate((String) history.get("content_deliver_stop_date"));
        ri.setLatestPvDate((String) history.get("viewed_date"));
        ri.setKeyIdString((String) history.get("id"));

        // インサート
        ReadingHistoryManager.insertReadingHistory(ri);

        // True means an insert was attempted, so migrationReadingHistory counts it against the
        // limit.
        return true;
    }

    /**
     * 読書履歴の追加処理（その他の読書履歴）
     *
     * @param history 読書履歴データ
     * @return true:登録あり, false:登録なし
     */
    private boolean addReadingHistoryFromContent(Map<String, Object> history) throws Exception {
        // version and deliver_stop_date are not checked, so revision and end date may be null for
        // content entries.
        helper.checkNull(history, "id", "title", "description",
                "delivered_date", "viewed_date");

        String contentId = (String) history.get("id");
        Timber.d("addReadingHistoryFromContent: called.%s", contentId);

        // 読書履歴重複登録チェック
        boolean isRegistered = ReadingHistoryUtility.existReadingHistory(contentId);
        // Duplicates are detected by content id. Content entries are stored with no article id and
        // with isArticle false, which tells them apart from article history.
        if (isRegistered) {
            Timber.d("addReadingHistoryFromContent: Already exists. %s", contentId);
            return false;
        }

        // 読書履歴情報をO/P
        ReadingHistoryInfo ri = new ReadingHistoryInfo();
        ri.setAccountId(accountId);
        ri.setIsArticle(false);
        ri.setContentId((String) history.get("id"));
        ri.setArticleId(null);
        ri.setRevision((String) history.get("version"));
        ri.setDesc1((String) history.get("title"));
        ri.setDesc2((String) history.get("description"));
        ri.setStartDate((String) history.get("delivered_date"));
        ri.setEndDate((String) history.get("deliver_stop_date"));
        ri.setLatestPvDate((String) history.get("viewed_date"));
        ri.setKeyIdString((String) history.get("id"));

        // インサート
        ReadingHistoryManager.insertReadingHistory(ri);

        // True counts this entry against the shared reading-history limit in
        // migrationReadingHistory.
        return true;
    }

    /**
     * 進捗リスナ
     */
    public interface MigrationListener {

        /**
         * 移行処理が1つ進むごとに実行される.
         *
         * @param count1 移行が終わった処理の数
         */
        void onProgress(int count1);
    }
}
