/*
 * Displays common phrases grouped by category, with meanings in the language the activity was
 * started with. The activity reads that language from its intent, titles the toolbar with it and
 * hosts a fragment. The fragment reads the language back from its activity and parses the bundled
 * phrases.json asset into Group objects. It gives these to an expandable list adapter, which turns
 * each group into a header row and each phrase into a child row. Child rows show the meaning in
 * the chosen language and the Japanese text followed by its intonation in parentheses.
 */
package com.elvanex.ikijapan

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView

import com.elvanex.ikijapan.models.Group
import com.elvanex.ikijapan.models.Phrase
import com.flurry.android.FlurryAgent

import java.io.IOException

import org.json.JSONArray
import org.json.JSONException

class CommonPhrasesDetailsActivity : AppCompatActivity() {
    /**
     * Set in onCreate from the intent; the fragment reads it in onCreateView and forces it
     * non-null, so it must be assigned before the fragment's view is built.
     */
    var lang: IkiConstants.Language? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_phrases_details)
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, PlaceholderFragment()).commit()
        }

        // The launching intent must carry a Language under "language"; the cast to a non-null type
        // fails if the extra is absent.
        lang = intent.getSerializableExtra("language") as IkiConstants.Language

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.title = lang.toString()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // logs page
        FlurryAgent.onPageView()
    }

    /**
     * No items are inflated, so the menu is empty even though true is returned.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    class PlaceholderFragment : Fragment() {

        var listView: ExpandableListView? = null
        /**
         * Keys are the positions of the categories in the JSON array, so they run 0 to n-1 and the
         * adapter can look groups up by list position.
         */
        var groups = SparseArray<Group>()

        override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                                  savedInstanceState: Bundle?): View? {
            val activity = activity as CommonPhrasesDetailsActivity
            val lang = activity.lang
            // The key selects which field of each phrase object supplies the meaning text.
            val langkey = getLangKey(lang!!)
            val rootView = inflater!!.inflate(R.layout.fragment_common_phrases_details, container, false)
            listView = rootView.findViewById(R.id.phrasesListView) as ExpandableListView
            try {
                // The asset is expected to be an array of objects, each with a "category" string
                // and a "phrases" array whose entries hold per-language keys plus "jp" and
                // "intonation".
                val jsonArray = JSONArray(loadJSONFromAsset())
                for (i in 0..jsonArray.length() - 1) {
                    val obj = jsonArray.optJSONObject(i)
                    val category = obj.optString("category")
                    val phrases = obj.optJSONArray("phrases")
                    val group = Group(category)
                    for (j in 0..phrases.length() - 1) {
                        val phraseObj = phrases.optJSONObject(j)
                        val phrase = Phrase()
                        // optString yields an empty string when the key is missing, so a phrase
                        // with no translation shows a blank meaning.
                        phrase.meaning = phraseObj.optString(langkey)
                        val japStr = phraseObj.optString("jp")
                        val intonationStr = phraseObj.optString("intonation")
                        // For example, jp "X" and intonation "Y" give "X (Y)"; a missing
                        // intonation gives "X ()".
                        phrase.japanese = "$japStr ($intonationStr)"
                        group.children.add(phrase)
                    }
                    groups.append(i, group)
                }
                val adapter = MyExpandableAdapter(activity, groups)
                listView?.setAdapter(adapter)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return rootView
        }

        override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
        }

        /**
         * Reads the whole asset with one read into a buffer sized by available() and decodes it as
         * UTF-8; returns null if opening or reading throws.
         */
        fun loadJSONFromAsset(): String? {
            var json: String? = null
            try {
                val `is` = resources.assets.open("phrases.json")
                val size = `is`.available()
                val buffer = ByteArray(size)
                `is`.read(buffer)
                `is`.close()
                json = String(buffer, charset("UTF-8"))
            } catch (ex: IOException) {
                ex.printStackTrace()
                return null
            }

            return json
        }

        /**
         * Any language not listed falls back to "jp", so its meaning column repeats the Japanese
         * text.
         */
        fun getLangKey(lang: IkiConstants.Language): String {
            val langKey: String
            when (lang) {
                IkiConstants.Language.ENGLISH -> langKey = "en"
                IkiConstants.Language.CHI_SIM -> langKey = "ch-s"
                IkiConstants.Language.CHI_TRA -> langKey = "ch-t"
                IkiConstants.Language.MALAY -> langKey = "my"
                IkiConstants.Language.THAILAND -> langKey = "th"
                else -> langKey = "jp"
            }
            return langKey
        }

        //===========================================================================================
        //Expandable list Adapter inner class
        inner class MyExpandableAdapter(var activity: Activity, private val groups: SparseArray<Group>) :
                BaseExpandableListAdapter() {
            var inflater: LayoutInflater

            init {
                inflater = activity.layoutInflater
            }

            override fun getGroupCount(): Int {
                return groups.size()
            }

            override fun getChildrenCount(groupPosition: Int): Int {
                // SparseArray lookup is by key, which equals the position because groups were
                // appended with their array index.
                return groups[groupPosition].children.size
            }

            override fun getGroup(groupPosition: Int): Any {
                return groups[groupPosition]
            }

            override fun getChild(groupPosition: Int, childPosition: Int): Any {
                return groups[groupPosition].children[childPosition]
            }

            /**
             * Every id is 0; this matches hasStableIds returning false, so the list does not rely
             * on ids.
             */
            override fun getGroupId(groupPosition: Int): Long {
                return 0
            }

            override fun getChildId(groupPosition: Int, childPosition: Int): Long {
                return 0
            }

            override fun hasStableIds(): Boolean {
                return false
            }

            override fun getGroupView(groupPosition: Int, isExpanded: Boolean, view: View?,
                                      viewGroup: ViewGroup): View {
                // Reuses the recycled row when the list supplies one and inflates a new one only
                // when it is null.
                var newView = view
                if (newView == null) {
                    newView = inflater.inflate(R.layout.phrases_group_layout, null)
                }
                val group = getGroup(groupPosition) as Group
                val groupTitleTV = newView!!.findViewById(R.id.groupTV) as TextView
                groupTitleTV.setText(group.title)
                return newView
            }

            override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?,
                                      parent: ViewGroup): View {
                // The child at the given positions is a Phrase taken from its group's children
                // list.
                val children = getChild(groupPosition, childPosition) as Phrase
                var newView = convertView
                if (newView == null) {
                    newView = inflater.inflate(R.layout.phrases_item, null)
                }
                val textMeaning = newView!!.findViewById(R.id.phraseMeaning) as TextView
                val textJapanese = newView.findViewById(R.id.phraseJapan) as TextView
                textMeaning.text = children.meaning
                textJapanese.text = children.japanese
                return newView
            }

            /**
             * Phrase rows cannot be selected, so tapping them does nothing.
             */
            override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
                return false
            }
        }
    }
}
