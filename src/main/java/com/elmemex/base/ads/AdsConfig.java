/*
 * Adds an AdPage payload, held in data, to BaseNetBean.
 */
package com.elmemex.base.ads;

public class AdsConfig extends BaseNetBean {

    AdPage data;


    public AdPage getData() {
        return data;
    }

    public void setData(AdPage data) {
        this.data = data;
    }

}
