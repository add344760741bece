/*
 * Single-method callback interface that hands one int value to its implementer.
 */
package com.valrobex.lupingds.xfloatview.smart;

public interface OnTimeChangedListener {
    void onTimeChanged(int i);
}
