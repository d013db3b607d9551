package jp.ixrivo.app.core.identity.key;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.apache.commons.codec.binary.Hex;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.ixrivo.app.TestApp;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.core.identity.configuration.Configuration;

/**
 * KeyManager keeps the account key in the encrypted configuration and asks the licence server
 * (the local stand-in, which always refuses) for the master key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyManagerTest {

    private static final String DEVICE_ID = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
    private static final String ACCOUNT_KEY = "fedcba9876543210fedcba9876543210fedcba9876543210fedcba9876543210";

    @Before
    public void setUp() {
        ContextUtility.initialize(RuntimeEnvironment.getApplication());
        // the device key encrypts the secure configuration
        Configuration.putDeviceId(DEVICE_ID);
    }

    @Test
    public void storedAccountKeyIsGivenBack() throws Exception {
        KeyManager.setAccountKey(ACCOUNT_KEY);

        assertArrayEquals(Hex.decodeHex(ACCOUNT_KEY.toCharArray()), KeyManager.getAccountKey());
    }

    @Test
    public void refusedMasterKeyFetchReportsTheServerResultAndStoresNothing() throws Exception {
        // the stub server (stubs/server/start.sh) answers the licence calls on localhost
        String port = System.getProperty("stub.server.port",
                System.getenv("STUB_SERVER_PORT") != null ? System.getenv("STUB_SERVER_PORT") : "18443");
        ServerManager.getInstance().setDevMgrDomain("localhost:" + port);
        // an answer a test sets for its next call does not reach the licence server
        TestApp.stub("/stub/answer?path=/mwdevice/api/mkey/get&result=00000");

        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<byte[]> key = new AtomicReference<>();
        AtomicReference<MwException> error = new AtomicReference<>();
        byte[] now = KeyManager.getMasterKey((result, ex) -> {
            key.set(result);
            error.set(ex);
            latch.countDown();
        });

        assertNull(now);
        assertTrue(latch.await(60, TimeUnit.SECONDS));
        assertNull(key.get());
        // CustomConfig.checkMasterKey branches on the MasterKeyException's error code
        assertTrue(String.valueOf(error.get()), error.get() instanceof MasterKeyException);
        assertEquals("10001", ((MasterKeyException) error.get()).getErrorCode());
        assertNull(KeyManager.getMasterKeyName());
        // ContentKeyDownloadSession reads "9003" as "master key not downloaded yet"
        try {
            KeyManager.checkMasterKeyAvailable();
            fail("no master key may be available");
        } catch (MwException e) {
            assertEquals("9003", e.getResult());
        }
        TestApp.stub("/stub/answer");
    }
}
