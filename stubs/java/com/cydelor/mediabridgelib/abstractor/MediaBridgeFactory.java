// Stand-in for MediaBridge's face-tracker factory (a native engine, not rebuilt here): it keeps the classes that the app names.
package com.cydelor.mediabridgelib.abstractor;

public class MediaBridgeFactory {
    private static Class<?> factoryClass = null;
    private static Class<?> detectClass = null;

    public static void initDetect(Class<?> factory, Class<?> detect) {
        factoryClass = factory;
        detectClass = detect;
    }
}
