/*
 * Moves owned products between the bookshelf (flag "0") and the archive (flag "1") after the user
 * confirms. updateOwnedProductsWithList scans the flags to choose a confirmation message and shows
 * a dialog on the current top activity. On confirm, a worker thread checks the rich owned data,
 * validates each entry, and sends archiving logs. It then writes either Archive or OwnedAccount
 * rows inside one locked transaction, reports the result through the callback and deletes content
 * caches for archived products. Cancel reports CANCEL without writing anything, and
 * dropOwnedProductsTable separately drops a table.
 */
package jp.ixrivo.app.common.owned;

import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.archive.ArchiveManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.ownedproductinfo.OwnedAccountManager;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.database.Archive;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.OwnedAccount;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ProcessResult;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.RichOwnedProductInfo;

import timber.log.Timber;

public class OwnedManager {

    public static final Object LOCK = new Object();

    /**
     * Flag values travel as strings; BOTH_FLAG only marks a mixed list so the mixed message and
     * error message are chosen.
     */
    private static final String ARCHIVE = "1";
    private static final String BOOKSHELF = "0";
    private static final String BOTH_FLAG = "2";

    /**
     * Keys read from each update-info map; all three values must be Strings for an entry to be
     * processed.
     */
    private static final String MAP_KEY_ARCHIVE_FLAG = "archive_flag";
    private static final String MAP_KEY_ID = "id";
    private static final String MAP_KEY_SEGMENT_NO = "segment_no";

    /**
     * A cached pool runs each confirmed update off the UI thread, reusing idle threads or creating
     * new ones.
     */
    private static final ExecutorService UPDATE_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * One pending OwnedAccount write, holding the product and its target flag.
     */
    static class UpdateOwnedAccountData {

        Product mProduct;
        String mArchiveFlag;

        UpdateOwnedAccountData(Product product, String archiveFlag) {
            mProduct = product;
            mArchiveFlag = archiveFlag;
        }
    }

    /**
     * One pending Archive write; the product fingerprint is carried as the content detail.
     */
    static class UpdateArchiveData extends UpdateOwnedAccountData {

        String mContentDetail;

        UpdateArchiveData(String contentDetail, String archiveFlag, Product product) {
            super(product, archiveFlag);
            mContentDetail = contentDetail;
        }
    }

    public interface UpdateOwnedCallBack {

        /**
         * errorInfoList holds the input maps that could not be processed, or null on success,
         * cancel or when there is no rich data.
         */
        void onFinished(ProcessResult result, List<Map<String, Object>> errorInfoList);
    }

    /**
     * Goes through DBFlow's database named "MwDatabase" to its raw SQLiteDatabase; an
     * SQLException, such as a missing table, is logged and swallowed.
     */
    public static void dropOwnedProductsTable() {
        Timber.d("start.");

        DatabaseDefinition databaseDefinition = FlowManager.getDatabase("MwDatabase");
        AndroidDatabase androidDatabase = (AndroidDatabase) databaseDefinition.getWritableDatabase();
        SQLiteDatabase db = androidDatabase.getDatabase();

        try {
            db.execSQL("drop table OwnedProducts");
        }
        catch (SQLException e) {
            Timber.e(e, "");
        }
    }

    /**
     * 本棚更新メソッド
     *
     * @param list 本棚更新情報
     */
    public static void updateOwnedProductsWithList(List<Map<String, Object>> list, UpdateOwnedCallBack callBack) {
        // Same as the three-argument form, with no extra button listener.
        updateOwnedProductsWithList(list, callBack, null);
    }

    /**
     * 本棚更新メソッド(複数)
     *
     * @param updateInfoList 本棚更新情報
     */
    public static void updateOwnedProductsWithList(final List<Map<String, Object>> updateInfoList,
                                                   final UpdateOwnedCallBack callBack, final DialogInterface.OnClickListener onClickListener) {
        // A dialog needs a host activity; without one, or without a callback, nothing runs, and
        // ERROR is reported with the input list if a callback exists.
        final FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        if (activity == null || callBack == null) {
            if(callBack != null) {
                callBack.onFinished(ProcessResult.ERROR, updateInfoList);
            }
            return;
        }
        // 本棚フラグ
        String flag = "";

        // archive と bookshelf が両方存在していないかの判定
        // sameResultFlag : フラグの値が異なるものが存在しているか
        boolean sameResultFlag = false;
        // After the scan, newFlag holds the last String flag read unless a mix was found. For
        // example, flags "0","0" give the bookshelf message, and "1","0" stop at the second entry
        // with a mix.
        String newFlag = "";
        // 更新情報が空ではない
        if (!CollectionUtility.isEmpty(updateInfoList)) {
            for (Map<String, Object> element : updateInfoList) {
                // 本棚フラグの取得
                if (!(element.get(MAP_KEY_ARCHIVE_FLAG) instanceof String)) {
                    continue;
                }

                newFlag = (String) element.get(MAP_KEY_ARCHIVE_FLAG);

                if ((TextUtils.equals(newFlag, ARCHIVE)) || (TextUtils.equals(newFlag, BOOKSHELF))) {
                    // 比較対象がまだ空だったら設定
                    if (TextUtils.isEmpty(flag)) {
                        flag = newFlag;
                    }

                    // The first valid flag that differs from the reference proves the list is
                    // mixed, so scanning stops.
                    if (!TextUtils.equals(flag, newFlag)) {
                        sameResultFlag = true;
                        break;
                    }
                }
            }
        }

        // ダイアログのメッセージ
        final int messageId;
        if (sameResultFlag) {
            newFlag = BOTH_FLAG;
            messageId = R.string.message_archive_bookshelf_dialog;
        }
        else if (TextUtils.equals(newFlag, ARCHIVE)) {
            messageId = R.string.message_archive_dialog;
        }
        else if (TextUtils.equals(newFlag, BOOKSHELF)) {
            messageId = R.string.message_bookshelf_dialog;
        }
        else {
            // No usable flag, for example an empty list or a last flag other than "0" or "1", ends
            // with ERROR and no dialog.
            callBack.onFinished(ProcessResult.ERROR, updateInfoList);
            return;
        }

        // An effectively final copy lets the lambdas use it; it also selects the error dialog
        // message.
        final String listArchiveFlag = newFlag;

        // The dialog is posted through the pausable post handler rather than shown directly from
        // the calling thread.
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> CommonDialogBuilder.instance(activity)
                .setMessage(MwDialogMessage.dialogMsg(messageId, null))
                .setPositiveButton(activity.getString(R.string.message_archive_dialog_button1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Timber.v("which = %d", which);

                        // The caller's listener is told about the click before any update work
                        // starts, on both buttons.
                        if (onClickListener != null) {
                            onClickListener.onClick(dialogInterface, which);
                        }

                        Timber.d("updateInfoList = %s, activity=%s", updateInfoList, activity);

                        // Database reads, log sending and writes all run on the executor thread.
                        UPDATE_EXECUTOR.execute(() -> {

                            // プロダクトDBの情報を集めたDataMap
                            RichOwnedModelV2 model = RichOwnedManagerV2.getInstance();
                            // hasData returns a Boolean; null and false are both treated as no
                            // rich data, so an error dialog is shown, ERROR is reported with a
                            // null list and nothing is written.
                            Boolean isDbExists = model.hasData();

                            if (isDbExists == null || !isDbExists) {
                                // リッチ本棚データが取得できない場合
                                showArchiveErrorDialog(activity, listArchiveFlag);
                                callBack.onFinished(ProcessResult.ERROR, null);
                                Timber.d("getDbAllData4OwnedProducts is empty");
                                return;
                            }

                            // エラー情報（処理不可の場合に格納する）
                            List<Map<String, Object>> errorInfoList = new ArrayList<>();
                            // ログリスト
                            List<String> logList = new ArrayList<>();
                            // 削除対象コンテンツリスト
                            List<Product> deleteList = new ArrayList<>();
                            // 所持アカウントテーブルの更新データリスト
                            List<UpdateOwnedAccountData> ownedAccountList = new ArrayList<>();
                            // アーカイブテーブルの更新データリスト
                            List<UpdateArchiveData> archiveList = new ArrayList<>();
                            // Each entry is checked on its own; a failing map goes to
                            // errorInfoList and the loop moves on, so valid entries are still
                            // written.
                            for (Map<String, Object> updateInfo : updateInfoList) {
                                Object archiveFlagObject = updateInfo.get(MAP_KEY_ARCHIVE_FLAG);
                                Object productIdObject = updateInfo.get(MAP_KEY_ID);
                                Object segmentNoObject = updateInfo.get(MAP_KEY_SEGMENT_NO);

                                // archiveFlag, productId, segmentNo いずれか 型不正
                                if (!(archiveFlagObject instanceof String) || !(productIdObject instanceof String) || !(segmentNoObject instanceof String)) {
                                    Timber.w("is not String archiveFlag = %s, productId = %s, segmentNo = %s", archiveFlagObject, productIdObject, segmentNoObject);
                                    errorInfoList.add(updateInfo);
                                    continue;
                                }

                                String archiveFlag = (String) archiveFlagObject;

                                // Each entry is checked again here, because the first scan only
                                // classified entries and did not reject any.
                                if (!TextUtils.equals(archiveFlag, ARCHIVE) && !TextUtils.equals(archiveFlag, BOOKSHELF)) {
                                    Timber.w("archiveFlag is not Archive or Bookshelf  archiveFlag = %s", archiveFlagObject);
                                    errorInfoList.add(updateInfo);
                                    continue;
                                }

                                String productId = (String) productIdObject;
                                String segmentNo = (String) segmentNoObject;
                                // Entries are always treated as purchased content when looking up
                                // the rich data.
                                Product product = new Product(productId, ContentType.PURCHASED, segmentNo);

                                // DBからデータ取得
                                RichOwnedProductInfo dbTarget = RichOwnedManagerV2.getInstance().getData(product);

                                // Archiveの更新内容で、リッチ本棚内容に存在しないプロダクトは読み込まない
                                if (dbTarget == null) {
                                    // A product missing from the rich owned data cannot be
                                    // archived, so it is recorded as an error.
                                    errorInfoList.add(updateInfo);
                                    continue;
                                }

                                // The fingerprint may be null; that only rejects the entry when
                                // Archive data exists.
                                String fingerprint = dbTarget.getProductFp();

                                // Archiving Log 生成
                                String log = LogGenerate.generateArchivingLog(
                                        (String) productIdObject,
                                        product.getContentCode(),
                                        "",
                                        fingerprint,
                                        "0",
                                        Integer.parseInt(archiveFlag),
                                        "");

                                // The flag was checked to be "0" or "1", so the parseInt above
                                // cannot fail; a null log rejects the entry before anything is
                                // queued for it.
                                if (log == null) {
                                    Timber.d("Failed to generate archiving log. Don't add to Online-Log.");
                                    errorInfoList.add(updateInfo);
                                    continue;
                                }
                                else {
                                    // アーカイビングオンラインバッチログ対象リストに追加
                                    logList.add(log);
                                }

                                // The choice is made per entry: when the Archive table has data,
                                // the Archive row is updated with the fingerprint; otherwise the
                                // OwnedAccount row is updated.
                                if (ArchiveManager.hasData()) {
                                    // Archiveデータが存在

                                    if (fingerprint == null) {
                                        // フィンガープリントなしのデータはエラーとする
                                        errorInfoList.add(updateInfo);
                                        continue;
                                    }

                                    // Archive更新配列に追加
                                    archiveList.add(new UpdateArchiveData(fingerprint, archiveFlag, product));
                                }
                                else {
                                    // Archiveデータが無い場合
                                    ownedAccountList.add(new UpdateOwnedAccountData(product, archiveFlag));
                                }

                                // 削除配列に追加（archiving）
                                if (TextUtils.equals(archiveFlag, ARCHIVE)) {
                                    // Only products moving to the archive have their content
                                    // caches deleted at the end.
                                    deleteList.add(product);
                                }
                            }

                            // アーカイビング更新オンラインバッチ実行
                            LogGenerate.sendMultilineArchivingLog(logList);

                            // アーカイブ更新処理（update）
                            DatabaseUtility.transactWithLocks(Arrays.asList(new Class[]{OwnedAccount.class, Archive.class}), () -> {

                                // archiveデータが無い場合は OwnedAccount を更新
                                for (UpdateOwnedAccountData updateData : ownedAccountList) {
                                    // Each row gets its own current time as an ISO 8601 string, so
                                    // rows in one batch can differ slightly.
                                    Date currentDate = new Date(System.currentTimeMillis());
                                    String dateString = DateUtility.toISO8601String(currentDate);
                                    OwnedAccountManager.updateData(updateData.mProduct, updateData.mArchiveFlag, dateString, false);
                                }

                                // archiveデータがある場合は Archive を更新
                                for (UpdateArchiveData updateData : archiveList) {
                                    // Both loops run inside one transaction holding locks on
                                    // OwnedAccount and Archive.
                                    Date currentDate = new Date(System.currentTimeMillis());
                                    String dateString = DateUtility.toISO8601String(currentDate);
                                    ArchiveManager.addData(updateData.mContentDetail, updateData.mArchiveFlag, dateString, updateData.mProduct);
                                }
                            });

                            Timber.d("errorList = %s", errorInfoList);
                            // SUCCESS requires every entry to succeed. A partial failure still
                            // commits the valid entries, but it logs a high-priority error and
                            // reports ERROR with the failed maps.
                            if (CollectionUtility.isEmpty(errorInfoList)) {
                                // 成功：トップ画面への更新通知
                                MetadataWrapper.checkIsUpdateInfoToTop(false, false, false, false,
                                        false, false, true, false, false, false);
                                callBack.onFinished(ProcessResult.SUCCESS, null);
                            }
                            else {
                                // 失敗・一部
                                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_3106, String.format("%s", errorInfoList));

                                // エラーダイアログを表示
                                showArchiveErrorDialog(activity, listArchiveFlag);
                                callBack.onFinished(ProcessResult.ERROR, errorInfoList);

                            }

                            // コンテンツキャッシュの削除
                            ContentManager.deleteCaches(deleteList);
                            // Caches are deleted after the callback, on both success and partial
                            // failure.
                            return;
                        });
                    }
                })
                .setNegativeButton(R.string.message_archive_dialog_button2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Timber.v("which = %d", which);
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog, which);
                        }
                        // Cancel reports CANCEL with a null list, and no data is touched.
                        callBack.onFinished(ProcessResult.CANCEL, null);
                    }
                }).setCancelable(true)
                .show());
    }

    /**
     * "0" picks the bookshelf error message and "1" the archive one; anything else, such as
     * BOTH_FLAG, picks the combined message, all tagged with error number 3106.
     */
    private static void showArchiveErrorDialog(
            FragmentActivity activity, String listArchiveFlag) {
        // エラーダイアログを表示
        final int messageId = TextUtils.equals(listArchiveFlag, BOOKSHELF) ? R.string.message_bookshelf_error_dialog :
                TextUtils.equals(listArchiveFlag, ARCHIVE) ? R.string.message_archive_error_dialog :
                        R.string.message_archive_bookshelf_error_dialog;
        ActivityLifecycleUtility.postToPausableHandler(() -> CommonDialogBuilder.instance(activity)
                .setMessage(MwDialogMessage.dialogMsg(messageId, ErrorNo.NO_3106))
                .setPositiveButton(activity.getString(R.string.btn_ok), null)
                .setCancelable(true)
                .show());
    }

}
