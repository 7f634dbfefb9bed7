// Stand-in for Realm Java (io.realm.RealmResults): a live query result. It re-reads the store whenever the
// store changed since the last size(), so it always shows the current matches.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Class<E> clazz;
    private final RealmQuery<E> query;
    private List<E> snapshot;
    private long snapshotVersion = -1;

    RealmResults(Class<E> clazz, RealmQuery<E> query) {
        this.clazz = clazz;
        this.query = query;
        refresh();
    }

    @Override
    public E get(int index) {
        return snapshot.get(index);
    }

    @Override
    public int size() {
        refresh();
        return snapshot.size();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.addListener(clazz, listener, this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.removeListener(clazz, listener);
    }

    private void refresh() {
        long current = Realm.version;
        if (current != snapshotVersion) {
            snapshot = query.matches();
            snapshotVersion = current;
        }
    }
}
