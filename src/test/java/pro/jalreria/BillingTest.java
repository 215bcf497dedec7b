/*
 * Robolectric tests of Billing. setUp calls Singletons.reset before each test and subscribes a
 * ChangesReceiver whose run increments changes, so the tests can count change notifications.
 * Purchases.hand feeds Billing a batch of purchases, and the main looper is idled so that queued
 * work runs before the assertions.
 */
package pro.jalreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import pro.jalreria.changes.ChangesReceiver;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts how many times the subscribed receiver ran.
     */
    private final AtomicInteger changes = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        new ChangesReceiver() {
            @Override
            protected void run() {
                changes.incrementAndGet();
            }
        }.subscribe(app, 100);
    }

    @Test
    public void purchaseBatchesSetSingleSkusAndTheCutOffKeepsTheUnlockOff() throws Exception {
        Billing billing = Billing.get(app);
        assertFalse(billing.isTrial());

        Purchases.hand(app, 0, Billing.SKU_UNLOCK, Billing.SKU_SUBSCRIBE, "rife.skin");
        shadowOf(Looper.getMainLooper()).idle();
        // The whole batch yields exactly one change, not one per SKU.
        assertEquals(1, changes.get());
        assertTrue(billing.isPurchased("rife.skin"));
        // Only SKUs that appear in the batch count as purchased.
        assertFalse(billing.isPurchased("rife.joints"));
        // 2024-03-09 has passed: unlock and subscription are cleared after every batch.
        assertFalse(billing.isUnlocked());
        assertFalse(billing.isTrial());

        // A pending purchase grants nothing; a missing batch sends no change.
        Purchases.hand(app, 4, "rife.joints");
        // Calls the private handlePurchases with a null list to stand for a missing batch.
        ReflectionHelpers.callInstanceMethod(billing, "handlePurchases", ClassParameter.from(List.class, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(billing.isPurchased("rife.joints"));
        // The count rises from 1 to 2 across the pending batch and the null call, so together they
        // send one change.
        assertEquals(2, changes.get());
    }

    @Test
    public void withoutThePlayStoreItRetriesAndLoadsNoOffers() {
        Billing billing = Billing.get(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Each failed setup waits a second longer: 2 s, 3 s, ... up to 10 s within the minute.
        Object connection = ReflectionHelpers.getField(billing, "billingClientStateListener");
        assertEquals(11000, (int) ReflectionHelpers.getField(connection, "retry"));
        AtomicInteger loads = new AtomicInteger();
        // Even without a store, the details callback runs once, with an empty list.
        billing.querySkuDetailsAsync(details -> {
            assertTrue(details.isEmpty());
            loads.incrementAndGet();
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads.get());
        assertFalse(billing.isUnlocked());
        // Failed setup attempts send no change.
        assertEquals(0, changes.get());
    }
}
