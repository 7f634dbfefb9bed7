// Stand-in for Realm Java (io.realm.RealmModel): marker interface of the objects the in-memory store keeps.
package io.realm;

public interface RealmModel {
}
