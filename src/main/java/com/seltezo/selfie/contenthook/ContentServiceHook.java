/*
 * Replaces the content service held by the resolver class with a dynamic proxy that forwards every
 * call through ProviderInvocationHandler. That handler logs failures and returns a default value
 * instead of throwing. Reflection fetches the current service through getContentService and writes
 * the proxy into the static field sContentService. Any exception before that write is logged and
 * leaves the original service in place.
 */
package com.seltezo.selfie.contenthook;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Proxy;

public class ContentServiceHook {

    public static void hookContentService(Context context) {
        // try to hook the content service
        ContentResolver resolver = context.getContentResolver();
        try {
            // The lookup uses the resolver's superclass because getDeclaredMethod and
            // getDeclaredField see only members declared on that exact class, not inherited ones.
            Object ob = ReflectionUtil.invokeMethod(resolver.getClass().getSuperclass(), resolver, "getContentService");
            Log.e("AppManager", "ob==========" + ob);
            if (ob != null) {
                // The proxy implements only the interfaces that the service's own class declares
                // directly.
                Object hookResolver = Proxy.newProxyInstance(ob.getClass().getClassLoader(), ob.getClass().getInterfaces(), new ProviderInvocationHandler(ob));
                if (hookResolver != null) {
                    ReflectionUtil.setField(resolver.getClass().getSuperclass(), resolver, "sContentService", hookResolver);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AppManager", "hook crash");
        }
    }

}
