/*
 * Lazily builds one Retrofit from baseUrl with a Gson converter. Its callback executor posts each
 * callback to the main looper, so listeners may touch views.
 */
package com.pelvemex.mba.tsoperator.api

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object APIClient {
    /** The operator's API. The default reaches the stand-in server of stubs/ on this machine. */
    var baseUrl = "http://localhost:8080/"
        set(value) {
            field = value
            // Clearing the cache makes the next getClient rebuild with the new URL.
            retrofit = null
        }
    private var retrofit: Retrofit? = null

    fun getClient(): Retrofit? {
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
        }
        return retrofit
    }
}
