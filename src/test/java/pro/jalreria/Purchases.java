package pro.jalreria;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands Billing a batch of purchases, as the billing client would after a purchase or a query.
 * Purchase state 0 reads as purchased, 4 as pending.
 */
public final class Purchases {

    public static void hand(Context context, int state, String... skus) throws Exception {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : skus) {
            purchases.add(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state
                    + ",\"purchaseToken\":\"token." + sku + "\",\"acknowledged\":false}", "signature"));
        }
        ReflectionHelpers.callInstanceMethod(Billing.get(context), "handlePurchases",
                ClassParameter.from(List.class, purchases));
    }
}
