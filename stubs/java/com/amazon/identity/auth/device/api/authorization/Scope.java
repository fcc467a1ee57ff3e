// Stand-in for Login with Amazon's Scope: a named permission.
package com.amazon.identity.auth.device.api.authorization;

public final class Scope {
    private final String name;

    public Scope(String name) {
        this.name = name;
    }
}
