/*
 * Shows every IkiConstants.Language constant in a plain list and, on a tap, starts
 * CommonPhrasesDetailsActivity with the tapped constant in the "language" extra.
 */
package com.elvanex.ikijapan

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.ArrayAdapter
import android.widget.ListView

import butterknife.bindView

import com.flurry.android.FlurryAgent

/**
 * Lists the languages; a tap opens that language's phrases.
 */
class CommonPhrasesActivity : AppCompatActivity() {

    val listView: ListView by bindView(R.id.listView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_phrases)
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // One array feeds both the adapter and the click handler, so a row's position picks the
        // same constant; each row's text is the constant's toString, e.g. THAILAND shows ภาษาไทย.
        val languages = IkiConstants.Language.values()
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, languages)
        listView.setOnItemClickListener { parent, view, position, id ->
            val intent = Intent(this, CommonPhrasesDetailsActivity::class.java)
            intent.putExtra("language", languages[position])
            startActivity(intent)
        }

        FlurryAgent.onPageView()
    }
}
