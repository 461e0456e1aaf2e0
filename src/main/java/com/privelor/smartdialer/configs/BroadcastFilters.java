/*
 * Holds a broadcast action name as a shared string constant.
 */
package com.privelor.smartdialer.configs;

public class BroadcastFilters {
	public final static String ACTION_TEST = "com.tentinet.baseproject.action.test";

}
