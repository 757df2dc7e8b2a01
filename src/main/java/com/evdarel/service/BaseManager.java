package com.evdarel.service;

/**
 * Base of the app's service managers; release() lets go of what a manager holds.
 */
public class BaseManager {

    public void release() {
    }
}
