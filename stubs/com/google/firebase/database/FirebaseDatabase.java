// Stand-in for com.google.firebase.database.FirebaseDatabase: the realtime database as
// one in-memory tree. Stored values are String, Long, Double, Boolean and maps of them by key (kept sorted by
// key); objects are stored as maps of their public fields and getters and read back through their no-arg
// constructor, public fields and setters.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private Object root;
    private long lastPushTime;
    private long pushCount;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** The root. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** The data lives as long as the process. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    synchronized Object read(List<String> path, String orderBy) {
        Object node = root;
        for (String name : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        return toPlain(node, orderBy);
    }

    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, value);
    }

    /** Puts the value at path below node, dropping maps left empty; returns the new node. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(map.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            map.remove(path.get(index));
        } else {
            map.put(path.get(index), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** 8 characters of time, then 12 of a count within the same millisecond. */
    synchronized String pushKey() {
        long time = Math.max(System.currentTimeMillis(), lastPushTime);
        // The last 12 characters count up from zero within a millisecond, where Firebase fills
        // them randomly and increments them, so keys made in one millisecond here differ only at
        // the tail.
        pushCount = time == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = time;
        char[] key = new char[20];
        long count = pushCount;
        for (int i = 19; i >= 8; i--, count /= 64) {
            key[i] = PUSH_CHARS.charAt((int) (count % 64));
        }
        for (int i = 7; i >= 0; i--, time /= 64) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
        }
        return new String(key);
    }

    /** A value as it is stored: a fresh tree. */
    static Object toTree(Object value) {
        // A whole Double such as 5.0 stays a Double here, whereas Firebase reads such a value back
        // as a Long.
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double) {
            return value;
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            // Firebase itself accepts lists and stores them as children keyed 0, 1, 2 and so on.
            throw new IllegalArgumentException("Lists are not supported by this stand-in");
        }
        Map<String, Object> map = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    map.put(entry.getKey().toString(), toTree(entry.getValue()));
                }
            } else {
                for (Field field : value.getClass().getFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                        map.put(field.getName(), toTree(field.get(value)));
                    }
                }
                for (Method method : value.getClass().getMethods()) {
                    String name = propertyName(method, "get", "is");
                    if (name != null && method.getParameterTypes().length == 0
                            && method.getDeclaringClass() != Object.class) {
                        map.put(name, toTree(method.invoke(value)));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + value.getClass(), e);
        }
        map.values().removeAll(Collections.singleton(null));
        return map.isEmpty() ? null : map;
    }

    /** A copy of a stored value, children ordered by key or by the value of child orderBy. */
    static Object toPlain(Object node, final String orderBy) {
        if (!(node instanceof Map)) {
            return node;
        }
        List<Map.Entry<?, ?>> entries = new ArrayList<Map.Entry<?, ?>>(((Map<?, ?>) node).entrySet());
        if (orderBy != null) {
            Collections.sort(entries, new Comparator<Map.Entry<?, ?>>() {
                @Override
                public int compare(Map.Entry<?, ?> a, Map.Entry<?, ?> b) {
                    return compareValues(childValue(a.getValue(), orderBy), childValue(b.getValue(), orderBy));
                }
            });
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : entries) {
            copy.put((String) entry.getKey(), toPlain(entry.getValue(), null));
        }
        return copy;
    }

    private static Object childValue(Object node, String key) {
        return node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
    }

    /** Missing values first, then false, true, numbers, strings, maps. */
    private static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        if (rankA == 3) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return rankA == 4 ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        return value instanceof Number ? 3 : value instanceof String ? 4 : 5;
    }

    /** A read value as an instance of type. */
    @SuppressWarnings("unchecked")
    static <T> T toClass(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        // A value of the wrong kind fails here with ClassCastException, or not at all for a
        // boolean type, where Firebase throws DatabaseException.
        if (type == Long.class || type == long.class) {
            return (T) Long.valueOf(((Number) value).longValue());
        }
        if (type == Integer.class || type == int.class) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        if (type == Double.class || type == double.class) {
            return (T) Double.valueOf(((Number) value).doubleValue());
        }
        if (type == Float.class || type == float.class) {
            return (T) Float.valueOf(((Number) value).floatValue());
        }
        if (type == Boolean.class || type == boolean.class) {
            return (T) value;
        }
        if (type.isInstance(value)) {
            return (T) value;
        }
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                setProperty(object, entry.getKey(), entry.getValue());
            }
            return object;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("Cannot read " + value + " as " + type, e);
        }
    }

    private static void setProperty(Object object, String name, Object value) throws ReflectiveOperationException {
        for (Field field : object.getClass().getFields()) {
            if (field.getName().equals(name) && (field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
                field.set(object, toClass(value, field.getType()));
                return;
            }
        }
        for (Method method : object.getClass().getMethods()) {
            if (name.equals(propertyName(method, "set")) && method.getParameterTypes().length == 1) {
                method.invoke(object, toClass(value, method.getParameterTypes()[0]));
                return;
            }
        }
        // A property the class lacks is skipped.
    }

    /** "getTotal" -> "total" for prefix "get"; null if the method has none of the prefixes. */
    private static String propertyName(Method method, String... prefixes) {
        String name = method.getName();
        for (String prefix : prefixes) {
            if (name.length() > prefix.length() && name.startsWith(prefix)
                    && Character.isUpperCase(name.charAt(prefix.length()))) {
                return Character.toLowerCase(name.charAt(prefix.length())) + name.substring(prefix.length() + 1);
            }
        }
        return null;
    }
}
