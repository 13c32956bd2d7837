/*
 * Marks the proposition's pickup time true in the shared results map and calls ready once the map
 * size equals bookingMap's size, mirroring the validation failure handler.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PProposition
import java.util.Date

internal class PAPIManagerValidateBookingSuccessHandler(private val results: HashMap<Date, Boolean>, private val proposition: PProposition, private val bookingMap: HashMap<Int, PProposition>, private val ready: (HashMap<Date, Boolean>, String?) -> Unit): (PBooking, String?) -> Unit {
    override fun invoke(booking: PBooking, message: String?) {
        results[proposition.pickupTime] = true
        // Every booking has answered
        if (results.size == bookingMap.size) {
            // Passes null as the error even when earlier answers stored false, so any failures
            // show only as false values in the map.
            ready(results, null)
        }
    }
}
