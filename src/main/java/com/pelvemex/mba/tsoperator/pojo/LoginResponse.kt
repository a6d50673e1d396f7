/*
 * Gson model of a stored login. The token and contact details sit under body.customer, and each
 * level may be null.
 */
package com.pelvemex.mba.tsoperator.pojo

class LoginResponse(var body: Body? = null) {
    class Body(var customer: Customer? = null)

    class Customer(
        var authenticationToken: String? = null,
        var email: String? = null,
        var firstName: String? = null,
        var lastName: String? = null,
        var mobileNumber: String? = null
    )
}
