package com.facebook;

/** Stand-in for the Facebook SDK's logging switches (see Session): only the one the app names. */
public enum LoggingBehaviors {
    INCLUDE_ACCESS_TOKENS
}
