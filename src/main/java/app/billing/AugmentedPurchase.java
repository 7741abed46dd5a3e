/*
 * Holds one purchase: the order id, product id, purchase token and raw JSON given at construction,
 * plus two mutable flags. The acknowledge and consume result listeners set the acknowledged flag
 * to true after a successful reply. Equality, hash and string form are built from all six fields.
 */
package app.billing;

import kotlin.jvm.internal.Intrinsics;

public final class AugmentedPurchase {
    public final String orderId;
    public final String sku;
    public final String token;
    public boolean acknowledged;
    public boolean renewing;
    public final String json;

    public final boolean isRenewing() {
        return renewing;
    }


    /**
     * Two purchases are equal only when all six fields match, so the same order is unequal to
     * itself before and after its acknowledged flag is set.
     */
    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AugmentedPurchase) {
                AugmentedPurchase it = (AugmentedPurchase) obj;
                if (Intrinsics.areEqual(this.orderId, it.orderId) && Intrinsics.areEqual(this.sku, it.sku) && Intrinsics.areEqual(this.token, it.token) && this.acknowledged == it.acknowledged && this.renewing == it.renewing && Intrinsics.areEqual(this.json, it.json)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 31 + field hash, in field order, with null counting
        // as 0 and booleans as 1 or 0. Because the flags take part, a purchase's hash changes when
        // it is acknowledged.
        int result = (this.orderId != null ? this.orderId.hashCode() : 0) * 31;
        result = (result + (this.sku != null ? this.sku.hashCode() : 0)) * 31;
        result = result + (this.token != null ? this.token.hashCode() : 0);
        result = (result * 31) + (this.acknowledged ? 1 : 0);
        result = (result * 31) + (this.renewing ? 1 : 0);
        return (result * 31) + (this.json != null ? this.json.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "AugmentedPurchase(oid=" + this.orderId + ", sku=" + this.sku +
                ", token=" + this.token + ", acknowledged=" + this.acknowledged + ", renewing=" + this.renewing + ", json=" + this.json + ")";
    }

    /**
     * Null is rejected for every string; the two flags may take any value.
     */
    public AugmentedPurchase(String oid, String sku, String token, boolean acknowledged, boolean renewing, String json) {
        Intrinsics.checkNotNullParameter(oid, "oid");
        Intrinsics.checkNotNullParameter(sku, "sku");
        Intrinsics.checkNotNullParameter(token, "token");
        Intrinsics.checkNotNullParameter(json, "json");
        this.orderId = oid;
        this.sku = sku;
        this.token = token;
        this.acknowledged = acknowledged;
        this.renewing = renewing;
        this.json = json;
    }
}
