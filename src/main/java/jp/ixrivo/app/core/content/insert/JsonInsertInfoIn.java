/*
 * Holds seven values on top of JsonInsertInfoBase, each typed as Object so whatever the mapper
 * parsed for a key is stored and written back without conversion.
 */
package jp.ixrivo.app.core.content.insert;

public class JsonInsertInfoIn extends JsonInsertInfoBase {
    /**
     * Any of these may hold any type or null; a null one is omitted from serialized output.
     */
    protected Object mServicePlanID;

    protected Object mSexType;

    protected Object mAgeRange;

    protected Object mDeviceType;

    protected Object mOsType;

    protected Object mOsVersion;

    protected Object mLatest;

    /**
     * Six fields start as empty strings and mLatest as Boolean false, so a fresh instance
     * serializes all seven keys even if none was set.
     */
    public JsonInsertInfoIn() {
        mServicePlanID = "";
        mSexType = "";
        mAgeRange = "";
        mDeviceType = "";
        mOsType = "";
        mOsVersion = "";
        mLatest = false;
    }

    /**
     * Base fields are copied by the superclass constructor; the seven values here are shared
     * references, so a mutable value stays visible through both instances.
     */
    public JsonInsertInfoIn(final JsonInsertInfoIn json) {
        super(json);
        mServicePlanID = json.getServicePlanID();
        mSexType = json.getSexType();
        mAgeRange = json.getAgeRange();
        mDeviceType = json.getDeviceType();
        mOsType = json.getOsType();
        mOsVersion = json.getOsVersion();
        mLatest = json.getLatest();
    }

    public Object getServicePlanID() {
        return mServicePlanID;
    }

    public void setServicePlanID(Object servicePlanID) {
        this.mServicePlanID = servicePlanID;
    }

    public Object getSexType() {
        return mSexType;
    }

    public void setSexType(Object sexType) {
        this.mSexType = sexType;
    }

    public Object getAgeRange() {
        return mAgeRange;
    }

    public void setAgeRange(Object ageRange) {
        this.mAgeRange = ageRange;
    }

    public Object getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(Object deviceType) {
        this.mDeviceType = deviceType;
    }

    public Object getOsType() {
        return mOsType;
    }

    public void setOsType(Object osType) {
        this.mOsType = osType;
    }

    public Object getOsVersion() {
        return mOsVersion;
    }

    public void setOsVersion(Object osVersion) {
        this.mOsVersion = osVersion;
    }

    public Object getLatest() {
        return mLatest;
    }

    public void setLatest(Object latest) {
        this.mLatest = latest;
    }
}
