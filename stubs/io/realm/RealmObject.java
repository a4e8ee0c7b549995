// Stand-in for Realm (no JVM build exists): a stored object knows the table it is kept in.
package io.realm;

import java.util.List;

public abstract class RealmObject {
    transient List<RealmObject> table;

    public void removeFromRealm() {
        if (table != null) {
            synchronized (Realm.STORES) {
                table.remove(this);
            }
            table = null;
        }
    }
}
