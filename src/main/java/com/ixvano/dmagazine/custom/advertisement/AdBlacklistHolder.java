/*
 * Keeps an ad blacklist read from a tab-separated file in app storage, and decides whether a
 * product's ads should be suppressed. For free-plan accounts, updateBlacklistFile asks the server
 * whether the list changed, unless a saved 24-hour expiry is still in the future. It then
 * downloads the file and reloads memory, or empties both when the server has no list.
 * checkBlacklist runs on a single background thread and loads the file into mBlacklistData on
 * first use. It matches the product id first, then the product's content tags. mBlacklistLock
 * guards mBlacklistData between that thread and the update path.
 */
package com.ixvano.dmagazine.custom.advertisement;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.MwDownloadCallback;
import jp.ixrivo.app.common.util.http.MwDownloadClient;
import jp.ixrivo.app.common.util.http.MwDownloadSession;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * 広告除外リスト 管理クラス
 */
public class AdBlacklistHolder {
    /**
     * Called on the executor thread while mBlacklistLock is still held, so waiting here for work
     * that takes the same lock would deadlock.
     */
    public interface CheckBlacklistCallback {
        /**
         * 広告除外リストのチェック完了
         *
         * @param isBlacklistMatch true=広告除外リストにマッチ（除外）、false=広告除外リストにマッチしない（広告表示）
         */
        void onChecked(boolean isBlacklistMatch);
    }

    /**
     * When non-null, each path through updateBlacklistFile ends in an onFinished call. Only a
     * successful download reports true; skips, no-update results and failures report false.
     */
    public interface UpdateBlacklistFileCallback {
        /**
         * 広告除外リストファイルの更新完了
         *
         * @param isUpdate true=更新あり、false=更新なし
         */
        void onFinished(boolean isUpdate);
    }

    /**
     * Null until the file is first loaded or cleared. It stays null while the file is missing or
     * unreadable, and then every check reports a match.
     */
    private AdBlacklistData mBlacklistData = null;
    /**
     * checkBlacklist holds this lock for the whole check. A reload or clear from the update path
     * therefore waits until the running check has called back.
     */
    private final Object mBlacklistLock = new Object();

    /**
     * One worker thread runs checks one at a time in submission order. It is not shut down
     * anywhere in this class.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private static AdBlacklistHolder sInstance = null;

    /**
     * Lazily creates the single shared holder. Synchronization stops concurrent first calls from
     * creating two instances, and with them two executors.
     */
    public static synchronized AdBlacklistHolder getInstance() {
        if (sInstance == null) {
            sInstance = new AdBlacklistHolder();
        }

        return sInstance;
    }

    /**
     * 広告除外リストのチェック
     *
     * @param product 書籍情報
     */
    public void checkBlacklist(final Product product, final CheckBlacklistCallback callback) {
        // The check is asynchronous, so the callback arrives after this method has returned.
        mExecutorService.execute(() -> {
            synchronized (mBlacklistLock) {
                Timber.d("start.");

                // The file is read only on the first check, or again after an earlier read failed.
                // Later file changes reach memory only through the update path.
                if (mBlacklistData == null) {
                    fileToMemory();
                    if (mBlacklistData == null) {
                        Timber.w("blacklist get error.");
                        callback.onChecked(true); // 広告を表示しないことに倒す
                        return;
                    }
                }

                Set<String> blProductIds = mBlacklistData.getProductIds();
                Map<String, Set<String>> blTags = mBlacklistData.getTags();

                // An empty list, as after clearBlacklist or from an empty file, blocks nothing. It
                // reports no match without fetching product info.
                if (CollectionUtility.isEmpty(blProductIds) && CollectionUtility.isEmpty(blTags)) {
                    Timber.d("blacklist is empty.");
                    callback.onChecked(false);
                    return;
                }

                // The product id is compared first because it needs no metadata lookup.
                if (blProductIds != null && blProductIds.contains(product.getProductId())) {
                    Timber.d("blacklist match product-id [%s]", product.getProductId());
                    callback.onChecked(true);
                    return;
                }

                // Without tags in the product's metadata, no tag rule can match.
                List<ProductInfo.Tags> productInfoTags = getProductInfoTags(product);
                if (CollectionUtility.isEmpty(productInfoTags)) {
                    Timber.d("product-info not tags.");
                    callback.onChecked(false);
                    return;
                }

                // tagCodeごとに判定に使うtagInfoを決める
                // DM441-0001が1つでもあればそれを優先する
                Map<String, String> checkTagInfoMap = new HashMap<>();
                // Example for one tag code with tagInfo values DM111-0001, DM441-0001, DM111-0001
                // in that order: the stored value ends as DM441-0001, because the first branch
                // keeps it once stored. A null or other tagInfo is stored as DM111-0001 unless
                // DM441-0001 is already there.
                for (ProductInfo.Tags tag : productInfoTags) {
                    if (tag == null) {
                        continue;
                    }
                    String infoKey = tag.getTagInfo();
                    String codeKey = tag.getTagCode();
                    // Empty statement: keeps the stored DM441-0001 unchanged.
                    if (checkTagInfoMap.containsKey(codeKey) && TextUtils.equals(checkTagInfoMap.get(codeKey), "DM441-0001")) {
                        ;
                    } else if (TextUtils.equals(infoKey, "DM441-0001") || TextUtils.equals(infoKey, "DM111-0001")) {
                        checkTagInfoMap.put(codeKey, infoKey);
                    } else {
                        // 想定外のtagInfoもDM111-0001としてとりあつかう
                        checkTagInfoMap.put(codeKey, "DM111-0001");
                    }
                }
                Timber.v("checkTagInfoMap : %s", checkTagInfoMap);

                if (blTags != null) {
                    for (ProductInfo.Tags tag : productInfoTags) {
                        if (tag == null) {
                            continue;
                        }

                        String tagCode = tag.getTagCode();

                        // Only tags whose tagInfo equals the value chosen for their code are
                        // compared. Tags with a null tagInfo are always compared. Tags with any
                        // other tagInfo are skipped, since the chosen value is always one of the
                        // two known strings. Example: for one code with tags (DM111-0001, id1) and
                        // (DM441-0001, id2), only id2 is looked up.
                        if (tag.getTagInfo() != null) {
                            String validTagInfo = checkTagInfoMap.get(tag.getTagCode());
                            if (!TextUtils.equals(tag.getTagInfo(), validTagInfo)) {
                                Timber.d("Excluded tagInfo:%s", tag.getTagInfo());
                                continue;
                            }
                        }

                        // A match needs both the tag code and the tag id of a blacklist row. The
                        // first match ends the check with true.
                        Set<String> tagIds = blTags.get(tagCode);
                        if (tagIds != null && tagIds.contains(tag.getTagId())) {
                            Timber.d("blacklist match tag-id [%s:%s:%s]", tagCode, tag.getTagId(), tag.getTagInfo());
                            callback.onChecked(true);
                            return;
                        }
                    }
                }

                // Reached when neither the product id nor any eligible tag matched.
                Timber.d("blacklist not match.");
                callback.onChecked(false);
            }
        });
    }

    /**
     * 書籍情報からタグ情報を取得
     *
     * @param product 書籍情報
     * @return 広告除外リスト情報
     */
    private List<ProductInfo.Tags> getProductInfoTags(Product product) {
        // The content code is updated on the clone rather than on the caller's product.
        Product dlUrgentProduct = product.clone();
        // コンテンツコードを更新してから商品情報を取得する
        ProductsManager.getInstance().updateDlContentCodeSync(dlUrgentProduct, DownloadRequest.Priority.URGENT);

        // Content info is looked up by the refreshed content code. A missing product info or
        // content entry gives null, which checkBlacklist treats as having no tags.
        final ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(dlUrgentProduct);
        if (productInfo != null) {
            final ProductInfo.ContentInfo contentInfo = productInfo.getContentInfo().get(dlUrgentProduct.getContentCode());
            if (contentInfo != null) {
                return contentInfo.getTags();
            }
        }

        return null;
    }

    /** 一行の項目数 */
    private static final int BLACKLIST_ROW_LENGTH = 2;
    /** 商品を表す種別コード */
    private static final String BLACKLIST_PRODUCT_CODE = "product";


    /**
     * Returns null when the file is missing or unreadable; otherwise it returns a list of rows,
     * possibly empty.
     */
    private List<AdBlacklistTsvData> readBlacklistFile() {
        File file = new File(getBlacklistFilePath());
        if (!file.exists()) {
            Timber.w("blacklist file not found.");
            return null;
        }

        /* 広告除外リスト ファイル読み込み */
        try (InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
            List<AdBlacklistTsvData> dataList = new ArrayList<>();
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                // Example: the line "p1\tproduct" gives id p1 and code product. split drops
                // trailing empty fields, so "p1\t" yields one field and is skipped. Fields after
                // the second are ignored.
                String[] datas = line.split("\t");
                if (datas.length < BLACKLIST_ROW_LENGTH) {
                    Timber.d("blacklist tsv bad data. line = %s", line);
                    continue;
                }

                AdBlacklistTsvData data = new AdBlacklistTsvData();
                data.setId(datas[0]);
                data.setCode(datas[1]);
                dataList.add(data);
            }

            Timber.d("blacklist size=%d", dataList.size());
            return dataList;
        } catch (IOException e) {
            Timber.e(e, "blacklist file read error.");
            return null;
        }
    }

    /**
     * ファイルの広告除外リストを内部に保持
     */
    private void fileToMemory() {
        Timber.v("start.");

        // On a read failure the current in-memory list is left as it was, which may still be null.
        List<AdBlacklistTsvData> blacklistTsvData = readBlacklistFile();
        if (blacklistTsvData == null) {
            Timber.d("failed to read blacklist file.");
            return;
        }

        /* 広告除外リスト データ整形 */
        Map<String, Set<String>> tags = new HashMap<>();
        // The new collections are built without the lock and swapped in under it, so a check sees
        // either the old list or the complete new one.
        Set<String> productIds = new HashSet<>();
        for (AdBlacklistTsvData data : blacklistTsvData) {
            if (data == null) {
                continue;
            }

            String code = data.getCode();
            String id = data.getId();
            if (TextUtils.isEmpty(code) && TextUtils.isEmpty(id)) {
                // codeとidが共に空の行は無視
                continue;
            }

            // Any code other than "product" becomes a tag code key, including an empty code that
            // has a non-empty id. Duplicate ids collapse within their set.
            if (TextUtils.equals(code, BLACKLIST_PRODUCT_CODE)) {
                // product
                productIds.add(id);
            } else {
                // tag
                Set<String> tagIdSet;
                // Rows sharing a code go into one set. For example, rows (t1, genre) and (t2,
                // genre) give genre mapped to {t1, t2}.
                if (tags.containsKey(code)) {
                    tagIdSet = tags.get(code);
                    if (tagIdSet == null) {
                        tagIdSet = new HashSet<>();
                    }
                } else {
                    tagIdSet = new HashSet<>();
                }

                tagIdSet.add(id);
                tags.put(code, tagIdSet);
            }
        }

        synchronized (mBlacklistLock) {
            mBlacklistData = new AdBlacklistData(tags, productIds);
        }

        Timber.v("end.");
    }

    /**
     * 広告除外リストファイルの削除
     * ファイル削除後、空ファイルを作成する
     */
    private void clearBlacklist() {
        try {
            File file = new File(getBlacklistFilePath());
            // The old modification time is carried over, so the next update check sends the same
            // If-Modified-Since date as before the file was emptied.
            Long modifyTime = null;
            if (file.exists()) {
                modifyTime = file.lastModified();
                Timber.d("blacklist file delete %s", file.delete());
            }

            // An empty file, unlike a missing one, loads as an empty list. Checks then report no
            // match instead of treating the list as unavailable.
            boolean createResult = file.createNewFile();
            Timber.d("create empty file:%s", createResult);
            if(createResult && modifyTime != null) {
                // 空ファイル作成した場合、更新日時を引き継ぐ
                Timber.d("blacklist set lastModified:%s", file.setLastModified(modifyTime));
            }
        } catch (IOException e) {
            Timber.e(e, "blacklist file clear error.");
        }

        // Memory is emptied even if the file steps failed, so checks stop matching at once.
        synchronized (mBlacklistLock) {
            mBlacklistData = new AdBlacklistData(new HashMap<String, Set<String>>(), new HashSet<String>());
        }
    }

    /**
     * 広告除外リストファイルの更新
     *
     * @param callback 更新処理終了時のコールバック
     */
    public void updateBlacklistFile(final UpdateBlacklistFileCallback callback) {
        // フリープランでの利用者限定とする
        if (!ServiceManager.getInstance().isFreePlanAccount()) {
            Timber.d("not free plan account.");
            if (callback != null) {
                callback.onFinished(false);
            }
            return;
        }

        // While the stored expiry is still in the future the server is not contacted. With no
        // stored expiry, the check proceeds.
        Date expireDate = getUpdateCheckExpireDate();
        final Date nowDate = new Date();
        if (expireDate != null && nowDate.before(expireDate)) {
            Timber.d("within the expiration date");
            if (callback != null) {
                callback.onFinished(false);
            }
            return;
        }

        // The file's modification time is sent as If-Modified-Since in RFC 1123 GMT form. Without
        // a file, that field stays unset.
        File file = new File(getBlacklistFilePath());
        Date lastModified = null;
        if (file.exists()) {
            long lastModifiedTime = file.lastModified();
            lastModified = new Date(lastModifiedTime);
        }

        JsonLastModifiedInfo lastModifiedInfo = new JsonLastModifiedInfo();
        if (lastModified != null) {
            lastModifiedInfo.setIfModifiedSince(DateUtility.toRfc1123GmtString(lastModified));
        }

        Timber.v("lastModifiedInfo=%s", lastModifiedInfo);
        ContentUtility.checkUpdate(ServerManager.getInstance().getUrlForAdBlacklist(),
                lastModifiedInfo, new ContentUtility.CheckUpdateCallback() {
                    @Override
                    public void onChecked(ContentUtility.UpdateCheckResult result) {
                        Timber.d("updateBlacklistFile-checkUpdate: %s.", result);

                        switch (result) {
                            // No expiry is saved here. getBlacklistFileFromServer saves one only
                            // after a successful download or a 404/403 response.
                            case UPDATED:
                                // 広告除外リスト ファイル取得
                                getBlacklistFileFromServer(callback);
                                break;

                            case NOUPDATE:
                                // Example: a no-update result at 10:00 stores 10:00 the next day,
                                // and calls before then return early.
                                final Date updateCheckExpireDate = addUpdateCheckExpireTime(nowDate);
                                saveUpdateCheckExpireDate(updateCheckExpireDate);

                                if (callback != null) {
                                    callback.onFinished(false);
                                }
                                break;

                            case NOTEXIST:
                                // 広告除外リスト ファイル削除
                                clearBlacklist();

                                // The server has no list, so the local file and memory are
                                // emptied. The next server check is pushed back by the same 24
                                // hours.
                                final Date checkExpireDate = addUpdateCheckExpireTime(nowDate);
                                saveUpdateCheckExpireDate(checkExpireDate);

                                if (callback != null) {
                                    callback.onFinished(false);
                                }
                                break;

                            // Other results save no expiry, so the next updateBlacklistFile call
                            // asks the server again.
                            default:
                                if (callback != null) {
                                    callback.onFinished(false);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * 広告除外リスト ファイル取得
     *
     * @param callback 更新処理終了時のコールバック
     */
    private void getBlacklistFileFromServer(final UpdateBlacklistFileCallback callback) {
        Timber.d("start.");
        final OkHttpClient client = MwDownloadClient.getInstance();

        final Request.Builder builder = new MwRequestBuilder().setCacheControl();
        builder.url(ServerManager.getInstance().getUrlForAdBlacklist());
        Request request = builder.get().build();

        // The download goes to the same path that readBlacklistFile reads, so the downloaded list
        // is what fileToMemory loads.
        String filePath = getBlacklistFilePath();
        MwDownloadSession session = MwDownloadClient.newSession(client, request);
        session.enqueue(new File(filePath), false, new MwDownloadCallback() {
            @Override
            public void onSuccess(MwDownloadSession session, File dstFile) {
                // DLした広告除外リスト　ファイルを登録する
                fileToMemory();
                // The expiry counts from the downloaded file's modification time, not from now.
                // For example, a file time of 08:00 gives 08:00 the next day.
                long lastModified = dstFile.lastModified();
                Date updateCheckExpireDate = addUpdateCheckExpireTime(new Date(lastModified));
                saveUpdateCheckExpireDate(updateCheckExpireDate);

                if (callback != null) {
                    callback.onFinished(true);
                }
            }

            @Override
            public void onFailure(MwDownloadSession session, MwException e) {
                Response response = session.getResponse();
                // Only a 404 or 403 response counts as the server having no list: local data is
                // emptied and the expiry is saved. Any other failure, including one with no
                // response, keeps the current file and memory and saves no expiry, so the next
                // call retries.
                if (response != null && (response.code() == HttpURLConnection.HTTP_NOT_FOUND || response.code() == HttpURLConnection.HTTP_FORBIDDEN)) {
                    // ファイルが存在しない場合（404, 403 が返ってくる）
                    // ローカルの除外リストファイルを空にする
                    Timber.d("blacklist server file not found.");
                    clearBlacklist();

                    Date updateCheckExpireDate = addUpdateCheckExpireTime(new Date());
                    saveUpdateCheckExpireDate(updateCheckExpireDate);
                } else {
                    // ローカルの広告除外リストファイル削除はしない
                    Timber.e(e, "blacklist server file get error.");
                    LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_3007, "%s", e);
                }

                if (callback != null) {
                    callback.onFinished(false);
                }
            }
        });
    }

    /**
     * Joins the app's files directory and the server-supplied path with no separator inserted
     * between them.
     */
    private String getBlacklistFilePath() {
        return String.format("%s%s", ContextUtility.getContext().getFilesDir().getAbsolutePath(),
                ServerManager.getInstance().getPathForAdBlacklist());
    }

    /** 広告除外ファイル更新有無チェックの間隔(時間) */
    private static final int BLACKLIST_EXPIRATION_TIME = 24;


    /**
     * 広告除外リストファイル更新有無のチェック頻度間隔 単位:Hour
     *
     * @param fromDate 起算日
     * @return 起算日にチェック間隔を加算した有効期限
     */
    private Date addUpdateCheckExpireTime(final Date fromDate) {
        // Example: a start of 23:00 plus BLACKLIST_EXPIRATION_TIME hours gives 23:00 on the
        // following day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fromDate);
        calendar.add(Calendar.HOUR, BLACKLIST_EXPIRATION_TIME);
        return calendar.getTime();
    }

    /**
     * 広告除外ファイルの更新有無チェックの有効期限を保存
     *
     * @param updateCheckExpireDate 保存対象の日付
     */
    private void saveUpdateCheckExpireDate(final Date updateCheckExpireDate) {
        Timber.d("save SharedPreferences.");
        // Stored as epoch milliseconds, which getUpdateCheckExpireDate reads back as a Long.
        Configuration.put(ConfigurationKey.AD_BLACKLIST_UPDATE_CHECK_EXPIRE_DATE, updateCheckExpireDate.getTime());
    }

    /**
     * 広告除外ファイルの更新有無チェック 有効期限を取得
     *
     * @return 広告除外ファイル更新チェック有効期限
     */
    private Date getUpdateCheckExpireDate() {
        // Null when no expiry has been stored yet, which lets updateBlacklistFile go to the
        // server.
        final Long updateCheckExpireLong = (Long) Configuration.get(ConfigurationKey.AD_BLACKLIST_UPDATE_CHECK_EXPIRE_DATE, null);
        Date updateCheckExpireDate = null;
        if (updateCheckExpireLong != null) {
            updateCheckExpireDate = new Date(updateCheckExpireLong);
        }
        Timber.d("UpdateCheckExpireDate=%s", updateCheckExpireDate);
        return updateCheckExpireDate;
    }
}
