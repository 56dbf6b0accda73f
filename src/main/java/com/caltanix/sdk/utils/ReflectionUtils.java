package com.caltanix.sdk.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls by class and method name, for modules that may be absent; also on classes and methods
 * that are not public. Any failure, a missing class too, is thrown as an unchecked exception.
 */
public class ReflectionUtils {

    public static void invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes, Object... args) {
        invoke(className, methodName, parameterTypes, args, false);
    }

    /** Calls the method on the object that the class's static getInstance() returns. */
    public static void invokeInstanceMethod(String className, String methodName, Class[] parameterTypes, Object[] args) {
        invoke(className, methodName, parameterTypes, args, true);
    }

    private static void invoke(String className, String methodName, Class<?>[] parameterTypes, Object[] args, boolean onInstance) {
        try {
            Class<?> clazz = Class.forName(className);
            Object target = null;
            if (onInstance) {
                Method getInstance = clazz.getDeclaredMethod("getInstance");
                getInstance.setAccessible(true);
                target = getInstance.invoke(null);
            }
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(className + "." + methodName + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot call " + className + "." + methodName, e);
        }
    }
}
