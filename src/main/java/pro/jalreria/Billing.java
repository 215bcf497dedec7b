/*
 * Keeps one process-wide Billing object that connects to the Play billing client, reads owned
 * in-app items and subscriptions, and tracks the unlock, subscription and trial flags. Purchases
 * arrive through the client's update listener and through the queries made once setup succeeds;
 * both feed handlePurchases, which acknowledges them, sets the flags and posts
 * EVENT_PURCHASES_CHANGED on ChangesBus. A failed or lost connection reschedules startConnection
 * on the handler with a growing delay. querySkuDetailsAsync fetches product details in one INAPP
 * and one SUBS request and calls its listener once both have answered, and makePurchase launches
 * the purchase flow for one of the returned SkuDetails.
 */
package pro.jalreria;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import pro.jalreria.changes.ChangesBus;
import pro.jalreria.model.Rife;
import pro.jalreria.model.Rifes;

public class Billing {

    public final static String SKU_UNLOCK = "unlock";
    public final static String SKU_SUBSCRIBE = "unlock.s";
    /**
     * handlePurchases clears unlocked and subscribed on every run once the clock passes this
     * epoch-millisecond instant, and resetTrial sets trial to false from then on.
     */
    public static final long TIME_BOMB = 1710000000000L; // 2024-03-09 16:00:00 UTC
    private static final long TRIAL_PERIOD = 604800000L; // 1 week
    private static final long DAY_IN_MS = 86400000L; // 1 day
    /**
     * Created lazily by get and holds only the application context.
     */
    private static Billing instance;
    private final Context context;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs Billing, so
     * connection retries run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * SKUs of purchased items other than unlock and subscribe; handlePurchases only ever adds to
     * it.
     */
    private final HashSet<String> purchased = new HashSet<>();
    /**
     * Shared cache of the details from both queries, INAPP and SUBS entries mixed in one list.
     */
    private final List<SkuDetails> skuDetails = new ArrayList<>();
    private BillingClient billingClient;
    /**
     * Set by the INAPP details callback even when the query failed or returned nothing, and never
     * reset, so that query is issued at most once per instance.
     */
    private boolean inapp_loaded = false;
    private boolean subs_loaded = false;
    private boolean trial = false;
    private boolean unlocked = false;
    private boolean subscribed = false;

    /**
     * Starts the billing connection first, then sets the trial flag from the clock.
     */
    private Billing(Context context) {
        this.context = context;
        init();
        resetTrial();
    }

    /**
     * Uses the application context so the singleton never holds an Activity; once the instance
     * exists, the argument of later calls is ignored.
     */
    public static Billing get(Context context) {
        if (instance == null)
            instance = new Billing(context.getApplicationContext());
        return instance;
    }

    private void init() {
        // Billing framework initializing
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener((billingResult, list) -> {
                    // Failed or cancelled purchase updates, or a null list, leave all flags as
                    // they were.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                        handlePurchases(list);
                    }
                }).build();
        // The outcome is reported asynchronously to billingClientStateListener.
        billingClient.startConnection(billingClientStateListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init passes it to startConnection, even though it is declared later.
     */
    private final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        // Delay in milliseconds before the next reconnect, growing by 1000 on each failure; it
        // starts at 1000, so the first retry waits 2000 ms.
        int retry = 1000;

        public void onBillingSetupFinished(BillingResult billingResult) {
            //Library started ?
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // After a successful setup, the next disconnect retries after 1000 ms rather than
                // continuing the earlier back-off.
                retry = 0;
                // Query existing in-app purchases and subscriptions
                Purchase.PurchasesResult pr = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (pr.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // INAPP and SUBS results are handled separately, so one successful setup runs
                    // handlePurchases twice and posts two change events.
                    handlePurchases(pr.getPurchasesList());
                }
                pr = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (pr.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    handlePurchases(pr.getPurchasesList());
                }
            } else {
                retry();
            }
        }

        public void onBillingServiceDisconnected() {
            retry();
        }

        private void retry() {
            retry += 1000;
            // Example: three failures in a row wait 2000, 3000 and 4000 ms; there is no upper
            // limit.
            handler.postDelayed(() -> billingClient.startConnection(billingClientStateListener), retry);
        }
    };

    private void handlePurchases(List<Purchase> purchases) {
        if (purchases == null)
            return;
        for (Purchase purchase : purchases) {
            // Only the first SKU of each purchase is inspected.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    // The acknowledgement result is ignored, and the flags below are set whether
                    // or not it succeeds.
                    billingClient.acknowledgePurchase(
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build(),
                            billingResult -> {
                            });
                }
                if (SKU_UNLOCK.equalsIgnoreCase(purchase.getSkus().get(0))) {
                    unlocked = true;
                } else if (SKU_SUBSCRIBE.equalsIgnoreCase(purchase.getSkus().get(0))) {
                    subscribed = true;
                } else {
                    purchased.add(purchase.getSkus().get(0));
                }
            } else {
                // A subscription in any state other than PURCHASED, such as pending, clears the
                // flag; non-purchased items of other SKUs change nothing.
                if (SKU_SUBSCRIBE.equalsIgnoreCase(purchase.getSkus().get(0))) {
                    subscribed = false;
                }
            }
        }
        // This runs after the loop, so it overrides whatever the purchases just set.
        if (System.currentTimeMillis() > TIME_BOMB) {
            unlocked = false;
            subscribed = false;
        }
        // Posted even when no flag changed; Shop rebuilds itself on this event.
        ChangesBus.get(context).send(ChangesBus.EVENT_PURCHASES_CHANGED);
    }

    // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
    public void querySkuDetailsAsync(final SkuDetailsListener listener) {
        // Returns the cache at once only when both queries have answered and produced something.
        if (inapp_loaded && subs_loaded && skuDetails.size() > 0) {
            listener.loaded(skuDetails);
            return;
        }
        List<String> skus = new ArrayList<>();
        skus.add(SKU_UNLOCK);
        // The INAPP query asks for the unlock SKU plus every Rife that has a SKU.
        Rifes rifes = new Rifes();
        for (Rife rife : rifes.getAll()) {
            if (rife.getSku() != null)
                skus.add(rife.getSku());
        }
        // Cleared before re-querying so repeated calls don't duplicate entries.
        skuDetails.clear();

        if (!inapp_loaded) {
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                            .setType(BillingClient.SkuType.INAPP)
                            .setSkusList(skus).build(),
                    (billingResult, list) -> {
                        // The loaded check keeps this callback from adding its list a second time
                        // once the flag is set.
                        if (list != null && !inapp_loaded) {
                            skuDetails.addAll(list);
                        }
                        inapp_loaded = true;
                        // Whichever callback finishes second calls the listener; for example, if
                        // INAPP answers first it only sets its flag, and the SUBS callback then
                        // delivers both sets.
                        if (subs_loaded)
                            listener.loaded(skuDetails);
                    });
        }
        // The same list is refilled so the SUBS request asks only for the subscription SKU.
        skus.clear();
        skus.add(SKU_SUBSCRIBE);

        if (!subs_loaded) {
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                            .setType(BillingClient.SkuType.SUBS)
                            .setSkusList(skus).build(),
                    (billingResult, list) -> {
                        if (list != null && !subs_loaded) {
                            skuDetails.addAll(list);
                        }
                        subs_loaded = true;
                        if (inapp_loaded)
                            listener.loaded(skuDetails);
                    });
        }
    }

    /**
     * Expects SkuDetails obtained from querySkuDetailsAsync; the outcome comes back through the
     * purchase listener set in init, not from this call.
     */
    public void makePurchase(Activity activity, SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    public boolean isUnlocked() {
        // Either a one-time unlock or a subscription counts as full access.
        return unlocked || subscribed;
    }

    public boolean isTrial() {
        // Trial applies only while neither paid flag is set.
        return !subscribed && !unlocked && trial;
    }

    public boolean isPurchased(String sku) {
        return purchased.contains(sku);
    }

    void resetTrial() {
        // Called from the constructor and from Main.onCreate, so the flag follows the clock each
        // time the home screen is created.
        trial = System.currentTimeMillis() < TIME_BOMB;
    }

    public interface SkuDetailsListener {
        /**
         * Receives the shared skuDetails field itself, not a separate list.
         */
        void loaded(List<SkuDetails> skuDetails);
    }
}
