/*
 * Handles one date of a multinode ride search. It parses the response into a PRequestInfo, a
 * standard-node PProposition and the proposed PProposition list. It stores these with the message
 * under its date in a results map shared by one handler per date. It calls ready once the map
 * holds as many dates as were requested.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PProposition
import io.ralbetia.models.backend.PRequestInfo
import java.util.Date
import org.json.JSONObject

internal class PAPIManagerGetRidesMultinodeForMultidateHandler(private val results: HashMap<Date, Any>, private val date: Date, private val dates: List<Date>, private val ready: (HashMap<Date, Any>) -> Unit): (JSONObject) -> Unit {
    override fun invoke(jsonResponse: JSONObject) {
        val message = jsonResponse.getString("message")
        val jsonBookingInfo = jsonResponse.getJSONObject("reservation_info")
        val bookingInfo = PRequestInfo(jsonBookingInfo)
        // "standard_node" is read from the response root, while "proposed_datetimes" comes from
        // inside "reservation_info".
        val jsonStandardNode = jsonResponse.getJSONObject("standard_node")
        val standardNode = PProposition(jsonStandardNode)
        val propositionsJson = jsonBookingInfo.getJSONArray("proposed_datetimes")
        val propositions = ArrayList<PProposition>()
        for (i in 0 until propositionsJson.length()) {
            val jsonProposition = propositionsJson.get(i) as JSONObject
            propositions.add(PProposition(jsonProposition))
        }
        // The stored order is propositions, request info, standard node, message. This differs
        // from the single-node multidate handler's order of booking, propositions, message, so
        // readers must cast by index for the right handler type.
        val values = ArrayList<Any>()
        values.add(propositions)
        values.add(bookingInfo)
        values.add(standardNode)
        values.add(message)
        results[date] = values

        // Every requested date has answered
        if (results.size == dates.size) {
            ready(results)
        }
    }
}
