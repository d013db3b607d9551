/*
 * Model for one visiting record whose save reports a database failure to the app's error log
 * before passing it on.
 */
package jp.ixrivo.app.common.util.database;

import android.database.SQLException;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;

public class Visitings extends BaseModel {
    public String accountId;

    public String productId;

    public String contentType;

    public String segmentNo;

    public String contentVersion;

    public String segmentDetail;

    public String visitingType;

    public String visitingInfo;

    public int settingType;

    public boolean isSub;

    public Date lastSaveDate;


    public Visitings() { super(); }

    /**
     * On SQLException the four primary-key fields used by Visitings_Table are logged at high
     * priority and the same exception is rethrown, so callers still see the failure.
     */
    public boolean save() {
        try {
            return super.save();
        } catch (SQLException e) {
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_3302, "2-1,%s,%s,%s,%s", accountId, productId, segmentNo, segmentDetail);
            throw e;
        }
    }
}
