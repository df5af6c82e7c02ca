/*
 * Creates an object reflectively from a class name through its no-argument constructor and casts
 * it to the requested type.
 */
package com.ss.bluetooth.plugin;

import com.ss.bluetooth.sscore.EventCenter;

/**
 * 按类名加载可选插件（如 DFU 执行器）；类不存在时返回 null
 */
public class InjectorImp {
    public static <T> T getInstance(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            // A missing class, a missing or failing constructor and a wrong type all end here, so
            // callers must handle null.
            EventCenter.log("plugin not found: " + className);
            return null;
        }
    }
}
