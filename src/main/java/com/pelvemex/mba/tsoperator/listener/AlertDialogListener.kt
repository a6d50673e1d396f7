/*
 * Receives the positive and negative clicks of a two-button dialog.
 */
package com.pelvemex.mba.tsoperator.listener

interface AlertDialogListener {
    fun okClick()
    fun cancelClick()
}
