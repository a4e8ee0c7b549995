package com.elvanex.ikijapan

object IkiConstants {

    enum class Gender {
        MALE, FEMALE
    }

    /**
     * toString gives the language's own name, shown as the phrases screen's title.
     */
    enum class Language(private val title: String) {
        ENGLISH("English"),
        CHI_SIM("简体中文"),
        CHI_TRA("繁體中文"),
        MALAY("Bahasa Melayu"),
        THAILAND("ภาษาไทย"),
        JAPANESE("日本語");

        override fun toString(): String = title
    }

    /** Wi-Fi is disconnected this long after connecting. */
    const val DISCONNECT_IN_SECONDS = 30 * 60

    /** The reminder comes five minutes before the disconnect. */
    const val REMIND_IN_SECONDS = 25 * 60
}
