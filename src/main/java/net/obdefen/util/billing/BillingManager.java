/*
 * Wraps a Play BillingClient for a single activity. The constructor connects at once and, on
 * success, calls the setup callback and then gathers owned in-app and subscription purchases.
 * Purchase and acknowledge requests run at once while the connection flag is set; otherwise they
 * reconnect first and run on success. Queried purchases and newly bought ones pass through the
 * same filter before they reach the listener.
 */
package net.obdefen.util.billing;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play Billing Library (BillingClient) による課金。
 * 接続できたら onBillingClientSetupFinished を呼び、購入済みのもの (アプリ内・定期購入) を
 * onPurchasesUpdated で知らせる。購入フローで購入されたものも onPurchasesUpdated で知らせる。
 * 知らせるのは購入状態が PURCHASED のものだけ。Play に接続できない時は購入を何も知らせない。
 * 購入フローを開始できない時 (Play に接続できない、商品が見つからない) は、その旨をトーストで表示する。
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        /** 消費 (consume) は行わないため呼ばれない。 */
        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;
    /**
     * Set true only by a successful setup and set false on disconnect; executeServiceRequest uses
     * it to choose between running a request now and reconnecting first.
     */
    private boolean isServiceConnected = false;

    public BillingManager(Activity activity, final BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Pending purchases are allowed by the client, but handlePurchases drops them, so the
        // listener sees only PURCHASED items.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        // No failure action is passed, so a failed first connection reports nothing and leaves the
        // flag false; the next request tries to connect again.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Setup is reported before the purchase query, so the listener hears about setup
                // before it receives any purchases.
                listener.onBillingClientSetupFinished();
                queryPurchases();
            }
        }, null);
    }

    /**
     * Each call starts a new connection attempt with its own callbacks. A non-OK setup runs
     * executeOnFailure only when one is given.
     */
    private void startServiceConnection(final Runnable executeOnSuccess, final Runnable executeOnFailure) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    executeOnSuccess.run();
                } else if (executeOnFailure != null) {
                    executeOnFailure.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing queued is retried on disconnect; the next request reconnects through
                // executeServiceRequest.
                isServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable runnable, Runnable onFailure) {
        if (isServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable, onFailure);
        }
    }

    private void queryPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        for (String skuType : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
            // A type whose result is not OK or has no list is skipped, so a failure for one type
            // does not hide purchases of the other.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null) {
                purchases.addAll(result.getPurchasesList());
            }
        }
        // Called even when both queries fail; the listener then gets an empty list.
        handlePurchases(purchases);
    }

    /**
     * Keeps PURCHASED items and drops pending or unspecified ones, so the listener may receive an
     * empty list.
     */
    private void handlePurchases(List<Purchase> purchases) {
        List<Purchase> purchased = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                purchased.add(purchase);
            }
        }
        listener.onPurchasesUpdated(purchased);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancellations and errors arrive with a non-OK code and are ignored here, so the listener
        // is not called for them.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        }
    }

    /**
     * 商品 (skuId) の購入フローを開始する。billingType は BillingClient.SkuType.INAPP または SUBS。
     */
    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        // Shared by the failed-reconnect path and the failed-lookup path, so both show the same
        // toast.
        final Runnable unavailable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "購入できませんでした。Google Play に接続できないか、商品が見つかりません。", Toast.LENGTH_LONG).show();
            }
        };
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(skuId)).setType(billingType).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            // The query names one id, so the first entry is the product to buy.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                            billingClient.launchBillingFlow(activity, flowParams);
                        } else {
                            unavailable.run();
                        }
                    }
                });
            }
        }, unavailable);
    }

    /**
     * 購入を承認する (3 日以内に承認しないと払い戻される)。
     */
    public void acknowledgePurchase(final String purchaseToken) {
        // A failed reconnect is silent here, and the acknowledge callback ignores its result.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                });
            }
        }, null);
    }

    /**
     * Ends the Play connection; JoinPremiumFragment calls this from its onDestroy.
     */
    public void destroy() {
        billingClient.endConnection();
    }
}
