package app.billing;

import app.data.sign.OnlineSttAccount;

import d.a.a.a.g_2;
import d.a.a.a.i;

/**
 * Marks the purchase as done and submits it, or reports the failure to the listeners.
 */
public final class ConsumeResultListener implements i {
    public final AugmentedPurchase purchase;
    public final PurchaseListener[] listeners;

    @Override
    public final void a(g_2 result, String purchaseToken) {
        f.k.b.g_2.c(result, "result");
        // The token argument is checked for null but otherwise unused; the purchase's own token is
        // submitted.
        f.k.b.g_2.c(purchaseToken, "<anonymous parameter 1>");
        if (result.a != 0) {
            for (PurchaseListener l : listeners) {
                String debugMessage = result.b;
                f.k.b.g_2.b(debugMessage, "result.debugMessage");
                l.onFailed(debugMessage);
            }
        } else {
            // Success is marked and announced to every listener before the purchase is submitted
            // to the account.
            purchase.acknowledged = true;
            for (PurchaseListener l : listeners) {
                l.onPurchased(purchase);
            }
            // The last argument is passed as null.
            OnlineSttAccount.getInstance().submitPurchase(purchase.orderId,
                    purchase.sku, purchase.token, null);
        }
    }

    public ConsumeResultListener(AugmentedPurchase purchase, PurchaseListener[] listeners) {
        this.purchase = purchase;
        this.listeners = listeners;
    }
}
