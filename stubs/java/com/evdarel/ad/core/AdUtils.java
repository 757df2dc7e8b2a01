// Stand-in for the ad SDK's helpers (not rebuilt here): no slot is blocked, the ad choices view stays.
package com.evdarel.ad.core;

public class AdUtils {

    public interface RenderListener {
        void onRendered();

        void onRenderFailed();
    }

    public static boolean isBlocked(int slot) {
        return false;
    }

    public static boolean shouldClearAdChoices(int slot) {
        return false;
    }
}
