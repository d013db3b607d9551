/*
 * Describes one rich-notification record as exposed to callers: a get/set pair for each stored
 * field, plus conversion to the DB model and to a map. The targeted ages and sexes are encoded as
 * bit masks.
 */
package jp.ixrivo.app.common.richnotification;

import java.util.Map;

import jp.ixrivo.app.common.util.database.RichNotifications;

/**
 * リッチ通知情報インターフェース
 */
public interface RichNotificationInfo {
    // 年齢
    short AGE_INVALID = 0x00;
    /**
     * Ages are single bits, from UNKNOWN 0x01 up to under-10s 0x80, so several can be combined.
     * AGE_ALL 0xFF has all eight bits set, and INVALID 0 has none.
     */
    short AGE_UNKNOWN = 0x01;
    short AGE_UNDER_10S = 0x80;
    short AGE_10S = 0x40;
    short AGE_20S = 0x20;
    short AGE_30S = 0x10;
    short AGE_40S = 0x08;
    short AGE_50S = 0x04;
    short AGE_60S_AND_OVER = 0x02;
    short AGE_ALL = 0xFF;

    // 性別
    short SEX_INVALID = 0x00;
    /**
     * Sex values follow the same scheme: UNKNOWN 0x01, FEMALE 0x02 and MALE 0x04, with SEX_ALL
     * 0x07 being their OR.
     */
    short SEX_UNKNOWN = 0x01;
    short SEX_MALE = 0x04;
    short SEX_FEMALE = 0x02;
    short SEX_ALL = 0x07;

    String getAccountId();          ///< アカウントID
    void setAccountId(String accountId);    ///< アカウントID
    String getNotificationNo();          ///< 配信設定番号
    void setNotificationNo(String value);    ///< 配信設定番号
    String getStartDate();          ///< 有効開始日時
    void setStartDate(String value);    ///< 有効開始日時
    String getStopDate();         ///< 有効終了日時
    void setStopDate(String value);   ///< 有効終了日時
    DeviceType getDeviceType();   ///< デバイス種別
    void setDeviceType(DeviceType value);   ///< デバイス種別
    short getAge();         ///< 年齢
    void setAge(short value);   ///< 年齢
    short getSex();         ///< 性別
    void setSex(short value);   ///< 性別
    int getPriority();      ///< 配信優先度
    void setPriority(int value);    ///< 配信優先度
    String getName();       ///< バナーの名前
    void setName(String value);     ///< バナーの名前
    boolean isRead();       ///< リッチ通知をすでに表示しているか
    void setRead(boolean value);    ///< リッチ通知をすでに表示しているか
    int getPlanCode();      ///< プランコード
    void setPlanCode(int value);    ///< プランコード
    String getServiceId();  ///< 利用サービスID
    void setServiceId(String value);    ///< 利用サービスID
    RichNotifications toDbModel();
    Map<String, Object> toMap();

}
