/*
 * Parses a Yahoo weather query response into four strings: temperature, condition text, date and
 * code. Gson turns the object into JSON for storage, and deserialize restores those fields from
 * the JSON that serialize produced.
 */
package com.elvanex.ikijapan.models;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class YahooWeather {

    private String temperature;
    private String condition;
    private String updatedAt;
    private String code;

    public YahooWeather(String data) {
        // The condition object is reached through query, results, rss, channel and item.
        try {
            JSONObject cn = new JSONObject(data).getJSONObject("query")
                    .getJSONObject("results")
                    .getJSONObject("rss")
                    .getJSONObject("channel")
                    .getJSONObject("item")
                    .getJSONObject("condition");

            this.temperature = cn.getString("temp");
            this.condition = cn.getString("text");
            this.updatedAt = cn.getString("date");
            this.code = cn.getString("code");

        } catch (JSONException e) {
            Timber.e(e, "Failed to parse weather data. message=" + e.getMessage());
        }
    }

    public String getTemperature() {
        return temperature;
    }

    public String getCondition() {
        return condition;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getCode() {
        return code;
    }

    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static YahooWeather deserialize(String serializedData) {
        Gson gson = new Gson();
        return gson.fromJson(serializedData, YahooWeather.class);
    }
}
