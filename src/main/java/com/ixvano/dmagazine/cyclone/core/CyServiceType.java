/*
 * Reduces a per-account map of service types to a main and a sub service type, and answers login
 * and plan questions from that pair. A null map, or a missing MAIN or SUB entry, becomes NONE, so
 * neither field is ever null.
 */
package com.ixvano.dmagazine.cyclone.core;

import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.core.identity.service.ServiceType;

public class CyServiceType {
    private final ServiceType mServiceTypeMain;
    private final ServiceType mServiceTypeSub;

    public CyServiceType(Map<AccountType, ServiceType> idNetworkService) {
        if (idNetworkService == null) {
            mServiceTypeMain = ServiceType.NONE;
            mServiceTypeSub = ServiceType.NONE;
            return;
        }
        ServiceType serviceMain = idNetworkService.get(AccountType.MAIN);
        mServiceTypeMain = (serviceMain != null ? serviceMain : ServiceType.NONE);
        ServiceType serviceSub = idNetworkService.get(AccountType.SUB);
        mServiceTypeSub = (serviceSub != null ? serviceSub : ServiceType.NONE);
    }

    /**
     * Checks only the main account; PREVIEW counts as logged out, the same as NONE.
     */
    public boolean isLoginOnDAccount() {
        return (mServiceTypeMain != ServiceType.PREVIEW && mServiceTypeMain != ServiceType.NONE);
    }
    public boolean isFreePlan() {
        return (mServiceTypeSub == ServiceType.FREE_PLAN || mServiceTypeSub == ServiceType.OPERATION_FREE_PLAN);
    }
    public boolean isPlatformAccount() {
        return (mServiceTypeMain == ServiceType.TEMPORARY || mServiceTypeMain == ServiceType.ASSOCIATED);
    }
    /**
     * Checks only the sub account: PREVIEW, NONE and both free-plan types all return false.
     */
    public boolean isMemberOfMagazine() {
        return (mServiceTypeSub != ServiceType.PREVIEW && mServiceTypeSub != ServiceType.NONE && !isFreePlan());
    }
}
