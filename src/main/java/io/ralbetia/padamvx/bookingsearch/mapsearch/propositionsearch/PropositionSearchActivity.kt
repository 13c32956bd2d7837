/*
 * Builds a rides request from the Intent extras and sends it through PAPIManager.getRides. When
 * the answer reaches the main thread, the activity fills its empty FrameLayout with a
 * RidePropositionsView. It then serves as that view's delegate: a selection retitles the screen
 * and a validation books with the same seat count. Every outcome, whether a backend message or an
 * error, ends in a long toast.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch

import android.app.Activity
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.FrameLayout
import android.widget.Toast
import io.ralbetia.api.PAPIManager
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PProposition
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views.PropositionsSliderDelegate
import io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views.RidePropositionsView
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import org.json.JSONObject

/**
 * Searches the rides that its Intent's extras ask for, shows them in the propositions slider and
 * books the one whose book button is tapped.
 */
class PropositionSearchActivity : Activity(), PropositionsSliderDelegate {

    private lateinit var api: PAPIManager
    private var requestedSeats = 1
    var propositionsView: RidePropositionsView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = FrameLayout(this)
        setContentView(content)
        // Replaces whatever manager Ralbetia held before the views are built, so events from this
        // screen on are logged.
        Ralbetia.analyticsManager = PVXAnalyticsManager()
        // The base_url extra takes precedence over the resource value. Either must end with a
        // slash, since PAPIManager appends paths directly.
        api = PAPIManager(intent.getStringExtra(EXTRA_BASE_URL) ?: getString(R.string.api_base_url))
        requestedSeats = intent.getIntExtra(EXTRA_SEATS, requestedSeats)
        // The datetime extra is passed on unparsed. An absent place or datetime extra leaves that
        // key out, because org.json's put with a null value removes the key.
        val request = JSONObject()
            .put("pickup_node", JSONObject().put("name", intent.getStringExtra(EXTRA_PICKUP)))
            .put("dropoff_node", JSONObject().put("name", intent.getStringExtra(EXTRA_DROPOFF)))
            .put("datetime", intent.getStringExtra(EXTRA_DATETIME))
            .put("requested_seats", requestedSeats)
        // The view is built only on success, so propositionsView stays null after a refused
        // search.
        api.getRides(request, { _, propositions, message ->
            propositionsView = RidePropositionsView(this, this, content, propositions, requestedSeats)
            toast(message)
        }, { error, _, _ -> toast(error) })
    }

    override fun propositionSelected(proposition: PProposition) {
        // E.g. "09:45 Gare", in the device's 12- or 24-hour format.
        title = "${DateFormat.getTimeFormat(this).format(proposition.pickupTime)} ${proposition.pickupNode.name}"
    }

    override fun propositionValidated(proposition: PProposition) {
        api.validateBooking(proposition, requestedSeats, { _, message -> toast(message) }, { error, _ -> toast(error) })
    }

    private fun toast(text: String?) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()

    companion object {
        const val EXTRA_PICKUP = "pickup"
        const val EXTRA_DROPOFF = "dropoff"
        /** ISO-8601 with its offset, e.g. 2026-12-18T09:30+01:00 */
        const val EXTRA_DATETIME = "datetime"
        const val EXTRA_SEATS = "requested_seats"
        const val EXTRA_BASE_URL = "base_url"
    }
}
