/*
 * A mutable holder with a getter and setter per field and no checks: a null source, or a share
 * that is negative or above 100, is kept as given.
 */
package com.elmemex.base.ads;

/**
 * One ad source with its share in percent.
 */
public class OriginBean {
    private AD.AdOrigin origin;
    private int precent;

    public AD.AdOrigin getOrigin() {
        return origin;
    }

    public void setOrigin(AD.AdOrigin origin) {
        this.origin = origin;
    }

    public int getPrecent() {
        return precent;
    }

    public void setPrecent(int precent) {
        this.precent = precent;
    }
}
