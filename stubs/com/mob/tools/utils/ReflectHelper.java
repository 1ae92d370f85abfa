// Stand-in for MobSDK (the ShareSDK maker's common SDK, a sharing service not rebuilt here): calls a method by name.
package com.mob.tools.utils;

import java.lang.reflect.Method;

public class ReflectHelper {
    public static Object invokeInstanceMethod(Object receiver, String methodName, Object[] args) throws Throwable {
        for (Method method : receiver.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                return method.invoke(receiver, args);
            }
        }
        throw new NoSuchMethodException(methodName);
    }
}
