/*
 * Shows the home screen in the stored language, with login and contact-us labels that open their
 * screens, and places MoreFragment on first creation. The companion holds the latest instance only
 * weakly, so removeLoginLabel and removeContactUsLabel can hide a label without keeping a
 * destroyed activity alive. When no instance is held, they do nothing.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ui.more_option.MoreFragment
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.LocaleManager
import com.pelvemex.mba.tsoperator.util.extentions.gone
import java.lang.ref.WeakReference

class HomeActivity : AppCompatActivity() {

    override fun attachBaseContext(base: Context) {
        // This runs before onCreate, so resources load in the chosen language.
        // ModelPreferencesManager must already be set up by TsOperatorApplication.onCreate.
        super.attachBaseContext(LocaleManager.setNewLocale(base, ModelPreferencesManager.getSelectedLanguage()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        current = WeakReference(this)
        findViewById<View>(R.id.tvLoginLabel).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
        findViewById<View>(R.id.tvContactUsLabel).setOnClickListener {
            startActivity(Intent(this, ContactUsActivity::class.java))
        }
        // On recreation the fragment manager restores the previous MoreFragment itself, and
        // replacing it would throw away its restored state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, MoreFragment()).commit()
        }
    }

    companion object {
        // The running home screen, whose labels the More tab hides.
        private var current: WeakReference<HomeActivity>? = null

        fun removeLoginLabel() {
            current?.get()?.findViewById<View>(R.id.tvLoginLabel)?.gone()
        }

        fun removeContactUsLabel() {
            current?.get()?.findViewById<View>(R.id.tvContactUsLabel)?.gone()
        }
    }
}
