package com.evdarel.ad.server;

import java.util.Objects;

/**
 * One ad slot of the ad config that the server gives: the slot id and the ad that fills it.
 */
public class AdItem {
    public int id;
    public AdInfo info;

    /**
     * Which network fills a slot (channelId 0: none), under which key, and how many seconds a
     * loaded ad may be kept. Equal configs share one cached ad.
     */
    public static class AdInfo {
        public int channelId;
        public String advertiseKey;
        public int cache;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof AdInfo)) {
                return false;
            }
            AdInfo other = (AdInfo) o;
            return channelId == other.channelId && cache == other.cache
                    && Objects.equals(advertiseKey, other.advertiseKey);
        }

        @Override
        public int hashCode() {
            return Objects.hash(channelId, advertiseKey, cache);
        }
    }
}
