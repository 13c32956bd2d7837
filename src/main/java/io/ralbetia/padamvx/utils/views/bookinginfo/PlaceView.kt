package io.ralbetia.padamvx.utils.views.bookinginfo

import android.content.Context
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import io.ralbetia.padamvx.R
import java.util.Date

/**
 * Writes a place's name and its time, in the device's time format, into view.
 */
class PlaceView(context: Context, view: View, name: String, time: Date) {
    init {
        view.findViewById<TextView>(R.id.tv_place_name).text = name
        view.findViewById<TextView>(R.id.tv_place_time).text = DateFormat.getTimeFormat(context).format(time)
    }
}
