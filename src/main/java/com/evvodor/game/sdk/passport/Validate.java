package com.evvodor.game.sdk.passport;

/**
 * Argument checks of the passport package.
 */
final class Validate {

    static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}
