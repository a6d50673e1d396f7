/*
 * Builds the "more options" menu and keeps it in step with the stored login and the app-wide flags
 * in AppData. Each time the fragment resumes, init() reads the stored login response into
 * authToken, name, email and mobile, and uses those values and the flags to show or hide every
 * row. When a token is present, it then asks the server for personal info, whose reply overwrites
 * those same fields, the profile card and the stored login. Taps on the rows all reach one onClick
 * handler, which mostly starts other activities. Logout goes through a confirmation dialog whose
 * callbacks land in okClick() or cancelClick(), while a language change is stored before
 * HomeActivity is restarted. onCreateView must have assigned root before onResume, init or any API
 * callback touches it.
 */
package com.pelvemex.mba.tsoperator.activity.ui.more_option

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AboutUsActivity
import com.pelvemex.mba.tsoperator.activity.CancelTicketActivity
import com.pelvemex.mba.tsoperator.activity.CancellationPoliciesActivity
import com.pelvemex.mba.tsoperator.activity.ChangePasswordActivity
import com.pelvemex.mba.tsoperator.activity.ContactUsActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.PrePostponeTicketActivity
import com.pelvemex.mba.tsoperator.activity.ReferAndEarnActivity
import com.pelvemex.mba.tsoperator.activity.SignupActivity
import com.pelvemex.mba.tsoperator.activity.SmartMilesPointActivity
import com.pelvemex.mba.tsoperator.activity.TermsAndConditionActivity
import com.pelvemex.mba.tsoperator.activity.UpdateTicketActivity
import com.pelvemex.mba.tsoperator.activity.ViewTicketActivity
import com.pelvemex.mba.tsoperator.activity.WalletInfoActivity
import com.pelvemex.mba.tsoperator.activity.WriteFeedbackActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.personal_info.PersonalInfoResponse
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.LocaleManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.setDefaultLocale
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson

/**
 * Acts as its own click listener, as the listener for the logout dialog and as the listener for
 * API results, so every callback shares the fields below.
 */
class MoreFragment : Fragment(), View.OnClickListener, AlertDialogListener, ApiListener {

    private val TAG: String = MoreFragment::class.java.simpleName
    /**
     * Holds the logout confirmation so okClick() and cancelClick() can close it; it stays null
     * until logout is tapped.
     */
    private var dialog: AlertDialog? = null
    /**
     * Assigned once in onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var root: View
    /**
     * Filled by init() from the stored login; whether it is null chooses the signed-in or
     * signed-out layout.
     */
    private var authToken: String? = null
    /**
     * The request string of the last personal-info call; success() acts only on a reply whose url
     * equals it, and it stays empty until the first call.
     */
    private var personalInfoUrl: String = ""
    /**
     * name, email and mobile hold the profile text: first from the stored login in init(), then
     * replaced by the server values in success().
     */
    private var name: String = ""
    private var email: String = ""
    private var mobile: String = ""

    override fun onCreateView(

            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?

    ):
        View? {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        root = inflater.inflate(R.layout.fragment_more_option_new, container, false)
        // Colors are applied once per view creation, not on every resume.
        setColorTheme()
        return root
    }

    override fun onResume() {
        super.onResume()
        // Running init() on every resume lets the rows reflect a login or logout made while
        // another screen was in front.
        init()
        // This check must follow init(), which is what sets authToken; an empty token skips the
        // network call.
        if (!authToken.isNullOrEmpty()) {
            callPersonalInfoApi()
        }
    }

    private fun init() {
        clickListener(root)
        Log.d(TAG,"mobileNavigationLogoURL ${AppData.mobileNavigationLogoURL}")
        // The navigation logo URL wins when it is non-empty, otherwise bigLogo is loaded;
        // activity?.let skips loading while the fragment is detached.
        if(!AppData.mobileNavigationLogoURL.isNullOrEmpty()){
            activity?.let { Glide.with(it).load(AppData.mobileNavigationLogoURL).into(root.findViewById<ImageView>(R.id.imgLogo)) }
        }else{
            activity?.let { Glide.with(it).load(AppData.bigLogo).into(root.findViewById<ImageView>(R.id.imgLogo)) }
        }

        if (AppData.isRemoveCancelOptionFromPublicSide) {
            root.findViewById<View>(R.id.tvCancelTicket).gone()
        } else {
            root.findViewById<View>(R.id.tvCancelTicket).visible()
        }

        // When no login response is stored, this block is skipped and the four fields keep their
        // earlier values.
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginData = ModelPreferencesManager.getLoginResponse()

            val customer = loginData?.body?.customer
            authToken = customer?.authenticationToken
            // Joins first and last name with one space, putting the R.string.empty resource in
            // place of each missing part.
            name = "${customer?.firstName ?: getString(R.string.empty)} ${customer?.lastName ?: getString(R.string.empty)}"
            email = customer?.email ?: getString(R.string.empty)
            mobile = customer?.mobileNumber ?: getString(R.string.empty)
        }

        if (AppData.hidePostPone) {
            root.findViewById<View>(R.id.tvPostPreponeTicket).gone()
        } else {
            root.findViewById<View>(R.id.tvPostPreponeTicket).visible()
        }

        // The track-my-bus row and its divider appear only when a tracking base URL is configured.
        if (!AppData.trackingo_url.isNullOrEmpty()) {
            root.findViewById<View>(R.id.tvTrackMyBus).visible()
            root.findViewById<View>(R.id.viewTrackBus).visible()
        } else {
            root.findViewById<View>(R.id.tvTrackMyBus).gone()
            root.findViewById<View>(R.id.viewTrackBus).gone()
        }

        // The test is for null only, so an empty token still picks the signed-in layout even
        // though onResume skips the API call for it.
        if (authToken != null) {
            if (AppData.isPromotionalWallet) {
                root.findViewById<View>(R.id.layoutReferEarn).visible()
            } else {
                root.findViewById<View>(R.id.layoutReferEarn).gone()
            }
            root.findViewById<View>(R.id.layout_more_options).visible()
            // Undo what the signed-out layout changed, for a sign-in made while another screen
            // was in front.
            root.findViewById<View>(R.id.layoutProfile).visible()
            root.findViewById<View>(R.id.tvLogin).gone()
            root.findViewById<View>(R.id.viewLogin).gone()
            root.findViewById<View>(R.id.viewShare).visible()
            root.findViewById<View>(R.id.tvTitleMoreOption).gone()
            root.findViewById<View>(R.id.tvLogout).visible()
            root.findViewById<View>(R.id.viewLogout).visible()
            root.findViewById<View>(R.id.layoutChangePassword).visible()

            root.findViewById<TextView>(R.id.tvName).text = name
            root.findViewById<TextView>(R.id.tvEmail).text = email
            root.findViewById<TextView>(R.id.tvMobile).text = mobile
            // The wallet flag toggles the wallet row together with the divider named
            // viewWriteFeedback.
            if (AppData.isWalletBooking) {
                root.findViewById<View>(R.id.tvWalletPayment).visible()
                root.findViewById<View>(R.id.viewWriteFeedback).visible()
            } else {
                root.findViewById<View>(R.id.tvWalletPayment).gone()
                root.findViewById<View>(R.id.viewWriteFeedback).gone()
            }

            // Smart-miles row and divider follow AppData.isAllowSmartMiles.
            if (AppData.isAllowSmartMiles) {
                root.findViewById<View>(R.id.tvViewSmartMilesPoint).visible()
                root.findViewById<View>(R.id.viewSmartMilesPoint).visible()
            } else {
                root.findViewById<View>(R.id.tvViewSmartMilesPoint).gone()
                root.findViewById<View>(R.id.viewSmartMilesPoint).gone()
            }
        } else {
            // Signed-out layout hides refer-and-earn, the profile card, logout, change password,
            // share and all wallet and smart-miles rows.
            root.findViewById<View>(R.id.layoutReferEarn).gone()
            root.findViewById<View>(R.id.viewTrackBus).gone()
            root.findViewById<View>(R.id.layout_more_options).visible()
            root.findViewById<View>(R.id.layoutProfile).gone()
            root.findViewById<View>(R.id.tvLogout).gone()
            root.findViewById<View>(R.id.viewLogout).gone()
            // The login row and its divider are offered only when general login is enabled.
            if (AppData.isGeneralLogin) {
                root.findViewById<View>(R.id.layoutProfile).gone()
                root.findViewById<View>(R.id.tvLogin).visible()
                root.findViewById<View>(R.id.viewLogin).visible()
                root.findViewById<View>(R.id.viewLogout).gone()
            } else {
                root.findViewById<View>(R.id.tvLogin).gone()
                root.findViewById<View>(R.id.viewLogin).gone()
            }
            root.findViewById<View>(R.id.layoutChangePassword).gone()
            root.findViewById<View>(R.id.viewShare).gone()

            // In place of the profile card, signed-out users see a header filled with the
            // more-option title, subtitle and body strings.
            root.findViewById<View>(R.id.tvTitleMoreOption).visible()
            root.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.moreOptionTitle)
            root.findViewById<TextView>(R.id.tvSubtitle).text = getString(R.string.moreOptionSubTitle)
            root.findViewById<TextView>(R.id.tvBody).text = getString(R.string.moreOptionBody)
            root.findViewById<View>(R.id.tvWalletPayment).gone()
            root.findViewById<View>(R.id.viewWriteFeedback).gone()
            root.findViewById<View>(R.id.tvViewSmartMilesPoint).gone()
            root.findViewById<View>(R.id.viewSmartMilesPoint).gone()
        }
        // These calls run in both layouts, so the home screen's login and contact labels are
        // removed whenever their flags are off.
        if (!AppData.isGeneralLogin) HomeActivity.removeLoginLabel()
        if (!AppData.showContactUs) HomeActivity.removeContactUsLabel()

        // The next arrow is hidden in every state.
        root.findViewById<View>(R.id.arrowNext).gone()

        // For one fixed subdomain name, the change-language row and its divider are hidden.
        if (AppData.subDomainName.equals("abct")) {
            root.findViewById<View>(R.id.tvChangeLanguage).gone()
            root.findViewById<View>(R.id.viewChangeLanguage).gone()
        }
    }

    /**
     * Tints the header card and the two title views from the stored color response; when none is
     * stored, nothing changes.
     */
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()
            ?.let {
                changeColorCode(it.navBgColor, root.findViewById(R.id.card_view_header), 6, it.textTitleColor)
                changeColorCode(it.textFieldPlaceholderColor, root.findViewById(R.id.tvTitle), 0, it.textFieldPlaceholderColor)
                changeColorCode(it.textFieldPlaceholderColor, root.findViewById(R.id.tvTitleMoreOption), 0, it.textFieldPlaceholderColor)

            }
    }

    /*
   * A function for click listener
   * */
    private fun clickListener(root: View) {
        // Every id below must exist in the inflated layout, or the call on the missing view
        // throws; all rows share the single onClick() dispatcher.
        root.findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSignUp).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvModifyTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvUpdateTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvCancelTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvPostPreponeTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvViewTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvWriteFeedback).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvRating).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvShare).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvWalletPayment).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvTermsAndCondition).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvAboutUs).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvCancellationPolicies).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvLogin).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvLogout).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvChangePassword).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvContactUs).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvTrackMyBus).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvReferEarn).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvChangeLanguage).setOnClickListener(this)
        root.findViewById<RelativeLayout>(R.id.layoutProfile).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvViewSmartMilesPoint).setOnClickListener(this)
    }

    /*
    * A function for click events
    * */
    override fun onClick(v: View?) {
        // Dispatches on the tapped view's id; a null view or an unknown id matches no branch and
        // does nothing.
        when (v?.id) {
            R.id.tvTrackMyBus -> {
                // The !! throws if the fragment has no context, for example after it is detached.
                val context = this.context?.applicationContext!!
                updateFirebase("trackmybus", "trackMyBus", context)
                // "/live_track" is appended directly, so a base URL that ends in a slash yields a
                // double slash.
                val url = AppData.trackingo_url + "/live_track"
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
            R.id.btnLogin -> {
                val intent = Intent(activity, MainActivity::class.java)
                startActivity(intent)
            }
            R.id.tvSignUp -> {
                val intent = Intent(activity, SignupActivity::class.java)
                startActivity(intent)
            }
            R.id.tvModifyTicket -> {
                // Toggles the child list under "modify ticket": if it is visible it collapses,
                // otherwise it expands.
                if (requireView().findViewById<LinearLayout>(R.id.layoutModifyTicketChild).visibility ==
                    View.VISIBLE) {
                    requireView().findViewById<LinearLayout>(R.id.layoutModifyTicketChild).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.layoutModifyTicketChild).visibility =
                        View.VISIBLE
                }
            }
            R.id.tvUpdateTicket -> {
                val intent = Intent(activity, UpdateTicketActivity::class.java)
                startActivity(intent)
            }
            R.id.tvCancelTicket -> {
                val intent = Intent(activity, CancelTicketActivity::class.java)
                startActivity(intent)
            }
            R.id.tvPostPreponeTicket -> {
                val intent = Intent(activity, PrePostponeTicketActivity::class.java)
                startActivity(intent)
            }
            R.id.tvViewTicket -> {
                val intent = Intent(activity, ViewTicketActivity::class.java)
                startActivity(intent)
            }
            R.id.tvWriteFeedback -> {
                val intent = Intent(activity, WriteFeedbackActivity::class.java)
                startActivity(intent)
            }
            R.id.tvModifyTicket -> {
                if (requireView().findViewById<LinearLayout>(R.id.layoutModifyTicketChild).visibility ==
                    View.VISIBLE) {
                    requireView().findViewById<LinearLayout>(R.id.layoutModifyTicketChild).gone()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.layoutModifyTicketChild).visible()
                }
            }
            R.id.tvRating -> {
                // Rating and sharing both need a store URL; without one, the tap is ignored.
                if (!AppData.androidUrl.isNullOrEmpty())
                    rateApp()
            }
            R.id.tvShare -> {
                if (!AppData.androidUrl.isNullOrEmpty())
                    shareApp()
            }
            R.id.tvTermsAndCondition -> {
                val intent = Intent(activity, TermsAndConditionActivity::class.java)
                startActivity(intent)
            }
            R.id.tvCancellationPolicies -> {
                val intent = Intent(activity, CancellationPoliciesActivity::class.java)
                startActivity(intent)
            }
            R.id.tvAboutUs -> {
                val intent = Intent(activity, AboutUsActivity::class.java)
                startActivity(intent)
            }
            R.id.tvContactUs -> {
                val intent = Intent(activity, ContactUsActivity::class.java)
                startActivity(intent)
            }
            R.id.tvChangePassword -> {
                val intent = Intent(activity, ChangePasswordActivity::class.java)
                startActivity(intent)
            }
            R.id.tvLogout -> {
                // Passing this as the listener routes the Yes and No buttons to okClick() and
                // cancelClick(), which close the dialog kept here.
                dialog = DialogUtils.alertFunction(activity,
                    "Logout?",
                    "Are you sure you want to logout?", "Yes", "No", this)
            }
            R.id.tvLogin -> {
                val intent = Intent(activity, MainActivity::class.java)
                startActivity(intent)
            }

            R.id.tvWalletPayment -> {
                val intent = Intent(activity, WalletInfoActivity::class.java)
                startActivity(intent)
            }

            R.id.tvReferEarn -> {
                val intent = Intent(activity, ReferAndEarnActivity::class.java)
                startActivity(intent)
            }

            R.id.tvChangeLanguage -> {
                showLanguageDialog()
            }
            R.id.layoutProfile -> {
            }
            R.id.tvViewSmartMilesPoint -> {
                val intent = Intent(activity, SmartMilesPointActivity::class.java)
                startActivity(intent)
            }
        }
    }

    // Opens the app's store page for rating
    private fun rateApp() {
        // Opens the store URL with ACTION_VIEW; if no installed app can handle it, the exception
        // is caught and a toast is shown.
        val uri = Uri.parse(AppData.androidUrl)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: Exception) {
            activity?.toast("Impossible to find an application for the market")
        }
    }

    // Shares the app's store link
    private fun shareApp() {
        // Logs the share event, then offers a plain-text message with the operator name and store
        // URL through a system chooser titled with R.string.empty.
        val context = this.context?.applicationContext!!
        updateFirebase("shareapp", "shareApp", context)
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_TEXT,
            "Hey,have you tried " + AppData.operatorName + " app yet? I think you'd love it for booking tickets. " + AppData.androidUrl)
        startActivity(Intent.createChooser(share, getString(R.string.empty)))
    }

    /*
    * A function for ok click of logout dialog
    * */
    override fun okClick() {
        // Confirms logout by logging the event and wiping the preferences, while carrying over the
        // selected language, the color codes, the server date format and the promotion flag.
        val context = this.context?.applicationContext!!
        updateFirebase("logout", "logOut", context)
        val applicationColor = ModelPreferencesManager.getAppColorResponse()
        val serverDate = ModelPreferencesManager.getServerDateFormat()
        // These four values must be read before clearAll() and written back after it, or they
        // would be lost with the session data.
        val wallet = ModelPreferencesManager.getPromotionBoolean("promotion coupon")
        val language =
            ModelPreferencesManager.getSelectedLanguage()
        ModelPreferencesManager.clearAll()
        ModelPreferencesManager.putSelectedLanguage(language)
        ModelPreferencesManager.putAppColorCodes(applicationColor)
        ModelPreferencesManager.putServerDateFormat(serverDate)
        // The promotion flag is restored only when it was stored; a null value stays absent.
        wallet?.let { ModelPreferencesManager.putPromotionBoolean("promotion coupon", it) }
        // Clears the in-memory recent searches, which clearAll() on preferences does not reach.
        AppData.recentSearch = ArrayList()

        if (dialog != null && dialog!!.isShowing) {
            dialog!!.cancel()
        }

        val intent = Intent(activity, HomeActivity::class.java)
        // NEW_TASK with CLEAR_TASK drops every activity of the signed-in session, so Back cannot
        // return to them.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        activity?.finish()
    }

    /*
    * A function for cancel click of logout dialog
    * */
    override fun cancelClick() {
        // Closes the logout prompt without changing any stored data.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.cancel()
        }
    }

    /**
     * Shows a two-item language picker: index 0 is English with code "en" and index 1 is
     * Indonesian with code "in". A stored "in" preselects index 1, and any other value, including
     * none, preselects English. Example: with "in" stored, checkedItem is 1 and chosenLanguage
     * starts as "in"; tapping English sets it to "en", and OK then stores "en".
     */
    private fun showLanguageDialog() {
        val mBuilder = AlertDialog.Builder(requireActivity())
        mBuilder.setTitle(getString(R.string.changeLanguage))
        val items = arrayOf(resources.getString(R.string.english), resources.getString(R.string.indonesian))
        val checkedItem = if (ModelPreferencesManager.getSelectedLanguage() == "in") 1
        else 0
        // OK without a new choice keeps the preselected language.
        var chosenLanguage = if (checkedItem == 1) "in" else "en"
        mBuilder.setSingleChoiceItems(
            items, checkedItem) { _, which ->
            chosenLanguage = if (which == 0)
                "en"
            else
                "in"
        }
        // OK stores the code, applies it through LocaleManager and setDefaultLocale, then restarts
        // HomeActivity so the screens reload in the new language.
        mBuilder.setPositiveButton(getString(R.string.okay)) { _, _ ->
            ModelPreferencesManager.putSelectedLanguage(chosenLanguage)
            LocaleManager.setNewLocale(requireContext(), ModelPreferencesManager.getSelectedLanguage())
            setDefaultLocale(chosenLanguage)
            val intent = Intent(requireActivity(), HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            requireActivity().finish()
        }
        mBuilder.setNegativeButton(getString(R.string.cancel)) { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        val mDialog = mBuilder.create()
        // Not cancelable, so only OK or Cancel can close the picker.
        mDialog.setCancelable(false)
        mDialog.show()
    }

    /*
    * Api call for get personal info
    * */
    private fun callPersonalInfoApi() {
        // Only reached when authToken is non-empty, so toString() passes the real token.
        val apiServices = APIClient.getClient()!!.create(ApiInterface::class.java)
        val personalInfoApi = apiServices.getPersonalInfoApi(authToken.toString())
        // The request's string form is kept as the key that success() compares its url against.
        personalInfoUrl = personalInfoApi.request().toString()
        Log.d(TAG, "personalInfoCall: personalInfoUrl $personalInfoUrl")
        // Hands the call to ApiRepo together with the progress bar view and the host activity; the
        // reply comes back through success(), error() or failure().
        ApiRepo.callRetrofit(personalInfoApi,
            this,personalInfoUrl,
            activity?.applicationContext!!,
            requireView().findViewById(R.id.progress_bar),
            activity as AppCompatActivity)
    }

    /**
     * Handles the personal-info reply. A failed cast or any other exception in the block is
     * caught, logged and shown as a server-error toast. A code other than 200 shows the server's
     * message. Code 200 refreshes the fields, the three text views and the profile picture.
     */
    override fun success(url: String, response: Any) {
        if (url == personalInfoUrl) {
            try {
                val personalInfoResponse = response as PersonalInfoResponse
                Log.d(TAG, "personalInfoCall: personalInfoResponse ${Gson().toJson(personalInfoResponse)}")
                if (personalInfoResponse.code != 200) {
                    requireContext().toast(personalInfoResponse.message.toString())
                } else {
                    name = "${personalInfoResponse.name ?: getString(R.string.empty)} " +
                        "${(personalInfoResponse.lastName
                            ?: getString(R.string.empty))}"
                    email = (personalInfoResponse.email
                        ?: getString(R.string.empty))
                    mobile = (personalInfoResponse.mobileNumber
                        ?: getString(R.string.empty))
                    root.findViewById<TextView>(R.id.tvName).text = name
                    root.findViewById<TextView>(R.id.tvEmail).text = email
                    root.findViewById<TextView>(R.id.tvMobile).text = mobile
                    val options = RequestOptions()
                        .error(R.drawable.ic_profile)
                        .placeholder(R.drawable.ic_profile)
                    // The picture is loaded with a circle crop; ic_profile shows while it loads
                    // and stays in place if the load fails.
                    Glide.with(this)
                        .load(personalInfoResponse.profilePic.toString())
                        .apply(options)
                        .circleCrop()
                        .into(root.findViewById<ImageView>(R.id.imgProfile))
                    // Copies first name, last name and mobile back into the stored login response,
                    // so the next init() shows them before the API replies; email is not copied
                    // back.
                    if (ModelPreferencesManager.getLoginResponse() != null) {
                        val loginData = ModelPreferencesManager.getLoginResponse()
                        val customer = loginData?.body?.customer
                        customer?.firstName =
                            personalInfoResponse.name ?: getString(R.string.empty)
                        customer?.lastName =
                            personalInfoResponse.lastName ?: getString(R.string.empty)
                        customer?.mobileNumber =
                            personalInfoResponse.mobileNumber
                                ?: getString(R.string.empty)
                        if (loginData != null) {
                            ModelPreferencesManager.putLoginResponse(loginData)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "error in personalInfoCall: " + e.message)
                requireContext().toast(getString(R.string.server_error))
            }
        }
    }

    /**
     * Errors are only logged; the screen keeps the values that init() set.
     */
    override fun error(error: String) {
        Log.d(TAG, error)
    }

    /**
     * Failures are only logged, with the url first and then the message.
     */
    override fun failure(message: String, url: String) {
        Log.d(TAG, url)
        Log.d(TAG, message)
    }
}
