/*
 * Checks the ad blacklist on a signed-in plan. The first updateBlacklistFile call fetches the list
 * and reports true. checkBlacklist then answers per product from that list. A second update call
 * soon after reports false because no fetch is made.
 */
package com.ixvano.dmagazine.custom.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import jp.ixrivo.app.TestApp;
import jp.ixrivo.app.core.content.content.Product;

/**
 * The free plan's list of issues that show no ads (DM441/adBlackList.tsv of the server
 * stand-in: the issues of its third magazine).
 */
@RunWith(RobolectricTestRunner.class)
public class AdBlacklistHolderTest {

    @Test
    public void freePlanFetchesTheListAndItExcludesTheListedIssues() throws Exception {
        TestApp.connectNetwork();
        // The plan id passed here decides which plan's list the holder fetches.
        TestApp.signIn("user0002", "DM441-0001", "DM441-0001");
        AdBlacklistHolder holder = AdBlacklistHolder.getInstance();

        CompletableFuture<Boolean> updated = new CompletableFuture<>();
        holder.updateBlacklistFile(updated::complete);
        // Each wait is capped at 20 s, and a timeout throws and fails the test.
        assertTrue(updated.get(20, TimeUnit.SECONDS));

        // One id is on the list and one is not, so a holder that answered the same for every
        // product would fail.
        assertTrue(blacklisted(holder, "0002_0001_20261201"));
        assertFalse(blacklisted(holder, "0001_0001_20261201"));

        // within a day the list is not fetched again
        CompletableFuture<Boolean> again = new CompletableFuture<>();
        holder.updateBlacklistFile(again::complete);
        assertEquals(false, again.get(20, TimeUnit.SECONDS));
    }

    /**
     * Turns the callback answer into a plain boolean. The product is built from the test id, with
     * "0001" and the initial page order.
     */
    private static boolean blacklisted(AdBlacklistHolder holder, String contentId) throws Exception {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        holder.checkBlacklist(new Product(TestApp.productId(contentId), "0001", Product.INITIAL_PAGE_ORDER), result::complete);
        return result.get(20, TimeUnit.SECONDS);
    }
}
