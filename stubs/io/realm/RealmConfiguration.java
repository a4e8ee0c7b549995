// Stand-in for Realm (no JVM build exists): names one in-memory store.
package io.realm;

public final class RealmConfiguration {
    final String name;

    RealmConfiguration(String name) {
        this.name = name;
    }
}
