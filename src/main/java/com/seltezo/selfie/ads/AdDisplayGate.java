/*
 * Names the app's ad show check; it adds nothing to AdShowCondition.
 */
package com.seltezo.selfie.ads;

import com.melnetor.ads.AdShowCondition;

public interface AdDisplayGate extends AdShowCondition {
}
