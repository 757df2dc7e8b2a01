/*
 * Creates native ads for a configuration and caches each one under its AdItem.AdInfo until the
 * configured number of seconds has passed. getOrCreate returns the cached instance on a hit, and
 * release marks an entry as handed back. A background thread started with the class wakes once a
 * second to drop expired entries, destroying only those already released. getOrCreate, release and
 * the sweeper all lock the NativeAdFactory class object, so the shared map is touched by one
 * thread at a time.
 */
package com.evdarel.ad.nativead;

import android.content.Context;

import com.evdarel.ad.server.AdItem;
import com.evdarel.ad.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NativeAdFactory {
    /**
     * Holds one cached ad, its configuration, its absolute expiry time in milliseconds, and
     * whether the caller has handed it back.
     */
    private static class CacheEntry {

        // 缓存原生广告
        NativeAdBase ad;
        // 配置
        AdItem.AdInfo info;
        // 缓存过期时间
        long expiryTime;
        // 是否已被使用者释放
        boolean released;
    }

    /**
     * The map is keyed by AdInfo, so cache hits depend on AdInfo's equals and hashCode.
     */
    private static HashMap<AdItem.AdInfo, CacheEntry> cache = new HashMap<>();

    static {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    destroyExpired();
                }
            }
        })).start();
    }

    private static void destroyExpired() {
        synchronized (NativeAdFactory.class) {
            ArrayList<AdItem.AdInfo> keys = collectExpired();
            for (AdItem.AdInfo k : keys) {
                CacheEntry entry = cache.get(k);
                //只有已被释放的过期广告才销毁
                if (entry.released) {
                    // An expired entry that is still in use is only removed, not destroyed. When
                    // its holder later calls release, findEntry no longer finds it, so release
                    // destroys the ad directly.
                    entry.ad.destroy();
                }
                cache.remove(k);
            }
        }
    }

    private static ArrayList<AdItem.AdInfo> collectExpired() {
        ArrayList<AdItem.AdInfo> keys = new ArrayList<>();
        //收集所有过期的缓存广告
        for (Map.Entry<AdItem.AdInfo, CacheEntry> entry : cache.entrySet()) {
            if (entry.getValue().expiryTime < System.currentTimeMillis()) {

                keys.add(entry.getKey());
            }
        }
        return keys;
    }

    /**
     * 查找并返回原生广告，如果缓存中没有就创建并添加.注:所有原生广告都有缓存时长配置
     *
     * @param pAdInfo 广告id配置
     */
    public synchronized static NativeAdBase getOrCreate(Context context, AdItem.AdInfo pAdInfo) {
        //缓存广告是否存在
        if (cache.containsKey(pAdInfo)) {
            Logger.debug("NativeAdFactory.make: cache hit");
            // A hit marks the entry as in use again, so the sweeper will not destroy it until it
            // is released again.
            cache.get(pAdInfo).released = false;
            return cache.get(pAdInfo).ad;
        }

        NativeAdBase ad = null;
        // Channel 1 builds the Facebook wrapper and channel 3 the unified Google wrapper, both
        // from the advertise key alone, while channels 13 and 14 receive the whole AdInfo. Channel
        // 0 and unknown channels return null and cache nothing.
        switch (pAdInfo.channelId) {
            case 0:  //关闭广告
                Logger.debug("native ad :%s is off ", pAdInfo.advertiseKey);
                return null;
            case 3:
                ad = new NativeAdGoogleUnified(context, pAdInfo.advertiseKey);
                break;
            case 1:
                ad = new NativeAdFacebook(context, pAdInfo.advertiseKey);
                break;
            case 14:
                ad = new NativeAdChannel14(context, pAdInfo);
                break;
            case 13:
                ad = new NativeAdChannel13(context, pAdInfo);
                break;
            default:
                Logger.error("Unknown native ad channelId: %d", pAdInfo.channelId);
                Logger.check(false);
                return null;
        }

        // 缓存原生广告
        CacheEntry entry = new CacheEntry();
        entry.ad = ad;
        entry.info = pAdInfo;
        //处理缓存的过期时间
        entry.expiryTime = System.currentTimeMillis() + pAdInfo.cache * 1000;
        entry.released = false;
        cache.put(pAdInfo, entry);
        return ad;
    }

    /**
     * 释放原生广告资源
     */
    public synchronized static void release(NativeAdBase ad) {
        if (ad == null) {
            return;
        }

        CacheEntry entry = findEntry(ad);
        //如果这个广告不存在缓存里
        if (entry == null) {
            ad.destroy();
        } else {
            entry.released = true;
        }
    }

    //返回缓存广告的条目
    private static CacheEntry findEntry(NativeAdBase ad) {
        for (Map.Entry<AdItem.AdInfo, CacheEntry> entry : cache.entrySet()) {
            // The lookup is a linear scan over all entries, comparing ads with equals.
            if (ad.equals(entry.getValue().ad)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
