/*
 * Immutable pair of a numeric response code and a message, created only through its builder. The
 * activity's JavaScript callback reads the code to decide whether to record a purchase.
 */
package games.my.mrgs.billing.internal.mygames;

import androidx.annotation.NonNull;

public final class OperationResult {
    private final int responseCode;
    @NonNull
    private final String responseMessage;

    private OperationResult(@NonNull Builder builder) {
        this.responseCode = builder.code;
        this.responseMessage = builder.message;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    @NonNull
    public String getResponseMessage() {
        return responseMessage;
    }

    public static class Builder {
        private int code;
        /**
         * An unset message stays an empty string rather than null, and an unset code stays 0.
         */
        @NonNull
        private String message = "";

        private Builder() {
        }

        @NonNull
        public OperationResult build() {
            return new OperationResult(this);
        }

        @NonNull
        public Builder setResponseCode(int code) {
            this.code = code;
            return this;
        }

        @NonNull
        public Builder setResponseMessage(@NonNull String message) {
            this.message = message;
            return this;
        }
    }
}
