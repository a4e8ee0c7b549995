/*
 * Shows a sequence of ad images, moving to the next one every `duration` milliseconds and
 * recording an impression for each ad as its display time ends. A second runnable on a `Handler`
 * drives the slides, while a background thread raises the shared `progressStatus` once a second
 * and posts it to the progress bar. Once the last ad has been counted, `adComplete` is set: this
 * shows the navigation and continue buttons and ends the progress thread. `onStop` cancels the
 * timer and stores the time spent on screen, and `onRestart` uses that time to reschedule what is
 * left of the current page. Continue opens `RecommendationActivity`, starts the Wi-Fi connection,
 * clears the ads-fetched flag and finishes.
 */
package com.elvanex.ikijapan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton

import butterknife.bindView

import com.elvanex.ikijapan.realm.Impression
import com.elvanex.ikijapan.utils.Helpers
import com.elvanex.ikijapan.utils.Utils
import com.flurry.android.FlurryAgent

import timber.log.Timber

class AdSlideActivity : Activity() {
    /**
     * Filled when the activity is constructed. It must not be empty, because `onCreate` reads
     * index 0 straight away.
     */
    var adIdArray: IntArray = Utils.fetchNextAdToShowIds()
    /**
     * Index into `adIdArray` of the ad on screen, which also picks the indicator radio in
     * `setIndicator`.
     */
    var currentPic = 0
    /**
     * Set only by `timerRunnable` after the last ad is counted. Once true, the progress loop stops
     * and `onRestart` does not restart the timer.
     */
    var adComplete = false
    /**
     * Moved forward in `onRestart` so that `now - startTime` counts only time spent on screen.
     */
    var startTime: Long = 0
    var elapsedTime: Long = 0

    // 5 seconds transition time
    var duration: Long = 5000
    var timerHandler = Handler()
    var progressHandle = Handler()
    var progressStatus = 0

    /**
     * Runs once per page after its full duration: it counts the impression for the ad being left,
     * then either advances or ends the slideshow.
     */
    var timerRunnable: Runnable = object : Runnable {
        override fun run() {
            val adId = adIdArray[currentPic]
            // Increment this ad's impression in realm db
            Timber.d("ad:$adId impression +1")
            Impression.increment(adId)

            // With three ads, firing at index 0 moves to 1 and at 1 moves to 2. Firing at 2 counts
            // the last ad's impression and completes without rescheduling.
            if (currentPic < adIdArray.size - 1) {
                currentPic++
                setImageFromId(adIdArray[currentPic])
                setIndicator()
                timerHandler.postDelayed(this, duration)
            } else {
                // These buttons are hidden in `onCreate` and appear only here, so manual browsing
                // is possible only after every ad was shown.
                continueBtn.visibility = View.VISIBLE

                prevBtn.visibility = View.VISIBLE

                nextBtn.visibility = View.VISIBLE

                adComplete = true
                progressBar.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Posted from the progress thread so that the view is updated through `progressHandle` rather
     * than the worker thread.
     */
    var progressRunnable: Runnable = object : Runnable {
        override fun run() {
            progressBar.progress = progressStatus
        }
    }


    val prevBtn: ImageButton by bindView(R.id.prev_btn)

    val nextBtn: ImageButton by bindView(R.id.next_btn)

    val imageView: ImageView by bindView(R.id.imageView)

    val continueBtn: Button by bindView(R.id.continueBtn)

    val radio1: RadioButton by bindView(R.id.radio1)

    val radio2: RadioButton by bindView(R.id.radio2)

    val radio3: RadioButton by bindView(R.id.radio3)

    val radio4: RadioButton by bindView(R.id.radio4)

    val radio5: RadioButton by bindView(R.id.radio5)

    val radio6: RadioButton by bindView(R.id.radio6)

    val progressBar: ProgressBar by bindView(R.id.progressBar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_slide)

        actionBar!!.customView = LayoutInflater.from(this).inflate(R.layout.recommendations_action_bar, null)

        // Matches the wrap at 5 in `startProgressBar`: with one tick per second, the bar shows 1
        // through 5 across each 5000 ms page.
        progressBar.max = 5
        setImageFromId(adIdArray[0])
        setIndicator()
        // The first advance happens one full duration after the first image appears, and
        // `startTime` is taken just after it.
        timerHandler.postDelayed(timerRunnable, duration)

        startTime = System.currentTimeMillis()

        prevBtn.visibility = View.INVISIBLE

        // Manual navigation changes only the image and indicator, stops at both ends, records no
        // impression and does not touch the timer.
        prevBtn.setOnClickListener {
            if (currentPic > 0) {
                currentPic--
                setImageFromId(adIdArray[currentPic])
                setIndicator()
            }
        }

        nextBtn.visibility = View.INVISIBLE

        nextBtn.setOnClickListener {
            if (currentPic < adIdArray.size - 1) {
                currentPic++
                setImageFromId(adIdArray[currentPic])
                setIndicator()
            }
        }

        // The slideshow state is not saved; the ads-fetched flag is reset before this screen
        // finishes.
        continueBtn.setOnClickListener {
            val intent = Intent(this@AdSlideActivity, RecommendationActivity::class.java)
            startActivity(intent)
            Utils.connectWifi()
            Utils.setAdsFetched(false)
            finish()
            Helpers.showLongToast("Connecting to Wi-Fi...\nPlease wait for few seconds.")
        }

        startProgressBar()

        FlurryAgent.onPageView()
    }

    /**
     * When `Utils.getAdImage` returns null, the previous image stays on screen while `currentPic`
     * and the indicator still move.
     */
    fun setImageFromId(id: Int) {
        val bitmap = Utils.getAdImage(id)

        if (bitmap != null) {
            this.imageView.setImageBitmap(bitmap)
        }
    }

    fun startProgressBar() {
        // Ticks `progressStatus` 1, 2, 3, 4, 5, then back to 1, posting each value before sleeping
        // one second.
        Thread(Runnable {
            if (!adComplete) {
                // The counter runs until the last ad has been shown or the screen finishes.
                while (!adComplete && !isFinishing) {
                    progressStatus++
                    progressHandle.post(progressRunnable)
                    try {
                        Thread.sleep(1000) // Sleep for 1 second
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    // Resetting after value 5 has been posted lets the next page start again at 1.
                    if (progressStatus == 5) {
                        progressStatus = 0
                    }
                }
            }

            Timber.d("Progress Status: $progressStatus")
        }).start()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * These callbacks only log and delegate to super; only `onStop` and `onRestart` change the
     * slideshow state.
     */
    override fun onPause() {
        Log.d("AdSlideActivity", "onPause")

        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d("AdSlideActivity", "onSaveInstanceState")

        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        Log.d("AdSlideActivity", "onStop")

        // stop countdown when the activity is leaving the screen
        timerHandler.removeCallbacks(timerRunnable)
        // Measured from `startTime`, so it includes the pages already shown; `onRestart` subtracts
        // `currentPic * duration` to get the time spent on the current page.
        elapsedTime = System.currentTimeMillis() - startTime

        super.onStop()
    }

    override fun onRestart() {
        Log.d("AdSlideActivity", "onRestart")

        super.onRestart()

        // Moved on by the time spent stopped, so that elapsedTime counts only time on screen.
        startTime = System.currentTimeMillis() - elapsedTime
        // calculate remaining display time of the current page
        val remainingTime = duration - (elapsedTime - currentPic * duration)
        // For example, with duration 5000, currentPic 1 and elapsedTime 7000: 5000 - (7000 - 5000)
        // = 3000 ms are left on this page. Once every ad has been shown, the cycle stays over.
        if (!adComplete) timerHandler.postDelayed(timerRunnable, remainingTime)
    }

    override fun onDestroy() {
        Log.d("AdSlideActivity", "onDestroy")

        super.onDestroy()
    }

    override fun onStart() {
        Log.d("AdSlideActivity", "onStart")

        super.onStart()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        Log.d("AdSlideActivity", "onRestoreInstanceState")

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        Log.d("AdSlideActivity", "onPostCreate")

        super.onPostCreate(savedInstanceState, persistentState)
    }

    override fun onResume() {
        Log.d("AdSlideActivity", "onResume")

        super.onResume()
    }

    override fun onPostResume() {
        Log.d("AdSlideActivity", "onPostResume")

        super.onPostResume()
    }

    override fun onAttachedToWindow() {
        Log.d("AdSlideActivity", "onAttachedToWindow")

        super.onAttachedToWindow()
    }

    /**
     * Only indices 0 to 5 have a radio, so with more than six ads the indicator stays on its last
     * value.
     */
    fun setIndicator() {
        when (currentPic) {
            0 -> radio1.toggle()
            1 -> radio2.toggle()
            2 -> radio3.toggle()
            3 -> radio4.toggle()
            4 -> radio5.toggle()
            5 -> radio6.toggle()
        }
    }
}
