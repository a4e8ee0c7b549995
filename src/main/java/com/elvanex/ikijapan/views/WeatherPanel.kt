/*
 * Shows the current weather and the clock in Japan inside an inflated layout. At construction the
 * view either requests weather over the network or, when offline, shows the copy Utils last
 * stored. Each successful response is displayed first and then stored for that offline path. A
 * Timer refreshes the time label from a background thread by posting to the UI thread, and it
 * stops once the view detaches.
 */
package com.elvanex.ikijapan.views

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.bindView

import com.elvanex.ikijapan.R
import com.elvanex.ikijapan.models.YahooWeather
import com.elvanex.ikijapan.utils.Utils
import com.squareup.okhttp.Callback
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

import timber.log.Timber

class WeatherPanel(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    val weatherLabel: TextView by bindView(R.id.weatherLbl)
    val timeLabel: TextView by bindView(R.id.timeLbl)
    val updatedTimeLabel: TextView by bindView(R.id.updatedTimeLbl)
    val temperatureLabel: TextView by bindView(R.id.temperatureLbl)
    val weatherImage: ImageView by bindView(R.id.weatherImage)

    val client: OkHttpClient = OkHttpClient()
    // Cancelled when the panel leaves its window, which happens when its screen is destroyed.
    private val timer = Timer()

    init {
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_weather_panel, this, true)

        // Connectivity is checked only once, at construction, so a connection that drops or
        // returns later does not change which path was taken.
        if (isNetworkAvailable()) {
            Timber.d("Fetching weather data...")
            getWeatherData()
        } else {
            Timber.d("No internet connection. Using saved weather data.")
            // When nothing has been stored yet, the let block is skipped and the labels keep
            // whatever text the layout gave them.
            Utils.getWeatherData()?.let { populateData(it) }
        }

        // Refresh the displayed Japan time every 30 seconds on the UI thread
        // A delay of 0 shows the time at once, then it refreshes every 30000 ms.
        timer.schedule(object : TimerTask() {
            override fun run() {
                // A TimerTask runs on the timer's own thread, so the label update is handed to the
                // view's message queue instead of touching the TextView directly.
                post { updateTime() }
            }
        }, 0, 30000)
    }

    override fun onDetachedFromWindow() {
        timer.cancel()
        super.onDetachedFromWindow()
    }

    fun isNetworkAvailable(): Boolean {
        val cm: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.getActiveNetworkInfo()
        // A network that exists but is still connecting counts as unavailable here.
        return activeNetwork != null && activeNetwork.isConnected()
    }

    fun getWeatherData() {
        val request: Request = Request.Builder()
            .url(context.getString(R.string.weather_url))
            .build()
        // enqueue returns at once, and the callback later runs on an OkHttp worker thread, which
        // is why populateData posts its view updates.
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(response: Response?) {
                // A missing response or body passes null to YahooWeather.
                val weather = YahooWeather(response?.body()?.string())
                Timber.d("Current weather: " + weather.condition)
                populateData(weather)
                Utils.storeWeatherData(weather)
            }

            override fun onFailure(request: Request?, e: IOException?) {
                Timber.e(e, "Failed to get weather data. message=" + e?.message)
            }
        })
    }

    fun populateData(data: YahooWeather) {
        post({
            timeLabel.setText(getJapanTime())
            weatherLabel.setText(data.condition)
            updatedTimeLabel.setText(formatUpdateTime(data.updatedAt))
            temperatureLabel.setText(data.temperature)
            // Weather icons are drawables named "w_<code>"
            val res: Int = resources.getIdentifier("w_" + data.code, "drawable", context.getPackageName())
            Timber.d("Image code:" + data.code + " res:" + res)
            weatherImage.setImageResource(res)
        })
    }

    fun getJapanTime(): String {
        val cal: Calendar = Calendar.getInstance()
        // The pattern h:mm a gives a 12-hour time with no leading zero on the hour, such as 9:05
        // PM.
        val fmt: SimpleDateFormat = SimpleDateFormat("h:mm a")
        val tz: TimeZone = TimeZone.getTimeZone("Asia/Tokyo")
        fmt.setTimeZone(tz)

        return fmt.format(cal.getTime())
    }

    fun updateTime() {
        timeLabel.setText(getJapanTime())
    }

    fun formatUpdateTime(time: String): String {
        // A value such as 10:00 am becomes "Updated: 10:00 am".
        return "Updated: " + time
    }
}
