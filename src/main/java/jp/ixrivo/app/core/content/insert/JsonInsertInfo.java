/*
 * Validates and normalizes raw insert records, then turns them into JsonInsertInfo objects whose
 * targeting lists and latest flag hold only allowed values. convertJsonInsertInfoList is the entry
 * point. Each JsonInsertInfoIn first passes fixedFilterInfoArray, which rejects records missing
 * required fields and rewrites some fields in place. The converting constructor then builds the
 * object, and only entries carrying the highest version for their insert ID are kept. The
 * constructor routes each raw field through convertJsonDataObjctToArrayList, which flattens a
 * string, number or ArrayList into a string list; an anonymous inportFilterCallBack then decides
 * which items survive.
 */
package jp.ixrivo.app.core.content.insert;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.DateUtility;

import timber.log.Timber;

public class JsonInsertInfo extends JsonInsertInfoBase {

    /**
     * Target width for insert versions: fixedFilterInfoArray left-pads shorter ones with zeros and
     * cuts longer ones to their first two characters.
     */
    private static int INSERTVERTSION_LENGTH = 2;

    /**
     * Defaults for an object built without a raw record, as the JSON mapper does before filling
     * fields; latest starts false rather than null.
     */
    public JsonInsertInfo() {
        mServicePlanID = new ArrayList<>();
        mSexType = new ArrayList<>();
        mAgeRange = new ArrayList<>();
        mDeviceType = new ArrayList<>();
        mOsType = new ArrayList<>();
        mOsVersion = new ArrayList<>();
        mLatest = false;
    }

    public JsonInsertInfo(JsonInsertInfoIn insertInfo) {
        super(insertInfo);

        // The raw sex type may be a string, number or array, and items outside the accepted codes
        // are dropped. Example: ["unknown","3",1] becomes ["0","1"], because "3" matches no case
        // and the Integer 1 arrives as "1".
        mSexType = convertJsonDataObjctToArrayList(insertInfo.getSexType(), new inportFilterCallBack() {
            @Override
            public List<String> onFinished(List<String> modList) {
                List<String> newList = new ArrayList<>();
                for (String temp : modList) {
                    switch (temp) {
                        // The switch is safe from nulls because convertJsonDataObjctToArrayList
                        // only emits non-empty strings.
                        case "unknown":
                            // "unknown" is stored as "0", then falls through to be added
                            temp = "0";
                        case "all":
                        case "0":
                        case "1":
                        case "2":
                        case "9":
                            newList.add(temp);
                            break;
                    }
                }
                return newList;
            }
        });
        // Keeps "all" and integers from 1 to 9, but stores the original text, so "03" survives as
        // "03". "0", "10" and a double such as 3.0 are dropped; 3.0 arrives as the text "3.0",
        // which parseInt rejects.
        mDeviceType = convertJsonDataObjctToArrayList(insertInfo.getDeviceType(), new inportFilterCallBack() {
            @Override
            public List<String> onFinished(List<String> modList) {
                List<String> newList = new ArrayList<>();
                for (String temp : modList) {
                    if ("all".equals(temp)) {
                        newList.add(temp);
                        continue;
                    }

                    try {
                        int intTemp = Integer.parseInt(temp);
                        if (0 < intTemp && 10 > intTemp) {
                            newList.add(temp);
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }
                return newList;
            }
        });
        // Any non-empty version string is kept exactly as given; its format is not checked.
        mOsVersion = convertJsonDataObjctToArrayList(insertInfo.getOsVersion(), new inportFilterCallBack() {
            @Override
            public List<String> onFinished(List<String> modList) {
                List<String> newList = new ArrayList<>();
                for (String temp : modList) {
                    if (!TextUtils.isEmpty(temp)) {
                        newList.add(temp);
                    }
                }
                return newList;
            }
        });
        mServicePlanID = convertJsonDataObjctToArrayList(insertInfo.getServicePlanID(), new inportFilterCallBack() {
            @Override
            public List<String> onFinished(List<String> modList) {
                List<String> newList = new ArrayList<>();
                for (String temp : modList) {
                    if (!TextUtils.isEmpty(temp)) {
                        newList.add(temp);
                    }
                }
                return newList;
            }
        });
        // matches() requires the whole item to fit InsertUtility.FILTER_AGE_RANGE_PATTERN; a match
        // on a substring is not enough.
        mAgeRange = convertJsonDataObjctToArrayList(insertInfo.getAgeRange(), new inportFilterCallBack() {
            @Override
            public List<String> onFinished(List<String> modList) {
                List<String> newList = new ArrayList<>();
                for (String temp : modList) {
                    Matcher filterAgeRange = InsertUtility.FILTER_AGE_RANGE_PATTERN.matcher(temp);
                    if (filterAgeRange.matches()) {
                        newList.add(temp);
                    }
                }
                return newList;
            }
        });
        // OS types are limited to "all" and the listed single letters. The comparison is
        // case-sensitive, so "A" is dropped.
        mOsType = convertJsonDataObjctToArrayList(insertInfo.getOsType(), new inportFilterCallBack() {
            @Override
            public List<String> onFinished(List<String> modList) {
                List<String> newList = new ArrayList<>();
                for (String temp : modList) {
                    switch (temp) {
                        case "all":
                        case "a":
                        case "i":
                        case "w":
                        case "m":
                        case "o":
                            newList.add(temp);
                            break;
                    }
                }
                return newList;
            }
        });
        // These two lists are stored on fields declared outside this class and keep every
        // non-empty item unchanged.
        mMwcFilterAllow = convertJsonDataObjctToArrayList(insertInfo.getMwcFilterAllow(), new inportFilterCallBack() {
            @Override
            public List<String> onFinished(List<String> modList) {
                List<String> newList = new ArrayList<>();
                for (String temp : modList) {
                    if (0 < temp.length()) {
                        newList.add(temp);
                    }
                }
                return newList;
            }
        });
        mMwcFilterDeny = convertJsonDataObjctToArrayList(insertInfo.getMwcFilterDeny(), new inportFilterCallBack() {
            @Override
            public List<String> onFinished(List<String> modList) {
                List<String> newList = new ArrayList<>();
                for (String temp : modList) {
                    if (0 < temp.length()) {
                        newList.add(temp);
                    }
                }
                return newList;
            }
        });

        // latest may arrive as a string, a boolean or anything else. Only the string "true" or a
        // Boolean true gives true. Every other value, including null and "TRUE", gives false, so
        // latest is never null after this constructor.
        Object tempLatest = insertInfo.getLatest();
        if (tempLatest instanceof String) {
            switch ((String) tempLatest) {
                case "true":
                    this.setLatest(Boolean.TRUE);
                    break;
                case "":
                case "false":
                default:
                    this.setLatest(Boolean.FALSE);
            }

        } else if (tempLatest instanceof Boolean) {
            this.setLatest(((Boolean) tempLatest).booleanValue());
        } else {
            this.setLatest(Boolean.FALSE);
        }
    }

    /**
     * Returns a new list, empty when insertInfoList is null, that holds the surviving records in
     * input order. callingMethodName only appears in the error log entries.
     */
    public static List<JsonInsertInfo> convertJsonInsertInfoList(List<JsonInsertInfoIn> insertInfoList, String callingMethodName) {
        List<JsonInsertInfo> insertList = new ArrayList();
        List<JsonInsertInfo> addList = new ArrayList();

        Map<String, String> _pVersion = new HashMap();
        if (insertInfoList != null) {
            for (JsonInsertInfoIn temp : insertInfoList) {
                // Runs before conversion because fixedFilterInfoArray also rewrites the raw
                // record, for example by padding the version. The constructor therefore receives
                // the normalized values.
                if (fixedFilterInfoArray(temp, callingMethodName)) {
                    insertList.add(new JsonInsertInfo(temp));
                }
            }

            // keep the highest insert version for each insert ID
            for (JsonInsertInfo temp : insertList) {
                // The first version seen for an ID is stored, and a later one replaces it only
                // when numerically larger. Example: "01", "03", "02" for one ID leave "03". A
                // version that fails parseInt is logged and leaves the stored value unchanged.
                String savedVersion = _pVersion.get(temp.getInsertID());
                if (savedVersion != null) {
                    try {
                        if (Integer.parseInt(savedVersion) < Integer.parseInt(temp.getInsertVersion())) {
                            _pVersion.put(temp.getInsertID(), temp.getInsertVersion());
                        }
                    } catch (NumberFormatException e) {
                        Timber.d(e, "convertJsonInsertInfoList():insertVersion parseInt error");
                    }
                } else {
                    _pVersion.put(temp.getInsertID(), temp.getInsertVersion());
                }
            }

            // Keeps every record whose version text equals the stored maximum, so two records
            // sharing an ID and its top version both survive. The comparison is by exact text, not
            // numeric value.
            for (JsonInsertInfo temp : insertList) {
                if (_pVersion.get(temp.getInsertID()) != null) {
                    if (temp.getInsertVersion() != null && temp.getInsertVersion().equals((String) _pVersion.get(temp.getInsertID()))) {
                        addList.add(temp);
                    }
                }
            }
        }
        return addList;
    }

    /**
     * Returns false and writes one error log, naming the first failing field, when a required
     * field is missing or invalid. Otherwise it rewrites the version, release and cache-expiry
     * fields in place and returns true. The checks run in a fixed order, so a record with several
     * problems logs only the first.
     */
    private static boolean fixedFilterInfoArray(JsonInsertInfoIn jsonInsertInfo, String callingMethodName) {
        String frameID = jsonInsertInfo.getInsertFrameID();

        if (TextUtils.isEmpty(jsonInsertInfo.getInsertID())) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_3002, "2,%s,insert_id", new Object[]{callingMethodName});
            return false;
        }

        if (TextUtils.isEmpty(frameID)) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_3002, "2,%s,insertframe_id", new Object[]{callingMethodName});
            return false;
        }

        if (TextUtils.isEmpty(jsonInsertInfo.getInsertContentID())) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_3002, "2,%s,insertcontent_id", new Object[]{callingMethodName});
            return false;
        }

        String startDate = jsonInsertInfo.getStartDate();
        String endDate = jsonInsertInfo.getStopDate();
        jsonInsertInfo.getCacheExpireDate();

        if (TextUtils.isEmpty(startDate)) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_3002, "2,%s,start_date", new Object[]{callingMethodName});
            return false;
        }

        // The date must also parse through DateUtility.fromISO8601String. A ParseException logs
        // the same field key as an empty value does, and the parsed result is not kept.
        try {
            DateUtility.fromISO8601String(startDate);
        } catch (ParseException e2) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_3002, "2,%s,start_date", new Object[]{callingMethodName});
            return false;
        }

        if (TextUtils.isEmpty(endDate)) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_3002, "2,%s,stop_date", new Object[]{callingMethodName});
            return false;
        }

        try {
            DateUtility.fromISO8601String(endDate);
        } catch (ParseException e2) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_3002, "2,%s,stop_date", new Object[]{callingMethodName});
            return false;
        }

        if (TextUtils.isEmpty(jsonInsertInfo.getAltManifest())) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_3002, "2,%s,alt_manifest", new Object[]{callingMethodName});
            return false;
        }

        if(TextUtils.isEmpty(jsonInsertInfo.getAltSpine())) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_3002, "2,%s,alt_spine", new Object[]{callingMethodName});
            return false;
        }

        // The direction must be exactly "all", "ltr" or "rtl"; an empty value and any other value
        // log the same key.
        String _direction = jsonInsertInfo.getP2Direction();
        if (TextUtils.isEmpty(_direction)) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_3002, "2,%s,p2direction", new Object[]{callingMethodName});
            return false;
        } else {
            switch (_direction) {
                case "all":
                case "ltr":
                case "rtl":
                    break;
                default:
                    LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_3002, "2,%s,p2direction", new Object[]{callingMethodName});
                    return false;
            }
        }

        String version = jsonInsertInfo.getInsertVersion();

        if (TextUtils.isEmpty(version)) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_3002, "2,%s,insert_version", new Object[]{callingMethodName});
            return false;
        }

        //insert version check.
        StringBuilder sb_Version = new StringBuilder(version);
        String tempBaseVersion = "";

        // Example: "5" gets one zero in front, the loop stops once the length is 2, and the record
        // stores "05". "123" becomes "12", and a two-character version is left as is. Digits are
        // not checked here.
        if(sb_Version.length() < INSERTVERTSION_LENGTH) {
            for(int i = 0; i < INSERTVERTSION_LENGTH; i++) {
                sb_Version.insert(0, "0");
                if(sb_Version.length() == INSERTVERTSION_LENGTH){
                    break;
                }
            }
            jsonInsertInfo.setInsertVersion(sb_Version.toString());
        } else if(sb_Version.length() > INSERTVERTSION_LENGTH) {
            //max length
            tempBaseVersion = sb_Version.substring(0,2);
            jsonInsertInfo.setInsertVersion(tempBaseVersion);
        }

        // release.
        String _release = jsonInsertInfo.getRelease();
        if (!TextUtils.isEmpty(_release)) {
            if (!"0".equals(_release) && !"1".equals(_release)) {
                jsonInsertInfo.setRelease("");
            }
        }

        // The unit must parse to an integer from 1 to 4. "5" is cleared to "", and "h" is cleared
        // and also logged because parseInt fails.
        String insertExpireUnit = jsonInsertInfo.getCacheExpireUnit();
        if(!TextUtils.isEmpty(insertExpireUnit)) {
            try {
                int tempUnitInt = Integer.parseInt(insertExpireUnit);
                if (tempUnitInt < 1 || tempUnitInt > 4) {
                    jsonInsertInfo.setCacheExpireUnit("");
                }
            } catch (NumberFormatException e) {
                Timber.e("fixedFilterInfoArray(): cacheExpireUnit = %s", insertExpireUnit);
                jsonInsertInfo.setCacheExpireUnit("");
            }
        }

        // The value must parse to an integer of at least 1. "0" and "-2" are cleared to "", and
        // "1.5" is cleared and logged because parseInt fails.
        String insertExpireValue = jsonInsertInfo.getCacheExpireValue();
        if(!TextUtils.isEmpty(insertExpireValue)) {
            try {
                int tempIntValue = Integer.parseInt(insertExpireValue);
                if (tempIntValue < 1) {
                    jsonInsertInfo.setCacheExpireValue("");
                }
            } catch (NumberFormatException e) {
                Timber.e("fixedFilterInfoArray(): cacheExpireValue = %s", insertExpireValue);
                jsonInsertInfo.setCacheExpireValue("");
            }
        }

        // Clearing an optional field never rejects the record; only the required checks above do.
        return true;
    }


    /**
     * Targeting lists, each filtered to its allowed values by the converting constructor; the JSON
     * mapper may also set any of them to null.
     */
    protected List<String> mServicePlanID;
    protected List<String> mSexType;
    protected List<String> mAgeRange;
    protected List<String> mDeviceType;
    protected List<String> mOsType;
    protected List<String> mOsVersion;
    /**
     * Boxed so that it can hold the null the JSON mapper sets for a JSON null; the converting
     * constructor always sets it.
     */
    protected Boolean mLatest;

    public List<String> getServicePlanID() {
        return mServicePlanID;
    }

    public void setServicePlanID(List<String> servicePlanIDIn) {
        mServicePlanID = servicePlanIDIn;
    }

    public List<String> getSexType() {
        return mSexType;
    }

    public void setSexType(List<String> sexTypeIn) {
        mSexType = sexTypeIn;
    }

    public List<String> getAgeRange() {
        return mAgeRange;
    }

    public void setAgeRange(List<String> ageRangeIn) {
        mAgeRange = ageRangeIn;
    }

    public List<String> getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(List<String> deviceTypeIn) {
        mDeviceType = deviceTypeIn;
    }

    public List<String> getOsType() {
        return mOsType;
    }

    public void setOsType(List<String> osTypeIn) {
        mOsType = osTypeIn;
    }

    public List<String> getOsVersion() {
        return mOsVersion;
    }

    public void setOsVersion(List<String> osVersionIn) {
        mOsVersion = osVersionIn;
    }

    public Boolean getLatest() {
        return mLatest;
    }

    public void setLatest(Boolean latest) {
        mLatest = latest;
    }

    /**
     * onFinished returns its input unchanged unless overridden. Every use in the constructor
     * overrides it with a filter that builds and returns a new list.
     */
    abstract class inportFilterCallBack {

        public List<String> onFinished(List<String> filterArrayIn) {
            return filterArrayIn;
        }

    }

    /**
     * Flattens a raw JSON value into strings. A non-empty String becomes one item, and a Number
     * becomes its toString text: Integer 7 gives "7" and Double 7 gives "7.0". An ArrayList
     * contributes its String and Number elements in order, skipping empty strings, nulls, booleans
     * and nested containers. Any other type, including null or a List that is not an ArrayList,
     * yields an empty list before the callback runs.
     */
    private static List<String> convertJsonDataObjctToArrayList(Object targetObject, inportFilterCallBack callBack) {
        List<String> arrayValue = new ArrayList<>();
        if (targetObject instanceof String) {
            String stringTemp = (String) targetObject;
            if(!stringTemp.isEmpty()) {
                arrayValue.add(stringTemp);
            }
        } else if (targetObject instanceof Number) {
            //number check(int, double, long, float). one thing only.
            Number numbreTemp = (Number)targetObject;
            if(numbreTemp != null) {
                arrayValue.add(numbreTemp.toString());
            }
        } else if (targetObject instanceof ArrayList) {
            ArrayList<Object> filterArrayIn = (ArrayList) targetObject;
            for (Object temp : filterArrayIn) {
                if (temp instanceof String){
                    String stringTemp = (String)temp;
                    if (!stringTemp.isEmpty()) {
                        arrayValue.add(stringTemp);
                    }
                }

                else if (temp instanceof Number){
                    //number check(int, double, long, float). one thing only.
                    Number numbreTemp = (Number)temp;
                    if(numbreTemp != null) {
                        arrayValue.add(numbreTemp.toString());
                    }
                }
            }
        }
        // With a null callback, the flattened list is returned unfiltered.
        return (callBack != null ? callBack.onFinished(arrayValue) : arrayValue);
    }

}
