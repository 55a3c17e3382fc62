package com.fentenix.utils;

import java.util.Map;

/**
 * Reports a pay event (its name and values, e.g. code and PayType) to the log.
 */
public final class StatReporter {

    private StatReporter() {
    }

    public static void report(String event, Map<String, String> values) {
        Logger.info("stat " + event + " " + values);
    }
}
