package com.pelvemex.mba.tsoperator.app_data

/**
 * The operator's settings and session data held in memory while the app runs.
 */
object AppData {
    var mobileNavigationLogoURL: String? = null
    var bigLogo: String? = null
    var isRemoveCancelOptionFromPublicSide = false
    var hidePostPone = false
    var trackingo_url: String? = null
    var isPromotionalWallet = false
    var isWalletBooking = false
    var isAllowSmartMiles = false
    var isGeneralLogin = false
    var showContactUs = false
    var subDomainName: String? = null
    var androidUrl: String? = null
    var operatorName: String? = null
    var recentSearch: ArrayList<Any> = ArrayList()
}
