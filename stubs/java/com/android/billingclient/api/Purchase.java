// Stand-in for Play Billing's Purchase. The stand-in never makes one: it always answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public abstract class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    public abstract String getPurchaseToken();

    public abstract int getPurchaseState();

    public abstract boolean isAcknowledged();

    public abstract List<String> getProducts();
}
