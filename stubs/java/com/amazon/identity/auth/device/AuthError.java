// Stand-in for Login with Amazon's AuthError: an error with its type.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    /**
     * This stub has one error type. Login with Amazon defines many.
     */
    public enum ERROR_TYPE {
        ERROR_UNAUTHORIZED(4);

        private final int value;

        ERROR_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private final ERROR_TYPE type;

    public AuthError(String message, ERROR_TYPE type) {
        super(message);
        this.type = type;
    }

    public ERROR_TYPE getType() {
        return type;
    }

    @Override
    public String toString() {
        return "AuthError{type=" + type + ", message=" + getMessage() + "}";
    }
}
