/*
 * Keeps the local Visitings table of viewed content in step with user actions and with the COA-DB
 * server copy, and sends a visiting log for each add and user-initiated delete. The detailed
 * addInfo overload and the confirm-dialog delete hand their database work to one shared
 * single-thread executor, while the dialog itself is shown on the main looper. deleteInfo and the
 * list delete also write a tombstone into a JSON map stored under
 * ConfigurationKey.DELETING_VISITING, keyed by account, product and segment number, and addInfo
 * removes the tombstone of the key it saves. A sync request, queued on its own task manager,
 * compares server entries with local lastSaveDate values and with these tombstones so that the
 * newer change wins. Segment numbers 900 and 990 are stored, deleted and keyed as 000 in save,
 * both deletes and the key builders.
 */
package jp.ixrivo.app.common.visiting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.authentication.BaseSyncAccountDataRequest;
import jp.ixrivo.app.common.authentication.SyncAccountFinishHandler;
import jp.ixrivo.app.common.authentication.SyncAccountManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.DeleteInfoCallback;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.Visitings;
import jp.ixrivo.app.common.util.database.Visitings_Table;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ProcessResult;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoIds;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.CoaDbP4acc;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbVisitingInfo;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.session.SessionManager;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * Static-only helper whose shared state is the database, the Configuration store and two static
 * runners: sExecutorService is a single-thread executor, so Runnables queued by addInfo,
 * deleteInfoInner and the sync's tombstone pass run one at a time in queue order, and
 * sSyncAccountDataTaskManager receives every SyncAccountDataRequest under the name
 * SyncVisitingTask.
 */
public class VisitingManager
{
    /** 記事閲覧時コンテンツ閲覧としてCOA-DBに送信するときの項目"閲覧記録付加情報" に設定する値 */
    private static final String VISITING_INFO_ARTICLE = "1";
    /** 主ネットアカウント情報でタッチした場合の閲覧記録メソッドタイプ（デバイス情報） */
    private static final int VISITING_TYPE_DEVICE = 0;
    /** 主ネットアカウント情報でタッチした場合の閲覧記録メソッドタイプ（アカウント情報（動画/署名）） */
    private static final int VISITING_TYPE_TRIAL = 0;
    /** 主ネットアカウント情報でタッチした場合の閲覧記録メソッドタイプ（アカウント情報） */
    private static final int VISITING_TYPE_ACCOUNT = 1;
    /** 紐づいてないアカウントでタッチした場合の閲覧記録メソッドタイプ（アカウント情報） */
    private static final int VISITING_TYPE_INTRODUCT = 2;
    /** 閲覧記録を追加するときのキー"閲覧数"に設定する値 */
    private static final String VISITING_COUNT_ADD = "1";
    /** 閲覧記録を削除するときのキー"閲覧数"に設定する値 */
    private static final String VISITING_COUNT_DELETE = "0";
    /** 一般的なコンテンツ閲覧としてCOA-DBに送信するときの項目"閲覧記録付加情報" に設定する値 */
    private static final String VISITING_INFO_MAGAZINE = "0";

    /** ExecutorService */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    /** タスクマネージャ_アカウント同期用 */
    private static TaskManager<Boolean> sSyncAccountDataTaskManager =
            new TaskManager<Boolean>("SyncVisitingTask", new TaskManager.WaitPolicy());

    private VisitingManager()
    {
        // 外部からのインスタンス生成を禁ずる
    }

    /**
     * Visitings情報を追加（保存＋閲覧記録）
     * @param product コンテンツ情報
     */
    public static void addInfo(final Product product)
    {
        Timber.d("start");
        // Passes no segment detail and false for both flags, so the row gets visiting type 3 when
        // the main account is in use or 2 otherwise, and visiting info "0" for a non-article view.
        addInfo(product, null, false, false);
        Timber.d("end");
    }

    /**
     * Visitings情報を追加（保存＋閲覧記録）
     * @param product コンテンツ情報
     * @param segmentDetail セグメント詳細名（記事ID、記事タイトル を":"（半角コロン）で結合した文字列）
     * @param isAccountVisit アカウント情報で閲覧記録したかどうか
     * @param isArticle  記事閲覧時かどうか <br>
     *                 true: 記事閲覧時, false: 記事閲覧時以外（目次・表紙をタッチした場合）
     */
    public static void addInfo(final Product product, final String segmentDetail,
            final boolean isAccountVisit, final boolean isArticle)
    {
        // The whole lookup, save and log run on the shared executor, so the caller returns at once
        // and this add is ordered after any add or delete queued earlier; the null check is inside
        // the task, so a null product is dropped silently without an error to the caller.
        sExecutorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Timber.d("start");
                if (product == null)
                {
                    Timber.d("product is null");
                    return;
                }
                // Expands the product into the row's key fields; the account ID is read from the
                // session when the task runs, not when addInfo was called, and the visiting type
                // is passed as text, e.g. an account visit while the main account is in use gives
                // "1".
                addInfo(product,
                        SessionUtility.getAccountIdForDatabase(),
                        product.getProductId(),
                        product.getContentType().toInt(),
                        product.getSegmentNo(),
                        segmentDetail,
                        Integer.toString(getVisitingType(isAccountVisit)),
                        getVisitingInfo(isArticle));
                Timber.d("end");
            }
        });
    }

    /**
     * Visitings情報を追加（保存＋閲覧記録）
     * @param product ログ出力用のProductオブジェクト
     * @param accountId アカウントID（SDB連携用）
     * @param productId プロダクトID
     * @param contentType コンテンツ種別
     * @param segmentNo セグメント番号
     * @param segmentDetail セグメント詳細名（記事ID・記事名）<br>
     *                      （記事タッチした場合：記事ID+":"+記事タイトル, 記事タッチ以外：""（空文字）<br>
     *                        画像・資料の場合はnull(URLがないため閲覧記録＝ログに送信しない))
     * @param visitingType 閲覧方法<br>
     * - 0: デバイス情報 (動画/署名ページ)<br>
     * - 1: アカウント情報 (ローカルの主ネットメイン＆サブ)<br>
     * - 2: アカウント情報 (取り込み先定義ファイルのアカウント)<br>
     * - 3: アカウント情報 (主ネットにリンク済)
     * @param visitingInfo 一般閲覧記録:「0」<br>記事閲覧:「1」  コンテンツ閲覧で、記事タッチ時は"1", 目次タッチ時は"0"
     */
    private static void addInfo(Product product, String accountId, String productId,
            int contentType, String segmentNo, String segmentDetail, String visitingType,
            String visitingInfo)
    {
        Timber.d("start product=%s, accountId=%s, productId=%s, contentType=%s, segmentNo=%s,"
                        + " segmentDetail=%s, visitingType=%s, visitingInfo=%s",
                product, accountId, productId,
                contentType, segmentNo, segmentDetail, visitingType, visitingInfo);

        // Any of the three key fields missing ends the add with nothing saved, no tombstone
        // touched and no log sent.
        if (accountId == null || productId == null || segmentNo == null)
        {
            Timber.d("required item is null");
            return;
        }

        // getProductInfo requests a product info download before reading it, so this call may wait
        // on download work on the executor thread; without product info there is no content
        // version to record and the add stops.
        ProductInfo productInfo = getProductInfo(product);
        if (productInfo == null)
        {
            Timber.d("productInfo is null");
            return;
        }

        // The content entry is looked up by the product's content code; its version is stored with
        // the row and also sent in the log, and a missing entry or version stops the add.
        ProductInfo.ContentInfo contentInfo = productInfo.getContentInfo()
                .get(product.getContentCode());
        if (contentInfo == null)
        {
            Timber.d("contentInfo is null");
            return;
        }
        // isSub is computed from the product info and stored on the row; deleteNotExistMetadata
        // later examines only rows with isSub set, so this flag decides whether a cancelled
        // subscription can remove the record.
        boolean isSub = ProductsManager.isSub(productInfo);

        String contentVersion = contentInfo.getVersion();
        if (contentVersion == null)
        {
            Timber.d("contentVersion is null");
            return;
        }

        // 保存
        ProcessResult processResult = ProcessResult.SUCCESS;
        // processResult starts as SUCCESS so that when database saving is turned off the log below
        // is still sent; only a failed save suppresses the log.
        if (SyncAccountManager.isSaveDb())
        {
            // A null detail is stored as an empty string so images and documents still get a row;
            // after this reassignment the log below also receives the empty string, while with
            // saving disabled the log gets the original null.
            if (segmentDetail == null)
            {
                segmentDetail = "";
            }
            VisitingInfo info = new VisitingInfo();
            info.setAccountId(accountId);
            info.setProductId(productId);
            info.setContentType(Integer.toString(contentType));
            info.setSegmentNo(segmentNo);
            info.setContentVersion(contentVersion);
            info.setSegmentDetail(segmentDetail);
            info.setVisitingType(visitingType);
            info.setVisitingInfo(visitingInfo);
            info.setSettingType(0);
            info.setIsSub(isSub);
            // lastSaveDate is the local time of the view; the sync compares it against the server
            // update_time, so a later server change overwrites this row and an earlier one is
            // ignored.
            info.setLastSaveDate(new Date());
            // save rewrites a segment number of 900 or 990 to 000 on info itself before writing
            // the row.
            processResult = save(info);

            // 削除記録から削除
            try
            {
                // Whether the save succeeded or failed, the tombstone for this key is dropped, so
                // re-viewing content that was deleted earlier stops a later sync from deleting the
                // row again.
                String deletedJson =
                        (String) Configuration.get(
                                ConfigurationKey.DELETING_VISITING);
                Map<String, VisitingInfo> deletedMap = JsonUtility.parseJsonMap(deletedJson,
                        VisitingInfo.class);
                // The key ignores segmentDetail, e.g. account "A1", product "P9", segment "990"
                // gives "A1P9000", so any earlier tombstone for that product segment is removed
                // whatever article was deleted.
                String keyString = createKeyString(accountId, productId, segmentNo, segmentDetail);
                deletedMap.remove(keyString);
                Configuration.put(ConfigurationKey.DELETING_VISITING,
                        JsonUtility.serializeJson(deletedMap));
            } catch (IOException e)
            {
                // A parse failure leaves the stored tombstone map unchanged and does not stop the
                // log step.
                Timber.d(e, "Exception parseJsonMap deletedMap");
            }
        }

        // 閲覧記録
        if (processResult == ProcessResult.SUCCESS && SyncAccountManager.isSendLog())
        {
            // contentType is an int, so this is string concatenation, e.g. type 2 with segment
            // "005" gives the content code "2005".
            String contentCode = contentType + segmentNo;
            Timber.d("send log productId=%s, contentCode=%s, contentVersion=%s,"
                            + " segmentDetail=%s, visitingType=%s, visitingInfo=%s",
                    productId, contentCode, contentVersion, segmentDetail, visitingType,
                    visitingInfo);
            // The final false marks this log entry as an add; the delete paths pass true.
            LogGenerate.addVisitingLog(productId, contentCode, contentVersion, segmentDetail,
                    visitingType, visitingInfo, false);
        }
        Timber.d("end");
    }

    /**
     * Visitings情報を削除（削除＋削除記録＋閲覧記録）
     * @param info 配信方法、閲覧数、プロダクトID、コンテンツ種別、セグメント番号（インデックス）、記事ID、記事名など<br>
     * @return ProcessResult SUCCESS 成功, ERROR 失敗
     */
    public static ProcessResult deleteInfo(VisitingInfo info)
    {
        Timber.d("start info=%s", info);

        if (info == null)
        {
            Timber.d("info is null");
            return ProcessResult.ERROR;
        }

        // 閲覧記録を削除
        ProcessResult processResult = delete(info);
        // The tombstone and the delete log are written only after the row was removed; on ERROR
        // nothing else changes and the caller receives ERROR.
        if (processResult == ProcessResult.SUCCESS)
        {
            String accountId = info.getAccountId();
            String productId = info.getProductId();
            String contentType = info.getContentType();
            String segmentNo = info.getSegmentNo();
            // The Product is built from the stored type and segment only to obtain the content
            // code sent in the log; Integer.parseInt throws NumberFormatException if the stored
            // content type is not numeric.
            Product product = new Product(productId, Integer.parseInt(contentType), segmentNo);
            String contentCode = product.getContentCode();
            String contentVersion = info.getContentVersion();
            String segmentDetail = info.getSegmentDetail();
            String visitingType = info.getVisitingType();
            String visitingInfo = info.getVisitingInfo();

            // 削除記録に保存
            Map<String, VisitingInfo> deletedMap;
            try
            {
                String deletedJson =
                        (String) Configuration.get(
                                ConfigurationKey.DELETING_VISITING);
                deletedMap = JsonUtility.parseJsonMap(deletedJson, VisitingInfo.class);
            } catch (IOException e)
            {
                Timber.d(e, "Exception parseJsonMap deletedMap");
                // If the stored tombstones cannot be parsed, a fresh map is used, and writing it
                // back below keeps only this new entry.
                deletedMap = new HashMap<String, VisitingInfo>();
            }
            // The tombstone date is the deletion time; the sync keeps the deletion unless COA-DB
            // reports an update_time after it.
            info.setLastSaveDate(new Date());
            // Deleting the same key twice overwrites the earlier entry, so the tombstone keeps
            // only the newest info and date.
            deletedMap.put(
                    createKeyString(accountId, productId, segmentNo, segmentDetail), info);
            Configuration.put(ConfigurationKey.DELETING_VISITING,
                    JsonUtility.serializeJson(deletedMap));

            // 閲覧記録
            if (SyncAccountManager.isSendLog())
            {
                Timber.d("send log productId=%s, contentCode=%s, contentVersion=%s, "
                                + "segmentDetail=%s, visitingType=%s, visitingInfo=%s",
                        productId, contentCode, contentVersion, segmentDetail, visitingType,
                        visitingInfo);
                // true marks this log entry as a delete, matching the add log sent by addInfo with
                // false.
                LogGenerate.addVisitingLog(productId, contentCode, contentVersion, segmentDetail,
                        visitingType, visitingInfo, true);
            }
        }
        Timber.d("end");
        return processResult;
    }

    /**
     * 確認ダイアログを表示してVisitings情報を削除する
     * @param deleteList 削除対象（"id", "segment_no" を含むMapのリスト）
     * @param callback 削除完了時のコールバック
     */
    public static void deleteInfo(final List<Map<String, Object>> deleteList,
            final DeleteInfoCallback callback)
    {
        // Delegates with no dialog listener, so only callback learns how the user answered and how
        // the delete ended.
        deleteInfo(deleteList, callback, null);
    }

    /**
     * 確認ダイアログを表示してVisitings情報を削除する
     * @param deleteList 削除対象（"id", "segment_no" を含むMapのリスト）
     * @param callback 削除完了時のコールバック
     * @param onClickListener 確認ダイアログのボタン押下時に通知するリスナー
     */
    public static void deleteInfo(final List<Map<String, Object>> deleteList,
            final DeleteInfoCallback callback, final DialogInterface.OnClickListener onClickListener)
    {
        // The dialog must be built on the main thread, so the work is posted to the main looper
        // even when the caller is already on it; this method returns before the user answers.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The dialog is attached to whichever activity is on top when the post runs, and
                // deleteInfoInner later shows its progress dialog on that same activity.
                final FragmentActivity activity =
                        ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                CommonDialogBuilder.instance(activity)
                        .setTitle("")
                        .setMessage(R.string.message_visiting_delete_confirm_dialog)
                        .setPositiveButton(
                                R.string.text_visiting_delete_confirm_dialog_button1,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Timber.v("which = %d", which);
                                        // The caller's listener is told about the button first,
                                        // then the delete starts.
                                        if (onClickListener != null)
                                        {
                                            onClickListener.onClick(dialog, which);
                                        }
                                        deleteInfoInner(deleteList, callback, activity);
                                    }
                                })
                        .setNegativeButton(
                                R.string.text_visiting_delete_confirm_dialog_button2,
                                new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Timber.v("which = %d", which);
                                if (onClickListener != null)
                                {
                                    onClickListener.onClick(dialog, which);
                                }
                                // Cancelling reports CANCEL with a null error list and deletes
                                // nothing; callback is called here without a null check.
                                callback.onFinished(ProcessResult.CANCEL, null);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog, resolves the selected ids to stored rows on the
     * executor, deletes them through delete(List), reports through callback and finally dismisses
     * the dialog on the main thread. It shows the dialog directly, so it is called from the
     * main-thread button handler.
     */
    private static void deleteInfoInner(final List<Map<String, Object>> deleteList,
            final DeleteInfoCallback callback, final FragmentActivity activity)
    {
        Timber.d("start");

        final ProgressDialog dialog = CommonDialogBuilder.buildProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.message_visiting_deleting_dialog));
        dialog.setCancelable(false);
        dialog.show();

        // Database work runs on the shared executor; the progress dialog stays up until the
        // Runnable posted at the end dismisses it.
        sExecutorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                ProcessResult results = ProcessResult.SUCCESS;
                final List<Map<String, Object>> errorList;

                List<Map<String, String>> listTemp = new ArrayList<>();
                for (Map<String, Object> result : deleteList)
                {
                    // Entries without an "id" are skipped; the product ID is the text before the
                    // first hyphen, e.g. "P123-2005" gives "P123", and segment_no is copied as it
                    // is, which may be null.
                    String id = (String) result.get("id");
                    if (id != null)
                    {
                        String productId = id.split("-")[0];
                        String segmentNo = (String) result.get("segment_no");
                        Map<String, String> dummy = new HashMap<>();
                        dummy.put("product_id", productId);
                        dummy.put("segment_no", segmentNo);
                        listTemp.add(dummy);
                    }
                }

                // select returns null for an empty key list, so a deleteList with no usable ids
                // leads to SUCCESS with a null error list and no rows touched.
                List<Visitings> selectResult = select(listTemp);

                if (!CollectionUtility.isEmpty(selectResult))
                {
                    List<VisitingInfo> infoList = new ArrayList<>();
                    for (Visitings v : selectResult)
                    {
                        VisitingInfo info = new VisitingInfo(v);
                        infoList.add(info);
                    }
                    if (!CollectionUtility.isEmpty(infoList))
                    {
                        // delete(List) returns the entries it could not remove; any entry in that
                        // list turns the overall result into ERROR.
                        errorList = delete(infoList);
                        if (!CollectionUtility.isEmpty(errorList))
                        {
                            results = ProcessResult.ERROR;
                        }
                    }
                    else
                    {
                        errorList = null;
                    }
                }
                else
                {
                    errorList = null;
                }
                // The callback runs on the executor thread, before the progress dialog is
                // dismissed on the main thread.
                callback.onFinished(results, errorList);
                // results is reassigned above, so a final copy is needed for the inner Runnable.
                final ProcessResult finalResults = results;
                MainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Dismisses the dialog created before the task started, then shows the
                        // error dialog on whichever activity is on top at that moment, not
                        // necessarily the one that started the delete.
                        dialog.dismiss();
                        if (finalResults == ProcessResult.ERROR)
                        {
                            ErrorNo errorNo = ErrorNo.NO_3303;
                            CommonDialogBuilder.instance(
                                    ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
                                    .setMessage(MwDialogMessage.dialogMsg(
                                            R.string.message_visiting_delete_error_dialog,
                                            errorNo))
                                    .setPositiveButton(R.string.btn_ok, null)
                                    .setCancelable(false)
                                    .show();
                            // The error log records the failed entries as formatted by the list's
                            // toString, under the same NO_3303 shown to the user.
                            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON,
                                    errorNo, "%s", errorList);
                        }
                        Timber.d("end");
                    }
                });
            }
        });
    }

    /**
     * DBから全ての Visitingsデータ 取得
     * @param maxSize 取得件数の上限（負の値の場合は上限なし）
     * @return List<Visitings>
     */
    public static List<Visitings> getAllDataFromDb(int maxSize)
    {
        Timber.v("start");
        List<Visitings> visitingsList;

        // Only rows of the current session account are returned.
        String accountId = SessionUtility.getAccountIdForDatabase();
        Where where = new Select().from(Visitings.class)
                .where(Visitings_Table.accountId.eq(accountId));
        // A negative maxSize, such as the -1 passed by deleteNotExistMetadata, requests no limit;
        // a value of 0 requests a limit of zero rows.
        if (maxSize >= 0)
        {
            where.limit(maxSize);
        }

        // The query runs under the Visitings read lock, which try-with-resources releases even if
        // the query throws.
        try (AutoCloseableLock lock = DatabaseUtility.readLock(Visitings.class))
        {
            visitingsList = where.queryList();
            // A null result becomes an empty list, so callers can iterate without a null check.
            if (visitingsList == null)
            {
                visitingsList = new ArrayList<Visitings>();
            }
            Timber.v("end size=%d", visitingsList.size());
        }
        return visitingsList;
    }

    /**
     * DBから全ての Visitingsデータ のプロダクトIDを取得
     * @return Set<String>
     */
    public static Set<String> getAllProductIdsFromDb()
    {
        Timber.v("start");

        // A Set collapses rows of the same product with different segments into one ID.
        Set<String> productIds = new HashSet<String>();
        String accountId = SessionUtility.getAccountIdForDatabase();
        Where where = new Select().from(Visitings.class)
                .where(Visitings_Table.accountId.eq(accountId));

        try (AutoCloseableLock lock = DatabaseUtility.readLock(Visitings.class))
        {
            // The cursor is closed by try-with-resources; a null or empty cursor returns the empty
            // set at once.
            try (Cursor cursor = where.query())
            {
                if (cursor != null && cursor.moveToFirst())
                {
                    do
                    {
                        final String productId =
                                cursor.getString(cursor.getColumnIndex("productId"));
                        // Rows with a null or empty productId are logged and left out of the set.
                        if (TextUtils.isEmpty(productId))
                        {
                            Timber.d(" getAllProductIdsFromDb() productId is Invalid value.");
                        }
                        else
                        {
                            productIds.add(productId);
                        }
                    } while (cursor.moveToNext());
                }
                else
                {
                    Timber.d("cursor is empty.");
                    Timber.d("end getAllProductIdsFromDb");
                    return productIds;
                }
            }
        }

        Timber.d("end getAllProductIdsFromDb -> size=%d", productIds.size());
        return productIds;
    }

    /**
     * DBからすべてのVisitingsレコードのMapを取得
     * @return
     * Map<""(keyString), Date(lastsavedate)
     */
    public static Map<String, Date> getAllLastSaveDateMapFromDb()
    {
        Timber.d("start");
        // Keys come from createKeyString, so they match createUniqueKey for COA-DB entries:
        // account, product and segment joined, with 900 and 990 read as 000.
        Map<String, Date> result = new HashMap<>();
        String accountId = SessionUtility.getAccountIdForDatabase();

        Where where = new Select().from(Visitings.class)
                .where(Visitings_Table.accountId.eq(accountId));

        try (AutoCloseableLock lock = DatabaseUtility.readLock(Visitings.class))
        {
            try (Cursor cursor = where.query())
            {
                if (cursor != null && cursor.moveToFirst())
                {
                    do
                    {
                        final String productId =
                                cursor.getString(cursor.getColumnIndex("productId"));
                        if (TextUtils.isEmpty(productId))
                        {
                            Timber.d(" getAllProductIdsFromDb() productId is Invalid value.");
                        }
                        else
                        {
                            // Each column is looked up by name on every row; segmentDetail is
                            // passed along but does not enter the key.
                            String keyString = createKeyString(
                                    cursor.getString(
                                            cursor.getColumnIndex("accountId")),
                                    cursor.getString(
                                            cursor.getColumnIndex("productId")),
                                    cursor.getString(
                                            cursor.getColumnIndex("segmentNo")),
                                    cursor.getString(
                                            cursor.getColumnIndex("segmentDetail")));
                            if (TextUtils.isEmpty(keyString))
                            {
                                Timber.d("keyString is invalid value");
                            }
                            else
                            {
                                // lastSaveDate is read as a long and taken as epoch milliseconds;
                                // two rows with the same key leave only the later-read date in the
                                // map.
                                result.put(keyString, new Date(cursor.getLong(
                                        cursor.getColumnIndex("lastSaveDate"))));
                            }
                        }
                    } while (cursor.moveToNext());
                }
                else
                {
                    Timber.d("cursor is empty.");
                    Timber.d("end getAllProductIdsFromDb");
                    return result;
                }
            }
        }
        Timber.d("end -> result.size=%d", result.size());
        return result;
    }

    /**
     * 書籍ID（productId）＋Index No(segmentNo)で Visitingsを取得
     * @param keys HashMapのリスト。productId(書籍ID)，segmentNo(index no)を含める。<br>
     *  { "product_id" : %s, "segment_no" : %s} <br>
     *  %s => 製品IDを入れる<br>
     *  %s => index noを入れる<br>
     * @return List<Visitings> null or Visitings
     */
    public static List<Visitings> select(List<Map<String, String>> keys)
    {
        Timber.d("start");

        // A null or empty key list returns null, not an empty list, so callers must check for
        // null.
        if (CollectionUtility.isEmpty(keys))
            return null;

        Operator.In productIn;
        Operator.In segmentIn;
        Operator opProductId = Operator.op(Visitings_Table.productId.getNameAlias());
        Operator opSegmentNo = Operator.op(Visitings_Table.segmentNo.getNameAlias());
        int i = 0;
        // The first key decides: if it has neither product_id nor segment_no the query is skipped
        // and null returned, even when later keys are filled.
        if (keys.get(i).get("product_id") != null || keys.get(i).get("segment_no") != null)
        {
            // in() starts each list with the first key's value; a key holding only one of the two
            // fields puts a null into the other list.
            productIn = opProductId.in(keys.get(i).get("product_id"));
            segmentIn = opSegmentNo.in(keys.get(i).get("segment_no"));
        }
        else
        {
            return null;
        }
        // Later keys lacking both fields are skipped; each kept key appends its product to one IN
        // list and its segment to the other.
        for (i = 1; i < keys.size(); i++)
        {
            if (keys.get(i).get("product_id") != null || keys.get(i).get("segment_no") != null)
            {
                productIn = productIn.and(keys.get(i).get("product_id"));
                segmentIn = segmentIn.and(keys.get(i).get("segment_no"));
            }
        }

        List<Visitings> visitingsList = null;

        try
        {
            // The condition is account equal to the session account AND productId in the product
            // list AND segmentNo in the segment list, e.g. keys (P1,001) and (P2,002) give
            // productId IN (P1,P2) AND segmentNo IN (001,002).
            visitingsList = new Select().from(Visitings.class)
                    .where(Visitings_Table.accountId
                            .eq(SessionUtility.getAccountIdForDatabase()))
                    .and(productIn)
                    .and(segmentIn)
                    .queryList();
        } catch (SQLException e)
        {
            // A SQLException returns null, the same value as the empty-input cases.
            Timber.e(e, "select to failed");
            return null;
        }

        Timber.d("end");
        return visitingsList;
    }

    /**
     * Visitings情報を DBに保存
     * @param info 保存するVisitngsデータ
     * @return ProcessResult SUCCESS 成功, ERROR 失敗
     */
    public static ProcessResult save(VisitingInfo info)
    {
        Timber.d("start");

        if (null == info)
        {
            Timber.d("save target is null");
            return ProcessResult.ERROR;
        }

        // lastSaveDate is required because the sync compares it with the server update time and
        // the key map of getAllLastSaveDateMapFromDb reads it back.
        if (null == info.getLastSaveDate())
        {
            Timber.d("save lastSaveDate is null");
            return ProcessResult.ERROR;
        }

        // 900 and 990 are stored as 000 and the change is written into info itself, so the caller
        // sees segment "000" afterwards, e.g. for an input of "900".
        if ("900".equals(info.getSegmentNo()) || "990".equals(info.getSegmentNo()))
        {
            info.setSegmentNo("000");
        }
        Timber.d("info=%s", info);
        try
        {
            // The row is written through the DBFlow model returned by toRecord(); a SQLException
            // is logged and reported as ERROR.
            info.toRecord().save();
        } catch (SQLException e)
        {
            Timber.e(e, "save to failed");
            return ProcessResult.ERROR;
        }
        Timber.d("end");
        return ProcessResult.SUCCESS;
    }

    /**
     * Visitings情報を削除
     * @param info 削除するVisitngsデータ
     * @return ProcessResult SUCCESS 成功, ERROR 失敗
     */
    public static ProcessResult delete(VisitingInfo info)
    {
        Timber.d("start");

        if (null == info)
        {
            Timber.d("delete target is null");
            return ProcessResult.ERROR;
        }

        String accountId = info.getAccountId();
        String productId = info.getProductId();
        String segmentNo = info.getSegmentNo();
        String segmentDetail = info.getSegmentDetail();
        // productId and segmentNo are required; segmentDetail is not part of the match, so every
        // row of that product segment for the account is removed.
        if (productId == null || segmentNo == null)
        {
            Timber.d("required item is null");
            return ProcessResult.ERROR;
        }

        // A missing account falls back to the current session account.
        if (accountId == null)
        {
            accountId = SessionUtility.getAccountIdForDatabase();
        }

        // Only the local copy is normalized, so info still holds 900 or 990 for the caller.
        if ("900".equals(segmentNo) || "990".equals(segmentNo))
        {
            segmentNo = "000";
        }
        Timber.d("info=%s", info);
        try
        {
            // 物理削除
            new Delete().from(Visitings.class)
                    .where(Visitings_Table.accountId.eq(accountId))
                    .and(Visitings_Table.productId.eq(productId))
                    .and(Visitings_Table.segmentNo.eq(segmentNo))
                    .query();
        } catch (SQLException e)
        {
            Timber.e(e, "delete to failed");
            String params = "2-2,%s,%s,%s,%s";
            // The failed delete's account, product, normalized segment and detail are logged under
            // NO_3302, and the caller receives ERROR.
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON,
                    ErrorNo.NO_3302, params, accountId, productId, segmentNo, segmentDetail);
            return ProcessResult.ERROR;
        }
        Timber.d("end");
        return ProcessResult.SUCCESS;
    }

    /**
     * Visitings情報を削除
     * @param deleteList 削除するVisitngsデータ
     * @return 削除できなかったデータ（"id", "segment_no", "type" を含むMapのリスト）
     */
    public static List<Map<String, Object>> delete(final List<VisitingInfo> deleteList)
    {
        Timber.d("start");

        // The error list is created before the empty check, so callers always get a non-null list;
        // a null or empty input returns it empty.
        final List<Map<String, Object>> errorList = new ArrayList<Map<String, Object>>();
        if (CollectionUtility.isEmpty(deleteList))
        {
            Timber.d("delete target is null");
            return errorList;
        }

        // All deletes and the tombstone update run in one transaction holding the Visitings lock,
        // so the stored map is read once, updated for each success and written once at the end.
        DatabaseUtility.transactWithLocks(Collections.<Class<? extends Model>>singletonList(Visitings.class),
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 削除したVisitings記録を保存
                        Map<String, VisitingInfo> deletedMap;
                        try
                        {
                            String deletedJson =
                                    (String) Configuration.get(
                                            ConfigurationKey.DELETING_VISITING
                                    );
                            deletedMap = JsonUtility.parseJsonMap(deletedJson, VisitingInfo.class);
                        } catch (IOException e)
                        {
                            Timber.d(e, "Exception parseJsonMap deletedMap");
                            // Unparseable tombstones are replaced by a fresh map, which drops the
                            // old entries when it is written back.
                            deletedMap = new HashMap<String, VisitingInfo>();
                        }

                        for (VisitingInfo info : deleteList)
                        {
                            String accountId = info.getAccountId();
                            String productId = info.getProductId();
                            String segmentNo = info.getSegmentNo();
                            String segmentDetail = info.getSegmentDetail();
                            String visitingType = info.getVisitingType();

                            // Items without productId or segmentNo are reported back with their
                            // raw fields and skipped without touching the database.
                            if (productId == null || segmentNo == null)
                            {
                                Map<String, Object> map = new HashMap<String, Object>();
                                Timber.d("required item is null");
                                map.put("id", productId);
                                map.put("segment_no", segmentNo);
                                map.put("type", visitingType);
                                errorList.add(map);
                                continue;
                            }

                            // Normalization happens before the delete, the error entry and the
                            // tombstone key, so all three use 000 for an input of 900 or 990.
                            if ("900".equals(segmentNo) || "990".equals(segmentNo))
                            {
                                segmentNo = "000";
                            }
                            Timber.d("info=%s", info);
                            // The delete filters by the current session account, not by info's
                            // accountId.
                            try
                            {
                                // 物理削除
                                new Delete().from(Visitings.class)
                                        .where(Visitings_Table.accountId
                                                .eq(SessionUtility.getAccountIdForDatabase()))
                                        .and(Visitings_Table.productId.eq(productId))
                                        .and(Visitings_Table.segmentNo.eq(segmentNo))
                                        .query();
                            } catch (SQLException e)
                            {
                                Timber.e(e, "delete to failed");
                                String params = "2-2,%s,%s,%s,%s";
                                LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON,
                                        ErrorNo.NO_3302, params, accountId, productId, segmentNo,
                                        segmentDetail);
                                // A failed delete reports the normalized segment in the error list
                                // and writes no tombstone or log for that item.
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("id", productId);
                                map.put("segment_no", segmentNo);
                                map.put("type", visitingType);
                                errorList.add(map);
                                continue;
                            }

                            // Only successfully deleted items get a tombstone dated now; its key
                            // uses info's accountId.
                            info.setLastSaveDate(new Date());
                            deletedMap.put(
                                    createKeyString(accountId, productId, segmentNo,
                                            segmentDetail), info);

                            // ログ
                            if (SyncAccountManager.isSendLog())
                            {
                                // The Product is built without a content type, and
                                // updateDlContentCodeSync fills in its content code before it is
                                // read for the log.
                                Product product = new Product(productId, segmentNo);
                                ProductsManager.getInstance().updateDlContentCodeSync(product);
                                String contentCode = product.getContentCode();
                                String contentVersion = info.getContentVersion();
                                String visitingInfo = info.getVisitingInfo();

                                Timber.d(
                                        "send log productId=%s, contentCode=%s, contentVersion=%s,"
                                                + " segmentDetail=%s, visitingType=%s,"
                                                + " visitingInfo=%s",
                                        productId, contentCode, contentVersion, segmentDetail,
                                        visitingType, visitingInfo);

                                LogGenerate.addVisitingLog(productId, contentCode, contentVersion,
                                        segmentDetail, visitingType,
                                        visitingInfo, true);
                            }
                        }
                        // The map is written once after all items are handled, so a single
                        // Configuration write covers the whole list.
                        Configuration.put(ConfigurationKey.DELETING_VISITING,
                                JsonUtility.serializeJson(deletedMap));
                        Timber.d("end");
                    }
                });
        return errorList;
    }

    /**
     * 購読が解除されたcontentの閲覧記録を削除します。
     */
    public static void deleteNotExistMetadata()
    {
        Timber.d("start");
        // 閲覧記録を取得
        List<Visitings> visitingsList = getAllDataFromDb(-1);

        // メタデータの最終更新日付を取得
        JsonLastModifiedInfo lastModifiedInfo = MetadataWrapper.getLastModifiedInfo();
        // A NullPointerException while reading or parsing the date leaves it null, and then every
        // isSub row goes to the metadata check.
        Date ifModifiedSinceDate = null;
        try
        {
            ifModifiedSinceDate = DateUtility.parseHttpDate(lastModifiedInfo.getIfModifiedSince());
            Timber.d("modifiedSince=%s", ifModifiedSinceDate);
        } catch (NullPointerException e)
        {
            Timber.d(e, "Exception");
        }

        // 閲覧記録のループ
        for (Visitings visitingRecord : visitingsList)
        {
            // 配信商品以外は省く
            if (!visitingRecord.isSub)
            {
                continue;
            }

            // qualifiedInfo判定用のフラグ
            boolean deleteFlag = true;
            // e.g. metadata date 10:00 with a record saved at 11:00 keeps the record without a
            // lookup; a record saved at 09:00 goes on to the metadata check.
            Timber.d("lastSaveDate=%s", visitingRecord.lastSaveDate);

            // 最終更新日と閲覧記録の最終更新日で比較
            if ((ifModifiedSinceDate != null)
                    && (ifModifiedSinceDate.before(visitingRecord.lastSaveDate)))
            {
                // 最終更新日 < 閲覧記録の最終更新日 qualifiedInfoは古いので残す
                Timber.d("qualifiedInfo is old");
            }
            else
            {
                // 最終更新日 > 閲覧記録の最終更新日 or null
                // メタデータからqualifiedContent取得
                Product product = new Product(visitingRecord.productId,
                        Integer.parseInt(visitingRecord.contentType), visitingRecord.segmentNo);

                // A null qualified content for the SUB service removes the record: deleteFlag
                // false selects it for deletion, true keeps it.
                if (MetadataWrapper.getQualifiedContent(product, ServiceSelect.SUB) == null)
                {
                    // メタデータに契約情報なし、キャンセルされているので削除
                    deleteFlag = false;
                }
                else
                {
                    deleteFlag = true;
                }
            }

            if (!deleteFlag)
            {
                // 閲覧記録削除
                Timber.d("delete Visiting %s", visitingRecord);
                // deleteInfo removes the row, writes a tombstone and sends a delete log, so a
                // later sync does not bring the record back with an older server time.
                ProcessResult processResult = deleteInfo(new VisitingInfo(visitingRecord));
                // The first failed delete ends the whole pass; later rows stay until the next
                // call.
                if (processResult == ProcessResult.ERROR)
                {
                    return;
                }
                // Each removal is also recorded as NO_3301 with product, content type, segment and
                // detail.
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON,
                        ErrorNo.NO_3301, "%s,%s,%s,%s", visitingRecord.productId,
                        visitingRecord.contentType, visitingRecord.segmentNo,
                        visitingRecord.segmentDetail);
            }
        }
        Timber.d("end");
    }

    /**
     * アカウントデータの同期を行う。COA-DBに接続してVisitings情報を取得する。<br>
     * @param checkUpdates COA-DBから情報を取得時に 更新日時のチェック をする場合はtrue、しない場合はfalse。
     * @param handler {@link SyncAccountFinishHandler}
     */
    public static void syncAccountData(boolean checkUpdates, SyncAccountFinishHandler handler)
    {
        Timber.d("start. checkUpdates=%s", checkUpdates);

        // The request is queued and runs later on the task manager; the handler is passed to the
        // base request together with the Visiting sync type.
        SyncAccountDataRequest request = new SyncAccountDataRequest(checkUpdates, handler);
        sSyncAccountDataTaskManager.post(request);
    }

    /**
     * アカウントID、プロダクトID、セグメント番号を連結したキー文字列を作成する<br>
     * @param accountId アカウントID
     * @param productId プロダクトID
     * @param segmentNo セグメント番号
     * @param segmentDetail セグメント詳細情報 : 記事IDと記事名をコロンで連結<br>
     * ※キーには使用しない
     * @return String 区切りなしで連結した文字列
     * ”<accountId><productId><segmentNo>”
     */
    private static String createKeyString(String accountId, String productId, String segmentNo,
            String segmentDetail)
    {
        Timber.d("start");
        // 900 and 990 map to 000 so a key built from a local row and one built from a server entry
        // for the same segment match.
        if ("900".equals(segmentNo) || "990".equals(segmentNo))
        {
            segmentNo = "000";
        }
        // No separator is inserted and segmentDetail is ignored, e.g. "A1", "P9", "001" gives
        // "A1P9001"; a null part appears as the text "null".
        String keyString = accountId + productId + segmentNo;

        Timber.d("end");
        return keyString;
    }

    /**
     * アカウントID、プロダクトID、セグメント番号を連結したキー文字列を作成する<br>
     * @param info {@link VisitingInfo}
     * @return String 区切りなしで連結した文字列 <br>
     * ”<accountId><productId><segmentNo>”
     */
    private static String createKeyString(VisitingInfo info)
    {
        Timber.d("start");
        // Same key rule as the four-argument version, with the parts taken from info's fields.
        String accountId = info.getAccountId();
        String productId = info.getProductId();
        String segmentNo = info.getSegmentNo();

        if ("900".equals(segmentNo) || "990".equals(segmentNo))
        {
            segmentNo = "000";
        }
        String keyString = accountId + productId + segmentNo;

        Timber.d("end");
        return keyString;
    }

    /**
     * アカウントID、プロダクトID、セグメント番号を連結したキー文字列を作成する<br>
     * @param coaVisiting {@link CoaDbVisitingInfo}
     * @return String 区切りなしで連結した文字列 <br>
     * ”<accountId><productId><segmentNo>”
     */
    private static String createUniqueKey(CoaDbVisitingInfo coaVisiting)
    {
        Timber.d("start");
        String accountId = coaVisiting.getAccountId();
        String productId = coaVisiting.getProductId();
        String contentCode = coaVisiting.getContentCode();
        // The segment number is taken from the server content code through Product, so the key
        // lines up with local rows that store segmentNo directly.
        String segmentNo = new Product(productId, contentCode).getSegmentNo();

        if ("900".equals(segmentNo) || "990".equals(segmentNo))
        {
            segmentNo = "000";
        }
        String keyString = accountId + productId + segmentNo;

        Timber.d("end");
        return keyString;
    }

    /**
     * 引数で渡された閲覧記録付加情報をコンテンツ閲覧時に使用される文字列に変換する。1:記事閲覧、0:上記以外<br>
     * @param isArticle　記事閲覧かどうか <br>
     *                   true: 記事閲覧, false: 上記以外
     * @return コンテンツ閲覧時の閲覧記録付加情報 <br>
     * 1:記事閲覧、0:上記以外
     */
    private static String getVisitingInfo(boolean isArticle)
    {
        return isArticle ? VISITING_INFO_ARTICLE : VISITING_INFO_MAGAZINE;
    }

    /**
     * アカウント情報と引数で渡されたパラメータを元に閲覧種別情報を決定する<br>
     * @param isAccountVisit アカウント情報時のタッチか、デバイス情報時のタッチか <br>
     *          true: アカウント情報時のタッチ, false: デバイス情報時のタッチ
     * @return 現在のアカウント種別を元に決定された閲覧種別情報 <br>
     * - 0: デバイス情報 (動画/署名ページ)<br>
     * - 1: アカウント情報 (ローカルの主ネットメイン＆サブ)<br>
     * - 2: アカウント情報 (取り込み先定義ファイルのアカウント)<br>
     * - 3: アカウント情報 (主ネットにリンク済)<br>
     */
    private static int getVisitingType(boolean isAccountVisit)
    {
        int visitingMethodType;
        // Four outcomes: account visit with the main account in use 1, account visit without it 0,
        // other visit with it 3, other visit without it 2.
        if (isAccountVisit)
        {
            if (SyncAccountManager.useAccountId(AccountType.MAIN))
            {
                visitingMethodType = VISITING_TYPE_ACCOUNT;
            }
            else
            {
                visitingMethodType = VISITING_TYPE_TRIAL;
            }
        }
        else
        {
            if (SyncAccountManager.useAccountId(AccountType.MAIN))
            {
                visitingMethodType = 3;
            }
            else
            {
                visitingMethodType = VISITING_TYPE_INTRODUCT;
            }
        }
        return visitingMethodType;
    }

    /**
     * Visitings情報をアプリメニュー（ライブラリックアプリの場合スタップシェルフ）に<br>
     * 表示可能なMapに変換<br>
     * @param visitingInfo アプリメニュー（スタップシェルフ）に表示されるVisitings情報<br>
     * @return MapにVisitings情報を入れたデータ
     */
    public static Map<String, Object> modelToMapForTop(Visitings visitingInfo)
    {
        Timber.d("visitingInfo=%s", visitingInfo);

        Map<String, Object> dbToMap = new HashMap<String, Object>();

        // "id" and "segment_no" are the keys deleteInfoInner reads back; a product ID without a
        // hyphen survives its split unchanged.
        dbToMap.put("id", visitingInfo.productId);
        // A null or empty detail marks the entry as a whole-product view, otherwise as a
        // product-segment view.
        if (StringUtility.isNullOrEmpty(visitingInfo.segmentDetail))
            dbToMap.put("type", JsonQualifiedInfoIds.Type.PRODUCT_ID.toString());
        else
            dbToMap.put("type",
                    JsonQualifiedInfoIds.Type.PRODUCT_SEGMENT_ID.toString());
        dbToMap.put("visiting_type", visitingInfo.visitingType);
        dbToMap.put("segment_no", visitingInfo.segmentNo);
        // The date is passed on as ISO 8601 text.
        dbToMap.put("last_save_date",
                DateUtility.toISO8601String(visitingInfo.lastSaveDate));
        // isSub is only added when true, so a missing key means the record is not marked as a
        // subscription.
        if (visitingInfo.isSub)
            dbToMap.put("isSub", "1");

        return dbToMap;
    }

    /**
     * ProductInfoを取得
     * @param product Product
     */
    public static ProductInfo getProductInfo(Product product)
    {
        // The download is requested first so the following lookup can find the info; addInfo
        // handles a null result by stopping.
        ProductsManager.downloadProductInfo(product);
        return ProductsManager.getInstance().getProductInfo(product);
    }

    /**
     * coaDbVisitingInfoのリストをProductのリストに変換する<br>
     *
     * @param coaDbVisitingInfoList CoaDbVisitingInfoのリスト
     * @return  Productのリスト
     *
     */
    private static List<Product> createProductList(List<CoaDbVisitingInfo> coaDbVisitingInfoList)
    {
        // Products keep the order of the input list, one per entry.
        List<Product> productList = new ArrayList<Product>();
        for (CoaDbVisitingInfo coaDbVisitingInfo : coaDbVisitingInfoList)
        {
            productList.add(createProduct(coaDbVisitingInfo));
        }
        return productList;
    }

    /**
     * CoaDbVisitingInfoをProdutに変換する<br>
     *
     * @param coaDbVisitingInfo 変換元
     * @return 変換後のProduct
     *
     */
    private static Product createProduct(CoaDbVisitingInfo coaDbVisitingInfo)
    {
        String productId = coaDbVisitingInfo.getProductId();
        String contentCode = coaDbVisitingInfo.getContentCode();
        // The same Product form is used by createUniqueKey to derive the segment number from the
        // content code.
        return new Product(productId, contentCode);
    }

    /**
     * CoaDbVisitingInfoをVisitingInfoに変換
     * @param coaDbVisitingInfo 変換元
     * @param dataModifiedDate 最終保存日時として設定する日時
     * @return VisitingInfo ProductInfoが取得できない場合はnull
     */
    private static VisitingInfo createInfo(CoaDbVisitingInfo coaDbVisitingInfo,
            Date dataModifiedDate)
    {
        Product product = createProduct(coaDbVisitingInfo);
        // Unlike getProductInfo, no download is requested here; the sync asks for a deferred
        // download just before calling this, so a product not yet available returns null and its
        // entry is skipped in this pass.
        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
        if (productInfo == null)
        {
            Timber.d("productInfo is null");
            return null;
        }
        boolean isSub = ProductsManager.isSub(productInfo);
        // dataModifiedDate and the computed isSub are handed to the VisitingInfo constructor along
        // with the server entry.
        return new VisitingInfo(coaDbVisitingInfo, dataModifiedDate, isSub);
    }

    /**
     * One sync pass: snapshot local lastSaveDate values, fetch the account's visiting entries from
     * COA-DB, replay them oldest first against the local table and the tombstones, then re-apply
     * surviving tombstones on the shared executor.
     */
    private static class SyncAccountDataRequest extends BaseSyncAccountDataRequest
    {
        /**
         * Passed to setIsNotForcedUpdate on the COA-DB request.
         */
        private boolean mCheckUpdates;

        SyncAccountDataRequest(boolean checkUpdates, SyncAccountFinishHandler handler)
        {
            super(handler, SyncAccountFinishHandler.SyncAccountType.Visiting);
            mCheckUpdates = checkUpdates;
        }

        @Override
        public void run()
        {
            Timber.d("[%s] task started.", mTaskId);
            // The main account ID is used for the server request, while local rows are read for
            // the account returned by getAccountIdForDatabase.
            String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
            // Taken before the request is sent; saves and deletes below keep it current so later
            // entries of the same batch compare against them.
            Map<String, Date> lastSaveDateMap = getAllLastSaveDateMapFromDb();
            CoaDbP4acc task =
                    new CoaDbP4acc(CoaDbP4acc.ValueType.VISITING_CONTENT, accountId);
            task.setPriority(CoaDb.Priority.LOW);
            task.setIsNotForcedUpdate(mCheckUpdates);
            // The lambda receives the entries and whether the server data changed; every path
            // inside it ends with setResult.
            task.<CoaDbVisitingInfo>getValue((resultList, metaModified) ->
            {
                // No list or no change both finish with false and leave local rows and tombstones
                // untouched.
                if (resultList == null)
                {
                    Timber.d("syncAccountData done. (COA-DB Visiting info is null)");
                    setResult(false);
                    return;
                }
                if (!metaModified)
                {
                    Timber.d("syncAccountData done. (COA-DB Visiting is not updated)");
                    setResult(false);
                    return;
                }

                Timber.d("COA-DB Visiting is updated: resultList.size=%d",
                        resultList.size());

                // 削除記録を取得
                Map<String, VisitingInfo> deletedMap;
                try
                {
                    String deletedJson =
                            (String) Configuration.get(
                                    ConfigurationKey.DELETING_VISITING
                            );
                    deletedMap = JsonUtility.parseJsonMap(deletedJson, VisitingInfo.class);
                } catch (IOException e)
                {
                    Timber.d(e, "Exception parseJsonMap deletedMap");
                    // With a null map, tombstones are neither cleared nor re-applied in this pass.
                    deletedMap = null;
                }

                // Tombstones cleared by this sync, with the deletion time that was cleared.
                final Map<String, Date> clearedDates = new HashMap<String, Date>();
                // 取得した情報を変換して保存/削除/すでにある最新の結果を無視する
                // 事前に更新日時の古い順にソートしておく
                Collections.sort(resultList,
                        new Comparator<CoaDbVisitingInfo>()
                        {
                            // Sorting oldest first lets a later entry for the same key override an
                            // earlier one, since each save or delete below updates
                            // lastSaveDateMap.
                            @Override
                            public int compare(CoaDbVisitingInfo lhs,
                                    CoaDbVisitingInfo rhs)
                            {
                                // A new formatter is made per comparison because SimpleDateFormat
                                // keeps mutable state; the z pattern reads the time zone of the
                                // server text.
                                SimpleDateFormat format = new SimpleDateFormat(
                                        "yyyy-MM-dd'T'HH:mm:ssz", Locale.US);
                                Date lhsDate = null;
                                Date rhsDate = null;
                                try
                                {
                                    lhsDate = format.parse(lhs.getUpdateTime());
                                    rhsDate = format.parse(rhs.getUpdateTime());
                                    if (lhsDate != null && rhsDate != null)
                                    {
                                        return lhsDate.compareTo(rhsDate);
                                    }
                                } catch (ParseException e)
                                {
                                    Timber.e(e, "Exception");
                                }
                                // If either time cannot be parsed the pair is treated as equal.
                                return 0;
                            }
                        }
                );
                // ここから保存/削除と最新データによる無視
                for (CoaDbVisitingInfo tmpVisiting : resultList)
                {
                    // 閲覧記録数：1のものは追加、閲覧記録数：0のものは削除
                    String tmpVisitingCount = tmpVisiting.getVisitingCount();
                    // Entries without a count are skipped entirely, including the tombstone check.
                    if (tmpVisitingCount == null)
                    {
                        Timber.d("COA-DB Visiting-Count is null");
                        continue;
                    }
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ssz", Locale.US);

                    // A parse failure skips only this entry through the ParseException catch
                    // below.
                    try
                    {
                        // update-timeを取得
                        Date updateTime = format.parse(tmpVisiting.getUpdateTime());

                        // DBに同じデータがあれば比較して最新の情報を残す
                        String keyString = createUniqueKey(tmpVisiting);
                        // The key is built from account, product and the segment derived from the
                        // content code; a local row with the same key decides whether the entry is
                        // stale.
                        if (lastSaveDateMap.containsKey(keyString))
                        {
                            // e.g. local 10:05 and server 10:00 gives ignore; equal times are not
                            // before one another, so the server entry is applied. An ignored entry
                            // also leaves its tombstone in place.
                            Date lastSaveDate = lastSaveDateMap.get(keyString);
                            if (lastSaveDate != null)
                            {
                                // 今ローカルにある情報が新しい場合は無視
                                if (updateTime == null
                                        || updateTime.before(lastSaveDate))
                                {
                                    Timber.v(
                                            "Ignore because COA-DB update_time [%s] is"
                                                    + " older than DB lastSaveDate [%s].",
                                            updateTime, lastSaveDate);
                                    continue;
                                }
                            }
                        }

                        // 削除記録を取得して比較
                        if (deletedMap != null && deletedMap.containsKey(keyString))
                        {
                            // A tombstone older than the server update is dropped and remembered
                            // in clearedDates, e.g. deleted 09:00 with update 09:30; deleted 10:00
                            // with update 09:30 keeps the tombstone, so it is re-applied later.
                            VisitingInfo deletedInfo = deletedMap.get(keyString);
                            if (deletedInfo != null)
                            {
                                Date deletedDate = deletedInfo.getLastSaveDate();
                                Timber.d("Deleted Visitings lastSaveDate=%s", deletedDate);
                                if (updateTime != null && deletedDate != null
                                        && updateTime.after(deletedDate))
                                {
                                    clearedDates.put(keyString, deletedDate);
                                    deletedMap.remove(keyString);
                                }
                            }
                        }
                        // 閲覧記録数が1のリストは保存(登録)
                        if (tmpVisitingCount.equals(VisitingManager.VISITING_COUNT_ADD))
                        {
                            // 保存
                            ProductsManager.downloadProductInfoLater(
                                    new Product(tmpVisiting.getProductId(),
                                            tmpVisiting.getContentCode()));
                            // A deferred product info download is requested first; createInfo only
                            // reads available info, so an unavailable product is logged and
                            // skipped in this pass.
                            VisitingInfo info = createInfo(tmpVisiting, updateTime);
                            if (info == null)
                            {
                                Timber.w("info is null. (productId=%s)",
                                        tmpVisiting.getProductId());
                            }
                            else
                            {
                                Timber.v("Add DB record. (productId=%s)", info.getProductId());
                                // save's result is not checked, and lastSaveDateMap receives the
                                // info's date whether or not the row was written.
                                save(info);
                                // 比較用のマップにも追加
                                lastSaveDateMap.put(keyString, info.getLastSaveDate());
                            }
                        }
                        // 閲覧記録数が0のリストは削除
                        else if (tmpVisitingCount.equals(VisitingManager.VISITING_COUNT_DELETE))
                        {
                            // The entry is converted with isSub false only to carry the key fields
                            // into delete; counts other than "1" and "0" change nothing but may
                            // still have cleared a tombstone above.
                            VisitingInfo info = new VisitingInfo(tmpVisiting, updateTime, false);
                            Timber.v("Delete DB record. (productId=%s)", info.getProductId());
                            // delete here writes no tombstone and sends no log, unlike deleteInfo.
                            delete(info);
                            // 比較用のマップからも削除
                            lastSaveDateMap.remove(keyString);
                        }
                    } catch (ParseException e)
                    {
                        Timber.e(e, "Exception");
                    }
                }

                // 削除記録がまだ残っているのでもう一度削除処理をする
                if (deletedMap != null)
                {
                    // Tombstones not cleared by a newer COA-DB entry are written back first and
                    // then re-applied as local deletes. A record deleted on this device stays
                    // deleted even if COA-DB still lists it as visited with an older update_time.
                    // This runs on the shared executor against the current stored map, so adds
                    // and deletes made meanwhile are kept.
                    sExecutorService.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Map<String, VisitingInfo> currentMap;
                            try
                            {
                                currentMap = JsonUtility.parseJsonMap(
                                        (String) Configuration.get(
                                                ConfigurationKey.DELETING_VISITING),
                                        VisitingInfo.class);
                            } catch (IOException e)
                            {
                                // If the stored map cannot be parsed, nothing is cleared, written
                                // back or re-applied.
                                Timber.d(e, "Exception parseJsonMap deletedMap");
                                return;
                            }
                            for (Map.Entry<String, Date> cleared : clearedDates.entrySet())
                            {
                                VisitingInfo current = currentMap.get(cleared.getKey());
                                // A tombstone is removed only if its date still equals the one the
                                // sync cleared; a key deleted again after the read carries a newer
                                // date and stays, e.g. cleared 09:00 but stored 11:00.
                                if (current != null
                                        && cleared.getValue().equals(current.getLastSaveDate()))
                                {
                                    currentMap.remove(cleared.getKey());
                                }
                            }
                            // Written back before the deletes so the stored map no longer holds
                            // the cleared keys.
                            Configuration.put(ConfigurationKey.DELETING_VISITING,
                                    JsonUtility.serializeJson(currentMap));
                            for (Map.Entry<String, VisitingInfo> entry : currentMap.entrySet())
                            {
                                // Each remaining tombstone removes its row again through the
                                // single delete, whose account fallback and segment normalization
                                // apply; failures are only logged.
                                delete(entry.getValue());
                            }
                        }
                    });
                }

                // true is reported as soon as the batch is applied; the tombstone pass queued
                // above may still be pending on the executor.
                Timber.d("syncAccountData done.");
                setResult(true);
            });
        }

        @Override
        public void onFinished(Boolean result, Exception exception)
        {
            // Only forwards to the base class.
            super.onFinished(result, exception);
        }
    }
}
