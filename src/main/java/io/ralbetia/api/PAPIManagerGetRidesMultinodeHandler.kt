/*
 * Parses a multinode ride search response into a PRequestInfo from "reservation_info", a
 * PProposition from the top-level "standard_node" object, and the PProposition list from
 * "reservation_info"'s "proposed_datetimes" array. It then passes these with the "message" string
 * to the success callback.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PProposition
import io.ralbetia.models.backend.PRequestInfo
import org.json.JSONObject

internal class PAPIManagerGetRidesMultinodeHandler(private val success: (PRequestInfo, PProposition, List<PProposition>, String?) -> Unit): (JSONObject) -> Unit {
    override fun invoke(jsonResponse: JSONObject) {
        val message = jsonResponse.getString("message")
        val jsonBookingInfo = jsonResponse.getJSONObject("reservation_info")
        val bookingInfo = PRequestInfo(jsonBookingInfo)
        // The standard node sits at the response root, unlike the propositions, which are nested
        // in "reservation_info".
        val jsonStandardNode = jsonResponse.getJSONObject("standard_node")
        val standardNode = PProposition(jsonStandardNode)
        val propositionsJson = jsonBookingInfo.getJSONArray("proposed_datetimes")
        val propositions = ArrayList<PProposition>()
        for (i in 0 until propositionsJson.length()) {
            val jsonProposition = propositionsJson.get(i) as JSONObject
            propositions.add(PProposition(jsonProposition))
        }
        // The argument order is request info, standard node, propositions, message, matching the
        // declared success type.
        success(
            bookingInfo,
            standardNode,
            propositions,
            message
        )
    }
}
