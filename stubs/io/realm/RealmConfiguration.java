// Stand-in for Realm (no JVM build exists): names one in-memory store; the Builder names "default.realm".
package io.realm;

import android.content.Context;

public final class RealmConfiguration {
    final String name;

    RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public RealmConfiguration build() {
            return new RealmConfiguration("default.realm");
        }
    }
}
