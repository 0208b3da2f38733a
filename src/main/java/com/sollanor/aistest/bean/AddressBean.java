/*
 * Holds one point from the web page. Latitude, longitude and address are all kept as strings
 * exactly as given, none of them is checked or converted, and each stays null until set.
 */
package com.sollanor.aistest.bean;

/**
 * web传来的坐标及其地址
 */
public class AddressBean {

    private String latitude;
    private String longitude;
    private String address;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
