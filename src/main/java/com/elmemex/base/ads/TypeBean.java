package com.elmemex.base.ads;

/**
 * One page's ad settings, one StatusBean per ad type; a type the page does not use stays null.
 */
public class TypeBean {
    StatusBean spread_screen;
    StatusBean banner_screen;
    StatusBean insert_screen;
    StatusBean native_screen;
    StatusBean native_advertising;
    StatusBean incentive_video;

    public StatusBean getSpread_screen() {
        return spread_screen;
    }

    public StatusBean getBanner_screen() {
        return banner_screen;
    }

    public StatusBean getInsert_screen() {
        return insert_screen;
    }

    public StatusBean getNative_screen() {
        return native_screen;
    }

    public StatusBean getNative_advertising() {
        return native_advertising;
    }

    public StatusBean getIncentive_video() {
        return incentive_video;
    }
}
