// Stand-in for Realm (no JVM build exists): a live query result; each read runs the query again,
// so it reflects later writes.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public final class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int index) {
        return query.rows().get(index);
    }

    @Override
    public int size() {
        return query.rows().size();
    }
}
