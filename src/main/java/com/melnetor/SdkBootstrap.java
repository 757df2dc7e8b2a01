package com.melnetor;

import android.content.Context;

import com.cydelor.common.utils.DebugSwitch;

/**
 * Start-up of the SDKs' shared settings: their debug logging.
 */
public class SdkBootstrap {

    public static void init(Context context, boolean debug) {
        DebugSwitch.setEnabled(debug);
    }
}
