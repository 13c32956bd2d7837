/*
 * Parses a ride search response by reading the top-level "message", building a PBooking from the
 * nested "reservation_info" object, and turning that object's "proposed_datetimes" array into
 * PProposition objects. It then passes all three to the success callback.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PProposition
import org.json.JSONObject

internal class PAPIManagerGetRidesHandler(private val success: (PBooking, List<PProposition>, String?) -> Unit) : (JSONObject) -> Unit {
    override fun invoke(jsonResponse: JSONObject) {
        // getString throws when "message" is absent, so no callback runs for such a response.
        val message = jsonResponse.getString("message")
        val jsonBookingInfo = jsonResponse.getJSONObject("reservation_info")
        val booking = PBooking(jsonBookingInfo)
        // Propositions are read from inside "reservation_info", not from the response root.
        val propositionsJson = jsonBookingInfo.getJSONArray("proposed_datetimes")
        val propositions = ArrayList<PProposition>()
        for (i in 0 until propositionsJson.length()) {
            val jsonProposition = propositionsJson.get(i) as JSONObject
            propositions.add(PProposition(jsonProposition))
        }
        success(
            booking,
            propositions,
            message
        )
    }
}
