package com.cydelor.render.constant;

/**
 * The native engine's log level.
 */
public class LogLevel {
    public int level;

    public LogLevel(int level) {
        this.level = level;
    }
}
