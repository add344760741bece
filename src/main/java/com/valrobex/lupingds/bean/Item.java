package com.valrobex.lupingds.bean;

/**
 * One entry of the floating panel: its label and icon.
 */
public class Item {
    public String text;
    public int imageRes;

    public Item(String text, int imageRes) {
        this.text = text;
        this.imageRes = imageRes;
    }
}
