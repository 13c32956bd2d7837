package io.ralbetia.utils

import android.view.View

fun show(view: View) {
    view.visibility = View.VISIBLE
}

fun hide(view: View) {
    view.visibility = View.INVISIBLE
}

fun remove(view: View) {
    view.visibility = View.GONE
}

/**
 * The view's tag as text, "" when it has none.
 */
fun stringTag(view: View) = view.tag?.toString() ?: ""

/**
 * 20.0 gives "20%", 12.5 gives "12.5%".
 */
fun Double.stringPercentage() = (if (this % 1.0 == 0.0) toLong().toString() else toString()) + "%"
