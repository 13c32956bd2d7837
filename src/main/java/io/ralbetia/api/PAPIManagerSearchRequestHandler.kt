/*
 * Parses a search request response by building a PRequestInfo from "reservation_info" and a
 * PProposition list from that object's "proposed_datetimes" array, then passes both to the success
 * callback. Unlike the ride handlers, it reads no "message".
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PProposition
import io.ralbetia.models.backend.PRequestInfo
import org.json.JSONObject

internal class PAPIManagerSearchRequestHandler(private val success: (PRequestInfo, List<PProposition>) -> Unit): (JSONObject) -> Unit {
    override fun invoke(jsonResponse: JSONObject) {
        val jsonBookingInfo = jsonResponse.getJSONObject("reservation_info")
        val bookingInfo = PRequestInfo(jsonBookingInfo)
        val propositionsJson = jsonBookingInfo.getJSONArray("proposed_datetimes")
        val propositions = ArrayList<PProposition>()
        for (i in 0 until propositionsJson.length()) {
            // A non-object element fails the cast and stops the handler before success is called.
            val jsonProposition = propositionsJson.get(i) as JSONObject
            propositions.add(PProposition(jsonProposition))
        }
        success(
            bookingInfo,
            propositions
        )
    }
}
