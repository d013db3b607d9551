package jp.ixrivo.app.common.hide;

import java.util.Calendar;
import java.util.Date;

/**
 * 限定タグ登録時通知ダイアログの表示状態
 */
public class HideDialogStatus {

    /**
     * ダイアログの表示状態(チェックボックスONOFF)<br>
     * ON => true<br>
     * OFF => false
     */
    private boolean mCheckStatus;

    /**
     * 表示状態の適用期限
     */
    private Date mExpireDate;

    /**
     * 表示状態の保持期間(日)
     */
    private static final int RE_DISPLAY_DAYS =  7;

    /** コンストラクタ*/
    HideDialogStatus(){}

    /**
     * ダイアログの表示状態(チェックボックスONOFF)を返します。<br>
     * ON => true<br>
     * OFF => false
     * @return ダイアログの表示状態
     */
    boolean getCheckStatus(){
        // This is false until it is set or parsed.
        return mCheckStatus;
    }

    /**
     * ダイアログの表示状態の有効期限を返します。
     * @return ダイアログの表示状態の有効期限
     */
    Date getExpireDate(){
        // This is null until one of the setExpireDate methods runs or a parsed value is applied.
        return mExpireDate;
    }

    /**
     * ダイアログの表示状態を設定します。
     * @param checkStatus ダイアログ表示状態 <br>
     * true => ON <br>
     * false => OFF
     */
    void setCheckStatus(boolean checkStatus){
        mCheckStatus = checkStatus;
    }

    /**
     * チェック状態の有効期限を設定します。
     * 現在日時+保持期間が設定されます。
     */
    void setExpireDate(){
        // The expiry is now plus RE_DISPLAY_DAYS calendar days. Set at 10:00 on Jan 28, it is
        // 10:00 on Feb 4; Calendar carries over month ends.
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, RE_DISPLAY_DAYS);
        mExpireDate = calendar.getTime();
    }

    /**
     * チェック状態の有効期限を設定します。
     * @param expireDate 有効期限
     */
    void setExpireDate(Date expireDate){
        mExpireDate = expireDate;
    }


    @Override
    public String toString() {
        return "HideDialogStatus{" +
                "checkStatus='" + mCheckStatus + '\'' +
                "ExpireDate='" + mExpireDate + '\'' +
                '}';
    }
}
