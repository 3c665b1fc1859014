package com.facebook;

import java.util.EnumSet;

/** Stand-in for the Facebook SDK's settings (see Session): keeps the logging behaviours asked for. */
public final class Settings {
    private static final EnumSet<LoggingBehaviors> loggingBehaviors = EnumSet.noneOf(LoggingBehaviors.class);

    public static void addLoggingBehavior(LoggingBehaviors behavior) {
        loggingBehaviors.add(behavior);
    }
}
