// Stand-in for the crash-reporting SDK (not served): it tracks the activity in front.
package com.crashlytics.android.internal;

import android.app.Activity;

public final class v {
    private static final v INSTANCE = new v();

    public Activity current;

    public static v a() {
        return INSTANCE;
    }

    public Activity e() {
        return current;
    }
}
