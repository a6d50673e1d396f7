/*
 * Robolectric tests of the More tab inside HomeActivity. Each test sets AppData flags and stored
 * preferences, launches the home screen, and checks several things: which rows show, what clicks
 * start, what the logout and language dialogs change, how stored colours apply and how the
 * personal-info refresh updates the profile.
 */
package com.pelvemex.mba.tsoperator.activity.ui.more_option

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.*
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.launchHome
import com.pelvemex.mba.tsoperator.pojo.AppColorResponse
import com.pelvemex.mba.tsoperator.pojo.LoginResponse
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.preferences
import com.pelvemex.mba.tsoperator.waitFor
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class MoreFragmentTest {
    private lateinit var home: HomeActivity

    @Before
    fun reset() {
        AppData.isGeneralLogin = false
        AppData.showContactUs = false
        AppData.isRemoveCancelOptionFromPublicSide = false
        AppData.hidePostPone = false
        AppData.trackingo_url = null
        AppData.subDomainName = null
        AppData.androidUrl = null
        AppData.operatorName = null
        AppData.isPromotionalWallet = false
        AppData.isWalletBooking = false
        AppData.isAllowSmartMiles = false
        APIClient.baseUrl = "http://localhost:1/"
    }

    private fun view(id: Int) = home.findViewById<View>(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun shown(vararg ids: Int) = ids.forEach { assertEquals(View.VISIBLE, view(it).visibility) }
    private fun hidden(vararg ids: Int) = ids.forEach { assertEquals(View.GONE, view(it).visibility) }
    /**
     * Removes and returns the oldest started intent not yet read, or null when there is none.
     */
    private fun started() = shadowOf(home).nextStartedActivity
    private fun dialog() = ShadowAlertDialog.getLatestDialog() as AlertDialog
    /**
     * A dialog button's listener and the dismissal arrive as a posted message, so the looper is
     * idled before the outcome is checked.
     */
    private fun press(button: Int) {
        dialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The constructor arguments are the token, email, first name, last name and mobile number, in
     * that order.
     */
    private fun signIn() = ModelPreferencesManager.putLoginResponse(LoginResponse(LoginResponse.Body(
        LoginResponse.Customer("token-1", "ana@example.com", "Ana", "Putri", "0811"))))

    @Test
    fun signedOutLayoutFollowsFlags() {
        // Signed out with general login on, the flags set here are expected to hide the cancel and
        // postpone rows. Language is expected to stay hidden while subDomainName is set, and the
        // wallet, smart-miles and refer rows despite their flags.
        AppData.isGeneralLogin = true
        AppData.isRemoveCancelOptionFromPublicSide = true
        AppData.hidePostPone = true
        AppData.subDomainName = "abct"
        AppData.isWalletBooking = true
        AppData.isAllowSmartMiles = true
        AppData.isPromotionalWallet = true
        home = launchHome()
        assertEquals(home.getString(R.string.moreOptionTitle), text(R.id.tvTitle))
        assertEquals(home.getString(R.string.moreOptionBody), text(R.id.tvBody))
        shown(R.id.tvTitleMoreOption, R.id.tvLogin, R.id.layout_more_options)
        hidden(R.id.layoutProfile, R.id.tvLogout, R.id.layoutChangePassword, R.id.tvWalletPayment,
            R.id.tvViewSmartMilesPoint, R.id.layoutReferEarn, R.id.tvCancelTicket, R.id.tvPostPreponeTicket,
            R.id.tvTrackMyBus, R.id.tvChangeLanguage, R.id.tvContactUsLabel)

        // reset returns every flag to its default partway through the test. With general login
        // off, both login entries are expected to be gone. With a tracking URL set and no
        // subDomainName, the four rows are expected to show.
        reset()
        AppData.trackingo_url = "https://track.example"
        home = launchHome()
        shown(R.id.tvCancelTicket, R.id.tvPostPreponeTicket, R.id.tvTrackMyBus, R.id.tvChangeLanguage)
        hidden(R.id.tvLogin, R.id.tvLoginLabel)
    }

    @Test
    fun signedInLayoutShowsProfileAndFlaggedRows() {
        AppData.isGeneralLogin = true
        AppData.isPromotionalWallet = true
        AppData.isAllowSmartMiles = true
        // The app launches signed out and the login is stored afterwards. Pause and resume make
        // the screen show the stored customer.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        home = controller.get()
        signIn()
        controller.pause().resume()
        assertEquals("Ana Putri", text(R.id.tvName))
        assertEquals("ana@example.com", text(R.id.tvEmail))
        assertEquals("0811", text(R.id.tvMobile))
        shown(R.id.layoutProfile, R.id.tvLogout, R.id.layoutChangePassword, R.id.layoutReferEarn,
            R.id.tvViewSmartMilesPoint, R.id.viewShare)
        // isPromotionalWallet on its own is expected not to show the wallet row, while
        // isAllowSmartMiles shows the smart-miles row.
        hidden(R.id.tvTitleMoreOption, R.id.tvWalletPayment, R.id.tvLogin, R.id.viewLogin)
    }

    @Test
    fun rowsOpenTheirScreens() {
        home = launchHome()
        val rows = mapOf(R.id.btnLogin to MainActivity::class.java, R.id.tvLogin to MainActivity::class.java,
            R.id.tvSignUp to SignupActivity::class.java, R.id.tvUpdateTicket to UpdateTicketActivity::class.java,
            R.id.tvCancelTicket to CancelTicketActivity::class.java,
            R.id.tvPostPreponeTicket to PrePostponeTicketActivity::class.java,
            R.id.tvViewTicket to ViewTicketActivity::class.java, R.id.tvWriteFeedback to WriteFeedbackActivity::class.java,
            R.id.tvTermsAndCondition to TermsAndConditionActivity::class.java,
            R.id.tvCancellationPolicies to CancellationPoliciesActivity::class.java,
            R.id.tvAboutUs to AboutUsActivity::class.java, R.id.tvContactUs to ContactUsActivity::class.java,
            R.id.tvChangePassword to ChangePasswordActivity::class.java,
            R.id.tvWalletPayment to WalletInfoActivity::class.java, R.id.tvReferEarn to ReferAndEarnActivity::class.java,
            R.id.tvViewSmartMilesPoint to SmartMilesPointActivity::class.java)
        for ((id, screen) in rows) {
            // performClick calls the listener even on a GONE view, so rows that the default flags
            // hide are still checked. If a click starts nothing, started() returns null and the !!
            // fails.
            view(id).performClick()
            assertEquals(screen.name, started().component!!.className)
        }
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals(home.getString(R.string.about_us), about.supportActionBar!!.title)
    }

    @Test
    fun modifyTicketTogglesItsRows() {
        home = launchHome()
        // Two clicks in a row are expected to show and then hide the child rows.
        view(R.id.tvModifyTicket).performClick()
        shown(R.id.layoutModifyTicketChild)
        view(R.id.tvModifyTicket).performClick()
        hidden(R.id.layoutModifyTicketChild)
    }

    @Test
    fun rateShareAndTrackOpenTheirLinks() {
        home = launchHome()
        view(R.id.tvRating).performClick()
        view(R.id.tvShare).performClick()
        assertNull(started())

        // These values are set after launch, so they are expected to be read when the row is
        // clicked.
        AppData.androidUrl = "https://store.example/app"
        AppData.operatorName = "Metro Bus"
        AppData.trackingo_url = "https://track.example"
        view(R.id.tvRating).performClick()
        val rate = started()
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("https://store.example/app", rate.dataString)

        view(R.id.tvShare).performClick()
        val share = started()
        // Sharing goes through a chooser whose wrapped intent carries the text.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val shared = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared.contains("Metro Bus") && shared.contains("https://store.example/app"))

        view(R.id.tvTrackMyBus).performClick()
        // The expected link is trackingo_url with live_track appended as a path segment.
        assertEquals("https://track.example/live_track", started().dataString)

        // With activity checking on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, so the rating click is expected to fall back to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        view(R.id.tvRating).performClick()
        assertEquals("Impossible to find an application for the market", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logoutYesKeepsOnlySettingsAndNoChangesNothing() {
        // Stores a login, colours, a date format, a promotion flag, an instance token and a recent
        // search. It then answers the logout dialog once with No and once with Yes.
        signIn()
        ModelPreferencesManager.putAppColorCodes(AppColorResponse("#112233"))
        ModelPreferencesManager.putServerDateFormat("dd/MM/yyyy")
        ModelPreferencesManager.putPromotionBoolean("promotion coupon", true)
        ModelPreferencesManager.putString("pref fcm token", "fcm")
        AppData.recentSearch = arrayListOf("Jakarta")
        home = launchHome()

        view(R.id.tvLogout).performClick()
        // No must dismiss the dialog, keep the login and start nothing.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(dialog().isShowing)
        assertTrue(ModelPreferencesManager.getLoginResponse() != null)
        assertNull(started())

        view(R.id.tvLogout).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        // Yes is expected to remove the login, the instance token and the recent searches, while
        // the colours, date format and promotion flag stay. The language still reads as the
        // default "en".
        assertNull(ModelPreferencesManager.getLoginResponse())
        assertNull(preferences().getString("pref fcm token", null))
        assertEquals("#112233", ModelPreferencesManager.getAppColorResponse()!!.navBgColor)
        assertEquals("dd/MM/yyyy", ModelPreferencesManager.getServerDateFormat())
        assertEquals(true, ModelPreferencesManager.getPromotionBoolean("promotion coupon"))
        assertEquals("en", ModelPreferencesManager.getSelectedLanguage())
        assertTrue(AppData.recentSearch.isEmpty())
        val restart = started()
        assertEquals(HomeActivity::class.java.name, restart.component!!.className)
        // NEW_TASK with CLEAR_TASK starts HomeActivity in a fresh task and clears the old one, and
        // the current activity is expected to finish.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        assertTrue(home.isFinishing)
    }

    @Test
    fun languageDialogSwitchesToIndonesianOnOkOnly() {
        home = launchHome()
        view(R.id.tvChangeLanguage).performClick()
        // With no language stored, index 0 is expected to be checked. Picking index 1 counts only
        // after OK, which stores "in" and restarts the home screen.
        assertEquals(0, dialog().listView.checkedItemPosition)
        shadowOf(dialog().listView).performItemClick(1)
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("en", ModelPreferencesManager.getSelectedLanguage())
        assertNull(started())

        view(R.id.tvChangeLanguage).performClick()
        shadowOf(dialog().listView).performItemClick(1)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("in", ModelPreferencesManager.getSelectedLanguage())
        val restart = started()
        assertEquals(HomeActivity::class.java.name, restart.component!!.className)
        // Building from the restart intent runs attachBaseContext again, which now loads the
        // Indonesian strings.
        home = Robolectric.buildActivity(HomeActivity::class.java, restart).setup().get()
        assertEquals("Hubungi kami", text(R.id.tvContactUs))
        view(R.id.tvChangeLanguage).performClick()
        // The dialog is expected to preselect the stored language, and OK without a new pick keeps
        // it.
        assertEquals(1, dialog().listView.checkedItemPosition)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("in", ModelPreferencesManager.getSelectedLanguage())
    }

    @Test
    fun storedColoursRecolourHeaderAndTitles() {
        // The arguments fill navBgColor, textTitleColor and textFieldPlaceholderColor. parseColor
        // adds full alpha, so "#FF0000" becomes 0xFFFF0000 on the header.
        ModelPreferencesManager.putAppColorCodes(AppColorResponse("#FF0000", "#00FF00", "#0000FF"))
        home = launchHome()
        assertEquals(0xFFFF0000.toInt(), (view(R.id.card_view_header).background as ColorDrawable).color)
        // Both titles are expected in the third argument's colour, textFieldPlaceholderColor;
        // textTitleColor is not checked.
        assertEquals(0xFF0000FF.toInt(), (view(R.id.tvTitle) as TextView).currentTextColor)
        assertEquals(0xFF0000FF.toInt(), (view(R.id.tvTitleMoreOption) as TextView).currentTextColor)
    }

    @Test
    fun personalInfoRefreshUpdatesProfileOrToastsItsMessage() {
        // A local HttpServer answers with answer and status, which change between launches. The
        // latch holds the first reply until the progress bar has been checked.
        var answer = """{"code":200,"name":"Budi","lastName":"Santoso","email":"budi@example.com","mobileNumber":"0822"}"""
        var status = 200
        var token: String? = null
        val reply = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The server is bound to port 0, so the system picks a free port. The handler runs on the
        // server's thread and records the Authorization header of each request.
        server.createContext("/") { exchange ->
            token = exchange.requestHeaders.getFirst("Authorization")
            // Each request waits here until countDown is called. After that the latch stays open
            // for the later launches.
            reply.await()
            val body = answer.toByteArray()
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // Setting baseUrl drops the cached Retrofit, so the next call goes to this server.
            APIClient.baseUrl = "http://127.0.0.1:${server.address.port}/"
            signIn()
            home = launchHome()
            shown(R.id.progress_bar)
            reply.countDown()
            // waitFor idles the main looper, which is where APIClient's executor posts the
            // callback.
            waitFor { text(R.id.tvName) == "Budi Santoso" }
            hidden(R.id.progress_bar)
            // The stored token is expected as the whole Authorization value, with no prefix. The
            // refresh is also expected to write the new details back into the stored login.
            assertEquals("token-1", token)
            assertEquals("budi@example.com", text(R.id.tvEmail))
            assertEquals("0822", text(R.id.tvMobile))
            val customer = ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!
            assertEquals(listOf("Budi", "Santoso", "0822"), listOf(customer.firstName, customer.lastName, customer.mobileNumber))

            // This reply is HTTP 200 with code 401 in the body. The message is expected as a toast
            // and the profile unchanged. signIn first restores the login that the previous step
            // overwrote.
            answer = """{"code":401,"message":"Session expired"}"""
            signIn()
            home = launchHome()
            waitFor { ShadowToast.getTextOfLatestToast() == "Session expired" }
            assertEquals("Ana Putri", text(R.id.tvName))

            // With status 500, ApiRepo takes its error branch. The test expects no new toast and
            // waits only for the bar to hide.
            status = 500
            val toasts = ShadowToast.shownToastCount()
            home = launchHome()
            waitFor { view(R.id.progress_bar).visibility == View.GONE }
            assertEquals(toasts, ShadowToast.shownToastCount())
            assertEquals("Ana Putri", text(R.id.tvName))
        } finally {
            // Opening the latch again frees a handler still waiting after an early failed
            // assertion. Otherwise that thread would stay blocked, since stop(0) waits for no
            // exchange.
            reply.countDown()
            server.stop(0)
        }
    }
}
