package free.complete.jewish.bible.houseagainst;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import base.BaseActivity;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.wickedisrael.AppHelper;

/**
 * Remove-ads screen. It asks the store whether the product is owned and offers to buy it; once the
 * store reports it purchased, pref "isPurchased" is set and the screens stop showing ads.
 */
public class AssarionJordan extends BaseActivity implements PurchasesUpdatedListener {
    private SharedPreferences prefs;
    private BillingClient billingClient;
    private String productId;
    private TextView statusView;
    private Button buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assarion_jordan);
        setTitle(R.string.assarion_jordan_title);

        prefs = AppHelper.INSTANCE.getPreferences(this, getClass().getSimpleName());
        productId = getString(R.string.brabbiUncleanness);
        statusView = findViewById(R.id.assarion_jordan_status);
        buyButton = findViewById(R.id.assarion_jordan_buy);

        // Buy stays off until the store answers.
        statusView.setText(R.string.assarion_jordan_connecting);
        buyButton.setEnabled(false);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingResult result = billingClient.launchBillingFlow(AssarionJordan.this,
                        BillingFlowParams.newBuilder().setSku(productId).build());
                if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    checkOwned();
                } else if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    showFailure(result.getResponseCode());
                }
            }
        });

        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    checkOwned();
                } else {
                    showFailure(result.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                statusView.setText(R.string.assarion_jordan_failed);
                buyButton.setEnabled(false);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && isOwned(purchases)) {
            prefs.edit().putBoolean("isPurchased", true).apply();
            showState();
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            checkOwned();
        } else {
            showFailure(code);
        }
    }

    /** Asks the store for the purchases already made and records the product when it is among them. */
    private void checkOwned() {
        Purchase.PurchasesResult owned = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (isOwned(owned.getPurchasesList())) {
            prefs.edit().putBoolean("isPurchased", true).apply();
        }
        showState();
    }

    private boolean isOwned(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getSkus().contains(productId)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showState() {
        boolean purchased = prefs.getBoolean("isPurchased", false);
        statusView.setText(purchased ? R.string.assarion_jordan_paid : R.string.assarion_jordan_unpaid);
        buyButton.setEnabled(!purchased);
    }

    private void showFailure(int code) {
        if (code == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            statusView.setText(R.string.assarion_jordan_unavailable);
            buyButton.setEnabled(false);
        } else {
            statusView.setText(R.string.assarion_jordan_failed);
        }
    }

    @Override
    public void onDestroy() {
        billingClient.endConnection();
        super.onDestroy();
    }
}
