package com.facebook;

/**
 * Stand-in for Facebook's logging behaviours (see FacebookSdk).
 */
public enum LoggingBehavior {
    APP_EVENTS
}
