/*
 * Receives the outcome of an instance ID request, storing a non-empty token in preferences and
 * logging a warning when the request fails.
 */
package com.pelvemex.mba.tsoperator.app

import android.util.Log
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult

object TokenCompleteListener : OnCompleteListener<InstanceIdResult> {
    override fun onComplete(task: Task<InstanceIdResult>) {
        // A failed task has no usable result, so the method returns before reading it.
        if (!task.isSuccessful) {
            Log.w("TAG", "getInstanceId failed", task.exception)
            return
        }

        // Get new Instance ID token
        val token = task.result?.token

        // A null or empty token skips the write, so any value already stored stays as it was.
        if (token != null) {
            if (token.isNotEmpty()) {
                ModelPreferencesManager.putString("pref fcm token", token)
            }
        }

        // The token itself is not written to the log
        Log.d("TAG", "Instance ID token received")
    }
}
