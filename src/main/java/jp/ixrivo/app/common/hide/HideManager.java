/*
 * Keeps a per-account local table of hidden series tags and keeps it in step with user actions,
 * hide log lines and a remote account store. Batch add and delete requests from UI lists run one
 * at a time on a single-thread executor: each entry's type code turns it into a series tag id, the
 * resulting records are written under a Hide table lock, and the callback receives the input
 * entries that failed, while error and completion dialogs are posted to the current top activity.
 * Deletions that send a log are also remembered as a tag-to-HideInfo JSON map under the
 * DELETING_HIDE configuration key. The sync task reads that map while it merges remote entries,
 * comparing their update times with local lastSaveDate values. Rows saved while logged out carry
 * an empty account id and are moved to the signed-in account by updateNotLoginData, and a
 * HIDE_DIALOG_STATUS configuration entry decides whether the hide completion dialog appears.
 */
package jp.ixrivo.app.common.hide;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.authentication.BaseSyncAccountDataRequest;
import jp.ixrivo.app.common.authentication.SyncAccountFinishHandler;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.ordinary.OrdinaryDialogFragment;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.BaseActivity;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.Constants;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.Hide;
import jp.ixrivo.app.common.util.database.Hide_Table;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ProcessResult;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.JsonContentQualifiedInfo;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfo;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.CoaDbP4acc;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbHideInfo;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

public class HideManager {
    /**
     * Used only by addHideWithType and deleteHideWithType, so batch requests run one after another
     * in submission order, off the caller's thread. A task that blocks here holds up every task
     * queued behind it.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Values of the "type" entry in request maps and of the type argument to isHide: "1" means the
     * id is already a series tag id, "2" means a product id used with the given segment number,
     * and "3" means an id that is first reduced through new Product(id).getProductId() and then
     * paired with the segment number.
     */
    private static final String HIDE_SERIES_TAG_CASE = "1";
    private static final String HIDE_PRODUCT_CASE = "2";
    private static final String HIDE_PRODUCT_SEGMENT_CASE = "3";
    /**
     * Display-count values from the remote hide list: "0" removes an existing local row and "1"
     * adds a row that is missing locally. The sync checks time order before applying either value.
     */
    private static final String HIDE_COUNT_DELETE = "0";
    private static final String HIDE_COUNT_ADD = "1";

    /**
     * syncAccountData posts each SyncAccountDataRequest here. The task runs in whatever way
     * TaskManager and its WaitPolicy decide; this class never runs it directly.
     */
    private static TaskManager<Boolean> sSyncAccountDataTaskManager
            = new TaskManager<>("SyncHideTask", new TaskManager.WaitPolicy());

    private HideManager() {}

    /**
     * Called on the executor thread with the overall result and the failed input entries. Each
     * failed entry is a map with "id", "segment_no" and "type" string values.
     */
    public interface HideCallback {
        void onFavoriteFinished(ProcessResult result, List<Map<String, String>> list);
    }

    /**
     * The mValue of each constant is the number that isHide passes to
     * SearchHideCallback.onFinished: -1 for error, 0 for not hidden, 1 for hidden.
     */
    enum IsHideResult {
        ERROR(-1),
        UNREGISTERED(0),
        REGISTERED(1);

        /**
         * The -1 initial value is always replaced by the constructor argument.
         */
        private int mValue = -1;

        IsHideResult (int value) {
            this.mValue = value;

        }
    }

    /**
     * Receives one IsHideResult mValue: -1, 0 or 1.
     */
    public interface SearchHideCallback {
        void onFinished(int result);
    }

    /**
     * Resolves every entry to a series tag id, drops entries that fail isFunctionEnable or are
     * already favorites, saves the rest in one locked batch and reports failures. The result is
     * SUCCESS only when nothing failed and at least one record was attempted. For example, three
     * entries with one already a favorite give ERROR and a one-entry error list, even though the
     * other two rows were saved.
     */
    public static void addHideWithType(final List<Map<String, Object>> list, final boolean withDailog, final HideCallback callback) {
        sExecutorService.execute(() -> {
            Timber.d("start addHideWithType");
            // With a null or empty list, an error log is sent with a null tag id, the add-error
            // dialog is posted and the callback gets ERROR with an empty list.
            if (CollectionUtility.isEmpty(list)) {
                sendAddErrorLog(null);
                showDialogAddError();
                Timber.w("args list is empty.");
                callback.onFavoriteFinished(ProcessResult.ERROR, Collections.emptyList());
                return;
            }

            List<Map<String, String>> errorList = new ArrayList<>();
            List<HideInfo> hideInfoList = new ArrayList<>();
            Map<String, Map<String, String>> registerMap = new HashMap<>();

            // Account, service and plan are read once per batch and stamped on every HideInfo.
            // planCode stays null when there is no current plan.
            final String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
            final String serviceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);
            final Plan plan = BehaviorManager.getCurrentPlan(AccountType.MAIN);
            final String planCode = (plan != null) ? plan.toString() : null;
            // Every switch branch below assigns tagId, so a value left from an earlier entry never
            // carries over to the next one.
            String tagId = null;
            String tagCode = null;
            boolean isShowDuplicateDialog = false;

            for (Map<String, Object> map : list) {
                Product product = null;
                // Entries without id or type are skipped without being added to errorList. If
                // every entry is skipped, hideInfoList stays empty and the batch ends as ERROR
                // with an empty error list.
                if (map.get("id") == null || map.get("type") == null) {
                    continue;
                }

                String id = map.get("id").toString();
                String type = map.get("type").toString();
                // Entries without segment_no use "000", and that value is also echoed in the error
                // map.
                String segmentNo = "000";
                if (map.get("segment_no") != null) {
                    segmentNo = map.get("segment_no").toString();
                }

                switch (type) {
                    case HIDE_SERIES_TAG_CASE:
                        // The product for a series tag arrives through a callback, so the executor
                        // thread waits on a one-count latch. await has no timeout, so this task
                        // and every queued task wait until countDown runs.
                        final CountDownLatch countDownLatch = new CountDownLatch(1);
                        final Product[] productResult = new Product[1];
                        ProductsManager.getPriorIdWithTagId(id, false,
                                (productId, segmentNo1) -> {
                                    productResult[0] = new Product(productId, segmentNo1);
                                    countDownLatch.countDown();
                                }
                        );
                        try {
                            countDownLatch.await();
                        } catch (InterruptedException e) {
                            Timber.e(e, "Exception.");
                        }
                        // Stays null if the wait was interrupted before the callback stored a
                        // product.
                        product = productResult[0];
                        tagId = id;
                        break;
                    case HIDE_PRODUCT_CASE:
                        product = new Product(id, segmentNo);
                        tagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
                        break;
                    case HIDE_PRODUCT_SEGMENT_CASE:
                        // The incoming id is normalised through Product before the segment number
                        // from the map is attached.
                        String original_product_id = new Product(id).getProductId();
                        product = new Product(original_product_id, segmentNo);
                        tagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
                        break;
                    default:
                        tagId = null;
                        break;
                }

                // Echoes the input as strings. It is reported directly for early rejections, and
                // it is kept in registerMap so that a save failure found later can be traced back
                // to its input entry.
                Map<String, String> errorMap = new HashMap<>();
                errorMap.put("id", id);
                errorMap.put("segment_no", segmentNo);
                errorMap.put("type", type);

                // Rejects an empty tag id, which includes any unknown type code, a hide plan
                // switch other than ON or LOGIN, and tags that are not magazine series.
                if (!isFunctionEnable(tagId)) {
                    errorList.add(errorMap);
                    sendAddErrorLog(tagId);
                    continue;
                }

                // Series already in favorites are not hidden. The flag makes the final dialog the
                // duplicate-favorite message rather than the generic add error.
                if (FavoriteManager.hasData(tagId)) {
                    errorList.add(errorMap);
                    isShowDuplicateDialog = true;
                    continue;
                }

                // Looked up synchronously for each entry, so a slow lookup holds up the batch.
                tagCode = ProductsManager.getInstance().getTagCodeSync(product, tagId);
                HideInfo info = new HideInfo(accountId, tagId, tagCode, serviceId, planCode, new Date());
                hideInfoList.add(info);
                // Keyed by tag id. If two entries resolve to the same tag, both HideInfo objects
                // are saved but only the later entry can be reported back on failure.
                registerMap.put(tagId, errorMap);
            }

            if (! CollectionUtility.isEmpty(hideInfoList)) {
                // Passed to saveRecordsInner as sendLog, so hide log lines are sent only when the
                // hide plan switch is ON or the user is logged in.
                boolean isServer =
                        (BehaviorManager.getPlanSwitchWithKey("hide") == PlanSwitch.ON) ||
                        ! ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN);
                // Returns the HideInfo objects whose save returned false. Rows that did save stay
                // saved.
                List<HideInfo> error = saveRecordsInner(hideInfoList, isServer);
                if (! CollectionUtility.isEmpty(error)) {
                    for (HideInfo info : error) {
                        if (registerMap.containsKey(info.getSeriesTagId())) {
                            errorList.add(registerMap.get(info.getSeriesTagId()));
                            sendAddErrorLog(info.getSeriesTagId());
                        }
                    }
                }
            }

            ProcessResult result;
            if (CollectionUtility.isEmpty(errorList) && ! CollectionUtility.isEmpty(hideInfoList)) {
                // The completion dialog needs both the caller's flag and a stored dialog status
                // that does not suppress it.
                if (withDailog && isStateDisplayHideCompletionDialog()) {
                    showDialogHideCompletion(HideDialogType.HIDE_TOP_DIALOG);
                }
                if (! ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)) {
                    MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.HIDE);
                }
                result = ProcessResult.SUCCESS;
            } else {
                // Failure dialogs are shown only to logged-in users. A logged-out caller gets only
                // the ERROR result and the error list.
                if (! ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)) {
                    if (isShowDuplicateDialog) {
                        showDialogDuplicateFavorite();
                    } else {
                        showDialogAddError();
                    }
                }
                result = ProcessResult.ERROR;
            }
            callback.onFavoriteFinished(result, errorList);
            Timber.d("end addHideWithType. result=%s", result);
        });
    }

    /**
     * Resolves entries to tag ids in the same way as the add path, except that type "1" needs no
     * lookup. It then deletes matching rows of the current account in one locked batch with
     * logging on, which also records each deletion under DELETING_HIDE.
     */
    public static void deleteHideWithType(final List<Map<String, Object>> list, final boolean showToast, final HideCallback callback) {
        sExecutorService.execute(() -> {
            Timber.d("start deleteHideWithType");
            if (CollectionUtility.isEmpty(list)) {
                sendDeleteErrorLog(null);
                showDialogDeleteError();
                Timber.w("args list is empty.");
                callback.onFavoriteFinished(ProcessResult.ERROR, Collections.emptyList());
                return;
            }

            List<Map<String, String>> errorList = new ArrayList<>();
            List<String> tagIdList = new ArrayList<>();
            Map<String, Map<String, String>> tagIdMap = new HashMap<>();

            for (Map<String, Object> map : list) {
                // As in the add path, entries without id or type are dropped without being
                // reported.
                if (map.get("id") == null || map.get("type") == null) {
                    continue;
                }

                String id = map.get("id").toString();
                String type = map.get("type").toString();
                String tagId = null;
                String segmentNo = "000";
                if (map.get("segment_no") != null) {
                    segmentNo = map.get("segment_no").toString();
                }

                switch (type) {
                    case HIDE_SERIES_TAG_CASE:
                        tagId = id;
                        break;
                    case HIDE_PRODUCT_CASE:
                        Product product = new Product(id, segmentNo);
                        tagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
                        break;

                    case HIDE_PRODUCT_SEGMENT_CASE:
                        String original_product_id = new Product(id).getProductId();
                        product = new Product(original_product_id, segmentNo);
                        tagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
                        break;
                    default:
                        break;
                }

                Map<String, String> errorMap = new HashMap<>();
                errorMap.put("id", id);
                errorMap.put("segment_no", segmentNo);
                errorMap.put("type", type);

                // Unknown type codes and unresolvable products end up here, and the error log then
                // carries an empty or null tag id.
                if (TextUtils.isEmpty(tagId)) {
                    errorList.add(errorMap);
                    sendDeleteErrorLog(tagId);
                    continue;
                }

                tagIdList.add(tagId);
                tagIdMap.put(tagId, errorMap);
            }

            if (!CollectionUtility.isEmpty(tagIdList)) {
                // Returns only rows that exist for the current account. Tag ids that are not
                // stored are neither deleted nor reported, so a request for tags A and B where
                // only A is hidden deletes A and still ends as SUCCESS.
                List<Hide> hideList = select(tagIdList);
                if (!CollectionUtility.isEmpty(hideList)) {
                    List<HideInfo> error = deleteRecordsInner(hideList, true);
                    if (!CollectionUtility.isEmpty(error)) {
                        for (HideInfo info : error) {
                            if (tagIdMap.containsKey(info.getSeriesTagId())) {
                                errorList.add(tagIdMap.get(info.getSeriesTagId()));
                                sendDeleteErrorLog(info.getSeriesTagId());
                            }
                        }
                    }
                }
            }

            ProcessResult result;
            // Unlike the add path, the top-screen refresh check runs here without checking login.
            if (CollectionUtility.isEmpty(errorList) && !CollectionUtility.isEmpty(tagIdList)) {
                MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.HIDE);
                result = ProcessResult.SUCCESS;
            } else {
                // The delete-error dialog is posted for any failure, whether or not the user is
                // logged in.
                showDialogDeleteError();
                result = ProcessResult.ERROR;
            }
            callback.onFavoriteFinished(result, errorList);
            Timber.d("end deleteHideWithType. result=%s", result);
        });
    }

    /**
     * Runs synchronously on the caller's thread and calls the callback exactly once before
     * returning. type must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    public static void isHide(String id, String segmentNo, String type, SearchHideCallback callback) {
        Timber.d("start (%s, %s)", id, segmentNo);

        String tagId = null;

        if(TextUtils.isEmpty(id)) {
            int result = IsHideResult.ERROR.mValue;
            Timber.d("id is empty. result=%d", result);
            callback.onFinished(result);
            return;
        }

        // Same "000" default segment as the batch paths.
        if(TextUtils.isEmpty(segmentNo)) {
            segmentNo = "000";
        }

        switch (type) {
            case HIDE_SERIES_TAG_CASE:
                tagId = id;
                break;
            case HIDE_PRODUCT_CASE:
                Product product = new Product(id, segmentNo);
                tagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
                break;

            case HIDE_PRODUCT_SEGMENT_CASE:
                String original_product_id = new Product(id).getProductId();
                product = new Product(original_product_id, segmentNo);
                tagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
                break;
            default:
                break;
        }
        // An unknown type code leaves tagId null and yields ERROR (-1). Otherwise hasData checks
        // the current account only.
        int result = -1;
        if (TextUtils.isEmpty(tagId)) {
            result = IsHideResult.ERROR.mValue;
        } else if (HideManager.hasData(tagId)) {
            result = IsHideResult.REGISTERED.mValue;
        } else {
            result = IsHideResult.UNREGISTERED.mValue;
        }

        Timber.d("searchHideResult(): result=%d", result);
        callback.onFinished(result);
    }

    /**
     * ハイドDBデータの追加
     * @param tagId タグID
     * @param product プロダクト情報
     * @return true ... 成功, false ... 失敗
     */
    public static boolean addData(String tagId, Product product) {
        Timber.d("start addData(%s, %s)", tagId, product);
        // Always sends the hide log.
        boolean isSuccess = addData(tagId, product, true);
        Timber.d("end addData()");
        return isSuccess;
    }

    /**
     * ハイドDBデータの追加
     *
     * @param tagId タグID
     * @param product プロダクト情報
     * @return true ... 成功, false ... 失敗
     */
    public static boolean addData(final String tagId, Product product, boolean sendLog) {
        Timber.d("start addData(%s, %s)", tagId, product);

        // tagCode is a String, so the call below resolves to the (String, String, boolean)
        // overload rather than recursing into this one.
        String tagCode = ProductsManager.getInstance().getTagCodeSync(product, tagId);
        boolean isSuccess = addData(tagId, tagCode, sendLog);
        Timber.d("end addData()");
        return isSuccess;
    }

    /**
     * Builds one HideInfo from the current session and saves it. The plan switch and favorite
     * checks are left to callers such as updateDbForUI. When the user is not logged in, the
     * account id may be null or empty, and save stores it as "", which marks the row as a
     * logged-out hide.
     */
    public static boolean addData(final String tagId, final String tagCode, boolean sendLog) {
        Timber.d("start addData(%s)", tagId);

        // Adding is refused whenever LogGenerate reports no capacity for logs.
        if (! LogGenerate.checkCapacityForLog()) {
            return false;
        }

        final String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        // A logged-in user without an account id cannot add, but a logged-out user can.
        if ((! ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN))
                && (StringUtility.isNullOrEmpty(accountId)))
        {
            return false;
        }

        if (StringUtility.isNullOrEmpty(tagId)) {
            return false;
        }

        HideInfo info = new HideInfo();
        info.setAccountId(accountId);
        info.setSeriesTagId(tagId);
        info.setTagCode(tagCode);
        info.setServiceId(ServiceManager.getInstance().getServiceId(AccountType.MAIN));

        final Plan plan = BehaviorManager.getCurrentPlan(AccountType.MAIN);
        if (plan != null) {
            info.setPlanCode(plan.toString());
        }
        info.setLastSaveDate(new Date());

        return addRecords(Collections.singletonList(info), sendLog);
    }

    /**
     * Only the log-capacity check applies. Per-record field checks happen in save.
     */
    public static boolean addData (final List<HideInfo> list, boolean sendLog) {
        if (! LogGenerate.checkCapacityForLog()) {
            return false;
        }

        return addRecords(list, sendLog);
    }
    /**
     * Returns true only when every record saved. When it returns false, the records that did save
     * are not removed.
     */
    private static boolean addRecords (final List<HideInfo> list, boolean sendLog) {
        List<HideInfo> error = saveRecordsInner(list, sendLog);
        if (!CollectionUtility.isEmpty(error)) {
            Timber.w("failed to add records.");
            return false;
        }
        return true;
    }
    /**
     * Saves every record while holding the Hide table lock, splits them into succeeded and failed,
     * and sends add log lines only for the succeeded ones after the transaction ends. Returns the
     * failed records, which is empty when all saved.
     */
    private static List<HideInfo> saveRecordsInner (final List<HideInfo> list, boolean sendLog) {
        final List<HideInfo> error = new ArrayList<>();
        final List<HideInfo> succeeded = new ArrayList<>();

        DatabaseUtility.transactWithLocks(Collections.singletonList(Hide.class), () -> {
            for (HideInfo info : list) {
                // save catches its own exceptions, so one bad record does not stop the loop.
                if (save(info)) {
                    succeeded.add(info);
                } else {
                    error.add(info);
                }
            }
        });

        // ログ送信
        if (! CollectionUtility.isEmpty(succeeded) && sendLog) {
            sendHideLog(succeeded, true);
        }

        return error;
    }

    /**
     * ハイドDBデータの削除
     *
     * @param tagId タグID
     * @return true ... 成功, false ... 失敗
     */
    public static boolean deleteData(String tagId) {
        // Always sends the log, which also records the deletion under DELETING_HIDE.
        return deleteData(tagId, true);
    }

    /**
     * ハイドDBデータの削除
     *
     * @param tagId タグID
     * @return true ... 成功, false ... 失敗
     */
    public static boolean deleteData(String tagId, boolean sendLog) {
        Timber.d("start deleteData(%s)", tagId);

        if (! LogGenerate.checkCapacityForLog()) {
            return false;
        }

        // Only the current account's row is considered. A tag that is not hidden returns false,
        // which callers treat as a failed delete.
        Hide hide = select(tagId);
        if (hide == null) {
            return false;
        }

        return deleteRecords(Collections.singletonList(hide), sendLog);
    }

    public static boolean deleteAllData(boolean sendLog) {
        // Uses the current main account.
        final String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);

        return deleteAllData(accountId, sendLog);
    }

    /**
     * Removes every row whose account id is "", which is how save stores hides made while logged
     * out. Failures are caught and logged as NO_0612 with a leading "4".
     */
    public static void deleteListNullAccountId() {
        DatabaseUtility.transactWithLocks(Collections.singletonList(Hide.class), () -> {
            try {
                // アカウントIDがない（未ログイン時のハイド）
                SQLite.delete().from(Hide.class).where(Hide_Table.accountId.eq("")).query();
            } catch(Exception e) {
                LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0612, "4,%s", e);
                Timber.e(e, "");
            }
        });
    }

    /**
     * Deleting for an account that has no rows returns false, not true, because the empty list
     * check comes first.
     */
    public static boolean deleteAllData(String accountId, boolean sendLog) {
        Timber.d("start deleteData(accountId:%s)", accountId);
        if (! LogGenerate.checkCapacityForLog()) {
            return false;
        }

        List<Hide> list = selectAll(accountId);
        if (CollectionUtility.isEmpty(list)) {
            return false;
        }

        return deleteRecords(list, sendLog);
    }
    /**
     * Returns true only when every row was deleted.
     */
    private static boolean deleteRecords(final List<Hide> list, boolean sendLog) {
        List<HideInfo> error = deleteRecordsInner(list, sendLog);
        if (! CollectionUtility.isEmpty(error)) {
            Timber.w("failed to delete records.");
            return false;
        }
        return true;
    }

    /**
     * Deletes rows under the Hide table lock and returns those that failed. Each HideInfo is
     * copied from its row before the delete so that its fields are still available afterwards.
     * When sendLog is true, successful deletions are merged into the DELETING_HIDE map and delete
     * log lines are sent. When it is false, neither happens.
     */
    private static List<HideInfo> deleteRecordsInner(final List<Hide> list, boolean sendLog) {
        final List<HideInfo> error = new ArrayList<>();
        final List<HideInfo> succeeded = new ArrayList<>();
        DatabaseUtility.transactWithLocks(Collections.singletonList(Hide.class), () -> {
            for (Hide hide : list) {
                HideInfo info = new HideInfo(hide);
                if (delete(hide)) {
                    succeeded.add(info);
                } else {
                    error.add(info);
                }
            }
        });

        // ログ送信
        if (! CollectionUtility.isEmpty(succeeded) && sendLog) {
            Map<String, HideInfo> deleteInfo = null;
            try {
                // If the stored JSON cannot be parsed, a new empty map is started, so earlier
                // pending deletions in the unreadable value are lost when the map is written back
                // below.
                String strParsedDeletingHide = (String) Configuration.get(ConfigurationKey.DELETING_HIDE);
                deleteInfo = JsonUtility.parseJsonMap(strParsedDeletingHide, HideInfo.class);
            } catch (IOException e) {
                //取得失敗時は新しくインスタンスを生成する
                Timber.d(e, "deleteInfo(): Exception");
                deleteInfo = new HashMap<>();
            }

            // A later deletion of the same tag replaces the earlier entry, so the map holds the
            // latest deletion time for each tag.
            for (HideInfo info : succeeded) {
                deleteInfo.put(info.getSeriesTagId(), info);
            }

            //Jsonへ書き込む
            String strParsedDeletingHide = JsonUtility.serializeJson(deleteInfo);
            Configuration.put(ConfigurationKey.DELETING_HIDE, strParsedDeletingHide);

            sendHideLog(succeeded, false);
        }

        return error;
    }

    /**
     * Scoped to the current main account.
     */
    static Hide select(String tagId)
    {
        Timber.v("start (%s)", tagId);
        return select(SessionManager.getInstance().getAccountId(AccountType.MAIN), tagId);
    }

    static Hide select(String accountId, String tagId) {
        Timber.d("start (%s, %s)", accountId, tagId);

        // Returns null when the account has no row for that tag.
        Hide hide = SQLite.select().from(Hide.class)
                    .where(Hide_Table.accountId.eq(accountId))
                    .and(Hide_Table.seriesTagId.eq(tagId))
                    .querySingle();

        Timber.v("end -> %s", hide);
        return hide;
    }

    /**
     * Returns null for a null or empty list. Otherwise it builds seriesTagId IN (...) from the
     * first id and appends the rest, so a list of A, B and C gives IN (A, B, C) for the current
     * account.
     */
    static List<Hide> select(List<String> tagIdList){
        if (CollectionUtility.isEmpty(tagIdList)) {
            return null;
        }

        Operator.In in = Operator.op(Hide_Table.seriesTagId.getNameAlias()).in(tagIdList.get(0));
        for (int i = 1; i < tagIdList.size(); i++) {
            in.and(tagIdList.get(i));
        }

        final String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        return SQLite.select().from(Hide.class)
                .where(Hide_Table.accountId.eq(accountId))
                .and(in)
                .queryList();
    }

    /**
     * すべてのハイドDBデータの取得
     *
     * @return すべてのハイドDBデータ
     */
    static List<Hide> selectAll(String accountId){
        Timber.d("start (%s)", accountId);
        // Passing "" selects the rows saved while logged out.
        List<Hide> list = SQLite.select().from(Hide.class)
                .where(Hide_Table.accountId.eq(accountId))
                .queryList();
        Timber.v("end -> size=%s", list.size());
        return list;
    }

    /**
     * ハイドDBへ該当するタグIDのレコードが存在するかを取得
     *
     * @param tagId タグID
     * @return true ... 存在する, false ... 存在しない
     */
    public static boolean hasData(String tagId) {
        Timber.v("start (%s)", tagId);
        final String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        // Counts rows for the current account and tag. With an empty current account id it matches
        // logged-out rows.
        boolean has = SQLite.selectCountOf().from(Hide.class)
                    .where(Hide_Table.accountId.eq(accountId))
                    .and(Hide_Table.seriesTagId.eq(tagId))
                    .hasData();

        Timber.v("end -> %s", has);
        return has;
    }


    /**
     * ハイドDBへ任意のハイドデータの記録
     *
     * @param info ハイドデータ
     * @return true ... 成功, false ... 失敗
     */
    public static boolean save(HideInfo info) {
        Timber.d("start save");

        // The checks run in order. A missing series tag id, tag code, service id or save date
        // rejects the record before anything is written, but a null account id is first replaced
        // with "", which mutates the caller's HideInfo.
        if (info.getSeriesTagId() == null) {
            return false;
        }

        if (info.getAccountId() == null) {
            info.setAccountId("");
        }

        if (info.getTagCode() == null) {
            return false;
        }

        if (info.getServiceId() == null) {
            return false;
        }

        if (info.getLastSaveDate() == null) {
            return false;
        }

        try {
            // The inserted notification is sent only after the write succeeds. Any exception from
            // either call makes save return false.
            info.toRecord().save();
            HideEventHandler.eventBuilder().id(info.getSeriesTagId()).notifyInserted();
        } catch (Exception e) {
            Timber.e(e, "Exception");
            Timber.d("end save false");
            return false;
        }

        Timber.d("end save true");
        return true;
    }

    /**
     * ハイドDBデータの削除
     *
     * @param tagId タグID
     * @return true ... 成功, false ... 失敗
     */
    private static boolean delete(String tagId) {
        Timber.d("start delete");
        Timber.d("tagId : %s", tagId);

        final String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        try {
            SQLite.delete().from(Hide.class)
                  .where(Hide_Table.accountId.eq(accountId))
                  .and(Hide_Table.seriesTagId.eq(tagId))
                  .query();
            HideEventHandler.eventBuilder().id(tagId).notifyDeleted();
        } catch (Exception e) {
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON,
                                        ErrorNo.NO_0612, "2,%s,%s",
                                        accountId + tagId, e);
            Timber.e(e, "Exception");
            Timber.d("end delete false");
            return false;
        }

        Timber.d("end delete true");
        return true;
    }

    /**
     * Deletes one loaded row and notifies with its tag id. A null record returns false without
     * touching the database.
     */
    private static boolean delete(final Hide record) {
        Timber.d("start delete");
        if (record == null) {
            Timber.w("record is null.");
            return false;
        }

        try {
            record.delete();
            HideEventHandler.eventBuilder().id(record.seriesTagId).notifyDeleted();
        } catch (Exception e) {
            Timber.e(e, "delete failed.");
            return false;
        }

        Timber.d("end delete true");
        return true;
    }

    /**
     * ハイドDBからのTagIdとlastSaveDateをMapで取得
     */
    public static Map<String, Date> getAllLastSaveDateMapFromDb() {
        // Returns tag id to lastSaveDate for the current account, reading the raw cursor while
        // holding the Hide read lock. The column is read as epoch milliseconds. An empty result or
        // empty cursor yields an empty map.
        Timber.d("start getAllLastSaveDateMapFromDb()");

        Map<String, Date> map = new HashMap<>();
        final String accountNo = SessionManager.getInstance().getAccountId(AccountType.MAIN);

        Where where = SQLite.select().from(Hide.class)
                .where(Hide_Table.accountId.eq(accountNo));

        try(AutoCloseableLock ignored = DatabaseUtility.readLock(Hide.class);
            Cursor cursor = where.query()) {
            if (cursor == null || ! cursor.moveToFirst()) {
                Timber.d("cursor is empty.");
                Timber.d("end getAllLastSaveDateMapFromDb");
                return map;
            }

            // continue inside this do-while jumps to moveToNext, so a row with an empty tag id is
            // skipped and iteration goes on.
            do {
                String tagId = cursor.getString(cursor.getColumnIndex("seriesTagId"));

                if (TextUtils.isEmpty(tagId)) {
                    Timber.d(" getAllLastSaveDateMapFromDb() tagId is Invalid value. create Hide Record failed.");
                    continue;
                } else {
                    Date date = new Date(cursor.getLong(cursor.getColumnIndex("lastSaveDate")));
                    map.put(tagId, date);
                }

            } while (cursor.moveToNext());

        }

        Timber.d("end getAllLastSaveDateMapFromDb -> size=%d", map.size());
        return map;
    }

    /**
     * ハイドDBからのTagIdのSetを取得
     */
    public static Set<String> getAllTagIdSetFromDb() {
        // Same cursor walk as the date map, but it collects only the tag ids. Rows with an empty
        // tag id are left out.
        Timber.d("start");

        Set<String> set = new HashSet<>();
        final String accountNo = SessionManager.getInstance().getAccountId(AccountType.MAIN);

        Where where = SQLite.select().from(Hide.class)
                .where(Hide_Table.accountId.eq(accountNo));

        try(AutoCloseableLock ignored = DatabaseUtility.readLock(Hide.class);
            Cursor cursor = where.query()) {
            if (cursor == null || ! cursor.moveToFirst()) {
                Timber.d("cursor is empty.");
                Timber.d("end getAllTagIdSetFromDb");
                return set;
            }

            do {
                String tagId = cursor.getString(cursor.getColumnIndex("seriesTagId"));

                if (TextUtils.isEmpty(tagId)) {
                    Timber.d(" getAllTagIdSetFromDb() tagId is Invalid value. create Hide Record failed.");
                    continue;
                } else {
                    set.add(tagId);
                }

            } while (cursor.moveToNext());
        }

        Timber.d("end getAllTagIdSetFromDb -> size=%d", set.size());
        return set;
    }

    /**
     * ハイドDBからのTagIdとHideのMapで取得
     */
    public static Map<String, Hide> getAllDataMapFromDb(boolean getAsc) {
        // With getAsc true, rows come newest-first by lastSaveDate, and the LinkedHashMap keeps
        // that order. With false, a HashMap gives no order. If two rows share a tag id, the later
        // row replaces the earlier one.
        Timber.d("start getAllDataMapFromDb(%s)", getAsc);

        Map<String, Hide> map = getAsc ? new LinkedHashMap<>() : new HashMap<>();

        final String accountNo = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        final Where select;

        if (getAsc) {
            //最終保存日時の降順でDBアクセス
            select = SQLite.select().from(Hide.class)
                    .where(Hide_Table.accountId.eq(accountNo))
                    .orderBy(Hide_Table.lastSaveDate, false);
        } else {
            //ハイド順不同
            select = SQLite.select().from(Hide.class)
                    .where(Hide_Table.accountId.eq(accountNo));
        }

        try(AutoCloseableLock ignored = DatabaseUtility.readLock(Hide.class);
            Cursor cursor = select.query()) {
            if (cursor == null || ! cursor.moveToFirst()) {
                Timber.d("cursor is empty.");
                Timber.d("end getAllDataMapFromDb");
                return map;
            }

            do {
                String tagId = cursor.getString(cursor.getColumnIndex("seriesTagId"));

                if (TextUtils.isEmpty(tagId)) {
                    Timber.d(" getAllDataMapFromDb() tagId is Invalid value. create Favorites Record failed.");
                    continue;
                } else {
                    // The Hide is filled field by field from the cursor instead of loaded as a
                    // model. lastSaveDate is converted from milliseconds.
                    Hide hide = new Hide();

                    hide.accountId = cursor.getString(cursor.getColumnIndex("accountId"));
                    hide.seriesTagId = tagId;
                    hide.tagCode = cursor.getString(cursor.getColumnIndex("tagCode"));
                    hide.serviceId = cursor.getString(cursor.getColumnIndex("serviceId"));
                    hide.planCode = cursor.getString(cursor.getColumnIndex("planCode"));
                    hide.lastSaveDate = new Date(cursor.getLong(cursor.getColumnIndex("lastSaveDate")));

                    map.put(tagId, hide);
                }

            } while (cursor.moveToNext());
        }
        Timber.d("end getAllDataMapFromDb -> size=%d", map.size());
        return map;
    }

    /**
     * 未ログイン中に登録/ 削除したハイドデータのアカウント情報の更新及びログ送信
     */
    public static void updateNotLoginData() {
        // Intended to run once an account id is available. With an empty current account id,
        // hasData finds each logged-out row itself, so every row is skipped and then deleted.
        Timber.d("start updateNotLoginData");

        List<HideInfo> logList = new ArrayList<>();
        // Runs under the Hide table lock. Rows the current account already hides are skipped, the
        // others get the current account and service ids and are saved, and then every remaining
        // row with the empty account id is deleted. Add log lines for the moved rows are sent
        // after the lock is released.
        DatabaseUtility.transactWithLocks(Collections.singletonList(Hide.class), () -> {
            // 未ログイン中に登録したハイドを取得
            List<Hide> list = selectAll("");
            if (!CollectionUtility.isEmpty(list)) {
                for (Hide hide : list) {
                    if (hide == null) {
                        continue;
                    }

                    try {
                        if (HideManager.hasData(hide.seriesTagId)) {
                            Timber.d("already have hide. tag-id=%s", hide.seriesTagId);
                            continue;
                        }

                        hide.accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
                        hide.serviceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);
                        hide.save();
                        logList.add(new HideInfo(hide));
                    } catch (Exception e) {
                        Timber.e(e, "Exception");
                    }
                }
                // Runs only when some logged-out rows were found, and it also removes the rows
                // that were skipped as duplicates.
                deleteListNullAccountId();
            }
        });

        HideManager.sendHideLog(logList, true);
        Timber.d("end updateNotLoginData");
    }

    public static void deleteNotExistMetadata() {
        // Removes hidden magazine series that no longer appear in the metadata. Only rows whose
        // tag code matches TAG_CODE_SUB are considered. A row saved after the metadata's
        // If-Modified-Since time is kept because that metadata is older than the hide. An older
        // row is kept only when its qualified info has tab id "11-00". Removals use logging, so
        // they are also recorded under DELETING_HIDE.
        Timber.d("start deleteNotExistMetadata");

        if (! ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("Does not executed except for d-magazine.");
            return;
        }

        JsonLastModifiedInfo lastModifiedInfo = MetadataWrapper.getLastModifiedInfo();
        Timber.d("mLastModifiedInfo=%s", lastModifiedInfo);
        if (lastModifiedInfo == null) {
            return;
        }

        // If parsing yields null, no row counts as newer than the metadata, so each row goes
        // through the tab id check.
        Date modifiedSince = DateUtility.parseHttpDate(lastModifiedInfo.getIfModifiedSince());

        Map<String, Hide> hideMap = HideManager.getAllDataMapFromDb(false);
        List<Hide> deleteList = new ArrayList<>();
        Map<String, JsonQualifiedInfo> qualifiedInfoMap = MetadataWrapper.getTagMapTagId(ServiceSelect.SUB);

        for (Map.Entry<String, Hide> entry : hideMap.entrySet()) {
            boolean isRegistered = false;

            String tagId = entry.getKey();
            Timber.d("deleteNotExistMetadata(): tagId=%s", tagId);

            Hide hide = entry.getValue();
            if (hide.tagCode == null || ! Constants.TAG_CODE_SUB.matcher(hide.tagCode).matches()) {
                continue;
            }

            Timber.d("deleteNotExistMetadata(): modifiedSince=%s, lastSaveDate=%s",
                     modifiedSince, hide.lastSaveDate);
            // For example, with a modified-since time of 10:00, a row saved at 10:05 is kept,
            // while a row saved at 09:00 whose tag is missing from the metadata map is deleted.
            if (modifiedSince != null && modifiedSince.before(hide.lastSaveDate)) {
                //qualifiedInfoListが最新でないためDB上に存在すれば、qualifiedInfoListにも存在するとみなす
                isRegistered = true;

                Timber.d("deleteNotExistMetadata(): qualifiedInfoList is old");
            } else {
                //メタデータ情報(DB)にハイドしたマガジンが存在すれば、処理しない
                JsonQualifiedInfo qualifiedInfo = qualifiedInfoMap.get(tagId);
                if (qualifiedInfo != null
                    && "11-00".equals(qualifiedInfo.getTabId()))
                {
                    isRegistered = true;
                }
            }

            if (!isRegistered) {
                //ハイドしたまま、今回返ってきていない為、削除する
                Timber.d("deleteNotExistMetadata(): Delete Hide tagId=%s", tagId);
                deleteList.add(hide);
            }
        }

        // メタデータに存在しないハイドはDBから削除する
        if (!CollectionUtility.isEmpty(deleteList)) {
            // Each row that could not be deleted is logged as NO_0611 with its tag id.
            List<HideInfo> error = deleteRecordsInner(deleteList, true);
            if (!CollectionUtility.isEmpty(error)) {
                for (HideInfo info : error) {
                    LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0611, "%s", info.getSeriesTagId());
                }
            }
        }
        Timber.d("end deleteNotExistMetadata");
    }

    public static void syncAccountData(final boolean isFiltered, SyncAccountFinishHandler handler) {
        // Outside the magazine app type this returns without posting a task, so the handler is not
        // passed on and nothing here calls it.
        Timber.d("start. checkUpdates=%s", isFiltered);

        if (! ServiceManager.getInstance().isAppTypeMagazine()) {
            Timber.d("Hide account sync is not executed except for d-magazine.");
            return;
        }

        BaseSyncAccountDataRequest task = new SyncAccountDataRequest(isFiltered, handler);
        sSyncAccountDataTaskManager.post(task);
    }

    /**
     * Merges the remote hide list for the current account into the local table and the
     * DELETING_HIDE map, and reports the outcome through setResult.
     */
    private static class SyncAccountDataRequest extends BaseSyncAccountDataRequest {
        private boolean mCheckUpdates;

        SyncAccountDataRequest(boolean checkUpdates, SyncAccountFinishHandler handler) {
            super(handler, SyncAccountFinishHandler.SyncAccountType.Hide);

            mCheckUpdates = checkUpdates;
        }

        @Override
        public void run() {
            // The local tag-to-date snapshot is taken before the remote request starts and is kept
            // up to date as the merge adds or removes tags.
            Timber.d("[%s] task started.", mTaskId);

            final String accountNo = SessionManager.getInstance().getAccountId(AccountType.MAIN);
            final Map<String, Date> hideTagIdLastSaveDateMap = HideManager.getAllLastSaveDateMapFromDb();

            CoaDbP4acc coaDb = new CoaDbP4acc(CoaDbP4acc.ValueType.HIDE, accountNo);
            coaDb.setPriority(CoaDb.Priority.LOW);
            // The caller's flag is passed on as the not-forced-update setting of the remote
            // request.
            coaDb.setIsNotForcedUpdate(mCheckUpdates);
            coaDb.<CoaDbHideInfo>getValue((list, isUpdated) -> {
                // No local change is made when the remote list is null or unchanged, and the
                // result is false in both cases.
                if (list == null) {
                    Timber.d("syncAccountData done. (COA-DB Hide info is null)");
                    setResult(false);
                    return;
                } else if (!isUpdated) {
                    Timber.d("syncAccountData done. (COA-DB Hide is not updated)");
                    setResult(false);
                    return;
                }

                Timber.d("COA-DB Hide is updated: resultList.size=%d", list.size());

                // Stays null if the stored JSON cannot be parsed, which turns off both the
                // pending-deletion check and the final write-back.
                Map<String,HideInfo> deleteInfo = null;
                try {
                    String strParsedDeletingHide = (String) Configuration.get(ConfigurationKey.DELETING_HIDE);
                    deleteInfo = JsonUtility.parseJsonMap(strParsedDeletingHide, HideInfo.class);
                } catch (IOException e) {
                    Timber.d(e, "Parse JSON Error");
                }

                // Remote entries without a display count or update time, or with a time that does
                // not match the pattern, are skipped.
                for (CoaDbHideInfo data : list) {
                    String tagId       = data.getTagId();
                    String displayCount     = data.getDisplayCount();
                    if(displayCount == null) {
                        Timber.d("COA-DB Display-Count is null");
                        continue;
                    }

                    if(data.getUpdateTime() == null) {
                        Timber.d("COA-DB Update-Time is null");
                        continue;
                    }

                    Date coaUpdateTime = null;
                    try {
                        coaUpdateTime =
                                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US)
                                        .parse(data.getUpdateTime());
                    } catch (ParseException e) {
                        Timber.d(e, "Parse Error");
                        continue;
                    }

                    // A pending local deletion is dropped only when the remote update time is
                    // strictly later than the deletion time. For example, deleted at 10:00 and
                    // remote at 10:05 drops it, while remote at 09:00 keeps it, and the tag is
                    // deleted again at the end.
                    if(deleteInfo != null && deleteInfo.containsKey(tagId)) {
                        //削除リストにTagId存在時、COA-DBのUpdateTimeが削除時の時刻より新しくなければDBから削除する
                        HideInfo deleteData = deleteInfo.get(tagId);
                        if(deleteData != null) {
                            Date deleteLastSaveDate = deleteData.getLastSaveDate();
                            Timber.d("syncAccountData(): Deleted Hide lastSaveDate = %s", deleteLastSaveDate);
                            if (coaUpdateTime != null
                                    && deleteLastSaveDate != null
                                    && coaUpdateTime.after(deleteLastSaveDate))
                            {
                                deleteInfo.remove(tagId);
                            }
                        }
                    }

                    Date dbLastSaveDate = hideTagIdLastSaveDateMap.get(tagId);
                    if(dbLastSaveDate != null) {
                        //DBにTagIdが存在する時は、COA-DBのUpdateTimeがDBのlastSaveDate以降の場合、処理を行う
                        if(coaUpdateTime == null || coaUpdateTime.before(dbLastSaveDate)) {
                            Timber.v("Ignore because COA-DB update_time [%s] is older than DB lastSaveDate [%s].",
                                     coaUpdateTime, dbLastSaveDate);
                            continue;
                        }
                        // A "0" entry deletes the local row without a log line and without a
                        // DELETING_HIDE entry. A "1" entry for an existing row changes nothing.
                        if(displayCount.equals(HIDE_COUNT_DELETE)) {
                            Timber.v("Delete DB record. (tagId=%s)", tagId);
                            HideManager.delete(tagId);
                            hideTagIdLastSaveDateMap.remove(tagId);
                        }
                    } else {
                        //DBにTagIdが存在しない時
                        if(displayCount.equals(HIDE_COUNT_ADD)) {
                            Timber.v("Add DB record. (tagId=%s)", tagId);
                            HideManager.save(new HideInfo(data, coaUpdateTime));
                            hideTagIdLastSaveDateMap.put(tagId, coaUpdateTime);
                        }
                    }
                }

                // The remaining pending deletions are written back and each tag is deleted locally
                // again. This also removes rows the loop above just added from older remote
                // entries. A tag leaves the map only through the newer-remote rule above.
                if (deleteInfo != null) {
                    //Jsonへ書き込む
                    String strParsedDeletingHide = JsonUtility.serializeJson(deleteInfo);
                    Configuration.put(ConfigurationKey.DELETING_HIDE, strParsedDeletingHide);
                    for(String key : deleteInfo.keySet()) {
                        HideManager.delete(key);
                    }
                }

                MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.HIDE);

                Timber.d("syncAccountData done.");
                setResult(true);
            });
        }

        @Override
        public void onFinished(Boolean success, Exception exception) {
            super.onFinished(success, exception);
        }
    }

    /**
     * Returns true when the completion dialog should appear. A stored status that cannot be parsed
     * gives null and shows the dialog. A checked status that has not expired hides it. A checked
     * status that has expired is cleared and saved, and the dialog shows. For a status missing
     * from configuration, a fresh HideDialogStatus decides through its default check flag.
     */
    private static boolean isStateDisplayHideCompletionDialog() {
        boolean isCheckedStatus = true;
        HideDialogStatus status = getHideDialogStatusFromShared();
        if (status == null) {
            isCheckedStatus = false;
        } else {
            isCheckedStatus = status.getCheckStatus();
            if (isCheckedStatus && isExpiredDate(status)) {
                clearHideDialogStatus(status);
                isCheckedStatus = false;
            }
        }
        return !isCheckedStatus;
    }

    /**
     * toString returns the key string. HIDE_MAGAZINE_LIST also turns off the completion dialog in
     * updateDbForUI.
     */
    public enum HideDialogType {
        HIDE_MAGAZINE_LIST ("hide_magazine_list"),
        HIDE_TOP_DIALOG ("hide_full_dialog"),
        HIDE_VIEWER_DIALOG ("hide_viewer_dialog");

        private final String mType;

        HideDialogType(String type) {
            mType = type;
        };

        @Override
        public String toString() {
            return mType;
        }
    }

    /**
     * Resolves the product to a series tag id first. An empty result is handled by the private
     * overload's error path.
     */
    public static boolean updateDbForUI(boolean isAdd,
                                        Product product, HideDialogType type) {
        final String tagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
        return updateDbForUI(isAdd, tagId, product, type);
    }

    /**
     * UI操作によるハイドの登録/解除の共通処理
     * @param isAdd true ... 登録, false ... 解除
     * @param tagId タグID
     * @param product プロダクト情報
     * @param type 完了ダイアログの種別
     * @return true ... 成功, false ... 失敗
     */
    private static boolean updateDbForUI(boolean isAdd, String tagId, Product product,
                                        HideDialogType type) {
        if (TextUtils.isEmpty(tagId)) {
            List<JsonContentQualifiedInfo> qualifiedInfoList = MetadataWrapper.getQualifiedList(ServiceSelect.ALL);
            if (CollectionUtility.isEmpty(qualifiedInfoList)) {
                Timber.w("seriesTagId isEmpty and qualified-info isEmpty.");
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0616, "%s", tagId);
                showDialogOfflineError();
            } else {
                Timber.w("seriesTagId isEmpty.");
                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0613, "%s", tagId);
                showDialogTagIdEmptyError();
            }
            return false;
        }

        boolean isSuccess = false;
        if (isAdd){
            //お気に入り登録済みの場合
            if (FavoriteManager.hasData(tagId)) {
                showDialogDuplicateFavorite();
                Timber.v("Already added to favorites, seriesTagId = %s.", tagId);
                return false;
            }
            isSuccess = addData(tagId, product);
            if (isSuccess && isStateDisplayHideCompletionDialog() && type != HideDialogType.HIDE_MAGAZINE_LIST) {
                showDialogHideCompletion(type);
            }
        } else {
            isSuccess = deleteData(tagId);
        }

        if (! isSuccess) {
            Timber.w("isSuccess is false seriesTagId=%s.", tagId);
            if (isAdd) {
                sendAddErrorLog(tagId);
                showDialogAddError();
            } else {
                sendDeleteErrorLog(tagId);
                showDialogDeleteError();
            }
        }
        return isSuccess;
    }

    public static void showDialogDuplicateFavorite() {
        // The current top activity must be non-null and a BaseActivity because of the cast. The
        // fragment is shown inside a runnable posted to that activity's pausable post handler
        // rather than directly.
        final FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        ((BaseActivity) activity).getPausablePostHandler().post(() -> {
            OrdinaryDialogFragment fragment = OrdinaryDialogFragment.newInstance(
                    R.string.hide_duplicate_dialog_top, R.string.hide_duplicate_dialog_bottom);
            fragment.show(activity.getSupportFragmentManager(), "OrdinaryDialogFragment");
        });
    }

    public static void showDialogHideCompletion(HideDialogType dialogType) {
        // The chosen dialog type is handed to the completion fragment. Activity handling is the
        // same as for the duplicate dialog.
        final FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        ((BaseActivity) activity).getPausablePostHandler().post(() -> {
            HideCompletionDialogFragment fragment = HideCompletionDialogFragment.newInstance(dialogType);
            fragment.show(activity.getSupportFragmentManager(), "HideCompletionDialogFragment");
        });
    }

    /**
     * ハイド登録失敗ダイアログ表示
     */
    private static void showDialogAddError() {
        // Pairs the add-failure message with error number NO_0614, the same number sendAddErrorLog
        // uses.
        showErrorDialog(R.string.failed_regist_hide_dialog_message, ErrorNo.NO_0614);
    }

    /**
     * ハイド削除失敗ダイアログ表示
     */
    private static void showDialogDeleteError() {
        // Pairs the delete-failure message with NO_0615, the same number sendDeleteErrorLog uses.
        showErrorDialog(R.string.failed_delete_hide_dialog_message, ErrorNo.NO_0615);
    }

    /**
     * ハイド登録オフラインエラー表示
     */
    private static void showDialogOfflineError() {
        // Used when no qualified metadata is available at all.
        showErrorDialog(R.string.failed_regist_hide_for_offline_dialog_message, ErrorNo.NO_0616);
    }

    /**
     * ハイド登録タグID空エラーダイアログ表示
     */
    private static void showDialogTagIdEmptyError() {
        // Uses the generic error message with NO_0613.
        showErrorDialog(R.string.error_message, ErrorNo.NO_0613);
    }

    /**
     * Builds a non-cancelable dialog with an empty title, a message combining the resource and
     * error number, and one close button. It is posted in the same way as the other dialogs.
     */
    private static void showErrorDialog(int messageID, ErrorNo errorNo) {
        final FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        ((BaseActivity) activity).getPausablePostHandler().post(() -> {
            CommonDialogBuilder.instance(activity)
                    .setTitle("")
                    .setMessage(MwDialogMessage.dialogMsg(messageID, errorNo))
                    .setPositiveButton(R.string.btn_close, (dialog, which) -> dialog.dismiss())
                    .setCancelable(false)
                    .show();
        });
    }

    private static void sendAddErrorLog(String seriesTagId) {
        // The tag id may be null, for example when the request list was empty.
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0614, "%s", seriesTagId);
    }

    private static void sendDeleteErrorLog(String seriesTagId) {
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0615, "%s", seriesTagId);
    }

    /**
     * Builds one hide log line per record with add or delete marked by the flag. The account id
     * used is the one for logging, not the account stored in each record. All lines are sent in
     * one multiline call, and an empty list sends nothing.
     */
    private static void sendHideLog(List<HideInfo> list, boolean add) {
        Timber.d("start");

        if (CollectionUtility.isEmpty(list)) {
            Timber.w("args list is empty.");
            return;
        }

        List<String> lines = new ArrayList<>();
        final String accountId = SessionUtility.getAccountIdForLog();
        for (HideInfo info : list) {
            lines.add(LogGenerate.generateHideLog(accountId, info.getSeriesTagId(),
                    info.getTagCode(), add));
        }
        LogGenerate.sendMultilineLog(lines);
        Timber.d("end");
    }

    private static void saveDialogStatus(HideDialogStatus status) {
        // Persists the whole status as JSON under HIDE_DIALOG_STATUS.
        String jsonString = JsonUtility.serializeJson(status);
        Configuration.put(ConfigurationKey.HIDE_DIALOG_STATUS, jsonString);
    }

    /**
     * Sets the expiry and marks the status checked, which suppresses the completion dialog until
     * that expiry passes.
     */
    static void setDialogStatus(HideDialogStatus status) {
        status.setExpireDate();
        status.setCheckStatus(true);
        saveDialogStatus(status);
    }

    //有効期間がすぎたかどうかをチェックする
    private static boolean isExpiredDate(HideDialogStatus status) {
        Date expireDate = status.getExpireDate();
        Date now = new Date();

        if (now.after(expireDate)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unchecks the status, removes the expiry and persists the change, so the completion dialog
     * shows again.
     */
    private static void clearHideDialogStatus(HideDialogStatus status) {
        status.setCheckStatus(false);
        status.setExpireDate(null);
        saveDialogStatus(status);
    }

    /**
     * A value that is not a String, including an absent one, gives a fresh HideDialogStatus. A
     * String that fails to parse gives null.
     */
    private static HideDialogStatus getHideDialogStatusFromShared() {
        HideDialogStatus hideDialogStatus;
        Object obj = Configuration.get(ConfigurationKey.HIDE_DIALOG_STATUS);
        if(obj instanceof String) {
            String jsonString = (String) obj;
            try {
                hideDialogStatus = JsonUtility.parseJson(jsonString, HideDialogStatus.class);
            } catch (Exception e) {
                Timber.d(e, "Exception parseJson");
                hideDialogStatus = null;
            }
        } else {
            hideDialogStatus = new HideDialogStatus();
        }
        return hideDialogStatus;
    }

    /**
     * All three conditions must hold: a non-empty tag id, a hide plan switch of ON or LOGIN, and a
     * tag that MetadataManager identifies as a magazine series.
     */
    public static boolean isFunctionEnable(String tagId){
        if (TextUtils.isEmpty(tagId)) {
            Timber.w("seriesTagId is empty.");
            return false;
        }

        PlanSwitch value = BehaviorManager.getPlanSwitchWithKey("hide");
        if (value != PlanSwitch.ON && value != PlanSwitch.LOGIN) {
            Timber.v("planSwitch is %s.", value);
            return false;
        }

        if (!MetadataManager.isMagazineSeries(tagId)) {
            return false;
        }

        return true;
    }

    // 未対応のため常に false を返す
    public static boolean saveData(String tagId, String tagCode, int value) {
        return false;
    }

}
