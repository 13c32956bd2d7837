/*
 * Parses a change-booking search response into a PBooking built from the whole response and a list
 * of PProposition objects from its "proposed_datetimes" array, then passes both to the success
 * callback.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PProposition
import org.json.JSONObject

internal class PAPIManagerChangeBookingSearchHandler(private val success: (PBooking, List<PProposition>) -> Unit): (JSONObject) -> Unit {
    override fun invoke(jsonResponse: JSONObject) {
        val booking = PBooking(jsonResponse)
        val propositionsJson = jsonResponse.getJSONArray("proposed_datetimes")
        val propositions = ArrayList<PProposition>()
        for (i in 0 until propositionsJson.length()) {
            // Each element is cast to JSONObject, so a non-object entry throws ClassCastException
            // and success is not called.
            val jsonProposition = propositionsJson.get(i) as JSONObject
            propositions.add(PProposition(jsonProposition))
        }
        success(
            booking,
            propositions
        )
    }
}
