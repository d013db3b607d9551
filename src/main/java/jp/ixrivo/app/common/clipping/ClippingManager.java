/*
 * Stores, lists and removes clippings for the account returned by SessionManager for
 * AccountType.SUB; a clipping is a copy of one page or a two-page spread of a product in its own
 * numbered folder, plus a ClippingsV2 row. To add one, addClippingInfoWithProductId checks free
 * space, arguments, whether the page allows clipping, duplicates and the count limit. It then
 * calls createClippingDirectory, copyClippingFiles and createClippingInfo, and saves through
 * addClippingInfo. An IOException from those steps removes the new folder again through
 * deleteClippingFolder. Removal goes through deleteClippingInfo, which deletes the row, writes a
 * log, notifies ClippingEventHandler, deletes last-page info and contents, and cleans the content
 * key.
 */
package jp.ixrivo.app.common.clipping;

import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.bookmark.LastPageInfoManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.ImageUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.ClippingsV2;
import jp.ixrivo.app.common.util.database.ClippingsV2_Table;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.storage.MwFile;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.info.ArticleNoInfo;
import jp.ixrivo.app.core.content.info.CmsImprovedContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.content.info.IndexInfo;
import jp.ixrivo.app.core.content.info.PageOrderInfo;
import jp.ixrivo.app.core.content.info.SpineInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.key.KeyManager;
import jp.ixrivo.app.core.identity.security.SecurityManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import org.apache.commons.compress.utils.IOUtils;

import timber.log.Timber;

/**
 * クリッピングに関する各種処理を提供します。
 *
 */
public class ClippingManager {
    /**
     * Minimum usable bytes on internal storage before a clipping is started: 1024000 = 1000 ×
     * 1024. addClippingInfoWithProductId compares it with StorageUtility.getUsableSpace and stops
     * with the capacity_over message when less is free.
     */
    private static final long CLIPPING_CAPACITY_SIZE = 1024000;
    // クリッピング可能な最大数
    private static final int MAX_CLIPPING_COUNT = 100;
    /**
     * Used with find() while rewriting the copied standard.opf: it matches a line whose first text
     * after any spaces or tabs is "<itemref". Only such spine lines are filtered by page; every
     * other non-blank line is kept.
     */
    private static final Pattern ITEM_REF_PATTERN = Pattern.compile("^[ \t]*<itemref");

    /**
     * Every member is static, so instances are never needed.
     */
    private ClippingManager() {
    }

    /**
     * クリッピング情報をDBに登録します。
     *
     * @param clippingInfo クリッピング情報
     * @return true:保存に成功した場合、false:保存に失敗した場合
     */
    public static boolean addClippingInfo(ClippingInfo clippingInfo){
        // Public entry point; it always asks for the add-clipping log to be written.
        return addClippingInfo(clippingInfo, true);
    }

    /**
     * Writes a row only when the clipping id is non-null; a null id returns false without touching
     * the database. Any exception from the save or from the log call is caught and turned into
     * false.
     */
    static boolean addClippingInfo(ClippingInfo clippingInfo, boolean needClippingLog) {
        Timber.d("start addClippingInfo(%s, %s)", clippingInfo, needClippingLog);

        boolean isAddClippingInfo = true;
        // The clipping id is the folder name chosen by createClippingDirectory, for example
        // "00000003", so a null here means no folder was assigned.
        if (clippingInfo.getClippingId() != null) {
            try {
                // 同一主キーがある時は上書きされる
                // DBに対しデータをInsert/Update
                ClippingsV2 cpInfo = new ClippingsV2();
                // Copies every ClippingInfo field, contentType and segmentNo included, so that
                // deleteClippingInfo and searchClippingResult can later match the row by those
                // columns.
                cpInfo.accountId = clippingInfo.getAccountId();
                cpInfo.clippingId = clippingInfo.getClippingId();
                cpInfo.saveDate = clippingInfo.getSaveDate();
                cpInfo.pageOrder = clippingInfo.getPageOrder();
                cpInfo.totalPage = clippingInfo.getTotalPage();
                cpInfo.actualSizeW = clippingInfo.getActualSizeW();
                cpInfo.actualSizeH = clippingInfo.getActualSizeH();
                cpInfo.productSegmentId = clippingInfo.getProductSegmentId();
                cpInfo.productId = clippingInfo.getProductId();
                cpInfo.desc1 = clippingInfo.getDesc1();
                cpInfo.desc2 = clippingInfo.getDesc2();
                cpInfo.revision = clippingInfo.getRevision();
                cpInfo.epubType = clippingInfo.getEpubType();
                cpInfo.serviceType = clippingInfo.getServiceType();
                cpInfo.pageSpread = clippingInfo.getPageSpread();
                cpInfo.pageSum = clippingInfo.getPageSum();
                cpInfo.pageNo = clippingInfo.getPageNo();
                cpInfo.contentType = clippingInfo.getContentType();
                cpInfo.segmentNo = clippingInfo.getSegmentNo();
                // DBFlow save() writes the row keyed by the model's primary key; the log below
                // runs only after it returns without throwing.
                cpInfo.save();
                // The page list has one entry for a single page and two for a spread. The last
                // argument is false here, while deleteClippingInfo passes true for its delete log.
                if (needClippingLog) {
                    // クリッピング追加ログ出力
                    LogGenerate.addClippingLog(clippingInfo.getProductId(),
                            clippingInfo.getContentType(),
                            clippingInfo.getSegmentNo(),
                            clippingInfo.getRevision(),
                            getClippingPageList(clippingInfo.getPageOrder(), clippingInfo.getPageSum()),
                            false);
                }
            } catch (Exception e) {
                Timber.e(e, "Exception");
                // A log failure also lands here, so false can come back even though save() already
                // wrote the row.
                isAddClippingInfo = false;
            }
        } else {
            // A missing clipping id is reported like a failed save.
            isAddClippingInfo = false;
        }
        Timber.d("end addClippingInfo");
        return isAddClippingInfo;
    }

    /**
     * クリッピングページ番号のリストを生成します。
     *
     * @param firstPageOrder 見開き構成の時は左側が小さい数字となるので、ページ順番が一番小さいものを格納
     * @param pageSum        ページ数(1より大きければ見開き)
     * @return ページ番号
     */
    private static List<Integer> getClippingPageList(int firstPageOrder, String pageSum) {
        // Builds the page list for the clipping log from the first page order and the page count.
        // Example: firstPageOrder 38 with pageSum "2" gives [38, 39]; with "1" it gives [38]. A
        // null or non-numeric pageSum makes parseInt throw NumberFormatException, which is logged,
        // and the result stays [38].
        List<Integer> pageList = new ArrayList<>();
        pageList.add(firstPageOrder);
        try {
            // Any count above 1 adds exactly one more page, so "3" also gives two entries.
            if (Integer.parseInt(pageSum) > 1) {
                pageList.add(firstPageOrder + 1);
            }
        } catch (NumberFormatException e) {
            Timber.e(e, "getClippingPageList() : pageSum = %s.", pageSum);
        }
        return pageList;
    }

    /**
     * クリッピング情報をDBから削除します。
     *
     * @param activity クリッピングを削除する実行したActivity
     * @param product  削除対象の商品情報
     * @return true:削除に成功した場合、false:削除に失敗した場合
     * <pre>
     *          true: 処理が正常に終了の場合、clippingInfo nullの場合
     *          false: 処理が異常に終了の場合
     * </pre>
     */
    public static boolean deleteClippingInfo(final FragmentActivity activity, final Product product) {
        Timber.d("start deleteClippingInfo");
        // The product id is used as the clipping id in both the lookup and the delete, matching
        // how deleteAllClippingInfo builds its Product from the stored clippingId.
        String productId = product.getProductId();
        // All four filters below include this SUB account id, so rows of other accounts are never
        // touched.
        String mAccountId = SessionManager.getInstance().getAccountId(AccountType.SUB);
        ClippingsV2 clipping;
        ClippingsV2 mClippingInfo = null;
        // Reads the row before deleting it; its productId, contentType, segmentNo, revision,
        // pageOrder and pageSum are still needed for the delete log after the row is gone.
        clipping = new Select().from(ClippingsV2.class)
                .where(ClippingsV2_Table.accountId.eq(mAccountId))
                .and(ClippingsV2_Table.clippingId.eq(productId))
                .and(ClippingsV2_Table.contentType.eq(product.getContentType().toInt()))
                .and(ClippingsV2_Table.segmentNo.eq(product.getSegmentNo()))
                .querySingle();
        // No matching row counts as success: the method returns true without deleting files,
        // logging or notifying.
        if (clipping != null) {
            mClippingInfo = clipping;
        } else {
            Timber.d("clipping == null");
            Timber.d("end deleteClippingInfo true");
            return true;
        }
        boolean isDelete = false;
        try {
            // Uses the same four conditions as the lookup. The row is gone from here on, even if a
            // later step throws and the method returns false.
            new Delete().from(ClippingsV2.class)
                    .where(ClippingsV2_Table.accountId.eq(mAccountId))
                    .and(ClippingsV2_Table.clippingId.eq(productId))
                    .and(ClippingsV2_Table.contentType.eq(product.getContentType().toInt()))
                    .and(ClippingsV2_Table.segmentNo.eq(product.getSegmentNo()))
                    .query();
            // クリッピング削除ログ出力
            // コンテントコードが数値でない場合は例外となり、失敗として扱われる
            Integer.parseInt(product.getContentCode());
            // The log is built from the row read earlier, and the last argument true marks it as a
            // delete entry. Both this and the content-code check above sit inside the outer try,
            // so a failure there skips the notification, file deletion and key cleanup.
            LogGenerate.addClippingLog(mClippingInfo.productId,
                    mClippingInfo.contentType,
                    mClippingInfo.segmentNo,
                    mClippingInfo.revision,
                    getClippingPageList(mClippingInfo.pageOrder,
                            mClippingInfo.pageSum),
                    true);
            // Listeners are told about the deletion by product id before the files are removed.
            ClippingEventHandler.eventBuilder()
                    .id(productId)
                    .notifyDeleted();

            // A failure while deleting last-page info or contents is only logged, so the content
            // key is still cleaned and true is still returned.
            try {
                delete(product);
            } catch (Exception e) {
                Timber.e(e, "Exception Ignore");
            }
            // コンテントキーを削除する
            KeyManager.cleanContentKeyWithProductId(product);

            // Reached only when the delete query, the content-code parse, the log, the
            // notification and the key cleanup all completed without an exception.
            isDelete = true;
        } catch (Exception e) {
            Timber.e(e, "Exception");
        }
        if (isDelete) {
            Timber.d("end deleteClippingInfo true");
        } else {
            Timber.d("end deleteClippingInfo false");
        }
        // True also covers the case where no row existed.
        return isDelete;
    }

    /**
     * アカウントID宛のクリッピング情報をDBから全て削除します。
     *
     * @param activity クリッピングを削除する実行したActivity
     * @return 常にtrue
     */
    public static boolean deleteAllClippingInfo(final FragmentActivity activity) {
        // Deletes every clipping of the SUB account by calling deleteClippingInfo once per row.
        // That call queries the row again before deleting it, writes its own log and notification,
        // and its result is ignored, so this method returns true even when single deletions fail.
        Timber.d("start deleteAllClippingInfo");
        List<ClippingsV2> clippingList;
        ClippingsV2 mClippingInfo = null;
        String mAccountId = SessionManager.getInstance().getAccountId(AccountType.SUB);
        // A single query loads all rows for the account; the emptiness check below depends on
        // queryList returning a list rather than null.
        clippingList = new Select().from(ClippingsV2.class).where(ClippingsV2_Table.accountId.eq(mAccountId)).queryList();
        if (!clippingList.isEmpty()) {
            // Each Product is rebuilt from clippingId, contentType and segmentNo, the same three
            // values deleteClippingInfo filters on.
            for (ClippingsV2 mcp : clippingList) {
                mClippingInfo = mcp;
                //削除
                Product product = new Product(mClippingInfo.clippingId, mClippingInfo.contentType, mClippingInfo.segmentNo);
                // Deleting inside the loop is fine because the loop walks the list already loaded,
                // not a live cursor.
                deleteClippingInfo(activity, product);
            }
        } else {
            Timber.d("clippingList is empty");
            Timber.d("end deleteAllClippingInfo");
            return true;
        }
        Timber.d("end deleteClippingInfo");
        return true;
    }

    /**
     * クリッピング情報を取得します。
     *
     * @param clippingId クリッピングID
     * @return クリッピング情報
     * <pre>
     *          null: 該当する情報がない場合
     * </pre>
     */
    public static ClippingInfo getClippingInfoOnly(String clippingId) {
        // Looks up one clipping by clipping id within the SUB account and returns null when there
        // is none. getEpubType, getServiceType, getPageSpread, getPageSum, getPageOrder and
        // getProductId each do a fresh lookup through this method.
        Timber.d("start getClippingInfoOnly");
        Timber.d("clippingId :" + clippingId);
        ClippingsV2 mClippingInfo = null;
        ClippingInfo mClipping = null;
        String mAccountId = SessionManager.getInstance().getAccountId(AccountType.SUB);
        // クリッピング情報を取得
        mClippingInfo = new Select().from(ClippingsV2.class).where(ClippingsV2_Table.clippingId.eq(clippingId)).and(ClippingsV2_Table.accountId.eq(mAccountId)).querySingle();
        // No row for this account and id: null is returned, which the single-field getters turn
        // into "" or 0.
        if (mClippingInfo == null) {
            Timber.d("clipping is null");
            Timber.d("end getAllClippingInfo");
            return mClipping;
        }
        // Only the stored fields up to pageNo are copied; contentType and segmentNo are not set on
        // the returned object here.
        mClipping = new ClippingInfo();
        mClipping.setAccountId(mClippingInfo.accountId);
        mClipping.setClippingId(mClippingInfo.clippingId);
        mClipping.setSaveDate(mClippingInfo.saveDate);
        mClipping.setPageOrder(mClippingInfo.pageOrder);
        mClipping.setTotalPage(mClippingInfo.totalPage);
        mClipping.setActualSizeW(mClippingInfo.actualSizeW);
        mClipping.setActualSizeH(mClippingInfo.actualSizeH);
        mClipping.setProductSegmentId(mClippingInfo.productSegmentId);
        mClipping.setProductId(mClippingInfo.productId);
        mClipping.setDesc1(mClippingInfo.desc1);
        mClipping.setDesc2(mClippingInfo.desc2);
        mClipping.setRevision(mClippingInfo.revision);
        mClipping.setEpubType(mClippingInfo.epubType);
        mClipping.setServiceType(mClippingInfo.serviceType);
        mClipping.setPageSpread(mClippingInfo.pageSpread);
        mClipping.setPageSum(mClippingInfo.pageSum);
        mClipping.setPageNo(mClippingInfo.pageNo);
        Timber.d("end getClippingInfoOnly");
        return mClipping;
    }

    /**
     * クリッピング情報のリストを取得します。
     *
     * @return クリッピング情報リスト
     * <pre>
     *          null: 取得結果がnullの場合
     * </pre>
     */
    public static List<ClippingInfo> getClippingInfoList() {
        // Maps every ClippingsV2 row of the SUB account to a ClippingInfo. No order is requested,
        // so the list follows whatever order the query returns; getAllClippingInfo is the variant
        // sorted by save date.
        Timber.d("start getClippingInfoList");
        List<ClippingsV2> mClippingInfoList = null;
        List<ClippingInfo> mClippingList = new ArrayList<>();
        ClippingInfo mClipping;
        String mAccountId = SessionManager.getInstance().getAccountId(AccountType.SUB);
        // クリッピング情報を取得
        mClippingInfoList = new Select().from(ClippingsV2.class).where(ClippingsV2_Table.accountId.eq(mAccountId)).queryList();
        // Null only if the query returns null; an account with no clippings gets an empty list
        // instead.
        if (mClippingInfoList == null) {
            Timber.d("clipping is null");
            Timber.d("end getClippingInfoList");
            return null;
        }
        // The same field mapping as getClippingInfoOnly, so contentType and segmentNo are left
        // unset on each item.
        for (ClippingsV2 mClippingInfo : mClippingInfoList) {
            mClipping = new ClippingInfo();
            mClipping.setAccountId(mClippingInfo.accountId);
            mClipping.setClippingId(mClippingInfo.clippingId);
            mClipping.setSaveDate(mClippingInfo.saveDate);
            mClipping.setPageOrder(mClippingInfo.pageOrder);
            mClipping.setTotalPage(mClippingInfo.totalPage);
            mClipping.setActualSizeW(mClippingInfo.actualSizeW);
            mClipping.setActualSizeH(mClippingInfo.actualSizeH);
            mClipping.setProductSegmentId(mClippingInfo.productSegmentId);
            mClipping.setProductId(mClippingInfo.productId);
            mClipping.setDesc1(mClippingInfo.desc1);
            mClipping.setDesc2(mClippingInfo.desc2);
            mClipping.setRevision(mClippingInfo.revision);
            mClipping.setEpubType(mClippingInfo.epubType);
            mClipping.setServiceType(mClippingInfo.serviceType);
            mClipping.setPageSpread(mClippingInfo.pageSpread);
            mClipping.setPageSum(mClippingInfo.pageSum);
            mClipping.setPageNo(mClippingInfo.pageNo);
            mClippingList.add(mClipping);
        }
        Timber.d("end getClippingInfoList");
        return mClippingList;
    }

    /**
     * クリッピング情報をMapに変換します。
     *
     * @param clippingInfo クリッピング情報
     * @return 変換したクリッピング情報のMap
     */
    public static Map<String, Object> toMapClippingInfo4Top(ClippingInfo clippingInfo) {
        // Builds a map keyed by id, text_main, text_sub, text_extra and segment_no for one
        // clipping.
        Timber.d("toMapClippingInfo4Top start");
        Map<String, Object> map = new HashMap<>();
        // The id, both texts and the extra text are fixed strings written here; none of them is
        // read from clippingInfo.
        map.put("id", "BWPF_CLIP_" + "[Page-No]");
        map.put("text_main", "[インデックス名]");
        map.put("text_sub", "[プロダクト名]");
        map.put("text_extra", "(39/114ページ)" + "2020/03/21 02:52:10" + " クリップ");
        // segment_no is the only value taken from the argument.
        map.put("segment_no", clippingInfo.getSegmentNo());
        return map;
    }


    /**
     * Reports whether the SUB account has at least one clipping row, using a count query instead
     * of loading the rows.
     */
    public static boolean hasClippingInfo() {
        boolean result = false;
        String accountId = SessionManager.getInstance().getAccountId(AccountType.SUB);

        // The read lock from DatabaseUtility.readLocks is held only for the query;
        // try-with-resources releases it even when the query throws.
        try (AutoCloseableLock ignored = DatabaseUtility.readLocks(ClippingsV2.class)) {
            result = SQLite.selectCountOf()
                    .from(ClippingsV2.class)
                    .where(ClippingsV2_Table.accountId.eq(accountId))
                    .hasData();
        } catch (SQLException e) {
            // Only android.database.SQLException is caught, and then false is returned; other
            // runtime exceptions propagate.
            Timber.e(e, "select to failed.");
        }
        return result;
    }


    /**
     * アカウントID宛のクリッピング情報をDBから取得します。
     *
     * @return アカウントID宛のクリッピング情報Map key=クリッピングID / value=クリッピング情報
     */
    public static Map<String, ClippingInfo> getAllClippingInfo() {
        // Returns the SUB account's clippings keyed by clipping id, newest save date first. Unlike
        // getClippingInfoOnly and getClippingInfoList, it also copies contentType and segmentNo,
        // so the values can be turned back into a Product.
        Timber.d("start getAllClippingInfo");
        // LinkedHashMap keeps the query's newest-first order when callers iterate. A repeated
        // clipping id would replace the earlier value but keep the earlier position.
        Map<String, ClippingInfo> postsMap = new LinkedHashMap<>();
        List<ClippingsV2> clippingList;
        ClippingInfo newClippingInfo;
        String mAccountId = SessionManager.getInstance().getAccountId(AccountType.SUB);
        // クリッピング情報を取得 //クリッピング日付順に取得
        clippingList = new Select().from(ClippingsV2.class)
                .where(ClippingsV2_Table.accountId.eq(mAccountId))
                .orderBy(ClippingsV2_Table.saveDate, false)
                .queryList();
        // An empty map, never null, is returned when the account has no clippings.
        if (clippingList.isEmpty()) {
            Timber.d("clippingList is null or empty");
            Timber.d("end getClippingInfoWithAccountId");
            return postsMap;
        }
        Timber.d("clippingList : size=%d", clippingList.size());

        // Rows arrive sorted by saveDate descending, because the ascending flag of orderBy is
        // false.
        for (ClippingsV2 mClippingInfo : clippingList) {
            newClippingInfo = new ClippingInfo();
            newClippingInfo.setAccountId(mClippingInfo.accountId);
            newClippingInfo.setClippingId(mClippingInfo.clippingId);
            newClippingInfo.setSaveDate(mClippingInfo.saveDate);
            newClippingInfo.setPageOrder(mClippingInfo.pageOrder);
            newClippingInfo.setTotalPage(mClippingInfo.totalPage);
            newClippingInfo.setActualSizeW(mClippingInfo.actualSizeW);
            newClippingInfo.setActualSizeH(mClippingInfo.actualSizeH);
            newClippingInfo.setProductSegmentId(mClippingInfo.productSegmentId);
            newClippingInfo.setProductId(mClippingInfo.productId);
            newClippingInfo.setDesc1(mClippingInfo.desc1);
            newClippingInfo.setDesc2(mClippingInfo.desc2);
            newClippingInfo.setRevision(mClippingInfo.revision);
            newClippingInfo.setEpubType(mClippingInfo.epubType);
            newClippingInfo.setServiceType(mClippingInfo.serviceType);
            newClippingInfo.setPageSpread(mClippingInfo.pageSpread);
            newClippingInfo.setPageSum(mClippingInfo.pageSum);
            newClippingInfo.setPageNo(mClippingInfo.pageNo);
            newClippingInfo.setContentType(mClippingInfo.contentType);
            newClippingInfo.setSegmentNo(mClippingInfo.segmentNo);

            // The key is the folder-derived clipping id, for example "00000003".
            postsMap.put(mClippingInfo.clippingId, newClippingInfo);
            Timber.d("  %s", newClippingInfo);
        }

        Timber.d("end getAllClippingInfo -> size=%d", postsMap.size());
        return postsMap;
    }

    /**
     * アカウントID宛のクリッピング件数をDBから取得します。
     *
     * @return アカウントID宛のクリッピング件数
     */
    public static int getClippingCount() {
        // Counts the SUB account's clippings by loading every row and taking the list size.
        // addClippingInfoWithProductId compares the result with getMaxNumOfCache before it creates
        // a new clipping.
        Timber.d("start getClippingCount");
        List<ClippingsV2> clippingList;
        String mAccountId = SessionManager.getInstance().getAccountId(AccountType.SUB);
        // An empty list gives 0 through the isEmpty branch; any other list gives its size.
        clippingList = new Select().from(ClippingsV2.class).where(ClippingsV2_Table.accountId.eq(mAccountId)).queryList();
        int result;
        if (clippingList.isEmpty()) {
            result = 0;
        } else {
            result = clippingList.size();
        }
        Timber.d("result : " + result);
        Timber.d("end getClippingCount");
        return result;
    }

    /**
     * プロダクトIDとページ情報が一致するクリッピングが登録されているかどうかの判定をします。
     *
     * @param product 商品情報
     * @param pageNo  ページ番号(単一ページのブラウザからならインデックス番号、
     *                見開きの場合はインデックス番号とインデックス+1)
     * @return true：一致するクリッピングが存在、false：存在しない
     */
    public static boolean searchClippingResult(Product product, List<Integer> pageNo) {
        // Reports whether a clipping of the same product, content type and segment already covers
        // the given pages. A null pageNo throws NullPointerException at size(), and any list size
        // other than 1 or 2 gives false.
        Timber.d("start searchClippingResult(%s, %s)", product, pageNo);
        boolean result;
        String mAccountId = SessionManager.getInstance().getAccountId(AccountType.SUB);

        // Single page: a row matches when its pageOrder is the page, or when it is a spread
        // (pageSum "2") starting one page earlier. Example: page 39 matches a row with pageOrder
        // 39, or a spread row with pageOrder 38, which covers 38 and 39.
        if (pageNo.size() == 1) {
            result = SQLite.selectCountOf()
                    .from(ClippingsV2.class)
                    .where(ClippingsV2_Table.accountId.eq(mAccountId))
                    .and(ClippingsV2_Table.productId.eq(product.getProductId()))
                    .and(ClippingsV2_Table.contentType.eq(product.getContentType().toInt()))
                    .and(ClippingsV2_Table.segmentNo.eq(product.getSegmentNo()))
                    .and(OperatorGroup.clause().and(ClippingsV2_Table.pageOrder.eq(pageNo.get(0)))
                            .or(OperatorGroup.clause().and(ClippingsV2_Table.pageSum.eq("2")).and(ClippingsV2_Table.pageOrder.eq(pageNo.get(0) - 1))))
                    .hasData();
        } else if (pageNo.size() == 2) {
            // Spread: a row matches when its pageOrder equals either page. Example: [38, 39]
            // matches rows starting at 38 or at 39, whatever their pageSum.
            result = SQLite.selectCountOf()
                    .from(ClippingsV2.class)
                    .where(ClippingsV2_Table.accountId.eq(mAccountId))
                    .and(ClippingsV2_Table.productId.eq(product.getProductId()))
                    .and(ClippingsV2_Table.contentType.eq(product.getContentType().toInt()))
                    .and(ClippingsV2_Table.segmentNo.eq(product.getSegmentNo()))
                    .and(OperatorGroup.clause().and(ClippingsV2_Table.pageOrder.eq(pageNo.get(0)))
                            .or(ClippingsV2_Table.pageOrder.eq(pageNo.get(1))))
                    .hasData();
        } else {
            // Reached for an empty list or for three or more pages.
            result = false;
        }
        Timber.d("end searchClippingResult() -> %s", result);
        return result;
    }

    /**
     * クリッピング可能な最大数を取得します。
     *
     * @return 可能なクリッピング数
     */
    public static int getMaxNumOfCache() {
        // Reads the clipping limit from Configuration under MAX_NUM_OF_CLIPPING and falls back to
        // MAX_CLIPPING_COUNT (100) when nothing is stored.
        Timber.d("start getMaxNumOfCache");
        Integer num = (Integer) Configuration.get(ConfigurationKey.MAX_NUM_OF_CLIPPING);
        // Only an absent or null value falls back; a stored value of another type would fail at
        // the Integer cast above instead.
        if (num == null) {
            num = MAX_CLIPPING_COUNT;
        }
        Timber.d("num : " + num);
        Timber.d("end getMaxNumOfCache");
        return num;
    }

    /**
     * クリッピングする最大数(変更用)
     */
    private static void setMaxNumOfClipping(int num) {
        // Stores the limit under the same key that getMaxNumOfCache reads, so later limit checks
        // in addClippingInfoWithProductId use the new value.
        Timber.d("start setMaxNumOfClipping");
        Timber.d("num : " + num);
        Configuration.put(ConfigurationKey.MAX_NUM_OF_CLIPPING, num);
        Timber.d("end setMaxNumOfClipping");
    }


    /**
     * epubタイプを取得します。
     *
     * @param clippingId クリッピングID
     * @return epub_type
     */
    public static String getEpubType(String clippingId) {
        // Returns the stored epub type of one clipping, or "" when the SUB account has no clipping
        // with that id.
        Timber.d("start getEpubType");
        Timber.d("clippingId : " + clippingId);
        String epubType = "";
        ClippingInfo mClipping;
        // One database lookup per call; a stored null is passed through as null, not replaced by
        // "".
        mClipping = getClippingInfoOnly(clippingId);
        if (mClipping == null) {
            Timber.d("epubType : " + epubType);
            Timber.d("end getEpubType");
            return epubType;
        }
        epubType = mClipping.getEpubType();
        Timber.d("epubType : " + epubType);
        Timber.d("end getEpubType");
        return epubType;
    }

    /**
     * サービスタイプを取得します
     *
     * @param clippingId クリッピングID
     * @return サービスタイプ
     */
    public static String getServiceType(String clippingId) {
        // Returns the stored service type string, which createClippingInfo derives from the
        // numeric service type; "" when there is no such clipping.
        Timber.d("start getServiceType");
        Timber.d("clippingId : " + clippingId);
        String serviceType = "";
        ClippingInfo mClipping;
        mClipping = getClippingInfoOnly(clippingId);
        if (mClipping == null) {
            Timber.d("serviceType : " + serviceType);
            Timber.d("end getServiceType");
            return serviceType;
        }
        serviceType = mClipping.getServiceType();
        Timber.d("serviceType : " + serviceType);
        Timber.d("end getServiceType");
        return serviceType;
    }

    /**
     * ページ見開き位置を取得します。
     *
     * @param clippingId クリッピングID
     * @return ページ見開き位置、該当する情報がない場合は""
     */
    public static String getPageSpread(String clippingId) {
        // Returns the stored spread position of the first clipped page, copied from spine or
        // page-order info at creation; "" when there is no such clipping.
        Timber.d("start getPageSpread");
        Timber.d("clippingId : " + clippingId);
        String pageSpread = "";
        ClippingInfo mClipping;
        mClipping = getClippingInfoOnly(clippingId);
        if (mClipping == null) {
            Timber.d("pageSpread : " + pageSpread);
            Timber.d("end getPageSpread");
            return pageSpread;
        }
        pageSpread = mClipping.getPageSpread();
        Timber.d("pageSpread : " + pageSpread);
        Timber.d("end getPageSpread");
        return pageSpread;

    }

    /**
     * 見開きか単ページか
     *
     * @param clippingId クリッピングID
     * @return ページ数
     * <pre>
     *          "2":見開き
     *          "1":単ページ
     *          "" :該当する情報がない場合
     * </pre>
     */
    public static String getPageSum(String clippingId) {
        // The stored value is "2" or "1", because createClippingInfo sets it from the size of the
        // page list.
        Timber.d("start getPageSum");
        Timber.d("clippingId : " + clippingId);
        String pageSum = "";
        ClippingInfo mClipping;
        mClipping = getClippingInfoOnly(clippingId);
        if (mClipping == null) {
            Timber.d("pageSum : " + pageSum);
            Timber.d("end getPageSum");
            return pageSum;
        }
        pageSum = mClipping.getPageSum();
        Timber.d("pageSum : " + pageSum);
        Timber.d("end getPageSum");
        return pageSum;
    }

    /**
     * ページ番号を取得します。
     *
     * @param clippingId クリッピングID
     * @return 取得したページ番号
     * <pre>
     *          0: 該当する情報がない場合
     * </pre>
     */
    public static long getPageOrder(String clippingId) {
        // 0 is returned when there is no such clipping; otherwise the first page order, for a
        // spread the left-printed page recorded at creation.
        Timber.d("start getPageOrder");
        Timber.d("clippingId : " + clippingId);
        long pageOrder = 0;
        ClippingInfo mClipping;
        mClipping = getClippingInfoOnly(clippingId);
        if (mClipping == null) {
            Timber.d("pageOrder : " + pageOrder);
            Timber.d("end getPageOrder");
            return pageOrder;
        }
        pageOrder = mClipping.getPageOrder();
        Timber.d("pageOrder : " + pageOrder);
        Timber.d("end getPageOrder");
        return pageOrder;
    }

    /**
     * プロダクトIDを取得します。
     *
     * @param clippingId クリッピングID
     * @return プロダクトID
     * <pre>
     *          "": 該当する情報がない場合
     * </pre>
     */
    public static String getProductId(String clippingId) {
        // Returns the product id stored on the clipping, or "" when the SUB account has none with
        // that id.
        Timber.d("start getProductId: clippingId=%s", clippingId);
        String productId = "";
        ClippingInfo mClipping;
        mClipping = getClippingInfoOnly(clippingId);
        if (mClipping == null) {
            Timber.d("end getProductId: clippingInfo=null");
            return productId;
        }
        productId = mClipping.getProductId();
        Timber.d("end getProductId: productId=%s", productId);
        return productId;
    }

    /**
     * 指定ページのクリッピングを作成し登録します。
     *
     * @param product   商品情報
     * @param activity  クリッピングを実行したActivity
     * @param pageNo    ページ番号(単一ページのブラウザからならインデックス番号、
     *                  見開きの場合はインデックス番号とインデックス+1)
     * @param pageCount 総ページ数
     * @param callback  コールバッククラス
     */
    public static void addClippingInfoWithProductId(Product product, final FragmentActivity activity,
                                                    final List<Integer> pageNo,
                                                    long pageCount,
                                                    AddClippingInfoWithProductIdCloseDialogCallback callback) {
        // Creates one clipping, checking in this order: free space, product id, page list, whether
        // the page allows clipping, duplicates, count limit; then folder, file copy, record build
        // and save. Each failure reports through callback.onFinished(false, message) and returns,
        // and success reports onFinished(true, null). A null callback is allowed and simply gets
        // no report.
        Timber.d("start addClippingInfoWithProductId");
        Timber.d("product : " + product);
        Timber.d("pageCount : " + pageCount);
        //生成用パスチェック
        StorageType targetStorageType = StorageType.INTERNAL;
        // Only internal storage is checked; the same StorageType.INTERNAL is later used to find
        // the content directory and the format.
        long storagePath = StorageUtility.getUsableSpace(targetStorageType);
        Timber.d("usableSpace : " + storagePath);
        Timber.d("CLIPPING_CAPACITY_SIZE : " + CLIPPING_CAPACITY_SIZE);
        // Example: 900000 usable bytes is below 1024000, so the method stops with capacity_over
        // and error 2008 before anything is written.
        if (storagePath < CLIPPING_CAPACITY_SIZE) {
            Timber.d("usableSpace < CLIPPING_CAPACITY_SIZE");
            if (callback != null) {
                callback.onFinished(false, MwDialogMessage.dialogMsg(R.string.capacity_over, ErrorNo.NO_2008));
            }
            return;
        }
        String productId = product.getProductId();
        // Without a product id, no clipping id, segment id or file paths can be built, so this is
        // logged as error 1601.
        if (productId == null || productId.isEmpty()) {
            Timber.d("productId is null or empty");
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_1601, "%s,%s", product.toStringForErrorLogFormat(), pageNo);
            if (callback != null) {
                callback.onFinished(false, MwDialogMessage.dialogMsg(R.string.failed_register_clipping_dialog_message, ErrorNo.NO_1601));
            }
            return;
        }
        // The first element of pageNo is read next, so an empty or null list must be rejected
        // here.
        if (pageNo == null || pageNo.size() <= 0) {
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_1601, "%s,%s", product.toStringForErrorLogFormat(), pageNo);
            if (callback != null) {
                callback.onFinished(false, MwDialogMessage.dialogMsg(R.string.failed_register_clipping_dialog_message, ErrorNo.NO_1601));
            }
            return;
        }

        // 必要な情報を取得
        final int firstPageNum = pageNo.get(0);
        // Three lookups for the first page: page-order info for the older structure, CMS info, and
        // spine info for the newer structure. Which of them must be present depends on isExists
        // below.
        final PageOrderInfo pageOrderInfo = ContentInfoManager.getPageOrderInfo(product, firstPageNum, false);
        final CmsImprovedContentInfo cmsImprovedContentInfo = ContentInfoManager.getCmsImprovedContentInfo(product);
        final SpineInfo pageInfo = ContentInfoManager.getPageInfo(firstPageNum, product);
        // 新構造対応 START
        // クリッピングデータがManifestに記載されていた時のみクリッピング可能
        // クリッピング可否はインデックス毎のため
        // クリッピング対象のspineIdxで確認
        final boolean isExists = ContentInfoManager.isExistContentInfoInCdb(product, targetStorageType);
        // New-format content (isExists) requires spine info, other content requires page-order
        // info; if the required one is missing, the page cannot be clipped and error 1601 is
        // logged.
        if (isExists ? pageInfo != null : pageOrderInfo != null) {
            // クリッピングを表示
            boolean isExistClipping;
            // For new-format content with CMS info, a page is clippable when its spine index is
            // listed in mClippingSpines. Otherwise a non-zero mClipping on its page-order info
            // decides.
            if (isExists && cmsImprovedContentInfo != null) {
                Timber.d("mClippingSpines=%s, spineIdex=%s", cmsImprovedContentInfo.mClippingSpines,
                        pageInfo.mSpineIdex);
                isExistClipping = cmsImprovedContentInfo.mClippingSpines.contains(pageInfo.mSpineIdex);
            } else {
                // With isExists true but no CMS info, this branch also runs, and then
                // pageOrderInfo may be null, which counts as not clippable.
                isExistClipping = pageOrderInfo != null && pageOrderInfo.mClipping != 0;
            }
            if (isExistClipping) {
                Timber.d("isExistClipping");
                // For a spread, the second page must pass the same test; if only the first page
                // allows clipping, the whole spread is refused.
                if (pageNo.size() == 2) {
                    PageOrderInfo pageOrderSecond;
                    SpineInfo pageInfo2;
                    boolean isExistClipping2;
                    pageOrderSecond = ContentInfoManager.getPageOrderInfo(product, pageNo.get(1), false);
                    pageInfo2 = ContentInfoManager.getPageInfo(pageNo.get(1), product, false);
                    // Old-structure result for the second page; a missing page-order info counts
                    // as not clippable.
                    isExistClipping2 = pageOrderSecond != null ? pageOrderSecond.mClipping != 0 : false;
                    // For new-format content with CMS info, the spine-list test replaces the line
                    // above; a null spine info for the second page means not clippable.
                    isExistClipping2 = isExists && cmsImprovedContentInfo != null ? pageInfo2 != null && cmsImprovedContentInfo.mClippingSpines.contains(pageInfo2.mSpineIdex) : isExistClipping2;
                    if (!isExistClipping2) {
                        //クリッピング登録だめ
                        if (callback != null) {
                            callback.onFinished(false, ContextUtility.getContext().getString(R.string.can_not_clipping_register_dialog_message));
                        }
                        return;
                    }
                }
            } else {
                //クリッピング登録だめ
                // クリッピングを表示できないコンテンツのメッセージ
                Timber.d("pageOrderInfo.mClipping == 0");
                if (callback != null) {
                    callback.onFinished(false, ContextUtility.getContext().getString(R.string.can_not_clipping_register_dialog_message));
                }
                return;
            }
        } else {
            Timber.d("pageOrderInfo == null");
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_1601, "%s,%s", product.toStringForErrorLogFormat(), pageNo);
            if (callback != null) {
                callback.onFinished(false, MwDialogMessage.dialogMsg(R.string.failed_register_clipping_dialog_message, ErrorNo.NO_1601));
            }
            return;
        }
        // The product segment id groups a clipping with its index or article. createClippingInfo
        // later rejects an empty one.
        String currentProductSegmentId = "";
        // 新構造対応 START
        // クリッピングデータがManifestに記載されていた時のみクリッピング可能
        // クリッピング可否はインデックス毎のため
        // クリッピング対象のspineIdxで判断
        if (isExists) {
            // インデックスID単位でクリッピングする
            // 最後のインデックスを基準にする
            if (!pageInfo.mIndexIds.isEmpty()) {
                // When a page belongs to several indexes, the last index id is used; for example
                // index ids [A, B] give a segment id built from B.
                currentProductSegmentId = Product.createProductSegmentId(productId, pageInfo.mIndexIds.get(pageInfo.mIndexIds.size() - 1), null);
            } else {
                // インデックスにリンクされていないファイルはspineIndexで判断する
                currentProductSegmentId = Product.createProductSegmentId(productId, pageInfo.mSpineIdex, null);
            }
        } else {
            // CMSコンテントの場合
            if (cmsImprovedContentInfo != null && !TextUtils.isEmpty(cmsImprovedContentInfo.mStructuralId)) {
                // CMS content prefixes the article number with the structural id and "_", so
                // structural id X and article number 5 give "X_5".
                String articleNoCms = cmsImprovedContentInfo.mStructuralId + "_" + pageOrderInfo.mArticleNo;
                currentProductSegmentId = Product.createProductSegmentId(productId, null, articleNoCms);
            } else {
                // Plain older content uses the article number alone.
                currentProductSegmentId = Product.createProductSegmentId(productId, null, pageOrderInfo.mArticleNo);
            }
        }
        // 新構造対応 END
        Timber.d("currentProductSegmentId : " + currentProductSegmentId);

        /** ----------商品IDとページNo(見開きはその1つ前の数字もチェック)が一致するものが有るか ---------- */
        boolean result = searchClippingResult(product, pageNo);
        // A clipping that already covers these pages ends the attempt with the exist_clipping
        // message; nothing is written.
        if (result) {
            Timber.d("result == 1");
            if (callback != null) {
                callback.onFinished(false, ContextUtility.getContext().getString(R.string.exist_clipping_register_dialog_message));
            }
            return;
        }

        /** ---------- クリッピング可能な数 ---------- */
        int count = getClippingCount();
        // The limit comes from Configuration or the default of 100.
        int max = ClippingManager.getMaxNumOfCache();
        // Example with the default limit: 100 existing clippings make count >= max true, so a new
        // one is refused; at 99 it goes ahead.
        if (count >= max) {
            Timber.d("count >= max");
            if (callback != null) {
                callback.onFinished(false, ContextUtility.getContext().getString(R.string.over_clipping_register_dialog_message));
            }
            return;
        }

        /** ---------- クリッピングディレクトリの作成 ---------- */
        String clippingDir = createClippingDirectory();
        // Starts empty and is set only when the content directory is known; copyClippingFiles
        // receives "" when getContentDir returns null.
        String sourcePath = "";

        try {
            // createClippingDirectory returns null when there is no root directory and "" when
            // mkdirs fails; both are caught here before any file is written.
            if (StringUtility.isNullOrEmpty(clippingDir)) {
                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_1601, "%s,%s", product.toStringForErrorLogFormat(), pageNo);
                if (callback != null) {
                    callback.onFinished(false, MwDialogMessage.dialogMsg(R.string.failed_register_clipping_dialog_message, ErrorNo.NO_1601));
                }
                return;
            }

            // ソースパス取得
            MwFile contentDir = ContentUtility.getContentDir(product, targetStorageType);
            // From here on the folder exists, and the IOException catch below is what removes it
            // again.
            sourcePath = contentDir != null ? contentDir.getPath() : "";

            // 必要ファイルをクリッピングフォルダにコピー
            boolean result1 = copyClippingFiles(sourcePath, clippingDir,
                    product, targetStorageType, pageNo, pageOrderInfo, pageInfo);
            // A false result means a thumbnail source file was missing. Missing images, xhtml or
            // pdf files arrive as IOException instead and go to the catch below.
            if (!result1) {
                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_1601, "%s,%s", product.toStringForErrorLogFormat(), pageNo);
                if (callback != null) {
                    callback.onFinished(false, MwDialogMessage.dialogMsg(R.string.failed_register_clipping_dialog_message, ErrorNo.NO_1601));
                }
                return;
            }
            // クリッピングデータ作成
            ClippingInfo clippingInfo = createClippingInfo(product, targetStorageType, pageNo, pageCount, clippingDir,
                    currentProductSegmentId, pageOrderInfo, pageInfo);
            // DB登録 (DBに追加する)
            boolean result2 = addClippingInfo(clippingInfo);
            // Turning a failed save into an IOException sends it through the same rollback as a
            // failed copy, so no folder is left without a row.
            if (!result2) {
                Timber.d("addClippingInfo : false");
                throw new IOException();
            }
            Timber.d("addClippingInfo : true");
            // Listeners are notified with the new clipping id only after the row has been saved.
            ClippingEventHandler.eventBuilder()
                    .id(clippingInfo.getClippingId())
                    .notifyInserted();
            if (callback != null) {
                // A null message on success is allowed by the callback contract.
                callback.onFinished(true, null);
            }
        } catch (IOException e) {
            Timber.e(e, "IOException : ");
            // Rollback: deleteClippingFolder turns the folder's eight-character name into a
            // Product and deletes its contents and last-page info. Only IOException is caught;
            // runtime exceptions propagate without this cleanup.
            deleteClippingFolder(activity, clippingDir);
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_1601, "%s,%s", product.toStringForErrorLogFormat(), pageNo);
            if (callback != null) {
                callback.onFinished(false, MwDialogMessage.dialogMsg(R.string.failed_register_clipping_dialog_message, ErrorNo.NO_1601));
            }
        }
        Timber.d("end addClippingInfoWithProductId");
    }

    /**
     * クリッピング保存完了通知用コールバック
     */
    public interface AddClippingInfoWithProductIdCloseDialogCallback {

        /**
         * クリッピング保存完了時にコールされる
         *
         * @param result  セーブ結果
         * @param message 表示メッセージ（Nullなら自動生成）
         */
        void onFinished(boolean result, String message);
    }

    /**
     * mimetypeファイルの作成
     *
     * @param filePath ファイルのフルパス
     */
    private static void createMimeTypeFile(String filePath) {

        // Writes the literal mimetype text to filePath using the platform default charset.
        // Failures are logged and not passed on; the second close in finally is harmless after a
        // successful close.
        OutputStream outStream = null;
        try {
            // The whole file content, with no trailing newline.
            String mimeTypeStr = "application/epub+zip";
            outStream = new FileOutputStream(filePath);
            outStream.write(mimeTypeStr.getBytes());
            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            Timber.e(e, "IOException : ");
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    Timber.e(e, "IOException : ");
                }
            }
        }

    }

    /**
     * ファイルを暗号化してコピー
     *
     * @param sourcePath      元ファイルのフルパス
     * @param destinationPath コピー先ファイルのフルパス
     * @param key             キー
     * @throws IOException
     */
    private static void copyEncryptTransfer(String sourcePath, String destinationPath, byte[] key) throws IOException {

        // The whole source is read into memory before the destination stream is opened. This lets
        // source and destination be the same file. A write failure is logged and thrown to the
        // caller.
        byte[] src = readFileBytes(sourcePath);
        // The encrypted result of the whole file is built in memory first, so copyEncryptTransfer
        // can write it over its own source, as combineImages does.
        byte[] decryptResult =
                SecurityManager.encrypt(src, key);

        OutputStream outStream = null;
        try {

            // Opening the output stream truncates the destination; for an in-place call the source
            // bytes are already held in memory.
            outStream = new FileOutputStream(destinationPath);
            outStream.write(decryptResult);
            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            Timber.e(e, "IOException : ");
            // Unlike createMimeTypeFile, a write failure is rethrown, so combineImages and its
            // callers see it.
            throw e;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    Timber.e(e, "IOException : ");
                }
            }
        }

    }

    /**
     * クリッピングに必要なファイルをクリッピングフォルダにコピーします。
     *
     * @param sourcePath        コンテンツの保存場所
     * @param destinationPath   クリッピングフォルダのパス
     * @param product           商品情報
     * @param targetStorageType ストレージタイプ
     * @param pageNo            ページ番号のリスト
     * @param pageOrderInfo     最初のページのページ順情報
     * @param pageInfo          最初のページのspine情報
     * @return true:成功、false:サムネイル元ファイルが存在しない場合
     * @throws IOException ファイル取得失敗時に発生(ロールバック時にクリッピングフォルダ情報を削除するため)
     */
    private static boolean copyClippingFiles(String sourcePath,
                                             String destinationPath,
                                             Product product,
                                             StorageType targetStorageType,
                                             List<Integer> pageNo,
                                             PageOrderInfo pageOrderInfo,
                                             SpineInfo pageInfo) throws IOException {
        // Fills the clipping folder: thumbnail, MW-Product marker, page images, xhtml, optional
        // pdf, navigation document, standard.opf, styles, content keys, container.xml and
        // mimetype. It then strips standard.opf down to the clipped pages' itemref lines. It
        // returns false only when a thumbnail source is missing; other problems throw IOException
        // so the caller can roll back.
        Timber.d("start copyClippingFiles");
        ContentInfo mContentInfo = ContentInfoManager.getContentInfo(product);
        String leftSpineIndex = "";
        String rightSpineIndex = "";
        String pageSpread = "";
        String leftImageIndex = "";
        String rightImageIndex = "";
        PageOrderInfo pageOrderRight = null;
        SpineInfo pageInfoRight = null;
        // 新構造対応 START
        // クリッピングデータがManifestに記載されていた時のみクリッピング可能
        // クリッピング可否はインデックス毎のため
        // クリッピング対象のspineIdxで確認
        final boolean isExists = ContentInfoManager.isExistContentInfoInCdb(product, targetStorageType);
        // Either content info or new-format content is required; with neither, no spine or page
        // indexes can be found, so an IOException is thrown.
        if (mContentInfo != null || isExists) {
            // 新構造対応 END
            // spineIdxからファイルを判断する
            if (isExists && pageInfo != null) {
                // New format: the spine index names the xhtml and the spine entry, and the element
                // index names the image and pdf files.
                leftSpineIndex = pageInfo.mSpineIdex;
                pageSpread = pageInfo.mPageSpread;
                leftImageIndex = pageInfo.mElementIdex;
            } else if (pageOrderInfo != null) {
                // Older format: the page number is used both as spine index and as image index.
                leftSpineIndex = pageOrderInfo.mPageNo;
                pageSpread = pageOrderInfo.mPageSpread;
                leftImageIndex = pageOrderInfo.mPageNo;
            }
        } else {
            throw new IOException();
        }
        int size = pageNo.size();
        // For a spread, the right page's indexes are looked up the same way. The right page reuses
        // pageSpread only through the left page's value.
        if (size == 2) {// 見開きの場合
            // 新構造対応 START
            // クリッピングデータがManifestに記載されていた時のみクリッピング可能
            // クリッピング可否はインデックス毎のため
            // クリッピング対象のspineIdxで確認
            pageOrderRight = ContentInfoManager.getPageOrderInfo(product, pageNo.get(1), false);
            if (isExists) {
                pageInfoRight = ContentInfoManager.getPageInfo(pageNo.get(1), product, false);
            }
            // 新構造対応 END
            // spineIdxからファイルを判断する
            if (isExists && pageInfoRight != null) {
                rightSpineIndex = pageInfoRight.mSpineIdex;
                rightImageIndex = pageInfoRight.mElementIdex;
            } else if (pageOrderRight != null) {
                rightSpineIndex = pageOrderRight.mPageNo;
                rightImageIndex = pageOrderRight.mPageNo;
            }
        }
        //-----ディレクトリ作成---------------------------------------------------------------------
        File thumb = new File(destinationPath + "/thumbnail");
        // Creates the destination folder tree down to thumbnail; later mkdirs calls add the item
        // and META-INF folders.
        thumb.mkdirs();
        //-----icon作成-----------------------------------------------------------------------------
        Product p = new Product(product.getProductId(), ContentType.AUTHORIZED, product.getSegmentNo());
        // Thumbnail paths are built for an AUTHORIZED Product with the same id and segment,
        // whatever the clipped product's own content type.
        String sourceFile = sourcePath + "/" + ContentUtility.getSimagePath(p, leftSpineIndex);
        File sf = new File(sourceFile);
        // A missing thumbnail returns false before anything but the thumbnail folder has been
        // created.
        if (!sf.exists()) {
            Timber.w("Thumbnail file doesn't exist: %s", sourceFile);
            return false;
        }
        String destinationFile = destinationPath + "/thumbnail/cover.jpg";
        String destinationFileDcf = destinationFile + ".ckey.enc";
        //MW-Productファイル作成
        try {
            // An empty MW-Product file is created in the clipping folder; a failure is only logged
            // and the copy continues.
            File productFile = new File(destinationPath + "/MW-Product");
            if (!productFile.createNewFile()) {
                Timber.w("copyClippingFiles(): failed create MW-Product file.");
            }
        } catch (IOException e) {
            Timber.e(e, "failed create MW-Product file.");
        }
        // A single page's thumbnail is copied byte for byte to cover.jpg.ckey.enc; a spread is
        // combined into one image instead.
        if (pageNo.size() != 2) {
            // サムネイルをコピー
            copyTransfer(sourceFile, destinationFileDcf);
        } else {
            // The right page's thumbnail must also exist, otherwise false is returned.
            sourceFile = sourcePath + "/" + ContentUtility.getSimagePath(p, rightSpineIndex);
            sf = new File(sourceFile);
            if (!sf.exists()) {
                Timber.w("Thumbnail file doesn't exist: %s", sourceFile);
                return false;
            }

            // 見開き対応
            if ("left".equals(pageSpread)) {
                // When the first page's spread is "left", the first page goes on the left of the
                // combined thumbnail.
                combineImages(product, sourcePath + "/" + ContentUtility.getSimagePath(p, leftSpineIndex), sourceFile, destinationFileDcf);
            } else {
                // Otherwise the order is swapped and the second page is drawn on the left.
                combineImages(product, sourceFile, sourcePath + "/" + ContentUtility.getSimagePath(p, leftSpineIndex), destinationFileDcf);
            }
        }
        // PDF版か否か取得。
        boolean isPdf = DownloadUtility.getAvailableEpubType(product) == ServiceManager.EpubType.PDF;
        //-----フォルダ作成------------------------------------------------------------------------
        new File(destinationPath + "/item/image").mkdirs();
        // The pdf folder is created only when the available epub type is PDF; copyImageClipping
        // copies pdf files only in that case too.
        if (isPdf) {
            // PDF
            new File(destinationPath + "/item/pdf").mkdirs();
        }
        new File(destinationPath + "/item/xhtml").mkdirs();
        new File(destinationPath + "/item/style").mkdirs();
        new File(destinationPath + "/META-INF").mkdirs();

        Timber.d("folder create success");

        //-----必要な画像とページをコピー----------------------------------------------------------
        copyImageClipping(leftSpineIndex, leftImageIndex, sourcePath, destinationPath, isPdf);
        // The right page is copied by the same rules; any missing file throws IOException.
        if (pageNo.size() == 2) {
            copyImageClipping(rightSpineIndex, rightImageIndex, sourcePath, destinationPath, isPdf);
        }

        //-----必要なファイルをコピー--------------------------------------------------------------
        // ナビゲーションファイルコピー
        // 認証済みコンテンツのnavDocを使用する
        copyFileForClipping("/" + ContentUtility.getItemNavDocXhtml(isPdf ? ServiceManager.EpubType.PDF : ServiceManager.EpubType.JPEG, p.getContentCode())
                , sourcePath, destinationPath);

        // スタンダードファイルコピー
        copyFileForClipping("/item/standard.opf", sourcePath, destinationPath);

        // スタイルファイルコピー
        File files[] = new File(sourcePath + "/item/style").listFiles();
        // listFiles returns null when item/style is not a directory, and the loop would then throw
        // NullPointerException.
        for (File sFile : files) {
            copyFileForClipping("/item/style/" + sFile.getName(), sourcePath, destinationPath);
        }

        // content-key
        // コンテントキーをレガシーなパスに変換しながらコピー
        final File keyFiles[] = new File(sourcePath + "/key").listFiles();
        // Only entries of the key folder whose names match CONTENT_KEY_PATH_PATTERN are copied,
        // each under the path returned by convertContentKeyPathToLegacy.
        for (File sFile : keyFiles) {
            // 現在のkeyフォルダにあるフォルダ名がこのパターンに合致するかチェックする
            Matcher matcher = ContentUtility.CONTENT_KEY_PATH_PATTERN.matcher(sFile.getName());
            // matches() tests the whole name, not a prefix.
            if (matcher.matches()) {
                final String sourceFile2 = sourcePath + "/key/" + sFile.getName();
                Timber.d("sourceFile : " + sourceFile2);
                // 保存場所もレガシーなパスに設定する
                final String destinationFile2 = destinationPath + "/" + ContentUtility.convertContentKeyPathToLegacy(sFile.getName());
                Timber.d("destinationFile : " + destinationFile2);
                // Any copy failure here propagates as IOException and leads to rollback in the
                // caller.
                copyTransfer(sourceFile2, destinationFile2);
                Timber.d("content-key copy success");
            }
        }

        // コンテナファイルコピー
        copyTransfer(sourcePath + "/" + ContentUtility.getContainerXmlPath(p, DownloadUtility.getAvailableEpubType(product)),
                destinationPath + "/META-INF/container.xml");

        // mimetypeファイルコピー
        copyFileForClipping("/mimetype", sourcePath, destinationPath);

        //-----スタンダードファイルの細工---------------------------------------------------------
        final StringBuilder builder = new StringBuilder();
        // Rewrites the copied standard.opf in place: the file is read fully into builder, deleted,
        // and written again.
        final String standardPath = destinationPath + "/item/standard.opf";
        final File file = new File(standardPath);
        final BufferedReader fileReader = new BufferedReader(new FileReader(file));

        String line = fileReader.readLine();

        // Blank lines are dropped, non-itemref lines are kept as they are, and itemref lines are
        // kept only for the clipped pages.
        while (line != null) {
            if (ITEM_REF_PATTERN.matcher(line).find()) {
                // contains is a substring test, so a line is kept when the spine index text
                // appears anywhere in it.
                if (line.contains(leftSpineIndex)) {
                    builder.append(line);
                    builder.append("\n");
                    Timber.d("line : " + line);
                    Timber.d("root A");
                }
                if (pageNo.size() == 2) {
                    if (line.contains(rightSpineIndex)) {
                        builder.append(line);
                        builder.append("\n");
                        Timber.d("line : " + line);
                        Timber.d("root B");
                    }
                }
            } else if (!"".equals(line)) {
                // Lines are joined with "\n", whatever line endings the source file used.
                builder.append(line);
                builder.append("\n");
            }
            line = fileReader.readLine();
        }
        fileReader.close();
        // The delete happens after the reader is closed; FileWriter below recreates the file at
        // the same path.
        file.delete();

        final File fileTo = new File(standardPath);
        final PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(fileTo)));
        // println adds a line separator after the builder's last "\n", so the file ends with one
        // extra line break.
        printWriter.println(builder.toString());
        printWriter.close();

        Timber.d("standard* file fix success");
        Timber.d("end copyClippingFiles");

        return true;
    }

    /**
     * クリッピング画像をコピーします
     *
     * @param pageNoIndex 取得したいページのインデックスID
     * @param imgNoIndex  取得したい画像のインデックスID
     * @param sourcePath  コンテンツの存在するフォルダのフルパス
     * @param outPath     コピー先フォルダのフルパス
     * @param isPdf       PDF版か否か
     * @throws IOException
     */
    private static void copyImageClipping(String pageNoIndex, String imgNoIndex, String sourcePath, String outPath, boolean isPdf)
            throws IOException {

        // Copies the image, the xhtml and, for PDF, the pdf file of one page, matching file names
        // on the text before the first dot. Any required file that cannot be found throws
        // IOException, which is logged and rethrown.
        Timber.d("start copyImageClipping");

        try {

            // 画像コピー
            File imageFiles[] = new File(sourcePath + "/item/image").listFiles();
            boolean isExist = false;
            // If item/image cannot be listed, the image step is skipped entirely and no "not
            // found" error is raised for it.
            if (imageFiles != null) {
                for (File sFile : imageFiles) {
                    String fileNameFull = sFile.getName();
                    String[] imgNoArr = fileNameFull.split("\\.");
                    // Example: a source name "a.b.c.d" splits into four parts; with imgNoIndex "a"
                    // it is copied as "a.b.ckey.enc", keeping the first two parts and adding the
                    // suffix.
                    if (imgNoIndex.equals(imgNoArr[0])) {
                        if (imgNoArr.length == 4) {
                            copyTransfer(sourcePath + "/item/image/" + fileNameFull,
                                    String.format("%s/item/image/%s.%s%s", outPath, imgNoArr[0], imgNoArr[1], ".ckey.enc"));
                            isExist = true;
                            break;
                        }
                    }
                }
                // For PDF content without a matching image, a thumbnail from item/simage matched
                // on the page index stands in and is copied under its own name into item/image.
                if (!isExist && isPdf) {
                    // 新構造対応 START
                    // PDFの場合はsimageフォルダからインデックスに掲載されている画像を取得する
                    final File sImageFiles[] = new File(sourcePath + "/item/simage").listFiles();
                    // A missing item/simage folder gives a null array, and this loop then throws
                    // NullPointerException.
                    for (File sFile : sImageFiles) {
                        final String fileName = sFile.getName();
                        String[] fileNoArr = fileName.split("\\.");
                        if (pageNoIndex.equals(fileNoArr[0])) {
                            // Names with two or four dot-separated parts are accepted, for example
                            // "a.b" or "a.b.c.d".
                            if (fileNoArr.length == 2 || fileNoArr.length == 4) {
                                copyTransfer(sourcePath + "/item/simage/" + fileName,
                                        outPath + "/item/image/" + fileName);
                                isExist = true;
                                break;
                            }
                        }
                    }
                    // 新構造対応 END
                }
                // Reached when neither item/image nor, for PDF, item/simage had a match.
                if (!isExist) {
                    throw new IOException("Source image is not found!");
                }
            }
            // xhtml部分コピー
            File xhtmlFiles[] = new File(sourcePath + "/item/xhtml").listFiles();
            // As with images, a missing xhtml folder skips this step without an error.
            if (xhtmlFiles != null) {
                isExist = false;
                for (File sFile : xhtmlFiles) {
                    String fileNameFull = sFile.getName();
                    String[] fileNoArr = fileNameFull.split("\\.");

                    if (pageNoIndex.equals(fileNoArr[0])) {
                        // Only names with exactly two parts match, and the copy is always written
                        // and read as "<index>.xhtml", whatever the second part is.
                        if (fileNoArr.length == 2) {
                            copyTransfer(sourcePath + "/item/xhtml/" + fileNoArr[0] + ".xhtml",
                                    outPath + "/item/xhtml/" + fileNoArr[0] + ".xhtml");
                            isExist = true;
                            break;
                        }
                    }
                }
                if (!isExist) {
                    throw new IOException("Source xhtml is not found!");
                }
            }
            // pdf部分コピー
            if (isPdf) {
                // For PDF content, a missing pdf folder is an error, unlike the image and xhtml
                // folders.
                File pdfFiles[] = new File(sourcePath + "/item/pdf").listFiles();
                if (pdfFiles == null) {
                    throw new IOException("Source pdf is not found!");
                }
                isExist = false;
                for (File sFile : pdfFiles) {
                    String fileNameFull = sFile.getName();
                    String[] pdfNoArr = fileNameFull.split("\\.");

                    // Pdf files are matched on the image index, like images, and renamed with the
                    // same ".ckey.enc" rule.
                    if (imgNoIndex.equals(pdfNoArr[0])) {
                        if (pdfNoArr.length == 4) {
                            copyTransfer(sourcePath + "/item/pdf/" + fileNameFull,
                                    String.format("%s/item/pdf/%s.%s%s", outPath, pdfNoArr[0], pdfNoArr[1], ".ckey.enc"));
                            isExist = true;
                            break;
                        }
                    }
                }

                if (!isExist) {
                    throw new IOException("Source pdf is not found!");
                }
            }
        } catch (IOException e) {
            // The exception is logged and passed on unchanged, so the caller's rollback still
            // runs.
            Timber.e(e, "image or xhtml or pdf file copy Error.");
            throw e;
        }
        Timber.d("end copyImageClipping");
    }

    /**
     * ファイルのコピー
     *
     * @param key      相対パス
     * @param sourPath コピー元フォルダ
     * @param destPath コピー先フォルダ
     * @throws IOException
     */
    private static void copyFileForClipping(String key, String sourPath, String destPath)
            throws IOException {
        Timber.d("start copyFileForClipping");
        // key is a relative path starting with "/", appended to both folders. If any argument is
        // null, nothing is copied and no error is raised.
        if (key != null && sourPath != null && destPath != null) {
            copyTransfer(sourPath + key, destPath + key);
            Timber.d("end copyFileForClipping");
        }
    }

    /**
     * ディレクトリを作成します
     *
     * @return 作成したディレクトリのパス、作成に失敗した場合は""
     */
    private static String createClippingDir(String rootPath, int count) {
        Timber.d("start createClippingDir");
        Timber.d("dirNum : " + count);
        // The folder name is the number padded to eight digits, for example 3 gives "00000003".
        // deleteClippingFolder relies on that length.
        String path = rootPath + "/" + String.format(Locale.US, "%08d", count);
        Timber.d("clippingDir : " + path);
        // 上記が生成できていなければ生成
        if (!new File(path).exists()) {
            boolean isCreatedDir = new File(path).mkdirs();
            if (!isCreatedDir) {
                path = "";
            }
            Timber.d("result : " + isCreatedDir);
        }
        Timber.d("end createClippingDir");
        return path;
    }

    /**
     * ファイルをコピー
     *
     * @param sourcePath      コピー元フルパス
     * @param destinationPath コピー先フルパス
     */
    static void copyTransfer(String sourcePath, String destinationPath) throws IOException {
        Timber.d("start copyTransfer");
        Timber.d("srcPath : " + sourcePath);
        Timber.d("destPath : " + destinationPath);
        // The source is opened first, so a missing source throws FileNotFoundException before the
        // destination is created or truncated.
        FileInputStream fis = new FileInputStream(sourcePath);
        FileChannel src = fis.getChannel();
        FileOutputStream fos;
        try {
            // If the destination cannot be opened, the source stream is closed before the
            // exception is rethrown.
            fos = new FileOutputStream(destinationPath);
        } catch (IOException e) {
            fis.close();
            throw e;
        }
        FileChannel dest = fos.getChannel();

        try {
            // Copies from position 0 for the source's size at the time of the call, in a single
            // transferTo call.
            src.transferTo(0, src.size(), dest);
        } finally {
            // Closing each channel also closes the stream it came from.
            src.close();
            dest.close();
        }
        Timber.d("end copyTransfer");
    }

    /**
     * 2つの画像を並べて1つのファイルにして保存
     * 暗号化を要求されたらする
     *
     * @param product         コンテンツのタイプとセグメントNoを含む情報。
     * @param sourcePath1     画像パス 左側
     * @param sourcePath2     画像パス 右側
     * @param destinationPath 新しくクリッピングのディレクトリに作成する画像パス
     * @throws IOException
     */
    static void combineImages(Product product, String sourcePath1, String sourcePath2, String destinationPath)
            throws IOException {
        Timber.d("start combineImages() src=[%s, %s] dest=%s", sourcePath1, sourcePath2, destinationPath);
        // A null product id means the source images are read as plain files; any other product is
        // treated as encrypted with its content key.
        boolean isUnencrypted = product.getProductId() == null;
        // The key is fetched from internal storage in both cases, even though it is only used on
        // the encrypted path.
        byte[] key = KeyManager.getContentKey(product, StorageType.INTERNAL);
        Bitmap bitmap1;
        Bitmap bitmap2;
        if (isUnencrypted) {
            bitmap1 = BitmapFactory.decodeFile(sourcePath1);
            bitmap2 = BitmapFactory.decodeFile(sourcePath2);
        } else {
            try {
                // Each source file is read fully into memory and decrypted; a null result from
                // either decrypt, or a read failure, becomes the same "Failed to decrypt images"
                // IOException.
                byte[] decrypted1 = SecurityManager.decrypt(readFileBytes(sourcePath1), key);
                byte[] decrypted2 = SecurityManager.decrypt(readFileBytes(sourcePath2), key);
                if ((decrypted1 == null) || (decrypted2 == null)) {
                    Timber.w("combineImages(): Failed to decrypt: %s, %s", sourcePath1, sourcePath2);
                    throw new IOException("Failed to decrypt images");
                }
                bitmap1 = BitmapFactory.decodeByteArray(decrypted1, 0, decrypted1.length);
                bitmap2 = BitmapFactory.decodeByteArray(decrypted2, 0, decrypted2.length);
            } catch (IOException e) {
                Timber.e(e, "combineImages(): Failed to decrypt: %s, %s", sourcePath1, sourcePath2);
                throw new IOException("Failed to decrypt images");
            }
        }
        // BitmapFactory returns null for data it cannot decode, and either null stops the method
        // before anything is written.
        if (bitmap1 == null || bitmap2 == null) {
            Timber.w("combineImages(): Failed to decode: %s, %s", sourcePath1, sourcePath2);
            throw new IOException("Failed to decode images");
        }
        // The two bitmaps are combined horizontally, sourcePath1 being the left side, and the
        // result is saved as PNG at destinationPath.
        Bitmap combinedBitmap = ImageUtility.combineBitmapH(bitmap1, bitmap2);
        ImageUtility.saveBitmapAsPng(combinedBitmap, destinationPath);

        if (!isUnencrypted) {
            // The PNG just written is encrypted in place; copyEncryptTransfer reads the whole file
            // before it reopens it for writing.
            copyEncryptTransfer(destinationPath, destinationPath, key);
        }
        Timber.d("end combineImages()");
    }

    /**
     * ディレクトリを削除
     *
     * @param clippingDir クリッピングフォルダ
     * @param activity    Activity
     */
    private static void deleteClippingFolder(final FragmentActivity activity, String clippingDir) {
        Timber.d("start deleteClippingFolder");
        // An empty or null folder path ends the method without deleting anything.
        if (TextUtils.isEmpty(clippingDir)) {
            Timber.d("deleteClippingFolder() clippingDir is Null.return for failed.");
            return;
        }
        // Example: ".../clipping/00000003" splits into parts whose last is "00000003", eight
        // characters long, so it is used as the clipping id.
        String[] mSplit = clippingDir.split("/");
        if (mSplit.length <= 1 || mSplit[mSplit.length - 1].length() != 8) {
            Timber.d("deleteClippingFolder() String(%s) Split failed or None is Clipping ID.", clippingDir);
            return;
        }
		// The folder name becomes a Product id, and delete() removes that product's last-page info
		// and contents.
		Product product = new Product(mSplit[mSplit.length - 1]);
		delete(product);
        Timber.d("end deleteClippingFolder");
    }

    /**
     * クリッピング手続きのクリッピング画像やxhtmlファイル等の必要ファイル格納先を作成します。
     *
     * @return クリッピングファイル格納フォルダパス
     */
    static String createClippingDirectory() {
        Timber.d("start createClippingDirectory");
        String clippingDir = ""; // 作成するクリッピング格納フォルダ
        String path; // クリッピングファイル格納ルートフォルダ

        // Without a root directory, null is returned; the caller checks for both null and "".
        path = ClippingUtility.getClippingRootDirectory();
        if (path == null) {
            return null;
        }

        List<Integer> numList = new ArrayList<>();

        Timber.d("path : " + path);
        // When the root does not exist yet, the first folder number is 1, and createClippingDir
        // makes the missing parents with mkdirs.
        if (new File(path).isDirectory()) {
            // ルートフォルダ内のファイルリストを取得
            File[] currentDirList = new File(path).listFiles();

            // ファイルリストから数字リストに変換
            for (File f : currentDirList) {
                // Every entry in the root must have a numeric name; any other name throws
                // NumberFormatException, which is not caught here.
                numList.add(Integer.parseInt(f.getName()));
            }

            int size = currentDirList.length;
            if (size > 0) { // clippingファイルが取得された
                // Picks the smallest unused number from 1 to size + 1. For example, folders 1, 2
                // and 4 give size 3, and the scan over 1–4 picks 3. Since n entries cannot use all
                // n + 1 values, a free number is always found.
                for (int i = 1; i <= (size + 1); i++) {
                    if (!numList.contains(i)) {  // 数字リストにファイル名に対応する数字がなければ空きとみなす
                        Timber.d("i : " + i);
                        clippingDir = createClippingDir(path, i);
                        Timber.d("isCreatedDir = false");
                        break;
                    }
                }
            } else { // クリッピングデータが存在しない
                // An empty root also starts at 1.
                clippingDir = createClippingDir(path, 1);
            }
        } else { // ディレクトリが存在しない
            clippingDir = createClippingDir(path, 1);
        }
        Timber.d("clippingDir : " + clippingDir);
        Timber.d("end createClippingDirectory");
        return clippingDir;
    }

    /**
     * クリッピング情報を作成する
     *
     * @param product           コンテンツのタイプとセグメントNoを含む情報。
     * @param targetStorageType ストレージタイプ(コンテンツの入った場所を示す
     * @param pageNumTmp        ページ順
     * @param pageCountTmp      総ページ数
     * @param clippingDir       クリッピングファイルの格納フォルダパス
     * @param productSegmentId  プロダクトセグメントID
     * @return クリッピング情報クラスのインスタンス
     * @throws IOException
     */
    private static ClippingInfo createClippingInfo(Product product,
                                                   StorageType targetStorageType,
                                                   List<Integer> pageNumTmp,
                                                   long pageCountTmp,
                                                   String clippingDir,
                                                   String productSegmentId,
                                                   PageOrderInfo pageOrderInfo,
                                                   SpineInfo pageInfo)
            throws IOException {
        Timber.d("start createClippingInfo");

        String productId, contentName, desc1, accountId, revision, clippingId, ePubType, serviceType, pageSpread;
        int actualSizeW, actualSizeH;
        // The first page in the list is stored as the page order; for a spread it is the
        // left-printed page.
        final int pageNum = pageNumTmp.get(0);
        productId = product.getProductId();
        ContentInfo info = ContentInfoManager.getContentInfo(product);
        boolean isNewFormat = ContentInfoManager.isExistContentInfoInCdb(product, targetStorageType);
        // Without content info, width, height and version are unknown, so an IOException is thrown
        // and the caller rolls back the folder.
        if (info == null) {
            Timber.d("mContentInfo == null");
            throw new IOException();
        }

        accountId = SessionManager.getInstance().getAccountId(AccountType.SUB);
        // The clipping id is the last path segment of the folder, for example "00000003".
        String[] tmpArray = clippingDir.split("/");
        clippingId = tmpArray[tmpArray.length - 1];

        // 目次名スタート
        desc1 = "";
        // desc1 is the index name for new-format content and the article name for older content;
        // it stays "" when nothing matches.
        if (isNewFormat) {
            final List<IndexInfo> indexes = ContentInfoManager.getIndexesWithProductId(product);
            // The page's last index id is looked up, the same one used for the product segment id.
            if (indexes != null && indexes.size() > 0 && !pageInfo.mIndexIds.isEmpty()) {
                final String pageInfoIndex = pageInfo.mIndexIds.get(pageInfo.mIndexIds.size() - 1);
                for (IndexInfo indexInfo : indexes) {
                    if (TextUtils.equals(indexInfo.mIndexId, pageInfoIndex)) {
                        desc1 = indexInfo.mIndexName;
                        break;
                    }
                }
            }
        } else {
            // The article name comes from the page-order info's article number.
            if (pageOrderInfo != null) {
                final ArticleNoInfo articleInfo = ContentInfoManager.getArticleNoInfo(product, pageOrderInfo.mArticleNo);
                if (articleInfo != null) {
                    desc1 = articleInfo.mName;
                }
            }
        }
        // 目次名エンド

        // ProductsManagerからnameを取得する
        contentName = ProductsManager.getInstance().getContentName(product);
        // Width and height come from the content info, not from the clipped images.
        actualSizeW = info.mWidth;
        actualSizeH = info.mHeight;
        // The version is padded to two digits, for example 5 gives "05".
        revision = String.format(Locale.US, "%02d", info.mVersion);
        ePubType = DownloadUtility.getAvailableEpubType(product).getValue();
        serviceType = String.valueOf(ServiceManager.getInstance().getServiceType(AccountType.SUB).toInt());
        // For new-format content the spine info's spread is used, otherwise the page-order info's.
        pageSpread = isNewFormat ? pageInfo.mPageSpread : pageOrderInfo.mPageSpread;

	    String pageSum;
        // "2" marks a spread. searchClippingResult and getClippingPageList read this value.
        if (pageNumTmp.size() == 2) {
            pageSum = "2";
        } else {
            pageSum = "1";
        }

        ClippingInfo createClippingInfo = new ClippingInfo();

        // Every string value must be non-empty. desc1 is included, so a page without an index or
        // article name cannot be clipped; the IOException leads to rollback in the caller.
        if (StringUtility.isNullOrEmpty(accountId) || StringUtility.isNullOrEmpty(clippingId) ||
                StringUtility.isNullOrEmpty(productSegmentId) || StringUtility.isNullOrEmpty(productId) || StringUtility.isNullOrEmpty(desc1) ||
                StringUtility.isNullOrEmpty(contentName) || StringUtility.isNullOrEmpty(revision) || StringUtility.isNullOrEmpty(ePubType) ||
                StringUtility.isNullOrEmpty(serviceType) || StringUtility.isNullOrEmpty(pageSpread) || StringUtility.isNullOrEmpty(pageSum)) {
            Timber.d("null check");
            throw new IOException();
        }

        // The key string is the account id and the clipping id joined without a separator.
        createClippingInfo.setKeyString(accountId + clippingId);
        createClippingInfo.setAccountId(accountId);
        createClippingInfo.setClippingId(clippingId);
        // searchClippingResult compares new page numbers against this value.
        createClippingInfo.setPageOrder(pageNum); // 見開きの場合左側が印刷されているページ。
        createClippingInfo.setTotalPage(pageCountTmp); // epubの全ページ数
        Date date = new Date();
        // The current time is stored and used by getAllClippingInfo to sort clippings newest
        // first.
        createClippingInfo.setSaveDate(date);
        createClippingInfo.setProductSegmentId(productSegmentId);
        createClippingInfo.setProductId(productId);
        createClippingInfo.setDesc1(desc1);
        createClippingInfo.setDesc2(contentName);  // 商品のタイトル
        createClippingInfo.setActualSizeW(actualSizeW); // 表示サイズ 横
        createClippingInfo.setActualSizeH(actualSizeH); // 表示サイズ 縦
        createClippingInfo.setRevision(revision);
        createClippingInfo.setEpubType(ePubType);
        createClippingInfo.setServiceType(serviceType);
        createClippingInfo.setPageSpread(pageSpread);
        createClippingInfo.setPageSum(pageSum);
        // pageNo stores the spine index for new-format content, or the older page number
        // otherwise.
        createClippingInfo.setPageNo(isNewFormat ? pageInfo.mSpineIdex : pageOrderInfo.mPageNo);
        createClippingInfo.setContentType(product.getContentType().toInt());
        createClippingInfo.setSegmentNo(product.getSegmentNo());
        Timber.d("end createClippingInfo");
        return createClippingInfo;
    }

    /**
     * Reads the whole file into memory and closes the stream.
     */
    private static byte[] readFileBytes(String path) throws IOException {
        // The stream is closed by try-with-resources even when the read fails.
        try (FileInputStream fis = new FileInputStream(path)) {
            return IOUtils.toByteArray(fis);
        }
    }

    /**
     * 最終ページ情報とコンテンツを削除します。
     */
    private static void delete(Product product) {
		// Last-page info is removed before the contents. Both deleteClippingInfo and
		// deleteClippingFolder route removal through here.
		LastPageInfoManager.removeInfo(product);
        ContentUtility.deleteContents(product);
    }
}
