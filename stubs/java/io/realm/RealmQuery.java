// Stand-in for Realm Java (io.realm.RealmQuery): equality filters on field names, read by reflection over the
// objects of one class in the in-memory store.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmModel> {

    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addCondition(fieldName, value);
    }

    public E findFirst() {
        List<E> matches = matches();
        return matches.isEmpty() ? null : matches.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(clazz, this);
    }

    public long count() {
        return matches().size();
    }

    /**
     * Unlike Realm, which rejects an unknown field name when the condition is added, this records
     * it unchecked; the error comes only from matches() once an object of the class exists.
     */
    private RealmQuery<E> addCondition(String fieldName, Object value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    List<E> matches() {
        List<E> result = new ArrayList<>();
        synchronized (Realm.STORE) {
            List<RealmModel> objects = Realm.STORE.get(clazz);
            if (objects == null) {
                return result;
            }
            for (RealmModel object : objects) {
                boolean match = true;
                for (int i = 0; i < fields.size() && match; i++) {
                    match = Realm.equalValues(Realm.read(fields.get(i), object), values.get(i));
                }
                if (match) {
                    result.add(clazz.cast(object));
                }
            }
        }
        return result;
    }
}
