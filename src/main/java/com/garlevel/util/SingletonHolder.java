/*
 * Lazily creates one shared instance on the first getInstance call and returns it afterwards.
 */
package com.garlevel.util;

public final class SingletonHolder {
	private static SingletonHolder instance;
	private SingletonHolder() {
	}
	
	public static SingletonHolder getInstance() {
	    if (instance == null) {
	    	instance = new SingletonHolder();
	    }
	    return instance;
	}
}
