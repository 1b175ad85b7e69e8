package billing;

/**
 * Stand-in for Google Play Billing's consume parameters: the token of the purchase to consume.
 */
public class ConsumeRequest {

    private final String purchaseToken;

    private ConsumeRequest(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeRequest build() {
            return new ConsumeRequest(purchaseToken);
        }
    }

}
