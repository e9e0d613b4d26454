package org.cocos2dx.lib.classes;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Base of the Lua bridges. Lua asks a bridge whether a method exists before calling it.
 */
public class BadamBaseBridge {

    protected static boolean isMethodStaticAndPublic(Class<?> clazz, String name) {
        for (Method method : clazz.getDeclaredMethods()) {
            int modifiers = method.getModifiers();
            if (method.getName().equals(name) && Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)) {
                return true;
            }
        }
        return false;
    }
}
