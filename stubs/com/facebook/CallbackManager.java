package com.facebook;

/**
 * Stand-in for the Facebook SDK's callback manager (a sign-in and sharing service, not rebuilt
 * here).
 */
public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
