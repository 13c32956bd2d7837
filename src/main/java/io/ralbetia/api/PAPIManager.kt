/*
 * Turns the backend's JSON endpoints into callback calls. Each public method builds a path and a
 * JSON body, then hands them to post together with a response handler made from the caller's
 * callbacks. post runs the HTTP exchange on a new thread for each call. It posts either the parsed
 * answer to the handler or an error to failure, always on the main looper, and a JSONException
 * thrown while the handler reads the answer also becomes a failure. The multidate and
 * multi-booking methods send one request per item and give all their handlers one results map,
 * which is touched only on the main thread.
 */
package io.ralbetia.api

import android.os.Handler
import android.os.Looper
import io.ralbetia.models.backend.PBooking
import io.ralbetia.models.backend.PProposition
import io.ralbetia.models.backend.PPropositionReduction
import io.ralbetia.models.backend.PRequestInfo
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Date
import kotlin.concurrent.thread
import org.json.JSONException
import org.json.JSONObject

/**
 * The arguments are the error text, the HTTP status (0 when no answer came back at all), and the
 * parsed answer body, or null when there was none or it was not JSON.
 */
typealias PAPIFailure = (String, Int, JSONObject?) -> Unit

/**
 * Sends each request to the booking backend at baseUrl and hands the answer to its handler, on the
 * main thread. A request is {pickup_node: {name}, dropoff_node: {name}, datetime, requested_seats}.
 */
class PAPIManager(private val baseUrl: String) {

    fun signup(email: String, password: String, success: (String) -> Unit, failure: PAPIFailure) {
        post("signup", JSONObject().put("email", email).put("password", password),
            PAPIManagerSignupSuccessHandler(success), PAPIManagerSignupFailureHandler(failure))
    }

    fun searchRequest(request: JSONObject, success: (PRequestInfo, List<PProposition>) -> Unit, failure: PAPIFailure) {
        post("search", request, PAPIManagerSearchRequestHandler(success), failure)
    }

    fun getRides(request: JSONObject, success: (PBooking, List<PProposition>, String?) -> Unit, failure: PAPIFailure) {
        post("rides", request, PAPIManagerGetRidesHandler(success), failure)
    }

    /**
     * Sends one getRides per date, each with its own copy of request carrying that date, and every
     * handler shares results and the full dates list. An empty dates list sends nothing, so
     * neither ready nor failure is called, and failure can run once per failing date.
     */
    fun getRidesForMultidate(request: JSONObject, dates: List<Date>, ready: (HashMap<Date, Any>) -> Unit, failure: PAPIFailure) {
        val results = HashMap<Date, Any>()
        for (date in dates) {
            getRides(withDate(request, date), PAPIManagerGetRidesForMultidateHandler(results, date, dates, ready), failure)
        }
    }

    fun getRidesMultinode(request: JSONObject, success: (PRequestInfo, PProposition, List<PProposition>, String?) -> Unit, failure: PAPIFailure) {
        post("rides/multinode", request, PAPIManagerGetRidesMultinodeHandler(success), failure)
    }

    fun getRidesMultinodeForMultidate(request: JSONObject, dates: List<Date>, ready: (HashMap<Date, Any>) -> Unit, failure: PAPIFailure) {
        val results = HashMap<Date, Any>()
        for (date in dates) {
            // Goes to post directly with the multidate handler rather than through
            // getRidesMultinode, so that handler reads the raw multinode answer.
            post("rides/multinode", withDate(request, date),
                PAPIManagerGetRidesMultinodeForMultidateHandler(results, date, dates, ready), failure)
        }
    }

    fun changeBookingSearch(booking: PBooking, datetime: Date, success: (PBooking, List<PProposition>) -> Unit, failure: PAPIFailure) {
        post("bookings/${booking.id}/search", JSONObject().put("datetime", isoDate(datetime)),
            PAPIManagerChangeBookingSearchHandler(success), failure)
    }

    fun customerPropositionPrice(proposition: PProposition, requestedSeats: Int, success: (PProposition, ArrayList<PPropositionReduction>) -> Unit, failure: PAPIFailure) {
        post("propositions/${proposition.id}/price", JSONObject().put("requested_seats", requestedSeats),
            PAPIManagerCustomerPropositionPriceHandler(proposition, success), failure)
    }

    fun validateBooking(proposition: PProposition, requestedSeats: Int, success: (PBooking, String?) -> Unit, failure: (String, Int) -> Unit) {
        // optString gives "" rather than null when the answer has no message key. failure keeps
        // only the text and the status, and drops the body.
        post("bookings", JSONObject().put("proposition_id", proposition.id).put("requested_seats", requestedSeats),
            { json -> success(PBooking(json), json.optString("message")) }, { error, code, _ -> failure(error, code) })
    }

    /**
     * Books each proposition; ready gets, by pickup time, whether it was booked.
     */
    fun validateBookings(bookingMap: HashMap<Int, PProposition>, requestedSeats: Int, ready: (HashMap<Date, Boolean>, String?) -> Unit) {
        // Filled in whatever order the bookings answer, since each runs on its own thread. An
        // empty bookingMap sends nothing, so ready is never called.
        val results = HashMap<Date, Boolean>()
        for (proposition in bookingMap.values) {
            validateBooking(proposition, requestedSeats,
                PAPIManagerValidateBookingSuccessHandler(results, proposition, bookingMap, ready),
                PAPIManagerValidateBookingFailureHandler(results, proposition, bookingMap, ready))
        }
    }

    /**
     * post serializes body later on its worker thread, and put changes the object it is called on.
     * Without this copy, each date would overwrite the caller's one request before earlier
     * requests were written.
     */
    private fun withDate(request: JSONObject, date: Date) = JSONObject(request.toString()).put("datetime", isoDate(date))

    /**
     * OffsetDateTime.toString drops zero seconds, so 08:30 UTC on a device in a +01:00 zone gives
     * ...T09:30+01:00.
     */
    private fun isoDate(date: Date) = OffsetDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).toString()

    /**
     * POSTs body off the main thread. On the main thread, a 2xx answer goes to handler; any other
     * status, or an answer that handler can't parse, goes to failure with the body's "error" or else
     * the status line.
     */
    private fun post(path: String, body: JSONObject, handler: (JSONObject) -> Unit, failure: PAPIFailure) {
        val mainThread = Handler(Looper.getMainLooper())
        thread {
            try {
                // baseUrl is joined to path with no separator, so it must end with a slash:
                // .../api/ followed by search gives .../api/search.
                val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                val code = connection.responseCode
                // errorStream can be null when an error answer has no body. text is then null and
                // the status line becomes the error.
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() }
                val status = "$code ${connection.responseMessage}"
                mainThread.post {
                    val json = text?.let { runCatching { JSONObject(it) }.getOrNull() }
                    // A missing error key gives "", which is mapped to null so that the status,
                    // e.g. "404 Not Found", is used instead.
                    val error = json?.optString("error")?.ifEmpty { null } ?: status
                    // A 2xx answer that is not a JSON object still fails, with the status as its
                    // text and a null body.
                    if (code !in 200..299 || json == null) {
                        failure(error, code, json)
                    } else try {
                        handler(json)
                    } catch (e: JSONException) {
                        failure(e.message ?: error, code, json)
                    }
                }
            } catch (e: IOException) {
                // Code 0 tells failure that no HTTP status came back.
                mainThread.post { failure(e.toString(), 0, null) }
            }
        }
    }
}
