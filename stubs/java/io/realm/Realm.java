// Stand-in for Realm Java (io.realm.Realm): one in-memory store shared by the whole process. getDefaultInstance()
// returns a handle to it; writes happen inside transactions (one writer at a time), insertOrUpdate replaces
// the object with the same @PrimaryKey value, and change listeners hear about each committed class.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

public class Realm implements Closeable {

    static final Map<Class<?>, List<RealmModel>> STORE = new LinkedHashMap<>();
    static volatile long version;

    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static final Set<Class<?>> CHANGED = new HashSet<>();
    private static final Map<Class<?>, List<Registration>> LISTENERS = new HashMap<>();
    private static final Map<Class<?>, Field> PRIMARY_KEYS = new HashMap<>();

    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    /**
     * Unlike Realm, no Realm.init or configuration is needed first, and each call gives a new
     * handle onto the one process-wide store.
     */
    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * A ReentrantLock lets one thread nest beginTransaction calls, whereas Realm throws
     * IllegalStateException when a thread already in a write transaction begins another.
     */
    public void beginTransaction() {
        WRITE_LOCK.lock();
    }

    public void commitTransaction() {
        Set<Class<?>> changed;
        synchronized (STORE) {
            changed = new HashSet<>(CHANGED);
            CHANGED.clear();
        }
        WRITE_LOCK.unlock();
        for (Class<?> clazz : changed) {
            notifyListeners(clazz);
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            // Commits in finally even when the transaction throws, so writes made before the
            // exception stay; Realm instead cancels the transaction and rethrows.
            commitTransaction();
        }
    }

    public void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        Field key = primaryKey(object.getClass());
        synchronized (STORE) {
            List<RealmModel> objects = listOf(object.getClass());
            if (key != null) {
                Object id = read(key, object);
                for (int i = 0; i < objects.size(); i++) {
                    if (objects.get(i) == object || equalValues(read(key, objects.get(i)), id)) {
                        // The caller's instance itself is stored, not a copy as in Realm, so later
                        // changes to that object show in the store without any transaction.
                        objects.set(i, object);
                        changed(object.getClass());
                        return;
                    }
                }
            } else if (objects.contains(object)) {
                // Without a primary key, the same instance is never added twice here, while
                // Realm's insertOrUpdate inserts a new object each time.
                changed(object.getClass());
                return;
            }
            objects.add(object);
            changed(object.getClass());
        }
    }

    public void insertOrUpdate(java.util.Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            insertOrUpdate(object);
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        synchronized (STORE) {
            if (STORE.remove(clazz) != null) {
                changed(clazz);
            }
        }
    }

    public void deleteAll() {
        checkInTransaction();
        synchronized (STORE) {
            CHANGED.addAll(STORE.keySet());
            STORE.clear();
            version++;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Only sets the flag; unlike Realm, later calls on a closed handle still work.
        closed = true;
    }

    static void remove(RealmModel object) {
        checkInTransaction();
        synchronized (STORE) {
            List<RealmModel> objects = STORE.get(object.getClass());
            if (objects != null) {
                Iterator<RealmModel> it = objects.iterator();
                while (it.hasNext()) {
                    if (it.next() == object) {
                        it.remove();
                        changed(object.getClass());
                    }
                }
            }
        }
    }

    /** Objects of one class in stored order; the caller holds the STORE lock. */
    static List<RealmModel> listOf(Class<?> clazz) {
        List<RealmModel> objects = STORE.get(clazz);
        if (objects == null) {
            objects = new ArrayList<>();
            STORE.put(clazz, objects);
        }
        return objects;
    }

    static Object read(String fieldName, Object object) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return read(c.getDeclaredField(fieldName), object);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + object.getClass().getSimpleName());
    }

    static boolean equalValues(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    static void addListener(Class<?> clazz, RealmChangeListener<?> listener, RealmResults<?> results) {
        synchronized (LISTENERS) {
            List<Registration> registrations = LISTENERS.get(clazz);
            if (registrations == null) {
                registrations = new ArrayList<>();
                LISTENERS.put(clazz, registrations);
            }
            registrations.add(new Registration(listener, results, Looper.myLooper()));
        }
    }

    static void removeListener(Class<?> clazz, RealmChangeListener<?> listener) {
        synchronized (LISTENERS) {
            List<Registration> registrations = LISTENERS.get(clazz);
            if (registrations != null) {
                Iterator<Registration> it = registrations.iterator();
                while (it.hasNext()) {
                    if (it.next().listener == listener) {
                        it.remove();
                    }
                }
            }
        }
    }

    private static void notifyListeners(Class<?> clazz) {
        List<Registration> registrations;
        synchronized (LISTENERS) {
            List<Registration> current = LISTENERS.get(clazz);
            if (current == null) {
                return;
            }
            registrations = new ArrayList<>(current);
        }
        for (final Registration registration : registrations) {
            // Delivered on the thread that registered, like Realm does for looper threads.
            if (registration.looper != null && registration.looper != Looper.myLooper()) {
                new Handler(registration.looper).post(new Runnable() {
                    @Override
                    public void run() {
                        registration.deliver();
                    }
                });
            } else {
                registration.deliver();
            }
        }
    }

    private static void changed(Class<?> clazz) {
        CHANGED.add(clazz);
        version++;
    }

    private static void checkInTransaction() {
        if (!WRITE_LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        synchronized (PRIMARY_KEYS) {
            if (PRIMARY_KEYS.containsKey(clazz)) {
                return PRIMARY_KEYS.get(clazz);
            }
            Field key = null;
            for (Class<?> c = clazz; c != null && key == null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        key = field;
                        break;
                    }
                }
            }
            PRIMARY_KEYS.put(clazz, key);
            return key;
        }
    }

    private static Object read(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Registration {
        final RealmChangeListener<?> listener;
        final RealmResults<?> results;
        final Looper looper;

        Registration(RealmChangeListener<?> listener, RealmResults<?> results, Looper looper) {
            this.listener = listener;
            this.results = results;
            this.looper = looper;
        }

        @SuppressWarnings("unchecked")
        void deliver() {
            ((RealmChangeListener<Object>) listener).onChange(results);
        }
    }
}
