/*
 * Contract for starting a temporary re-login for an account type and for extending the use timer,
 * each with an overload taking extra flags.
 */
package jp.ixrivo.app.common.util;

import jp.ixrivo.app.common.authentication.AccountType;

public interface BaseTempUtility {
    void startTryTempRelogin(final AccountType accountType);
    void startTryTempRelogin(final AccountType accountType, final boolean updateMetaOnly, final boolean showErrorDialog);
    void startExtendUseTimer();
    void startExtendUseTimer(boolean isAsyncUpdate);
}
