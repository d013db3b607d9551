/*
 * Checks that CyProductInfoDelegate fetches product info through CyProductRepository and stores it
 * on each CyContent. A dynamic proxy stands in for the repository. It forwards only
 * fetchProductInfo to a memory class that counts calls and answers each one on a new thread. It
 * can also hold callbacks unanswered, so requests stay pending. The tests drive the delegate's
 * worker queue by calling CyThreadManager.checkWhenUpdateEnd in a polling loop, as the frame
 * renderer would. They then check the stored info, the fetch counts, whether a redraw is needed
 * and the request flags.
 */
package com.ixvano.dmagazine.cyclone.application.statusdelegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContentSimple;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataCalc;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.core.CyProductRepository;
import com.ixvano.dmagazine.cyclone.core.product.CyMagazineProduct;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * CyProductInfoDelegate fetches product info for the top screen's contents through the product
 * repository (here one that answers from memory on its own thread) and stores it on each content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CyProductInfoDelegateTest {

    /** Answers each fetch on a new thread with info named after the product id; counts the fetches. */
    private static class MemoryRepository implements InvocationRepository {
        /**
         * Keyed "bibId/contentId" through computeIfAbsent, so repeated fetches for one content get
         * the same info object.
         */
        final Map<String, CyProductInfo> mInfos = new ConcurrentHashMap<>();
        /**
         * Counts every call, held ones included, because the count is taken before the hold check.
         */
        final AtomicInteger mFetchCount = new AtomicInteger();
        /**
         * Held callbacks are never answered. The list is thread-safe because the test thread polls
         * its size while worker threads add to it.
         */
        final List<CyProductRepository.ProductInfoCallback> mHeld = new CopyOnWriteArrayList<>();
        /**
         * Volatile so a flag set on the test thread is seen by the threads calling
         * fetchProductInfo.
         */
        volatile boolean mHold = false;

        @Override
        public void fetchProductInfo(String bibId, String contentId, CyProductRepository.ProductInfoCallback callback) {
            mFetchCount.incrementAndGet();
            if (mHold) {
                mHeld.add(callback);
                return;
            }
            // For product "P7" the key is "P7/001", and that string also becomes the info's
            // content name.
            CyProductInfo info = mInfos.computeIfAbsent(bibId + "/" + contentId, CyProductInfoDelegateTest::info);
            // Answering on a separate thread makes the callback arrive after fetchProductInfo has
            // returned, as a network answer would.
            new Thread(() -> callback.onFinished(info)).start();
        }
    }

    /** The one repository call the delegate makes. */
    private interface InvocationRepository {
        void fetchProductInfo(String bibId, String contentId, CyProductRepository.ProductInfoCallback callback);
    }

    /**
     * Only fetchProductInfo is forwarded. Arguments 0, 1 and 3 are passed on and argument 2 is
     * dropped. Any other repository method throws UnsupportedOperationException, so an unexpected
     * call fails the test.
     */
    private static CyProductRepository repository(InvocationRepository calls) {
        return (CyProductRepository) Proxy.newProxyInstance(CyProductRepository.class.getClassLoader(),
                new Class<?>[]{CyProductRepository.class}, (proxy, method, args) -> {
                    if (method.getName().equals("fetchProductInfo")) {
                        calls.fetchProductInfo((String) args[0], (String) args[1],
                                (CyProductRepository.ProductInfoCallback) args[3]);
                        return null;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    /**
     * getContentName and toString return the given name, and every other method returns null. A
     * method with a primitive return type would throw NullPointerException when the proxy unboxes
     * that null.
     */
    private static CyProductInfo info(String name) {
        return (CyProductInfo) Proxy.newProxyInstance(CyProductInfo.class.getClassLoader(),
                new Class<?>[]{CyProductInfo.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getContentName")) {
                        return name;
                    }
                    if (method.getName().equals("toString")) {
                        return name;
                    }
                    return null;
                });
    }

    /**
     * The tests expect productId and "001" to reach the repository as bibId and contentId.
     */
    private static CyContent magazine(String productId) {
        return new CyContentSimple(new CyMagazineProduct(productId, "001", productId, null, null), null, (byte) 2);
    }

    /** Runs frames, as the top screen's renderer does, until done or 60 s have passed. */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Stops at the 60 s limit without failing, so each caller asserts the condition itself
        // afterwards.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // the end of a frame starts the waiting worker threads
            CyThreadManager.getInstance().checkWhenUpdateEnd();
            Thread.sleep(10);
        }
    }

    /**
     * An empty list counts as all loaded.
     */
    private static boolean allLoaded(List<CyContent> contents) {
        for (CyContent content : contents) {
            if (!content.isLoadedInfo()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void listRequestStoresEachContentsOwnInfoAndAsksForARedraw() throws Exception {
        MemoryRepository memory = new MemoryRepository();
        // Kept so the test can check after loading that the delegate flagged a redraw.
        CyStatusDelegateCalc calc = new CyStatusDelegateCalc();
        CyProductInfoDelegate delegate = new CyProductInfoDelegate(new CyMetadataCalc(), calc, repository(memory), null);
        // more than the 15 started at once, so the rest go through the waiting queue
        List<CyContent> contents = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            contents.add(magazine("P" + i));
        }

        delegate.productInfoForListWithRunningCancel(contents, "favorite", new CyCancelCheck());
        waitUntil(() -> allLoaded(contents));

        assertTrue(allLoaded(contents));
        for (int i = 0; i < 20; i++) {
            assertEquals("P" + i + "/001", contents.get(i).getProductInfo().getContentName());
        }
        // Exactly one fetch per content, so none was asked for twice.
        assertEquals(20, memory.mFetchCount.get());
        assertTrue(calc.needsUpdate());
    }

    @Test
    public void oneContentIsFetchedOnceAndKeepsItsInfo() throws Exception {
        MemoryRepository memory = new MemoryRepository();
        CyProductInfoDelegate delegate = new CyProductInfoDelegate(new CyMetadataCalc(), new CyStatusDelegateCalc(),
                repository(memory), null);
        CyContent content = magazine("P7");

        // This request goes through the single-content path, not the list queue.
        delegate.productInfoForContent(new CyCancelCheck(), content, (byte) 1);
        waitUntil(content::isLoadedInfo);
        CyProductInfo first = content.getProductInfo();
        // Asks again for a content whose info is already loaded.
        delegate.productInfoForContent(new CyCancelCheck(), content, (byte) 1);
        // frames run on; a second fetch would have started by now
        for (int i = 0; i < 20; i++) {
            CyThreadManager.getInstance().checkWhenUpdateEnd();
            Thread.sleep(10);
        }

        assertEquals("P7/001", first.getContentName());
        // assertSame shows the stored info object was not replaced, not merely one that compares
        // equal.
        assertSame(first, content.getProductInfo());
        assertEquals(1, memory.mFetchCount.get());
    }

    @Test
    public void newListRequestWithTheSameKeyWithdrawsTheContentsStillWaiting() throws Exception {
        MemoryRepository memory = new MemoryRepository();
        // Fetches are counted but never answered, so both contents stay in the requested state.
        memory.mHold = true;
        CyProductInfoDelegate delegate = new CyProductInfoDelegate(new CyMetadataCalc(), new CyStatusDelegateCalc(),
                repository(memory), null);
        List<CyContent> contents = new ArrayList<>();
        contents.add(magazine("P1"));
        contents.add(magazine("P2"));

        delegate.productInfoForListWithRunningCancel(contents, "favorite", new CyCancelCheck());
        waitUntil(() -> memory.mHeld.size() == 2);
        // The request flag stays set while an answer is pending.
        assertTrue(contents.get(0).isInfoRequest());

        // An empty list under the same "favorite" key withdraws the pending requests of the
        // earlier list.
        delegate.productInfoForListWithRunningCancel(new ArrayList<>(), "favorite", new CyCancelCheck());

        for (CyContent content : contents) {
            assertFalse(content.isInfoRequest());
        }
        // withdrawn contents are asked for again by the next request
        delegate.productInfoForListWithRunningCancel(contents, "favorite", new CyCancelCheck());
        // The count reaches 4: two held fetches from the first request plus two new ones. The hold
        // is still on, but counting happens before the hold check.
        waitUntil(() -> memory.mFetchCount.get() == 4);
        // Repeated because waitUntil returns silently on timeout.
        assertEquals(4, memory.mFetchCount.get());
    }
}
