/*
 * Shows a list of recommendation images, and each one opens its link in a browser when tapped.
 * onCreate sets up the toolbar and calls checkRecommendation, which picks the data source from an
 * activation flag read once when the activity is built. If the flag is set, Ad records are looked
 * up by the ids Utils returns; otherwise recommendations come from the API and are copied into
 * fresh Ad objects. Either list goes to RecommendationAdapter, whose rows draw a stored thumbnail
 * bitmap or load the thumbnail URL with Picasso, following the same flag. ImageDownloadCallback
 * decodes an OkHttp response body into a bitmap and sets it on an ImageView on the UI thread.
 */
package com.elvanex.ikijapan

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView

import butterknife.bindView

import com.elvanex.ikijapan.models.Recommendation
import com.elvanex.ikijapan.network.ApiClient
import com.elvanex.ikijapan.network.ApiEndpoint
import com.elvanex.ikijapan.realm.Ad
import com.elvanex.ikijapan.utils.Analytics
import com.elvanex.ikijapan.utils.Utils
import com.flurry.android.FlurryAgent
import com.squareup.okhttp.Callback
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.picasso.Picasso

import java.io.IOException

import retrofit.RetrofitError
import retrofit.client.Response

import timber.log.Timber

class RecommendationActivity : AppCompatActivity() {

    val apiClient: ApiEndpoint = ApiClient.client
    /**
     * Read once at construction, so the flag stays fixed for this activity's life;
     * checkRecommendation and the adapter's getView both branch on it, which keeps the list source
     * and the way images are loaded in step.
     */
    private val isActivated = Utils.isActivated()

    val listView: ListView by bindView(R.id.listView)

    private val client = OkHttpClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommendation)

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(false)

        checkRecommendation()

        FlurryAgent.onPageView()
    }

    private fun checkRecommendation() {
        if (isActivated) {
            Timber.d("Activated")
            // Each id is passed to Ad.getById and the result is added in the same order, so list
            // positions follow the order of the returned ids.
            val adIds = Utils.fetchNextAdToShowIds()
            val ads = ArrayList<Ad>()
            for (id in adIds) {
                ads.add(Ad.getById(id))
            }
            val adapter = RecommendationAdapter(this, ads)
            listView.adapter = adapter
        } else {
            getRecommendations()
        }
    }

    fun getRecommendations() {
        // The results arrive in the callback, where the adapter is set; until then the list view
        // has no adapter.
        apiClient.getRecommendations(null, object : retrofit.Callback<List<Recommendation>> {
            override fun success(list: List<Recommendation>?, response: Response?) {
                val ads = ArrayList<Ad>()
                // A null list leaves ads empty, so the list view gets an adapter with no rows.
                list?.forEach { recommendation ->
                    val ad = Ad()
                    ad.id = recommendation.id.toInt()
                    ad.image = recommendation.image
                    ad.thumbnail = recommendation.thumbnail
                    ad.url = recommendation.url

                    ads.add(ad)
                }
                // getContext returns the activity; inside the anonymous callback, this would refer
                // to the callback object rather than a Context.
                val adapter = RecommendationAdapter(getContext(), ads)
                listView.adapter = adapter
            }

            override fun failure(error: RetrofitError?) {
            }
        })
    }

    fun getContext(): Context {
        return this
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_recommendation, menu)
        return true
    }

    /**
     * Only action_close is handled here, and it finishes the activity; every other item goes to
     * the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId

        when (id) {
            R.id.action_close -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Builds a VIEW intent marked browsable, so the url is handed to an app that can display it.
     */
    fun setOpenUrlIntent(url: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    inner class RecommendationAdapter(context: Context,
                                      recommendations: ArrayList<Ad>) : ArrayAdapter<Ad>(context, R.layout.item_recommendation, recommendations) {

        private inner class ViewHolder {
            var adImage: ImageView? = null
        }

        /**
         * Rows reuse convertView when it is given; the ViewHolder kept in the view's tag saves a
         * findViewById call on each recycled row.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView

            val viewHolder: ViewHolder // view lookup cache stored in tag
            if (convertView == null) {
                // If there's no view to re-use, inflate a brand new view for row
                viewHolder = ViewHolder()
                val inflater = LayoutInflater.from(getContext())
                convertView = inflater.inflate(R.layout.item_recommendation, parent, false)
                viewHolder.adImage = convertView?.findViewById(R.id.imageView) as ImageView
                // Cache the viewHolder object inside the fresh view
                convertView!!.tag = viewHolder
            } else {
                // View is being recycled, retrieve the viewHolder object from tag
                viewHolder = convertView!!.tag as ViewHolder
            }

            val ad = getItem(position)

            // Activated rows use a bitmap that Utils returns for the ad id; other rows load
            // ad.thumbnail as a URL with Picasso into the same ImageView.
            if (isActivated) {
                val adBitmap = Utils.getAdThumbnail(ad.id)
                viewHolder.adImage!!.setImageBitmap(adBitmap)
            } else {
                Picasso.with(getContext())
                        .load(ad.thumbnail)
                        .into(viewHolder.adImage!!)
            }

            // The listener is set again on each bind, so a recycled row opens the url of the ad
            // now at this position and logs that position as a string with the url.
            viewHolder.adImage?.setOnClickListener {
                view ->
                Timber.d("Ad id: " + ad + " " + ad.url)
                setOpenUrlIntent(ad.url)

                Analytics.logAdClicked(position.toString(), ad.url)
            }

            return convertView
        }
    }

    private inner class ImageDownloadCallback(private val imageView: ImageView) : Callback {

        @Throws(IOException::class)
        override fun onResponse(response: com.squareup.okhttp.Response) {
            // A non-success code throws IOException from the callback, so nothing is decoded or
            // shown.
            if (!response.isSuccessful) {
                throw IOException("Unexpected code " + response)
            }
            val inputStream = response.body().byteStream()
            val downloadedImage = BitmapFactory.decodeStream(inputStream)

            // Decoding runs on OkHttp's callback thread, so setting the bitmap is posted to the UI
            // thread, where views may be touched.
            runOnUiThread(object : Runnable {
                override fun run() {
                    imageView.setImageBitmap(downloadedImage)
                }
            })

        }

        /**
         * Failures are only printed; the image view is left as it was.
         */
        override fun onFailure(request: Request, e: IOException) {
            e.printStackTrace()
        }
    }
}
