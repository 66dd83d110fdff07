/*
 * Fans out analytics calls to every listener added through addListener, in the order they were
 * added. A single shared dispatcher is created lazily, and it implements the listener interface
 * itself, so callers treat it as one sink. Each screen or event name is logged first and then
 * forwarded. Listeners get only calls made after they are added, and none can be removed.
 */
package com.elromex.starcommon.analytics;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyticsDispatcher implements AnalyticsListener {
    private static volatile AnalyticsDispatcher instance;
    private final Logger log = LoggerFactory.getLogger(AnalyticsDispatcher.class);

    private final List<AnalyticsListener> listeners = new ArrayList<>();

    /**
     * Double-checked locking creates only one instance when threads race on first use: the
     * volatile field is re-read inside the lock before creating. The local copy saves a second
     * volatile read on the fast path.
     */
    public static AnalyticsDispatcher getInstance() {
        AnalyticsDispatcher local = instance;
        if(local == null) {
            synchronized(AnalyticsDispatcher.class) {
                local = instance;
                if(local == null)
                    instance = local = new AnalyticsDispatcher();
            }
        }
        return local;
    }

    @Override
    public void trackScreen(String screenName) {
        log.info("Analytic Screen: {}", screenName);
        for(AnalyticsListener listener : listeners) {
            listener.trackScreen(screenName);
        }
    }

    @Override
    public void trackEvent(String eventName) {
        log.info("Analytic Event: {}", eventName);
        for(AnalyticsListener listener : listeners) {
            listener.trackEvent(eventName);
        }
    }

    public void addListener(AnalyticsListener listener) {
        listeners.add(listener);
    }
}
