/*
 * When run, passes owner's access$5400 result for f.a into owner.a.
 */
package com.crashlytics.android;

final class DelayedRunnable
  implements Runnable
{
  private v owner;

  DelayedRunnable(v owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.a(v.access$5400(owner, f.a));
  }
}
