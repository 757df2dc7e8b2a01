package com.melnetor.selfie;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider caches its roots for the whole run, while each Robolectric test has its own storage
 * directory: tests that share files call forgetFileProviderRoots first.
 */
public class TestStorage {

    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
