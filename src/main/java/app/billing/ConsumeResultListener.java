/*
 * Handles the billing client's reply to a request to consume one purchase. On response code 0 it
 * marks the purchase acknowledged and hands it to each listener's onPurchased. It then submits the
 * order id, product id and token through the OnlineSttAccount instance. On any other code, each
 * listener gets the debug message through onFailed.
 */
package app.billing;

import app.data.sign.OnlineSttAccount;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

import kotlin.jvm.internal.Intrinsics;

/**
 * Marks the purchase as done and submits it, or reports the failure to the listeners.
 */
public final class ConsumeResultListener implements ConsumeResponseListener {
    public final AugmentedPurchase purchase;
    public final PurchaseListener[] listeners;

    @Override
    public final void onConsumeResponse(BillingResult result, String purchaseToken) {
        Intrinsics.checkNotNullParameter(result, "result");
        // The token passed in is only null-checked; the token sent on is the purchase's own.
        Intrinsics.checkNotNullParameter(purchaseToken, "<anonymous parameter 1>");
        if (result.getResponseCode() != 0) {
            for (PurchaseListener l : listeners) {
                String debugMessage = result.getDebugMessage();
                Intrinsics.checkNotNullExpressionValue(debugMessage, "result.debugMessage");
                l.onFailed(debugMessage);
            }
        } else {
            purchase.acknowledged = true;
            for (PurchaseListener l : listeners) {
                l.onPurchased(purchase);
            }
            OnlineSttAccount.getInstance().submitPurchase(purchase.orderId,
                    purchase.sku, purchase.token, null);
        }
    }

    public ConsumeResultListener(AugmentedPurchase purchase, PurchaseListener[] listeners) {
        this.purchase = purchase;
        this.listeners = listeners;
    }
}
