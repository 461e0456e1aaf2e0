/*
 * Runs one fixed sequence of greenDAO calls on the contacts table through the application's shared
 * DAO session: insert-or-replace of a new empty entity, then load all, delete and update.
 */
package com.privelor.smartdialer.activity;

import com.privelor.smartdialer.server.bean.ContactsEntity;
import com.privelor.smartdialer.server.bean.dao.ContactsEntityDao;

public class A {

    public void add(){
        ContactsEntityDao contactsEntityDao = BaseApplication.getBaseApplication().getDaoSession().getContactsEntityDao();
        ContactsEntity entity = new ContactsEntity();
        contactsEntityDao.insertOrReplace(entity);
        contactsEntityDao.loadAll();
        contactsEntityDao.delete(null);
        contactsEntityDao.update(null);
    }
}
