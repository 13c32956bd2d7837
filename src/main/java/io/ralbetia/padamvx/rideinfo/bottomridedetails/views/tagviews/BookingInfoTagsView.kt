/*
 * Fills a row's two tags once, at construction, so a later change to the proposition's price is
 * not shown.
 */
package io.ralbetia.padamvx.rideinfo.bottomridedetails.views.tagviews

import android.content.Context
import android.view.View
import android.widget.TextView
import io.ralbetia.models.backend.PProposition
import io.ralbetia.padamvx.R

/**
 * Writes the passenger count and the proposition's price into view.
 */
class BookingInfoTagsView(context: Context, view: View, proposition: PProposition, passengerNumber: Int) {
    init {
        view.findViewById<TextView>(R.id.tv_tag_passengers).text = passengerNumber.toString()
        // Uses two decimals in the first configured locale, so 5.0 shows as 5.00 or 5,00 depending
        // on that locale.
        view.findViewById<TextView>(R.id.tv_tag_price).text =
            String.format(context.resources.configuration.locales[0], "%.2f", proposition.price)
    }
}
