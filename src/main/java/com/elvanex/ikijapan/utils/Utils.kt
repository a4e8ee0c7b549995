/*
 * Keeps app-wide state in one private SharedPreferences file and manages the directory of
 * downloaded ad images. In the Wi-Fi path, connectWifi reads the stored credentials, configures
 * and joins the network, and arms a disconnect alarm and a reminder alarm. It also saves the
 * network id that disconnectWifi later removes. In the ad path, fetchNextAdsToShow asks the API
 * for recommendations and upserts them into Realm, then stores their ids and marks ads as fetched.
 * downloadNextAdToShowImages then enqueues downloads that saveResponseToFile writes into ADS_DIR,
 * where getAdImage and getAdThumbnail decode them by the last URL path segment. Every method that
 * reads IkiJapanApplication.applicationContext throws NullPointerException through `!!` if it is
 * unset.
 */
package com.elvanex.ikijapan.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.os.Build

import com.elvanex.ikijapan.IkiConstants
import com.elvanex.ikijapan.IkiJapanApplication
import com.elvanex.ikijapan.models.Recommendation
import com.elvanex.ikijapan.models.YahooWeather
import com.elvanex.ikijapan.realm.Ad
import com.squareup.okhttp.Request

import io.realm.Realm

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

import timber.log.Timber

public class Utils {

    companion object {

        /**
         * commit() writes to disk synchronously before returning, so a fetchSsidAndPassword call
         * that follows at once sees the new values.
         */
        public fun storeSsidAndPassword(ssid: String, password: String) {
            val c = IkiJapanApplication.applicationContext!!
            val editor = c.getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit()
            editor.putString("ssid", ssid)
            editor.putString("password", password)
            editor.commit()
        }

        public fun fetchSsidAndPassword(): Pair<String, String> {
            val c = IkiJapanApplication.applicationContext!!
            val prefs = c.getSharedPreferences(PREF_NAME, MODE_PRIVATE)

            // When nothing has been stored yet, both values fall back to "", so callers get ("",
            // "") rather than null.
            val ssid = prefs.getString("ssid", "")
            val password = prefs.getString("password", "")

            return Pair(ssid, password)
        }

        public fun connectWifi() {
            // The connected flag is cleared before joining, and this method never sets it back to
            // true.
            setConnected(false)

            val ssidPassword = fetchSsidAndPassword()
            val c = IkiJapanApplication.applicationContext!!
            val utils = WifiUtils(c)
            // The network id returned here is used for the connect call and is saved at the end,
            // so that disconnectWifi removes this same configuration later.
            val networkId = utils.setConfig(ssidPassword.first, ssidPassword.second)

            WifiUtils(c).connectWifi(networkId)

            // This arms the disconnect alarm, which in turn arms the reminder alarm, so each
            // connect restarts both timers.
            scheduleWifiDisconnect()

            val editor = c.getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit()
            editor.putInt("networkId", networkId)
            editor.commit()
        }

        public fun disconnectWifi() {
            Timber.d("Disconnecting Wi-Fi.")

            val c = IkiJapanApplication.applicationContext!!
            val prefs = c.getSharedPreferences(PREF_NAME, MODE_PRIVATE)
            // The value is 0 if connectWifi never stored an id, and that 0 is still passed to
            // removeConfig.
            val networkId = prefs.getInt("networkId", 0)

            WifiUtils(c).removeConfig(networkId)
            setConnected(false)
        }

        public fun setConnected(isConnected: Boolean) {
            val c = IkiJapanApplication.applicationContext!!
            val editor = c.getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit()
            editor.putBoolean("isConnected", isConnected)
            editor.commit()
        }

        public fun isConnected(): Boolean {
            val c = IkiJapanApplication.applicationContext!!
            return c.getSharedPreferences(PREF_NAME, MODE_PRIVATE).getBoolean("isConnected", false)
        }

        /**
         * Request code 0 together with FLAG_CANCEL_CURRENT cancels any earlier disconnect
         * PendingIntent, so only the latest schedule stays pending.
         */
        public fun scheduleWifiDisconnect() {
            val c = IkiJapanApplication.applicationContext!!
            val am = c.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val intent = Intent("com.elvanex.ikijapan.WIFI_DISCONNECT")
            val pendingIntent = PendingIntent.getBroadcast(c, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)

            // The seconds are converted to wall-clock milliseconds; for example, a constant of 60
            // puts the alarm 60,000 ms after now, which fits RTC_WAKEUP.
            val scheduleTime = System.currentTimeMillis() + (IkiConstants.DISCONNECT_IN_SECONDS * 1000)

            // From KitKat on, AlarmManager.set() may batch or delay delivery, so setExact is used
            // there to fire at the computed time. Older versions deliver set() exactly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                am.set(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent)
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent)
            }

            scheduleDisconnectReminder()

            Timber.d("Wi-Fi disconnect scheduled")
        }

        public fun scheduleDisconnectReminder() {
            val c = IkiJapanApplication.applicationContext!!
            val am = c.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val intent = Intent("com.elvanex.ikijapan.DISCONNECT_REMINDER")
            // Request code 1 and a different action keep this alarm separate from the disconnect
            // alarm, so both stay pending at once.
            val pendingIntent = PendingIntent.getBroadcast(c, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT)

            val scheduleTime = System.currentTimeMillis() + (IkiConstants.REMIND_IN_SECONDS * 1000)

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                am.set(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent)
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent)
            }
        }

        public fun hasInternet(): Boolean {
            var isConnected = false

            val c = IkiJapanApplication.applicationContext!!
            val cm = c.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // getActiveNetworkInfo returns null when there is no default network; the null check
            // below covers that case.
            val activeNetwork = cm.getActiveNetworkInfo()

            if (activeNetwork != null && activeNetwork.isConnected()) {
                when (activeNetwork.getType()) {
                    // Only Wi-Fi and mobile count; any other type, or no connected active network,
                    // returns false.
                    ConnectivityManager.TYPE_WIFI -> isConnected = true
                    ConnectivityManager.TYPE_MOBILE -> isConnected = true
                }
            }

            return isConnected
        }


        public fun setReminder(enabled: Boolean) {
            val c = IkiJapanApplication.applicationContext!!
            val editor = c.getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit()
            editor.putBoolean("reminderEnabled", enabled)
            editor.commit()
        }

        public fun reminderEnabled(): Boolean {
            val c = IkiJapanApplication.applicationContext!!

            // Reminders count as enabled until setReminder(false) is stored.
            return c.getSharedPreferences(PREF_NAME, MODE_PRIVATE).getBoolean("reminderEnabled", true)
        }

        public fun storeClientId(clientId: Int) {
            val c = IkiJapanApplication.applicationContext!!
            val editor = c.getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit()
            editor.putInt("clientId", clientId)
            editor.commit()
        }

        public fun getClientId(): Int {
            val c = IkiJapanApplication.applicationContext!!
            // A missing client id reads as 0, which isActivated treats as not activated.
            return c.getSharedPreferences(PREF_NAME, MODE_PRIVATE).getInt("clientId", 0)
        }

        public fun removeClientId() {
            val c = IkiJapanApplication.applicationContext!!
            val editor = c.getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit()
            editor.remove("clientId")
            editor.commit()

        }

        public fun isActivated(): Boolean {
            val clientId = getClientId()
            return clientId != 0
        }

        /**
         * The steps run in order, and the clientId removal happens first, outside any try. A
         * failure in the Realm block skips disconnectWifi, because that call sits inside the same
         * try. File deletion still runs afterwards.
         */
        public fun deactivate() {
            //1. Remove Preferences clientId
            removeClientId()
            //2. Delete Realm
            try {
                val realm = Realm.getDefaultInstance()
                // Realm.deleteRealm refuses to delete while instances are open, so this instance
                // is closed first and only its configuration is passed on.
                realm.close()
                Realm.deleteRealm(realm.configuration)
                //Disconnect Wi-Fi

                disconnectWifi()
            } catch (e: Exception) {
                Timber.e(e, "Unable to delete Realm file")
            }

            //3. Delete downloaded files
            try {
                deleteAllDownloadedFiles()
            } catch (e: Exception) {
                Timber.e(e, "Unable to delete downloaded files")
            }

        }


        public fun storeWeatherData(weather: YahooWeather) {
            val c = IkiJapanApplication.applicationContext!!
            val editor = c.getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit()
            editor.putString("weather", weather.serialize())
            editor.commit()
        }

        public fun getWeatherData(): YahooWeather? {
            val c = IkiJapanApplication.applicationContext!!
            val data = c.getSharedPreferences(PREF_NAME, MODE_PRIVATE).getString("weather", "")
            // An empty or missing stored string gives null instead of being handed to deserialize.
            return if (data.isEmpty()) null else YahooWeather.deserialize(data)
        }

        // Stored as a comma-terminated list, e.g. "1,2,3,"
        public fun storeNextAdToShowIds(ids: List<Int>) {
            val c = IkiJapanApplication.applicationContext!!
            val editor = c.getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit()
            val builder = StringBuilder()
            for (id in ids) {
                builder.append(id.toString())
                builder.append(",")
            }
            editor.putString("nextAdIds", builder.toString())
            editor.commit()
        }

        public fun fetchNextAdToShowIds(): IntArray {

            val c = IkiJapanApplication.applicationContext!!
            val idsStr = c.getSharedPreferences(PREF_NAME, MODE_PRIVATE).getString("nextAdIds", "")
            val ids = ArrayList<Int>()

            // The trailing comma yields an empty last piece, which is skipped. For example,
            // "1,2,3," splits into "1","2","3","" and becomes [1,2,3]. An empty stored string
            // gives an empty array.
            for (id in idsStr.split(",")) {
                if (!id.isEmpty()) {
                    ids.add(id.toInt())
                }
            }
            return ids.toIntArray()
        }

        public fun setAdsFetched(fetched: Boolean) {
            val c = IkiJapanApplication.applicationContext!!
            val editor = c.getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit()
            editor.putBoolean("adsFetched", fetched)
            editor.commit()
        }

        public fun adsFetched(): Boolean {
            val c = IkiJapanApplication.applicationContext!!
            return c.getSharedPreferences(PREF_NAME, MODE_PRIVATE).getBoolean("adsFetched", false)
        }

        public fun isFileExists(fileName: String): Boolean {
            // The path is built from ADS_DIR and the bare name; no directory is created or
            // checked.
            val file = File(ADS_DIR + File.separator + fileName)
            return file.exists()
        }

        public fun showDownloadedFile() {
            Timber.d("Direc: " + ADS_DIR)
            val directory = File(ADS_DIR)

            if (directory.exists()) {
                val files = directory.listFiles()
                Timber.d("Directory exists, file " + files.size)
                for (file in files) {
                    Timber.d("File: " + file)
                }
            } else {
                Timber.d("Directory not exists")
            }
        }

        /**
         * If ADS_DIR does not exist, listFiles returns null and the loop throws. The catch turns
         * that into a printed stack trace, so the call silently does nothing. Only direct children
         * are deleted.
         */
        public fun deleteAllDownloadedFiles() {
            try {
                val directory = File(ADS_DIR)

                val files = directory.listFiles()
                for (file in files) {
                    Timber.d("Delete " + file.absolutePath)
                    file.delete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        public fun saveInputStreamToFile(inputStream: InputStream, fileName: String) {
            try {
                val mediaDir = File(ADS_DIR)

                if (!mediaDir.exists()) {
                    // mkdir creates only the last path element, so the parent of ADS_DIR must
                    // already exist.
                    mediaDir.mkdir()
                }

                val file = File(mediaDir.getPath() + File.separator + fileName)
                // readBytes loads the whole stream into memory before writing, and it replaces any
                // file with the same name.
                file.writeBytes(inputStream.readBytes())
            } catch (e: Exception) {
                // Errors are logged and swallowed, so callers cannot tell whether the file was
                // written.
                Timber.e(e, e.message)
            }

        }

        /**
         * Saves an answer's body and closes it. An error status's body is no image, so it is not saved.
         */
        public fun saveResponseToFile(response: com.squareup.okhttp.Response, fileName: String) {
            // The body is closed whether or not the status was successful, which releases the
            // connection in both cases.
            if (response.isSuccessful) saveInputStreamToFile(response.body().byteStream(), fileName)
            response.body().close()
        }

        fun storeAdsImage(image: Bitmap, fileName: String) {
            val mediaDir = File(ADS_DIR)
            val file = File(mediaDir.getPath() + File.separator + fileName)

            if (!mediaDir.exists()) {
                Timber.d("Creating AdsImage directory")
                // When the directory cannot be created, the image is dropped after a log line;
                // saving happens only if the directory exists or was just created.
                if (!mediaDir.mkdir()) {
                    Timber.d("Failed creating directory")
                } else {
                    saveImage(file, image)
                }


            } else {
                saveImage(file, image)
            }

        }

        public fun saveImage(file: File, image: Bitmap) {
            try {
                Timber.d("Save file in: " + file.absolutePath)
                val outStream = FileOutputStream(file)
                // The image is always written as JPEG at quality 100, whatever extension fileName
                // has.
                image.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
                outStream.close()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        public fun getAdImage(id: Int): Bitmap? {
            val ad = Ad.getById(id)
            // The file name is the text after the last '/'. For example, "img/a.jpg" gives
            // "a.jpg", and a URL with no '/' gives lastIndexOf -1 + 1 = 0, so the whole string is
            // used. This matches the name used when downloading.
            val fileName = ad.image.substring(ad.image.lastIndexOf('/') + 1, ad.image.length)
            val imagePath = ADS_DIR + File.separator + fileName

            // decodeFile returns null when the file is missing or cannot be decoded, which is why
            // the return type is nullable.
            return BitmapFactory.decodeFile(imagePath)
        }

        public fun getAdThumbnail(id: Int): Bitmap? {
            val ad = Ad.getById(id)
            val fileName = ad.thumbnail.substring(ad.thumbnail.lastIndexOf('/') + 1, ad.thumbnail.length)
            val imagePath = ADS_DIR + File.separator + fileName

            return BitmapFactory.decodeFile(imagePath)
        }

        public fun getAdUrl(id: Int): String {
            return Ad.getById(id).url
        }


        public fun fetchNextAdsToShow() {
            Timber.d("Fetching ads...")

            val clientId = getClientId()

            // The call is asynchronous. On failure nothing happens, so the stored ids and the
            // adsFetched flag keep their earlier values. A null list makes `!!` throw inside
            // success.
            apiClient.getRecommendations(clientId, object : Callback<List<Recommendation>> {
                override fun success(list: List<Recommendation>?, response: Response?) {
                    val ids = arrayListOf<Int>()
                    for (r: Recommendation in list!!) {
                        Ad.addOrUpdate(r)
                        ids.add(r.id)
                    }

                    // The ids are stored in the order the API returned them.
                    storeNextAdToShowIds(ids)


                    setAdsFetched(true)

                    // Image downloads start only after the ids and the fetched flag are saved.
                    downloadNextAdToShowImages()
                }

                override fun failure(error: RetrofitError?) {
                }

            })


        }

        public fun downloadNextAdToShowImages() {
            Timber.d("Downloading ad images...")

            val ads: List<Ad> = Ad.getAll()

            // This walks every stored Ad, not only the ids just fetched, and downloads both the
            // main image and the thumbnail.
            for (ad in ads) {

                // Whether an ad is skipped depends only on Ad.imageDownloaded; the thumbnail is
                // fetched or skipped together with the main image.
                if (!Ad.imageDownloaded(ad.id)) {

                    val imageName = ad.image.substring(ad.image.lastIndexOf('/') + 1, ad.image.length)

                    fetchAdImage(ad.image, imageName)
                    // The one-argument substring gives the same result as the two-argument form
                    // used for the image name.
                    fetchAdImage(ad.thumbnail, ad.thumbnail.substring(ad.thumbnail.lastIndexOf('/') + 1))
                }
            }
        }

        public fun fetchAdImage(imageUrl: String, name: String) {
            val request = Request.Builder()
                    .url(imageUrl)
                    .build()

            // enqueue runs the request on OkHttp's worker threads, so the file is written off the
            // caller's thread. A failure only prints a stack trace and is not retried.
            client.newCall(request).enqueue(object : com.squareup.okhttp.Callback {
                override fun onFailure(request: Request, e: IOException) {
                    e.printStackTrace()

                }

                override fun onResponse(response: com.squareup.okhttp.Response) {

                    saveResponseToFile(response, name)
                }
            })

        }


    }

}
