package com.elmemex.base.ads;

/**
 * Told of each page turn, so the insert ad can show after the configured number of pages.
 */
public interface OnInsertADListener {
    void clickNextPage();
}
