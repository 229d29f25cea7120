/*
 * Keeps one shared Play Billing client that loads prices for two products, builds purchase flows,
 * and mirrors ownership into a "purchased" preference (0 or 1) and a Session purchase token.
 * getInstance saves the latest Context in a static field and builds the single instance once; the
 * constructor registers it as the purchase listener and connects on a new thread. When setup
 * succeeds it queries owned purchases and fetches product details one product at a time. Purchase
 * results pass through updatePurchaseDetail, which acknowledges, consumes or records them, and the
 * callback set with setListener receives prices, finished purchases and flow parameters.
 */
package com.dalsafen.duplicatecontactfixer.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsafen.duplicatecontactfixer.ApplicationClass;

import java.util.ArrayList;
import java.util.List;

public class BillingHandler implements PurchasesUpdatedListener {


    /**
     * Details are fetched only for INAPP_LYF_TIME and YEARLY_SUBS; INAPP_LYF_TIME_OLD is only
     * checked in updatePurchaseDetail, where an expired one is consumed.
     */
    public static final String
            INAPP_LYF_TIME_OLD = "duplicate_contacts_fixer_and_remover_pro",
            INAPP_LYF_TIME_TEST = "android.test.purchased",
            INAPP_LYF_TIME = "duplicate_contacts_fixer_and_remover_lifetime_program",
            YEARLY_SUBS = "duplicate_contacts_fixer_and_remover_oneyear_program"
            ;

    private static BillingHandler instance;
    /**
     * Replaced on every getInstance call and read by the constructor, Session and analytics, so
     * getInstance must set it before the instance is built.
     */
    private static Context context;

    /**
     * Filled as product details arrive and read through getPrice; each product adds results once,
     * because its flag stops further fetches.
     */
    List<ProductDetails> skuDetailsList = new ArrayList<>();
    BillingClient mBillingClient;
    private String price = "";
    BillingHandlerCallBack billingHandlerCallBack;
    /**
     * Its order sets the fetch order: the lifetime product first, then the yearly subscription.
     */
    List<Sku> sku_list = new ArrayList<>();
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        }
    };


    private BillingHandler() {
        try {
            // Any exception is only logged, leaving mBillingClient unset and the constructor
            // returning normally.
            mBillingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
            sku_list.add(new Sku(INAPP_LYF_TIME, BillingClient.ProductType.INAPP, false));
            sku_list.add(new Sku(YEARLY_SUBS, BillingClient.ProductType.SUBS, false));
            startConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context is swapped even when the instance already exists, while the billing client keeps
     * the context it was built with.
     */
    public static BillingHandler getInstance(Context context) {
        BillingHandler.context = context;
        if (instance == null) instance = new BillingHandler();
        return instance;
    }

    private void startConnection() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // The returned list is filled later by asynchronous callbacks; the
                            // preference and token are written inside those callbacks.
                            updatePurchaseDetail(getCurrentPurchase(false));
                            if (!Utils.isDataComingForPrimeUser) {
                                updatePurchaseDetail(getCurrentPurchase(false));
                            }

                            // Starts the chained detail fetch from the first product still lacking
                            // details.
                            getSkuDetails(false, null);
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // A disconnect is only logged; nothing here starts a new connection.
                        Log.e("onBillingDisconnected", "onBillingServiceDisconnected  called  ");
                    }
                });
            }
        }).start();
    }

    public void consumeRequest(String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                Log.e("consumeAsync", "consumeAsync called " + s);
                new Session((BillingHandler.context)).setPurchaseToken("");
                Utils.getSharedPrefrences(ApplicationClass.cntxt).edit().putInt("purchased", 0).apply();
            }
        });
    }

    /**
     * Queries one-time purchases and, if purchaseList is still empty when the first query returns
     * control, subscriptions too; the returned list is the one the callbacks later add to.
     */
    public List<Purchase> getCurrentPurchase(boolean refresh) {
        List<Purchase> purchaseList = new ArrayList<>();
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {

            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                purchaseList.addAll(list);
                if (purchaseList.size() == 0) {

                    Utils.getSharedPrefrences(ApplicationClass.cntxt).edit().putInt("purchased", 0).apply();
                    new Session((BillingHandler.context)).setPurchaseToken("");
                    updatePurchaseDetail(purchaseList);

                } else {
                    int i = 0;
                    while (i < purchaseList.size()) {
                        // Each purchase overwrites the flag and token in turn, so the last one
                        // decides: for an acknowledged purchase followed by a pending one, the
                        // result is 0 and an empty token.
                        if (purchaseList.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchaseList.get(i).isAcknowledged()) {

                            Utils.isDataComingForPrimeUser = true;
                            Utils.getSharedPrefrences(ApplicationClass.cntxt).edit().putInt("purchased", 1).apply();
                            new Session((BillingHandler.context)).setPurchaseToken(purchaseList.get(i).getPurchaseToken());
                            // For an already acknowledged purchase, handlePurchase changes
                            // nothing, since it acts only on unacknowledged ones.
                            handlePurchase(purchaseList.get(i));
                            i++;
                            continue;


                        } else {
                            Utils.getSharedPrefrences(ApplicationClass.cntxt).edit().putInt("purchased", 0).apply();
                            new Session((BillingHandler.context)).setPurchaseToken("");
                            i++;
                            continue;
                        }

                    }
                    purchaseList.addAll(list);
                    updatePurchaseDetail(purchaseList);
                }
            }
        });

        // This check does not wait for the query above, so it sees only what that callback has
        // added by now.
        if (purchaseList.size() > 0) {

        } else {
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                    purchaseList.addAll(list);
                    if (purchaseList.size() == 0) {

                        Utils.getSharedPrefrences(ApplicationClass.cntxt).edit().putInt("purchased", 0).apply();
                        new Session((BillingHandler.context)).setPurchaseToken("");
                        updatePurchaseDetail(purchaseList);

                    } else {
                        int i = 0;
                        while (i < purchaseList.size()) {
                            if (purchaseList.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchaseList.get(i).isAcknowledged()) {

                                Utils.isDataComingForPrimeUser = true;
                                Utils.getSharedPrefrences(ApplicationClass.cntxt).edit().putInt("purchased", 1).apply();
                                new Session((BillingHandler.context)).setPurchaseToken(purchaseList.get(i).getPurchaseToken());
                                handlePurchase(purchaseList.get(i));
                                i++;
                                continue;


                            } else {
                                Utils.getSharedPrefrences(ApplicationClass.cntxt).edit().putInt("purchased", 0).apply();
                                new Session((BillingHandler.context)).setPurchaseToken("");
                                i++;
                                continue;
                            }

                        }
                        purchaseList.addAll(list);
                        updatePurchaseDetail(purchaseList);
                    }
                }
            });
        }
        return purchaseList;
    }

    public List<ProductDetails> getPrice() {
        return skuDetailsList;
    }

    /**
     * Returns the first product in sku_list order still lacking details, or null once all have
     * them, which ends the fetch chain.
     */
    Sku getSku() {
        for (Sku i : sku_list) {
            if (!i.isDetailsReceived) /* first sku whose details are not received yet */
                return i;
        }
        return null;
    }

    /**
     * Fetches one product per call; on an OK reply it marks that product done and, without
     * refresh, calls itself for the next one. A reply that is not OK leaves the flag unset, so a
     * later call tries the same product again.
     */
    public void getSkuDetails(boolean refresh, ProductDetails skuDetails) {
        Sku sku = getSku();
        if (sku == null) {
            return;
        }

        List<QueryProductDetailsParams.Product> productList = List.of(QueryProductDetailsParams.Product.newBuilder().setProductId(sku.SkuId).setProductType(sku.SkuType).build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                instance.skuDetailsList.addAll(list);
                // The callback hears only about non-empty results, and only if a listener is set
                // by then.
                if (list.size() > 0) {
                    Log.e("skuDetailsList_1", "skuDetailsList " + String.valueOf(list));
                    if (billingHandlerCallBack != null) {
                        billingHandlerCallBack.onPriceReceived(list);
                    }
                }
                sku.isDetailsReceived = true;
                if (!refresh) {
                    getSkuDetails(refresh, null);
                }
                if (refresh) {
                    // From queryPurchase(false, null) this passes the same null on, so
                    // queryPurchase(true, null) returns at its null check without launching a
                    // flow.
                    queryPurchase(true, skuDetails);
                }
            }

        });

    }


    // acknowledges a purchased item that is not acknowledged yet

    void handlePurchase(Purchase purchase) {
        // Only a completed purchase not yet acknowledged is acknowledged; the result goes to the
        // empty listener.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {

            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        } else {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            }
        }
    }


    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // Cancelled or failed flows, and a null list, change nothing and log no event.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            updatePurchaseDetail(list);

            try {
                Bundle params = new Bundle();
                params.putString("on_purchase_done", "");
                FirebaseAnalytics.getInstance(context).logEvent("on_purchase_done", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * launchCallBack gets the client and flow parameters, and this class never starts the flow
     * itself.
     */
    public interface BillingHandlerCallBack {
        void onPriceReceived(List<ProductDetails> list);

        void purchaseDone(String r);

        void launchCallBack(BillingClient billingClient, BillingFlowParams params);
    }

    public void queryPurchase(boolean refresh, ProductDetails skuDetails) {
        try {
            Bundle params1 = new Bundle();
            // With a null skuDetails, getProductId throws inside this try and is only logged, so
            // control still reaches the null checks below.
            params1.putString("Upgrade_Btn_Clicked_query_Purchase_sku", skuDetails.getProductId());
            FirebaseAnalytics.getInstance(context).logEvent("Upgrade_Btn_Clicked_" + skuDetails.getProductId(), params1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (skuDetails == null && !refresh) {
            getSkuDetails(true, skuDetails);
            return;
        }
        if (skuDetails == null) return;

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;

        // One-time products need no offer token; subscriptions use the first offer's token, and an
        // empty offer list makes get(0) throw here without a catch.
        if (skuDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
            productDetailsParamsList = List.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(skuDetails)
                    .build());


        } else {
            productDetailsParamsList = List.of(BillingFlowParams.ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(skuDetails)
                    .setOfferToken(skuDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                    .build());
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Without a listener, the built parameters are dropped and no flow starts.
        if (billingHandlerCallBack != null) billingHandlerCallBack.launchCallBack(mBillingClient, billingFlowParams);
    }

    public void setListener(BillingHandlerCallBack billingHandlerCallBack) {
        this.billingHandlerCallBack = billingHandlerCallBack;
    }

    /**
     * An old lifetime purchase found expired by Utils.isExpired resets the flag and token and is
     * consumed. Every other purchase sets the flag to 1 and stores its token, and handlePurchase
     * acknowledges it only if it is PURCHASED and not yet acknowledged.
     */
    public void updatePurchaseDetail(List<Purchase> list) {
        if (list == null) {
            return;
        }
        for (Purchase purchase : list) {
            Log.e("onPurchasesUpdated ", "isAcknowledged  = " + purchase.getPurchaseState() + " isAcknowledged " + purchase.isAcknowledged());
            Log.e("onPurchasesUpdated ", "getPurchaseToken" + purchase);
            if (purchase.getProducts().contains(INAPP_LYF_TIME_OLD) && Utils.isExpired()) {
                Utils.getSharedPrefrences(ApplicationClass.cntxt).edit().putInt("purchased", 0).apply();
                new Session(context).setPurchaseToken("");
                consumeRequest(purchase.getPurchaseToken());
                continue;
            }
            Utils.getSharedPrefrences(ApplicationClass.cntxt).edit().putInt("purchased", 1).apply();
            new Session(context).setPurchaseToken(purchase.getPurchaseToken());
            handlePurchase(purchase);
        }

        // Only the first purchase's JSON is reported, and only for a non-empty list with a
        // listener set.
        if (list.size() > 0) if (billingHandlerCallBack != null)
            billingHandlerCallBack.purchaseDone(list.get(0).getOriginalJson());
    }
}
