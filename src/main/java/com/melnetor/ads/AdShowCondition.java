package com.melnetor.ads;

/**
 * Asked before an ad is loaded, drawn or shown.
 */
public interface AdShowCondition {

    boolean canShow();
}
