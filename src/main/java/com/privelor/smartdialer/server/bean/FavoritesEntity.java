/*
 * Holds a nullable id, a name and a number; the no-argument constructor serves Gson, and the
 * three-argument one sets all fields at once.
 */
package com.privelor.smartdialer.server.bean;

/**
 * One favorite, stored by FavoritesEntityDao; Gson fills it from the TELPAD's JSON. A favorite made
 * on the phone takes the id of its call-log entry.
 */
public class FavoritesEntity {

    /**
     * A boxed Long, so a favorite that has not been given an id holds null rather than 0.
     */
    private Long id;
    private String name;
    private String number;

    public FavoritesEntity() {
    }

    public FavoritesEntity(Long id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
