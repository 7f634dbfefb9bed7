// Stand-in for Realm Java (io.realm.RealmObject): base class of the stored models. It has no fields, so Gson
// sees only the model's own fields.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /**
     * Removes this object from the store; only inside a transaction, as in Realm.
     */
    public void deleteFromRealm() {
        Realm.remove(this);
    }
}
