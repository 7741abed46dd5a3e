/*
 * Handles the billing client's reply to a request to acknowledge one purchase. On success it sets
 * that purchase's acknowledged flag in place. On any other response code it passes the result's
 * debug message to each listener's onFailed. A successful acknowledge notifies no listener.
 */
package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

import kotlin.jvm.internal.Intrinsics;

/**
 * Marks the purchase as acknowledged, or reports the failure to the listeners.
 */
public final class AcknowledgeResultListener implements AcknowledgePurchaseResponseListener {
    public final AugmentedPurchase purchase;
    public final PurchaseListener[] listeners;

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // 0 is the billing library's OK code, and every other code is treated as a failure.
        if (result.getResponseCode() != 0) {
            for (PurchaseListener l : listeners) {
                String debugMessage = result.getDebugMessage();
                Intrinsics.checkNotNullExpressionValue(debugMessage, "result.debugMessage");
                l.onFailed(debugMessage);
            }
        } else {
            purchase.acknowledged = true;
        }
    }

    public AcknowledgeResultListener(AugmentedPurchase purchase, PurchaseListener[] listeners) {
        this.purchase = purchase;
        this.listeners = listeners;
    }
}
