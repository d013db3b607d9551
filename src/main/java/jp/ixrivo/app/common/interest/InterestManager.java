/*
 * Manages favourite ("interest") records in the local DBFlow Interest table. It adds and deletes
 * them in batches from UI maps, answers whether content is registered, removes orphaned or
 * unsubscribed rows, rebuilds keys during migration, and merges the server-side COA-DB copy at
 * login. Batch add and delete requests go through updateInterestWithList, which runs on one
 * background executor, turns the maps into Product and InterestInfo objects and writes them inside
 * a locked transaction; postExecute then posts the error dialog and the top-screen refresh flags
 * to the main thread. Successful batch deletes are also recorded in a JSON "deleting" map kept in
 * Configuration, and the COA-DB merge reads that map to decide which server records are stale.
 * Rows are keyed by a string built from account id, product id and optional segment detail.
 */
package jp.ixrivo.app.common.interest;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.CommonToast;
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
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.Interest;
import jp.ixrivo.app.common.util.database.Interest_Table;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoIds;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.CoaDbP4acc;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbInterestInfo;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;
import jp.ixrivo.app.core.identity.session.SessionUtility;
import jp.ixrivo.app.core.transfer.logtransmission.LogUtility;

import timber.log.Timber;

/**
 * お気に入り関連の操作を担う。
 */
public class InterestManager {

    /**
     * One worker thread shared by every updateInterestWithList call, so batch add and delete jobs
     * run strictly one after another in submission order and never overlap each other's reads and
     * writes of the Interest table.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Queue that runs the MergeDbAndCoaDbRequest tasks posted by mergeInterestDbAndCoaDB; each
     * task reports a Boolean through setResult once the COA-DB callback has been handled.
     */
    private static TaskManager<Boolean> sMergeDbAndCoaDbTaskManager = new TaskManager<>("MergeInterestTask", new TaskManager.WaitPolicy());

    /**
     * インスタンス化は許可しない。
     */
    private InterestManager() {
    }

    /**
     * 処理結果列挙子
     */
    public enum ProcessResult {
        /**
         * 成功
         */
        SUCCESS,
        /**
         * キャンセル
         */
        CANCEL,
        /**
         * エラー
         */
        ERROR
    }

    /**
     * お気に入り追加コールバック
     */
    public interface UpdateCallback {
        /**
         * 完了処理
         *
         * @param result    結果
         * @param errorList 処理失敗したお気に入り情報
         */
        void onFinished(ProcessResult result, List<InterestInfo> errorList);
    }

    /**
     * COA-DB のお気に入り情報取得コールバック
     */
    public interface InterestInfoCallback {
        /**
         * 完了処理
         *
         * @param resultList COA-DB のお気に入り情報
         * @param isUpdated  更新されている場合、true
         */
        void onFinished(List<CoaDbInterestInfo> resultList, boolean isUpdated);
    }

    /**
     * お気に入り削除コールバック
     */
    public interface DeleteCallback {
        /**
         * 完了処理
         *
         * @param result    結果
         * @param errorList エラーリスト
         */
        void onFinished(ProcessResult result, List<Map<String, Object>> errorList);
    }

    /**
     * お気に入り確認時のコールバック
     */
    public interface CheckCallback {
        /**
         * 完了処理
         *
         * @param isInterest 0: false<br/>1: true<br/>-1: error
         */
        void onFinished(int isInterest);
    }

    /**
     * Adds favourites using Operation.INTEREST_ADD_WITH_DIALOG. The work is first posted to the
     * main looper so the current top activity is read on the UI thread, and the actual processing
     * then moves to the background executor inside updateInterestWithList.
     */
    public static void addInterestWithList(
            final List<Map<String, Object>> interestMapList,
            final UpdateCallback callback) {
        // A fresh Handler on the main looper is enough here because it is only used for this
        // single post.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity =
                        ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                updateInterestWithList(
                        interestMapList, Operation.INTEREST_ADD_WITH_DIALOG, activity, callback);
            }
        });
    }

    /**
     * お気に入りを削除します。
     *
     * @param interestMapList お気に入りマップ
     * @param callback        お気に入り追加コールバック
     */
    public static void deleteInterestWithList(
            final List<Map<String, Object>> interestMapList,
            UpdateCallback callback) {
        // Convenience overload that defaults to no confirmation dialog, so deletion starts as soon
        // as the main-thread post runs.
        deleteInterestWithList(interestMapList, false, callback);
    }

    /**
     * お気に入りを削除します。
     *
     * @param interestMapList お気に入りマップ
     * @param isDialog        削除の際ダイアログを表示する場合、true
     * @param callback        お気に入り追加コールバック
     */
    public static void deleteInterestWithList(
            final List<Map<String, Object>> interestMapList,
            boolean isDialog,
            UpdateCallback callback) {
        // Maps the boolean to the matching delete Operation; passing null as the listener means no
        // extra button hook is called if a dialog is shown.
        Operation operation = isDialog ? Operation.INTEREST_DELETE_WITH_DIALOG : Operation.INTEREST_DELETE;
        deleteInterestWithList(interestMapList, operation, callback, null);
    }

    /**
     * お気に入りを追加します。
     *
     * @param interestMapList お気に入りマップ
     * @param operation       処理
     * @param callback        お気に入り追加コールバック
     */
    public static void addInterestWithList(
            final List<Map<String, Object>> interestMapList,
            final Operation operation,
            final UpdateCallback callback) {
        // Unlike the other add overload, the top activity is read on the calling thread with no
        // hop to the main looper. The caller picks the Operation, so a delete Operation passed
        // here reaches updateInterestWithList without any confirmation dialog.
        FragmentActivity activity =
                ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        updateInterestWithList(
                interestMapList, operation, activity, callback);
    }

    /**
     * お気に入りを削除します。
     *
     * @param interestMapList  お気に入りマップ
     * @param isDialog         削除の際ダイアログを表示する場合、true
     * @param callback         お気に入り追加コールバック
     * @param negativeListener ダイアログのボタン押下時のリスナー
     */
    public static void deleteInterestWithList(
            final List<Map<String, Object>> interestMapList,
            boolean isDialog,
            UpdateCallback callback,
            DialogInterface.OnClickListener negativeListener) {
        // Same boolean-to-Operation mapping as the three-argument overload, but the caller's
        // listener is forwarded so it hears which dialog button was pressed.
        Operation operation = isDialog ? Operation.INTEREST_DELETE_WITH_DIALOG : Operation.INTEREST_DELETE;
        deleteInterestWithList(interestMapList, operation, callback, negativeListener);
    }

    /**
     * お気に入りを削除します。
     * <p>ダイアログ表示が必要な処理の場合、削除確認ダイアログを表示します。</p>
     *
     * @param interestMapList お気に入りマップ
     * @param operation       処理
     * @param callback        お気に入り追加コールバック
     * @param onClickListener ダイアログのボタン押下時のリスナー
     */
    public static void deleteInterestWithList(
            final List<Map<String, Object>> interestMapList,
            final Operation operation,
            final UpdateCallback callback,
            DialogInterface.OnClickListener onClickListener) {
        // Posted to the main thread because the confirmation dialog must be built there and the
        // top activity must be read on the UI thread.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                final FragmentActivity activity =
                        ActivityLifecycleUtility.getInstance().getCurrentTopActivity();

                // When the operation asks for a dialog, nothing is deleted until the user presses
                // the positive button. The dialog is not cancelable, so the user has to press one
                // of the two buttons to dismiss it.
                if (operation.isDialog()) {
                    CommonDialogBuilder.instance(activity)
                            .setTitle("")
                            .setMessage(R.string.message_interest_delete_dialog1)
                            .setPositiveButton(
                                    R.string.text_interest_delete_dialog1_button1,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Timber.v("which = %d", which);

                                            // The optional listener is told about the button press
                                            // before the deletion starts; the negative button
                                            // notifies it in the same way.
                                            if (onClickListener != null) {
                                                onClickListener.onClick(dialog, which);
                                            }

                                            // Wraps the caller's callback so the caller sees the
                                            // result first and the "deleted" toast appears only
                                            // when the whole batch reports SUCCESS. On ERROR,
                                            // postExecute shows the failure dialog instead of the
                                            // toast.
                                            updateInterestWithList(interestMapList, operation, activity, (result, list) -> {
                                                callback.onFinished(result, list);
                                                if (result == ProcessResult.SUCCESS) {
                                                    // The toast is shown from the background worker's
                                                    // callback, and the activity is looked up again
                                                    // because the top activity may have changed while
                                                    // the deletion ran.
                                                    CommonToast.showToast(
                                                            ActivityLifecycleUtility.getInstance().getCurrentTopActivity(),
                                                            ContextUtility.getContext().getString(R.string.interest_content_deleted_toast));
                                                }
                                            });
                                        }
                                    })
                            .setNegativeButton(
                                    R.string.text_interest_delete_dialog1_button2,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Timber.v("which = %d", which);

                                            if (onClickListener != null) {
                                                onClickListener.onClick(dialog, which);
                                            }

                                            // Pressing the negative button reports CANCEL with a
                                            // null error list and never calls
                                            // updateInterestWithList, so postExecute shows no
                                            // dialog and the top-info refresh does not run.
                                            callback.onFinished(ProcessResult.CANCEL, null);
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                } else {
                    // Operations without a dialog go straight to the background worker using the
                    // activity captured above.
                    updateInterestWithList(
                            interestMapList, operation, activity, callback);
                }
            }
        });
    }

    /**
     * お気に入りを追加します。
     *
     * @param interestMapList お気に入りマップ
     * @param operation       処理
     * @param activity        アクティビティ
     * @param callBack        お気に入り追加コールバック
     */
    public static void updateInterestWithList(
            final List<Map<String, Object>> interestMapList,
            final Operation operation,
            final FragmentActivity activity,
            final UpdateCallback callBack) {
        // The whole batch is queued on the shared single-thread executor and this method returns
        // at once. The callback later fires on that worker thread, not on the main thread, so
        // callers that touch views must switch threads themselves.
        sExecutorService.execute(new Runnable() {
            /**
             * エラーリスト
             */
            private List<InterestInfo> mErrorList = null;

            @Override
            public void run() {
                Timber.d("updateInterestWithList: start interestMapList.size=%s, operation=%s, activity=%s, callBack=%s",
                        (interestMapList == null ? "null" : interestMapList.size()),
                        operation,
                        activity,
                        callBack);
                // 処理前の判定
                ProcessResult processResult = ProcessResult.ERROR;
                // With no callback nothing is processed, but postExecute still runs with ERROR, so
                // the user sees the failure dialog for that operation.
                if (callBack == null) {
                    postExecute(processResult, operation, mErrorList);
                    return;
                } else if (CollectionUtility.isEmpty(interestMapList)) {
                    // 追加・削除するものがない
                    callBack.onFinished(processResult, mErrorList);
                    // A null or empty map list reports ERROR with a null error list to the
                    // callback, and postExecute shows the failure dialog as well.
                    postExecute(processResult, operation, mErrorList);
                    return;
                }

                // Productリストを作成
                List<Product> productList
                        = createProductListFromInterestMapList(interestMapList);

                // 現在のユーザを取得
                String accountId = SessionUtility.getAccountIdForDatabase();
                // Normalising to "" keeps the key from starting with the text "null", which is
                // what Java string concatenation would produce for a null account id in
                // createKeyString.
                if (StringUtility.isNullOrEmpty(accountId)) {
                    accountId = "";
                }
                Timber.d("updateInterestWithList: accountId=%s", accountId);

                // ProductInfo取得。ダウンロードが失敗しても処理を停止しない
                List<Product> productListDl = createDownloadListWithMapList(interestMapList);
                // Fetches product info only for entries that have both an id and a segment_no. A
                // failed download does not stop the batch; a product whose ProductInfo is still
                // missing is routed to the error list below.
                ProductsManager.downloadProductInfo(productListDl);

                // Only keys that pass validation go into deleteList and insertList; which of the
                // two is used depends on operation.isDelete().
                List<String> deleteList = new ArrayList<>();
                List<InterestInfo> insertList = new ArrayList<>();
                // For each product the content code is refreshed synchronously, its cached
                // ProductInfo is read, and an InterestInfo record is built and sorted into either
                // the write lists or the error list.
                for (Product product : productList) {
                    // ContentCodeの更新
                    ProductsManager.getInstance().updateContentCodeSync(
                            product, DownloadRequest.Priority.MIDDLE);

                    // ProductInfoの取得
                    ProductInfo productInfo =
                            ProductsManager.getInstance().getProductInfo(product);

                    Timber.v("updateInterestWithList: product=%s.", product);

                    // キー生成
                    String productId = product.getProductId();
                    String segmentNo = product.getSegmentNo();
                    // The content type is stored as the string form of its integer code, for use
                    // in the debug log below.
                    String contentTypeStr = Integer.toString(product.getContentType().toInt());
                    // 第1階層以外の場合、第2階層以降の識別子
                    String indexId = product.getIndexId();
                    // inteInfoStr is "1" when the product carries an index id and "0" when it does
                    // not. A null index id is replaced by "", so the key and the segment detail
                    // column both get the empty form.
                    String inteInfoStr = "0";
                    if (StringUtility.isNullOrEmpty(indexId)) {
                        indexId = "";
                    } else {
                        inteInfoStr = "1";
                    }
                    Timber.d("updateInterestWithList productId=%s, segmentNo=%s, contentType=%s, segmentDetail=%s, interestInfoString=%s",
                            productId, segmentNo, contentTypeStr, indexId, inteInfoStr);

                    // Example: account "A" and product "P1" with no index id give the key "AP1";
                    // with index id "S2" the key becomes "AP1S2".
                    final String keyString = createKeyString(accountId, productId, indexId);

                    // The content version is looked up for this product, content type and segment
                    // number, then converted to its log form before being stored on the record.
                    String contentVersion = ContentUtility.getContentVersion(productId,
                            product.getContentType().toInt(),
                            product.getSegmentNo());

                    // ログ用コンテンツバージョン
                    contentVersion = LogUtility.convertContentVersion(contentVersion);
                    // 最終保存日時
                    Date lastSaveDate = new Date(System.currentTimeMillis());
                    product.getContentCode();
                    // お気に入り情報作成
                    InterestInfo interestInfo = new InterestInfo();
                    // Every record built here gets interest type "1" and setting type "0"; the
                    // last-save date is the moment the loop reached this product.
                    interestInfo.setKeyString(keyString);
                    interestInfo.setAccountId(accountId);
                    interestInfo.setProductId(productId);
                    interestInfo.setContentType(product.getContentType().toInt());
                    interestInfo.setSegmentNo(product.getSegmentNo());
                    interestInfo.setSegmentDetail(indexId);
                    interestInfo.setInterestType("1");
                    interestInfo.setInterestInfo(inteInfoStr);
                    interestInfo.setContentVersion(contentVersion);
                    interestInfo.setSettingType("0");
                    interestInfo.setLastSaveDate(lastSaveDate);
                    // 購読か否か
                    boolean sub = ProductsManager.isSub(product);
                    // The subscription flag decides later, in deleteNotExistMetadata, whether this
                    // row is checked against subscription metadata.
                    interestInfo.setSub(sub);
                    // ページ順を変更
                    interestInfo.setPageOrder(interestInfo.convertIndexIdToPageOrder());
                    // エラーがある場合はエラー情報を返す
                    if (interestInfo.validationCheck() && productInfo != null) {
                        // An item is accepted only when validationCheck passes and ProductInfo was
                        // found; its key goes to deleteList and the record to insertList.
                        deleteList.add(keyString);
                        insertList.add(interestInfo);
                    } else {
                        // The list is created lazily, so it stays null while every item passes. On
                        // success the callback can therefore receive either null or an empty list,
                        // depending on which write path ran.
                        if (mErrorList == null) {
                            mErrorList = new ArrayList<>();
                        }
                        mErrorList.add(interestInfo);
                    }
                }

                // A single invalid item stops the whole batch: nothing is saved or deleted, and
                // the callback gets ERROR with only the items that failed validation.
                if (CollectionUtility.isEmpty(mErrorList)) {
                    // 追加 or 削除
                    if (!operation.isDelete()) {
                        // エラーの無いデータでお気に入り追加
                        mErrorList = saveInterest(insertList);
                    } else if (!CollectionUtility.isEmpty(deleteList)) {
                        // お気に入り解除
                        List<InterestInfo> listInterestInfo =
                                getInterestData(deleteList);
                        // For deletes, only keys that already exist in the table are removed. If
                        // none exist, the error list stays null and the operation still reports
                        // SUCCESS.
                        if (!CollectionUtility.isEmpty(listInterestInfo)) {
                            mErrorList = deleteInterestColumn(listInterestInfo);
                        }
                    }
                }

                // 処理判定
                if (CollectionUtility.isEmpty(mErrorList)) {
                    // SUCCESS means the error list is null or empty after the write step; any
                    // failed row from saveInterest or deleteInterestColumn makes the whole result
                    // ERROR.
                    processResult = ProcessResult.SUCCESS;
                } else {
                    // 処理失敗判定
                    processResult = ProcessResult.ERROR;
                }
                // ログインしている場合に、TOP情報更新フラグ更新
                if (!ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)) {
                    // The refresh flag for the top screen is raised only for a logged-in main
                    // account, and it is raised whether the batch succeeded or failed.
                    MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.INTEREST);
                }

                // The callback runs on the worker thread before postExecute posts its dialog, so
                // the caller learns the result before any failure dialog appears.
                callBack.onFinished(processResult, mErrorList);
                postExecute(processResult, operation, mErrorList);
            }
        });
        // Logged right after queuing, usually before the background job has even started.
        Timber.d("end updateInterestWithList");
    }

    /**
     * 終了処理
     *
     * @param processResult 処理結果
     * @param operation     処理
     * @param errorList     エラーリスト
     */
    private static void postExecute(
            final ProcessResult processResult,
            final Operation operation,
            final List<InterestInfo> errorList) {
        // Runs on the main thread because it may show a dialog; the refresh of the top information
        // runs for every result, not only for errors.
        MainHandler.post(() -> {
            // ResultがErrorの場合の処理
            if (processResult == ProcessResult.ERROR) {
                int dialogMessage;
                ErrorNo errorNo;
                // The log text is the string form of the error list, for example "null" when ERROR
                // was reached without any failed items.
                String log = String.format("%s", errorList);
                // Each of the four combinations of bookmark or interest with add or delete picks
                // its own message and ErrorNo. Only bookmark operations prefix the log, with "2,"
                // for delete and "1," for add.
                if (operation.isBookmark()) {
                    if (operation.isDelete()) {
                        // しおり解除失敗ダイアログ
                        dialogMessage = R.string.message_bookmark_delete_failure_dialog;
                        errorNo = ErrorNo.NO_3205;
                        log = "2," + log;
                    } else {
                        // しおり登録失敗ダイアログ
                        dialogMessage = R.string.message_bookmark_failure_dialog;
                        errorNo = ErrorNo.NO_3204;
                        log = "1," + log;
                    }
                } else {
                    if (operation.isDelete()) {
                        // お気に入り解除失敗ダイアログ
                        dialogMessage = R.string.message_interest_delete_failure_dialog;
                        errorNo = ErrorNo.NO_3105;
                    } else {
                        // お気に入り登録失敗ダイアログ
                        dialogMessage = R.string.message_interest_failure_dialog;
                        errorNo = ErrorNo.NO_3104;
                    }
                }
                // Error Log
                LogGenerate.addErrorLog(
                        PriorityType.HIGH, ComponentCode.MWSDK_COMMON, errorNo, log);

                // The failure dialog has only an OK button with no action and cannot be cancelled,
                // so the user must acknowledge it.
                CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
                        .setTitle("")
                        .setMessage(MwDialogMessage.dialogMsg(dialogMessage, errorNo))
                        .setPositiveButton(R.string.btn_ok, null)
                        .setCancelable(false)
                        .show();


            }
            // ログインしている場合に、TOP情報更新フラグ更新
            if (!ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)) {
                // お気に入り情報の更新
                MetadataWrapper.checkIsUpdateInfoToTop(
                        false, false, true, true, true);
            }
        });
    }

    /**
     * Mapで指定されたお気に入り情報からProductリストを作成します。
     *
     * @param interestMapList Mapのお気に入り情報
     * @return Productリスト
     */
    private static List<Product> createProductListFromInterestMapList(
            List<Map<String, Object>> interestMapList) {
        // Converts the UI maps into Product objects. Tag-type entries are resolved asynchronously,
        // so the calling thread blocks until every entry has been accounted for.
        Timber.v("start.");

        // Filled both from this thread and from tag-lookup callbacks, so every add is guarded by
        // syncObj.
        final List<Product> result = new ArrayList<>();
        if (interestMapList == null) {
            Timber.d("interestMapList is null.");
            return result;
        }

        // Lock object shared by this thread and the lookup callbacks so that concurrent appends to
        // the ArrayList do not interleave.
        Object syncObj = new Object();
        final int latchSize = interestMapList.size();
        Timber.v("latchSize=%d", latchSize);

        // The latch is sized to the input so that each map counts down exactly once, whether it
        // produced a product, was skipped or was resolved through a tag callback.
        final CountDownLatch latch = new CountDownLatch(latchSize);
        for (Map<String, Object> interestMap : interestMapList) {
            String idString = (String) interestMap.get("id");
            String segNoString = (String) interestMap.get("segment_no");
            // A missing segment number defaults to "000" for non-tag entries; tag entries take
            // their segment number from the lookup result instead.
            if (StringUtility.isNullOrEmpty(segNoString)) {
                // 分割Noがない場合は既定値
                segNoString = "000";
            }
            String type = (String) interestMap.get("type");
            Timber.v("idString=%s, segmentNo=%s, type=%s",
                    idString, segNoString, type);

            // For a series tag id the callback supplies the resolved product id and segment
            // number, and the map's own segment_no is not used.
            if (TextUtils.equals(type, JsonQualifiedInfoIds.Type.SERIES_TAG_ID.toString())) {
                // tagid の場合
                ProductsManager.getPriorIdWithTagId(idString, false,
                        (priorId, priorSegmentNo) -> {
                            Product product = new Product(priorId, priorSegmentNo);
                            // Productリストへスレッドセーフに追加
                            synchronized (syncObj) {
                                result.add(product);
                            }
                            Timber.v("countdown");
                            latch.countDown();
                        });
            } else {
                // Entries without an id produce no product but still count down, so the latch can
                // reach zero.
                if (!StringUtility.isNullOrEmpty(idString)) {
                    // tagid以外
                    Product product = new Product(idString, segNoString);
                    // Productリストへスレッドセーフに追加
                    synchronized (syncObj) {
                        result.add(product);
                    }
                }
                Timber.v("countdown");
                latch.countDown();
            }
        }
        // The latch reaches zero only after every tag callback has run once. Because tag results
        // arrive asynchronously, the returned list may not follow the input order.
        try {
            // 全ての処理終了まで待つ
            latch.await();
        } catch (InterruptedException e) {
            // If the wait is interrupted, the method returns whatever products have been collected
            // so far.
            Timber.e(e, "Exception");
        }
        Timber.v("end.");
        return result;
    }

    /**
     * データ更新.<br/>
     * お気に入り情報をDBへ保存します.<br/>
     * 全ての属性が揃っている場合に限り有効です.
     *
     * @param interestInfo InterestInfo クラス
     * @return DBアクセスの成否. 正常時は ProcessResult.SUCCESS, エラー発生時は ProcessResult.ERROR.
     */
    public static ProcessResult saveInterest(InterestInfo interestInfo) {
        // Single-record save used by the merge and login paths. It returns a ProcessResult instead
        // of collecting failures in a list.
        Timber.d("start saveInterest");

        // An invalid record returns ERROR without touching the database and without writing an
        // error log.
        if (interestInfo.isValid()) {
            try {
                // Listeners are notified of the update only after the save has returned without an
                // exception.
                interestInfo.toRecord().save();
                InterestEventHandler.eventBuilder().notifyUpdated();
                Timber.d("end saveInterest SUCCESS");
                return ProcessResult.SUCCESS;
            } catch (Exception e) {
                // A save failure writes error NO_3102 once, tagged "2-1" with the record's key.
                Timber.e(e, "Exception");
                String keyString = interestInfo.getKeyString();
                LogGenerate.addErrorLogOnce(
                        PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_3102,
                        String.format("2-1,%s", keyString));
            }
        }

        Timber.d("end saveInterest failed");
        return ProcessResult.ERROR;
    }

    /**
     * お気に入り情報をDBへ保存します.<br/>
     *
     * @param interestInfoList InterestInfo list
     * @return DBアクセスの失敗したた要素. 正常時は空, エラー発生時はお気に入り情報.
     */
    public static List<InterestInfo> saveInterest(List<InterestInfo> interestInfoList) {
        // Batch save used by updateInterestWithList. It returns the records that could not be
        // written, so an empty list means every record was stored.
        Timber.d("start saveInterest");

        final List<InterestInfo> result = new ArrayList<>();
        // Empty input returns an empty list, writes nothing and fires no update event.
        if (CollectionUtility.isEmpty(interestInfoList)) {
            return result;
        }
        List<String> logList = new ArrayList<>();
        // The whole loop runs in one transaction that holds the Interest lock. Each row's
        // exception is caught inside the loop, so one failed row does not stop the rows after it.
        DatabaseUtility.transactWithLocks(Collections.singletonList(Interest.class), () -> {
            for (InterestInfo interestInfo : interestInfoList) {
                // A record without a product id is reported as failed without any write attempt.
                if (TextUtils.isEmpty(interestInfo.getProductId())) {
                    result.add(interestInfo);
                    continue;
                }
                try {
                    interestInfo.toRecord().save();
                    Timber.d("saveInterest SUCCESS");
                    // When log sending is enabled, a log line is built for each saved row; the
                    // lines are gathered and sent only after the transaction has finished.
                    if (SyncAccountManager.isSendLog()) {
                        Product product = new Product(interestInfo.getProductId(), interestInfo.getContentType(), interestInfo.getSegmentNo());
                        String logStr = LogGenerate.generateInterestLog(
                                interestInfo.getProductId(),
                                product.getContentCode(),
                                interestInfo.getContentVersion(),
                                interestInfo.getSegmentDetail(),
                                "1",
                                interestInfo.getInterestInfo(),
                                false);
                        if (logStr != null) {
                            logList.add(logStr);
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e, "Exception");
                    String keyString = interestInfo.getKeyString();
                    LogGenerate.addErrorLogOnce(
                            PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_3102,
                            String.format("2-1,%s", keyString));
                    result.add(interestInfo);
                }
            }
        });
        // The logs are sent and the update event fires even when some rows failed, as long as the
        // input list was not empty.
        LogGenerate.sendMultilineLogIfIsSend(logList);
        InterestEventHandler.eventBuilder().notifyUpdated();
        Timber.d("end saveInterest");

        return result;
    }

    /**
     * データ削除.<br/>
     * お気に入り情報をDBから削除します.
     *
     * @param keyString 削除対象のキー文字列
     * @return ProcessResult.SUCCESS(正常終了) ProcessResult.ERROR(エラー発生)
     */
    private static ProcessResult deleteInterestColumn(String keyString) {
        // Deletes by exact key. Removing zero rows still counts as SUCCESS, because only an
        // exception leads to ERROR.
        Timber.d("start deleteInterestColumn");
        Timber.d("deleteInterestColumn：keyString=%s", keyString);

        try {
            new Delete()
                    .from(Interest.class)
                    .where(Interest_Table.keyString.eq(keyString))
                    .query();
            // Of the three deleteInterestColumn overloads, only this one fires notifyDeleted.
            InterestEventHandler.eventBuilder().notifyDeleted();
            Timber.d("end deleteInterestColumn true");
            return ProcessResult.SUCCESS;
        } catch (Exception e) {
            Timber.d("deleteInterestColumn Exception=%s", e);

            // The failure is logged once as NO_3102 with the tag "2-2" and the key.
            LogGenerate.addErrorLogOnce(
                    PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_3102,
                    String.format("2-2,%s", keyString));
        }

        Timber.d("end deleteInterestColumn false");
        return ProcessResult.ERROR;
    }

    /**
     * データ削除.<br/>
     * お気に入り情報をDBから削除します.
     *
     * @param accountId     ユーザID
     * @param productId     作品ID
     * @param contentType   "1":有料 "2":認可 "3":無料
     * @param segmentNo     分割No
     * @param segmentDetail インデックスID
     * @return ProcessResult.SUCCESS(正常終了) ProcessResult.ERROR(エラー発生)
     */
    private static ProcessResult deleteInterestColumn(
            String accountId, String productId, String contentType, String segmentNo, String segmentDetail) {
        // Deletes by account, product and segment detail. contentType and segmentNo are not part
        // of the query; they appear only in the error log.
        Timber.d("productId=%s contentType=%s, segmentNo=%s",
                productId, contentType, segmentNo);
        try {
            // An empty segment detail matches rows whose column is NULL or "", so first-level
            // entries are found however their empty detail was stored.
            if (StringUtility.isNullOrEmpty(segmentDetail)) {
                new Delete()
                        .from(Interest.class)
                        .where(Interest_Table.accountId.eq(accountId))
                        .and(Interest_Table.productId.eq(productId))
                        .and(OperatorGroup.clause()
                                .and(Interest_Table.segmentDetail.isNull())
                                .or(Interest_Table.segmentDetail.eq("")))
                        .query();
            } else {
                new Delete()
                        .from(Interest.class)
                        .where(Interest_Table.accountId.eq(accountId))
                        .and(Interest_Table.productId.eq(productId))
                        .and(Interest_Table.segmentDetail.eq(segmentDetail))
                        .query();
            }

            Timber.d("end deleteInterestColumn true");
            return ProcessResult.SUCCESS;
        } catch (Exception e) {
            Timber.d("deleteInterestColumn Exception=%s", e);

            // The failure is logged as NO_3102 with the tag "2-3" followed by product, content
            // type and segment number.
            LogGenerate.addErrorLogOnce(
                    PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_3102,
                    String.format("2-3,%s,%s,%s", productId, contentType, segmentNo));
        }
        return ProcessResult.ERROR;
    }

    /**
     * お気に入り情報をDBから削除します。
     * 削除に成功した情報は削除中リストとして保存します。
     *
     * @param deleteList 削除対象のお気に入り情報のリスト
     * @return 削除に失敗したお気に入り情報のリスト
     */
    private static List<InterestInfo> deleteInterestColumn(List<InterestInfo> deleteList) {
        // 戻り値
        final List<InterestInfo> errorList = new ArrayList<>();
        // Batch delete used by updateInterestWithList. Besides deleting rows, it records each
        // removed item in the pending-deletion map kept in Configuration.
        Map<String, InterestInfo> deletingMap = new HashMap<>();

        // If the stored JSON cannot be parsed, deletingMap stays the empty HashMap, and the
        // write-back at the end then replaces the stored map with only this batch's entries.
        try {
            deletingMap = JsonUtility.parseJsonMap(
                    (String) Configuration.get(ConfigurationKey.DELETING_INTEREST),
                    InterestInfo.class);
        } catch (IOException e) {
            Timber.d(e, "Exception parseJsonMap");
        }
        final List<String> logList = new ArrayList<>();
        // Alias that the lambda can capture; it refers to the same map object, so puts made inside
        // the transaction appear in deletingMap when it is serialized afterwards.
        final Map<String, InterestInfo> resultDeletingMap = deletingMap;

        DatabaseUtility.transactWithLocks(Collections.singletonList(Interest.class), () -> {
            // Each row is deleted with the same NULL-or-empty segment-detail rule as the
            // five-argument overload, all inside one transaction that holds the Interest lock.
            for (InterestInfo interestInfo : deleteList) {
                try {
                    if (StringUtility.isNullOrEmpty(interestInfo.getSegmentDetail())) {
                        new Delete()
                                .from(Interest.class)
                                .where(Interest_Table.accountId.eq(interestInfo.getAccountId()))
                                .and(Interest_Table.productId.eq(interestInfo.getProductId()))
                                .and(OperatorGroup.clause()
                                        .and(Interest_Table.segmentDetail.isNull())
                                        .or(Interest_Table.segmentDetail.eq("")))
                                .query();
                    } else {
                        new Delete()
                                .from(Interest.class)
                                .where(Interest_Table.accountId.eq(interestInfo.getAccountId()))
                                .and(Interest_Table.productId.eq(interestInfo.getProductId()))
                                .and(Interest_Table.segmentDetail.eq(interestInfo.getSegmentDetail()))
                                .query();
                    }

                    Timber.d("end deleteInterestColumn true");

                    // 削除に成功したら削除中リストに追加し、ログを送信する
                    resultDeletingMap.put(interestInfo.getKeyString(), interestInfo);
                    // The deletion log line is generated with its final flag set to true, while
                    // saveInterest passes false for the same call.
                    if (SyncAccountManager.isSendLog()) {
                        Product product = new Product(interestInfo.getProductId(), interestInfo.getContentType(), interestInfo.getSegmentNo());
                        String logStr = LogGenerate.generateInterestLog(
                                interestInfo.getProductId(),
                                product.getContentCode(),
                                interestInfo.getContentVersion(),
                                interestInfo.getSegmentDetail(),
                                "1",
                                interestInfo.getInterestInfo(),
                                true);
                        if (!TextUtils.isEmpty(logStr)) {
                            logList.add(logStr);
                        }
                    }
                } catch (Exception e) {
                    Timber.d("deleteInterestColumn Exception=%s", e);
                    LogGenerate.addErrorLogOnce(
                            PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_3102,
                            String.format("2-3,%s,%s,%s",
                                    interestInfo.getProductId(),
                                    interestInfo.getContentType(),
                                    interestInfo.getSegmentNo()));
                    // A failed row is reported to the caller and is not added to the
                    // pending-deletion map.
                    errorList.add(interestInfo);
                }
            }
        });

        // 削除ログの送信
        LogGenerate.sendMultilineLogIfIsSend(logList);

        // The map is written back even when nothing was deleted, and it is written after the
        // transaction has ended.
        Configuration.put(
                ConfigurationKey.DELETING_INTEREST,
                JsonUtility.serializeJson(deletingMap));
        return errorList;
    }

    /**
     * お気に入り削除ログ生成
     *
     * @param interest お気に入り
     * @param sendLog  ログを転送する場合、true
     * @return ログ
     */
    private static String generateInterestLog(Interest interest, boolean sendLog) {
        // Builds a deletion log line for a database row. The category is the content code derived
        // from product id, content type and segment number, and the content version is looked up
        // again instead of being read from the row.
        InterestInfo interestInfo = new InterestInfo(interest);
        // お気に入り情報から詳細情報を取得
        String productId = interestInfo.getProductId();
        // The content type goes through a string only to be parsed back into an int for the
        // Product constructor.
        String contentType = Integer.toString(interestInfo.getContentType());
        String segmentNo = interestInfo.getSegmentNo();
        String category = new Product(
                productId, Integer.parseInt(contentType), segmentNo)
                .getContentCode();
        String contentVersion = ContentUtility.getContentVersion(productId, interestInfo.getContentType(), segmentNo);
        String segmentDetail = interestInfo.getSegmentDetail();
        String interestType = interestInfo.getInterestType();
        String interestInfoString = interestInfo.getInterestInfo();
        Timber.d("deleteInfo sendLog");
        return LogGenerate.generateInterestLog(
                productId,
                category,
                contentVersion,
                segmentDetail,
                interestType,
                interestInfoString,
                sendLog);
    }

    /**
     * 指定したお気に入りを削除します。
     * <p/>
     * このメッセージは、内部処理用で外部からは使用できません。
     *
     * @param keyString 削除対象のキー文字列
     * @return ProcessResult.SUCCESS:正常に終了した場合
     * ProcessResult.ERROR:エラーが発生した場合
     */
    private static ProcessResult deleteInfo(String keyString) {
        // Deletes a row by key only after confirming it exists. Both a null key and a missing row
        // count as SUCCESS, so only a database exception yields ERROR.
        Timber.d("start deleteInfo()");
        ProcessResult result = ProcessResult.SUCCESS;
        if (keyString == null) {
            // Nullの場合、常に削除成功
            Timber.d("deleteInfo(): keyString is null");
        } else if (select(keyString) != null) {
            result = deleteInterestColumn(keyString);
        }
        Timber.d("end deleteInfo()");
        return result;
    }

    /**
     * accountIdが無い情報を取得します。同時に削除します。

     * @return accountIdが無い情報を格納したリスト
     */
    public static List<InterestInfo> getAndDeleteListNullAccountId() {
        // Reads every row for every account, since a limit of -1 means no limit. Rows with a null
        // or empty account id are collected and deleted one by one, and each delete's result is
        // ignored.
        List<InterestInfo> allInterestInfoList = InterestManager.getAllDataNotLogin(-1);
        final List<InterestInfo> noAccountIdList = new ArrayList<>();
        for (InterestInfo interestInfo : allInterestInfoList) {
            if (TextUtils.isEmpty(interestInfo.getAccountId())) {
                Timber.d("getListNullAccountId accountId empty");
                noAccountIdList.add(interestInfo);
                // The empty account id is passed through, so the delete matches rows by that same
                // account value together with product and segment detail.
                deleteInterestColumn(interestInfo.getAccountId(), interestInfo.getProductId(),
                        Integer.toString(interestInfo.getContentType()),
                        interestInfo.getSegmentNo(), interestInfo.getSegmentDetail());
            }
        }
        Timber.d("getListNullAccountId noAccountIdList.size=%d", noAccountIdList.size());
        return noAccountIdList;
    }

    /**
     * accountIdが無い情報を削除します。
     */
    public static void deleteListNullAccountId() {
        // Same scan and delete as getAndDeleteListNullAccountId, without collecting the removed
        // rows.
        List<InterestInfo> allInterestInfoList = InterestManager.getAllDataNotLogin(-1);
        for (InterestInfo interestInfo : allInterestInfoList) {
            if (TextUtils.isEmpty(interestInfo.getAccountId())) {
                Timber.d("getListNullAccountId accountId empty");
                deleteInterestColumn(interestInfo.getAccountId(), interestInfo.getProductId(),
                        Integer.toString(interestInfo.getContentType()),
                        interestInfo.getSegmentNo(), interestInfo.getSegmentDetail());
            }
        }
    }

    /**
     * ログイン後の追加処理です。
     * ユーザIDを付加して保存します。
     * @param interestInfoList 追加対象のリスト
     * @return 処理成否
     */
    public static ProcessResult addAccountIdAndSendLog(List<InterestInfo> interestInfoList) {
        // The result is always SUCCESS; the individual saveInterest results are not checked.
        ProcessResult result = ProcessResult.SUCCESS;
        // Rows saved before login are moved to the current account id.
        String accountId = SessionUtility.getAccountIdForDatabase();
        // 一括ログ送信
        List<String> logList = new ArrayList<>();
        for (InterestInfo interestInfo : interestInfoList) {
            String contentType;
            Timber.d("addAccountIdAndSendLog interestInfo=%s", interestInfo);
            if (interestInfo.isSub()) {
                // The content type is replaced by AUTHORIZED for subscription rows and PURCHASED
                // for all others, whatever type the row had before.
                contentType = Integer.toString(ContentType.AUTHORIZED.toInt());
                Timber.d("addAccountIdAndSendLog isSub");
            } else {
                contentType = Integer.toString(ContentType.PURCHASED.toInt());
            }
            // The key is rebuilt with the current account id so it matches the keys that logged-in
            // lookups will create.
            String keyString = createKeyString(accountId, interestInfo.getProductId(),
                    interestInfo.getSegmentDetail());
            Timber.d("addAccountIdAndSendLog keyString=%s", keyString);
            interestInfo.setAccountId(accountId);
            interestInfo.setKeyString(keyString);
            interestInfo.setContentType(Integer.parseInt(contentType));
            saveInterest(interestInfo);
            // The second argument joins the int content type and the segment number as text; for
            // example a content type of 2 with segment "000" gives "2000".
            String logStr = LogGenerate.generateInterestLog(
                    interestInfo.getProductId(),
                    interestInfo.getContentType()+interestInfo.getSegmentNo(),
                    interestInfo.getContentVersion(),
                    interestInfo.getSegmentDetail(),
                    interestInfo.getInterestType(),
                    interestInfo.getInterestInfo(),
                    false);
            if (logStr != null) {
                logList.add(logStr);
            }
        }
        // 一括ログ送信
        LogGenerate.sendMultilineLogIfIsSend(logList);
        return result;
    }

    /**
     * キー文字列が一致する情報を検索
     *
     * @param keyString キー文字列
     * @return 該当する情報. ない場合はnull.
     */
    private static Interest select(String keyString) {
        // Returns the first row whose key matches, or null when there is none.
        Timber.v("start keyString=%s", keyString);

        Interest result
                = new Select().from(Interest.class)
                .where(Interest_Table.keyString.eq(keyString))
                .querySingle();

        Timber.v("end -> %s ", result);
        return result;
    }


    /**
     * キー情報を検索
     *
     * @param accountId     ユーザID
     * @param productId     作品ID
     * @param segmentDetail インデックスID
     * @return キー情報. ない場合はnull.
     */
    private static Interest select(String accountId, String productId, String segmentDetail) {
        // Uses the same NULL-or-empty rule for segment detail as the delete helpers, so a blank
        // detail finds first-level entries however they were stored.
        Interest result = null;
        if (StringUtility.isNullOrEmpty(segmentDetail)) {
            result = new Select().from(Interest.class)
                    .where(Interest_Table.accountId.eq(accountId))
                    .and(Interest_Table.productId.eq(productId))
                    .and(OperatorGroup.clause()
                            .and(Interest_Table.segmentDetail.isNull())
                            .or(Interest_Table.segmentDetail.eq("")))
                    .querySingle();
        } else {
            result = new Select().from(Interest.class)
                    .where(Interest_Table.accountId.eq(accountId))
                    .and(Interest_Table.productId.eq(productId))
                    .and(Interest_Table.segmentDetail.eq(segmentDetail))
                    .querySingle();
        }
        Timber.v("end -> %s ", result);
        return result;
    }

    /**
     * 該当の作品が、お気に入りに登録されているかをチェックします.
     *
     * @param idString  作品ID
     * @param segmentNo 分割No
     * @param pageOrder ページ順
     * @return int 登録されているかチェック結果 1:Interest登録済み 0:Interest登録が無い -1:エラー時
     */
    public static int isInterest(String idString, String segmentNo, String pageOrder) {
        // Any blank argument returns -1 before the database is touched.
        if (StringUtility.isNullOrEmpty(idString) ||
                StringUtility.isNullOrEmpty(segmentNo) ||
                StringUtility.isNullOrEmpty(pageOrder)) {
            Timber.d("idString=%s, segmentNo=%s, pageOrder=%s", idString, segmentNo, pageOrder);
            return -1;
        }
        int result = 0;
        // read用のロックを取得する
        Interest.readLock.lock();
        try {
            // セグメントNo付きの作品IDを作成
            Product product =
                    new Product(idString, segmentNo);
            String productId = product.getProductId();
            if (hasData(productId, segmentNo, pageOrder)) {
                // 該当の作品IDのお気に入り情報あり
                result = 1;
            }
        } finally {
            Interest.readLock.unlock();
        }
        return result;
    }

    /**
     * 指定した作品IDのコンテンツがお気に入りに登録されているかを取得します．
     *
     * @param productId 作品ID
     * @param segmentNo 分割No
     * @param pageOrder ページ順
     * @return お気に入りに登録されている場合はtrue
     */
    public static boolean hasData(String productId,
                                  String segmentNo,
                                  String pageOrder) {
        // 現在のログイン情報から、アカウントID取得
        String accountId = SessionUtility.getAccountIdForDatabase();
        // Returns true when at least one row of the current account matches the product id,
        // segment number and page order.
        return SQLite.selectCountOf()
                .from(Interest.class)
                .where(Interest_Table.accountId.eq(accountId))
                .and(Interest_Table.productId.eq(productId))
                .and(Interest_Table.segmentNo.eq(segmentNo))
                .and(Interest_Table.pageOrder.eq(pageOrder))
                .hasData();
    }

    /**
     * お気に入り登録確認
     *
     * @param accountId ユーザID
     * @param productId 作品管理ID
     * @param indexId   インデックスID
     * @return お気に入り登録の場合、true
     */
    public static boolean isSetting(String accountId,
                                    String productId,
                                    String indexId) {
        Timber.v("start : %s", productId);
        // A blank account id or product id returns false without running a query.
        if (StringUtility.isNullOrEmpty(accountId)) {
            Timber.w("accountId is NullOrEmpty.");
            return false;
        }
        if (StringUtility.isNullOrEmpty(productId)) {
            Timber.w("productId is NullOrEmpty.");
            return false;
        }
        // The lookup ignores segment number and page order; only account, product and segment
        // detail take part.
        boolean result = (select(accountId, productId, indexId) != null);
        Timber.v("end -> %s", result);
        return result;
    }

    /**
     * メタデータに存在しない購読コンテンツのお気に入り情報をDBから削除します。
     *
     * @return true 成功時/ false 削除中にエラーが発生した場合
     */
    public static boolean deleteNotExistMetadata() {
        // Only subscription rows of the current account are checked, and rows that are not
        // subscriptions are skipped. The method stops at the first delete that fails.
        Timber.d("start deleteNotExistMetadata()");

        // 全お気に入り情報を取得
        List<Interest> interestInfoList = getAllDataFromDb(-1, true);

        // メタ情報の最新更新日
        Date modifiedSince = null;
        String modifiedSinceDataString = null;
        JsonLastModifiedInfo modifiedSinceData = MetadataWrapper.getLastModifiedInfo();
        // If the last-modified info is missing, the NullPointerException is caught and
        // modifiedSince stays null, so every subscription row is checked against metadata.
        try {
            modifiedSinceDataString = modifiedSinceData.getIfModifiedSince();
            modifiedSince = DateUtility.parseHttpDate(modifiedSinceDataString);
            Timber.d("deleteNotExistMetadata(): modifiedSince=%s", modifiedSince);
        } catch (NullPointerException e) {
            Timber.d(e, "deleteNotExistMetadata(): Exception");
        }

        // 一括ログ送信
        List<String> logList = new ArrayList<>();
        for (Interest interest : interestInfoList) {
            boolean hasSubscription = false;

            // 購読の場合
            if (interest.isSub) {
                Date interestDate = interest.lastSaveDate;
                // Example: metadata last modified at 10:00 and a row saved at 11:00 gives before()
                // true, and the row is kept without a lookup. A row saved at 09:00 instead depends
                // on whether qualified subscription content still exists for it.
                if (modifiedSince != null && modifiedSince.before(interestDate)) {
                    // コンテンツの最新更新日がお気に入り登録日より古い
                    Timber.d("deleteNotExistMetadata(): qualifiedInfo is old");
                    hasSubscription = true;
                } else {
                    Product product = new Product(
                            interest.productId, interest.contentType, interest.segmentNo);
                    // A null qualified-content result means the subscription no longer appears in
                    // metadata, and the row is removed below.
                    if (MetadataWrapper.getQualifiedContent(product, ServiceSelect.SUB) == null) {
                        hasSubscription = false;
                    } else {
                        hasSubscription = true;
                    }
                }
            } else {
                // 購読ではないコンテンツの場合は削除処理をスルーする
                continue;
            }

            if (!hasSubscription) {
                Timber.d("deleteNotExistMetadata(): Delete Interest %s", interest);
                String keyString = interest.keyString;
                Product product = new Product(
                        interest.productId, interest.contentType, interest.segmentNo);
                // deleteInfo checks again by key before deleting, so a row already gone counts as
                // success.
                ProcessResult result = deleteInfo(keyString);
                // 削除したらログを送る
                if (result == ProcessResult.SUCCESS) {
                    // The deletion log is queued only after a successful delete, and its final
                    // flag is true.
                    String logStr = generateInterestLog(interest, true);
                    if (logStr != null) {
                        logList.add(logStr);
                    }
                }
                // The first failed delete returns false at once; log lines gathered so far are not
                // sent, and the remaining rows are left unchecked.
                if (result == ProcessResult.ERROR) {
                    return false;
                }
                String productId = interest.productId;
                String contentType = Integer.toString(interest.contentType);
                String segmentNo = interest.segmentNo;
                // The segment detail in this log comes from the index id of the Product rebuilt
                // from the row, not from the row's segmentDetail column.
                String segmentDetail = product.getIndexId();
                Timber.v("addErrorLog=%s,%s,%s,%s",
                        productId,
                        contentType,
                        segmentNo,
                        segmentDetail);
                // Even after a successful delete, error NO_3101 is recorded at MIDDLE priority
                // with product, content type, segment number and index id.
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_3101,
                        String.format("%s,%s,%s,%s",
                                productId,
                                contentType,
                                segmentNo,
                                segmentDetail));
            }
        }
        // 一括ログ送信
        LogGenerate.sendMultilineLogIfIsSend(logList);

        Timber.d("end deleteNotExistMetadata()");
        return true;
    }

    /**
     * データ取得.<br/>
     * keyStringに対応したお気に入り情報をDBから取得します.
     *
     * @param keyString 取得対象のキー文字列
     * @return InterestInfoクラス. 対応するデータがない場合はnullを返す.
     */
    private static InterestInfo getInterestData(String keyString) {
        // Exact-key lookup that wraps the row in an InterestInfo, or returns null when no row
        // matches.
        Timber.d("start getInterestData keyString=%s", keyString);

        Interest interest
                = new Select().from(Interest.class)
                .where(Interest_Table.keyString.eq(keyString))
                .querySingle();

        if (interest == null) {
            // 対応するキーのお気に入り情報が存在しない
            Timber.d("interest is empty");
            Timber.d("end getInterestData");
            return null;
        }

        InterestInfo interestInfo = new InterestInfo(interest);
        Timber.d("result=%s", interestInfo);
        return interestInfo;
    }

    /**
     * データ取得.<br/>
     * keyStringに対応したお気に入り情報をDBから取得します.
     *
     * @param keyStringList 取得対象のキー文字列
     * @return InterestInfoのリスト. 引数が空の場合や対応するデータがない場合はnullを返す.
     */
    private static List<InterestInfo> getInterestData(List<String> keyStringList) {
        if (CollectionUtility.isEmpty(keyStringList)) {
            return null;
        }

        // Builds one IN clause from the keys, starting with the first key and adding the rest; for
        // example keys "AP1" and "AP2S3" match rows whose key is either value.
        Operator.In inOperator = Operator.op(Interest_Table.keyString.getNameAlias()).in(keyStringList.get(0));
        for (int i = 1; i < keyStringList.size(); i++) {
            inOperator.and(keyStringList.get(i));
        }
        List<Interest> interestList = new Select().from(Interest.class)
                .where(inOperator)
                .queryList();

        List<InterestInfo> interestInfoList = new ArrayList<>();
        // An empty result returns null rather than an empty list, which makes
        // updateInterestWithList skip its delete step.
        if (!CollectionUtility.isEmpty(interestList)) {
            for (Interest interest : interestList) {
                interestInfoList.add(new InterestInfo(interest));
            }
        } else {
            Timber.d("interest is empty");
            Timber.d("end getInterestData");
            return null;
        }
        return interestInfoList;
    }

    /**
     * データ取得.<br/>
     * 指定されたユーザのお気に入り情報をすべてDBから取得します.
     *
     * @return マップにお気に入り情報を格納して返します.
     */
    public static Map<String, InterestInfo> getInterestAllData() {
        // Defaults to the unordered HashMap variant.
        return getInterestAllData(false);
    }

    /**
     * データ取得.<br/>
     * 指定されたユーザのお気に入り情報をすべてDBから取得します.
     *
     * @param isOrderByLastSaveDate マップを保存日(新しい順)でソート.
     * @return マップにお気に入り情報を格納して返します.
     */
    public static Map<String, InterestInfo> getInterestAllData(boolean isOrderByLastSaveDate) {
        Timber.d("start getInterestAllData(%s)", isOrderByLastSaveDate);

        Map<String, InterestInfo> result;
        String accountId = SessionUtility.getAccountIdForDatabase();
        Where where = new Select().from(Interest.class)
                .where(Interest_Table.accountId.eq(accountId));
        // Sorting by last-save date newest first only helps when the map keeps insertion order, so
        // a LinkedHashMap is used with the sorted query and a plain HashMap otherwise.
        if (isOrderByLastSaveDate) {
            result = new LinkedHashMap<>();
            where = where.orderBy(Interest_Table.lastSaveDate, false);
        } else {
            result = new HashMap<>();
        }

        List<Interest> interestList = where.queryList();

        if (interestList.isEmpty()) {
            // 対応するキーのお気に入り情報が存在しない
            Timber.d("getInterestAllData:interestList is empty");
            Timber.d("end getInterestAllData");
        } else {
            Timber.d("getInterestAllData:interestList : size=%d", interestList.size());
            for (Interest interest : interestList) {
                // Rows with a blank key are skipped; if two rows share a key, the later one in
                // query order replaces the earlier one in the map.
                if (TextUtils.isEmpty(interest.keyString)) {
                    Timber.d("getInterestAllData() keyString is Invalid value. create Interest Record failed.");
                } else {
                    InterestInfo interestInfo = new InterestInfo(interest);
                    String keyString = interestInfo.getKeyString();
                    result.put(keyString, interestInfo);
                }
            }
            Timber.d("end getInterestAllData -> size=%d", result.size());
        }
        return result;
    }

    /**
     * すべてのお気に入り情報を取得します。
     *
     * @param limit      取得上限
     * @param hasAccount 現在のユーザの情報に限る場合、true
     * @return お気に入り情報
     */
    public static List<Interest> getAllDataFromDb(int limit, boolean hasAccount) {
        Timber.d("start getAllDataFromDb");

        // where() with no condition selects every row; the account filter is added only when
        // hasAccount is true.
        Where where = new Select()
                .from(Interest.class)
                .where();
        if (hasAccount) {
            where = where.and(Interest_Table.accountId.eq(SessionUtility.getAccountIdForDatabase()));
        }
        // A negative limit means no limit, so callers pass -1 to read everything.
        if (limit >= 0) {
            where.limit(limit);
        }

        List<Interest> result;
        // The read lock is held for the query through try-with-resources and released even on an
        // early return.
        try (AutoCloseableLock lock = DatabaseUtility.readLock(Interest.class)) {
            // お気に入り情報を取得する
            result = where.queryList();
            // A null result becomes an empty list, so callers can loop without a null check.
            if (result == null) {
                Timber.d("interests is null");
                Timber.d("end getAllDataFromDb");
                return new ArrayList<>();
            }
            Timber.d("getAllDataFromDb : result.size=%d", result.size());
        }

        return result;
    }

    /**
     * データ取得.<br/>
     * 取得可能なお気に入り情報をdatabaseから取得可能なだけ取得し、マップに格納して返します.
     *
     * @param limit 取得上限
     * @return マップにお気に入り情報を格納して返します.
     */
    public static Map<String, InterestInfo> getAllData(int limit) {
        Timber.d("start.");
        // Reads rows of every account, not just the logged-in one, and keys the map by each row's
        // key string.
        List<Interest> interestList = getAllDataFromDb(limit, false);

        Map<String, InterestInfo> result = new HashMap<>();

        for (Interest interest : interestList) {
            if (TextUtils.isEmpty(interest.keyString)) {
                Timber.d("keyString is Invalid value.");
            } else {
                InterestInfo interestInfo = new InterestInfo(interest);
                String keyString = interestInfo.getKeyString();
                result.put(keyString, interestInfo);
            }
        }

        Timber.d("end -> size=%d", result.size());
        return result;
    }

    /**
     * すべての作品IDを取得します。
     *
     * @return すべての作品IDのリスト
     */
    public static List<String> getAllProductIdsFromDb() {
        Timber.d("start getAllProductIdsFromDb");

        List<String> result = new ArrayList<>();

        // 現在のログイン情報から、アカウントID取得
        String accountId = SessionUtility.getAccountIdForDatabase();
        Where where = new Select()
                .from(Interest.class)
                .where(Interest_Table.accountId.eq(accountId));

        // Both the read lock and the cursor are closed by try-with-resources. A product can appear
        // several times in the result, once per stored segment detail.
        try (AutoCloseableLock lock = DatabaseUtility.readLock(Interest.class);
             Cursor cursor = where.query()) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String productId = cursor.getString(cursor.getColumnIndex(Interest_Table.productId.toString()));
                    // Rows with a blank product id are left out of the result.
                    if (TextUtils.isEmpty(productId)) {
                        Timber.d(" getAllProductIdsFromDb() result is Invalid value.");
                    } else {
                        result.add(productId);
                    }
                } while (cursor.moveToNext());
                Timber.d("getAllProductIdsFromDb : result.size=%d", result.size());
            } else {
                Timber.d("cursor is empty.");
                Timber.d("end getAllProductIdsFromDb");
            }
        }
        return result;
    }

    /**
     * データ取得.<br/>
     * 取得可能なお気に入り情報をdatabaseから取得可能なだけ取得し、リストに格納して返します.
     *
     * @param limit 取得上限
     * @return リストにお気に入り情報を格納して返します.
     */
    public static List<InterestInfo> getAllDataNotLogin(int limit) {
        Timber.d("start getAllDataNotLogin");

        List<InterestInfo> result = new ArrayList<>();

        // Reads rows for every account without an account filter; a negative limit means no limit.
        Where where = new Select()
                .from(Interest.class)
                .where();
        if (limit >= 0) {
            where.limit(limit);
        }
        List<Interest> interestList = where.queryList();

        // An empty table returns the empty result list rather than null.
        if (interestList.isEmpty()) {
            // 対応するキーのお気に入り情報が存在しない
            Timber.d("InterestList is empty");
            Timber.d("end getAllDataNotLogin");
            return result;
        }

        for (Interest interest : interestList) {
            result.add(new InterestInfo(interest));
        }

        Timber.d("getAllDataNotLogin : result.size=%d", result.size());
        return result;
    }

    /**
     * お気に入り登録確認
     *
     * @param idString        コンテンツ識別ID
     * @param segmentNo       分割No
     * @param contentTypeCode コンテンツ種別
     * @param callback        コールバック. 1:お気に入り登録済み 0:お気に入り未登録<br/>
     *                        -1: error
     */
    public static void isInterest(final String idString, final String segmentNo, final String contentTypeCode, final CheckCallback callback) {
        Timber.d("called. idString=%s, segmentNo=%s, type=%s, callback=%s", idString, segmentNo, contentTypeCode, callback);
        // Each call creates its own single-thread executor, and the callback is invoked on that
        // executor's thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            Timber.d("isInterest: Start");
            // Without a callback there is nowhere to report, so nothing is checked.
            if (callback == null) {
                return;
            }
            // Only the id and the segment number are validated; a null contentTypeCode simply
            // takes the non-tag path.
            if (StringUtility.isNullOrEmpty(idString)
                    || StringUtility.isNullOrEmpty(segmentNo)) {
                callback.onFinished(-1);
                Timber.d("End");
                return;
            }
            // The account id comes from SessionManager for the MAIN account, not from
            // getAccountIdForDatabase as in most other methods here.
            final String accountId = SessionManager.getInstance()
                    .getAccountId(AccountType.MAIN);
            if (TextUtils.equals(contentTypeCode, JsonQualifiedInfoIds.Type.SERIES_TAG_ID.toString())) {
                // tagidの場合
                ProductsManager.getPriorIdWithTagId(idString, false, new ProductsManager.priorIdWithTagIdCallBack() {
                    @Override
                    public void onFinished(String productId, String segmentNo) {
                        // The tag path always checks with an empty index id, so only first-level
                        // entries count. After validation the callback receives only 1 or 0, never
                        // -1.
                        int result = isSetting(accountId, productId, "") ? 1 : 0;
                        Timber.d("isInterest: end -> %d", result);
                        callback.onFinished(result);
                    }
                });
            } else {
                // tagid以外
                Product product = new Product(idString, segmentNo);
                // The non-tag path checks the index id carried by the Product, so second-level
                // entries are checked individually.
                int result = isSetting(accountId, product.getProductId(), product.getIndexId()) ? 1 : 0;
                Timber.d("isInterest: end -> %d", result);
                callback.onFinished(result);
            }
        });
    }


    /**
     * 引数から文字列を生成します。
     *
     * @param accountId     ユーザID
     * @param productId     作品ID
     * @param segmentDetail インデックスID
     * @return 文字列
     */
    public static String createKeyString(String accountId,
                                         String productId,
                                         String segmentDetail) {
        // The parts are joined with no separator. Example: "A", "P1" and "S2" give "AP1S2", and an
        // empty or null segment detail leaves "AP1".
        String result = accountId + productId;
        if (TextUtils.isEmpty(segmentDetail)) {
            return result;
        } else {
            return result + segmentDetail;
        }
    }

    /**
     * 引数から文字列を生成します。
     *
     * @param coaDbInterestInfo COA-DB 側のお気に入り情報
     * @return 文字列
     */
    private static String createKeyString(CoaDbInterestInfo coaDbInterestInfo) {
        // Builds the key from a server record in the same way as for local rows, so both sides can
        // be matched in maps.
        String result = createKeyString(coaDbInterestInfo.getAccountId(),
                coaDbInterestInfo.getProductId(),
                coaDbInterestInfo.getSegmentDetail());
        Timber.d("createKeyString return %s", result);
        return result;
    }

    /**
     * COA-DB のお気に入り情報取得
     *
     * @param isNotForceUpdate 非強制更新フラグ
     * @param callback         コールバック
     */
    private static void getInterestDataCoaDbP4acc(
            boolean isNotForceUpdate, InterestInfoCallback callback) {
        Timber.d("getInterestDataCoaDbP4acc Called.");
        // Requests the INTEREST value of the current account from COA-DB.
        String accountId = SessionUtility.getAccountIdForDatabase();
        Timber.d("getInterestDataCoaDbP4acc accountId=%s", accountId);
        CoaDbP4acc target
                = new CoaDbP4acc(
                CoaDbP4acc.ValueType.INTEREST, accountId);

        // Low priority; the non-forced flag lets CoaDb report the data as not updated when it has
        // no newer copy.
        target.setPriority(CoaDb.Priority.LOW);
        target.setIsNotForcedUpdate(isNotForceUpdate);
        // Both branches forward the same arguments and differ only in logging. With a null
        // callback the result is dropped.
        target.<CoaDbInterestInfo>getValue((resultList, isUpdated) -> {
            if (callback != null) {
                if (isUpdated) {
                    Timber.d("getInterestDataCoaDbP4acc:resultList%s",
                            ((resultList == null) ? "=null" : ".size=" + resultList.size()));
                    callback.onFinished(resultList, isUpdated);
                } else {
                    callback.onFinished(resultList, isUpdated);
                    Timber.d("getInterestDataCoaDbP4acc !isUpdate.");
                }
            }
        });
    }

    /**
     * COA-DBとアプリDBとのお気に入りの集約処理
     * ログイン時に同期化処理時に呼び出されます。
     *
     * @param interestInfoMapForDb アプリDBからのInterestInfoマップ
     * @param isNotForceUpdate     強制更新を行わない場合、true
     * @param finishHandler        終了コールバック
     */
    public static void mergeInterestDbAndCoaDB(final Map<String, InterestInfo> interestInfoMapForDb, boolean isNotForceUpdate, final SyncAccountFinishHandler finishHandler) {
        Timber.d("start. checkUpdates=%s", isNotForceUpdate);

        // Wraps the merge in a request and posts it to the task manager, so this method returns
        // immediately and the finish handler is told later through BaseSyncAccountDataRequest.
        MergeDbAndCoaDbRequest task = new MergeDbAndCoaDbRequest(interestInfoMapForDb, isNotForceUpdate, finishHandler);
        sMergeDbAndCoaDbTaskManager.post(task);
    }

    /**
     * COA-DBとアプリDBとのお気に入りの集約処理
     * ログイン時に同期化処理時に呼び出されます。
     */
    private static class MergeDbAndCoaDbRequest extends BaseSyncAccountDataRequest {
        /**
         * アプリのお気に入り情報のMap
         */
        Map<String, InterestInfo> mInterestInfoMapForDb;
        /**
         * 非強制更新フラグ
         */
        private boolean mCheckUpdates;

        /**
         * MergeDbAndCoaDbTaskコンストラクタ
         *
         * @param interestInfoMapForDb アプリDBからのInterestInfoマップ
         * @param isNotForceUpdate     非強制更新を行う場合、true
         * @param finishHandler        終了コールバック
         */
        MergeDbAndCoaDbRequest(Map<String, InterestInfo> interestInfoMapForDb, boolean isNotForceUpdate, SyncAccountFinishHandler finishHandler) {
            // Registers the request under the Interest sync type so the finish handler can tell
            // which sync finished.
            super(finishHandler, SyncAccountFinishHandler.SyncAccountType.Interest);
            mInterestInfoMapForDb = interestInfoMapForDb;
            mCheckUpdates = isNotForceUpdate;
        }

        @Override
        public void run() {
            Timber.d("[%s] task started.", mTaskId);
            // The merge runs inside the COA-DB callback, and each path ends by calling setResult.
            InterestManager.getInterestDataCoaDbP4acc(mCheckUpdates,
                    (resultList, isUpdated) -> {
                        // When the server returned nothing or reports no update, the local table
                        // is left untouched and the task finishes with false.
                        if (resultList == null || !isUpdated) {
                            Timber.d("mergeInterestDbAndCoaDB done. (COA-DB Interest info is null or not updated)");
                            setResult(false);
                            return;
                        }
                        Timber.d("COA-DB Interest info is updated: resultList.size=%d", resultList.size());
                        // 更新日時順に並べ替える。
                        // COA側が新しい場合は、お気に入り登録及び削除を行い、アプリDB側が新しい場合は処理を行わない。
                        Collections.sort(resultList, (o1, o2) -> {
                            // Equal time strings compare as equal; otherwise the records are
                            // ordered by time, oldest first, so when a key appears more than once
                            // its newest server record is applied last and wins.
                            if (TextUtils.equals(o1.getUpdateTime(), o2.getUpdateTime())) {
                                return 0;
                            }
                            return DateUtility.compareTo(o1.getUpdateTime(), o2.getUpdateTime());
                        });

                        // Pending local deletions from the batch delete path. If the JSON cannot
                        // be parsed, the map stays null and every deletion check below is skipped.
                        Map<String, InterestInfo> deletingInterest = null;
                        String deletingInterestString = (String) Configuration.get(ConfigurationKey.DELETING_INTEREST);
                        try {
                            deletingInterest = JsonUtility.parseJsonMap(deletingInterestString, InterestInfo.class);
                        } catch (IOException e) {
                            Timber.d("e=%s", e);
                        }

                        Timber.d("mergeInterestDbAndCoaDB interestInfoMapForDb%s", (mInterestInfoMapForDb == null) ? " is null." : mInterestInfoMapForDb);
                        // With no local rows and no pending deletes there is nothing to compare
                        // dates against, so every COA-DB record is applied as is. The deleting map
                        // is neither applied nor rewritten on this path.
                        if (mInterestInfoMapForDb == null) {
                            // A null local map is replaced by an empty one so the emptiness check
                            // and the key lookups below need no null checks.
                            mInterestInfoMapForDb = new HashMap<>();
                        }
                        if (mInterestInfoMapForDb.isEmpty() && (deletingInterest == null || deletingInterest.isEmpty())) {
                            for (CoaDbInterestInfo coaDbInterestInfo : resultList) {
                                // An interest count of "1" saves the server record and "0" deletes
                                // the matching key; any other value is ignored.
                                if ("1".equals(coaDbInterestInfo.getInterestCount())) {
                                    saveInterest(InterestInfo.getInterestInfoFromProduct(coaDbInterestInfo, "1"));
                                } else if ("0".equals(coaDbInterestInfo.getInterestCount())) {
                                    deleteInterestColumn(createKeyString(coaDbInterestInfo.getAccountId(), coaDbInterestInfo.getProductId(), coaDbInterestInfo.getSegmentDetail()));
                                }
                            }
                            // true is reported even when individual saves or deletes failed, since
                            // their results are not checked here.
                            setResult(true);
                            return;
                        }
                        Timber.d("mergeInterestDbAndCoaDB coaDbInterestInfoList is not null or empty.");
                        boolean isDbUpdated = false;
                        ProcessResult setResult;
                        Iterator<CoaDbInterestInfo> coaDbInterestInfoIterator = resultList.iterator();
                        while (coaDbInterestInfoIterator.hasNext()) {
                            // Reset for each record, so a count other than "1" or "0" leaves ERROR
                            // and never marks the database as updated.
                            setResult = ProcessResult.ERROR;
                            CoaDbInterestInfo coaDbInterestInfo = coaDbInterestInfoIterator.next();
                            Timber.d("contentCode=%s, accountId=%s, productId=%s.", coaDbInterestInfo.getContentCode(), coaDbInterestInfo.getAccountId(), coaDbInterestInfo.getProductId());
                            if (deletingInterest != null) {
                                // If the local delete happened before the server's update time,
                                // the pending entry is dropped and the server state wins. Example:
                                // deleted locally at 09:00 and updated on the server at 10:00
                                // removes the entry, and a count of "1" then saves the favourite
                                // again.
                                InterestInfo deletingInterestInfo = deletingInterest.get(createKeyString(coaDbInterestInfo));
                                if (deletingInterestInfo != null) {
                                    Date deletingInterestInfoLastSaveDate = deletingInterestInfo.getLastSaveDate();
                                    Date coaDbInterestInfoUpdateTime = null;
                                    try {
                                        coaDbInterestInfoUpdateTime = DateUtility.fromISO8601String(coaDbInterestInfo.getUpdateTime());
                                    } catch (ParseException e) {
                                        Timber.d("ParseException e=%s", e);
                                    }
                                    if (deletingInterestInfoLastSaveDate != null) {
                                        Timber.d("lastSaveDate=%s, updateTime=%s", deletingInterestInfoLastSaveDate, coaDbInterestInfoUpdateTime);
                                        if (deletingInterestInfoLastSaveDate.before(coaDbInterestInfoUpdateTime)) {
                                            Timber.d("lastSaveDate.before.");
                                            deletingInterest.remove(createKeyString(coaDbInterestInfo));
                                        }
                                    }
                                }
                            }
                            String coaDbInterestKeyString = createKeyString(coaDbInterestInfo.getAccountId(), coaDbInterestInfo.getProductId(), coaDbInterestInfo.getSegmentDetail());
                            // The server record is applied unless a local row with the same key
                            // exists and was saved later. Example: local 12:00 and server 11:00
                            // skips it; server 13:00 applies it.
                            if (!(mInterestInfoMapForDb.containsKey(coaDbInterestKeyString)
                                    && isOlderCoaDbThanDb(mInterestInfoMapForDb.get(coaDbInterestKeyString), coaDbInterestInfo))) {
                                Timber.d("Add to or remove from the record. keyString = %s, Interest-Count = %s.", coaDbInterestKeyString, coaDbInterestInfo.getInterestCount());
                                if ("1".equals(coaDbInterestInfo.getInterestCount())) {
                                    setResult = saveInterest(InterestInfo.getInterestInfoFromProduct(coaDbInterestInfo, "1"));
                                } else if ("0".equals(coaDbInterestInfo.getInterestCount())) {
                                    setResult = deleteInterestColumn(coaDbInterestKeyString);
                                }
                                // isDbUpdated turns true after the first successful save or delete
                                // and then stays true.
                                if (!isDbUpdated
                                        && setResult == ProcessResult.SUCCESS) {
                                    isDbUpdated = true;
                                }
                            } else {
                                Timber.d("old keyString = %s.", coaDbInterestKeyString);
                            }
                        }
                        // Pending entries that survived the checks are written back first and then
                        // deleted locally by key; these deletes do not change isDbUpdated.
                        if (deletingInterest != null) {
                            Configuration.put(ConfigurationKey.DELETING_INTEREST, JsonUtility.serializeJson(deletingInterest));
                            for (String keyString : deletingInterest.keySet()) {
                                setResult = deleteInterestColumn(keyString);
                                Timber.d("deleteInterestColumn result=%s, key=%s", setResult, keyString);
                            }
                        }
                        if (isDbUpdated) {
                            Timber.d("isDbUpdated.");
                            // The top-screen flag for interest data is raised only when at least
                            // one server record actually changed the local table.
                            MetadataWrapper.checkIsUpdateInfoToTop(false, false, false, false, false, false, false, true, false, false);
                        }
                        Timber.d("mergeInterestDbAndCoaDB done.");
                        // The task reports true even when some of the applied records failed.
                        setResult(true);
                    });
        }

        @Override
        public void onFinished(Boolean aBoolean, Exception e) {
            // Adds nothing to the base class; the result reaches the finish handler through the
            // superclass.
            super.onFinished(aBoolean, e);
        }
    }

    /**
     * Returns true only when the local row was saved strictly after the server's update time. An
     * unparseable server time, a missing local row or a missing local date all return false, so
     * the server record is applied.
     */
    private static boolean isOlderCoaDbThanDb(InterestInfo interestInfo, CoaDbInterestInfo coaDbInterestInfo) {
        Date coaDbDate = null;
        try {
            coaDbDate = DateUtility.fromISO8601String(coaDbInterestInfo.getUpdateTime());
        } catch (ParseException e) {
            Timber.w(e, "isOlderCoaDbThanDb dateTime ParseException");
            return false;
        }
        if (interestInfo != null && interestInfo.getLastSaveDate() != null) {
            Timber.d("isOlderCoaDbThanDb Db.getLatestSaveDate=%s,coaDb.dateTime=%s", interestInfo.getLastSaveDate(), coaDbDate);
            // Equal times give compareTo 0, so the method returns false and the server record wins
            // a tie.
            if (interestInfo.getLastSaveDate().compareTo(coaDbDate) > 0) {
                Timber.d("isOlderCoaDbThanDb CoaDb is Older compareTo=%d", interestInfo.getLastSaveDate().compareTo(coaDbDate));
                return true;
            }
        }
        return false;
    }

    /**
     * お気に入りデータをTOP表示用のMap形式クラスに変換します。
     *
     * @param interest お気に入りデータ
     * @return Map形式クラス
     */
    public static Map<String, Object> toMapInterestInfoForTop(Interest interest) {
        // お気に入りからのパラメータを設定
        Map<String, Object> map = new HashMap<>();
        // The id is set here and then overwritten below, once the segment detail is known.
        map.put("id", interest.productId);
        String productId = interest.productId;
        // インデックスIDが設定されている場合
        if (!StringUtility.isNullOrEmpty(interest.segmentDetail)) {
            // With a segment detail the id becomes product and detail joined by a hyphen, for
            // example "P1-S2", and the type is PRODUCT_SEGMENT_ID; otherwise the id stays the
            // plain product id with type PRODUCT_ID.
            productId = String.format("%s-%s",
                    productId, interest.segmentDetail);
            map.put("type", JsonQualifiedInfoIds.Type.PRODUCT_SEGMENT_ID.toString());
            Timber.d("TYPE 3");
        } else {
            map.put("type", JsonQualifiedInfoIds.Type.PRODUCT_ID.toString());
            Timber.d("TYPE 2");
        }
        map.put("id", productId);
        map.put("segment_no", interest.segmentNo);
        // The last-save date is passed as an ISO 8601 string for the top display.
        map.put("last_save_date",
                // 最終保存日時（ISO8601）
                DateUtility.toISO8601String(interest.lastSaveDate));

        // The "isSub" key exists only for subscription rows; other rows have no such key at all.
        if (interest.isSub) {
            map.put("isSub", "1");
        }
        return map;
    }

    /**
     * マップリストからDL用のリストを作成します。<br>
     *
     * @param interestMapList お気に入りマップリスト
     * @return DL用のリスト
     */
    private static List<Product> createDownloadListWithMapList(
            final List<Map<String, Object>> interestMapList) {
        // Entries without both an id and a segment number are skipped. The entry's type is not
        // checked, so tag ids go in unchanged, and the caller has already ensured the list is not
        // empty.
        final List<Product> productListDl = new ArrayList<>();
        for (Map<String, Object> interestMap : interestMapList) {
            String idString = (String) interestMap.get("id");
            String segNoString = (String) interestMap.get("segment_no");
            if (StringUtility.isNullOrEmpty(idString)
                    || StringUtility.isNullOrEmpty(segNoString)) {
                continue;
            }
            Product product = new Product(idString, segNoString);
            productListDl.add(product);
        }
        return productListDl;
    }

    /**
     * リストからDL用のリストを作成します。<br>
     *
     * @param interestInfoList COA-DB のお気に入り情報リスト
     * @return DL用のリスト
     */
    private static List<Product> createProductInfoDlList(
            final List<CoaDbInterestInfo> interestInfoList) {
        final List<Product> productListDl = new ArrayList<>();
        for (CoaDbInterestInfo info : interestInfoList) {
            // Records with interest count "0" describe removals, so their product info is not
            // downloaded.
            if ("0".equals(info.getInterestCount())) {
                // 対象外
                continue;
            }

            String productId = info.getProductId();
            // The segment number is taken from characters 1 to 3 of the content code (end index 4
            // is exclusive), so the content code needs at least four characters.
            String segmentNo = info.getContentCode().substring(1, 4);
            if (StringUtility.isNullOrEmpty(productId)
                    || StringUtility.isNullOrEmpty(segmentNo)) {
                continue;
            }
            Product product = new Product(productId, segmentNo);
            productListDl.add(product);
        }
        return productListDl;
    }

    /**
     * 指定したProductのページ順を変更します。
     *
     * @param product 作品
     */
    public static void updatePageOrder(Product product) {
        // 該当するお気に入り情報を取得
        List<InterestInfo> infoList = getInterestData(product);
        // getInterestData returns an empty list rather than null, so the size can be read without
        // a check.
        Timber.d("interestData size = %s", infoList.size());
        // お気に入り情報のページ順を変換
        for (InterestInfo info : infoList) {
            if (info == null) {
                continue;
            }
            // Page orders are recalculated for every row first and then saved one by one, outside
            // any transaction or lock.
            String pageOrder = info.convertIndexIdToPageOrder();
            Timber.v("pageOrder [%s -> %s]", info.getPageOrder(), pageOrder);
            info.setPageOrder(pageOrder);
        }
        // 保存
        for (InterestInfo info : infoList) {
            if (info == null) {
                continue;
            }
            info.toRecord().save();
        }
    }

    /**
     * 作品単位のお気に入り情報を取得
     * ※ページ単位のデータは分かれている
     *
     * @param product product
     * @return 結果
     */
    private static List<InterestInfo> getInterestData(Product product) {
        // A null product returns an empty list without querying.
        List<InterestInfo> result = new ArrayList<>();
        if (product == null) {
            Timber.d("product is null");
            return result;
        }

        Timber.d("start getProductId=%s,getContentType=%s,getSegmentNo=%s",
                product.getProductId(),
                product.getContentType().toInt(),
                product.getSegmentNo());

        String accountId = SessionUtility.getAccountIdForDatabase();
        // Matches account, product, content type and segment number, with the newest rows first; a
        // product can have several rows that differ in segment detail.
        List<Interest> interestList = new Select().from(Interest.class)
                .where(Interest_Table.accountId.eq(accountId))
                .and(Interest_Table.productId.eq(product.getProductId()))
                .and(Interest_Table.contentType.eq(product.getContentType().toInt()))
                .and(Interest_Table.segmentNo.eq(product.getSegmentNo()))
                .orderBy(Interest_Table.lastSaveDate, false)
                .queryList();

        if (CollectionUtility.isEmpty(interestList)) {
            // 該当のデータが無い
            Timber.d("interestList is empty");
            return result;
        }

        for (Interest interest : interestList) {
            InterestInfo interestInfo = new InterestInfo(interest);
            result.add(interestInfo);
        }
        Timber.d("result : size=%d", result.size());
        return result;
    }

    /**
     * ユーザ、作品が一致するデータがあるかを確認します。
     *
     * @param product 作品
     * @return データがある場合、true
     */
    public static boolean hasData(Product product) {
        Timber.d("start (%s)", product);
        // Uses the MAIN account id from SessionManager and matches only the product id, so a row
        // with any segment detail counts.
        String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        String productId = product.getProductId();
        boolean result = SQLite.selectCountOf()
                .from(Interest.class)
                .where(Interest_Table.accountId.eq(accountId))
                .and(Interest_Table.productId.eq(productId))
                .hasData();

        Timber.v("end -> %s", result);
        return result;
    }

    /**
     * DBのマイリストテーブルを修正します。
     */
    public static void migrateInterestDbForKeyString() {
        Timber.d("start");

        // Reads every row, oldest first, so the keys are rebuilt in save order.
        List<Interest> interestList = new Select().from(Interest.class)
                .orderBy(Interest_Table.lastSaveDate, true)
                .queryList();
        if (CollectionUtility.isEmpty(interestList)) {
            Timber.d("empty.");
            return;
        }
        // Opens the raw SQLite database behind "MwDatabase" so that all deletes and saves share
        // one transaction.
        SQLiteDatabase sqLiteDatabase =
                ((AndroidDatabase) FlowManager.getDatabase("MwDatabase").getWritableDatabase()).getDatabase();
        sqLiteDatabase.beginTransaction();
        for (Interest interest : interestList) {
            // Rows with a blank key are left as they are.
            if (TextUtils.isEmpty(interest.keyString)) {
                Timber.d("keyString is Invalid value. create Interest Record failed.");
                continue;
            }
            // Each row is deleted under its old key and saved again with a key rebuilt by
            // createKeyString; a failed save is logged and the loop goes on.
            interest.delete();
            interest.keyString = createKeyString(interest.accountId, interest.productId, interest.segmentDetail);
            try {
                interest.save();
            } catch (Exception e) {
                Timber.e(e, "migrate error.");
            }
        }
        // The transaction is committed after the loop; individual save failures were already
        // caught inside it.
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
    }

    /**
     * Shardのマイリスト情報を修正します。
     */
    public static void migrateInterestShardForKeyString() {
        Timber.d("start");

        // Rebuilds the keys of the pending-deletion map stored in Configuration with the current
        // createKeyString rule.
        String deletingInterestString = (String) Configuration.get(ConfigurationKey.DELETING_INTEREST);
        Map<String, InterestInfo> deletingInterestMap = null;
        try {
            deletingInterestMap = JsonUtility.parseJsonMap(
                    deletingInterestString, InterestInfo.class);
        } catch (IOException e) {
            // If the stored JSON cannot be parsed, the method returns and leaves the stored value
            // unchanged.
            return;
        }
        if (CollectionUtility.isEmpty(deletingInterestMap)) {
            Timber.d("originalMap is null.");
            return;
        }
        Map<String, InterestInfo> deletingInterestMapMaterial = new HashMap<>();
        for (Map.Entry<String, InterestInfo> deletingInterestEntry : deletingInterestMap.entrySet()) {
            if (deletingInterestEntry == null) {
                Timber.d("deletingInterest is null.");
                continue;
            }
            InterestInfo deletingInterest = deletingInterestEntry.getValue();
            if (deletingInterest == null) {
                Timber.d("interestValue is null.");
                continue;
            }
            // Entries that produce the same new key collapse into one, and the one visited last
            // wins.
            String keyString = createKeyString(deletingInterest.getAccountId(), deletingInterest.getProductId(), deletingInterest.getSegmentDetail());
            deletingInterestMapMaterial.put(keyString, deletingInterest);
        }
        Configuration.put(
                ConfigurationKey.DELETING_INTEREST,
                JsonUtility.serializeJson(deletingInterestMapMaterial));
    }

    /**
     * お気に入りテーブルの修正をおこないます。
     */
    public static void migrateInterest() {
        // A stored true flag means this migration already ran. A value that is not a boolean is
        // logged and the migration runs anyway.
        Object isMigrateObj = Configuration.get(ConfigurationKey.IS_MIGRATE_INTEREST_FOR_MY_LIST);
        if (isMigrateObj != null) {
            try {
                boolean isMigrate = (boolean) isMigrateObj;
                if (isMigrate) {
                    Timber.d("Already done.");
                    return;
                }
            } catch (Exception e) {
                Timber.e(e, "isMigrate cast error.");
            }
        }
        // The snapshot covers every account. Removing through the iterator also removes the entry
        // from the map behind this values view.
        Collection<InterestInfo> interestInfoCollection = getAllData(-1).values();
        Collection<InterestInfo> deleteInterestInfoCollection = new ArrayList<>();

        Iterator<InterestInfo> interestInfoIterator = interestInfoCollection.iterator();
        while (interestInfoIterator.hasNext()) {
            InterestInfo interestInfo = interestInfoIterator.next();
            if (interestInfo == null) {
                continue;
            }
            // The page order is recalculated before validation, and records that are still invalid
            // are moved to the delete collection.
            interestInfo.setPageOrder(interestInfo.convertIndexIdToPageOrder());

            if (!interestInfo.isValid()) {
                deleteInterestInfoCollection.add(interestInfo);
                interestInfoIterator.remove();
            }
        }

        // Inside the locked transaction the rows are read again, and a snapshot record is saved
        // only when the current row is not newer. Example: snapshot and current both at 10:00
        // saves it; a current row at 10:05 keeps the newer row.
        DatabaseUtility.transactWithLocks(Collections.singletonList(Interest.class), () -> {
            Map<String, InterestInfo> nowInterestInfos = getAllData(-1);
            for (InterestInfo interestInfo : interestInfoCollection) {
                if (interestInfo == null) {
                    continue;
                }
                InterestInfo nowInterestInfo = nowInterestInfos.get(interestInfo.getKeyString());
                if (nowInterestInfo == null) {
                    // Rows deleted since the snapshot are not recreated.
                    continue;
                }
                Date nowLastSaveDate = nowInterestInfo.getLastSaveDate();
                Date interestInfoLastSaveDate = interestInfo.getLastSaveDate();
                if (nowLastSaveDate == null
                        || interestInfoLastSaveDate == null
                        || !nowLastSaveDate.after(interestInfoLastSaveDate)) {
                    interestInfo.toRecord().save();
                }
            }
            // Invalid rows are removed by key with the overload that also fires notifyDeleted.
            for (InterestInfo interestInfo : deleteInterestInfoCollection) {
                if (interestInfo == null) {
                    continue;
                }
                deleteInterestColumn(interestInfo.getKeyString());
            }
        });

        // The flag is set after the transaction, so later calls return early at the guard above.
        Configuration.put(ConfigurationKey.IS_MIGRATE_INTEREST_FOR_MY_LIST, true);
        Timber.d("end.");
    }
}
