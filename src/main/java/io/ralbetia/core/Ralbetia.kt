package io.ralbetia.core

import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.managers.tutorial.PTutorialManager

object Ralbetia {
    /**
     * Null until the app sets one: nothing is tracked before.
     */
    var analyticsManager: PAnalyticsManager? = null
    val tutorialManager = PTutorialManager()
}
