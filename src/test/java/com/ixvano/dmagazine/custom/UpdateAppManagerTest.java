package com.ixvano.dmagazine.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvano.dmagazine.custom.utilities.CustomAppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ixrivo.app.common.util.ApplicationUtility;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;

/**
 * The migration that start-up runs (CustomConfig) when the app's version differs from the one it
 * last recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppManagerTest {

    @Test
    public void upgradeFromAVersionBefore4MigratesTheSettings() {
        // a user of version 3.1.10 who had agreed to the licence
        Configuration.put(ConfigurationKey.APP_VERSION, "3.1.10");
        CustomAppData.setLicenseAgreement(true);
        Configuration.put(ConfigurationKey.IS_FIRST_VIEWER_LAUNCH, true);
        assertFalse(CustomAppData.isViewOnboarding());

        UpdateAppManager.updateCheck();

        assertTrue(UpdateAppManager.isAppUpdated());
        assertEquals(ApplicationUtility.getInstance().getAppVersion(), Configuration.get(ConfigurationKey.APP_VERSION));
        // 4.0.0: an agreed user skips the new onboarding and its notification question
        assertTrue(CustomAppData.isViewOnboarding());
        assertTrue(CustomAppData.isNotificationPermission());
        assertFalse(Boolean.TRUE.equals(Configuration.get(ConfigurationKey.IS_FIRST_VIEWER_LAUNCH)));
    }

    @Test
    public void firstRunRecordsTheVersionAndAsksForTheLicence() {
        CustomAppData.setLicenseAgreement(true);

        UpdateAppManager.updateCheck();

        assertEquals(ApplicationUtility.getInstance().getAppVersion(), Configuration.get(ConfigurationKey.APP_VERSION));
        assertFalse(CustomAppData.isLicenseAgreement());
        assertFalse(CustomAppData.isViewOnboarding());
    }
}
