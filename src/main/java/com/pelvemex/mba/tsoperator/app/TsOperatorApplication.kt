/*
 * Sets up preferences first, because HomeActivity reads its language from them. It then sets up
 * Firebase, whose instance-token request reports to TokenCompleteListener.
 */
package com.pelvemex.mba.tsoperator.app

import android.app.Application
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager

class TsOperatorApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ModelPreferencesManager.with(this)
        FirebaseApp.initializeApp(this)
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(TokenCompleteListener)
    }
}
