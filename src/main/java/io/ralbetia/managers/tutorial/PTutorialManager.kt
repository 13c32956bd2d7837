/*
 * Builds the ride-proposition tutorial dialog without showing it. The flag is saved before
 * returning, so the tutorial counts as offered even if the caller never shows the dialog.
 */
package io.ralbetia.managers.tutorial

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View

/**
 * Each tutorial is offered once on this device, remembered in SharedPreferences.
 */
class PTutorialManager {

    fun explainRideProposition(activity: Activity, view: View, text: String): AlertDialog? {
        val preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        if (preferences.getBoolean(RIDE_PROPOSITION, false)) {
            return null
        }
        // apply writes in the background but updates the in-memory preferences at once, so an
        // immediate second call already gets null.
        preferences.edit().putBoolean(RIDE_PROPOSITION, true).apply()
        return AlertDialog.Builder(view.context)
            .setMessage(text)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        private const val PREFERENCES = "tutorials"
        private const val RIDE_PROPOSITION = "ride_proposition"
    }
}
