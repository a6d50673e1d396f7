/*
 * Stateless helpers for the locale, view colours and analytics events.
 */
package com.pelvemex.mba.tsoperator.util.common

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale

object LocaleManager {
    /** Returns the context with its resources in the given language. */
    fun setNewLocale(context: Context, language: String): Context {
        // The configuration is copied, so only the returned context uses the new language.
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale(language))
        return context.createConfigurationContext(config)
    }
}

/**
 * Changes the JVM-wide default locale, which formatting uses, but not the resources of any
 * context.
 */
fun setDefaultLocale(language: String) = Locale.setDefault(Locale(language))

/** Type 6 colours the view's background, type 0 a TextView's text; a null colour changes nothing. */
fun changeColorCode(colour: String?, view: View, type: Int, textColour: String?) {
    // Color.parseColor takes forms like "#RRGGBB" and adds full alpha, so "#FF0000" gives
    // 0xFFFF0000. It throws on text it cannot read. Type 0 needs a TextView, and any other type
    // changes nothing.
    if (colour.isNullOrEmpty()) return
    when (type) {
        6 -> view.setBackgroundColor(Color.parseColor(colour))
        0 -> (view as TextView).setTextColor(Color.parseColor(colour))
    }
}

fun updateFirebase(event: String, value: String, context: Context) {
    val bundle = Bundle()
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, value)
    FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
}
