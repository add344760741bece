/*
 * Ad outcome callbacks: a failure reports a code and an origin, while no-ad, click and show report
 * page, type and data strings.
 */
package com.elmemex.base.ads;

interface AdReportListener {

    void onFailedAD(int code, AD.AdOrigin origin);

    void onNoAD(String page, String type, String dataValue);

    void onClickAD(String page, String type, String dataValue);

    void onShowAD(String page, String type, String dataValue);

    void onClosedAD();
}
