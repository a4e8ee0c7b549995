/*
 * Data holder for a rental read by Gson, which maps returned_at to returnedAt and the wifi_router
 * key to the wifiRouterId integer. It has no setters.
 */
package com.elvanex.ikijapan.models;

import com.google.gson.annotations.SerializedName;

public class Rental {

    private Integer id;

    private String code;

    @SerializedName("returned_at")
    private String returnedAt;

    @SerializedName("wifi_router")
    private Integer wifiRouterId;

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getReturnedAt() {
        return returnedAt;
    }

    public Integer getWifiRouterId() {
        return wifiRouterId;
    }

}
