// Stand-in for the crash-reporting SDK (not served): the kind of deferred call.
package com.crashlytics.android;

enum f {
    a
}
