/*
 * Holds a client record as Gson reads and writes it; every field has a setter except id.
 */
package com.elvanex.ikijapan.models;

/**
 * Gson maps this to and from the server's client: device and rental hold those rows' ids.
 */
public class Client {

    /**
     * Has no setter, so it is null on a client built in the app and is set only when Gson fills
     * the object from a response.
     */
    private Integer id;

    private Integer age;

    private String gender;

    private Integer device;

    private Integer rental;

    public Integer getId() {
        return id;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Integer getDevice() {
        return device;
    }

    public void setDevice(Integer device) {
        this.device = device;
    }

    public Integer getRental() {
        return rental;
    }

    public void setRental(Integer rental) {
        this.rental = rental;
    }

}
