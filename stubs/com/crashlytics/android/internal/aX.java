// Stand-in for the crash-reporting SDK (not served): a report request and its prompt data.
package com.crashlytics.android.internal;

public class aX {
    public final Object c;

    public aX(Object c) {
        this.c = c;
    }
}
