/*
 * Holds one rich notification: the inherited JSON fields plus account ID, read flag, plan code and
 * service ID. It can be built from another instance's getters, from a map produced by toMap, or
 * from a RichNotifications database row. It turns back into a map, a database row or a JSON string
 * through the LoganSquare mapper. Marking it read with setRead(boolean) writes the change through
 * RichNotificationManager, which updates the database and its in-memory map.
 */
package jp.ixrivo.app.common.richnotification;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.database.RichNotifications;

/**
 * リッチプッシュ通知情報クラスの実装
 * {@link RichNotificationInfo}の実装として、LoganSquareを利用したJSONの生成、解析機能
 */
@SuppressWarnings("unused")
class RichNotificationInfoImpl extends JsonRichNotificationInfo implements RichNotificationInfo {

    /**
     * These keys are shared by the JSON mapper, toMap and the map constructor, so renaming one
     * changes both the stored and the serialized forms.
     */
    public static final String FIELD_ACCOUNT_ID = "account_id";
    public static final String FIELD_READ_FLAG = "read_flag";
    public static final String FIELD_PLAN_CODE = "plan_code";
    public static final String FIELD_SERVICE_ID = "service_id";

    /** アカウントID */
    protected String mAccountId;

    /** 既読フラグ */
    protected boolean mReadFlag;

    /** Plan Code */
    protected int mPlanCode;

    /** Service Id */
    protected String mServiceId;

    public RichNotificationInfoImpl() {
        mAccountId = "";
        mReadFlag = false;
        mPlanCode = 0;
    }

    public RichNotificationInfoImpl(JsonRichNotificationInfo info) {
        super(info);
        mAccountId = "";
        mReadFlag = false;
        mPlanCode = 0;
    }

    /**
     * DataBaseのHashMapからの生成
     * ドキュメントのデータをHashMapに変換したものを利用
     *
     * @param documentsMap データベースから生成したドキュメントをMap化したもの
     */
    public RichNotificationInfoImpl(Map<String, Object> documentsMap) {
        // This reads the map written by toMap(). A missing key becomes "", false or 0, so these
        // fields never end up null. A missing service ID leaves mServiceId null.
        Object obj;

        obj = documentsMap.get(FIELD_ACCOUNT_ID);
        mAccountId = obj == null ? "" :obj.toString();

        obj = documentsMap.get("notification_no");
        mNotificationNo = obj == null ? "" : obj.toString();

        obj = documentsMap.get("start_date");
        mStartDate = obj == null ? "" : obj.toString();

        obj = documentsMap.get("stop_date");
        mStopDate = obj == null ? "" : obj.toString();

        obj = documentsMap.get("device_type");
        mDeviceType = obj == null ? "" : obj.toString();

        obj = documentsMap.get("age");
        mAge = obj == null ? "" : obj.toString();

        obj = documentsMap.get("sex");
        mSex = obj == null ? "" : obj.toString();

        obj = documentsMap.get("priority");
        mPriority = obj == null ? "" : obj.toString();

        obj = documentsMap.get("name");
        mName = obj == null ? "" : obj.toString();

        obj = documentsMap.get(FIELD_READ_FLAG);
        // Boolean.valueOf gives true only for the text "true" in any case, so "1" or "yes" read as
        // false. This matches the "true"/"false" strings that toMap writes.
        mReadFlag = obj == null ? false : Boolean.valueOf(obj.toString());

        obj = documentsMap.get(FIELD_PLAN_CODE);
        // toMap stores an Integer, so text such as "3" round-trips to 3. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        mPlanCode = obj == null ? 0 : Integer.valueOf(obj.toString());

        obj = documentsMap.get(FIELD_SERVICE_ID);
        mServiceId = obj == null ? null : obj.toString();
    }

    /**
     * Copies through the interface getters. The Date objects are not copied.
     */
    public RichNotificationInfoImpl(RichNotificationInfo info) {
        mAccountId = info.getAccountId();
        super.setNotificationNo(info.getNotificationNo());
        super.setStartDate(info.getStartDate());
        super.setStopDate(info.getStopDate());
        super.setDeviceType(info.getDeviceType());
        super.setAge(info.getAge());
        super.setSex(info.getSex());
        super.setPriority(info.getPriority());
        super.setName(info.getName());
        mReadFlag = info.isRead();
        mPlanCode = info.getPlanCode();
        mServiceId = info.getServiceId();
    }

    /**
     * DBデータからの生成
     *
     * @param info データベースから生成したRichNotifications
     */
    public RichNotificationInfoImpl(RichNotifications info) {
        setAccountId(info.accountId);
        setNotificationNo(info.notificationNo);
        // The row's Date values are kept twice: formatted as ISO 8601 strings for the string
        // fields, and held as the Date objects that toDbModel later writes back.
        mStartDate = DateUtility.toISO8601String(info.startDate);
        mStopDate = DateUtility.toISO8601String(info.stopDate);
        setDeviceType(info.deviceType);
        setAge((short) info.age);
        setSex((short) info.sex);
        setPriority(info.priority);
        setName(info.name);
        mStartDateObject = info.startDate;
        mStopDateObject = info.stopDate;
        mReadFlag = info.hasRead;
        mPlanCode = info.planCode;
        mServiceId = info.serviceId;
    }

    @Override
    public String getAccountId() {
        // A null account ID, whether set through setAccountId or copied from another info, is
        // reported as empty.
        if (mAccountId == null) {
            return "";
        }
        return mAccountId;
    }

    @Override
    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    @Override
    public boolean isRead() {
        return mReadFlag;
    }

    @Override
    public void setRead(boolean flag) {
        // The public form always saves. setRead(flag, false) changes only the in-memory flag.
        setRead(flag, true);
    }

    @Override
    public int getPlanCode() {
        return mPlanCode;
    }

    /**
     * Plan Code Setter
     * @param planCode PLAN Code
     */
    @Override
    public void setPlanCode(int planCode) {
        mPlanCode = planCode;
    }

    @Override
    public String getServiceId() {
        return mServiceId;
    }

    /**
     * Service ID Setter
     * @param serviceId Service ID
     */
    @Override
    public void setServiceId(String serviceId) {
        mServiceId = serviceId;
    }

    /**
     * 既読フラグをセットして、必要に応じて保存
     *
     * @param flag 既読フラグ
     * @param save 保存フラグ
     */
    /* package */ void setRead(boolean flag, boolean save) {
        mReadFlag = flag;
        // The manager updates the database row, then replaces its map entry only if this
        // notification number is already present. getInstance loads the database on its first use.
        if (save) {
            RichNotificationManager manager = RichNotificationManager.getInstance();
            manager.updateRichNotificationInfo(this);
        }
    }

    @Override
    public String toString() {
        try {
            // Serializes through the JsonObjectMapper, so the text includes account_id (when not
            // null) and read_flag. A serialization failure yields an empty string rather than an
            // exception.
            return LoganSquare.serialize(this);
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> params = new HashMap<>();

        // Null strings become empty so the map constructor reads back the same values. read_flag
        // is stored as text and plan_code as an Integer, while service_id may be stored as null.
        params.put(FIELD_ACCOUNT_ID, mAccountId == null ? "" : mAccountId);
        params.put("notification_no", mNotificationNo == null ? "" : mNotificationNo);
        params.put("start_date", mStartDate == null ? "" : mStartDate);
        params.put("stop_date", mStopDate == null ? "" : mStopDate);
        params.put("device_type", mDeviceType == null ? "" : mDeviceType);
        params.put("age", mAge == null ? "" : mAge);
        params.put("sex", mSex == null ? "" : mSex);
        params.put("priority", mPriority == null ? "" : mPriority);
        params.put("name", mName == null ? "" : mName);
        params.put(FIELD_READ_FLAG, Boolean.toString(mReadFlag));
        params.put(FIELD_PLAN_CODE, mPlanCode);
        params.put(FIELD_SERVICE_ID, mServiceId);

        return params;
    }

    /**
     * DBデータへの変換
     *
     * @return データベースへの保存用に変換したRichNotifications
     */
    @Override
    public RichNotifications toDbModel() {
        RichNotifications model = new RichNotifications();
        model.accountId = getAccountId();
        model.notificationNo = getNotificationNo();
        // Dates are taken from the Date objects rather than the ISO strings, so the string fields
        // do not reach the database row.
        model.startDate = getStartDateObject();
        model.stopDate = getStopDateObject();
        model.deviceType = getDeviceType();
        model.age = getAge();
        model.sex = getSex();
        model.priority = getPriority();
        model.name = getName();
        model.hasRead = isRead();
        model.planCode = getPlanCode();
        model.serviceId = getServiceId();
        return model;
    }

    @Deprecated
    public static RichNotificationInfoImpl parseJson(String json) {
        try {
            // Returns null both when parsing throws and when the JSON is not an object, since the
            // mapper returns null in that case.
            return LoganSquare.parse(json, RichNotificationInfoImpl.class);
        } catch (IOException e) {
            return null;
        }
    }
}
