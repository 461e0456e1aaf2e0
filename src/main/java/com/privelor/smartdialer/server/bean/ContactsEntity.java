/*
 * Holds a nullable id plus name and number; the three-argument constructor takes them in the order
 * ContactsEntityDao reads the columns.
 */
package com.privelor.smartdialer.server.bean;

/**
 * One contact entry, stored by ContactsEntityDao; Gson fills it from the TELPAD's JSON.
 */
public class ContactsEntity {

    /**
     * Null until the entity is inserted; ContactsEntityDao then sets it to the new row id.
     */
    private Long id;
    private String name;
    private String number;

    public ContactsEntity() {
    }

    public ContactsEntity(Long id, String name, String number) {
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
