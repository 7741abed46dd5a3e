/*
 * Callbacks for billing events. The result listeners call onFailed with a billing result's debug
 * message, and call onPurchased with a purchase after a successful consume.
 */
package app.billing;

import java.util.List;

public interface PurchaseListener {
    void onDisconnected();

    void onPurchasesChanged(List<AugmentedPurchase> restoredSubs, List<AugmentedPurchase> restoredInApps);

    void onPurchasesRestored(List<AugmentedPurchase> restoredSubs, List<AugmentedPurchase> restoredInApps);

    void onSkuDetails(List<AugmentedSkuDetails> subDetails, List<AugmentedSkuDetails> inappDetails);

    void onFailed(String reason);

    void onPurchased(AugmentedPurchase purchase);
}
