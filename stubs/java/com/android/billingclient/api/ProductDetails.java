// Stand-in for Play Billing's ProductDetails: a one-time product and its formatted price.
package com.android.billingclient.api;

public final class ProductDetails {

    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String formattedPrice) {
        offer = new OneTimePurchaseOfferDetails(formattedPrice);
    }

    /**
     * Never null here, because every product is built with a one-time offer.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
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
}
