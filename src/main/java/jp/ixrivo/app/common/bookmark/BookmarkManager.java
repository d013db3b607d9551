/*
 * Saves and removes reading-position bookmarks in a local DBFlow Bookmark table, and reconciles
 * that table with a remote bookmark list fetched through CoaDbP4acc. Public list operations take
 * maps with keys such as "id", "segment_no", "page_order", "bookmark_info" and "location_detail".
 * updateBookmarkWithList turns these maps into BookmarkInfo rows, while maps without a detail
 * location go to InterestManager instead. Local deletions are also recorded in the
 * DELETING_BOOKMARK configuration JSON, which the queued merge task later reads to decide which
 * local rows to remove. Successful changes call MetadataWrapper.checkIsUpdateInfoToTop with the
 * BOOK_MARK key.
 */
package jp.ixrivo.app.common.bookmark;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.CommonToast;
import jp.ixrivo.app.common.authentication.BaseSyncAccountDataRequest;
import jp.ixrivo.app.common.authentication.SyncAccountFinishHandler;
import jp.ixrivo.app.common.authentication.SyncAccountManager;
import jp.ixrivo.app.common.interest.InterestInfo;
import jp.ixrivo.app.common.interest.InterestManager;
import jp.ixrivo.app.common.interest.Operation;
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
import jp.ixrivo.app.common.util.database.Bookmark;
import jp.ixrivo.app.common.util.database.Bookmark_Table;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.CoaDbP4acc;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbBookmarkInfo;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * Holds only static members; the private constructor below prevents instances.
 */
public class BookmarkManager {
    /**
     * Every merge request from mergeBookmarkDbAndCoaDB is posted to this one shared manager, which
     * is built with TaskManager.WaitPolicy. Its Boolean type matches the setResult values that
     * MergeDbAndCoaDbRequest reports.
     */
    private static TaskManager<Boolean> sMergeDbAndCoaDbTaskManager = new TaskManager<>("MergeBookmarkTask", new TaskManager.WaitPolicy());

    /**
     * The paths in this file produce only SUCCESS or ERROR; CANCEL appears only in the mapping
     * done by convertInterestResult.
     */
    public enum ProcessResult {
        SUCCESS, CANCEL, ERROR
    }

    private BookmarkManager() {
    }

    /**
     * 内部用のコンテンツ更新情報のリストを渡されたマップを内部形式にしてしおりとして保存する
     *
     * @param bookmarkMapList  コンテンツ更新情報のリスト
     * @param callback 処理完了時に呼ばれる
     */
    public static void addBookmarkWithList(final List<Map<String, Object>> bookmarkMapList, final InterestManager.DeleteCallback callback) {
        // An empty or null list reports SUCCESS with an empty error list, and no database or
        // InterestManager call is made.
        if (CollectionUtility.isEmpty(bookmarkMapList)) {
            callback.onFinished(InterestManager.ProcessResult.SUCCESS, new ArrayList<>());
            Timber.d("bookmarkMapList is empty.");
            return;
        }

        // Only the first entry decides the route for the whole list. A list that mixes entries
        // with and without location_detail is sent entirely down one path.
        Map<String, Object> targetMap = bookmarkMapList.get(0);

        Object detailLocationObj = null;
        if (targetMap != null) {
            detailLocationObj = targetMap.get("location_detail");
        }

        // Only a non-empty String counts as a detail location. A missing key, an empty string or a
        // non-String value sends the list to InterestManager.
        boolean isDetailLocation = (detailLocationObj instanceof String && !TextUtils.isEmpty((String) detailLocationObj));
        if (isDetailLocation) {
            // updateBookmarkWithList runs in the calling thread and calls this callback before it
            // returns. Its BookmarkInfo error list is converted back to maps, and the local result
            // is mapped onto InterestManager's enum.
            updateBookmarkWithList(bookmarkMapList, true, new UpdateCallback() {
                @Override
                public void onFinished(final BookmarkManager.ProcessResult result, final List<BookmarkInfo> errorList) {
                    List<Map<String, Object>> mapList = convertBookmarkToListMap(errorList);
                    callback.onFinished(BookmarkManager.convertInterestResult(result), mapList);
                }
            });
        } else {
            // The interest path converts errors to maps that carry only id, segment_no and
            // page_order, and it checks callback for null before using it.
            InterestManager.addInterestWithList(bookmarkMapList, Operation.BOOKMARK_ADD_WITH_DIALOG, (result, errorList) -> {
                List<Map<String, Object>> mapList = convertInterestToListMap(errorList);
                if (callback != null) {
                    callback.onFinished(result, mapList);
                }
            });
        }
    }

    /**
     * 内部用のしおり情報を登録する。原則、detail_location に情報を持つもの。
     *
     * @param bookmarkMapList
     * @param callback
     */
    public static void addInternalBookmarkWithList(final List<Map<String, Object>> bookmarkMapList, final UpdateCallback callback) {
        // The add flag makes updateBookmarkWithList require a non-empty location_detail. Entries
        // without one are skipped with a log line, are not counted as errors, and do not appear in
        // the error list.
        BookmarkManager.updateBookmarkWithList(bookmarkMapList, true, callback);
    }

    /**
     * 内部用のしおり情報を削除する。原則、detail_location に情報を持つもの
     *
     * @param bookmarkMapList
     * @param callback
     */
    public static void deleteInternalBookmarkWithList(final List<Map<String, Object>> bookmarkMapList, final UpdateCallback callback) {
        // With the add flag false, location_detail may be empty. Rows are removed by account,
        // product, segment and page order, and each removed row is also recorded in
        // DELETING_BOOKMARK.
        BookmarkManager.updateBookmarkWithList(bookmarkMapList, false, callback);
    }

    /**
     * コンテンツ更新情報のリストのしおり削除を、ダイアログ付きで行う
     *
     * @param bookmarkMapList  コンテンツ更新情報のリスト
     * @param isShowDialog     ダイアログ を表示するかどうか
     * @param callback         処理完了時に呼ばれる
     * @param dialogInterface  ダイアログのイベントを受け取る
     */
    public static void deleteBookmarkWithList(final List<Map<String, Object>> bookmarkMapList,
                                              final boolean isShowDialog,
                                              final InterestManager.DeleteCallback callback,
                                              final DialogInterface.OnClickListener dialogInterface) {
        // The dialog path only posts work to the main thread and returns at once. The callback
        // runs later, from whichever button the user presses.
        if (isShowDialog) {
            // ダイアログを表示して削除する
            MainHandler.post(() -> CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
                    .setTitle("")
                    .setMessage(R.string.message_bookmark_delete_dialog)
                    .setPositiveButton(R.string.text_bookmark_delete_dialog_positive_button,
                            (dialogInterface1, which) -> {
                                // The caller's listener is notified before the deletion starts, so
                                // it sees the click even if the deletion later fails.
                                Timber.v("which = %d", which);
                                if (dialogInterface != null) {
                                    dialogInterface.onClick(dialogInterface1, which);
                                }
                                // The positive button runs the same deletion as the no-dialog
                                // path. A toast is shown on the top activity only when the
                                // combined result is SUCCESS.
                                BookmarkManager.deleteBookmarkWithList(bookmarkMapList, (reuslt, errorlist) -> {
                                    callback.onFinished(reuslt, errorlist);

                                    if (reuslt == InterestManager.ProcessResult.SUCCESS) {
                                        // サクセスした場合、Toastを出す
                                        CommonToast.showToast(ActivityLifecycleUtility.getInstance().getCurrentTopActivity(), ContextUtility.getContext().getString(R.string.bookmark_content_deleted_toast));
                                    }
                                });
                            })
                    .setNegativeButton(R.string.text_bookmark_delete_dialog_negative_button,
                            (dialogInterface2, which) -> {
                                Timber.v("which = %d", which);
                                if (dialogInterface != null) {
                                    dialogInterface.onClick(dialogInterface2, which);
                                }
                                // The negative button deletes nothing and reports CANCEL with a
                                // null error list, not an empty one.
                                if (callback != null) {
                                    callback.onFinished(InterestManager.ProcessResult.CANCEL, null);
                                }
                            })
                    .setCancelable(false)
                    .show());
        } else {
            // ダイアログの表示なしで削除
            deleteBookmarkWithList(bookmarkMapList, callback);
        }
    }

    /**
     * Deletion runs in two phases. Stored rows that match each requested (id, segment_no,
     * page_order) are removed through deleteInternalBookmarkWithList. Only if that succeeds are
     * the matching interests removed. An empty input reports ERROR, unlike addBookmarkWithList,
     * which reports SUCCESS.
     */
    public static void deleteBookmarkWithList(final List<Map<String, Object>> bookmarkMapList, final InterestManager.DeleteCallback callback) {
        Timber.d("start.");

        if (CollectionUtility.isEmpty(bookmarkMapList)) {
            if (callback != null) {
                callback.onFinished(InterestManager.ProcessResult.ERROR, bookmarkMapList);
            }
            return;
        }

        List<Map<String, Object>> deleteBookmarkMapList = new ArrayList<>();
        for (Map<String, Object> map : bookmarkMapList) {
            // The id goes through Product.getProductId before the lookup, which is the same step
            // updateBookmarkWithList applies. This lets the delete maps built below rebuild the
            // same product id.
            String id = Product.getProductId(StringUtility.getMapString(map, "id"));
            String segmentNo = StringUtility.getMapString(map, "segment_no");
            String pageOrder = StringUtility.getMapString(map, "page_order");

            // An entry that lacks any of the three values contributes no rows here. It is still in
            // the original list that excludePageOrderMismatch reads later.
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(segmentNo) || TextUtils.isEmpty(pageOrder)) {
                Timber.w("invalid. productId=%s, segmentNo=%s, pageOrder=%s", id, segmentNo, pageOrder);
                continue;
            }

            // One request can expand into several rows. For example, the same page stored under
            // two different location_detail values yields two delete maps, one per keyString.
            List<BookmarkInfo> infoList = getBookmarkList(id, segmentNo, pageOrder);
            for (BookmarkInfo bookmarkInfo : infoList) {
                Map<String, Object> deleteMap = new HashMap<>();
                deleteMap.put("id", bookmarkInfo.getProductId());
                deleteMap.put("segment_no", bookmarkInfo.getSegmentNo());
                deleteMap.put("page_order", bookmarkInfo.getPageOrder());
                // location_detail is copied so the keyString can be rebuilt from these values.
                // page_order becomes the bookmark text "pageOrder,しおり", whose part before the
                // comma is that same page order again.
                deleteMap.put("location_detail", bookmarkInfo.getLocationDetail());
                deleteBookmarkMapList.add(deleteMap);
            }
        }

        // If no stored row matched, the delete list is empty. updateBookmarkWithList then loops
        // over nothing and reports SUCCESS, so the interest phase still runs.
        BookmarkManager.deleteInternalBookmarkWithList(deleteBookmarkMapList, (result, bookmarkErrorList) -> {
            InterestManager.ProcessResult interestResult = convertInterestResult(result);
            Timber.d("bookmarkProcessResult = %s.", interestResult);

            if (interestResult == InterestManager.ProcessResult.SUCCESS) {
                // しおり解除した後 delete_interest
                List<Map<String, Object>> interestList = excludePageOrderMismatch(bookmarkMapList);
                // If the filter removes every entry, the bookmark result is returned. After a
                // SUCCESS its error list is always empty, because entries are only added to it
                // when the total turns to ERROR.
                if (CollectionUtility.isEmpty(interestList)) {
                    if (callback != null) {
                        callback.onFinished(interestResult, convertBookmarkToListMap(bookmarkErrorList));
                    }
                } else {
                    // In this branch the caller receives the interest deletion's result and
                    // errors, not the bookmark result. The trailing null is passed through
                    // unchanged.
                    InterestManager.deleteInterestWithList(interestList, Operation.BOOKMARK_DELETE, (result1, interestErrorList) -> {
                        Timber.d("interestProcessResult=%s.", result1);

                        if (callback != null) {
                            callback.onFinished(result1, convertInterestToListMap(interestErrorList));
                        }
                    }, null);
                }
            } else {
                // A bookmark failure ends the operation here, and interests are left untouched.
                Timber.d("convertInterestResult=%s.", interestResult);

                if (callback != null) {
                    callback.onFinished(interestResult, convertBookmarkToListMap(bookmarkErrorList));
                }
            }
        });
    }

    /**
     * ビューワーで見ているページと外部IFで渡されて来たページが同じものだけ残す
     *
     * @param bookmarkMapList
     * @return
     */
    private static List<Map<String, Object>> excludePageOrderMismatch(final List<Map<String, Object>> bookmarkMapList) {
        // Keeps entries that have an id and segment_no, and either have no page_order (null) or
        // one equal to the page order ProductsManager reports for the product's index. For
        // example, a request for "12" survives only if getPageOrder also returns "12". An empty
        // page_order is compared like any other value.
        List<Map<String, Object>> interestMapList = new ArrayList<>();

        for (Map<String, Object> targetMap : bookmarkMapList) {
            String productId = StringUtility.getMapString(targetMap, "id");
            String segmentNo = StringUtility.getMapString(targetMap, "segment_no");
            String pageOrder = StringUtility.getMapString(targetMap, "page_order");
            if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(segmentNo)) {
                continue;
            }

            // A null page_order keeps the entry without any lookup.
            if (pageOrder == null) {
                interestMapList.add(targetMap);
            } else {
                Product product = new Product(productId, segmentNo);
                String viewPageOrder = ProductsManager.getPageOrder(product.getProductId(), product.getContentType().toInt(), product.getSegmentNo(), product.getIndexId());
                if (TextUtils.equals(pageOrder, viewPageOrder)) {
                    interestMapList.add(targetMap);
                }
            }
        }

        return interestMapList;
    }

    /**
     * しおりリスト InterestInfo->Map に変換
     *
     * @param interestInfoList   しおりリスト
     *
     * @return listMap   しおりリスト（Map）
     */
    private static List<Map<String, Object>> convertInterestToListMap(final List<InterestInfo> interestInfoList) {
        // Always returns a new list, empty for null or empty input. The maps carry no
        // location_detail because InterestInfo is read only for id, segment and page order.
        List<Map<String, Object>> listMap = new ArrayList<>();
        if (!CollectionUtility.isEmpty(interestInfoList)) {
            for (InterestInfo info : interestInfoList) {
                Map<String, Object> map = new HashMap<>();
                map.put("id", info.getProductId());
                map.put("segment_no", info.getSegmentNo());
                map.put("page_order", info.getPageOrder());
                listMap.add(map);
            }
        }
        return listMap;
    }

    /**
     * しおりリスト BookmarkInfo->Map に変換
     *
     * @param bookmarkInfoList   しおりリスト
     *
     * @return listMap   しおりリスト（Map）
     */
    private static List<Map<String, Object>> convertBookmarkToListMap(final List<BookmarkInfo> bookmarkInfoList) {
        // Same shape as convertInterestToListMap, plus location_detail, so these maps can be fed
        // back into updateBookmarkWithList.
        List<Map<String, Object>> listMap = new ArrayList<>();
        if (!CollectionUtility.isEmpty(bookmarkInfoList)) {
            for (BookmarkInfo info : bookmarkInfoList) {
                Map<String, Object> map = new HashMap<>();
                map.put("id", info.getProductId());
                map.put("segment_no", info.getSegmentNo());
                map.put("page_order", info.getPageOrder());
                map.put("location_detail", info.getLocationDetail());
                listMap.add(map);
            }
        }
        return listMap;
    }

    /**
     * Bookmarkから、マイリストへの移行を行う
     */
    public static void migrateBookMark() {
        // マイリスト移行済みか確認
        Object obj = Configuration.get(ConfigurationKey.IS_MIGRATE_BOOKMARK_FOR_MY_LIST);
        // The migration runs once, guarded by the IS_MIGRATE_BOOKMARK_FOR_MY_LIST flag. A stored
        // value that is not a Boolean is logged as a cast error, and the migration then proceeds
        // as if the flag were false.
        boolean isMigrate = false;
        if(obj != null) {
            try {
                isMigrate = (Boolean) obj;
                if (isMigrate) {
                    Timber.d("Already done.");
                    return;
                }
            }catch (Exception e) {
                Timber.e(e, "isMigrate cast error.");
            }
        }

        // Reads rows for every account (no account filter), newest lastSaveDate first. The
        // collection is the values view of that map, so iterator.remove below also drops the entry
        // from the map.
        Collection<BookmarkInfo> bookmarkInfoList = getBookmarkAllData(true, false).values();
        final List<BookmarkInfo> needToDeleteBookmarkList = new ArrayList<BookmarkInfo>();
        // With nothing stored, the flag is set immediately so later calls return early.
        if (CollectionUtility.isEmpty(bookmarkInfoList)) {
            Timber.d("bookmarkInfoList is empty.");
            Configuration.put(ConfigurationKey.IS_MIGRATE_BOOKMARK_FOR_MY_LIST, true);
            return;
        }

        Timber.d("start. bookmarkInfoList.size() = %d.", bookmarkInfoList.size());

        // segmentDetail と pageOrder を設定する
        Iterator<BookmarkInfo> iterator = bookmarkInfoList.iterator();
        while (iterator.hasNext()) {
            BookmarkInfo bookmarkInfo = iterator.next();
            // Product info is downloaded for each row in turn before getIndexes, so the index
            // lookup has metadata to work with.
            ProductsManager.downloadProductInfo(new Product(bookmarkInfo.mProductId, bookmarkInfo.mContentType, bookmarkInfo.mSegmentNo));
            ProductInfo.Indexes indexes = getIndexes(bookmarkInfo);
            if (indexes != null) {
                bookmarkInfo.setSegmentDetail(indexes.getIndexId());
            }
            // The page order is recomputed from the stored bookmark text. "15,しおり" gives "15", and
            // a reflow text containing "%" gives "".
            bookmarkInfo.setPageOrder(convertBookMarkInfoToPageOrder(bookmarkInfo.getBookmarkInfo()));
            // A row that BookmarkInfo.isValid rejects after this update is taken out of the write
            // set and queued for deletion by keyString.
            if(!bookmarkInfo.isValid()) {
                // データが不正であるので削除対象
                needToDeleteBookmarkList.add(bookmarkInfo);
                iterator.remove();
            }
        }

        // ロックをかけてDBに書き込む
        DatabaseUtility.transactWithLocks(Collections.singletonList(Bookmark.class), () -> {
            // しおり情報の格納
            Map<String, BookmarkInfo> bookmarkAllData = getBookmarkAllData(true, false);
            // The rows are re-read inside the lock, so the date comparison uses the newest stored
            // copy rather than the one read before the downloads.
            for(BookmarkInfo bookmarkInfo : bookmarkInfoList) {
                if (bookmarkInfo == null) { continue; }

                BookmarkInfo existData = bookmarkAllData.get(bookmarkInfo.getKeyString());
                // A row deleted between the first read and the lock is skipped, not recreated.
                if(existData == null) { continue; }

                Date existLastSaveDate = existData.getLastSaveDate();
                Date targetLastSaveDate = bookmarkInfo.getLastSaveDate();
                // The write happens when either date is null or the stored date is not later.
                // Since the copy came from the same row, equal dates (10:00 vs 10:00) write. A row
                // saved again at 10:05 during the downloads is kept as stored.
                if(existLastSaveDate == null || targetLastSaveDate == null
                        || (existLastSaveDate.after(targetLastSaveDate) == false)) {
                    // DB上のデータの方が新しくない場合のみ書き込む
                    saveBookmark(bookmarkInfo);
                }
            }

            // 不正なデータは削除する
            for(BookmarkInfo bookmarkInfo : needToDeleteBookmarkList) {
                if(bookmarkInfo == null) continue;

                // Deletion is by keyString alone, which matches the all-account read above.
                deleteBookmarkColumn(bookmarkInfo.getKeyString());
            }
        });

        // The flag is written only after transactWithLocks returns. If an exception escapes it,
        // the flag stays unset and the migration runs again on the next call.
        Configuration.put(ConfigurationKey.IS_MIGRATE_BOOKMARK_FOR_MY_LIST, true);

        Timber.d("end.");
    }

    /**
     * Handles both adding and deleting, synchronously. It downloads product info for all entries
     * first, then builds a BookmarkInfo per valid entry, and saves it (add) or records it in
     * DELETING_BOOKMARK and deletes by page (delete). It then batches logs, queues an error dialog
     * on failure, refreshes the BOOK_MARK update marker, and finally calls callback once.
     */
    private static void updateBookmarkWithList(List<Map<String, Object>> bookmarkMapList, boolean isAddBookmark, final UpdateCallback callback) {
        // The account id is part of the keyString and one of the required values. With an empty
        // account, every entry is skipped and the call still reports SUCCESS.
        String accountId = SessionUtility.getAccountIdForDatabase();
        Timber.d("updateBookmarkWithList(%s)", accountId);

        final List<BookmarkInfo> errorList = new ArrayList<>();
        // しおりを入れるのでダウンロードをかける
        List<Product> downloadList = createDownloadListWithMapList(bookmarkMapList);
        ProductsManager.downloadProductInfo(downloadList);
        // The total starts as SUCCESS and turns to ERROR at the first failing entry, never back.
        // Skipped entries leave currentProcessResult at SUCCESS, so they neither change the total
        // nor appear in errorList.
        ProcessResult totalProcessResult = ProcessResult.SUCCESS;
        ProcessResult currentProcessResult = ProcessResult.SUCCESS;

        final List<String> sendLogList = new ArrayList<>();

        for (Map<String, Object> map : bookmarkMapList) {
            currentProcessResult = ProcessResult.SUCCESS;
            // id and segment_no must be Strings or null; any other type makes the cast throw
            // ClassCastException.
            String idString = Product.getProductId((String) map.get("id"));
            String segmentNo = (String) map.get("segment_no");
            String bookmarkInfoString = "";

            Object bookmarkInfoObj = map.get("bookmark_info");
            // An explicit bookmark_info String wins over page_order. Otherwise page_order "7"
            // yields the text "7,しおり", from which convertBookMarkInfoToPageOrder later recovers
            // "7".
            if (bookmarkInfoObj instanceof String) {
                bookmarkInfoString = (String) bookmarkInfoObj;
            } else {
                Object pageOrderObj = map.get("page_order");
                if (pageOrderObj instanceof String) {
                    String pageOrder = (String) pageOrderObj;
                    bookmarkInfoString = pageOrder + ",しおり";

                    if (TextUtils.isEmpty(bookmarkInfoString)) {
                        // bookmarkInfoString は必須情報なので、値が不足していた場合、補う。
                        map.put("bookmark_info", bookmarkInfoString);
                    }
                }
            }

            // location_detail is cast the same way and feeds both the keyString and the add-only
            // requirement below.
            String locationDetail = (String) map.get("location_detail");
            // Adding needs a non-empty location_detail, while deleting accepts a null one. In that
            // case the keyString ends in the text "null", because createKeyString concatenates its
            // parts.
            if (!StringUtility.isNullOrEmpty(accountId)
                    && !StringUtility.isNullOrEmpty(idString)
                    && !StringUtility.isNullOrEmpty(segmentNo)
                    && !StringUtility.isNullOrEmpty(bookmarkInfoString)
                    && ((!StringUtility.isNullOrEmpty(locationDetail)) || (!isAddBookmark))) {
                // コンテンツタイプを取得
                Object contentTypeObj = map.get("content_type");
                int contentType;

                // An Integer content_type from the caller is used as is. Otherwise the type is
                // derived from a Product built from id and segment.
                if (contentTypeObj instanceof Integer) {
                    contentType = (Integer) contentTypeObj;
                } else {
                    Product product = new Product(idString, segmentNo);
                    contentType = product.getContentType().toInt();
                }

                // Stringに変換
                String contentTypeString = Integer.toString(contentType);
                // bookmarkType固定化
                String bookmarkType = Integer.toString(3);
                // keyStringを作る
                String keyString = createKeyString(accountId, idString, contentTypeString, segmentNo, locationDetail);

                // PREVIEW content never reaches the database. It is always recorded as an error
                // entry, which turns the total to ERROR and triggers the failure dialog.
                if (contentType != ContentType.PREVIEW.toInt()) {
                    // contentVersionを取得する
                    String contentVersion = ContentUtility.getContentVersion(idString, contentType, segmentNo);
                    Timber.d("updateBookmarkWithList idString=%s contentType=%s segmentNo=%s bookmarkInfoString=%s locationDetail=%s bookmarkType=%s  contentVersion=%s", idString, contentType, segmentNo, bookmarkInfoString, locationDetail, bookmarkType, contentVersion);
                    // lastSaveDateを作る
                    Date targetDate = new Date(System.currentTimeMillis());
                    // idStringを作る
                    String idString2 = contentType + segmentNo;

                    // しおり情報を作成する
                    BookmarkInfo bookMarkInfo = new BookmarkInfo();
                    // The row gets the current time as lastSaveDate and the fixed setting type
                    // "0". Its pageOrder is derived from the bookmark text, not taken from the
                    // map's page_order.
                    bookMarkInfo.setKeyString(keyString);
                    bookMarkInfo.setAccountId(accountId);
                    bookMarkInfo.setProductId(idString);
                    bookMarkInfo.setContentType(contentType);
                    bookMarkInfo.setSegmentNo(segmentNo);
                    bookMarkInfo.setLocationDetail(locationDetail);
                    bookMarkInfo.setBookmarkType(bookmarkType);
                    bookMarkInfo.setBookmarkInfo(bookmarkInfoString);
                    bookMarkInfo.setContentVersion(contentVersion);
                    bookMarkInfo.setSettingType("0");
                    bookMarkInfo.setLastSaveDate(targetDate);
                    // The subscription flag is looked up from a Product built from the id alone.
                    bookMarkInfo.setSub(ProductsManager.isSub(new Product(idString)));
                    bookMarkInfo.setPageOrder(convertBookMarkInfoToPageOrder(bookmarkInfoString));

                    // segmentDetail is set only when the page order resolves to an index. For
                    // reflow text or a non-numeric page, it is left as the new object has it.
                    ProductInfo.Indexes indexes = getIndexes(bookMarkInfo);
                    if (indexes != null) {
                        bookMarkInfo.setSegmentDetail(indexes.getIndexId());
                    }

                    Timber.d("updateBookmarkWithList isAddBookmark=%s.", isAddBookmark);
                    // しおり処理を開始する
                    if (isAddBookmark) {
                        // saveBookmark rejects rows that fail isValid and reports ERROR without
                        // writing.
                        currentProcessResult = saveBookmark(bookMarkInfo);
                    } else {
                        // Deletion looks up the row by the rebuilt keyString first. If no row has
                        // that key, nothing is deleted or recorded, and the entry still counts as
                        // SUCCESS, so a delete log can still be produced below.
                        String pageOrder = convertBookMarkInfoToPageOrder(bookmarkInfoString);
                        BookmarkInfo bookmarkInfo = BookmarkManager.getBookmarkData(bookMarkInfo.getKeyString());
                        if (bookmarkInfo != null) {
                            Map<String, BookmarkInfo> deletingBookmarkList = null;
                            // This is a read-modify-write of the pending-delete JSON map keyed by
                            // keyString. If parsing throws IOException, the map starts empty, so
                            // the write below stores only this row.
                            String deletingBookmarkJson = (String) Configuration.get(ConfigurationKey.DELETING_BOOKMARK);
                            try {
                                deletingBookmarkList = JsonUtility.parseJsonMap(deletingBookmarkJson, BookmarkInfo.class);
                            } catch (IOException e) {
                                deletingBookmarkList = new HashMap<>();
                            }
                            // The stored row's own lastSaveDate is kept. The merge task later
                            // compares it with the remote update time to decide whether the
                            // pending delete still applies.
                            deletingBookmarkList.put(bookmarkInfo.getKeyString(), bookmarkInfo);
                            Configuration.put(ConfigurationKey.DELETING_BOOKMARK, JsonUtility.serializeJson(deletingBookmarkList));
                            // The delete filters by account, product, segment and page order, not
                            // by keyString. Every row for that page goes, whatever its
                            // location_detail. contentType is used only in the error log text.
                            currentProcessResult = deleteBookmarkColumn(idString, contentType, segmentNo, pageOrder);
                        }
                    }
                    // A log line is queued only for SUCCESS and only while
                    // SyncAccountManager.isSendLog() is true. The last argument marks the line as
                    // a deletion.
                    if (ProcessResult.SUCCESS == currentProcessResult) {
                        // logを送信する
                        if (SyncAccountManager.isSendLog()) {
                            // idString2 is the int contentType concatenated with segmentNo. For
                            // example, 1 and "001" give "1001".
                            String bookmarkLog = LogGenerate.generateBookmarkLog(idString, idString2, contentVersion, locationDetail, bookmarkType, bookmarkInfoString, !isAddBookmark);
                            if (!TextUtils.isEmpty(bookmarkLog)) {
                                sendLogList.add(bookmarkLog);
                            }
                        }
                    }
                    // The entry reported as an error is the freshly built object, not any stored
                    // row.
                    if (ProcessResult.ERROR == currentProcessResult) {
                        Timber.d("updateBookmarkWithList currentProcessResult error.");
                        errorList.add(bookMarkInfo);
                    }

                    Timber.d("updateBookmarkWithList currentProcessResult=%s, bookMarkInfo=%s", currentProcessResult, bookMarkInfo.toString());
                } else {
                    // previewではエラーになる
                    BookmarkInfo bookMarkInfo = new BookmarkInfo();
                    bookMarkInfo.setKeyString(keyString);
                    bookMarkInfo.setAccountId(accountId);
                    bookMarkInfo.setProductId(idString);
                    bookMarkInfo.setContentType(contentType);
                    bookMarkInfo.setSegmentNo(segmentNo);
                    bookMarkInfo.setLocationDetail(locationDetail);
                    bookMarkInfo.setBookmarkType(bookmarkType);
                    bookMarkInfo.setBookmarkInfo(bookmarkInfoString);
                    bookMarkInfo.setSettingType("0");

                    errorList.add(bookMarkInfo);
                    currentProcessResult = ProcessResult.ERROR;
                }
            } else {
                // Entries that fail validation are only logged.
                Timber.d("updateBookmarkWithList accountId or idString empty.");
            }
            // Once the total is ERROR it stays ERROR for the rest of the loop.
            if (totalProcessResult == ProcessResult.SUCCESS && currentProcessResult == ProcessResult.ERROR) {
                totalProcessResult = ProcessResult.ERROR;
            }
            Timber.d("updateBookmarkWithList onFinished currentProcessResult=%s,errorList=%s", currentProcessResult, Arrays.toString(errorList.toArray()));
        }

        // ログを送信する
        LogGenerate.sendMultilineLogIfIsSend(sendLogList);

        // 失敗してたらエラーダイアログを出す
        if (totalProcessResult == ProcessResult.ERROR) {
            // The message and error number depend on direction: adding uses
            // message_bookmark_failure_dialog with NO_3204, deleting uses
            // message_bookmark_delete_failure_dialog with NO_3205.
            int messageId;
            ErrorNo errorNo;
            if (isAddBookmark) {
                messageId = R.string.message_bookmark_failure_dialog;
                errorNo = ErrorNo.NO_3204;
            } else {
                messageId = R.string.message_bookmark_delete_failure_dialog;
                errorNo = ErrorNo.NO_3205;
            }

            // The error log and dialog are queued on ActivityLifecycleUtility's pausable post
            // handler rather than run inline. The dialog is built on whatever activity is on top
            // when the posted code runs.
            ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, errorNo, String.format("%s", errorList));
                CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
                        .setTitle("")
                        .setMessage(MwDialogMessage.dialogMsg(messageId, errorNo))
                        .setPositiveButton(R.string.btn_ok, null)
                        .setCancelable(false)
                        .show();
            });
        }

        // 最終更新日更新
        MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.BOOK_MARK);

        // 失敗時にはエラーをつけて返す
        callback.onFinished(totalProcessResult, errorList);
        // By this point the callback has already been called with the total result and errorList.
        Timber.d("end updateBookmarkWithList");
    }

    /**
     * 該当idPairのしおりを保存
     *
     * @param bookmarkInfo bookmarkInfo
     * @return success or fail
     */
    private static ProcessResult saveBookmark(BookmarkInfo bookmarkInfo) {
        // An invalid row returns ERROR without touching the database and without an error log. A
        // thrown save is logged once as NO_3202 with the "2-1" prefix and the keyString.
        Timber.d("start saveBookmark");
        if (bookmarkInfo.isValid()) {
            try {
                bookmarkInfo.toRecord().save();
                Timber.d("end saveBookmark SUCCESS");
                return ProcessResult.SUCCESS;
            } catch (Exception e) {
                String keyString = bookmarkInfo.getKeyString();
                LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_3202, String.format("2-1,%s", keyString));
                Timber.e(e, "Exception");
            }
        }
        Timber.d("end saveBookmark failed");
        return ProcessResult.ERROR;
    }

    /**
     * 該当BookmarkInfoを削除する.
     *
     * @param keyString ユニークキー
     * @return success or fail
     */
    private static ProcessResult deleteBookmarkColumn(String keyString) {
        // Deletes by keyString only, with no account filter and no lock taken here. A key that
        // matches no row still returns SUCCESS. Failures are logged once as NO_3202 "2-2".
        ProcessResult ret = ProcessResult.ERROR;
        Timber.d("start deleteBookmarkColumn");
        Timber.d("deleteBookmarkColumn：keyString=%s", keyString);

        try {
            new Delete().from(Bookmark.class)
                    .where(Bookmark_Table.keyString.eq(keyString))
                    .query();

            ret = ProcessResult.SUCCESS;
            Timber.d("end deleteBookmarkColumn true");

        } catch (Exception e) {
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_3202, String.format("2-2,%s", keyString));
            Timber.e(e, "Exception");
            Timber.d("end deleteBookmarkColumn false");
        }

        return ret;
    }

    /**
     * 該当idPairのBookmarkを削除する.
     *
     * @param productId    productId
     * @param contentType  contentType
     * @param segmentNo    segmentNo
     * @param pageOrder    pageOrder
     * @return success or fail
     */
    public static ProcessResult deleteBookmarkColumn(String productId, int contentType, String segmentNo, String pageOrder) {
        // Holds the Bookmark lock from DatabaseUtility.readLock through try-with-resources for the
        // duration of the delete. contentType is not part of the WHERE clause and appears only in
        // the "2-3" error text. A delete that matches nothing still returns SUCCESS.
        ProcessResult ret = ProcessResult.ERROR;
        Timber.d("start deleteBookmarkColumn");
        Timber.d("deleteBookmarkColumn：productId=%s", productId);

        String accountId = SessionUtility.getAccountIdForDatabase();

        try (AutoCloseableLock lock = DatabaseUtility.readLock(Bookmark.class)){
            new Delete().from(Bookmark.class)
                    .where(Bookmark_Table.accountId.eq(accountId))
                    .and(Bookmark_Table.productId.eq(productId))
                    .and(Bookmark_Table.segmentNo.eq(segmentNo))
                    .and(Bookmark_Table.pageOrder.eq(pageOrder))
                    .query();

            ret = ProcessResult.SUCCESS;
            Timber.d("end deleteBookmarkColumn true");

        } catch (Exception e) {
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_3202, String.format("2-3,%s", accountId + productId + contentType + segmentNo));
            Timber.d("deleteBookmarkColumn Exception=%s", e);
            Timber.d("end deleteBookmarkColumn false");
        }

        return ret;
    }

    /**
     * 月額のしおりのうち、MetaData上にないものを削除する
     *
     * @return 全ての削除の成否
     */
    public static boolean deleteNotExistMetadata() {
        // Checks every row of the current account (limit -1 means no limit) and considers only
        // subscription rows. A row is removed when the subscription metadata has no qualified
        // content for it, unless the metadata's If-Modified-Since is earlier than the row's
        // lastSaveDate.
        Timber.d("start deleteNotExistMetadata()");
        boolean ret = true;

        List<BookmarkInfo> bookmarkList = BookmarkManager.getBookmarkAllData(-1);
        JsonLastModifiedInfo lastModifiedInfo = MetadataWrapper.getLastModifiedInfo();
        List<String> sendLogList = new ArrayList<>();

        Date modifiedDate = null;
        try {
            // If a NullPointerException arises while reading or parsing the date, modifiedDate
            // stays null and every subscription row is checked against the metadata.
            modifiedDate = DateUtility.parseHttpDate(lastModifiedInfo.getIfModifiedSince());
            Timber.d("deleteNotExistMetadata(): modifiedSince=%s", modifiedDate);
        } catch (NullPointerException exception) {
            Timber.d(exception, "deleteNotExistMetadata(): Exception");
        }

        for (BookmarkInfo bookmark : bookmarkList) {

            if (!bookmark.isSub()) {
                // 月額当てはまらない
                continue;
            }

            Date lastSaveDate = bookmark.getLastSaveDate();
            Timber.d("deleteNotExistMetadata(): lastSaveDate=%s", lastSaveDate);
            boolean isDelete = false;
            // Example: metadata modified at 09:00 and a row saved at 10:00 means the metadata
            // predates the row, so the row is kept without a lookup.
            if (modifiedDate != null && modifiedDate.before(lastSaveDate)) {
                // qualifiedInfoが古い。
                Timber.d("deleteNotExistMetadata(): qualifiedInfo is old");
            } else {
                Product bookmarkProduct = new Product(bookmark.getProductId(), bookmark.getContentType(), bookmark.getSegmentNo());
                if (MetadataWrapper.getQualifiedContent(bookmarkProduct, ServiceSelect.SUB) == null) {
                    isDelete = true;
                }
            }

            if (isDelete) {
                Timber.d("deleteNotExistMetadata(): Delete Bookmark %s", bookmark);
                // deleteInfo is called without its own log, so the log lines are generated here
                // and sent together as one batch at the end.
                ProcessResult result = BookmarkManager.deleteInfo(bookmark.getKeyString(), false);
                String bookmarkLog = BookmarkManager.generateDeleteBookmarkLog(result, bookmark);
                if (bookmarkLog != null) {
                    sendLogList.add(bookmarkLog);
                }
                // The first failed delete returns false at once. Later rows are left unchecked,
                // and the log lines collected so far are not sent.
                if (result.equals(ProcessResult.ERROR)) {
                    return false;
                }
                // 該当するしおりが削除されたのでエラーログを出す
                String productId = bookmark.getProductId();
                String contentType = Integer.toString(bookmark.getContentType());  // 文字列で
                String segmentNo = bookmark.getSegmentNo();
                String detailLocation = bookmark.getLocationDetail();
                Timber.v("addErrorLog=%s,%s,%s,%s", productId, contentType, segmentNo, detailLocation);
                // Each successful removal is also recorded as a MIDDLE-priority NO_3201 error log
                // in the form product,type,segment,detail.
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_3201, String.format("%s,%s,%s,%s", productId, contentType, segmentNo, detailLocation));
            }
        }

        // ログを送信する
        LogGenerate.sendMultilineLogIfIsSend(sendLogList);

        Timber.d("end deleteNotExistMetadata()");
        return ret;
    }

    /**
     * A null row yields null. Otherwise the row is wrapped in BookmarkInfo so both overloads share
     * one log path.
     */
    private static String generateDeleteBookmarkLog(ProcessResult result, Bookmark bookmark) {
        if (bookmark == null) {
            return null;
        }
        BookmarkInfo bookmarkInfo = new BookmarkInfo(bookmark);
        return generateDeleteBookmarkLog(result, bookmarkInfo);
    }

    /**
     * On SUCCESS this returns the delete log line. On any other result it records NO_3202 "2-4"
     * once and returns null, so callers add nothing to their batch.
     */
    private static String generateDeleteBookmarkLog(ProcessResult result, BookmarkInfo bookmarkInfo) {
        if (bookmarkInfo == null) {
            return null;
        }
        String log = null;
        if (result == ProcessResult.SUCCESS) {
            log = generateBookmarkLog(bookmarkInfo, true);
        } else {
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_3202, String.format("2-4,%s", bookmarkInfo.getKeyString()));
        }
        return log;
    }

    /**
     * The content code comes from a Product built with the stored type, and the content version is
     * looked up at log time rather than read from the row.
     */
    private static String generateBookmarkLog(BookmarkInfo bookMarkInfo, boolean isDelete) {
        String productId = bookMarkInfo.getProductId();
        String segmentNo = bookMarkInfo.getSegmentNo();
        String contentTypeString = Integer.toString(bookMarkInfo.getContentType()); // String に変換
        Product product = new Product(productId, Integer.parseInt(contentTypeString), segmentNo);
        String contentCode = product.getContentCode();
        String contentVersion = ContentUtility.getContentVersion(productId, Integer.parseInt(contentTypeString), segmentNo);
        String detailLocation = bookMarkInfo.getLocationDetail();
        String bookmarkType = bookMarkInfo.getBookmarkType();
        String bookmarkString = bookMarkInfo.getBookmarkInfo();
        Timber.d("deleteInfo sendLog");
        return LogGenerate.generateBookmarkLog(productId, contentCode, contentVersion, detailLocation, bookmarkType, bookmarkString, isDelete);
    }

    /**
     * Convenience form that also sends the delete log immediately.
     */
    public static ProcessResult deleteInfo(String keyString) {
        return deleteInfo(keyString, true);
    }

    /**
     * Returns SUCCESS when keyString is null or no row has it, so only a failed delete yields
     * ERROR. The row is found by key without an account filter. The BOOK_MARK marker is refreshed
     * on every SUCCESS, including these no-op cases.
     */
    public static ProcessResult deleteInfo(String keyString, boolean isWithLog) {
        ProcessResult ret = ProcessResult.SUCCESS;

        if (keyString == null) {
            Timber.d("deleteInfo(): keyString is null");
        } else {
            Bookmark bookmark = BookmarkManager.select(keyString);
            if (bookmark != null) {
                ret = deleteBookmarkColumn(keyString);
                if (isWithLog) {
                    List<String> sendLogList = new ArrayList<>();
                    String bookmarkLog = generateDeleteBookmarkLog(ret, bookmark);
                    if (bookmarkLog != null) {
                        sendLogList.add(bookmarkLog);
                        LogGenerate.sendMultilineLogIfIsSend(sendLogList);
                    }
                }
            }
        }

        if (ret == ProcessResult.SUCCESS) {
            MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.BOOK_MARK);
        }

        Timber.d("end deleteInfo()");
        return ret;
    }

    public static void updateSegmentDetail(Product product) {
        // Loads the current account's rows for the product, recomputes segmentDetail from each
        // row's stored page order, then saves every non-null row back.
        List<BookmarkInfo> infos = getBookmarkData(product);

        Timber.d("bookmarkData size = %s", infos.size());
        for (BookmarkInfo info : infos) {
            if (info == null) {
                continue;
            }

            String pageOrderStr = info.getPageOrder();
            // A page order that is not an integer, such as "" for reflow text, skips the
            // recompute. That row is still saved unchanged by the second loop.
            int pageOrder = 0;
            try {
                pageOrder = Integer.parseInt(pageOrderStr);
            } catch (NumberFormatException e) {
                Timber.e(e, "pageOrder error.");
                continue;
            }

            ProductInfo.Indexes indexes = ProductsManager.getIndexesFromPageOrder(product, pageOrder);
            if (indexes != null) {
                Timber.v("segmentDetail [%s -> %s]", info.getSegmentDetail(), indexes.getIndexId());
                info.setSegmentDetail(indexes.getIndexId());
            }
        }

        // The saves run in a separate pass after all the index lookups, without a lock in this
        // method.
        for (BookmarkInfo info : infos) {
            if (info == null) {
                continue;
            }

            info.toRecord().save();
        }
    }

    /**
     * The default reads only the current account's rows into an unordered HashMap.
     */
    public static Map<String, BookmarkInfo> getBookmarkAllData() {
        return getBookmarkAllData(false, true);
    }

    /**
     * isSortByAccountId filters rows to the current account rather than sorting them. isOrder
     * switches to a LinkedHashMap filled newest-first by lastSaveDate. Rows with an empty
     * keyString are skipped. If two rows share a keyString, the one read later replaces the
     * earlier.
     */
    public static Map<String, BookmarkInfo> getBookmarkAllData(boolean isOrder, boolean isSortByAccountId) {
        Timber.d("start (%s)", isOrder);
        Map<String, BookmarkInfo> result = new HashMap<>();

        Where bookmark = new Select().from(Bookmark.class).where();
        if (isSortByAccountId) {
            bookmark = bookmark.and(Bookmark_Table.accountId.eq(SessionUtility.getAccountIdForDatabase()));
        }

        if (isOrder) {
            result = new LinkedHashMap<>();
            bookmark = bookmark.orderBy(Bookmark_Table.lastSaveDate, false);
        }

        List<Bookmark> bookmarkList = bookmark.queryList();

        if (bookmarkList.isEmpty()) {
            Timber.d("end: bookmarkList is empty");
            return result;
        }

        Timber.d("getBookmarkAllData:bookmarkList : size=%d", bookmarkList.size());

        for (Bookmark bm : bookmarkList) {
            if (TextUtils.isEmpty(bm.keyString)) {
                Timber.d("getBookmarkAllData() keyString is Invalid value. create Bookmark Record failed.");
                continue;
            }
            BookmarkInfo bookmarkInfo = new BookmarkInfo(bm);
            result.put(bookmarkInfo.getKeyString(), bookmarkInfo);
        }


        Timber.d("end -> size=%d", result.size());
        return result;
    }

    /**
     * A negative limit means no limit. Unlike the map overload, rows are not filtered for an empty
     * keyString and are not ordered.
     */
    public static List<BookmarkInfo> getBookmarkAllData(int limit) {
        Timber.d("start getBookmarkAllData");
        String accountId = SessionUtility.getAccountIdForDatabase();

        List<BookmarkInfo> ret = new ArrayList<>();

        Where where = new Select().from(Bookmark.class).where(Bookmark_Table.accountId.eq(accountId));
        if (limit >= 0) {
            where.limit(limit);
        }

        List<Bookmark> bookmarkList = where.queryList();

        if (bookmarkList.isEmpty()) {
            Timber.d("getBookmarkAllData:bookmarkList is empty");
            Timber.d("end getBookmarkAllData");
            return ret;
        }

        Timber.d("getBookmarkAllData:result : size=%d", bookmarkList.size());
        for (Bookmark bm : bookmarkList) {
            ret.add(new BookmarkInfo(bm));
        }
        return ret;
    }

    /**
     * 該当keyString のBookmarkを所持しているかの真偽を取得する.
     *
     * @param keyString ユニークキー
     * @return boolean true:存在する場合 false:存在しない場合
     */
    public static boolean hasData(String keyString) {
        // This check also filters by the current account, unlike getBookmarkData(String) and
        // select, which match the key alone.
        String accountId = SessionUtility.getAccountIdForDatabase();

        return SQLite.selectCountOf().from(Bookmark.class)
                .where(Bookmark_Table.accountId.eq(accountId))
                .and(Bookmark_Table.keyString.eq(keyString))
                .hasData();
    }

    /**
     * 該当productId、segmentNo、pageOrder のBookmarkを所持しているかの真偽を取得する.
     *
     * @param productId productId
     * @param segmentNo segmentNo
     * @return 存在する場合true、存在しない場合false
     */
    public static boolean hasData(String productId, String segmentNo, String pageOrder) {
        // Content type is not part of the match; all three strings must be equal exactly.
        String accountId = SessionUtility.getAccountIdForDatabase();

        return SQLite.selectCountOf().from(Bookmark.class)
                .where(Bookmark_Table.accountId.eq(accountId))
                .and(Bookmark_Table.productId.eq(productId))
                .and(Bookmark_Table.segmentNo.eq(segmentNo))
                .and(Bookmark_Table.pageOrder.eq(pageOrder))
                .hasData();
    }

    /**
     * 該当productId、contentType、segmentNo は持っているBookmarkを取得する.
     */
    public static List<BookmarkInfo> getBookmarkData(Product product) {
        // A null product returns an empty list. Otherwise rows must match account, product id,
        // content type and segment, and are returned newest lastSaveDate first.
        List<BookmarkInfo> bookmarkInfoList = new ArrayList<>();

        if (product == null) {
            Timber.d("getBookmarkData product == null");
            return bookmarkInfoList;
        }
        Timber.d("start getBookmarkData getProductId=%s,getContentType=%s,getSegmentNo=%s", product.getProductId(), product.getContentType().toInt(), product.getSegmentNo());
        String accountId = SessionUtility.getAccountIdForDatabase();

        List<Bookmark> bookmarkList = new Select().from(Bookmark.class)
                .where(Bookmark_Table.accountId.eq(accountId))
                .and(Bookmark_Table.productId.eq(product.getProductId()))
                .and(Bookmark_Table.contentType.eq(product.getContentType().toInt()))
                .and(Bookmark_Table.segmentNo.eq(product.getSegmentNo()))
                .orderBy(Bookmark_Table.lastSaveDate, false)
                .queryList();
        if (bookmarkList.isEmpty()) {
            Timber.d("getBookmarkData:bookmarkList is empty");
            Timber.d("end getBookmarkData");
            return bookmarkInfoList;
        }
        for (Bookmark bm : bookmarkList) {
            bookmarkInfoList.add(new BookmarkInfo(bm));
        }
        Timber.d("getBookmarkData:result : size=%d", bookmarkInfoList.size());
        return bookmarkInfoList;
    }

    /**
     * 該当keyString は持っているBookmarkを取得する.
     */
    public static BookmarkInfo getBookmarkData(String keyString) {
        // Matches keyString alone, with no account filter. Returns null when nothing matches.
        Timber.d("start getBookmarkData keyString=%s", keyString);

        Bookmark bookmark = new Select().from(Bookmark.class)
                .where(Bookmark_Table.keyString.eq(keyString))
                .querySingle();
        if (bookmark == null) {
            Timber.d("getBookmarkData:bookmark is empty");
            Timber.d("end getBookmarkData");
            return null;
        }

        BookmarkInfo bookmarkInfo = new BookmarkInfo(bookmark);

        Timber.d("getBookmarkData:result=%s", bookmarkInfo);
        return bookmarkInfo;
    }

    /**
     * 該当productId、segmentNo、pageOrder は持っているBookmarkを取得する.
     */
    public static List<BookmarkInfo> getBookmarkList(String productId, String segmentNo, String pageOrder) {
        // Always returns a non-null list, in query order, with content type not part of the match.
        String accountId = SessionUtility.getAccountIdForDatabase();

        List<Bookmark> result = SQLite.select()
                .from(Bookmark.class)
                .where(Bookmark_Table.accountId.eq(accountId))
                .and(Bookmark_Table.productId.eq(productId))
                .and(Bookmark_Table.segmentNo.eq(segmentNo))
                .and(Bookmark_Table.pageOrder.eq(pageOrder))
                .queryList();

        ArrayList<BookmarkInfo> bookmarkInfoList = new ArrayList<BookmarkInfo>();
        for (Bookmark bookmark : result) {
            BookmarkInfo bookmarkInfo = new BookmarkInfo(bookmark);
            bookmarkInfoList.add(bookmarkInfo);
        }

        Timber.d("getBookmarkData:result.");
        return bookmarkInfoList;
    }

    /**
     * 該当BookmarkがBookmarkListに存在するかを調べる
     *
     * @param idString           BookmarkInfo.idString
     * @param segmentNo          BookmarkInfo.segmentNo
     * @param detailLocation     BookmarkInfo.locationDetail
     * @param postOrder          ページ順番
     * @param searchBookmarkCallback
     */
    public static void isBookmark(final String idString, final String segmentNo, final String detailLocation
            , final String postOrder, final SearchBookmarkCallback searchBookmarkCallback) {
        // Starts at -1 and becomes 1 only when a local row matches. In every other case, including
        // invalid input, the value comes from InterestManager.isInterest. The callback runs
        // synchronously, and detailLocation is used only in the log.
        int isBookmark = -1;
        if (!StringUtility.isNullOrEmpty(idString) && !StringUtility.isNullOrEmpty(segmentNo) && !StringUtility.isNullOrEmpty(postOrder)) {
            // The static Bookmark.readLock is held around the existence query and released in
            // finally even if the query throws.
            Bookmark.readLock.lock();
            try {
                // The Product is built only to normalize idString through getProductId before
                // querying.
                Product product = new Product(idString, segmentNo);
                boolean isExist = hasData(product.getProductId(), segmentNo, postOrder);
                if (isExist) {
                    isBookmark = 1;
                }
            } finally {
                Bookmark.readLock.unlock();
            }
        } else {
            Timber.d("idString=%s, segmentNo=%s, locationDetail=%s, pageOrder=%s", idString, segmentNo, detailLocation, postOrder);
        }

        if (isBookmark != 1) {
            isBookmark = InterestManager.isInterest(idString, segmentNo, postOrder);
        }
        Timber.d("idString=%s, pageOrder=%s -> %d", idString, postOrder, isBookmark);
        searchBookmarkCallback.onFinished(isBookmark);
    }

    /**
     * ユニークキー を作成します。
     *
     * @param accountId      アカウントID
     * @param productId      プロダクトID
     * @param contentType    コンテンツタイプ
     * @param segmentNo      セグメントNO
     * @param detailLocation 場所
     * @return String
     */
    public static String createKeyString(String accountId, String productId, String contentType, String segmentNo, String detailLocation) {
        // The parts are joined with no separator, so "A", "P", "1", "001", "x" give "AP1001x". A
        // null part appears as the text "null".
        Timber.d("createKeyString : %s", accountId + productId + contentType + segmentNo + detailLocation);
        return accountId + productId + contentType + segmentNo + detailLocation;
    }

    /**
     * ユニークキーを作成します。
     *
     * @param coaDbBookmarkInfo CoaDbブックマーク情報
     * @return String
     */
    public static String createKeyString(CoaDbBookmarkInfo coaDbBookmarkInfo) {
        // The content code's first character is parsed as the content type and characters 1 to 3
        // form the segment. For example, "1001…" gives type 1 and segment "001". A code shorter
        // than four characters or a non-digit first character throws.
        Timber.d("createKeyString : %s", coaDbBookmarkInfo);
        int contentType;
        String segmentNo;
        String accountId = coaDbBookmarkInfo.getAccountId();
        String productId = coaDbBookmarkInfo.getProductId();
        String contentCode = coaDbBookmarkInfo.getContentCode();
        Timber.d("mergeBookmarkDbAndCoaDB:contentCode=%s", contentCode);
        contentType = Integer.parseInt(String.valueOf(contentCode.charAt(0)));
        segmentNo = contentCode.substring(1, 4);
        String detailLocation = coaDbBookmarkInfo.getLocationDetail();

        String keyString = createKeyString(accountId, productId, String.valueOf(contentType), segmentNo, detailLocation);
        Timber.d("createKeyString return %s", keyString);
        return keyString;
    }

    /**
     * COA-DBからブックマーク情報を取得する
     *
     * @param isPolling true=pollingRequest
     * @param bookmarkInfoCallback
     */
    private static void getBookmarkDataCoaDbP4acc(boolean isPolling, final BookmarkInfoCallback bookmarkInfoCallback) {
        // Requests the current account's EXPLICIT_BOOKMARK values at LOW priority. When isPolling
        // is true, the request is marked as not forced. Both branches forward the same arguments
        // and differ only in logging. With a null callback, the result is dropped.
        Timber.d("getBookmarkDataCoaDbP4acc Called.");
        String accountId = SessionUtility.getAccountIdForDatabase();
        CoaDbP4acc coaDbP4acc = new CoaDbP4acc(CoaDbP4acc.ValueType.EXPLICIT_BOOKMARK, accountId);
        coaDbP4acc.setPriority(CoaDb.Priority.LOW);
        coaDbP4acc.setIsNotForcedUpdate(isPolling);
        coaDbP4acc.<CoaDbBookmarkInfo>getValue((resultList, isUpdate) -> {
            if (bookmarkInfoCallback != null) {
                if (isUpdate) {
                    Timber.d("getBookmarkDataCoaDbP4acc:resultList%s", resultList == null ? "=null" : ".size=" + resultList.size());
                    bookmarkInfoCallback.onFinished(resultList, isUpdate);
                } else {
                    Timber.d("getBookmarkDataCoaDbP4acc !isUpdate.");
                    bookmarkInfoCallback.onFinished(resultList, isUpdate);
                }
            }
        });
    }

    /**
     * COA-DBとDBのブックマークの同期をとる
     *
     * @param bookmarkInfoMapForDb  DBの全ブックマーク情報
     * @param isPolling             true=pollingRequest
     * @param finishHandler         ブックマーク同期後のコールバック
     */
    public static void mergeBookmarkDbAndCoaDB(final Map<String, BookmarkInfo> bookmarkInfoMapForDb, final boolean isPolling, SyncAccountFinishHandler finishHandler) {
        // Only queues the request and returns at once. The map passed in is read later, when the
        // task runs.
        Timber.d("start. checkUpdates=%s", isPolling);
        MergeDbAndCoaDbRequest request = new MergeDbAndCoaDbRequest(bookmarkInfoMapForDb, isPolling, finishHandler);
        sMergeDbAndCoaDbTaskManager.post(request);
    }

    /**
     * CoaDbの方が古いか判断する isOlderCoaDbThanDb<br>
     *
     * @param coaDbBookmarkInfo CoaDbブックマーク情報
     * @return true=CoaDbの方が古い
     */
    private static boolean isOlderCoaDbThanDb(final Map<String, BookmarkInfo> bookmarkInfoMapForDb, final CoaDbBookmarkInfo coaDbBookmarkInfo) {
        // Returns true only when the remote time parses, the local map holds the key, and the
        // local lastSaveDate is strictly later. For example, local 10:05 vs remote 10:00 gives
        // true and the remote entry is skipped. A parse failure gives false, so the remote entry
        // is applied.
        String keyString = createKeyString(coaDbBookmarkInfo);
        Timber.d("isOlderCoaDbThanDb keyString=%s", keyString);
        Date dateTime;
        try {
            dateTime = DateUtility.fromISO8601String(coaDbBookmarkInfo.getUpdateTime());
        } catch (ParseException e) {
            Timber.w(e, "isOlderCoaDbThanDb dateTime ParseException");
            return false;
        }

        if (bookmarkInfoMapForDb != null) {
            BookmarkInfo bookmarkInfo = bookmarkInfoMapForDb.get(keyString);
            if (bookmarkInfo != null && bookmarkInfo.getLastSaveDate() != null) {
                Timber.d("isOlderCoaDbThanDb Db.getLatestSaveDate=%s,coaDb.dateTime=%s", bookmarkInfo.getLastSaveDate(), dateTime);
                if (bookmarkInfo.getLastSaveDate().compareTo(dateTime) > 0) {
                    Timber.d("isOlderCoaDbThanDb CoaDb is Older compareTo=%d", bookmarkInfo.getLastSaveDate().compareTo(dateTime));
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 該当Bookmark を取得する.
     *
     * @param keyString Bookmark取得対象のkeyString
     * @return Bookmark
     */
    static Bookmark select(String keyString) {
        // Matches keyString alone, across all accounts, and returns the raw database row or null.
        Timber.d("start select keyString=%s", keyString);

        Bookmark ret;
        Where from = new Select().from(Bookmark.class)
                .where(Bookmark_Table.keyString.eq(keyString));
        ret = (Bookmark) from.querySingle();
        Timber.d("end select");
        Timber.d("Bookmark : %s", ret);
        return ret;
    }

    /**
     * コンテンツダウンロードリスト作成メソッド
     *
     * @param bookmarkMapList コンテンツ更新情報リスト
     * @return
     */
    private static List<Product> createDownloadListWithMapList(List<Map<String, Object>> bookmarkMapList) {
        // Entries with an empty id or segment are skipped. Ids are used as given (not via
        // Product.getProductId), and duplicate products are kept.
        List<Product> downloadList = new ArrayList<>();

        for (Map<String, Object> bookmarkMap : bookmarkMapList) {
            String id = (String) bookmarkMap.get("id");
            String segmentNo = (String) bookmarkMap.get("segment_no");

            if (!StringUtility.isNullOrEmpty(id) && !StringUtility.isNullOrEmpty(segmentNo)) {
                Product product = new Product(id, segmentNo);
                downloadList.add(product);
            }
        }

        return downloadList;
    }

    /**
     * Keeps one Product per productId, using the segment taken from characters 1 to 3 of the first
     * matching entry's content code.
     */
    private static List<Product> createDownloadListWithList(List<CoaDbBookmarkInfo> coaDdbBookmarkInfoList) {
        List<Product> downloadList = new ArrayList<>();
        List<String> hasProducts = new ArrayList<String>();

        for (CoaDbBookmarkInfo coaDdbBookmarkInfo : coaDdbBookmarkInfoList) {
            if (!hasProducts.contains(coaDdbBookmarkInfo.getProductId())) {
                String productId = coaDdbBookmarkInfo.getProductId();
                String contentCode = coaDdbBookmarkInfo.getContentCode();
                String segmentNo = contentCode.substring(1, 4);
                if (!StringUtility.isNullOrEmpty(productId) && !StringUtility.isNullOrEmpty(segmentNo)) {
                    Product product = new Product(productId, segmentNo);
                    hasProducts.add(productId);
                    downloadList.add(product);
                }
            }
        }

        Timber.d("downloadList.size=%d", downloadList.size());

        return downloadList;
    }

    /**
     * しおりの表示/非表示をチェックするメソッド
     *
     * @return
     */
    public static boolean checkBookmarkVisible() {
        // クライアントポリシーチェック
        PlanSwitch booSwitch = BehaviorManager.getPlanSwitchWithKey("bookmark");
        // Bookmarks are hidden only for the NONE and RO plan switches. Any other value, including
        // null, counts as visible.
        boolean isVisibility = !(booSwitch == PlanSwitch.NONE || booSwitch == PlanSwitch.RO);

        Timber.d("checkBookmarkVisible() -> %s", isVisibility);
        return isVisibility;
    }

    /**
     * Called exactly once from updateBookmarkWithList. errorList holds only entries that failed or
     * were previews.
     */
    public interface UpdateCallback {
        /**
         * 処理終了後呼ばれる
         *
         * @param bookmarkProcessResult     処理結果
         * @param errorList                 エラー情報
         */
        void onFinished(final ProcessResult bookmarkProcessResult,
                        final List<BookmarkInfo> errorList);
    }

    /**
     * The list may be null. isUpdate reports whether the remote data changed, and the merge task
     * applies the list only when it is true.
     */
    public interface BookmarkInfoCallback {
        /**
         * 処理終了後呼ばれる
         *
         * @param coaDdbBookmarkInfoList コンテンツ更新情報
         * @param isUpdate               COA-DBから更新されたかどうか
         */
        void onFinished(final List<CoaDbBookmarkInfo> coaDdbBookmarkInfoList,
                        final boolean isUpdate);
    }

    /**
     * The value passed is 1 for a local match; otherwise it is whatever InterestManager.isInterest
     * returned, which starts from -1 here.
     */
    public interface SearchBookmarkCallback {
        /**
         * 処理終了後呼ばれる
         *
         * @param isInterest         しおり判定（0：非しおり、1：しおり）
         */
        void onFinished(final int isInterest);
    }

    /**
     * ProcessResultをブックマークとしの戻り値へ変換します。
     *
     * @param result   処理結果
     * @return 変換後のしおりの戻り値
     */
    public static InterestManager.ProcessResult convertInterestResult(ProcessResult result) {
        // Maps each constant one to one. A null result makes the switch throw
        // NullPointerException, and the trailing return only satisfies the compiler.
        switch (result) {
            case SUCCESS:
                return InterestManager.ProcessResult.SUCCESS;
            case CANCEL:
                return InterestManager.ProcessResult.CANCEL;
            case ERROR:
                return InterestManager.ProcessResult.ERROR;
        }

        return InterestManager.ProcessResult.ERROR;
    }

    /**
     * Queued merge task. run fetches the remote bookmark list and applies its counts to the local
     * table, honoring the pending deletes. setResult reports whether anything was applied, and
     * onFinished refreshes the BOOK_MARK marker on true.
     */
    private static class MergeDbAndCoaDbRequest extends BaseSyncAccountDataRequest {
        /**
         * Passed as the polling flag to getBookmarkDataCoaDbP4acc.
         */
        private boolean mCheckUpdates;
        /**
         * The local snapshot taken by the caller; run replaces a null snapshot with an empty map.
         */
        Map<String, BookmarkInfo> mBookmarkInfoMapForDb;

        MergeDbAndCoaDbRequest(Map<String, BookmarkInfo> bookmarkInfoMapForDb, boolean checkUpdates, final SyncAccountFinishHandler finishHandler) {
            super(finishHandler, SyncAccountFinishHandler.SyncAccountType.Bookmark);
            mBookmarkInfoMapForDb = bookmarkInfoMapForDb;
            mCheckUpdates = checkUpdates;
        }

        @Override
        public void run() {
            // The result is set inside the fetch callback, not when run returns.
            Timber.d("[%s] task started.", mTaskId);

            BookmarkManager.getBookmarkDataCoaDbP4acc(mCheckUpdates, (coaDdbBookmarkInfoList, isUpdateCoaDb) -> {
                // 取得後の処理
                if (coaDdbBookmarkInfoList != null && isUpdateCoaDb) {
                    Timber.d("COA-DB Bookmark info is updated: resultList.size=%d", coaDdbBookmarkInfoList.size());

                    Map<String, BookmarkInfo> deletingBookmarkList = null;
                    String deletingBookmarkJson = (String) Configuration.get(ConfigurationKey.DELETING_BOOKMARK);
                    try {
                        // If parsing fails, the pending map stays null, so pending deletes are
                        // neither consulted nor rewritten in this run.
                        deletingBookmarkList = JsonUtility.parseJsonMap(deletingBookmarkJson, BookmarkInfo.class);
                    } catch (IOException e) {
                        Timber.d("mergeBookmarkDbAndCoaDB e=%s", e);
                    }

                    // With no local rows and no pending deletes, every count-"1" entry is added,
                    // and the pending-delete map is neither applied nor rewritten.
                    if (mBookmarkInfoMapForDb == null) {
                        mBookmarkInfoMapForDb = new HashMap<>();
                    }
                    if (mBookmarkInfoMapForDb.isEmpty() && (deletingBookmarkList == null || deletingBookmarkList.isEmpty())) {
                        // DBにブックマーク情報が1つもないときは一括登録
                        Timber.d("bookmarkInfoMapForDb == null or Empty.");
                        for (CoaDbBookmarkInfo coaDdbBookmarkInfo : coaDdbBookmarkInfoList) {
                            if ("1".equals(coaDdbBookmarkInfo.getBookmarkCount())) {
                                addBookmark(coaDdbBookmarkInfo, "1");
                            }
                        }
                    } else {
                        // ブックマーク情報が存在するとき
                        for (CoaDbBookmarkInfo coaDdbBookmarkInfo : coaDdbBookmarkInfoList) {
                            Timber.d("mergeBookmarkDbAndCoaDB !coaDbBookmarkInfoList == null.");
                            // A pending delete is dropped when the remote update time is strictly
                            // later than the locally deleted row's lastSaveDate. For example,
                            // deleted 10:00 and remote 10:30 means the remote state is applied. If
                            // the remote time is earlier or unparseable, the key stays pending.
                            if (deletingBookmarkList != null) {
                                BookmarkInfo deletedCoaDbBookmarkInfo = deletingBookmarkList.get(createKeyString(coaDdbBookmarkInfo));
                                if (deletedCoaDbBookmarkInfo != null) {
                                    Date dateTime = deletedCoaDbBookmarkInfo.getLastSaveDate();
                                    Date updateTime = null;
                                    try {
                                        updateTime = DateUtility.fromISO8601String(coaDdbBookmarkInfo.getUpdateTime());
                                    } catch (ParseException e) {
                                        Timber.d("mergeBookmarkDbAndCoaDB ParseException e=%s", e);
                                    }
                                    if (dateTime != null) {
                                        Timber.d("mergeBookmarkDbAndCoaDB lastSaveDate=%s, updateTime=%s", dateTime, updateTime);
                                        if (updateTime != null && dateTime.before(updateTime)) {
                                            Timber.d("mergeBookmarkDbAndCoaDB lastSaveDate.before.");
                                            deletingBookmarkList.remove(createKeyString(coaDdbBookmarkInfo));
                                        }
                                    }
                                }
                            }
                            // The type and segment are parsed here only for logging.
                            // createKeyString applies the same parse for the key.
                            String contentCode = coaDdbBookmarkInfo.getContentCode();
                            int contentType = Integer.parseInt(String.valueOf(contentCode.charAt(0)));
                            Timber.d("mergeBookmarkDbAndCoaDB:contentType=%d", contentType);
                            String segmentNo = contentCode.substring(1, 4);
                            Timber.d("mergeBookmarkDbAndCoaDB:segmentNo=%s", segmentNo);
                            String coaDbUniqueKey = createKeyString(coaDdbBookmarkInfo);
                            Timber.d("mergeBookmarkDbAndCoaDB:coaDbBookmarkInfo BookmarkCount=%s,coaDbUniqueKey=%s", coaDdbBookmarkInfo.getBookmarkCount(), coaDbUniqueKey);
                            Timber.d("mergeBookmarkDbAndCoaDB Bookmark-Count=%s", coaDdbBookmarkInfo.getBookmarkCount());

                            // For a key already stored, the entry is skipped if the local copy is
                            // newer. Otherwise count "1" re-saves from remote, count "0" deletes
                            // by key, and any other count is ignored.
                            if (mBookmarkInfoMapForDb.containsKey(coaDbUniqueKey)) {
                                // DB上に存在するデータ
                                if (isOlderCoaDbThanDb(mBookmarkInfoMapForDb, coaDdbBookmarkInfo)) {
                                    continue;
                                }
                                if ("1".equals(coaDdbBookmarkInfo.getBookmarkCount())) {
                                    addBookmark(coaDdbBookmarkInfo, "1");
                                } else if ("0".equals(coaDdbBookmarkInfo.getBookmarkCount())) {
                                    deleteBookmarkColumn(coaDbUniqueKey);
                                }
                            } else {
                                // DB上に存在していないので追加のみ
                                if ("1".equals(coaDdbBookmarkInfo.getBookmarkCount())) {
                                    addBookmark(coaDdbBookmarkInfo, "1");
                                }
                            }

                        }

                        // The remaining pending map is written back, and then each key is deleted
                        // locally. This runs after the adds above, so a row re-added in this pass
                        // is removed again while its key is still pending. The keys are not
                        // cleared from the configuration.
                        if (deletingBookmarkList != null) {
                            Configuration.put(ConfigurationKey.DELETING_BOOKMARK, JsonUtility.serializeJson(deletingBookmarkList));
                            Set<String> keySet = deletingBookmarkList.keySet();
                            for (String key : keySet) {
                                ProcessResult deleteResult = deleteBookmarkColumn(key);
                                Timber.d("deletedBookmark result=%s, key=%s", deleteResult, key);
                            }
                        }
                        Timber.d("mergeBookmarkDbAndCoaDB done.");
                    }
                    // true means the remote list was applied, whatever the outcome of the
                    // individual saves and deletes.
                    setResult(true);
                } else {
                    Timber.d("mergeBookmarkDbAndCoaDB done. (COA-DB Bookmark info is null or not updated)");
                    setResult(false);
                }
            });
        }

        /**
         * A download is only scheduled here. The row is saved only if getProductInfo already
         * returns info; otherwise nothing is stored in this pass. Remote rows get the setting type
         * passed in ("1"), while local adds use "0".
         */
        private void addBookmark(CoaDbBookmarkInfo coaDdbBookmarkInfo, String settingType) {
            Product product = new Product(coaDdbBookmarkInfo.getProductId(), coaDdbBookmarkInfo.getContentCode());
            ProductsManager.downloadProductInfoLater(product);

            ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
            if (productInfo != null) {
                boolean isSub = ProductsManager.isSub(new Product(coaDdbBookmarkInfo.getProductId()));
                BookmarkInfo bookmarkInfo = new BookmarkInfo(coaDdbBookmarkInfo, settingType, isSub);
                BookmarkManager.saveBookmark(bookmarkInfo);
            }
        }

        @Override
        public void onFinished(Boolean result, Exception exception) {
            super.onFinished(result, exception);

            if (result) {
                MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.BOOK_MARK);
            }
            Timber.d("[%s] called. result=%s", mTaskId, result);
        }


    }

    /**
     * BookmarkInfoからIndexesを取得する【取得できない場合はnull】
     * @param bookmarkInfo
     * @return
     */
    private static ProductInfo.Indexes getIndexes(BookmarkInfo bookmarkInfo) {
        // A null row or a page order that cannot become an integer yields null. The page comes
        // from the bookmark text, not the stored pageOrder. For example, "15,しおり" gives 15, passed
        // to getIndexesFromPageOrder.
        if(bookmarkInfo==null){
            Timber.w("bookmark is null.");
            return null;
        }

        int pagePosition = pageOrderToInt(convertBookMarkInfoToPageOrder(bookmarkInfo.getBookmarkInfo()));
        if(pagePosition==-1){
            Timber.w("pageOrder is -1.");
            return null;
        }

        Product product = new Product(bookmarkInfo.mProductId, bookmarkInfo.mContentType, bookmarkInfo.mSegmentNo);
        return  ProductsManager.getIndexesFromPageOrder(product,pagePosition);
    }

    /**
     * ブックマーク情報をページオーダーに変換<br>
     * "%"を含む場合はリフローと判定<br>
     * それ以外は","の前のページ番号を抜き取る
     * @param bookMarkInfo
     * @return リフローの場合ページが不定のため""を返す
     */
    public static String convertBookMarkInfoToPageOrder(String bookMarkInfo) {
        // Examples: "15,しおり" gives "15", "15" with no comma gives "15", and null or "" gives "".
        // Any text containing "%" is treated as reflow and gives "".
        if (TextUtils.isEmpty(bookMarkInfo)) {
            return "";
        }
        if (isReflow(bookMarkInfo)) {
            return "";
        }
        return bookMarkInfo.split(",")[0];
    }

    /**
     * リフローか判定<br>
     * true=リフローズーム・リフローテキスト,false=画像ズーム
     * @param bookMarkInfo
     * @return
     */
    private static boolean isReflow(String bookMarkInfo) {
        // A "%" anywhere in the text counts, not only in the page part.
        return bookMarkInfo.contains("%");
    }

    private static int pageOrderToInt(String pageOrderToInt) {
        // Falls back to -1 when the conversion fails, for example for "" from reflow text, and
        // getIndexes treats -1 as having no index.
        return StringUtility.convertStringToInt(pageOrderToInt, -1);
    }
}
