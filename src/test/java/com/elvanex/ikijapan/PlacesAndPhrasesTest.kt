/*
 * Walks from the main screen into the places list and its details, with and without spots, closes
 * it from the menu, and opens the phrases of two languages to check title, meaning and Japanese.
 */
package com.elvanex.ikijapan

import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlacesAndPhrasesTest {

    /**
     * Clicks a place row and builds InterestingPlacesDetailsActivity from the intent the list
     * started, so the details screen gets exactly what a tap sends.
     */
    private fun placeDetails(places: InterestingPlacesActivity, position: Int): InterestingPlacesDetailsActivity {
        val list = places.find<ListView>(R.id.listview)
        // performItemClick needs a row view, so the adapter makes one with no view to reuse; the
        // id argument is 0.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        val intent = shadowOf(places).nextStartedActivity
        return Robolectric.buildActivity(InterestingPlacesDetailsActivity::class.java, intent).setup().get()
    }

    @Test
    fun placesListOpensDetailsWithAndWithoutSpots() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.find<Button>(R.id.interestingPlacesButton).performClick()
        val places = Robolectric.buildActivity(InterestingPlacesActivity::class.java,
                shadowOf(main).nextStartedActivity).setup().get()
        val list = places.find<ListView>(R.id.listview)
        assertEquals(3, list.adapter.count)
        val row = list.adapter.getView(0, null, list)
        assertEquals("Senso-ji Temple", row.findViewById<TextView>(R.id.txt).text)
        assertNotNull(row.findViewById<ImageView>(R.id.place).drawable)

        // Place 0 has spots: the spot header is visible and three spots are listed, the second
        // titled Kaminarimon.
        val withSpots = placeDetails(places, 0)
        assertEquals("Senso-ji Temple", withSpots.supportActionBar!!.title)
        assertEquals("Tokyo's oldest temple, founded in 628.", withSpots.find<TextView>(R.id.placeAbout).text)
        assertNotNull(withSpots.find<ImageView>(R.id.placeImage).drawable)
        assertEquals(View.VISIBLE, withSpots.find<TextView>(R.id.detailSpot).visibility)
        val spots = withSpots.find<ListView>(R.id.listView)
        assertEquals(3, spots.adapter.count)
        assertEquals("Kaminarimon", spots.adapter.getView(1, null, spots).findViewById<TextView>(R.id.titleTextView).text)

        // Place 1 has none: the header is hidden, yet the spot list still reports one row.
        val withoutSpots = placeDetails(places, 1)
        assertEquals(View.GONE, withoutSpots.find<TextView>(R.id.detailSpot).visibility)
        assertEquals(1, withoutSpots.find<ListView>(R.id.listView).adapter.count)

        // The close menu item finishes the places screen itself.
        shadowOf(places).clickMenuItem(R.id.action_close)
        assertTrue(places.isFinishing)
    }

    /**
     * Opens the details for the language at position and returns its title with the meaning and
     * Japanese of the first phrase in the first group; every language is expected to have three
     * groups.
     */
    private fun phrases(languages: CommonPhrasesActivity, position: Int): Pair<CharSequence?, List<CharSequence>> {
        val list = languages.find<ListView>(R.id.listView)
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        val intent = shadowOf(languages).nextStartedActivity
        val details = Robolectric.buildActivity(CommonPhrasesDetailsActivity::class.java, intent).setup().get()
        val phrases = details.find<ExpandableListView>(R.id.phrasesListView)
        val adapter = phrases.expandableListAdapter
        assertEquals(3, adapter.groupCount)
        // A null convertView makes the adapter build a fresh child view for group 0, child 0.
        val child = adapter.getChildView(0, 0, false, null, phrases)
        return Pair(details.supportActionBar!!.title, listOf(
                child.findViewById<TextView>(R.id.phraseMeaning).text, child.findViewById<TextView>(R.id.phraseJapan).text))
    }

    @Test
    fun phrasesShowMeaningInChosenLanguageAndJapanese() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.find<Button>(R.id.commonPhrasesButton).performClick()
        val languages = Robolectric.buildActivity(CommonPhrasesActivity::class.java,
                shadowOf(main).nextStartedActivity).setup().get()
        // Six rows, one for each IkiConstants.Language constant.
        assertEquals(6, languages.find<ListView>(R.id.listView).adapter.count)

        assertEquals(Pair("English", listOf("Hello", "こんにちは (konnichiwa)")), phrases(languages, 0))
        // Position 4 is THAILAND: the meaning follows the chosen language while the Japanese line
        // matches the English case.
        assertEquals(Pair("ภาษาไทย", listOf("สวัสดี", "こんにちは (konnichiwa)")), phrases(languages, 4))
    }
}
