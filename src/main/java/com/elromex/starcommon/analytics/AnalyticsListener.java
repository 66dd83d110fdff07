/*
 * Contract for analytics sinks that receive screen names and event names.
 */
package com.elromex.starcommon.analytics;

public interface AnalyticsListener {
    void trackScreen(String screenName);
    void trackEvent(String eventName);
}
