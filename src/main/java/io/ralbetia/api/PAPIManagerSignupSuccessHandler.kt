/*
 * Reads the "token" string from a signup response and passes it to the success callback; a missing
 * token throws.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class PAPIManagerSignupSuccessHandler(private val success: (String) -> Unit) : (JSONObject) -> Unit {
    override fun invoke(jsonResponse: JSONObject) {
        val token = jsonResponse.getString("token")
        success(token)
    }
}
