// Stand-in for Realm (no JVM build exists): equality filters on the fields of one stored class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Map<String, Object> filters = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        // An unknown field name is only caught once a stored row is checked, so an empty table
        // gives no error; Realm throws IllegalArgumentException here in equalTo.
        filters.put(fieldName, value);
        return this;
    }

    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    @SuppressWarnings("unchecked")
    List<E> rows() {
        List<E> result = new ArrayList<>();
        synchronized (Realm.STORES) {
            for (RealmObject row : realm.table(clazz)) {
                if (matches(row)) {
                    result.add((E) row);
                }
            }
        }
        return result;
    }

    private boolean matches(RealmObject row) {
        for (Map.Entry<String, Object> filter : filters.entrySet()) {
            if (!Objects.equals(Realm.read(row, filter.getKey()), filter.getValue())) {
                return false;
            }
        }
        return true;
    }

    static Field field(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName(), e);
        }
    }
}
