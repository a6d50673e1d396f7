/*
 * Shorthands for visibility and toasts; GONE also releases the view's layout space, unlike
 * INVISIBLE.
 */
package com.pelvemex.mba.tsoperator.util.extentions

import android.content.Context
import android.view.View
import android.widget.Toast

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun Context.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
