/*
 * Two reflection helpers that find a member declared directly on a given class, make it
 * accessible, and then set that field or call that method on a target object. Every failure is
 * thrown to the caller.
 */
package com.seltezo.selfie.contenthook;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtil {

    /**
     * Pass null as obj for a static field. cls must be the declaring class, because superclasses
     * are not searched.
     */
    public static void setField(Class cls, Object obj, String fieldName, Object fieldValue) throws Exception {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(obj, fieldValue);
    }

    /**
     * With no extra arguments, args is an empty array and the lookup finds a no-argument method.
     */
    public static Object invokeMethod(Class cls, Object obj, String methodName, Object... args) throws Exception {
        Class[] parameterTypes = null;
        if (args != null) {
            parameterTypes = new Class[args.length];
            for (int i = 0; i < args.length; ++i) {
                // Parameter types come from the arguments' runtime classes, so each argument must
                // be non-null and match exactly. For example, an Integer argument finds a method
                // taking Integer but not one taking int.
                parameterTypes[i] = args[i].getClass();
            }
        }

        Method method = cls.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);

        return method.invoke(obj, args);
    }

}
