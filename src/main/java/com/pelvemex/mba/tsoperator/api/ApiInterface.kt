/*
 * Declares the personal-info GET, which sends the token as the Authorization header and parses the
 * reply into PersonalInfoResponse.
 */
package com.pelvemex.mba.tsoperator.api

import com.pelvemex.mba.tsoperator.pojo.personal_info.PersonalInfoResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

interface ApiInterface {
    @GET("api/customers/personal_info")
    fun getPersonalInfoApi(@Header("Authorization") authToken: String): Call<PersonalInfoResponse>
}
