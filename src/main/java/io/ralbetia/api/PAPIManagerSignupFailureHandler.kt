/*
 * Wraps a failure callback and forwards the error text, code and optional response object to it
 * unchanged.
 */
package io.ralbetia.api

import org.json.JSONObject

internal class PAPIManagerSignupFailureHandler(private val failure: (String, Int, JSONObject?) -> Unit) : (String, Int, JSONObject?) -> Unit {
    override fun invoke(error: String, code: Int, response: JSONObject?) {
        failure(error, code, response)
    }
}
