/*
 * One line of a price breakdown; absent keys give "" and 0.0.
 */
package io.ralbetia.models.backend

import org.json.JSONObject

class PPropositionReduction(json: JSONObject) {
    val label: String = json.optString("label")
    val amount = json.optDouble("amount", 0.0)
}
