package com.evdarel.advanceditor.model;

/**
 * A time stamp: its id, its template (config.json), the time it shows and its format (0 "HH:mm",
 * 1 "h:mmam", 2 "HHmm", 3 the weekday, 4 the month and day).
 */
public interface StampInfo {
    String getId();

    String getConfigPath();

    long getTimeMillis();

    int getType();
}
