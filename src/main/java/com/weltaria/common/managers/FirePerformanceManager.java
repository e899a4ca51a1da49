package com.weltaria.common.managers;

import com.weltaria.common.UserApp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Traces the length of a step; the performance service behind it is outside this project, so a
 * stopped trace is logged.
 */
public class FirePerformanceManager {

    private final Map<String, Long> traces = new ConcurrentHashMap<String, Long>();

    public void startTrace(String name) {
        // Starting a name again restarts its clock.
        traces.put(name, System.currentTimeMillis());
    }

    public void stopTrace(String name) {
        // Removed, so each start is logged at most once. A stop without a start logs nothing.
        Long start = traces.remove(name);
        if (start != null) {
            UserApp.LogD("DBT-Performance", name + " took " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
