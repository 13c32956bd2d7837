package io.ralbetia.api

import android.os.Looper
import io.ralbetia.backend.BackendStandIn
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PProposition
import io.ralbetia.models.backend.PPropositionReduction
import io.ralbetia.models.backend.PRequestInfo
import java.time.OffsetDateTime
import java.util.Date
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PAPIManagerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server with no bookings
     * and ids counting from 1.
     */
    private val backend = BackendStandIn().start()
    private val api = PAPIManager(backend.url)
    private val datetime = "2026-12-18T09:30+01:00"
    private val request = JSONObject()
        .put("pickup_node", JSONObject().put("name", "Gare"))
        .put("dropoff_node", JSONObject().put("name", "Mairie"))
        .put("datetime", datetime)
        .put("requested_seats", 2)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun signupGivesTokenOrPassesRefusalToFailure() {
        // The token is a random UUID, so the test checks only that it is not empty.
        assertTrue(await<String> { api.signup("a@b.c", "secret", it, ::fail) }.isNotEmpty())

        val refused = await<List<Any?>> { done -> api.signup("a@b.c", "", { fail(it, 0, null) }) { error, code, body -> done(listOf(error, code, body)) } }
        assertEquals(listOf("An email and a password are needed", 400), refused.take(2))
        assertEquals(refused[0], (refused[2] as JSONObject).getString("error"))
    }

    @Test
    fun searchRequestGivesRequestInfoAndPropositions() {
        val (info, propositions) = await<Pair<PRequestInfo, List<PProposition>>> { done ->
            api.searchRequest(request, { i, p -> done(i to p) }, ::fail)
        }
        assertEquals(listOf("Gare", "Mairie", 2), listOf(info.pickupNode.name, info.dropoffNode.name, info.requestedSeats))
        // The requested time, then 15 and 30 minutes later.
        assertEquals(listOf(date(datetime), date("2026-12-18T09:45+01:00"), date("2026-12-18T10:00+01:00")), propositions.map { it.pickupTime })
        assertEquals(listOf(0.0, 20.0, 0.0), propositions.map { it.discountPercent })
    }

    @Test
    fun getRidesGivesBookingPropositionsAndMessage() {
        val answer = await<List<Any?>> { done -> api.getRides(request, { b, p, m -> done(listOf(b, p, m)) }, ::fail) }
        assertEquals("Mairie", (answer[0] as PBooking).dropoffNode.name)
        assertEquals(3, (answer[1] as List<*>).size)
        assertEquals("3 rides found", answer[2])
    }

    @Test
    fun getRidesForMultidateIsReadyWithOneEntryPerDate() {
        val dates = listOf(date(datetime), date("2026-12-19T09:30+01:00"))
        val results = await<HashMap<Date, Any>> { api.getRidesForMultidate(request, dates, it, ::fail) }
        for (date in dates) {
            // Each entry is expected to be a list of booking, propositions and message.
            val (booking, propositions, message) = results[date] as List<*>
            assertEquals(2, (booking as PBooking).requestedSeats)
            // Each request carried its own date, so its first proposition starts at that date.
            assertEquals(date, ((propositions as List<*>)[0] as PProposition).pickupTime)
            assertEquals("3 rides found", message)
        }
    }

    @Test
    fun getRidesMultinodeGivesStandardNodeToo() {
        val answer = await<List<Any?>> { done -> api.getRidesMultinode(request, { i, s, p, m -> done(listOf(i, s, p, m)) }, ::fail) }
        assertEquals(2, (answer[0] as PRequestInfo).requestedSeats)
        assertEquals("Gare", (answer[1] as PProposition).pickupNode.name)
        assertEquals(3, (answer[2] as List<*>).size)
        assertEquals("3 rides found", answer[3])
    }

    @Test
    fun getRidesMultinodeForMultidateIsReadyWithOneEntryPerDate() {
        val dates = listOf(date(datetime), date("2026-12-19T09:30+01:00"))
        val results = await<HashMap<Date, Any>> { api.getRidesMultinodeForMultidate(request, dates, it, ::fail) }
        for (date in dates) {
            // Here the expected order is propositions, request info, standard node.
            val (propositions, info, standardNode) = results[date] as List<*>
            assertEquals(date, ((propositions as List<*>)[0] as PProposition).pickupTime)
            assertEquals("Mairie", (info as PRequestInfo).dropoffNode.name)
            assertEquals(date, (standardNode as PProposition).pickupTime)
        }
    }

    @Test
    fun changeBookingSearchGivesBookingAndNewTimes() {
        val booking = await<PBooking> { done -> api.validateBooking(propositions()[0], 2, { b, _ -> done(b) }, { e, _ -> fail(e, 0, null) }) }
        val newTime = date("2026-12-20T18:00+01:00")
        val (changed, propositions) = await<Pair<PBooking, List<PProposition>>> { done ->
            api.changeBookingSearch(booking, newTime, { b, p -> done(b to p) }, ::fail)
        }
        assertEquals(booking.id, changed.id)
        assertEquals(newTime, propositions[0].pickupTime)
    }

    @Test
    fun customerPropositionPriceUpdatesThePropositionWithItsReductions() {
        val discounted = propositions()[1]
        val (updated, reductions) = await<Pair<PProposition, ArrayList<PPropositionReduction>>> { done ->
            api.customerPropositionPrice(discounted, 4, { p, r -> done(p to r) }, ::fail)
        }
        assertSame(discounted, updated)
        // Four seats at 2.5 give 10.0, and 20% off is 2.0, leaving 8.0. The search had given this
        // proposition 5.0 and 4.0 for two seats, so the same object was overwritten.
        assertEquals(listOf(2.5, 10.0, 8.0), listOf(updated.unitInitialPrice, updated.initialPrice, updated.price))
        assertEquals(listOf(2.0), reductions.map { it.amount })
    }

    @Test
    fun validateBookingsGivesBookedOrNotByPickupTime() {
        val propositions = propositions()
        // Id 999 was never proposed, so booking it gets 404 and its entry is expected to be false.
        val unknown = PProposition(id = 999, pickupTime = date("2026-12-18T11:00+01:00"))
        val bookingMap = hashMapOf(0 to propositions[0], 1 to propositions[1], 2 to unknown)
        val results = await<HashMap<Date, Boolean>> { done -> api.validateBookings(bookingMap, 2) { r, _ -> done(r) } }
        // Results are keyed by pickup time, so the three propositions need distinct times.
        assertEquals(mapOf(propositions[0].pickupTime to true, propositions[1].pickupTime to true, unknown.pickupTime to false), results)
    }

    private fun propositions() = await<List<PProposition>> { done -> api.searchRequest(request, { _, p -> done(p) }, ::fail) }

    /**
     * Matches PAPIFailure, so ::fail fits every failure parameter, and returning Nothing lets it
     * end a callback of any type.
     */
    private fun fail(error: String, code: Int, body: JSONObject?): Nothing = throw AssertionError("$code $error $body")

    companion object {
        fun date(iso: String): Date = Date.from(OffsetDateTime.parse(iso).toInstant())

        /** Idles the main looper until the call hands its answer on. */
        fun <T> await(call: ((T) -> Unit) -> Unit): T {
            // Null means no answer yet, so await cannot wait for a call that answers null.
            var answer: T? = null
            call { answer = it }
            until { answer != null }
            return answer!!
        }

        fun until(condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (!condition() && System.currentTimeMillis() < deadline) {
                // The sleep gives the request's own thread time to reach the network and post its
                // result before the looper is idled again.
                Thread.sleep(5)
                shadowOf(Looper.getMainLooper()).idle()
            }
            // After ten seconds without the condition, this assertion fails the test.
            assertTrue(condition())
        }
    }
}
