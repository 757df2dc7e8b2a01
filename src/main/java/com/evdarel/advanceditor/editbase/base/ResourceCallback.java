/*
 * Subtype of ResultCallback that adds no methods of its own.
 */
package com.evdarel.advanceditor.editbase.base;

public interface ResourceCallback extends ResultCallback {
}
