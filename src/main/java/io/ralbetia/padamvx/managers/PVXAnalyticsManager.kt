/*
 * Adds screen names; PROPOSITIONS.rawValue() gives "propositions".
 */
package io.ralbetia.padamvx.managers

import io.ralbetia.managers.analytics.PAnalyticsManager

class PVXAnalyticsManager : PAnalyticsManager() {

    enum class Screen {
        PROPOSITIONS;

        fun rawValue() = name.lowercase()
    }
}
