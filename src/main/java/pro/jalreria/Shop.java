/*
 * Purchase screen: when Billing already reports access it shows the bought text; otherwise it
 * requests product details and, for each matching SKU, fills in the price text and enables the buy
 * or subscribe button. The buttons pass the stored SkuDetails to Billing.makePurchase. While
 * started, it listens for EVENT_PURCHASES_CHANGED and relaunches itself so the new purchase state
 * is shown. Repeated taps on the info text count down to turning on the hidden-frequencies
 * setting.
 */
package pro.jalreria;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;

import pro.jalreria.changes.ChangesBus;
import pro.jalreria.changes.ChangesReceiver;
import pro.jalreria.settings.Settings;

public class Shop extends Activity {

    private Billing billing() {
        return Billing.get(this);
    }

    private Settings settings() {
        return Settings.get(this);
    }

    /**
     * Set only from the details callback, which also enables the matching button.
     */
    private SkuDetails skuUnlock;
    private SkuDetails skuSubscribe;
    private Button btnBuy;
    private Button btnSubscribe;
    private TextView txtInfo;
    private TextView txtInfo1;
    private TextView txtInfo2;
    private Toast hiddenToast;
    /**
     * Taps on the info text still needed before the hidden setting is turned on.
     */
    private int hiddenCounter = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_plain);

        txtInfo = findViewById(R.id.info);
        txtInfo1 = findViewById(R.id.info1);
        txtInfo2 = findViewById(R.id.info2);
        btnBuy = findViewById(R.id.buy);
        btnSubscribe = findViewById(R.id.subscribe);

        findViewById(R.id.back).setOnClickListener(v -> finish());

        if (billing().isUnlocked()) {
            txtInfo.setText(R.string.shop_bought);
        } else {
            billing().querySkuDetailsAsync((skuDetails) ->
            {
                for (SkuDetails skuDetail : skuDetails) {
                    if (Billing.SKU_UNLOCK.equalsIgnoreCase(skuDetail.getSku())) {
                        skuUnlock = skuDetail;
                        // The string resources write HTML tags with square brackets, so "[b]"
                        // becomes "<b>" before Html.fromHtml parses it.
                        txtInfo.setText(Html.fromHtml(getString(R.string.shop_info).replace('[', '<').replace(']', '>')));
                        txtInfo1.setText(Html.fromHtml(getString(R.string.shop_buy, skuDetail.getPrice()).replace('[', '<').replace(']', '>')));
                        btnBuy.setEnabled(true);
                    }
                    if (Billing.SKU_SUBSCRIBE.equalsIgnoreCase(skuDetail.getSku())) {
                        skuSubscribe = skuDetail;
                        txtInfo2.setText(Html.fromHtml(getString(R.string.shop_subscribe, skuDetail.getPrice()).replace('[', '<').replace(']', '>')));
                        btnSubscribe.setEnabled(true);
                    }
                }
            });
        }

        btnBuy.setOnClickListener(v -> {
            billing().makePurchase(Shop.this, skuUnlock);
        });

        btnSubscribe.setOnClickListener(v -> {
            billing().makePurchase(Shop.this, skuSubscribe);
        });

        txtInfo.setOnClickListener(v -> {
            // Trace: starting from 10, the fifth tap leaves 5 and shows "5...", the tenth reaches
            // 0 and turns the setting on; if the setting is already on, the first tap jumps
            // straight to 0.
            if (hiddenCounter > 0) {
                hiddenCounter--;
                if (hiddenCounter == 0)
                    settings().setShowHidden(true);
                if (settings().isShowHidden())
                    hiddenCounter = 0;
            }
            if (hiddenCounter <= 5) {
                // One toast is reused and cancelled before each update, so countdown messages
                // replace each other instead of queuing.
                if (hiddenToast == null)
                    hiddenToast = Toast.makeText(this, "You have access to a hidden frequencies!", Toast.LENGTH_SHORT);
                else
                    hiddenToast.cancel();
                // Once the counter is 0, every later tap shows the access message again.
                if (hiddenCounter > 0)
                    hiddenToast.setText(hiddenCounter + "...");
                else
                    hiddenToast.setText("You have access to a hidden frequencies!");
                hiddenToast.show();
            }
        });
    }

    private final ChangesReceiver purchasesUpdated = new ChangesReceiver() {
        @Override
        public void run() {
            // Relaunching with the same intent and finishing rebuilds the screen from the updated
            // Billing flags.
            Shop.this.startActivity(Shop.this.getIntent());
            Shop.this.finish();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unsubscribe in onStop, so events are handled only while the screen is
        // started.
        purchasesUpdated.subscribe(this, ChangesBus.EVENT_PURCHASES_CHANGED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        purchasesUpdated.unsubscribe(this);
    }
}
