/*
 * Read-only data holder filled by Gson, whose SerializedName annotations map the impression_count
 * and click_count keys onto camelCase fields. Every field is a boxed Integer, so any key missing
 * from the JSON leaves its field null.
 */
package com.elvanex.ikijapan.models;

import com.google.gson.annotations.SerializedName;

public class Impression {

    private Integer id;

    @SerializedName("impression_count")
    private Integer impressionCount;

    @SerializedName("click_count")
    private Integer clickCount;

    private Integer ad;

    private Integer client;

    public Integer getId() {
        return id;
    }

    public Integer getImpressionCount() {
        return impressionCount;
    }

    public Integer getClickCount() {
        return clickCount;
    }

    public Integer getAd() {
        return ad;
    }

    public Integer getClient() {
        return client;
    }

}
