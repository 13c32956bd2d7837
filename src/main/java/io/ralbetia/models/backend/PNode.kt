package io.ralbetia.models.backend

import java.time.OffsetDateTime
import java.util.Date
import org.json.JSONObject

class PNode(val name: String = "") {
    constructor(json: JSONObject) : this(json.optString("name"))
}

internal fun JSONObject.optNode(key: String) = optJSONObject(key)?.let { PNode(it) } ?: PNode()

/**
 * An ISO-8601 date with its offset, e.g. 2026-12-18T09:30:00+01:00; Date(0) when the key is absent.
 */
internal fun JSONObject.optDate(key: String): Date =
    if (has(key)) Date.from(OffsetDateTime.parse(getString(key)).toInstant()) else Date(0)
