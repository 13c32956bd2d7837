/*
 * Reads an answer's nodes and seat count, absent ones as empty nodes and 0.
 */
package io.ralbetia.models.backend

import org.json.JSONObject

open class PRequestInfo(json: JSONObject) {
    val pickupNode = json.optNode("pickup_node")
    val dropoffNode = json.optNode("dropoff_node")
    val requestedSeats = json.optInt("requested_seats")
}
