/*
 * Robolectric tests of start-up and of the instance-token callback. The helpers here are also used
 * by MoreFragmentTest: they launch HomeActivity through the launcher intent, pump the main looper
 * until a condition holds, and open the preferences file by name to check what was stored.
 */
package com.pelvemex.mba.tsoperator

import android.content.Context
import android.os.Looper
import android.view.View
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.InstanceIdResult
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.ui.more_option.MoreFragment
import com.pelvemex.mba.tsoperator.app.TokenCompleteListener
import com.pelvemex.mba.tsoperator.app_data.AppData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Starts HomeActivity as the launcher does. */
fun launchHome(): HomeActivity {
    val app = RuntimeEnvironment.getApplication()
    // The !! fails the test when the manifest has no launcher activity.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // setup runs create, start, post-create, resume and visible, so the fragment is attached by
    // the time this returns.
    return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
}

/** Runs the main looper until the condition holds, for at most ten seconds. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    // Idling runs posted work such as Retrofit callbacks, and the sleep gives background threads
    // time. The final assertion fails if the deadline passed.
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue(condition())
}

/**
 * This name repeats ModelPreferencesManager's private PREFERENCES_NAME and must change with it.
 */
fun preferences() = RuntimeEnvironment.getApplication()
    .getSharedPreferences("tsoperator preferences", Context.MODE_PRIVATE)

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startShowsMoreTabAndHidesLabelsByFlags() {
        // The flags are set before launch, because the labels are expected to follow them when the
        // home screen starts.
        AppData.isGeneralLogin = true
        AppData.showContactUs = true
        var home = launchHome()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.container) is MoreFragment)
        // getApps lists the Firebase apps that have been initialised, so this checks that
        // TsOperatorApplication.onCreate ran.
        assertTrue(FirebaseApp.getApps(home).isNotEmpty())
        // No Google Play services here: the token task fails and the registered listener logs it.
        waitFor { ShadowLog.getLogsForTag("TAG").any { it.msg == "getInstanceId failed" } }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tvLoginLabel).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tvContactUsLabel).visibility)

        AppData.isGeneralLogin = false
        AppData.showContactUs = false
        home = launchHome()
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvLoginLabel).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvContactUsLabel).visibility)
    }

    private fun result(token: String) = object : InstanceIdResult {
        override fun getId() = "id"
        override fun getToken() = token
    }

    @Test
    fun tokenIsStoredOnlyFromASucceededTaskWithAToken() {
        TokenCompleteListener.onComplete(Tasks.forResult(result("token-1")))
        assertEquals("token-1", preferences().getString("pref fcm token", null))

        // A failed task and an empty token are each expected to leave the stored token as it was.
        TokenCompleteListener.onComplete(Tasks.forException(Exception("no service")))
        TokenCompleteListener.onComplete(Tasks.forResult(result("")))
        assertEquals("token-1", preferences().getString("pref fcm token", null))
    }
}
