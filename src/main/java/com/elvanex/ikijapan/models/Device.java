package com.elvanex.ikijapan.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps this to and from the server's device, using the snake_case JSON keys where they are
 * annotated. Null fields are left out of a request, so an update changes only the fields set.
 */
public class Device {

    private Integer id;

    private String uuid;

    private String os;

    private String model;

    @SerializedName("os_version")
    private String osVersion;

    @SerializedName("app_version")
    private String appVersion;

    private String language;

    @SerializedName("push_token")
    private String pushToken;

    public Integer getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

}
