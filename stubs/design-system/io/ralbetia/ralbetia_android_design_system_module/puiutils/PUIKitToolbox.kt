// Stand-in for the maker's design-system module, which no registry serves.
package io.ralbetia.ralbetia_android_design_system_module.puiutils

import android.graphics.Color

object PUIKitToolbox {
    /**
     * Black or white, whichever reads better on color, by its luminance.
     */
    fun determineContrastedColor(color: Int): Int = if (Color.luminance(color) > 0.179f) Color.BLACK else Color.WHITE
}
