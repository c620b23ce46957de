// Stand-in for Firebase Realtime Database's DataSnapshot over a parsed JSON value. getChildren
// walks an object's entries (or an array's elements); getValue(Class) maps a JSON object's keys
// onto the bean's setters (setKey) or fields (key) by reflection.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // Children come in the order org.json gives the keys, while Firebase orders children
            // by key.
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String childKey = keys.next();
                Object child = object.opt(childKey);
                if (child != null && child != JSONObject.NULL) {
                    children.add(new DataSnapshot(childKey, child));
                }
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                Object child = array.opt(i);
                if (child != null && child != JSONObject.NULL) {
                    children.add(new DataSnapshot(String.valueOf(i), child));
                }
            }
        }
        return children;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null) {
            return null;
        }
        if (!(value instanceof JSONObject)) {
            return (T) convert(value, type);
        }
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                Object raw = object.opt(name);
                if (raw == JSONObject.NULL) {
                    continue;
                }
                // Keys that match no setter or field are skipped silently, while Firebase logs a
                // warning for them.
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                Method method = findSetter(type, setter);
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(bean, convert(raw, method.getParameterTypes()[0]));
                    continue;
                }
                Field field = findField(type, name);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convert(raw, field.getType()));
                }
            }
            return bean;
        } catch (Exception e) {
            // Mapping failures surface as a RuntimeException here, not as Firebase's
            // DatabaseException.
            throw new RuntimeException("Cannot map " + key + " onto " + type.getName(), e);
        }
    }

    private static Method findSetter(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
                    return method;
                }
            }
        }
        return null;
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /**
     * Values are coerced across types, so "42" fills an int field with 42 and a number fills a
     * String field with its text, while Firebase throws a DatabaseException on such mismatches.
     */
    private static Object convert(Object raw, Class<?> target) {
        if (target == String.class) {
            return String.valueOf(raw);
        }
        if (target == int.class || target == Integer.class) {
            return raw instanceof Number ? ((Number) raw).intValue() : Integer.parseInt(raw.toString());
        }
        if (target == long.class || target == Long.class) {
            return raw instanceof Number ? ((Number) raw).longValue() : Long.parseLong(raw.toString());
        }
        if (target == double.class || target == Double.class) {
            return raw instanceof Number ? ((Number) raw).doubleValue() : Double.parseDouble(raw.toString());
        }
        if (target == boolean.class || target == Boolean.class) {
            return raw instanceof Boolean ? raw : Boolean.parseBoolean(raw.toString());
        }
        return raw;
    }
}
