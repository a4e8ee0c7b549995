/*
 * Shows one place's details from a JSON object passed as the "jsonArray" string extra of the
 * launching intent. onCreate parses that object and sets the toolbar title from "name". It then
 * hands the object to setupData, which builds a header (image, about, details) and a list of Spot
 * rows from the optional "spot" array; SpotAdapter renders those rows. Image names have their
 * extension removed and are resolved to drawable ids by name. The nested fragment parses the same
 * extra into a SimpleAdapter list and sets its ListView tall enough to hold every row.
 */
package com.elvanex.ikijapan

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView

import butterknife.bindView

import com.flurry.android.FlurryAgent

import org.json.JSONException
import org.json.JSONObject

class InterestingPlacesDetailsActivity : AppCompatActivity() {

    /**
     * Set by setupData from the header layout; these stay null until onCreate has called it.
     */
    var placeImg: ImageView? = null
    var aboutLbl: TextView? = null
    var detailLbl: TextView? = null
    /**
     * Bound through the bindView delegate, so the lookup happens on first access, which comes
     * after setContentView has installed the layout.
     */
    val listView: ListView by bindView<ListView>(R.id.listView)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_places_details)

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The extra holds a single JSON object despite its key; malformed text or a missing "name"
        // throws JSONException, which is not caught here.
        val jsonObj = JSONObject(intent.getStringExtra("jsonArray"))
        val placename = jsonObj.getString("name")
        supportActionBar!!.title = placename

        setupData(jsonObj)

        FlurryAgent.onPageView()
    }

    private fun setupData(jsonObj: JSONObject) {
        val about = jsonObj.getString("about")
        val details = jsonObj.getString("details")
        // Drops the extension, so "temple.jpg" becomes "temple". A name with no dot makes
        // lastIndexOf return -1, and substring then throws. getIdentifier returns 0 when no
        // drawable matches.
        val imagename = jsonObj.getString("image").substring(0, jsonObj.optString("image").lastIndexOf('.'))
        val res = resources.getIdentifier(imagename, "drawable", packageName)

        val spots = ArrayList<Spot>()
        val inf = LayoutInflater.from(baseContext)
        // Inflated without a parent; the ListView supplies its layout params when it is added as a
        // header.
        val headerView = inf.inflate(R.layout.header_places_details, null)
        placeImg = headerView.findViewById(R.id.placeImage) as ImageView?
        aboutLbl = headerView.findViewById(R.id.placeAbout) as TextView?
        detailLbl = headerView.findViewById(R.id.placeDetails) as TextView?
        val spotTitle = headerView.findViewById(R.id.detailSpot) as TextView
        // isNull is true both when "spot" is absent and when it is JSON null. The spot title is
        // made visible only when an array is present.
        if (!jsonObj.isNull("spot")) {
            val dataSpot = jsonObj.getJSONArray("spot")
            // An empty array gives the empty range 0..-1, so no spots are added but the title is
            // still shown.
            for (i in 0..dataSpot.length() - 1) {
                val obj = dataSpot.getJSONObject(i)
                val spotName = obj.optString("name")
                val spotAbout = obj.optString("about")
                val spotDetails = obj.optString("details")
                // Keeps the base name without extension; SpotAdapter adds "_small" when it
                // resolves the drawable.
                val spotImage = obj.optString("image").substring(0, obj.optString("image").lastIndexOf('.'))
                val data = Spot(spotName, spotAbout, spotDetails, spotImage)
                spots.add(data)
            }
            spotTitle.visibility = View.VISIBLE
        }

        placeImg!!.setImageResource(res)
        aboutLbl!!.text = about
        detailLbl!!.text = details

        // The header is added before the adapter is set, because older platform versions throw if
        // a header is added afterwards. The ListView then wraps the adapter so the header sits
        // above the spots.
        listView.addHeaderView(headerView)
        val adapter = SpotAdapter(this, spots)
        listView.adapter = adapter
    }

    /**
     * imgUrl holds the extension-less drawable name built in setupData.
     */
    class Spot(val title: String, val about: String, val details: String, val imgUrl: String)

    /**
     * Declared inner so it can reach the activity's resources and packageName.
     */
    inner class SpotAdapter(context: Context, spots: ArrayList<Spot>) : ArrayAdapter<Spot>(context, R.layout.item_spot, spots) {

        /**
         * A null convertView means a new row: it is inflated and its children are cached in a
         * ViewHolder stored as the tag. A recycled row reads that tag back, which skips the
         * findViewById lookups.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            val viewHolder: ViewHolder
            var convertView = convertView
            if (convertView == null) {
                val inflater = LayoutInflater.from(context)
                convertView = inflater.inflate(R.layout.item_spot, parent, false)
                viewHolder = ViewHolder()
                viewHolder.titleView = convertView?.findViewById(R.id.titleTextView) as TextView
                viewHolder.aboutView = convertView?.findViewById(R.id.aboutTextView) as TextView
                viewHolder.detailsView = convertView?.findViewById(R.id.detailsTextView) as TextView
                viewHolder.spotImage = convertView?.findViewById(R.id.imageView) as ImageView
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }

            val spot = getItem(position)
            viewHolder.titleView!!.text = spot.title
            viewHolder.aboutView!!.text = spot.about
            viewHolder.detailsView!!.text = spot.details

            val imgName = spot.imgUrl
            // For example, "temple" resolves the drawable "temple_small"; a name with no match
            // gives id 0.
            val res = resources.getIdentifier(imgName + "_small", "drawable", packageName)
            viewHolder.spotImage!!.setImageResource(res)

            return convertView
        }

        private inner class ViewHolder {
            var titleView: TextView? = null
            var aboutView: TextView? = null
            var detailsView: TextView? = null
            var spotImage: ImageView? = null
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    class PlaceholderFragment : Fragment() {

        /**
         * Fills the same fields as setupData, reading the host activity's intent. Any
         * JSONException is caught and printed, so the view is returned filled only up to the point
         * of failure.
         */
        override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                                  savedInstanceState: Bundle?): View? {
            val rootView = inflater!!.inflate(R.layout.fragment_interesting_places_details, container, false)
            val pDetail = rootView.findViewById(R.id.placeDetails) as TextView
            val pAbout = rootView.findViewById(R.id.placeAbout) as TextView

            val myImageView = rootView.findViewById(R.id.placeImage) as ImageView

            try {
                val jsonObj = JSONObject(activity.intent.getStringExtra("jsonArray"))
                val details = jsonObj.getString("details")
                val about = jsonObj.getString("about")

                val imagename = jsonObj.getString("image").substring(0, jsonObj.optString("image").lastIndexOf('.'))
                val res = resources.getIdentifier(imagename, "drawable", activity.packageName)
                myImageView.setImageResource(res)
                pDetail.text = details
                pAbout.text = about


                if (!jsonObj.isNull("spot")) {
                    val spotTitle = rootView.findViewById(R.id.detailSpot) as TextView
                    spotTitle.setBackgroundResource(R.color.detail_background)
                    spotTitle.text = "SPOTS"

                    try {
                        val context = rootView.context
                        // Each map is one row. SimpleAdapter binds only the keys listed in from to
                        // the matching ids in to, so "place" goes to R.id.place and "txt" to
                        // R.id.txt.
                        val aList = ArrayList<HashMap<String, String>>()
                        val dataspot = jsonObj.getJSONArray("spot")
                        for (i in 0..dataspot.length() - 1) {
                            val hmap = HashMap<String, String>()
                            val obj = dataspot.getJSONObject(i)
                            val spotImage = obj.optString("image").substring(0, obj.optString("image").lastIndexOf('.'))
                            val resourceId = context.resources.getIdentifier(spotImage, "drawable", context.packageName)
                            hmap.put("txt", obj.optString("name"))
                            // The resource id is stored as text; SimpleAdapter parses such a
                            // string as an integer and sets it as the ImageView's resource.
                            hmap.put("place", resourceId.toString())
                            hmap.put("txt1", obj.optString("about"))
                            hmap.put("txt2", obj.optString("details"))
                            aList.add(hmap)
                        }

                        val from = arrayOf("place", "txt")
                        val to = intArrayOf(R.id.place, R.id.txt)

                        val adapter = SimpleAdapter(activity.baseContext, aList, R.layout.spotlistview_layout, from, to)
                        val listView = rootView.findViewById(R.id.listview) as ListView
                        listView.adapter = adapter

                        // Must run after the adapter is set, since the measuring reads rows from
                        // it.
                        setListViewHeightBasedOnChildren(listView)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }


                }


            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return rootView
        }

        /**
         * Sets the list's height to the sum of its rows' measured heights plus the dividers
         * between them. Each row is built with no recycled view and measured with spec 0
         * (unspecified), so it reports its natural height. For example, three 100px rows with 2px
         * dividers give 300 + 2*2 = 304.
         */
        fun setListViewHeightBasedOnChildren(listView: ListView) {
            val listAdapter = listView.adapter
                    ?: // pre-condition
                    return

            var totalHeight = 0
            for (i in 0..listAdapter.count - 1) {
                val listItem = listAdapter.getView(i, null, listView)
                listItem.measure(0, 0)
                totalHeight += listItem.measuredHeight
            }

            val params = listView.layoutParams
            // count-1 dividers, since the dividers sit only between rows.
            params.height = totalHeight + listView.dividerHeight * (listAdapter.count - 1)
            listView.layoutParams = params


        }

        override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

        }
    }
}
