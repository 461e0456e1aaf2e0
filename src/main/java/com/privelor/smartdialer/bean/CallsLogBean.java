package com.privelor.smartdialer.bean;

/**
 * Row item of the call-log and favorites lists as the list callbacks name it.
 */
public class CallsLogBean {
}
