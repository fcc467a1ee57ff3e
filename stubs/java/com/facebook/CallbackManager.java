package com.facebook;

/** Stand-in for the Facebook SDK's holder of dialog callbacks. */
public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {};
        }
    }
}
