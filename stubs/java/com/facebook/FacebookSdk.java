package com.facebook;

/**
 * Stand-in for the Facebook SDK, whose served package talks to Facebook's servers as soon as it
 * starts. Its app events logger stand-in always prints what it records, so turning on a logging
 * behaviour has nothing left to do.
 */
public class FacebookSdk {

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
