package com.facebook;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK, whose served package talks to Facebook's servers as soon as it
 * starts: it only keeps the logging behaviours turned on.
 */
public class FacebookSdk {
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
