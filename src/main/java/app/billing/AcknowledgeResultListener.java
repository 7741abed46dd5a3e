package app.billing;

import d.a.a.a.b;
import d.a.a.a.g_2;

/**
 * Marks the purchase as acknowledged, or reports the failure to the listeners.
 */
public final class AcknowledgeResultListener implements b {
    public final AugmentedPurchase purchase;
    public final PurchaseListener[] listeners;

    @Override
    public final void a(g_2 result) {
        // The result must not be null; the check throws before any field is read.
        f.k.b.g_2.c(result, "result");
        // A response code of 0 is success; any other code reports its debug message to every
        // listener.
        if (result.a != 0) {
            for (PurchaseListener l : listeners) {
                String debugMessage = result.b;
                f.k.b.g_2.b(debugMessage, "result.debugMessage");
                l.onFailed(debugMessage);
            }
        } else {
            // Success only sets the flag, and the listeners are not notified.
            purchase.acknowledged = true;
        }
    }

    public AcknowledgeResultListener(AugmentedPurchase purchase, PurchaseListener[] listeners) {
        this.purchase = purchase;
        this.listeners = listeners;
    }
}
