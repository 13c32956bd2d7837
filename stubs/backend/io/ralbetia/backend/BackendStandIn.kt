// Stand-in for the booking backend, a server that dispatches vehicles and is not part of this project.
// BackendStandIn().start() serves on 127.0.0.1 at a free port (its url goes to PAPIManager); it keeps the
// propositions and bookings that it made and computes every answer from the request.
package io.ralbetia.backend

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.OffsetDateTime
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Answers every request through one handler: the path is split into segments and the body parsed
 * as JSON, and any exception, an empty body included, becomes a 400 with its text. The
 * synchronized answer routes signup, search or rides, bookings and pricing, and propositions and
 * bookings draw their ids from one shared counter, so no id is used twice. Each search makes three
 * propositions 15 minutes apart at 2.5 a seat, the second 20% off: for 2 seats that gives 5.0, 4.0
 * and 5.0. Booking more than 8 seats gives 409.
 */
class BackendStandIn {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val propositions = HashMap<Int, JSONObject>()
    private val bookings = HashMap<Int, JSONObject>()
    private var lastId = 0

    val url get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply {
        server.createContext("/") { exchange ->
            val (code, answer) = try {
                answer(exchange.requestURI.path.trim('/').split('/'), JSONObject(exchange.requestBody.reader().readText()))
            } catch (e: Exception) {
                400 to error(e.toString())
            }
            val bytes = answer.toString().toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    @Synchronized
    private fun answer(path: List<String>, body: JSONObject): Pair<Int, JSONObject> = when {
        path == listOf("signup") ->
            if (body.optString("email").isEmpty() || body.optString("password").isEmpty()) 400 to error("An email and a password are needed")
            else 200 to JSONObject().put("token", UUID.randomUUID().toString())
        path[0] == "search" || path[0] == "rides" -> rides(path, body)
        path == listOf("bookings") -> book(body)
        path.size == 3 && path[0] == "bookings" -> bookings[path[1].toInt()]?.let { booking ->
            200 to JSONObject(booking.toString()).put("proposed_datetimes", proposed(booking, OffsetDateTime.parse(body.getString("datetime"))))
        } ?: notFound()
        path.size == 3 && path[0] == "propositions" -> propositions[path[1].toInt()]?.let { price(it, body.getInt("requested_seats")) } ?: notFound()
        else -> notFound()
    }

    private fun rides(path: List<String>, request: JSONObject): Pair<Int, JSONObject> {
        val seats = request.getInt("requested_seats")
        if (name(request, "pickup_node").isEmpty() || name(request, "dropoff_node").isEmpty() || seats < 1) {
            return 400 to error("A pickup place, a dropoff place and at least one seat are needed")
        }
        val datetime = OffsetDateTime.parse(request.getString("datetime"))
        val proposed = proposed(request, datetime)
        val info = JSONObject().put("pickup_node", request.getJSONObject("pickup_node"))
            .put("dropoff_node", request.getJSONObject("dropoff_node"))
            .put("requested_seats", seats)
            .put("proposed_datetimes", proposed)
        val answer = JSONObject().put("reservation_info", info)
        if (path[0] == "rides") answer.put("message", "${proposed.length()} rides found")
        if (path.getOrNull(1) == "multinode") {
            answer.put("standard_node", proposition(request, datetime, 0.0))
        }
        return 200 to answer
    }

    /** One proposition every 15 minutes from datetime on, the second one discounted. */
    private fun proposed(request: JSONObject, datetime: OffsetDateTime) = JSONArray().apply {
        for (i in 0 until 3) {
            put(proposition(request, datetime.plusMinutes(15L * i), if (i == 1) 20.0 else 0.0))
        }
    }

    private fun proposition(request: JSONObject, pickupTime: OffsetDateTime, discount: Double): JSONObject {
        val unitPrice = 2.5
        val initialPrice = unitPrice * request.getInt("requested_seats")
        val proposition = JSONObject().put("id", ++lastId)
            .put("pickup_node", request.getJSONObject("pickup_node"))
            .put("dropoff_node", request.getJSONObject("dropoff_node"))
            .put("pickup_datetime", pickupTime.toString())
            .put("dropoff_datetime", pickupTime.plusMinutes(20).toString())
            .put("discount_percent", discount)
            .put("initial_unit_price", unitPrice)
            .put("initial_price", initialPrice)
            .put("price", initialPrice * (1 - discount / 100))
        propositions[lastId] = proposition
        return proposition
    }

    private fun price(proposition: JSONObject, seats: Int): Pair<Int, JSONObject> {
        val unitPrice = proposition.getDouble("initial_unit_price")
        val discount = proposition.getDouble("discount_percent")
        val reduction = unitPrice * seats * discount / 100
        val breakdown = JSONArray()
        if (reduction > 0) breakdown.put(JSONObject().put("label", "Discount $discount%").put("amount", reduction))
        return 200 to JSONObject().put("initial_unit_price", unitPrice)
            .put("initial_price", unitPrice * seats)
            .put("price", unitPrice * seats - reduction)
            .put("price_breakdown", breakdown)
    }

    private fun book(body: JSONObject): Pair<Int, JSONObject> {
        val proposition = propositions[body.getInt("proposition_id")] ?: return notFound()
        val seats = body.getInt("requested_seats")
        if (seats > VEHICLE_SEATS) return 409 to error("A vehicle holds $VEHICLE_SEATS passengers at most")
        val booking = JSONObject().put("id", ++lastId)
            .put("pickup_node", proposition.getJSONObject("pickup_node"))
            .put("dropoff_node", proposition.getJSONObject("dropoff_node"))
            .put("requested_seats", seats)
        bookings[lastId] = booking
        val pickupTime = OffsetDateTime.parse(proposition.getString("pickup_datetime")).toLocalTime()
        return 200 to JSONObject(booking.toString())
            .put("message", "Booked: pickup at $pickupTime, ${name(proposition, "pickup_node")}")
    }

    private fun name(json: JSONObject, node: String) = json.getJSONObject(node).optString("name")

    private fun error(text: String) = JSONObject().put("error", text)

    private fun notFound() = 404 to error("Not found")

    companion object {
        const val VEHICLE_SEATS = 8
    }
}
