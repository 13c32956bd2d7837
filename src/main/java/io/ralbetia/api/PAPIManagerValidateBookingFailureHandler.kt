/*
 * Records a failed booking validation as false under the proposition's pickup time in a shared
 * results map. It calls ready with this error once the map holds as many entries as bookingMap.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PProposition
import java.util.Date

internal class PAPIManagerValidateBookingFailureHandler(private val results: HashMap<Date, Boolean>, private val proposition: PProposition, private val bookingMap: HashMap<Int, PProposition>, private val ready: (HashMap<Date, Boolean>, String?) -> Unit): (String, Int) -> Unit {
    override fun invoke(error: String, code: Int) {
        // Entries are keyed by pickupTime, so propositions sharing a pickup time fill one entry,
        // and the count reaches bookingMap.size only when every pickup time is distinct.
        results[proposition.pickupTime] = false
        // Every booking has answered
        if (results.size == bookingMap.size) {
            ready(results, error)
        }
    }
}
