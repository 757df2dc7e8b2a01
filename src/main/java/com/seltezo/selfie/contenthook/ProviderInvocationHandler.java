package com.seltezo.selfie.contenthook;

import com.cydelor.common.utils.LogUtil2;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Forwards every call to the wrapped object. An exception is logged and null is returned instead
 * of rethrowing; a method with a primitive result gets its default (false, 0) instead of null.
 */
class ProviderInvocationHandler implements InvocationHandler {

    private Object tar;     // 代理类的目标对象

    public ProviderInvocationHandler(Object object) {
        this.tar = object;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            // Exceptions thrown by the target arrive wrapped in InvocationTargetException and are
            // caught below.
            return method.invoke(tar, args);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.error("GmsHandler", "获取provider失败");
        }
        // The proxy cannot turn null into a primitive result, so that result gets its default.
        Class<?> type = method.getReturnType();
        if (type.isPrimitive() && type != void.class) {
            return Array.get(Array.newInstance(type, 1), 0);
        }
        return null;
    }
}
