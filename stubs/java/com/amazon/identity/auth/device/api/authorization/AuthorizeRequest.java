// Stand-in for Login with Amazon's AuthorizeRequest: the context whose listener gets the result.
// The player approves every scope asked for, so the scopes are not kept.
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

public final class AuthorizeRequest {
    final RequestContext context;

    private AuthorizeRequest(RequestContext context) {
        this.context = context;
    }

    public static final class Builder {
        private final RequestContext context;

        public Builder(RequestContext context) {
            this.context = context;
        }

        public Builder addScopes(Scope... scopes) {
            return this;
        }

        public AuthorizeRequest build() {
            return new AuthorizeRequest(context);
        }
    }
}
