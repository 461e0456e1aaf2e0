/*
 * Holds five fields with getters and setters. The five-argument constructor takes them in the
 * table's column order, as CallLogEntityDao.readEntity calls it, and the empty constructor is the
 * one Gson uses.
 */
package com.privelor.smartdialer.server.bean;

import java.io.Serializable;

/**
 * One call-log entry, stored by CallLogEntityDao; Gson fills it from the TELPAD's JSON.
 * type is a CallLog.Calls type (1 incoming, 2 outgoing, 3 missed); date is in milliseconds.
 */
public class CallLogEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed so it can be null; a null id lets SQLite assign the row id on insert, and the DAO then
     * writes that id back here.
     */
    private Long id;
    private String name;
    private String number;
    private Long date;
    /**
     * Primitive, matching the NOT NULL TYPE column; an entity parsed from JSON without a type
     * holds 0.
     */
    private int type;

    public CallLogEntity() {
    }

    public CallLogEntity(Long id, String name, String number, Long date, int type) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.date = date;
        this.type = type;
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

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
