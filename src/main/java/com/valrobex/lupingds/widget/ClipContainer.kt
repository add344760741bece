/*
 * Measures how far a horizontal RecyclerView has scrolled, assuming every item is as wide as the
 * first visible one.
 */
package com.valrobex.lupingds.widget

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.Triple

fun RecyclerView.getScollXDistance(): Triple<Int, Int, Int> {
    val manager = layoutManager as LinearLayoutManager
    val position = manager.findFirstVisibleItemPosition()
    val firstVisibleChildView = manager.findViewByPosition(position)
    if (firstVisibleChildView != null) {
        val itemWidth = firstVisibleChildView.width
        // For example, position 3, width 100 and left -40 give (3, 40, 340).
        return Triple(position, -firstVisibleChildView.left, position * itemWidth - firstVisibleChildView.left)
    }
    // If no view exists for the position, both distances are zero.
    return Triple(position, 0, 0)
}
