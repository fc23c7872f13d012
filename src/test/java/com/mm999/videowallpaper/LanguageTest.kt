/*
 * Checks language choice end to end: from the picker opened by the drawer's language item to a
 * home screen rebuilt in German. It also checks the rules by which setLocal and getLocale turn a
 * stored code into a locale.
 */
package com.mm999.videowallpaper

import android.os.Looper
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LanguageTest {

    @Before
    fun clear() {
        // Clearing keeps a language stored by one test from changing the next.
        SharedPreferencesUtils.clear()
    }

    @Test
    fun choosingGermanRestartsHomeScreenInGerman() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_language, 0)
        val picker = Robolectric.buildActivity(LanguageActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Language", picker.findViewById<TextView>(R.id.tvTitle).text)
        val list = picker.findViewById<RecyclerView>(R.id.rvLanguage)
        assertEquals(31, list.adapter!!.itemCount)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        fun color(i: Int) = row(i).findViewById<TextView>(R.id.tvLanguage).currentTextColor
        // With nothing stored, row 0 shows the highlight colour and the German row 4 shows the
        // plain one.
        assertEquals(picker.getColor(R.color.title_back), color(0))
        assertEquals(picker.getColor(R.color.color_33), color(4))

        // Tapping German stores its code and finishes both screens; a new home screen is then
        // built from the intent the picker started.
        row(4).performClick()
        assertEquals("de", SharedPreferencesUtils.getString("LANGUAGE"))
        assertTrue(main.isFinishing && picker.isFinishing)
        val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(picker).nextStartedActivity).setup().get()
        assertEquals("Tag", home.findViewById<Spinner>(R.id.spType).adapter.getItem(0))
        assertEquals("Sprache", home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_language).title)
    }

    @Test
    fun localeRules() {
        // Stores the code, or removes the key for null, then applies it to the application and
        // reads back the primary locale.
        fun apply(code: String?): Locale {
            if (code == null) SharedPreferencesUtils.remove("LANGUAGE") else SharedPreferencesUtils.putString("LANGUAGE", code)
            return setLocal(RuntimeEnvironment.getApplication()).resources.configuration.locales[0]
        }
        assertEquals(Locale("fr"), apply("fr"))
        // getLocale returns a stored code unchanged.
        assertEquals("fr", getLocale())
        assertEquals(Locale("zh", "HK"), apply("zh-HK"))
        // "auto" and an unset value follow the system locale, not the one applied before.
        assertEquals(Locale("en", "US"), apply("auto"))
        apply("de")
        assertEquals(Locale("en", "US"), apply(null))
        // For an unset value, getLocale returns the system's language and country joined by a
        // dash.
        assertEquals("en-US", getLocale())
    }
}
