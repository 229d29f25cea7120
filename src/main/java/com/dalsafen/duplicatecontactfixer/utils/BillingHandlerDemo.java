/*
 * Wraps the Play Billing client as a process-wide singleton that connects on construction, loads
 * product details, starts purchases and records entitlement. Construction registers two products
 * in sku_list and starts the connection on a background thread. Once setup reports OK, stored
 * purchases are processed and getSkuDetails walks sku_list, one product per async query.
 * queryPurchase either starts that chain with isToFetchPurchase true or builds flow params for the
 * registered BillingHandlerCallBack to launch. Flow results come back through onPurchasesUpdated
 * into updatePurchaseDetail, which writes the "purchased" preference flag and session token and
 * acknowledges purchased items.
 */
package com.dalsafen.duplicatecontactfixer.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsafen.duplicatecontactfixer.ApplicationClass;

import java.util.ArrayList;
import java.util.List;

public class BillingHandlerDemo implements PurchasesUpdatedListener {

    public static final String INAPP_LYF_TIME = "duplicate_contacts_fixer_and_remover_lifetime_program";
    public static final String YEARLY_SUBS = "duplicate_contacts_fixer_and_remover_oneyear_program";

    public static final String INAPP_LYF_TIME_OLD = "duplicate_contacts_fixer_and_remover_pro";

    public static final String INAPP_LYF_TIME_TEST = "android.test.purchased";


    /**
     * Collects ProductDetails from each single-product query. It is cleared before a fresh chain
     * starts so that results from an earlier run are not added twice.
     */
    List<ProductDetails> skuDetailsList = new ArrayList<>();
    private String price = "";
    private static Context context;
    private static BillingHandlerDemo instance;

    /**
     * Each call replaces the shared static context, even when the instance already exists, so
     * later Session and analytics calls use the most recent caller's context. The constructor
     * reads that static field, which is why it is assigned before the instance is created.
     */
    public static BillingHandlerDemo getInstance(Context context) {
        BillingHandlerDemo.context = context;
        if (instance == null)
            instance = new BillingHandlerDemo();
        return instance;
    }

    BillingClient mBillingClient;

    private BillingHandlerDemo() {

        try {
            // This instance is registered as the listener, so every purchase flow reports back
            // through onPurchasesUpdated.
            mBillingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
            // Both entries start unmarked, so getSkuDetails queries the lifetime product first and
            // then the yearly subscription, in list order.
            sku_list.add(new SkuDemo(INAPP_LYF_TIME, BillingClient.SkuType.INAPP, false));
            sku_list.add(new SkuDemo(YEARLY_SUBS, BillingClient.SkuType.SUBS, false));
            // The connection starts last so that sku_list is already filled when
            // onBillingSetupFinished calls getSkuDetails.
            startConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls BillingClient.startConnection from a new thread. The setup result arrives later
     * through the listener in startConnectionThread.
     */
    private void startConnection() {
        Thread myThread = null;
        Runnable myRunnableThread = new startConnectionThread();
        myThread = new Thread(myRunnableThread);
        myThread.start();

    }

    /**
     * Consumes the token asynchronously. Whatever result code comes back, the callback clears the
     * stored session token and sets the "purchased" flag to 0.
     */
    public void consumeRequest(String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                Log.e("consumeAsync", "consumeAsync called " + s);
                new Session(context).setPurchaseToken("");
                Utils.getSharedPrefrences(ApplicationClass.cntxt).edit().putInt("purchased", 0).apply();

            }
        });
    }

    public List<Purchase> getCurrentPurchase(boolean isInApp) {

        mBillingClient.queryPurchaseHistoryAsync(isInApp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
            }


        });


        return new ArrayList<Purchase>();
    }

    /**
     * Products to query, in order. The isDetailsReceived flag on each entry acts as the cursor
     * getSku uses to pick the next one.
     */
    List<SkuDemo> sku_list = new ArrayList<>();


    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        }
    };

    public List<ProductDetails> getPrice() {
        return skuDetailsList;
    }

    /**
     * Returns the first product whose details have not arrived, or null once every entry is
     * marked, which ends the getSkuDetails chain.
     */
    SkuDemo getSku() {
        for (SkuDemo sku : sku_list) {
            if (!sku.isDetailsReceived) {
                return sku;
            }
        }
        return null;
    }

    /**
     * Queries one product and continues from the callback. With isToFetchPurchase false it marks
     * the product and queries the next one, until getSku returns null. With true it queries one
     * product and then calls queryPurchase(true, skuDetails). For example, after setup the
     * lifetime product is fetched and marked, then the yearly one, and then the chain stops. The
     * flags are never reset, so once both products are marked, later calls return at once.
     */
    public void getSkuDetails(boolean isToFetchPurchase, ProductDetails skuDetails) {

        SkuDemo SkuDemo = getSku();

        if (SkuDemo == null) return;

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        BillingListHelper.toList(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(SkuDemo.SkuId)
                                .setProductType(SkuDemo.SkuType).build()))
                .build();

        mBillingClient.queryProductDetailsAsync(
                params,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {


                        Log.e("onSkuDetailsResponse", "onSkuDetailsResponse responseCode " + billingResult.getResponseCode());
                        Log.e("skuDetailsList", "skuDetailsList " + list);

                        // Code 0 means OK. On any other code the product stays unmarked and the
                        // chain stops, so a later call retries the same product.
                        if (billingResult.getResponseCode() == 0) {
                            instance.skuDetailsList.addAll(list);
                            // The callback receives only this query's list, not the accumulated
                            // skuDetailsList.
                            if (list != null && list.size() > 0 && billingHandlerCallBack != null) {
                                billingHandlerCallBack.onPriceReceived(list);
                            }
                            SkuDemo.isDetailsReceived = true;
                            if (!isToFetchPurchase)
                                getSkuDetails(isToFetchPurchase, null);
                            if (isToFetchPurchase) {
                                queryPurchase(true, skuDetails);
                            }
                        }
                    }
                }
        );

    }

    /**
     * Only PURCHASED items that are not yet acknowledged get an acknowledge request; pending
     * purchases are skipped.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancelled or failed flows and null lists are ignored. Only a successful update is
        // recorded and logged to analytics.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            updatePurchaseDetail(purchases);
            try {
                Bundle bundle = new Bundle();
                bundle.putString("on_purchase_done", "");
                FirebaseAnalytics.getInstance(context).logEvent("on_purchase_done", bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a null skuDetails and isAlreadyDetailed false, this clears skuDetailsList and calls
     * getSkuDetails(true, null), which calls back here with isAlreadyDetailed true. That second
     * call returns at the null check, so no flow is built without product details.
     */
    public void queryPurchase(boolean isAlreadyDetailed, ProductDetails skuDetails) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Upgrade_Btn_Clicked_query_Purchase_sku", skuDetails.getProductId());
            FirebaseAnalytics.getInstance(context).logEvent("Upgrade_Btn_Clicked_" + skuDetails.getProductId(), bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.e("queryPurchase", "isAlreadyDetailed " + isAlreadyDetailed + "   queryPurchase skuDetailsList " + skuDetailsList);

        if (skuDetails == null && !isAlreadyDetailed) {
            skuDetailsList.clear();
            getSkuDetails(true, skuDetails);
            return;
        } else if (skuDetails == null) {
            return;
        }

        List productDetailsParamsList =
                BillingListHelper.toList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(skuDetails)
                        // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                        // for a list of offers that are available to the user
                        .setOfferToken(skuDetails.getSubscriptionOfferDetails().get(1).getOfferToken())
                        .build());

        // This method does not launch the flow itself. It hands the client and params to the
        // callback's launchCallBack, and with no listener set the built params are dropped.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        if (billingHandlerCallBack != null)
            billingHandlerCallBack.launchCallBack(mBillingClient, billingFlowParams);

    }

    private class startConnectionThread implements Runnable {
        public void run() {
            mBillingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingServiceDisconnected() {
                    Log.e("onBillingDisconnected", "onBillingServiceDisconnected  called  ");

                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.e("onBillingSetupFinished", "onBillingSetupFinished  called  " + billingResult.getResponseCode());

                    // On an OK setup, the purchase list is processed and the product-detail chain
                    // restarts from a cleared list. Any other code leaves the client without
                    // product details.
                    if (billingResult.getResponseCode() == 0) {
                        Log.e("onBillingSetupFinished", "onBillingSetupFinished  called  " + billingResult);

                        List<Purchase> purchases = getCurrentPurchase(true);
                        updatePurchaseDetail(purchases);
                        skuDetailsList.clear();
                        getSkuDetails(false, null);
                    }
                }

            });
        }
    }

    /**
     * Holds a single listener, and setListener replaces any previous one. Every notification is
     * skipped while it is null, so it must be set before results arrive.
     */
    BillingHandlerCallBack billingHandlerCallBack;

    public void setListener(BillingHandlerCallBack billingHandlerCallBack) {
        this.billingHandlerCallBack = billingHandlerCallBack;
    }

    /**
     * Purchases are processed in order, and each one overwrites the shared "purchased" flag and
     * session token, so the last matching purchase wins. A purchase containing the old lifetime
     * product is consumed and revoked when Utils.isExpired() returns true. Otherwise a PURCHASED
     * one sets the flag to 1, stores its token and is acknowledged.
     */
    public void updatePurchaseDetail(List<Purchase> purchases) {
        if (purchases == null) return;
        {
            for (Purchase purchase : purchases) {
                Log.e("onPurchasesUpdated ", "isAcknowledged  = " + purchase.getPurchaseState() + " isAcknowledged " + purchase.isAcknowledged());
                Log.e("onPurchasesUpdated ", "getPurchaseToken" + purchase);
                if (purchase.getSkus().contains(INAPP_LYF_TIME_OLD) && Utils.isExpired()) {
                    Utils.getSharedPrefrences(ApplicationClass.cntxt).edit().putInt("purchased", 0).apply();
                    new Session(context).setPurchaseToken("");
                    consumeRequest(purchase.getPurchaseToken());
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Utils.getSharedPrefrences(ApplicationClass.cntxt).edit().putInt("purchased", 1).apply();
                    new Session(context).setPurchaseToken(purchase.getPurchaseToken());
                    handlePurchase(purchase);
                }
            }

            // Only the first purchase's original JSON is passed on, whichever entries were granted
            // or consumed.
            if (purchases.size() > 0) if (billingHandlerCallBack != null)
                billingHandlerCallBack.purchaseDone(purchases.get(0).getOriginalJson());


        }
    }

    /**
     * onPriceReceived gets each single-product detail list, launchCallBack gets the client and
     * flow params to start, and purchaseDone gets the raw purchase JSON.
     */
    public interface BillingHandlerCallBack {
        void onPriceReceived(List<ProductDetails> skuDetailsList);

        void launchCallBack(BillingClient billingClient, BillingFlowParams flowParams);

        void purchaseDone(String orignalJson);
    }

}
