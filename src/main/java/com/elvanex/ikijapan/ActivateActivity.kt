/*
 * Runs the Wi-Fi activation screen: once the activation code and age pass validation, it fetches
 * the device, looks up the rental for the code, reuses or registers a client, stores the router
 * credentials, saves ad recommendations and downloads their images. The steps are chained through
 * Retrofit callbacks, so each step starts only from the previous step's success. They share
 * clientId and wifiRouterId along the way. A progress dialog is shown for the whole chain. It is
 * closed by any step's failure, by a wrong code, or when every ad image has been counted, at which
 * point the activity finishes.
 */
package com.elvanex.ikijapan

import android.app.ProgressDialog
import android.location.LocationManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.EditText

import butterknife.bindView

import com.elvanex.ikijapan.models.Client
import com.elvanex.ikijapan.models.Device
import com.elvanex.ikijapan.models.Pager
import com.elvanex.ikijapan.models.Recommendation
import com.elvanex.ikijapan.models.Rental
import com.elvanex.ikijapan.models.WifiRouter
import com.elvanex.ikijapan.network.ApiClient
import com.elvanex.ikijapan.network.ApiEndpoint
import com.elvanex.ikijapan.realm.Ad
import com.elvanex.ikijapan.utils.Analytics
import com.elvanex.ikijapan.utils.DeviceUtils
import com.elvanex.ikijapan.utils.Helpers
import com.elvanex.ikijapan.utils.Utils
import com.flurry.android.FlurryAgent
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request

import info.hoang8f.android.segmented.SegmentedGroup

import java.io.IOException

import retrofit.RetrofitError
import retrofit.client.Response

import timber.log.Timber

class ActivateActivity : AppCompatActivity() {

    val activationEditText: EditText by bindView(R.id.activationEditText)
    val ageEditText: EditText by bindView(R.id.ageEditText)
    val genderSegmentedGroup: SegmentedGroup by bindView(R.id.genderSegmentedGroup)
    val registerButton: Button by bindView(R.id.registerButton)

    /**
     * Starts as MALE to match the radio button that onCreate checks before the listener exists.
     */
    var gender = IkiConstants.Gender.MALE

    /**
     * Set by getClient or registerClient, and needed later by getRecommendations.
     */
    var clientId: Int? = null
    /**
     * Set in getRental from the matched rental, and read by getWifiRouter.
     */
    var wifiRouterId: Int? = null
    val apiClient: ApiEndpoint = ApiClient.client
    /**
     * The number of image results expected (two per ad), compared against downloadCount in
     * checkDownloadProgress.
     */
    var adImageCount = 0
    /**
     * Counts finished image downloads, failed ones included, and is changed only inside the
     * synchronized checkDownloadProgress.
     */
    var downloadCount = 0
    private val client = OkHttpClient()
    var progressDialog: ProgressDialog? = null
    val locProvider = LocationManager.PASSIVE_PROVIDER

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate)
        val toolbar = findViewById(R.id.toolbar) as Toolbar?
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The initial check happens before the listener is attached, so gender keeps its default
        // rather than being set by the listener.
        genderSegmentedGroup.check(R.id.maleRadioButton)
        // Any checked id other than the two buttons leaves gender unchanged.
        genderSegmentedGroup.setOnCheckedChangeListener { radioGroup, checkedId ->
            when (checkedId) {
                R.id.maleRadioButton -> gender = IkiConstants.Gender.MALE
                R.id.femaleRadioButton -> gender = IkiConstants.Gender.FEMALE
            }
        }

        registerButton.setOnClickListener {
            Timber.d("Register button tapped")
            Helpers.hideKeyboard(this@ActivateActivity)
            pushActivateButton()
        }

        FlurryAgent.onPageView()
    }

    fun showProgressDialog() {
        // Each call builds a new dialog and replaces the reference, so hideProgressDialog only
        // dismisses the latest one.
        progressDialog = ProgressDialog(this)
        progressDialog?.setMessage("Activating Wi-Fi Service...")
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog?.setCancelable(false)
        // Progress is a percentage, matching ProgressDialog's default maximum of 100.
        progressDialog?.progress = 0
        progressDialog?.show()
    }

    fun updateProgress(progress: Int) {
        Timber.d("Progress: $progress")
        progressDialog?.progress = progress
    }

    fun hideProgressDialog() {
        progressDialog?.dismiss()
    }


    /**
     * Checks connectivity first, so no validation toasts appear while offline, and only a
     * validated form starts the network chain.
     */
    fun pushActivateButton() {
        if (!Utils.hasInternet()) {
            Timber.d("No internet")
            Helpers.showToast("No internet connection")
        } else {
            if (formValidated()) {
                Timber.d("All data valid, start registering..")
                startRegister()
            }
        }
    }


    fun formValidated(): Boolean {
        // Checks run in this order; the empty-age check comes before isAgeValid, so that empty
        // text gets its own message.
        if (activationEditText.length() == 0) {
            Helpers.showToast("Please enter activation code")
            return false
        } else if (ageEditText.length() == 0) {
            Helpers.showToast("Please enter age")
            return false
        } else if (!isAgeValid()) {
            Helpers.showToast("Please enter valid age")
            return false
        }
        return true
    }

    fun isAgeValid(): Boolean {
        val ageText = ageEditText.text.toString()
        // Text that is not a number or is too large for an Int is not valid; ages from 1 to 150
        // inclusive are accepted.
        val age = ageText.toIntOrNull() ?: return false
        return age >= 1 && age <= 150
    }

    /**
     * Step 1 of the chain; the dialog opened here stays up until a failure, a wrong code or the
     * end of the image downloads.
     */
    fun startRegister() {
        // 1. Get device
        Timber.d("Getting user device...")
        showProgressDialog()
        DeviceUtils.getDevice(object : retrofit.Callback<Device> {
            override fun success(device: Device?, response: Response?) {
                Timber.d("Got it! deviceId=${device?.id}")
                // Control passes to the rental lookup only from this success callback.
                getRental(device!!)
            }

            override fun failure(error: RetrofitError?) {
                Timber.e(error, "Failure on DeviceUtils.getDevice!")
                hideProgressDialog()
                Helpers.showToast("Error, please try again.")
                // Every Retrofit failure in the chain ends the same way: hide the dialog, show a
                // toast, and log a failed attempt.
                Analytics.logActivateAttempted(false)
            }
        }, null)

    }

    /**
     * Looks up rentals by the raw activation code text; a page with a count of 0 means the code
     * matched nothing.
     */
    fun getRental(device: Device) {
        val activationCode = activationEditText.text.toString()
        Timber.d("Getting rental for code=$activationCode...")
        apiClient.getRentals(activationCode, object : retrofit.Callback<Pager<Rental>> {
            override fun success(pager: Pager<Rental>?, response: Response?) {
                // A wrong code hides the dialog but, unlike a failure, logs no analytics attempt.
                if (pager?.count == 0) {
                    Timber.d("Wrong code!")
                    hideProgressDialog()
                    Helpers.showToast("Wrong activation code. Please try again.")
                } else {
                    val rental = pager?.first
                    // Kept in a field because getWifiRouter runs two steps later with no rental
                    // argument.
                    wifiRouterId = rental?.wifiRouterId
                    Timber.d("Got it! rentalId=${rental?.id}")
                    getClient(device, rental!!)
                }
            }

            override fun failure(error: RetrofitError?) {
                Timber.e(error, "Failure on ApiClient.getRentals! code=" + activationCode)
                hideProgressDialog()
                Helpers.showToast("Error, please try again.")
                Analytics.logActivateAttempted(false)
            }
        })
    }

    fun getClient(device: Device, rental: Rental) {
        Timber.d("Creating client...")
        // A client that already exists for this device and rental is reused; only an empty result
        // leads to registering a new one.
        apiClient.getClients(device.id, rental.id, object : retrofit.Callback<Pager<Client>> {
            override fun success(pager: Pager<Client>?, response: Response?) {
                if (pager?.count == 0) {
                    registerClient(device, rental)
                } else {
                    val client = pager?.first
                    clientId = client?.id
                    // Stores the id the same way registerClient does, so either path leaves the
                    // same stored state.
                    Utils.storeClientId(clientId!!)
                    Timber.d("Using existing client. clientId=$clientId")
                    getWifiRouter()
                }
            }

            override fun failure(error: RetrofitError?) {
                hideProgressDialog()
                Helpers.showToast("Error, please try again.")
                Analytics.logActivateAttempted(false)
            }
        })
    }

    fun registerClient(device: Device, rental: Rental) {
        Timber.d("Registering client...")
        val client = Client()
        // Relies on formValidated having accepted this text as a whole number from 1 to 150.
        val age = ageEditText.text.toString().toInt()
        client.setAge(age)
        client.setGender(gender.toString())
        client.setDevice(device.id)
        client.setRental(rental.id)
        apiClient.createClient(client, object : retrofit.Callback<Client> {
            override fun success(client: Client?, response: Response?) {
                Timber.d("Registered! clientId=" + client?.id)
                clientId = client?.id
                Utils.storeClientId(clientId!!)
                getWifiRouter()
            }

            override fun failure(error: RetrofitError?) {
                hideProgressDialog()
                Helpers.showToast("Error, please try again.")
                Analytics.logActivateAttempted(false)
            }
        })
    }

    fun getWifiRouter() {
        Timber.d("Getting wifi router...")
        // Depends on getRental having set wifiRouterId earlier in the chain.
        apiClient.getWifiRouter(wifiRouterId!!, object : retrofit.Callback<WifiRouter> {
            override fun success(wifiRouter: WifiRouter?, response: Response?) {
                Timber.d("Got it! id=" + wifiRouter?.id)
                val ssid = wifiRouter!!.ssid
                val password = wifiRouter.password
                // The stored pair is read back in checkDownloadProgress to name the network in the
                // final toast.
                Utils.storeSsidAndPassword(ssid, password)
                getRecommendations()
            }

            override fun failure(error: RetrofitError?) {
                hideProgressDialog()
                Helpers.showToast("Error, please try again.")
                Analytics.logActivateAttempted(false)
            }
        })
    }

    fun getRecommendations() {
        Timber.d("Getting recommendations...")
        // Depends on clientId from either getClient or registerClient.
        apiClient.getRecommendations(clientId!!, object : retrofit.Callback<List<Recommendation>> {
            override fun success(recommendations: List<Recommendation>?, response: Response?) {
                Timber.d("Got it! Saving locally...")
                // Ids are collected in the order the server returned them and stored as the queue
                // of ads to show next.
                val ads = arrayListOf<Int>()
                for (r in recommendations!!) {
                    Ad.addOrUpdate(r)
                    ads.add(r.id)
                }
                Utils.storeNextAdToShowIds(ads)
                // Marks ads as fetched before any image is downloaded.
                Utils.setAdsFetched(true)
                downloadAdImages()
            }

            override fun failure(error: RetrofitError?) {
                hideProgressDialog()
                Helpers.showToast("Error, please try again.")
                Analytics.logActivateAttempted(false)
            }
        })
    }

    fun downloadAdImages() {
        Timber.d("Download ad images..")
        // Reads every stored ad, not only the ones just returned, so older ads with missing images
        // are downloaded too.
        val ads = Ad.getAll()
        // Each ad has a main image and a thumbnail
        adImageCount = ads.size * 2
        // Every ad adds exactly 2 to downloadCount: at once when its images are already
        // downloaded, or one per image callback otherwise. With no ads, nothing is awaited.
        if (ads.isEmpty()) checkDownloadProgress(0)
        for (ad in ads) {
            // Takes the text after the last '/'; with no slash, lastIndexOf gives -1 and the whole
            // string is used.
            val mainAdName = ad.image.substring(ad.image.lastIndexOf('/') + 1, ad.image.length)
            val thumbnailName = ad.thumbnail.substring(ad.thumbnail.lastIndexOf('/') + 1, ad.thumbnail.length)
            val downloadStatus = Ad.imageDownloaded(ad.id)

            Timber.d("AD Description, " +
                    "url=${ad.image}, " +
                    "ad_name=${mainAdName}" + "\n, " +
                    "thumbnail-url=${ad.thumbnail}, " +
                    "thumbnail-name=${thumbnailName}, " +
                    "Download status=${downloadStatus}")

            if (!downloadStatus) {
                fetchAdImage(ad.image, mainAdName)
                fetchThumbnailImage(ad.thumbnail, thumbnailName)
            } else {
                // Counts both images at once so the total can still reach adImageCount.
                checkDownloadProgress(2)
            }
        }
    }

    /**
     * The request is enqueued asynchronously, so its callbacks run off the calling thread and may
     * arrive in any order relative to the others.
     */
    fun fetchAdImage(imageUrl: String, name: String) {
        val request = Request.Builder().url(imageUrl).build()
        client.newCall(request).enqueue(object : com.squareup.okhttp.Callback {
            override fun onFailure(request: Request, e: IOException) {
                Timber.e(e, e.message)
                // A failed download still counts as one result; otherwise the total would never be
                // reached and the dialog would stay open.
                checkDownloadProgress(1)
            }

            override fun onResponse(response: com.squareup.okhttp.Response) {
                // An error status's body is not saved, but still counts as a result.
                Utils.saveResponseToFile(response, name)
                Timber.d("Finished download main image: ${name}")
                checkDownloadProgress(1)
            }
        })
    }

    /**
     * Works like fetchAdImage; the two are separate only for their log text.
     */
    fun fetchThumbnailImage(imageUrl: String, name: String) {
        val request = Request.Builder().url(imageUrl).build()
        client.newCall(request).enqueue(object : com.squareup.okhttp.Callback {
            override fun onFailure(request: Request, e: IOException) {
                Timber.e(e, e.message)
                checkDownloadProgress(1)
            }

            override fun onResponse(response: com.squareup.okhttp.Response) {
                Utils.saveResponseToFile(response, name)
                Timber.d("Finished download thumbnail image: ${name}")
                checkDownloadProgress(1)
            }
        })
    }

    @Synchronized
    fun checkDownloadProgress(finished: Int) {
        // Download callbacks run on several threads, so counting and checking share one lock.
        downloadCount += finished
        Timber.d("No ${downloadCount}/${adImageCount} ad images downloaded")
        // For example, 4 of 6 gives 66.66…, shown as 66. With no ads, 0/0 in float is NaN, which
        // toInt turns into 0.
        val progress = (downloadCount.toFloat() / adImageCount) * 100
        updateProgress(progress.toInt())
        // Uses >= instead of ==, and with zero ads the test 0 >= 0 ends the flow at once.
        if (downloadCount >= adImageCount) {
            hideProgressDialog()
            Timber.d("Finished download all ad & thumbnail")
            // finish only schedules the activity to close, so the toast and the analytics call
            // below still run.
            finish()
            val ssidPassword = Utils.fetchSsidAndPassword()
            // Shows the first value of the pair stored by getWifiRouter.
            Helpers.showLongToast("Wi-Fi service activated (" + ssidPassword.first + ")")
            Analytics.logActivateAttempted(true)
        }
    }
}
