/*
 * Calls, by name, the first public method that getMethods yields whose parameters accept the given
 * arguments. invoke searches and calls, accepts checks each argument, and boxed turns a primitive
 * parameter into its wrapper class for that check.
 */
package app.tv.sdk.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls a plug-in method by name: the public method of that name whose parameters take the given
 * arguments (boxed arguments match primitive parameters).
 */
public class ReflectInvoker {

    public static Object invoke(Object target, Class<?> clz, String name, Object... args) throws Exception {
        for (Method method : clz.getMethods()) {
            // An instance method needs a target, while a static one is taken with or without it.
            // If nothing matches, the call ends in NoSuchMethodException.
            if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)
                    && (target != null || Modifier.isStatic(method.getModifiers()))) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(clz.getName() + "." + name + " with " + args.length + " arguments");
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) return false;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            // A null argument fits any reference parameter but no primitive one. There is no
            // widening: an Integer fits int or Integer but not long, since Long.isInstance fails
            // for it.
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) return false;
        }
        return true;
    }

    private static Class<?> boxed(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == long.class) return Long.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == float.class) return Float.class;
        if (primitive == double.class) return Double.class;
        if (primitive == short.class) return Short.class;
        if (primitive == byte.class) return Byte.class;
        return Character.class;
    }
}
