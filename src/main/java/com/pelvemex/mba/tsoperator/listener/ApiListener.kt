/*
 * Receives the outcome of callRetrofit: a parsed body, an HTTP error or a network failure.
 */
package com.pelvemex.mba.tsoperator.listener

interface ApiListener {
    fun success(url: String, response: Any)
    fun error(error: String)
    fun failure(message: String, url: String)
}
