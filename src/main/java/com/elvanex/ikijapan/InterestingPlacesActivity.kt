/*
 * Shows a list of places read from a bundled JSON asset and opens a details screen for the one
 * tapped. The activity hosts a fragment and a toolbar. The fragment reads the asset into a string
 * and walks the array under the "tokyo" key, building one map per entry that pairs its name with a
 * drawable id derived from its image file name. A SimpleAdapter binds those maps to list rows, and
 * the click listener sends the matching JSON object, as a string, to the details activity.
 */
package com.elvanex.ikijapan

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.ActionBarActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.SimpleAdapter

import com.flurry.android.FlurryAgent

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

class InterestingPlacesActivity : ActionBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interesting_places)
        // The fragment is added only on a fresh start, because after a restore the fragment
        // manager re-creates the one it already holds and adding again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment, PlaceholderFragment()).commit()
        }

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        FlurryAgent.onPageView()
    }

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_interesting_places, menu)
        return true
    }

    public override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId
        // Closing ends the activity, yet the item is still passed to the superclass, whose result
        // is returned.
        if (id == R.id.action_close) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    class PlaceholderFragment : Fragment() {

        public override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                savedInstanceState: Bundle?): View? {
            val rootView = inflater!!.inflate(R.layout.fragment_interesting_places, container, false)
            val context = rootView.context
            val resources = context.resources
            val aList = ArrayList<HashMap<String, String>>()
            try {
                val jObject = JSONObject(loadJSONFromAsset())
                val places = jObject.optJSONArray("tokyo")
                for (i in 0..places.length() - 1) {
                    val hm = HashMap<String, String>()
                    val line = places.optJSONObject(i)
                    val place = line.optString("placename")
                    // The image name loses its extension and gains a "_small" suffix to find a
                    // drawable, so "shrine.png" is looked up as "shrine_small"; getIdentifier
                    // returns 0 when no such drawable exists.
                    val imageName = line.optString("image").substring(0, line.optString("image").lastIndexOf('.'))
                    val resourceId = resources.getIdentifier(imageName + "_small", "drawable", context.packageName)
                    Timber.d("ResourceId: " + resourceId + ", ImageName" + imageName)
                    hm.put("txt", line.optString("name"))
                    // The id is stored as text because SimpleAdapter, given a string for an
                    // ImageView, parses it as an integer resource id.
                    hm.put("place", resourceId.toString())
                    aList.add(hm)
                }

                // Keys in from pair by index with view ids in to: "place" fills R.id.place and
                // "txt" fills R.id.txt.
                val from = arrayOf("place", "txt")
                val to = intArrayOf(R.id.place, R.id.txt)
                val adapter = SimpleAdapter(activity.baseContext, aList,
                        R.layout.placelistview_layout, from, to)
                val listview = rootView.findViewById(R.id.listview) as ListView
                listview.setAdapter(adapter)
                listview.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                        //Launch details activity.
                        val intent = Intent(activity, InterestingPlacesDetailsActivity::class.java)
                        // A row position equals its array index because aList was built in array
                        // order with one map per element, so the tapped entry is read straight
                        // from places.
                        intent.putExtra("jsonArray", places.optJSONObject(position).toString())
                        startActivity(intent)
                    }
                })

            } catch (e: JSONException) {
                // JSON errors are only logged, and the view is still returned, without an adapter
                // if parsing failed before one was set.
                e.printStackTrace()
            }

            return rootView
        }

        public override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
        }

        fun loadJSONFromAsset(): String? {
            var json: String? = null
            try {
                val `is` = resources.assets.open("places.json")

                // The buffer is sized from available() and filled by a single read, then the bytes
                // are decoded as UTF-8.
                val size = `is`.available()

                val buffer = ByteArray(size)

                `is`.read(buffer)

                `is`.close()

                json = String(buffer, charset("UTF-8"))
            } catch (ex: IOException) {
                ex.printStackTrace()
                // Null tells the caller that the asset could not be read.
                return null
            }

            return json

        }

        fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
            // Reports every child as not selectable, whatever positions are passed.
            return false
        }
    }
}
