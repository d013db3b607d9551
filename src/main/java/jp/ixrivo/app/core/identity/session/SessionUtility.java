/*
 * Static helpers over SessionManager. They check an expire date against the current time, reset
 * all last access dates to the default, and choose which ID to store in the database or write to
 * logs for each service ID. The ID helpers ask ServiceManager for the service ID and the biz login
 * state, then pick an empty string, the device ID, the SUB owner ID or the account ID.
 */
package jp.ixrivo.app.core.identity.session;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * ログインセッション関連のユーティリティ。
 */
public class SessionUtility
{
    /**
     * Codes matched by SessionManager when it converts sex_code into a gender value.
     */
    public static final String SEX_CODE_MALE = "1";

    public static final String SEX_CODE_FEMALE = "2";

    /**
     * 認証情報チェック
     * @param expireDate 有効期限
     * @return 期限切れの場合はfalse
     */
    public static boolean checkExpireDate(String expireDate)
    {
        // An empty date counts as expired. Otherwise the date is parsed as ISO 8601 and fails only
        // when now is strictly later, so an expire time equal to now still passes.
        Timber.d("checkExpireDate(%s): called.", expireDate);

        // 初期値はエラー終了とする
        if (TextUtils.isEmpty(expireDate))
        {
            Timber.d("checkExpireDate(): expireDate is empty.");
            return false;
        }
        // 有効期限切れは終了
        try
        {
            Date cur = new Date();
            Date exp = DateUtility.fromISO8601String(expireDate);
            if (cur.compareTo(exp) > 0) {
                Timber.d("checkExpireDate(): NG.(expr:%s, curr:%s)", expireDate, DateUtility.toISO8601String(cur));
                return false;
            }
        } catch (ParseException e) {
            Timber.e(e, "checkExpireDate(): failed to parse expireDate.(%s)", expireDate);
            return false;
        }

        return true;
    }

    /**
     * 最終接続日時を初期値にリセットする
     */
    public static void initializeLastAccessDate()
    {
        // Writes the default under BOTH, MAIN and SUB, and checkLastAccessDate always accepts that
        // value.
        SessionManager.getInstance().setLastAccessDate(AccountType.BOTH, SessionManager.LAST_ACCESS_DATE_DEFAULT);
    }

    /**
     * データベース保存用アカウントID取得
     *
     * @return アカウントID
     */
    public static String getAccountIdForDatabase()
    {
        return getAccountIdForDatabase(AccountType.MAIN);
    }

    public static String getAccountIdForDatabase(AccountType aType)
    {
        // No service ID gives "", and so does DM000. DM221 and DMaa1 give the device ID under biz
        // login; otherwise they fall through to the account ID, as every other service does.
        String serviceId = ServiceManager.getInstance().getServiceId(aType);
        if (TextUtils.isEmpty(serviceId))
        {
            return "";
        }

        String accountId;

        switch (serviceId)
        {
            // DM000 > IDなし
            case "DM000":
                accountId = "";
                break;

            // DM221, DMaa1(事業体用認証) > 端末IDを保存IDとする
            case "DM221":
            case "DMaa1":
                if (ServiceManager.getInstance().isBizLogin(aType))
                {
                    accountId = DeviceManager.getInstance().getDeviceId();
                    break;
                }
                // Fall Through.

            default:
                accountId = SessionManager.getInstance().getAccountId(aType);
                break;
        }

        Timber.d("-> %s", accountId);

        return accountId;
    }

    /**
     * ログ用アカウントID取得
     *
     * @return アカウントID
     */
    public static String getAccountIdForLog()
    {
        return getAccountIdForLog(AccountType.MAIN);
    }

    public static String getAccountIdForLog(AccountType aType)
    {
        String serviceId = ServiceManager.getInstance().getServiceId(aType);
        if (TextUtils.isEmpty(serviceId))
        {
            return "";
        }

        String accountId;

        switch (serviceId)
        {
            // DM000 > IDなし
            case "DM000":
                accountId = "";
                break;

            // DM221, DMaa1(事業体用認証) > 所有者IDをログ出力用IDとする
            case "DM221":
            case "DMaa1":
                if (ServiceManager.getInstance().isBizLogin(aType))
                {
                    // Under biz login the log ID is always the SUB owner ID, even when aType is
                    // MAIN.
                    accountId = SessionManager.getInstance().getOwnerId(AccountType.SUB);
                    break;
                }
                // Fall Through.
            default:
                accountId = SessionManager.getInstance().getAccountId(aType);
                break;
        }

        Timber.d("-> %s", accountId);

        return accountId;
    }
}
