/*
 * Stores one date's ride search result in a results map shared by several per-date handlers and
 * calls ready once every requested date has an entry.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PProposition
import java.util.Date

internal class PAPIManagerGetRidesForMultidateHandler(private val results: HashMap<Date, Any>, private val date: Date, private val dates: List<Date>, private val ready: (HashMap<Date, Any>) -> Unit): (PBooking, List<PProposition>, String?) -> Unit {
    override fun invoke(bookingInfo: PBooking,  propositions: List<PProposition>, message: String?) {
        // The stored list is untyped and ordered booking, propositions, message, so readers must
        // cast by index.
        val values = ArrayList<Any?>()
        values.add(bookingInfo)
        values.add(propositions)
        values.add(message)
        results[date] = values

        // Every requested date has answered
        if (results.size == dates.size) {
            // Entries are keyed by date, so a repeated answer for one date does not raise the
            // count; with three dates, ready fires on the third distinct date.
            ready(results)
        }
    }
}
