package com.landaRen.support.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class ReflectionUtils {

    public static Class<?> getClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    public static Object getStaticFieldValue(String className, String fieldName) throws Exception {
        return Class.forName(className).getField(fieldName).get(null);
    }

    public static Object newInstance(String className) throws Exception {
        return Class.forName(className).newInstance();
    }

    public static Object newInstance(String className, Class<?>[] types, Object[] args) throws Exception {
        return Class.forName(className).getConstructor(types).newInstance(args);
    }

    /**
     * Calls a public method of the target; null types and args call one without parameters.
     */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] types, Object[] args) throws Exception {
        return target.getClass().getMethod(methodName, types).invoke(target, args);
    }

    /**
     * An instance of the named interface whose calls all go to the handler.
     */
    public static Object newInstanceInterface(ClassLoader loader, String interfaceName, InvocationHandler handler) throws ClassNotFoundException {
        return Proxy.newProxyInstance(loader, new Class<?>[]{Class.forName(interfaceName, true, loader)}, handler);
    }
}
