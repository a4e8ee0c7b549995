// Stand-in for Realm (no JVM build exists): an in-memory object store, one per configuration.
// Stored objects are live: changing one changes the stored row. A transaction holds the write lock.
// getInstance(context) is the "default.realm" store; getDefaultInstance() is the store of the configuration
// that setDefaultConfiguration set, and throws a NullPointerException while none is set, as the library does.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public final class Realm implements Closeable {
    static final Map<String, Map<Class<?>, List<RealmObject>>> STORES = new HashMap<>();
    private static final RealmConfiguration DEFAULT = new RealmConfiguration("default.realm");
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static Realm getInstance(Context context) {
        return new Realm(DEFAULT);
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return new Realm(defaultConfiguration);
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (STORES) {
            return STORES.remove(configuration.name) != null;
        }
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Does nothing in this stub; in Realm, close releases the instance, which can no longer be
     * used afterwards.
     */
    @Override
    public void close() {
    }

    public void beginTransaction() {
        WRITE_LOCK.lock();
    }

    /**
     * Only unlocks here, since each change is already in the store when made; Realm makes a
     * transaction's writes visible at commit.
     */
    public void commitTransaction() {
        WRITE_LOCK.unlock();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            // Works outside a transaction in this stub, whereas Realm throws an
            // IllegalStateException for writes made without one.
            E object = clazz.getDeclaredConstructor().newInstance();
            store(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getSimpleName(), e);
        }
    }

    /** Replaces the stored object whose @PrimaryKey field equals this one's, or adds it. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (STORES) {
            for (Field field : object.getClass().getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    Object key = read(object, field.getName());
                    table(object.getClass()).removeIf(row -> Objects.equals(read(row, field.getName()), key));
                }
            }
            store(object);
        }
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> clazz) {
        return where(clazz).findAll();
    }

    private void store(RealmObject object) {
        synchronized (STORES) {
            object.table = table(object.getClass());
            object.table.add(object);
        }
    }

    List<RealmObject> table(Class<?> clazz) {
        return STORES.computeIfAbsent(configuration.name, name -> new HashMap<>())
                .computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    static Object read(RealmObject row, String fieldName) {
        try {
            return RealmQuery.field(row.getClass(), fieldName).get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
