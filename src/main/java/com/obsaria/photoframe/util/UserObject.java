/*
 * Lazily creates the single shared instance; synchronized so that concurrent first calls get the
 * same object.
 */
package com.obsaria.photoframe.util;

/**
 * The one object shared by the screens.
 */
public class UserObject {
	private static UserObject instance;

	private UserObject() {
	}

	public static synchronized UserObject getInstance() {
		if (instance == null) {
			instance = new UserObject();
		}
		return instance;
	}
}
