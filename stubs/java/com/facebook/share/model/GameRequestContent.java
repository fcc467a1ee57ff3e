/* Stand-in for the Facebook SDK's game request model. */
package com.facebook.share.model;

import java.util.List;

/**
 * Only recipients are kept; title, message, action type and filters are dropped, which the SDK
 * would carry.
 */
public final class GameRequestContent {
    public enum ActionType { INVITE }

    public enum Filters { APP_USERS, APP_NON_USERS }

    private final List<String> recipients;

    private GameRequestContent(Builder builder) {
        recipients = builder.recipients;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static final class Builder {
        private List<String> recipients;

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setMessage(String message) {
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setFilters(Filters filters) {
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
