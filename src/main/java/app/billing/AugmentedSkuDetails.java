package app.billing;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds one product's store details, fixed at construction: id, formatted price and its micros
 * amount, original price and its micros amount, raw JSON and a subscription flag. It also has five
 * mutable extras: free trial, quantity, introductory price, currency code and rating. Only the
 * seven fixed fields take part in equality, hash and string form.
 */
public final class AugmentedSkuDetails {
    public final String id;
    public final String price;
    public final long priceMicros;
    public final String originalPrice;
    public final long originalPriceMicros;
    public final String json;
    public final boolean subscription;
    /**
     * These extras are left out of equals and hashCode, so two details that differ only here are
     * equal and hash alike.
     */
    public boolean freeTrial;
    public int quantity;
    public String introductoryPrice;
    public String currencyCode;
    public float rating;

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AugmentedSkuDetails) {
                AugmentedSkuDetails it = (AugmentedSkuDetails) obj;
                if (!Intrinsics.areEqual(this.id, it.id) || !Intrinsics.areEqual(this.price, it.price) || this.priceMicros != it.priceMicros || !Intrinsics.areEqual(this.originalPrice, it.originalPrice) || this.originalPriceMicros != it.originalPriceMicros || !Intrinsics.areEqual(this.json, it.json) || this.subscription != it.subscription) {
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
        int result = (this.id != null ? this.id.hashCode() : 0) * 31;
        result = (result + (this.price != null ? this.price.hashCode() : 0)) * 31;
        long micros = this.priceMicros;
        // Each long is folded into an int by XORing its high and low 32 bits, as Long.hashCode
        // does. For 990000 the high half is 0, so the fold yields 990000 itself.
        result = ((result + (int) (micros ^ micros >>> 32)) * 31
                + (this.originalPrice != null ? this.originalPrice.hashCode() : 0)) * 31;
        micros = this.originalPriceMicros;
        result = ((result + (int) (micros ^ micros >>> 32)) * 31
                + (this.json != null ? this.json.hashCode() : 0)) * 31;
        // The subscription flag is added last, with no further multiply, and adds 1 when true.
        return result + (this.subscription ? 1 : 0);
    }

    @Override
    public String toString() {
        return "AugmentedSkuDetails(id=" + this.id + ", price=" + this.price +
                ", priceMicros=" + this.priceMicros + ", originalPrice=" + this.originalPrice +
                ", originalPriceMicros=" + this.originalPriceMicros + ", json=" + this.json + ", subscription=" + this.subscription + ")";
    }

    public AugmentedSkuDetails(String id, String price, long priceMicros, String originalPrice, long originalPriceMicros, String json, boolean subscription) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(price, "price");
        Intrinsics.checkNotNullParameter(originalPrice, "originalPrice");
        Intrinsics.checkNotNullParameter(json, "json");
        this.id = id;
        this.price = price;
        this.priceMicros = priceMicros;
        this.originalPrice = originalPrice;
        this.originalPriceMicros = originalPriceMicros;
        this.json = json;
        this.subscription = subscription;
        // The extras start as empty strings and a rating of 1.0 until callers set them.
        this.introductoryPrice = "";
        this.currencyCode = "";
        this.rating = 1.0F;
    }
}
