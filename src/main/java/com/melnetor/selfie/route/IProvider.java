package com.melnetor.selfie.route;

/**
 * A route table: maps a route key to the full class name of its activity, or null.
 */
public interface IProvider {
    String build(String key);
}
