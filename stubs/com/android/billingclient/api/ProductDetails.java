/* Stand-in for Google Play Billing (not served by any registry here): no store is reached, so nothing is ever bought or found paid. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Holds a product as this stub's BillingClient builds it, with a fixed price chosen by product
 * type rather than read from a store.
 */
public final class ProductDetails {
    public static final class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    private final String productId;
    private final String productType;
    private final String formattedPrice;

    ProductDetails(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        this.formattedPrice = formattedPrice;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails(formattedPrice) : null;
    }

    /**
     * Each subscription gets exactly one offer, whose token is the product id plus ":offer", with
     * one pricing phase at the same price; the library lists the store's own offers and phases.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(productType)) return null;
        return Collections.singletonList(new SubscriptionOfferDetails(productId + ":offer",
                new PricingPhases(Collections.singletonList(new PricingPhase(formattedPrice)))));
    }
}
