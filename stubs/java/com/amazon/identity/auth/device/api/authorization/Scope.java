// Stand-in for Login with Amazon's Scope: a named permission (every one is granted, see
// AuthorizeRequest).
package com.amazon.identity.auth.device.api.authorization;

public final class Scope {
    public Scope(String name) {
    }
}
