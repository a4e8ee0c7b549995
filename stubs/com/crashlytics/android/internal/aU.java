// Stand-in for the crash-reporting SDK (not served): a predicate over a report request.
package com.crashlytics.android.internal;

public interface aU {
    Object a(aX request);
}
