/*
 * Describes one product offered for sale: its id and fixed flags for purchasable, subscription,
 * consumable and recommended, plus an int period. Its title and description stay mutable. Equality
 * and hash use only the six fixed values.
 */
package app.billing;

import kotlin.jvm.internal.Intrinsics;

public final class Sku {
    public final String sku;
    public final boolean purchasable;
    public final boolean subscription;
    public final boolean consumable;
    public final boolean recommended;
    public final int period;
    public String title;
    public String description;

    /**
     * Null is rejected here; description has no setter and is written through the field.
     */
    public final void setTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Sku) {
                Sku it = (Sku) obj;
                if (!Intrinsics.areEqual(this.sku, it.sku) || this.purchasable != it.purchasable ||
                        this.subscription != it.subscription || this.consumable != it.consumable ||
                        this.recommended != it.recommended || this.period != it.period) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Expands to h(sku)*31^5 + purchasable*31^4 + subscription*31^3 + consumable*31^2 +
        // recommended*31 + period, with booleans as 1 or 0. With only purchasable and subscription
        // true and period 12, the part after the sku term is 923521 + 29791 + 12 = 953324.
        int result = (this.sku != null ? this.sku.hashCode() : 0) * 31;
        result = (result + (this.purchasable ? 1 : 0)) * 31;
        result = (result + (this.subscription ? 1 : 0)) * 31;
        result = (result + (this.consumable ? 1 : 0)) * 31;
        return (result + (this.recommended ? 1 : 0)) * 31 + this.period;
    }

    @Override
    public String toString() {
        return "Sku(sku=" + this.sku + ", purchasable=" + this.purchasable +
                ", subscription=" + this.subscription + ", consumable=" + this.consumable + ", recommended=" + this.recommended + ", period=" + this.period + ")";
    }

    /**
     * Title and description start empty.
     */
    public Sku(String sku, boolean purchasable, boolean subscription, boolean consumable, boolean recommended, int period) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        this.sku = sku;
        this.purchasable = purchasable;
        this.subscription = subscription;
        this.consumable = consumable;
        this.recommended = recommended;
        this.period = period;
        this.title = "";
        this.description = "";
    }
}
