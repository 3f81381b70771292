/*
 * Reads and writes a field by name through reflection, searching the target's class and then each
 * superclass, and making private fields accessible.
 */
package com.m4399.framework.utils;

import java.lang.reflect.Field;

/**
 * 反射读写字段（含父类中的私有字段）
 */
public class RefInvoker {

    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        // The search goes from the runtime class upward, so when a field is shadowed, the one in
        // the most derived class is used.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        // This exception is thrown only after the whole chain up to Object has been searched.
        throw new NoSuchFieldException(name);
    }

    /**
     * 读取失败时返回null
     */
    public static Object getFieldValue(Object target, String name) {
        try {
            // Any failure, including a null target or an unknown name, returns null. So null
            // cannot tell a missing field apart from a field whose value is null.
            return findField(target.getClass(), name).get(target);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setFieldValue(Object target, String name, Object value) {
        try {
            // A value of the wrong type or a final field makes set throw. The exception is
            // printed, and the field is left unchanged.
            findField(target.getClass(), name).set(target, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
