/*
 * Checks ProviderInvocationHandler behind a java.lang.reflect.Proxy: a call reaches the target and
 * its result comes back, while an exception from the target is not passed on and the call returns
 * null, or the default for a primitive result.
 */
package com.seltezo.selfie.contenthook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ProviderInvocationHandlerTest {

    @Test
    public void forwardsCallsAndSwallowsTheTargetsException() throws Exception {
        Callable<String> answers = new Callable<String>() {
            @Override
            public String call() {
                return "ok";
            }
        };
        Callable<String> throwing = new Callable<String>() {
            @Override
            public String call() {
                throw new SecurityException("no provider");
            }
        };
        assertEquals("ok", proxy(answers).call());
        // The SecurityException thrown by the target stops at the handler, and the proxy returns
        // null.
        assertNull(proxy(throwing).call());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSwallowedExceptionGivesAPrimitiveResultItsDefault() {
        Comparable<String> throwing = new Comparable<String>() {
            @Override
            public int compareTo(String other) {
                throw new SecurityException("no provider");
            }
        };
        // compareTo returns int, and a Proxy whose handler returns null for a primitive result
        // throws NullPointerException, so this passes only if the handler gives 0.
        Comparable<String> hooked = (Comparable<String>) Proxy.newProxyInstance(Comparable.class.getClassLoader(),
                new Class[]{Comparable.class}, new ProviderInvocationHandler(throwing));
        assertEquals(0, hooked.compareTo("x"));
    }

    @SuppressWarnings("unchecked")
    private static Callable<String> proxy(Callable<String> target) {
        // Callable's class loader may be null for a bootstrap class, which newProxyInstance
        // accepts.
        return (Callable<String>) Proxy.newProxyInstance(Callable.class.getClassLoader(), new Class[]{Callable.class},
                new ProviderInvocationHandler(target));
    }
}
