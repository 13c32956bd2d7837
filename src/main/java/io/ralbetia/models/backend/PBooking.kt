/*
 * Reads a booking answer: the request fields plus its id, 0 when absent.
 */
package io.ralbetia.models.backend

import org.json.JSONObject

class PBooking(json: JSONObject) : PRequestInfo(json) {
    val id = json.optInt("id")
}
