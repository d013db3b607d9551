/*
 * Request body holding service, plan, account, device and app-version strings plus a list of
 * per-account entries. The full constructor builds exactly one entry from the account id and a
 * PersonalizeSelectedInfo. The empty constructor and the setters serve the JSON mapper.
 */
package jp.ixrivo.app.common.personalize.model;

import java.util.Collections;
import java.util.List;

public class PersonalizeSettingRequest {

    private String mServiceCode;
    private String mServicePlanId;
    private String mAccountId;
    private String mDeviceId;
    private String mAppVer;
    /**
     * Entries sent under "values"; if null, the key is left out of the output.
     */
    private List<PersonalizeSettingRequestPrivate> mValues;

    public PersonalizeSettingRequest() {
    }

    public PersonalizeSettingRequest(String serviceCode, String servicePlanId, String accountId, String deviceId, String appVer, PersonalizeSelectedInfo info) {
        mServiceCode = serviceCode;
        mServicePlanId = servicePlanId;
        mAccountId = accountId;
        mDeviceId = deviceId;
        mAppVer = appVer;

        // singletonList is fixed-size and immutable, and accountId is sent both at the top level
        // and inside the entry; only setValues can replace the list afterwards.
        this.mValues = Collections.singletonList(new PersonalizeSettingRequestPrivate(accountId, info));
    }

    public String getServiceCode() {
        return mServiceCode;
    }

    public void setServiceCode(String serviceCode) {
        mServiceCode = serviceCode;
    }

    public String getServicePlanId() {
        return mServicePlanId;
    }

    public void setServicePlanId(String servicePlanId) {
        mServicePlanId = servicePlanId;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getAppVer() {
        return mAppVer;
    }

    public void setAppVer(String appVer) {
        mAppVer = appVer;
    }

    /**
     * Returns null or a read-only view over the stored list, not a copy.
     */
    public List<PersonalizeSettingRequestPrivate> getValues() {
        if (mValues == null) {
            return null;
        }
        return Collections.unmodifiableList(mValues);
    }

    public void setValues(List<PersonalizeSettingRequestPrivate> values) {
        mValues = values;
    }
}
