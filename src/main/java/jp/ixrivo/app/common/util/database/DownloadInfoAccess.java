/*
 * Builds and runs DBFlow queries against the DownloadInfosV2 table. Callers chain Builder methods
 * that add WHERE conditions, SET assignments, a column selection and an ordering. They then call
 * build(), or one of the Builder's shortcut methods, each of which builds a fresh
 * DownloadInfoAccess and runs one statement. Condition methods skip null values and empty value
 * lists, so an unset filter widens the query instead of matching nothing. Reads run under the read
 * lock that DownloadInfosV2 exposes, while update and delete run under its write lock.
 */
package jp.ixrivo.app.common.util.database;

import android.database.SQLException;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Set;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.PropertyFactory;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadUtility;

/**
 * Class to access "DownloadInfosV2"
 */
public class DownloadInfoAccess {

    private Select mSelect;
    /**
     * These assignments form the SET clause of update(); querySingle, queryList and delete ignore
     * them.
     */
    private List<Operator> mSetConditionList;
    /**
     * WHERE conditions joined with AND; an empty list gives a query without filtering.
     */
    private List<SQLOperator> mConditionList;
    private OrderBy mOrderBy;

    public DownloadInfoAccess(Builder builder) {
        // Without an explicit select() or distinct(), all columns are selected.
        mSelect = builder.mSelect != null ? builder.mSelect : new Select();
        // The lists are the builder's own instances, not copies, so conditions added to the
        // builder after build() also change this object's queries.
        mSetConditionList = builder.mSetConditionList;
        mConditionList = builder.mConditionList;
        mOrderBy = builder.mOrderBy;
    }

    /**
     * Returns null for a null list; callers pass the result to Builder.and, which drops null, so
     * no condition is added.
     */
    static Operator.In createInCondition(boolean in, String columnName, List<?> valueList) {
        if (valueList == null) {
            return null;
        }
        return createInCondition(in, columnName, valueList.toArray());
    }

    /**
     * Example: values {A, B, C} start an IN with A from the first element, and the loop appends B
     * and C, giving column IN (A, B, C); a null or zero-length array yields null, which adds no
     * filter.
     */
    static Operator.In createInCondition(boolean in, String columnName, Object[] values) {
        if (values == null || values.length == 0) {
            return null;
        }

        Operator.In inCondition;
        Operator op = Operator.op(NameAlias.of(columnName));
        if (in) {
            inCondition = op.in(values[0]);
        } else {
            inCondition = op.notIn(values[0]);
        }
        for (int i = 1; i < values.length; ++i) {
            inCondition.and(values[i]);
        }
        return inCondition;
    }

    public DownloadInfosV2 querySingle() {
        // Prepare query
        Where where = mSelect
                .from(DownloadInfosV2.class)
                .where()
                .andAll(mConditionList);
        // Ordering is optional; without it, querySingle returns whichever matching row the
        // database yields first.
        if (mOrderBy != null) {
            where = where.orderBy(mOrderBy);
        }
        // Execute query

        DownloadInfosV2.readLock.lock();
        // The lock is taken just before the try, so the finally block releases it even when the
        // query throws.
        try {
            return (DownloadInfosV2) where.querySingle();
        } finally {
            DownloadInfosV2.readLock.unlock();
        }
    }

    public List<DownloadInfosV2> queryList() {
        // Prepare query
        Where where = mSelect
                .from(DownloadInfosV2.class)
                .where()
                .andAll(mConditionList);
        if (mOrderBy != null) {
            where = where.orderBy(mOrderBy);
        }

        // Execute query
        DownloadInfosV2.readLock.lock();
        try {
            return where.queryList();
        } finally {
            DownloadInfosV2.readLock.unlock();
        }
    }

    public long update() {
        // Check parameter
        if (mSetConditionList == null || mSetConditionList.isEmpty()) {
            // With no SET assignments there is nothing to update, so the method returns 0 without
            // taking the lock or touching the database.
            return 0;
        }

        // Prepare query
        Where where = new Update<>(DownloadInfosV2.class)
                .set(mSetConditionList.toArray(new Operator[0]))
                .where()
                .andAll(mConditionList);

        // Execute query
        DownloadInfosV2.writeLock.lock();
        try {
            // executeUpdateDelete returns the number of changed rows; the query's values are bound
            // as arguments.
            DatabaseWrapper database = FlowManager.getDatabase("MwDatabase").getWritableDatabase();
            // For an UPDATE ... SET statement the where base is the Set, so this branch runs and
            // returns the affected row count; longValue covers any other base.
            if (where.getWhereBase() instanceof Set
                    || where.getWhereBase().getQueryBuilderBase() instanceof Delete) {
                return where.executeUpdateDelete(database);
            } else {
                return where.longValue(database);
            }
        } catch (SQLException e) {
            // Logs under error number NO_0504 with the exception as the format argument, then
            // rethrows so the caller still sees the failure; the finally block releases the write
            // lock either way.
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                    ErrorNo.NO_0504, "2,%s", new Object[]{e});
            throw e;
        } finally {
            DownloadInfosV2.writeLock.unlock();
        }
    }

    public long delete() {
        // Prepare query
        Where where = new Delete()
                .from(DownloadInfosV2.class)
                .where()
                .andAll(mConditionList);

        // Execute query
        DownloadInfosV2.writeLock.lock();
        try {
            // The returned value is whatever count() yields for this DELETE statement, computed
            // while the write lock is held.
            return where.count();
        } finally {
            DownloadInfosV2.writeLock.unlock();
        }
    }

    /**
     * Every method returns this so calls can chain; the and~ methods append to the WHERE list,
     * where() replaces that list, and the set methods fill the SET list.
     */
    public static class Builder {

        private Select mSelect;
        private List<Operator> mSetConditionList;
        private List<SQLOperator> mConditionList;
        private OrderBy mOrderBy;

        public Builder() {
            mSetConditionList = new ArrayList<>();
            mConditionList = new ArrayList<>();
        }

        public Builder select(IProperty<?>... properties) {
            // Replaces any earlier Select, including one made distinct, so select must be called
            // before distinct.
            mSelect = new Select(properties);
            return this;
        }

        public Builder distinct() {
            // A default Select is created first so that distinct() works without an earlier
            // select().
            if (mSelect == null) {
                mSelect = new Select();
            }
            mSelect = mSelect.distinct();
            return this;
        }

        public Builder currentAccountIs(boolean yes) {
            if (yes) {
                // When yes is false, the builder is returned unchanged and no account filter is
                // applied.
                currentAccount();
            }
            return this;
        }

        public Builder currentAccount() {
            // If the helper yields null, andIs skips the condition and rows of all accounts match.
            String accountId = DownloadUtility.getAccountIdForDownloadInfo();
            return andIs(DownloadInfosV2_Table.accountId.toString(), accountId);
        }

        public Builder accountIdIs(String accountId) {
            return andIs(DownloadInfosV2_Table.accountId.toString(), accountId);
        }

        public Builder sessionIdIs(String sessionId) {
            return andIs(DownloadInfosV2_Table.sessionId.toString(), sessionId);
        }

        public Builder productIdIs(String productId) {
            return andIs(DownloadInfosV2_Table.productId.toString(), productId);
        }

        /**
         * コンテンツタイプを指定
         *
         * @param contentType コンテンツタイプ
         * @return This
         */
        public Builder contentTypeIs(int contentType) {
            // The int is boxed and so is never null, which means this call always adds a
            // condition.
            return andIs(DownloadInfosV2_Table.contentType.toString(), contentType);
        }

        /**
         * セグメントIDを指定
         *
         * @param segmentNo セグメントID
         * @return This
         */
        public Builder segmentNoIs(String segmentNo) {
            return andIs(DownloadInfosV2_Table.segmentNo.toString(), segmentNo);
        }

        /**
         * Add IN clause by products.
         *
         * @param products Product list
         * @return This
         */
        public Builder productIn(List<Product> products) {
            // A null or empty list returns without adding a condition, so it does not restrict the
            // query.
            if (CollectionUtility.isEmpty(products)) {
                return this;
            }

            String productIdName = String.valueOf(DownloadInfosV2_Table.productId);
            String contentTypeName = String.valueOf(DownloadInfosV2_Table.contentType);
            String segmentNoName = String.valueOf(DownloadInfosV2_Table.segmentNo);
            // Matches on the SQL concatenation productId||contentType||segmentNo, and each product
            // contributes getProductId() followed by getContentCode() as one string; for example,
            // two products give that concatenation IN (id0+code0, id1+code1).
            final Operator.In in = PropertyFactory
                    .from(String.class, productIdName + "||" + contentTypeName + "||" + segmentNoName)
                    .in(products.get(0).getProductId() + products.get(0).getContentCode());
            for (int i = 1; i < products.size(); i++) {
                in.and(products.get(i).getProductId() + products.get(i).getContentCode());
            }
            return and(in);
        }

        /**
         * Add IN clause by productIds.
         *
         * @param productIds ProductId list
         * @return This
         */
        public Builder productIdIn(List<String> productIds) {
            // A null or empty list adds no condition.
            return andIn(DownloadInfosV2_Table.productId.toString(), productIds);
        }

        public Builder pathLike(String pathLikeExpression) {
            return andLike(DownloadInfosV2_Table.path.toString(), pathLikeExpression);
        }

        public Builder priorityNotIn(DownloadRequest.Priority... priorities) {
            // Calling with no arguments passes an empty array, so no condition is added.
            return andNotIn(DownloadInfosV2_Table.priority.toString(), priorities);
        }

        public Builder networkTypeIs(DownloadRequest.NetworkType networkType) {
            return andIs(DownloadInfosV2_Table.networkType.toString(), networkType);
        }

        public Builder networkTypeIn(DownloadRequest.NetworkType... networkTypes) {
            return andIn(DownloadInfosV2_Table.networkType.toString(), networkTypes);
        }

        public Builder queueTypeIn(DownloadQueue.QueueType... queueTypes) {
            return andIn(DownloadInfosV2_Table.queueType.toString(), queueTypes);
        }

        public Builder statusIsNot(DownloadInfosV2.DownloadStatus status) {
            return andIsNot(DownloadInfosV2_Table.status.toString(), status);
        }

        public Builder statusIn(DownloadInfosV2.DownloadStatus... statuses) {
            return andIn(DownloadInfosV2_Table.status.toString(), statuses);
        }

        public Builder statusNotIn(DownloadInfosV2.DownloadStatus... statuses) {
            return andNotIn(DownloadInfosV2_Table.status.toString(), statuses);
        }

        public Builder progressIsNot(int progress) {
            return andIsNot(DownloadInfosV2_Table.progress.toString(), progress);
        }

        public Builder storageTypeIs(StorageType storageType) {
            // storageType must not be null here, because toInt() is called on it before andIs can
            // check for null.
            return andIs(DownloadInfosV2_Table.storageType.toString(), storageType.toInt());
        }

        public Builder storageTypeIsNot(StorageType storageType) {
            return andIsNot(DownloadInfosV2_Table.storageType.toString(), storageType.toInt());
        }

        public Builder availableStorageType() {
            // When removable storage is available the builder is returned unchanged; otherwise
            // rows whose storage type is REMOVABLE are excluded.
            return StorageUtility.isRemovableStorageAvailable() ? this : storageTypeIsNot(StorageType.REMOVABLE);
        }

        //////////////////////////////////////////////////////////////////////////////////////////
        // and~ method ensure that value is not null

        /**
         * Add "AND {columnName} is {value}" condition.
         *
         * @param columnName Column name
         * @param value      Value (not null)
         * @return This
         */
        public Builder andIs(String columnName, Object value) {
            if (value != null) {
                // A null value adds no condition at all, rather than an IS NULL test.
                mConditionList.add(Operator.op(NameAlias.of(columnName)).is(value));
            }
            return this;
        }

        /**
         * Add "AND {columnName} is not {value}" condition.
         *
         * @param columnName Column name
         * @param value      Value (not null)
         * @return This
         */
        public Builder andIsNot(String columnName, Object value) {
            if (value != null) {
                mConditionList.add(Operator.op(NameAlias.of(columnName)).isNot(value));
            }
            return this;
        }

        /**
         * Add "AND {columnName} like {likeExpression}" condition.
         *
         * @param columnName     Column name
         * @param likeExpression Like expression (not null)
         * @return This
         */
        public Builder andLike(String columnName, String likeExpression) {
            if (likeExpression != null) {
                mConditionList.add(Operator.op(NameAlias.of(columnName)).like(likeExpression));
            }
            return this;
        }

        /**
         * Add "AND {columnName} in {valueList}" condition.
         *
         * @param columnName Column name
         * @param valueList  Value list
         * @return This
         */
        public Builder andIn(String columnName, Object[] valueList) {
            // and() receives null for a null or empty array and drops it.
            return and(createInCondition(true, columnName, valueList));
        }

        /**
         * Add "AND {columnName} in {valueList}" condition.
         *
         * @param columnName Column name
         * @param valueList  Value list
         * @return This
         */
        public Builder andIn(String columnName, List<?> valueList) {
            return and(createInCondition(true, columnName, valueList));
        }

        /**
         * Add "AND {columnName} not in {valueList}" condition.
         *
         * @param columnName Column name
         * @param valueList  Value list
         * @return This
         */
        public Builder andNotIn(String columnName, Object[] valueList) {
            return and(createInCondition(false, columnName, valueList));
        }

        /**
         * Add condition.
         *
         * @param condition Condition (may be null)
         * @return This
         */
        public Builder and(SQLOperator condition) {
            if (condition != null) {
                mConditionList.add(condition);
            }
            return this;
        }

        /**
         * Reset condition by specified condition.
         *
         * @param condition Condition (may be null)
         * @return This
         */
        public Builder where(SQLOperator condition) {
            // Discards the conditions from all earlier and~ calls, so where() must come before any
            // and~ calls whose conditions should be kept.
            mConditionList.clear();
            if (condition != null) {
                mConditionList.add(condition);
            }
            return this;
        }

        public Builder orderByCreateDate(boolean isAsc) {
            return orderBy(DownloadInfosV2_Table.createDate, isAsc);
        }

        /**
         * Order by specified property.
         *
         * @param property Property (ex. DownloadInfosV2_Table.createDate)
         * @param isAsc    true if order by ascending
         * @return This
         */
        public Builder orderBy(Property<?> property, boolean isAsc) {
            if (isAsc) {
                // Overwrites any earlier ordering, so only one sort key is kept.
                mOrderBy = OrderBy.fromProperty(property).ascending();
            } else {
                mOrderBy = OrderBy.fromProperty(property).descending();
            }
            return this;
        }

        //////////////////////////////////////////////////////////////////////////////////////////
        // For update
        public Builder setStatus(DownloadInfosV2.DownloadStatus status) {
            // The status column stores the enum's name string, which DownloadStatus.get parses
            // back.
            return set(DownloadInfosV2_Table.status.eq(status.toString()));
        }

        public Builder setProgress(int progress) {
            return set(DownloadInfosV2_Table.progress.eq(progress));
        }

        public Builder set(String columnName, Object value) {
            // Builds an IS operator from the column name, unlike setStatus and setProgress, which
            // use Property.eq.
            return set(Operator.op(NameAlias.of(columnName)).is(value));
        }

        public Builder set(Operator setCondition) {
            // Appends to the assignments collected so far.
            mSetConditionList.add(setCondition);
            return this;
        }

        public Builder set(Operator... setConditions) {
            // Replaces every assignment set so far; a call with a single Operator argument
            // resolves to set(Operator) instead, which appends.
            mSetConditionList = new ArrayList<>(Arrays.asList(setConditions));
            return this;
        }

        public DownloadInfoAccess build() {
            // Each call creates a new access object that shares this builder's lists.
            return new DownloadInfoAccess(this);
        }

        public DownloadInfosV2 querySingle() {
            // Each of these four shortcuts builds a new access object and runs one statement.
            return build().querySingle();
        }

        public List<DownloadInfosV2> queryList() {
            return build().queryList();
        }

        public long update() {
            return build().update();
        }

        public long delete() {
            return build().delete();
        }
    }
}
