package com.elvanex.ikijapan.models;

/**
 * Gson fills this from the server's Wi-Fi router: the network a rental connects to.
 */
public class WifiRouter {

    private Integer id;

    private String ssid;

    private String password;

    public Integer getId() {
        return id;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

}
