/*
 * Implements aU by answering a request with a Boolean. The answer is true unless there is a
 * current, non-finishing activity and crashlytics.j() holds, in which case Crashlytics.access$4700
 * decides it from that activity and request.c.
 */
package com.crashlytics.android;

import android.app.Activity;

import com.crashlytics.android.internal.aU;
import com.crashlytics.android.internal.aX;

final class ActivityPredicate
  implements aU
{
  private Crashlytics crashlytics;

  ActivityPredicate(Crashlytics crashlytics)
  {
    this.crashlytics = crashlytics;
  }

  @Override
  public final Object a(aX request) {
    Activity activity = com.crashlytics.android.internal.v.a().e();
    boolean result = true;

    // Only a live, non-finishing activity is consulted; otherwise the answer is true
    if (activity != null) {
      if (!activity.isFinishing())
        result = crashlytics.j() ? Crashlytics.access$4700(crashlytics, activity, request.c) : true;
    }
    return Boolean.valueOf(result);
  }
}
