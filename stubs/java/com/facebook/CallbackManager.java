/* Stand-in for the Facebook SDK's holder of dialog callbacks. */
package com.facebook;

public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {};
        }
    }
}
