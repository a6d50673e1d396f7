/*
 * Gson model for the personal-info reply; any field missing from the JSON stays null.
 */
package com.pelvemex.mba.tsoperator.pojo.personal_info

class PersonalInfoResponse(
    var code: Int? = null,
    var message: String? = null,
    var name: String? = null,
    var lastName: String? = null,
    var email: String? = null,
    var mobileNumber: String? = null,
    var profilePic: String? = null
)
