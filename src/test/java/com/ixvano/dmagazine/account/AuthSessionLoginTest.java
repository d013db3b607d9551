/*
 * Checks how AuthSessionLogin handles auth sessions. The URI test only asks whether a parameter
 * marks a launch as an auth session login. The answer test feeds a server JSON body straight into
 * applyResponse, with no network call, then reads the stored account back from SessionManager's
 * SUB account.
 */
package com.ixvano.dmagazine.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.ixvano.dmagazine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.core.identity.session.SessionManager;

/**
 * A launch through the app's URL scheme with an auth session logs in with that session: the
 * session's answer from the server names the account that is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthSessionLoginTest {

    /**
     * A 64-character hex id. replace('a', 'f') turns it into a different id of the same length for
     * the refused case.
     */
    private static final String ACCOUNT_ID = "a1b2c3d4e5f60718293a4b5c6d7e8f90a1b2c3d4e5f60718293a4b5c6d7e8f90";

    private static Uri schemeUri(String query) {
        Context context = RuntimeEnvironment.getApplication();
        return Uri.parse(context.getString(R.string.custom_url_scheme) + "://?uri=login://" + query);
    }

    @Test
    public void sessionAnswerLogsTheNamedAccountIn() {
        assertTrue(AuthSessionLogin.isAuthSessionLogin(schemeUri("?authSession=s3ss10n")));

        AuthSessionLogin.LoginResult result = AuthSessionLogin.applyResponse("{\"result\":\"00000\",\"data\":{"
                + "\"account_id\":\"" + ACCOUNT_ID + "\","
                + "\"expire_date\":\"2099-12-31T23:59:59+09:00\","
                + "\"access_date\":\"2026-01-01T00:00:00+09:00\","
                + "\"service_plan_id\":\"DM331-0001\"}}");

        assertEquals(AuthSessionLogin.LoginResult.SUCCESS, result);
        assertEquals(ACCOUNT_ID, SessionManager.getInstance().getAccountId(AccountType.SUB));
    }

    @Test
    public void refusedSessionStoresNoAccount() {
        // The same value under the parameter name "sesid" is not taken as an auth session login.
        assertFalse(AuthSessionLogin.isAuthSessionLogin(schemeUri("?sesid=s3ss10n")));

        // Any earlier SUB account is left in place, so the assertion below only checks that the
        // refused id was not stored.
        AuthSessionLogin.LoginResult result = AuthSessionLogin.applyResponse("{\"result\":\"10031\",\"data\":{"
                + "\"account_id\":\"" + ACCOUNT_ID.replace('a', 'f') + "\","
                + "\"expire_date\":\"2099-12-31T23:59:59+09:00\"}}");

        assertEquals(AuthSessionLogin.LoginResult.FAILURE, result);
        assertNotEquals(ACCOUNT_ID.replace('a', 'f'), SessionManager.getInstance().getAccountId(AccountType.SUB));
    }
}
