package com.pelvemex.mba.tsoperator.util.dialog

import android.app.Activity
import android.app.AlertDialog
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener

object DialogUtils {
    /** Shows a dialog whose buttons call the listener's okClick and cancelClick, and returns it. */
    fun alertFunction(
        activity: Activity?,
        title: String,
        message: String,
        positive: String,
        negative: String,
        listener: AlertDialogListener
    ): AlertDialog = AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positive) { _, _ -> listener.okClick() }
        .setNegativeButton(negative) { _, _ -> listener.cancelClick() }
        .show()
}
