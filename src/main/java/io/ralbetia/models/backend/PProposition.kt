/*
 * Holds one ride offer. The JSON constructor gives 0, empty nodes or Date(0) for any missing key,
 * and only the three price fields can be changed after construction.
 */
package io.ralbetia.models.backend

import java.util.Date
import org.json.JSONObject

class PProposition(
    val id: Int = 0,
    val pickupNode: PNode = PNode(),
    val dropoffNode: PNode = PNode(),
    val pickupTime: Date = Date(0),
    val dropoffTime: Date = Date(0),
    val discountPercent: Double = 0.0,
    var initialPrice: Double = 0.0,
    var unitInitialPrice: Double = 0.0,
    var price: Double = 0.0) {

    /**
     * The JSON key initial_unit_price fills unitInitialPrice, and initial_price fills
     * initialPrice.
     */
    constructor(json: JSONObject) : this(
        json.optInt("id"),
        json.optNode("pickup_node"),
        json.optNode("dropoff_node"),
        json.optDate("pickup_datetime"),
        json.optDate("dropoff_datetime"),
        json.optDouble("discount_percent", 0.0),
        json.optDouble("initial_price", 0.0),
        json.optDouble("initial_unit_price", 0.0),
        json.optDouble("price", 0.0))
}
