/*
 * Checks DAccountManager's reading of the point server's JSON. readDPointInfo flattens the answer
 * into a string map. It keeps the id from getDocomoId only when the result is "00000".
 * getDPointInfo refuses to ask without an acid. The manager is a singleton, so each test first
 * clears the state it checks.
 */
package com.ixvano.dmagazine.custom.daccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import jp.ixrivo.app.core.identity.configuration.Configuration;

/**
 * DAccountManager reads the d point server's answer into the map the header and the account
 * screen show, and keeps the docomo id it names.
 */
@RunWith(RobolectricTestRunner.class)
public class DAccountManagerTest {

    private static final String DEVICE_ID = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

    /**
     * Runs before every test, so each test's stored values sit under the same device id.
     */
    @Before
    public void setUp() {
        // a registered device: its id keys the secure configuration the acid and docomo id live in
        Configuration.putDeviceId(DEVICE_ID);
    }

    @Test
    public void dPointInfoIsReadAsTextAndItsDocomoIdKept() {
        DAccountManager manager = DAccountManager.getInstance();
        // The singleton keeps the id between tests, so it is cleared first to show this read sets
        // it.
        manager.removeDocomoId();

        // Numbers in the JSON come back as strings, so 1200 becomes "1200". A JSON null field gets
        // no map entry.
        Map<String, String> info = manager.readDPointInfo("{\"result\":\"00000\",\"docomo_id\":\"dpoint-user\","
                + "\"stage_rank_id\":\"3\",\"dpoint_disp_flg\":\"1\",\"point_member_div\":\"1\","
                + "\"available_dpoint\":1200,\"total_limit_dpoint\":300,\"available_point\":null}");

        assertEquals("1200", info.get("available_dpoint"));
        assertEquals("300", info.get("total_limit_dpoint"));
        assertEquals("3", info.get("stage_rank_id"));
        assertFalse(info.containsKey("available_point"));
        assertEquals("dpoint-user", manager.getDocomoId());
    }

    @Test
    public void refusedAnswerKeepsNoDocomoId() {
        DAccountManager manager = DAccountManager.getInstance();
        manager.removeDocomoId();

        // The refused answer is still returned as a map with its result code, but its id is not
        // kept.
        Map<String, String> info = manager.readDPointInfo("{\"result\":\"51000\",\"docomo_id\":\"someone\"}");

        assertEquals("51000", info.get("result"));
        assertNull(manager.getDocomoId());
    }

    @Test
    public void withoutAcidNoInfoIsAskedFor() {
        DAccountManager manager = DAccountManager.getInstance();
        // With the acid cleared, the request is refused before anything is sent.
        manager.setAcid(null);
        AtomicReference<String> error = new AtomicReference<>();
        AtomicReference<Map<String, String>> result = new AtomicReference<>();

        // The assertions follow the call at once, so the callback must run before getDPointInfo
        // returns. A null map with ERROR_TYPE_NO_ACID is the expected answer.
        manager.getDPointInfo((map, errorType) -> {
            result.set(map);
            error.set(errorType);
        });

        assertNull(result.get());
        assertEquals(DAccountManager.ERROR_TYPE_NO_ACID, error.get());
    }
}
