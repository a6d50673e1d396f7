/*
 * Colour strings that ModelPreferencesManager stores as JSON; any of them may be null.
 */
package com.pelvemex.mba.tsoperator.pojo

class AppColorResponse(
    var navBgColor: String? = null,
    var textTitleColor: String? = null,
    var textFieldPlaceholderColor: String? = null
)
