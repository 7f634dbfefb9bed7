/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database): one in-memory
 * JSON tree for the process. Writes apply at once; listeners are told of changes on the main looper.
 * Nothing leaves the machine.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /**
     * Keys sort as plain strings here, so "10" comes before "2" in child order and in
     * previousChildName, while the SDK orders keys that parse as 32-bit integers numerically,
     * ahead of other keys.
     */
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long pushCounter;

    /**
     * No FirebaseApp is needed here, while the SDK's getInstance throws IllegalStateException when
     * the default app has not been initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, join("", path));
    }

    static String join(String path, String child) {
        StringBuilder sb = new StringBuilder(path);
        for (String part : child.split("/")) {
            if (part.isEmpty())
                continue;
            if (sb.length() > 0)
                sb.append('/');
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Ids here are digits and a per-process counter, unlike the SDK's, which draw on a
     * 64-character alphabet with a random tail.
     */
    synchronized String nextPushId() {
        // Time first, then a counter: keys sort in the order they were made, as push ids do.
        return String.format(java.util.Locale.US, "-%013d%06d", System.currentTimeMillis(), pushCounter++);
    }

    synchronized Object read(String path) {
        return copy(get(path));
    }

    /** Applies every path → value (null removes) and then tells the listeners whose data changed. */
    synchronized void write(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet())
            set(entry.getKey(), convert(entry.getValue()));
        for (Registration registration : new ArrayList<>(registrations))
            deliver(registration, copy(get(registration.path)));
    }

    synchronized void addListener(String path, ValueEventListener valueListener, ChildEventListener childListener) {
        Registration registration = new Registration(path, valueListener, childListener);
        registrations.add(registration);
        Object now = copy(get(path));
        if (valueListener != null) {
            registration.last = now;
            post(registration, () -> valueListener.onDataChange(new DataSnapshot(keyOf(path), now)));
        } else {
            deliver(registration, now);
        }
    }

    synchronized void removeListener(Object listener) {
        for (Registration registration : new ArrayList<>(registrations))
            if (registration.valueListener == listener || registration.childListener == listener)
                registrations.remove(registration);
    }

    private void deliver(Registration registration, Object now) {
        Object before = registration.last;
        if (now == null ? before == null : now.equals(before))
            return;
        registration.last = now;
        if (registration.valueListener != null) {
            post(registration, () -> registration.valueListener.onDataChange(new DataSnapshot(keyOf(registration.path), now)));
            return;
        }
        TreeMap<String, Object> oldChildren = asMap(before);
        TreeMap<String, Object> newChildren = asMap(now);
        for (Map.Entry<String, Object> old : oldChildren.entrySet()) {
            if (!newChildren.containsKey(old.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(old.getKey(), old.getValue());
                post(registration, () -> registration.childListener.onChildRemoved(snapshot));
            }
        }
        for (Map.Entry<String, Object> child : newChildren.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
            String previous = newChildren.lowerKey(child.getKey());
            if (!oldChildren.containsKey(child.getKey()))
                post(registration, () -> registration.childListener.onChildAdded(snapshot, previous));
            else if (!child.getValue().equals(oldChildren.get(child.getKey())))
                post(registration, () -> registration.childListener.onChildChanged(snapshot, previous));
        }
    }

    private void post(Registration registration, Runnable call) {
        mainHandler.post(() -> {
            boolean live;
            synchronized (FirebaseDatabase.this) {
                live = registrations.contains(registration);
            }
            if (live)
                call.run();
        });
    }

    private Object get(String path) {
        Object node = root;
        if (path.isEmpty())
            return root.isEmpty() ? null : root;
        for (String part : path.split("/")) {
            if (!(node instanceof Map))
                return null;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private void set(String path, Object value) {
        // A leaf written at the root is dropped and leaves an empty tree, where the SDK would
        // store that value at the root.
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map)
                root.putAll((Map<String, Object>) value);
            return;
        }
        String[] parts = path.split("/");
        List<TreeMap<String, Object>> chain = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (int i = 0; i < parts.length - 1; i++) {
            chain.add(node);
            Object next = node.get(parts[i]);
            if (!(next instanceof TreeMap)) {
                if (value == null)
                    return;
                next = new TreeMap<String, Object>();
                node.put(parts[i], next);
            }
            node = (TreeMap<String, Object>) next;
        }
        if (value == null) {
            node.remove(parts[parts.length - 1]);
            // Empty nodes do not exist in the tree.
            for (int i = chain.size() - 1; i >= 0 && node.isEmpty(); i--) {
                chain.get(i).remove(parts[i]);
                node = chain.get(i);
            }
        } else {
            node.put(parts[parts.length - 1], value);
        }
    }

    /**
     * Lists, arrays and bean objects throw IllegalArgumentException here, where the SDK maps them
     * to JSON, and map keys go unchecked for the characters the SDK rejects, such as '.', '#',
     * '$', '[' and ']'.
     */
    private static Object convert(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean)
            return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = convert(entry.getValue());
                if (child != null)
                    map.put(String.valueOf(entry.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        throw new IllegalArgumentException("Unsupported value: " + value.getClass().getName());
    }

    private static Object copy(Object value) {
        return value instanceof Map ? convert(value) : value;
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> asMap(Object value) {
        return value instanceof TreeMap ? (TreeMap<String, Object>) value : new TreeMap<String, Object>();
    }

    static String keyOf(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private static class Registration {
        final String path;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object last;

        Registration(String path, ValueEventListener valueListener, ChildEventListener childListener) {
            this.path = path;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }
}
