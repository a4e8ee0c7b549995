// Stand-in for the crash-reporting SDK (not served): the owner of a deferred call keeps what it is
// handed.
package com.crashlytics.android;

class v {
    Object handed;

    void a(Object value) {
        handed = value;
    }

    static Object access$5400(v owner, f kind) {
        return kind;
    }
}
