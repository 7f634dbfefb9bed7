// Stand-in for Realm Java (io.realm.RealmChangeListener): told when a transaction changed the watched class.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
