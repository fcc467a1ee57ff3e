// Stand-in for Login with Amazon's AuthCancellation: why an authorization was canceled.
package com.amazon.identity.auth.device.api.authorization;

public final class AuthCancellation {
}
