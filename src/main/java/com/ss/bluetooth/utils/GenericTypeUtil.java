/*
 * Finds the class used as a generic type argument when a class implements or extends a
 * parameterized subtype of a searched type. extractGenericType checks the direct generic
 * interfaces, then the generic superclass, then repeats on the superclass chain up to Object.
 * extractFromType tests one type, and getClassFromType reduces the matched argument to a Class.
 * When nothing matches, the result is Object.class, never null.
 */
package com.ss.bluetooth.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

public class GenericTypeUtil {
    /**
     * Matches when the raw type is searchClass or a subtype of it, so a parameterized
     * sub-interface matches and its own type arguments are indexed. It returns null when the type
     * is not parameterized or the index is out of range.
     */
    private static Class<?> extractFromType(Type type, Class<?> searchClass, int typeArgumentIndex) {
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            if (parameterizedType.getRawType() instanceof Class
                    && searchClass.isAssignableFrom((Class<?>) parameterizedType.getRawType())) {
                Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
                if (actualTypeArguments.length > typeArgumentIndex) {
                    return getClassFromType(actualTypeArguments[typeArgumentIndex]);
                }
            }
        }
        return null;
    }

    /**
     * Reads argument 0 from the runtime class of obj. For example, an object of a class extending
     * ArrayList<String>, searched with List.class, gives String.class.
     */
    public  static Class<?> extractGenericType(Object obj, Class<?> searchClass) {
        return extractGenericType(obj.getClass(),searchClass, 0);
    }
    /**
     * A nested parameterized argument gives its raw class, and a wildcard gives its first upper
     * bound when that bound is a class. So ? extends Number gives Number, while a plain ? or a
     * type variable gives Object.
     */
    private static Class<?> getClassFromType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        } else if (type instanceof java.lang.reflect.WildcardType) {
            // 处理通配符类型（如? extends T）
            java.lang.reflect.WildcardType wildcardType = (java.lang.reflect.WildcardType) type;
            Type[] upperBounds = wildcardType.getUpperBounds();
            if (upperBounds.length > 0 && upperBounds[0] instanceof Class) {
                return (Class<?>) upperBounds[0];
            }
        }
        return Object.class;
    }

    public static  Class<?> extractGenericType(Class<?> clazz, Class<?> searchClass,int typeArgumentIndex) {

        // 检查类实现的所有接口
        Type[] genericInterfaces = clazz.getGenericInterfaces();
        for (Type genericInterface : genericInterfaces) {
            Class<?> type = extractFromType(genericInterface, searchClass,typeArgumentIndex);
            if (type != null) {
                return type;
            }
        }

        // 检查父类（可能是直接继承，可能是实现接口后继承的类）
        Type genericSuperclass = clazz.getGenericSuperclass();
        if (genericSuperclass != null) {
            Class<?> type = extractFromType(genericSuperclass, searchClass,typeArgumentIndex);
            if (type != null) {
                return type;
            }
        }

        // 递归检查父类的父类
        Class<?> superclass = clazz.getSuperclass();
        // The recursion stops before Object; because extractGenericType never returns null, the
        // superclass result is always returned, and a full miss yields Object.class.
        if (superclass != null && !superclass.equals(Object.class)) {
            Class<?> type = extractGenericType(superclass, searchClass,typeArgumentIndex);
            if (type != null) {
                return type;
            }
        }

        return Object.class; // 兜底
    }
}
