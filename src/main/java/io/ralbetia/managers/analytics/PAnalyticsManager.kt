package io.ralbetia.managers.analytics

import android.util.Log

/**
 * The analytics service is not part of this project: each event is written to the Android log.
 */
open class PAnalyticsManager {

    enum class EventType { APPEAR, SELECT }

    enum class DataType(val content: String) {
        ITEM("item"),
        INDEX("index")
    }

    fun track(screen: String, eventType: EventType, data: Map<String, Any>? = null) {
        Log.i(TAG, "$screen $eventType ${data.orEmpty()}")
    }

    fun trackClic(screen: String, label: String) {
        Log.i(TAG, "$screen CLIC $label")
    }

    companion object {
        const val TAG = "PAnalyticsManager"
    }
}
