/*
 * Keeps app settings in one private SharedPreferences file. The with function must open it before
 * any other call, or the lateinit field throws. Objects go in as Gson JSON under fixed keys and
 * are parsed again on each read, so a missing key reads as null. Every write uses apply, which
 * updates memory at once and saves to disk in the background.
 */
package com.pelvemex.mba.tsoperator.pref

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.pelvemex.mba.tsoperator.pojo.AppColorResponse
import com.pelvemex.mba.tsoperator.pojo.LoginResponse

/**
 * The app's stored preferences; objects are kept as Gson JSON.
 */
object ModelPreferencesManager {
    private const val PREFERENCES_NAME = "tsoperator preferences"
    private const val KEY_LOGIN_RESPONSE = "pref login response"
    private const val KEY_APP_COLOR = "pref app color"
    private const val KEY_SERVER_DATE_FORMAT = "pref server date format"
    private const val KEY_LANGUAGE = "pref language"

    private lateinit var preferences: SharedPreferences

    fun with(application: Application) {
        preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    /**
     * A null value removes the key, so putAppColorCodes(null) deletes the stored colours.
     */
    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    /**
     * If the stored text is not valid JSON for the given type, fromJson throws.
     */
    private fun <T> get(key: String, type: Class<T>): T? =
        preferences.getString(key, null)?.let { Gson().fromJson(it, type) }

    fun getLoginResponse() = get(KEY_LOGIN_RESPONSE, LoginResponse::class.java)

    fun putLoginResponse(value: LoginResponse) = putString(KEY_LOGIN_RESPONSE, Gson().toJson(value))

    fun getAppColorResponse() = get(KEY_APP_COLOR, AppColorResponse::class.java)

    fun putAppColorCodes(value: AppColorResponse?) = putString(KEY_APP_COLOR, value?.let { Gson().toJson(it) })

    fun getServerDateFormat(): String? = preferences.getString(KEY_SERVER_DATE_FORMAT, null)

    fun putServerDateFormat(value: String?) = putString(KEY_SERVER_DATE_FORMAT, value)

    /**
     * Null means the key was never set, which tells it apart from a stored false.
     */
    fun getPromotionBoolean(key: String): Boolean? =
        if (preferences.contains(key)) preferences.getBoolean(key, false) else null

    fun putPromotionBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    /** "en" until a language is chosen. */
    fun getSelectedLanguage(): String = preferences.getString(KEY_LANGUAGE, null) ?: "en"

    fun putSelectedLanguage(value: String) = putString(KEY_LANGUAGE, value)

    /**
     * Removes every key, including the language and the colours.
     */
    fun clearAll() = preferences.edit().clear().apply()
}
