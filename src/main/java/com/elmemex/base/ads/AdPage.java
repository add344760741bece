/*
 * Groups the ad settings per screen, one TypeBean per page, with the network keys in an AdKeys
 * held under Advertisement. AdsConfig carries it as its data, and any page field left unset reads
 * as null.
 */
package com.elmemex.base.ads;

public class AdPage {
    TypeBean list_page;//主页
    TypeBean tools_page;//实用工具
    /**
     * Two field names differ from the ADConstants page ids: decibel_meter and compass here, versus
     * decibel_page and compass_page there.
     */
    TypeBean decibel_meter;//噪音仪
    TypeBean compass;//指南针
    TypeBean setting_page;//设置页

    TypeBean start_page;//开屏
    TypeBean exit_page;//退出页面

    public TypeBean getList_page() {
        return list_page;
    }

    public TypeBean getTools_page() {
        return tools_page;
    }

    public void setTools_page(TypeBean tools_page) {
        this.tools_page = tools_page;
    }

    public TypeBean getDecibel_meter() {
        return decibel_meter;
    }

    public void setDecibel_meter(TypeBean decibel_meter) {
        this.decibel_meter = decibel_meter;
    }

    public TypeBean getCompass() {
        return compass;
    }

    public void setCompass(TypeBean compass) {
        this.compass = compass;
    }

    public void setList_page(TypeBean list_page) {
        this.list_page = list_page;
    }

    /**
     * This field is capitalized, unlike the others, and setAdvertisement assigns it without this.
     * because the parameter name differs in case.
     */
    AdKeys Advertisement;

    public AdKeys getAdvertisement() {
        return Advertisement;
    }

    public void setAdvertisement(AdKeys advertisement) {
        Advertisement = advertisement;
    }

    public TypeBean getSetting_page() {
        return setting_page;
    }

    public void setSetting_page(TypeBean setting_page) {
        this.setting_page = setting_page;
    }

    public TypeBean getExit_page() {
        return exit_page;
    }

    public void setExit_page(TypeBean exit_page) {
        this.exit_page = exit_page;
    }

    public TypeBean getStart_page() {
        return start_page;
    }

    public void setStart_page(TypeBean start_page) {
        this.start_page = start_page;
    }

}
