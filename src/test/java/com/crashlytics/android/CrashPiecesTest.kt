/*
 * Checks under Robolectric what ActivityPredicate answers for a Crashlytics instance and a current
 * activity, and what DelayedRunnable leaves in its owner.
 */
package com.crashlytics.android

import android.app.Activity
import com.crashlytics.android.internal.aX
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.crashlytics.android.internal.v as Lifecycle

@RunWith(RobolectricTestRunner::class)
class CrashPiecesTest {

    /**
     * Stores current in Lifecycle.a() before asking, so each call sees only the activity passed
     * in.
     */
    private fun ask(crashlytics: Crashlytics, current: Activity?): Any {
        Lifecycle.a().current = current
        return ActivityPredicate(crashlytics).a(aX("prompt"))
    }

    @Test
    fun activityPredicateAsksOnlyALiveActivityWhenPromptingIsOn() {
        val live = Robolectric.buildActivity(Activity::class.java).setup().get()
        val finishing = Robolectric.buildActivity(Activity::class.java).setup().get().apply { finish() }

        // Only the first case, first constructor argument true with a live activity, gives false;
        // turning that argument off, finishing the activity or passing null each give true.
        assertEquals(false, ask(Crashlytics(true, false), live))
        assertEquals(true, ask(Crashlytics(false, false), live))
        assertEquals(true, ask(Crashlytics(true, false), finishing))
        assertEquals(true, ask(Crashlytics(true, false), null))
    }

    @Test
    fun delayedRunnableHandsTheOwnerItsResult() {
        val owner = v()
        DelayedRunnable(owner).run()
        assertEquals(f.a, owner.handed)
    }
}
