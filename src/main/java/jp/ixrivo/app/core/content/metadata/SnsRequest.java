/*
 * Collects ten string values for a request: service, plan, device, account and product
 * identifiers, content code and version, segment detail, sharing info and app version.
 * getRequestJson fills a new instance, runs validationCheck, and returns the JSON from
 * JsonUtility.serializeJson only when the check passes; otherwise it returns null. validationCheck
 * joins the fields with tabs and matches the result against one anchored regular expression built
 * from the per-field patterns. Because no field pattern admits a tab, each tab marks exactly one
 * field boundary.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.regex.Pattern;

import jp.ixrivo.app.common.util.JsonUtility;

import timber.log.Timber;

@JsonObject
public class SnsRequest {
    /** 正規表現の開始. */
    private static final String REGEX_BEGIN = "^";
    /** 正規表現の終了. */
    private static final String REGEX_END = "$";
    /** 正規表現のタブ. */
    private static final String REGEX_TAB = "\\t";

    /** サービスID 5桁英数字 または 英字2桁. */
    private static final String REGEX_SERVICE_ID = "([0-9A-Za-z]{5}|[A-Za-z]{2})";
    /** プランコード 4桁英数字. */
    private static final String REGEX_PLAN_CODE = "([0-9A-Fa-f]{4})?";
    /** 端末ID 64桁英数字. */
    private static final String REGEX_DEVICE_ID = "[0-9A-Fa-f]{64}";
    /** 契約ID（アカウントID） 64桁英数字. */
    private static final String REGEX_ACCOUNT_ID = "([0-9A-Fa-f]{64})?";
    /** 商品ID 64桁英数字. */
    private static final String REGEX_PRODUCT_ID = "[0-9A-Fa-f]{64}";
    /** コンテンツコード 4桁数字. */
    private static final String REGEX_CONTENT_CODE = "[0-9]{4}";
    /** コンテンツバージョン 2桁数字. */
    private static final String REGEX_CONTENT_VERSION = "[0-9]{2}";

    /** セグメント詳細. */
    private static final String REGEX_SEGMENT_DETAIL = "[^\\t\\r\\n]*?";
    /** 広告連携情報. */
    private static final String REGEX_SHARING_INFO = "[^\\t\\r\\n]*?";

    /** アプリバージョン. */
    private static final String REGEX_APP_VERSION = "[0-9]{6}";

    /** サービスID. */
    @JsonField(name = "service_id")
    public String mServiceId;

    /** プランコード. */
    @JsonField(name = "plan_code")
    public String mPlanCode;

    /** 端末ID. */
    @JsonField(name = "device_id")
    public String mDeviceId;

    /** アカウントID. */
    @JsonField(name = "account_id")
    public String mAccountId;

    /** 商品ID. */
    @JsonField(name = "product_id")
    public String mProductId;

    /** コンテンツコード. */
    @JsonField(name = "content_code")
    public String mContentCode;

    /** コンテンツバージョン. */
    @JsonField(name = "content_version")
    public String mContentVersion;

    /** セグメント詳細. */
    @JsonField(name = "segment_detail")
    public String mSegmentDetail;

    /** 広告連携情報. */
    @JsonField(name = "sharing_info")
    public String mSharingInfo;

    /** アプリバージョン. */
    @JsonField(name = "app_version")
    public String mAppVersion;

    /**
     * The accessors store and return values as given. Nothing is checked until validationCheck
     * runs, so any value, null included, can be set.
     */
    public String getServiceId() {
        return mServiceId;
    }

    public void setServiceId(String mServiceId) {
        this.mServiceId = mServiceId;
    }

    public String getPlanCode() {
        return mPlanCode;
    }

    public void setPlanCode(String mPlanCode) {
        this.mPlanCode = mPlanCode;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String mAccountId) {
        this.mAccountId = mAccountId;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String mProductId) {
        this.mProductId = mProductId;
    }

    public String getContentCode() {
        return mContentCode;
    }

    public void setContentCode(String mContentCode) {
        this.mContentCode = mContentCode;
    }

    public String getContentVersion() {
        return mContentVersion;
    }

    public void setContentVersion(String mContentVersion) {
        this.mContentVersion = mContentVersion;
    }

    public String getSegmentDetail() {
        return mSegmentDetail;
    }

    public void setSegmentDetail(String mSegmentDetail) {
        this.mSegmentDetail = mSegmentDetail;
    }

    public String getSharingInfo() {
        return mSharingInfo;
    }

    public void setSharingInfo(String mSharingInfo) {
        this.mSharingInfo = mSharingInfo;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }


    /**
     * The arguments map one to one onto the fields. A null argument is checked as an empty string,
     * so only plan code, account ID, segment detail and sharing info may be null. A null for any
     * other field makes the method return null.
     */
    public static String getRequestJson(String service_id, String plan_code, String device_id, String account_id,
                                        String product_id, String content_code, String content_version, String segment_detail, String sharing_info, String app_version) {

        SnsRequest request = new SnsRequest();
        request.setServiceId(service_id);
        request.setPlanCode(plan_code);
        request.setDeviceId(device_id);
        request.setAccountId(account_id);
        request.setProductId(product_id);
        request.setContentCode(content_code);
        request.setContentVersion(content_version);
        request.setSegmentDetail(segment_detail);
        request.setSharingInfo(sharing_info);
        request.setAppVersion(app_version);

        // A failed check returns null instead of throwing, so every caller has to handle a null
        // result.
        if (request.validationCheck()) {
            return JsonUtility.serializeJson(request);
        }

        return null;
    }

    /**
     * Prints all ten fields in single quotes, and a null field appears as 'null'.
     */
    @Override
    public String toString() {
        return "SnsRequest{" +
                "mServiceId='" + mServiceId + '\'' +
                ", mPlanCode='" + mPlanCode + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mAccountId='" + mAccountId + '\'' +
                ", mProductId='" + mProductId + '\'' +
                ", mContentCode='" + mContentCode + '\'' +
                ", mContentVersion='" + mContentVersion + '\'' +
                ", mSegmentDetail='" + mSegmentDetail + '\'' +
                ", mSharingInfo='" + mSharingInfo + '\'' +
                ", mAppVersion='" + mAppVersion + '\'' +
                '}';
    }

    /**
     * フォーマットチェック.
     *
     * @return true:正常 false:異常
     */
    boolean validationCheck() {
        // The method reads only the instance fields and leaves them unchanged, so it can be called
        // repeatedly.
        Timber.d("start.");

        boolean result;

        // Valid examples for each field: service ID "ab1C2" or "AB"; plan code empty or four hex
        // digits such as "0f3A"; device ID and product ID exactly 64 hex digits; account ID empty
        // or 64 hex digits; content code four digits such as "0123"; content version two digits
        // such as "01"; segment detail and sharing info any text without tab, CR or LF, possibly
        // empty; app version six digits such as "010203".
        String format = REGEX_BEGIN //
                + REGEX_SERVICE_ID + REGEX_TAB //
                + REGEX_PLAN_CODE + REGEX_TAB //
                + REGEX_DEVICE_ID + REGEX_TAB //
                + REGEX_ACCOUNT_ID + REGEX_TAB //
                + REGEX_PRODUCT_ID + REGEX_TAB //
                + REGEX_CONTENT_CODE + REGEX_TAB //
                + REGEX_CONTENT_VERSION + REGEX_TAB //
                + REGEX_SEGMENT_DETAIL + REGEX_TAB //
                + REGEX_SHARING_INFO + REGEX_TAB //
                + REGEX_APP_VERSION //
                + REGEX_END;

        // 各項目が null もあり得るので null の場合に空文字にする.
        String service_id = (mServiceId == null) ? "" : mServiceId;
        // With this substitution a null plan code or account ID still passes, but a null device ID
        // fails because its pattern needs 64 characters.
        String plan_code = (mPlanCode == null) ? "" : mPlanCode;
        String device_id = (mDeviceId == null) ? "" : mDeviceId;
        String account_id = (mAccountId == null) ? "" : mAccountId;
        String product_id = (mProductId == null) ? "" : mProductId;
        String content_code = (mContentCode == null) ? "" : mContentCode;
        String content_version = (mContentVersion == null) ? "" : mContentVersion;
        String segment_detail = (mSegmentDetail == null) ? "" : mSegmentDetail;
        String sharing_info = (mSharingInfo == null) ? "" : mSharingInfo;
        String app_version = (mAppVersion == null) ? "" : mAppVersion;

        // The ten values are joined by nine tabs to match the nine REGEX_TAB separators, so the
        // argument order must follow the pattern order. For example, service "AB" with an empty
        // plan code starts the string as "AB\t\t" followed by the device ID.
        String policy = String.format("%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s", service_id,
                plan_code, device_id, account_id, product_id, content_code, content_version,
                segment_detail, sharing_info, app_version);

        try {
            // The pattern is compiled again on every call. Any exception while compiling or
            // matching is caught below and counts as invalid.
            result = Pattern.compile(format).matcher(policy).matches();
            if (!result) {
                // Both the full pattern and the joined input are logged, which shows which field
                // broke the format.
                Timber.w("validationCheck invalid. format=%s, target=%s", format, policy);
            }
        } catch (Exception e) {
            result = false;
            Timber.w(e, "validationCheck Exception.");
        }

        Timber.d("end. result=%s", result);
        // True only when the whole joined string matched. A mismatch and an exception both give
        // false.
        return result;
    }


}
