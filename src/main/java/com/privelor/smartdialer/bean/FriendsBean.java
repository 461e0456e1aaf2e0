/*
 * Holds one user-list entry; only ip and brand have getters, and those two are what
 * CharMainAdapter shows.
 */
package com.privelor.smartdialer.bean;

/**
 * One entry of the TELPAD's user list; Gson fills it from the JSON array (all fields are text).
 */
public class FriendsBean {
    /**
     * Gson writes these fields directly by name, so each must keep its JSON key name; a renamed
     * field stays null after parsing.
     */
    private String id;
    private String ip;
    private String brand;
    private String tempId;
    private String onLine;

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public void setOnLine(String onLine) {
        this.onLine = onLine;
    }
}
