/*
 * Writes the price fields of an existing PProposition from a price response and collects each
 * "price_breakdown" entry as a PPropositionReduction. The passed-in proposition is changed in
 * place, and that same instance is handed to the success callback together with the reductions
 * list.
 */
package io.ralbetia.api

import io.ralbetia.models.backend.PProposition
import io.ralbetia.models.backend.PPropositionReduction
import org.json.JSONObject

internal class PAPIManagerCustomerPropositionPriceHandler(private val proposition: PProposition, private val success: (PProposition, ArrayList<PPropositionReduction>) -> Unit): (JSONObject) -> Unit {
    override fun invoke(jsonResponse: JSONObject) {
        proposition.initialPrice = jsonResponse.getDouble("initial_price")
        proposition.unitInitialPrice = jsonResponse.getDouble("initial_unit_price")
        proposition.price = jsonResponse.getDouble("price")
        // If "price_breakdown" is missing, getJSONArray throws after the three price fields above
        // have already been written, and success is not called.
        val propositionReductionsJsonArray = jsonResponse.getJSONArray("price_breakdown")
        val propositionReductions = arrayListOf<PPropositionReduction>()

        for (i in 0 until propositionReductionsJsonArray.length()) {
            val propositionReduction = propositionReductionsJsonArray.getJSONObject(i)
            propositionReductions += PPropositionReduction(propositionReduction)
        }

        success(proposition, propositionReductions)
    }
}
