/*
 * Runs a Retrofit call asynchronously, shows a progress bar until the call ends, then reports the
 * outcome to an ApiListener.
 */
package com.pelvemex.mba.tsoperator.api

import android.content.Context
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ApiRepo {
    /**
     * Runs the call with the progress bar shown: a body goes to listener.success(url, body), an HTTP
     * error to listener.error, a network failure to listener.failure.
     */
    fun <T : Any> callRetrofit(
        call: Call<T>,
        listener: ApiListener,
        url: String,
        context: Context,
        progressBar: ProgressBar,
        activity: AppCompatActivity
    ) {
        progressBar.visible()
        // Callbacks reach the main thread only if the call's Retrofit posts them there, as
        // APIClient's does, and the progress bar needs that.
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                progressBar.gone()
                val body = response.body()
                // A 2xx reply with no body also goes to error. Retrofit gives a 204 a null body
                // and no error body, so the text is "204 null".
                if (response.isSuccessful && body != null) {
                    listener.success(url, body)
                } else {
                    listener.error("${response.code()} ${response.errorBody()?.string()}")
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                progressBar.gone()
                // A null message becomes the text "null".
                listener.failure(t.message.toString(), url)
            }
        })
    }
}
