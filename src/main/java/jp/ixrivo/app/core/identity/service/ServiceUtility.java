/*
 * Helpers around the service code kept by ServiceManager: building a temporary service id, setting
 * the code, holding a change listener and testing which code is active.
 */
package jp.ixrivo.app.core.identity.service;

import java.util.Locale;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.metadata.MetadataType;

import timber.log.Timber;

/**
 * サービス情報関連ユーティリティ
 */
public class ServiceUtility {
    /**
     * ServiceId桁数
     */
    public static final int SERVICE_ID_LENGTH = 5;
    /**
     * ServicePlanId桁数
     */
    public static final int SERVICE_PLAN_ID_LENGTH = 10;


    /**
     * サービスコード
     */
    public static final String SERVICE_CODE_MW = "MW";
    public static final String SERVICE_CODE_DM = "DM";
    public static final String SERVICE_CODE_SP = "SP";

    /**
     * Each set call replaces the single listener; null clears it.
     */
    static ServiceCodeListener sServiceCodeListener;

    /**
     * @return 仮サービスID
     */
    public static String getTemporaryServiceId() {
        Timber.d("start getTemporaryServiceId");
        String serviceId = null;
        String serviceCode = ServiceManager.getInstance().getServiceCode(AccountType.SUB);
        if (serviceCode != null) {
            serviceId = String.format(Locale.US, "%s%d%d%d",
                    serviceCode,
                    ServiceType.TEMPORARY.toInt(),
                    MetadataType.TEMPORARY.toInt(),
                    ContentType.AUTHORIZED.toInt());
        }
        Timber.d("ServiceId : %s", serviceId);
        Timber.d("end getTemporaryServiceId");
        return serviceId;
    }

    public static void setServiceCode(String code) {
        // Passes AccountType.BOTH, while isServiceCode reads AccountType.MAIN and
        // getTemporaryServiceId reads AccountType.SUB.
        ServiceManager.getInstance().setServiceCode(AccountType.BOTH, code);
    }

    public static void setServiceCodeListener(ServiceCodeListener serviceCodeListener) {
        sServiceCodeListener = serviceCodeListener;
    }

    public static boolean isDM() {
        return isServiceCode(SERVICE_CODE_DM);
    }

    public static boolean isMW() {
        return isServiceCode(SERVICE_CODE_MW);
    }

    public static boolean isSP() {
        return isServiceCode(SERVICE_CODE_SP);
    }

    private static boolean isServiceCode(String serviceCode) {
        // The constant is the receiver, so a null code from ServiceManager gives false rather than
        // an exception.
        return serviceCode.equals(ServiceManager.getInstance().getServiceCode(AccountType.MAIN));
    }


}
